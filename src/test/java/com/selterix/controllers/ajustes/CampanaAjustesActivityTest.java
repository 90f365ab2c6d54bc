/*
 * Covers the campaign settings reached from the profile, which set the date range that queries
 * send. Choosing a campaign sets the range to its September-to-August bounds and stores its index.
 * The month pickers then move from and to so the range stays ordered, under a year and inside the
 * campaigns. pick() drives a DatePickerDialog and idles the looper so the screen's listener runs;
 * the es-rES qualifier gives Spanish month names.
 */
package com.selterix.controllers.ajustes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;

import app.core.model.UserData;
import app.core.session.SessionHolder;

import com.selterix.AppCase;
import com.selterix.controllers.clasificaciones.ClasificacionesResumenActivity;
import com.selterix.controllers.menu.MenuActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@Config(qualifiers = "es-rES-h1200dp")
public class CampanaAjustesActivityTest extends AppCase {

    private static CampanaAjustesActivity openCampanas(MenuActivity menu) {
        click(PerfilActivityTest.openPerfil(menu), "Campaña 2024/2025");
        return next(CampanaAjustesActivity.class);
    }

    /** Opens the from (1) or to (2) month picker, picks the month and returns the picker. */
    private static DatePickerDialog pick(CampanaAjustesActivity campanas, int which, int year, int month) {
        // which is 1 for Desde; any other value opens Hasta.
        click(campanas, which == 1 ? "Desde" : "Hasta");
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 9 is set as 8.
        dialog.updateDate(year, month - 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void choosingACampaignSetsTheRangeQueriesSend() {
        MenuActivity menu = loginSocio();
        CampanaAjustesActivity campanas = openCampanas(menu);
        assertTrue(texts(campanas).containsAll(Arrays.asList("Campaña 2024/2025", "Campaña 2023/2024",
                "Del 1 septiembre al 31 agosto", "Septiembre 2024", "Agosto 2025")));
        click(campanas, "Campaña 2023/2024");
        assertTrue(texts(campanas).containsAll(Arrays.asList("Septiembre 2023", "Agosto 2024")));
        // Index 1 is the second campaign in the list, 2023/2024.
        assertEquals(1, (int) SessionHolder.instance.appState.userData.selectedCampaignIndex);
        click(menu, "Clasificaciones");
        next(ClasificacionesResumenActivity.class);
        waitFor(() -> sent("provider/queries", "token", SessionHolder.instance.session.user.token,
                "inicam", "20230901", "fincam", "20240831"));
    }

    @Test
    public void monthPickersKeepTheRangeWithinAYearAndTheCampaigns() throws Exception {
        CampanaAjustesActivity campanas = openCampanas(loginSocio());
        UserData user = SessionHolder.instance.appState.userData;
        // From moved back: more than 365 days, so to follows one year after from.
        DatePickerDialog dialog = pick(campanas, 1, 2023, 9);
        // Trace: to was 20250831, and from 20230901 spans more than 365 days, so to becomes
        // September 2024, ending on its last day, the 30th.
        assertEquals("20230901-20240930", user.fromDate + "-" + user.toDate);
        assertEquals("Desde 09/2023 a 09/2024", SessionHolder.instance.state.settings.title);
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        // The picker is bounded by the earliest campaign start and the latest campaign end.
        assertEquals(day.parse("20230901").getTime(), dialog.getDatePicker().getMinDate());
        assertEquals(day.parse("20250831").getTime(), dialog.getDatePicker().getMaxDate());
        // To moved beyond the last campaign: the picker stops at its end, and from follows.
        pick(campanas, 2, 2026, 12);
        // 2026-12 is clamped to August 2025, and from moves to 20240801.
        assertEquals("20240801-20250831", user.fromDate + "-" + user.toDate);
        // To before from: from takes to's month.
        pick(campanas, 2, 2024, 2);
        // February 2024 is before from, so both take it; 2024 is a leap year, so the month ends on
        // the 29th.
        assertEquals("20240201-20240229", user.fromDate + "-" + user.toDate);
        // From after to: to takes from's month.
        pick(campanas, 1, 2025, 3);
        assertEquals("20250301-20250331", user.fromDate + "-" + user.toDate);
        // The label shows the shared month with its Spanish name.
        assertTrue(texts(campanas).contains("Marzo 2025"));
    }
}
