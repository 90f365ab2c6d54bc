package com.selterix.controllers.registroHorario;

import com.selterix.controllers.acuerdoNatursur.AcuerdoActivity;

/**
 * Lists the rows of the SelterixRegistroHorario menu query, as the agreement screen lists its own.
 */
public class RegistroHorarioActivity extends AcuerdoActivity {

    public RegistroHorarioActivity() {
        titulo = "Registro horario";
        referencia = "SelterixRegistroHorario";
    }
}
