/*
 * Checks a member's yields summary across all farms and for one farm, and the monthly periods of a
 * product opened from it. Choosing a farm in the spinner triggers a new request. The product
 * screen's request carries the article and crop of the clicked row. A second test shows that the
 * profile's destrio flag changes the summary's query id from 1103 to 317, and with it the rows
 * shown.
 */
package com.selterix.controllers.rendimientos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.selterix.AppCase;
import com.selterix.R;

import app.core.session.SessionHolder;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "h2000dp")
public class RendimientosResumenActivityTest extends AppCase {

    @Test
    public void yieldsPerFarmOpenTheProductPeriods() {
        click(loginSocio(), "Rendimientos");
        RendimientosResumenActivity resumen = next(RendimientosResumenActivity.class);
        waitFor(() -> texts(resumen).contains("Tomate Rama"));
        assertEquals("1103", lastRequest("provider/queries").params.get("idquery"));
        // The summary asks for the member's providers as one comma-separated value.
        assertEquals("7,12", lastRequest("provider/queries").params.get("proveedores"));
        // All farms: one slider page per unit, summed over the farms.
        assertTrue(texts(resumen).containsAll(Arrays.asList("Todas las fincas", "152,000", "kg", "Hasta el 31/03/2025",
                "6,000", "cajas", "Hasta el 28/02/2025", "102.000 kg  -", "61.200,00 €", "1,20 ha", "8,50 kg/m²  -",
                "01/10/2024 / 31/03/2025", "Pepino Almeria", "Calabacin")));

        // Position 2 of the spinner is Finca 15. Selecting it reloads the summary, and the test
        // takes the disappearance of Tomate Rama as the sign that the farm's answer is on screen.
        Spinner fincas = resumen.findViewById(R.id.spinnerfiltroFinca);
        assertEquals("Finca 15", fincas.getItemAtPosition(2));
        fincas.setSelection(2);
        waitFor(() -> !texts(resumen).contains("Tomate Rama"));
        assertTrue(texts(resumen).containsAll(Arrays.asList("50,000", "Hasta el 15/02/2025", "Pepino Almeria", "Calabacin")));

        clickRow(resumen, "Pepino Almeria");
        RendimientosProductoActivity producto = next(RendimientosProductoActivity.class);
        waitFor(() -> texts(producto).contains("Octubre 2024"));
        // With Finca 15 selected, the product request names Pepino Almeria by artid PE01 and the
        // crop by idcultivo C15.
        assertEquals("PE01", lastRequest("provider/queries").params.get("artid"));
        assertEquals("C15", lastRequest("provider/queries").params.get("idcultivo"));
        // The header is the one of the requested crop; it has no farm.
        assertTrue(texts(producto).containsAll(Arrays.asList("50.000", "Sin finca", "6,25", "kg/m²",
                "Desde 15/10/2024 al 15/02/2025", "40.000", "0,58", "Noviembre 2024", "62.000")));
    }

    @Test
    public void theDestrioFlagOfTheProfilePicksTheOtherQuery() {
        com.selterix.controllers.menu.MenuActivity menu = loginSocio();
        // The flag is set between login and opening Rendimientos, so it is already in place when
        // the screen builds its request.
        SessionHolder.instance.appState.user.destrio = true;
        click(menu, "Rendimientos");
        RendimientosResumenActivity resumen = next(RendimientosResumenActivity.class);
        waitFor(() -> texts(resumen).contains("108,000"));
        assertEquals("317", lastRequest("provider/queries").params.get("idquery"));
        assertFalse(texts(resumen).contains("Pepino Almeria"));
    }
}
