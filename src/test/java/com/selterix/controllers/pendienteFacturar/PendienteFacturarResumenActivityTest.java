/*
 * Checks the pending-invoicing summary opened from the member menu: the query sent with campaign
 * bounds, warehouse and provider ids, and the order in which weeks, rows and totals are drawn. The
 * second test moves the session's campaign start back a year before opening the screen, so the
 * server answers with no rows.
 */
package com.selterix.controllers.pendienteFacturar;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selterix.AppCase;
import com.selterix.controllers.menu.MenuActivity;

import app.core.session.SessionHolder;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Quantities pending invoicing, by week, with each week's total and the overall total. */
@Config(qualifiers = "h2000dp")
public class PendienteFacturarResumenActivityTest extends AppCase {

    @Test
    public void memberSeesPendingQuantitiesByWeekWithTotals() {
        click(loginSocio(), "Pendiente de liquidar");
        PendienteFacturarResumenActivity resumen = next(PendienteFacturarResumenActivity.class);
        waitFor(() -> texts(resumen).contains("Calabacin"));
        assertEquals("Pendiente de Facturar", resumen.getActionBar().getTitle());
        // Campaign start and end are sent as yyyyMMdd, here 20240901 and 20250831.
        assertTrue(sent("provider/queries", "idquery", "312", "proveedores", "7,12", "almacen", "25",
                "inicam", "20240901", "fincam", "20250831"));
        // Header per week; a week's total only under its last row, also when another series follows the weekly one.
        List<String> shown = texts(resumen);
        // The first twenty texts are the overall total with its unit, the start date, then each
        // week's header, rows and total; 1.250 plus 830 gives the 2.080 of the first week.
        assertEquals(asList("2.080", "KG", "A partir de 04/11/2024", "SEMANA 45", "Tomate Rama", "1.250", "kg",
                "Pepino Almeria", "830", "kg", "Total", "2.080", "kg", "SEMANA 46", "Calabacin", "96", "cajas",
                "Total", "96", "cajas"), shown.subList(0, 20));
    }

    @Test
    public void aCampaignWithoutPendingQuantitiesShowsTheEmptyState() {
        MenuActivity menu = loginSocio();
        // This is set before the menu tap, so the screen reads the changed start date when it
        // builds its query.
        SessionHolder.instance.appState.userData.fromDate = "20230901";
        click(menu, "Pendiente de liquidar");
        PendienteFacturarResumenActivity resumen = next(PendienteFacturarResumenActivity.class);
        waitFor(() -> texts(resumen).contains("No hay información."));
        // No start-date line appears with the empty state.
        assertFalse(texts(resumen).contains("A partir de "));
    }
}
