/*
 * Checks the workers' notices screen for a worker with notices and for one without. Notices show
 * their dates capitalised word by word and carry the cooperative name on each row. The list header
 * appears only when there are notices.
 */
package com.selterix.controllers.trabajadoresAvisos;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selterix.AppCase;
import com.selterix.R;

import app.core.session.SessionHolder;

import org.junit.Test;

public class TrabajadoresAvisoActivityTest extends AppCase {

    private static TrabajadoresAvisoActivity avisos(String user, String password) {
        click(login("Trabajador", "Cooperativa Campo Sur", user, password), "Avisos");
        return next(TrabajadoresAvisoActivity.class);
    }

    @Test
    public void workerReadsNoticesUnderTheCooperativeNameWithCapitalisedDates() {
        TrabajadoresAvisoActivity avisos = avisos("trabajador", "trabaja1");
        waitFor(() -> texts(avisos).containsAll(asList("Lunes, 10 De Febrero", "Revisión médica el lunes a las 9:00",
                "Martes, 4 De Febrero", "Entrega de guantes en el almacén")));
        // withText finds the view showing the notice text; its parent is the row, which must also
        // carry the cooperative name.
        View row = (View) withText(avisos.getWindow().getDecorView(), "Revisión médica el lunes a las 9:00").getParent();
        assertEquals("Cooperativa Campo Sur", ((TextView) row.findViewById(R.id.tv_nombreAlmacen)).getText().toString());
        assertTrue(sent("provider/queries", "token", SessionHolder.instance.session.user.token, "idquery", "325"));
        // The list has one header view when notices exist, and none in the empty case below.
        assertEquals(1, ((ListView) avisos.findViewById(R.id.lv_trabajadoresAviso)).getHeaderViewsCount());
    }

    @Test
    public void workerWithoutNoticesSeesTheEmptyStateWithoutHeader() {
        TrabajadoresAvisoActivity avisos = avisos("eventual", "eventual1");
        waitFor(() -> texts(avisos).contains("No hay información."));
        assertEquals(0, ((ListView) avisos.findViewById(R.id.lv_trabajadoresAviso)).getHeaderViewsCount());
    }
}
