/*
 * Tests of the worker's pending clock-ins: the list of pending days, the tasks of one day, and the
 * screens for empty or failed answers. Each test logs in through days(), which taps the "Fichajes
 * pendientes" tile and returns the list.
 */
package com.selterix.controllers.fichajespendientes;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selterix.AppCase;

import app.core.session.SessionHolder;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "h2000dp")
public class FichajesPendientesResumenActivityTest extends AppCase {

    private static FichajesPendientesResumenActivity days(String user, String password) {
        click(login("Trabajador", "Cooperativa Campo Sur", user, password), "Fichajes pendientes");
        return next(FichajesPendientesResumenActivity.class);
    }

    @Test
    public void workerOpensAPendingDayAndSeesItsTasks() {
        FichajesPendientesResumenActivity resumen = days("trabajador", "trabaja1");
        has(resumen, "Lunes", "10/02/2025", "Miércoles", "12/02/2025", "Viernes", "14/02/2025");
        String token = SessionHolder.instance.session.user.token;
        // The list is fetched with query 307 and the session token.
        assertTrue(sent("provider/queries", "token", token, "idquery", "307"));

        clickRow(resumen, "Lunes");
        FichajesPendientesDActivity detalle = next(FichajesPendientesDActivity.class);
        // The detail asks for the row's pending date; code 15 in the middle is a temporary absence.
        has(detalle, "Lunes", "10/02/2025", "Poda", "08:00h", "AUSENCIA TEMPORAL", "10:15h", "Atado", "10:45h");
        assertFalse(texts(detalle).contains("Salida"));
        // The detail sends the tapped row's date as yyyyMMdd: 10/02/2025 becomes "20250210".
        assertTrue(sent("provider/queries", "token", token, "idquery", "1602", "dia", "20250210"));
    }

    @Test
    public void daysWithoutTasksOrAnswerAndWorkersWithoutPendingSaySo() {
        FichajesPendientesResumenActivity resumen = days("trabajador", "trabaja1");
        // Wednesday has no tasks and shows the empty text. Friday's request fails and shows the
        // error with a retry.
        clickRow(resumen, "Miércoles");
        has(next(FichajesPendientesDActivity.class), "No hay información.");
        clickRow(resumen, "Viernes");
        has(next(FichajesPendientesDActivity.class), "Parece que algo ha fallado", "Volver a intentarlo");

        // The session is cleared before logging in as a worker with no pending days.
        SessionHolder.instance.clear();
        has(days("eventual", "eventual1"), "No hay información.");
    }
}
