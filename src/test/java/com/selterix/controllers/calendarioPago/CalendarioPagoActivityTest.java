/*
 * Drives the payment calendar from the member menu and checks which day cells can be tapped, which
 * one starts selected, and what a tap on a payment day shows. The cells helper walks the
 * calendar's view tree and fills the same list that the waitFor condition polls, so the test only
 * goes on once day cells have been laid out. The collected cells are then read by index, where
 * index 0 is the 1st of January 2025.
 */
package com.selterix.controllers.calendarioPago;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.selterix.AppCase;
import com.selterix.R;
import com.squareup.timessquare.CalendarCellView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class CalendarioPagoActivityTest extends AppCase {

    @Test
    public void onlyPaymentDaysOpenTheirPurchasePeriod() {
        click(loginSocio(), "Calendario de pagos");
        CalendarioPagoActivity calendario = next(CalendarioPagoActivity.class);
        List<CalendarCellView> days = new ArrayList<>();
        // The condition both collects the cells into days and reports whether any were found, so
        // days is already filled when waitFor returns.
        waitFor(() -> !cells(calendario.findViewById(R.id.calendarView), days).isEmpty());
        assertEquals(asList("315", "25"), asList(lastRequest("provider/queries").params.get("idquery"),
                lastRequest("provider/queries").params.get("almacen")));
        // January to March 2025; only the 10th of each month pays, and the latest one before today is chosen.
        assertEquals(31 + 28 + 31, days.size());
        List<Integer> selectable = new ArrayList<>();
        for (int i = 0; i < days.size(); i++) {
            if (days.get(i).isActivated()) {
                selectable.add(i);
            }
        }
        // The indices are zero-based offsets from the 1st of January: 9 is the 10th of January, 31
        // + 9 the 10th of February and 31 + 28 + 9 the 10th of March.
        assertEquals(asList(9, 31 + 9, 31 + 28 + 9), selectable);
        assertTrue(days.get(31 + 28 + 9).isSelected());

        // Clearing the recorded dialogs means the null check below can only see a dialog opened by
        // the next tap.
        ShadowAlertDialog.reset();
        // Index 31 + 10 is the 11th of February, which is not a payment day, so tapping it must
        // open nothing.
        days.get(31 + 10).performClick();
        // Running the queued main-looper tasks lets any dialog posted by the click appear before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        days.get(31 + 9).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Tapping the 10th of February shows that date as the title and, in the message, the
        // period of the previous month.
        assertEquals("10  Feb  2025", shadowOf(dialog).getTitle().toString());
        assertEquals("Pago de enero (Del 01  Jan  2025 al 31  Jan  2025)", shadowOf(dialog).getMessage().toString());
    }

    /** The shown day cells of the calendar, in date order. */
    private static List<CalendarCellView> cells(View view, List<CalendarCellView> out) {
        // Only visible cells are collected, which keeps the count at the 90 days of the quarter.
        if (view instanceof CalendarCellView && view.getVisibility() == View.VISIBLE) {
            out.add((CalendarCellView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                cells(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
