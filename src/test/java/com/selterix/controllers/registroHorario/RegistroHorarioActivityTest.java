/*
 * Logs in as two workers of one cooperative and opens the time-record screen. One worker has
 * records, each shown as a single text of date, entry and exit lines. The other has none and sees
 * the empty message with the list hidden.
 */
package com.selterix.controllers.registroHorario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.selterix.AppCase;
import com.selterix.R;

import app.core.session.SessionHolder;

import org.junit.Test;

public class RegistroHorarioActivityTest extends AppCase {

    /**
     * Each test logs in through the worker profile and follows the Registro horario menu entry.
     */
    private static RegistroHorarioActivity registro(String user, String password) {
        click(login("Trabajador", "Cooperativa Campo Sur", user, password), "Registro horario");
        return next(RegistroHorarioActivity.class);
    }

    @Test
    public void workerSeesEachRecordAsItsFieldLines() {
        RegistroHorarioActivity registro = registro("trabajador", "trabaja1");
        // A record's fields are joined by line breaks into one text, so the match needs all three
        // lines at once.
        waitFor(() -> texts(registro).contains("Fecha: 10/02/2025\nEntrada: 08:00\nSalida: 15:00"));
        assertTrue(texts(registro).contains("Fecha: 11/02/2025\nEntrada: 07:30\nSalida: 14:45"));
        // The token sent is the one the login stored in the session.
        assertTrue(sent("provider/queries", "token", SessionHolder.instance.session.user.token, "idquery", "313"));
    }

    @Test
    public void workerWithoutRecordsSeesTheEmptyStateInsteadOfTheList() {
        RegistroHorarioActivity registro = registro("eventual", "eventual1");
        waitFor(() -> texts(registro).contains("No hay información."));
        assertEquals(View.GONE, registro.findViewById(R.id.lvacuerdo).getVisibility());
    }
}
