/*
 * Checks the fuel-station supplies screen for the member's period: its title, its request and the
 * notes under their total. A second test checks that a failed answer shows the error with a retry
 * offer instead of notes.
 */
package com.selterix.controllers.suministrosGasolinera;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selterix.AppCase;
import com.selterix.controllers.menu.MenuActivity;

import app.core.session.SessionHolder;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Fuel-station supplies of the selected period. */
@Config(qualifiers = "h2000dp")
public class SuministrosGasolineraResumenActivityTest extends AppCase {

    @Test
    public void memberSeesFuelNotesUnderTheirTotal() {
        click(loginSocio(), "Gasolinera");
        SuministrosGasolineraResumenActivity resumen = next(SuministrosGasolineraResumenActivity.class);
        waitFor(() -> texts(resumen).contains("G-2024/3402"));
        assertEquals("Suministros Gasolinera", resumen.getActionBar().getTitle());
        assertTrue(sent("provider/queries", "idquery", "304", "proveedores", "7,12", "almacen", "25",
                "inicam", "20240901", "fincam", "20250831"));
        // The total is the sum of the two notes: 85,30€ + 120,00€ = 205,30€.
        assertEquals(asList("Mostrando 2 albaranes en total", "205,30€", "Diciembre 2024",
                "G-2024/3310", "Ana García López", "02/12/2024", "85,30€",
                "G-2024/3402", "Hermanos García SC", "09/12/2024", "120,00€"), texts(resumen).subList(0, 11));
    }

    @Test
    public void aFailedAnswerOffersToRetry() {
        MenuActivity menu = loginSocio();
        // The stand-in answers ERROR for the previous campaign.
        SessionHolder.instance.appState.userData.fromDate = "20230901";
        click(menu, "Gasolinera");
        SuministrosGasolineraResumenActivity resumen = next(SuministrosGasolineraResumenActivity.class);
        waitFor(() -> texts(resumen).containsAll(asList("Parece que algo ha fallado", "Volver a intentarlo")));
        assertFalse(texts(resumen).contains("G-2024/3310"));
    }
}
