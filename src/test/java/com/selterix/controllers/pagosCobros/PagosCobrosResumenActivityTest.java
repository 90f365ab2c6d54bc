/*
 * Drives the payments-and-collections screens as a member would: the totals screen, then one
 * member's pending sections, then a detail list of documents. Each step waits until an expected
 * text appears before it reads the last request sent to the queries endpoint. The assertions
 * therefore check both what each screen shows and which parameters it sent. The second test covers
 * a member with no movements, and a detail screen started directly with a reference the menu
 * lacks, which ends in the error state.
 */
package com.selterix.controllers.pagosCobros;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.selterix.AppCase;
import com.selterix.controllers.menu.MenuActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// A tall screen, so that the lists lay out every row.
@Config(qualifiers = "h2000dp")
public class PagosCobrosResumenActivityTest extends AppCase {

    @Test
    public void memberGoesFromTotalsToCategoriesToDocuments() {
        MenuActivity menu = loginSocio();
        click(menu, "Pagos y cobros");
        PagosCobrosResumenActivity resumen = next(PagosCobrosResumenActivity.class);
        waitFor(() -> texts(resumen).contains("Ana Garcia Lopez"));
        // The totals request carries both of the user's provider ids joined by a comma, so one
        // call returns a row per member.
        assertEquals("7,12", lastRequest("provider/queries").params.get("proveedores"));
        assertTrue(texts(resumen).containsAll(asList("Del 01/09/2024 al 31/08/2025", "12345678Z", "1.250,40€",
                "3.480,00€", "Hermanos Garcia Sc", "J04123456", "0,00€", "845,10€")));

        clickRow(resumen, "Ana Garcia Lopez");
        PagosCobrosSocioActivity socio = next(PagosCobrosSocioActivity.class);
        waitFor(() -> texts(socio).contains("GASOLINERA"));
        // Tapping a row narrows the query to that member's id alone, under the singular parameter
        // name.
        assertEquals("7", lastRequest("provider/queries").params.get("proveedor"));
        // Sections by TipoValor, each closed by the sum of its amounts.
        assertEquals(asList("Ana Garcia Lopez", "12345678Z", "Cobros pendientes", "FACTURAS DE SUMINISTROS", "1.000,40€",
                "Hasta el 31/12/2024", "GASOLINERA", "250,00€", "Hasta el 31/12/2024", "1,250.40", "Pagos pendientes",
                "LIQUIDACIONES DE FRUTA", "3.480,00€", "Hasta el 15/01/2025", "3,480.00"),
                texts(socio).subList(texts(socio).indexOf("Ana Garcia Lopez"), texts(socio).indexOf("3,480.00") + 1));

        // The detail query is the one the tapped row names.
        clickRow(socio, "GASOLINERA");
        PagosCobrosDetalleActivity cobros = next(PagosCobrosDetalleActivity.class);
        waitFor(() -> texts(cobros).contains("FS-2024/131"));
        Map<String, String> sent = lastRequest("provider/queries").params;
        // Query 1301 and provider 7 show that the tapped row's query id and the member chosen
        // earlier both reach the detail request.
        assertEquals(asList("1301", "7"), asList(sent.get("idquery"), sent.get("proveedor")));
        assertEquals("Gasolinera", cobros.getActionBar().getTitle());
        assertTrue(texts(cobros).containsAll(asList("Mostrando 2 documentos", "250,00€", "- Hasta el 31/12/2024",
                "02 Dic 2024", "FS-2024/118", "600,40€", "16 Dic 2024", "400,00€")));
        // No zero amount is listed in this detail, although the totals screen does show one for
        // the other member.
        assertFalse(texts(cobros).contains("0,00€"));

        // The member screen is still alive underneath, so a second row can be tapped without going
        // back; this opens a new detail activity for the payments section.
        clickRow(socio, "LIQUIDACIONES DE FRUTA");
        PagosCobrosDetalleActivity pagos = next(PagosCobrosDetalleActivity.class);
        waitFor(() -> texts(pagos).contains("LQ-2025/004"));
        assertEquals("1302", lastRequest("provider/queries").params.get("idquery"));
        // One document gives the singular label, where two above gave the plural.
        assertTrue(texts(pagos).containsAll(asList("Mostrando 1 documento", "- Hasta el 15/01/2025", "10 Ene 2025")));
    }

    @Test
    public void memberWithoutMovementsSeesNoDataAndAnUnknownQueryFails() {
        MenuActivity menu = loginSocio();
        click(menu, "Pagos y cobros");
        PagosCobrosResumenActivity resumen = next(PagosCobrosResumenActivity.class);
        clickRow(resumen, "Hermanos Garcia Sc");
        PagosCobrosSocioActivity socio = next(PagosCobrosSocioActivity.class);
        // The member without movements gets the empty-state text instead of sections.
        waitFor(() -> texts(socio).contains("No hay información."));
        assertEquals("12", lastRequest("provider/queries").params.get("proveedor"));
        // That member's tax id, shown on the totals screen, is absent here, so no member header is
        // drawn without data.
        assertFalse(texts(socio).contains("J04123456"));

        // A row reference the user's menu lacks is sent as "null" and the server refuses it.
        PagosCobrosDetalleActivity detalle = start(PagosCobrosDetalleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PagosCobrosDetalleActivity.class)
                        .putExtra("referencia", "SelterixPagosCobrosOtros").putExtra("titulo", "OTROS")
                        .putExtra("proveedor", "7").putExtra("fechaheader", "31/12/2024").putExtra("importeheader", "1,00"));
        waitFor(() -> texts(detalle).contains("Parece que algo ha fallado"));
        assertEquals("null", lastRequest("provider/queries").params.get("idquery"));
        // The error state also offers a retry action.
        assertTrue(texts(detalle).contains("Volver a intentarlo"));
    }
}
