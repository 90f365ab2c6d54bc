/*
 * Covers the guide-prices summary and the weekly history it opens for each product. The first test
 * checks the summary's query id and providers and the ranges listed per product. It then taps one
 * product and checks that the history query carries that product's id. The second test checks that
 * a zero second range is dropped from the summary, and that a product with an empty history hides
 * its list but still shows the week count.
 */
package com.selterix.controllers.preciosOrientativos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selterix.AppCase;
import com.selterix.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "h2000dp")
public class PreciosOrientativosResumenActivityTest extends AppCase {

    @Test
    public void guidePricesOpenTheWeeklyHistoryOfAProduct() {
        click(loginSocio(), "Precios orientativos");
        PreciosOrientativosResumenActivity resumen = next(PreciosOrientativosResumenActivity.class);
        waitFor(() -> texts(resumen).contains("2 PRODUCTOS"));
        // Query 319 with both provider ids produces the product list.
        assertEquals("319", lastRequest("provider/queries").params.get("idquery"));
        assertEquals("7,12", lastRequest("provider/queries").params.get("proveedores"));
        assertTrue(texts(resumen).containsAll(Arrays.asList("- Campaña 2024/2025", "Pepino Almeria", "Semana 19",
                "0,40€-0,55€", "0,35€-0,48€", "Calabacin", "0,60€-0,75€")));

        clickRow(resumen, "Pepino Almeria");
        PreciosOrientativosSemanaActivity semana = next(PreciosOrientativosSemanaActivity.class);
        waitFor(() -> texts(semana).contains("2 semanas"));
        // The tapped product is sent as idproducto, alongside history query 1107.
        assertEquals("311", lastRequest("provider/queries").params.get("idproducto"));
        assertEquals("1107", lastRequest("provider/queries").params.get("idquery"));
        // The action bar takes the tapped row's name, while the body shows the name as the history
        // answer spells it.
        assertEquals("Pepino Almeria", semana.getActionBar().getTitle());
        assertTrue(texts(semana).containsAll(Arrays.asList("Pepino Almería", "Campaña 2024/2025", "Semana 19",
                "Del 06/05 al 12/05", "0,35€-0,48€", "Semana 18", "0,38€-0,50€")));
    }

    @Test
    public void aZeroSecondRangeIsHiddenAndItsProductHasNoWeeks() {
        click(loginSocio(), "Precios orientativos");
        PreciosOrientativosResumenActivity resumen = next(PreciosOrientativosResumenActivity.class);
        waitFor(() -> texts(resumen).contains("Calabacin"));
        // The second range of 0,00-0,00 is hidden and the first one is labelled weekly.
        List<String> shown = texts(resumen);
        assertFalse(shown.contains("0,00€-0,00€"));
        // The weekly label appears once in the whole list, so no other range gets it.
        assertEquals(1, shown.stream().filter("SEMANAL"::equals).count());

        clickRow(resumen, "Calabacin");
        PreciosOrientativosSemanaActivity semana = next(PreciosOrientativosSemanaActivity.class);
        waitFor(() -> texts(semana).contains("No hay información."));
        // The week count still reads one although no rows come back.
        assertTrue(texts(semana).contains("1 semana"));
        // The empty list view is hidden rather than left blank.
        assertEquals(android.view.View.GONE, semana.findViewById(R.id.lvpreciossemana).getVisibility());
    }
}
