/*
 * Covers the push notification settings: six switches, each tied to a server type, are loaded from
 * one query and saved by one form per tap. SWITCHES and TYPES are parallel arrays matched by
 * index. The test checks the loaded states and that each tap sends the flipped state. It also
 * checks that loading posts nothing and that a reopened screen shows the new values.
 */
package com.selterix.controllers.ajustes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Switch;

import app.core.session.SessionHolder;

import com.selterix.AppCase;
import com.selterix.R;

import org.junit.Test;

public class NotificacionesResumenActivityTest extends AppCase {

    private static final int[] SWITCHES = {R.id.swNoti, R.id.swComu, R.id.swAlba, R.id.swPrev, R.id.swMues, R.id.swSuba};
    private static final String[] TYPES = {"NoticiasScheduler", "ComunicadosScheduler", "AlbaranesScheduler",
            "PrevisionesSocios", "MuestreosScheduler", "SubastaPartidasPrecio"};

    @Test
    public void memberSeesAndChangesTheSixPushTypes() {
        AjustesActivity ajustes = AjustesActivityTest.openAjustes(loginSocio());
        click(ajustes, "Notificaciones");
        NotificacionesResumenActivity screen = next(NotificacionesResumenActivity.class);
        // The progress bar turning INVISIBLE marks the end of loading.
        waitFor(() -> screen.findViewById(R.id.pbloading).getVisibility() == View.INVISIBLE);
        assertTrue(sent("provider/queries", "token", SessionHolder.instance.session.user.token,
                "idquery", "206", "proveedor", "43072500123"));
        // Activo "0" is off, "1" and "2" are on; the row without a type changes nothing.
        boolean[] shown = {true, false, true, false, true, false};
        for (int i = 0; i < SWITCHES.length; i++) {
            Switch sw = screen.findViewById(SWITCHES[i]);
            assertEquals(TYPES[i], shown[i], sw.isChecked());
            sw.performClick();
            String type = TYPES[i];
            // The flipped state: a switch loaded on sends "0", one loaded off sends "1".
            String state = shown[i] ? "0" : "1";
            // type and state are fresh locals on each turn, so the lambda can capture them.
            waitFor(() -> sent("provider/forms", "tipo", type, "activo", state, "idquery", "207",
                    "idaction", "INSERT", "proveedor", "43072500123", "token", SessionHolder.instance.session.user.token));
        }
        // Showing the loaded values saves nothing: only the six taps were sent.
        assertEquals(6, server.requests().stream().filter(r -> r.path.endsWith("provider/forms")).count());
        // Opened again, the screen shows the changed values.
        click(ajustes, "Notificaciones");
        NotificacionesResumenActivity again = next(NotificacionesResumenActivity.class);
        waitFor(() -> again.findViewById(R.id.pbloading).getVisibility() == View.INVISIBLE);
        for (int i = 0; i < SWITCHES.length; i++) {
            // Each switch is now the opposite of its first load.
            assertEquals(TYPES[i], !shown[i], ((Switch) again.findViewById(SWITCHES[i])).isChecked());
        }
    }
}
