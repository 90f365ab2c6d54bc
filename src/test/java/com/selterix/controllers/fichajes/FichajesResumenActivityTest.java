/*
 * Robolectric tests of the worker's clock-in screens, which go from the months summary to one
 * month's days and then to one day's entries. Each test logs in through months(), which taps the
 * FICHAJES tile and returns the summary screen. The tests then check the texts shown and the
 * parameters sent to provider/queries. The token and the campaign dates are read back from
 * SessionHolder after login, so the assertions follow whatever the login stored.
 */
package com.selterix.controllers.fichajes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.view.View;

import com.selterix.AppCase;
import com.selterix.R;

import app.core.session.SessionHolder;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@Config(qualifiers = "h2000dp")
public class FichajesResumenActivityTest extends AppCase {

    /**
     * Logs in as a worker of the cooperative and opens the summary. A second call within the same
     * test needs the session cleared first, as the empty-state test does.
     */
    private static FichajesResumenActivity months(String user, String password) {
        click(login("Trabajador", "Cooperativa Campo Sur", user, password), "FICHAJES");
        return next(FichajesResumenActivity.class);
    }

    @Test
    public void workerGoesFromMonthsToDaysToClockEntries() {
        FichajesResumenActivity resumen = months("trabajador", "trabaja1");
        has(resumen, "Horas por mes", "Jornada mensual", "160 h", "80 h", "Febrero", "152 h", "Enero");
        SessionHolder s = SessionHolder.instance;
        String token = s.session.user.token;
        // The dates come from the session rather than being fixed strings, because the summary
        // asks for the campaign that the login selected.
        assertTrue(sent("provider/queries", "token", token, "idquery", "306", "codigotrabajador", "43072507001",
                "inicam", s.appState.userData.fromDate, "fincam", s.appState.userData.toDate));

        click(resumen, "Febrero");
        FichajesMesActivity mes = next(FichajesMesActivity.class);
        // Header: month in capitals, its hours and the worker's warehouse; then one row per day.
        has(mes, "FEBRERO", "80 h", "- 25", "Lunes", "03/02/2025", "7", "05", "Martes", "04/02/2025", "6", "30");
        // The month goes out as yyyyMM, so February 2025 is sent as "202502".
        assertTrue(sent("provider/queries", "token", token, "idquery", "1600", "mes", "202502",
                "codigotrabajador", "43072507001"));

        clickRow(mes, "Lunes");
        FichajesDiarioActivity dia = next(FichajesDiarioActivity.class);
        // Code 15 is a temporary absence, except on the last entry, which shows its own task.
        has(dia, "Lunes", "03/02/2025", "7:05", "Recolección", "08:00", "AUSENCIA TEMPORAL", "11:30h", "Envasado",
                "12:00", "Fin de jornada", "15:05h");
        assertFalse(texts(dia).contains("Salida"));
        // The day goes out as yyyyMMdd, so the tapped 03/02/2025 row is sent as "20250203".
        assertTrue(sent("provider/queries", "token", token, "idquery", "1601", "dia", "20250203"));
    }

    @Test
    public void progressRingScalesHoursTo160AndMarksTheLatestMonth() {
        FichajesResumenActivity resumen = months("trabajador", "trabaja1");
        has(resumen, "152 h");
        // A month's row is the parent of its hours text, and the ring is looked up inside that
        // row.
        View febrero = (View) withText(resumen.getWindow().getDecorView(), "80 h").getParent();
        View enero = (View) withText(resumen.getWindow().getDecorView(), "152 h").getParent();
        // Progress is hours / 160 × 360. For February, 80 h gives 80 × 2.25 = 180; for January,
        // 152 h gives 342. A month of 160 h would fill the ring at 360.
        assertEquals(180, progress(febrero));
        assertEquals(342, progress(enero));
        // Only the latest month, February, is drawn in the bg_destrio colour.
        int red = RuntimeEnvironment.getApplication().getColor(R.color.bg_destrio);
        assertEquals(red, barColor(febrero));
        assertTrue(red != barColor(enero));
    }

    @Test
    public void monthsWithoutDaysOrAnswerAndWorkersWithoutHoursSaySo() {
        FichajesResumenActivity resumen = months("trabajador", "trabaja1");
        // January has no days and gets the empty text. December's request fails and shows the
        // error with a retry.
        click(resumen, "Enero");
        has(next(FichajesMesActivity.class), "No hay información.");
        click(resumen, "Diciembre");
        has(next(FichajesMesActivity.class), "Parece que algo ha fallado", "Volver a intentarlo");

        // The session is cleared so the second login, as a worker with no hours, starts fresh.
        SessionHolder.instance.clear();
        has(months("eventual", "eventual1"), "No hay información.");
    }

    /**
     * Reads the ring's private "progress" field by reflection, so a rename of that field breaks
     * this helper.
     */
    private static int progress(View row) {
        return ReflectionHelpers.getField(row.findViewById(R.id.circleProgressBar), "progress");
    }

    /**
     * Reads the colour of the ring's private "barPaint".
     */
    private static int barColor(View row) {
        return ReflectionHelpers.<Paint>getField(row.findViewById(R.id.circleProgressBar), "barPaint").getColor();
    }
}
