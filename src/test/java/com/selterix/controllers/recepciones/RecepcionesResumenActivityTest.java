/*
 * Follows reception notes from the summary to a product's notes, then to the valued, classified or
 * entry detail, and on to a quality notice. The summary shows counts per product and a slider of
 * totals whose dots follow the page. Each later screen is checked for what it shows and for the
 * query id and note keys it sent. Other tests cover a product with no notes, a product whose
 * answer fails, and a notification that opens the summary, with back leading to the menu.
 */
package com.selterix.controllers.recepciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.selterix.AppCase;
import com.selterix.R;
import com.selterix.controllers.menu.MenuActivity;
import com.selterix.controllers.principal.PrincipalActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Receptions summary -> product notes -> entry / sampling detail -> quality notice. */
@Config(qualifiers = "h4000dp")
public class RecepcionesResumenActivityTest extends AppCase {

    /**
     * Logs in, opens the summary and taps a product row, then returns the summary so other rows
     * can be tapped later.
     */
    private static Activity openProduct(String product) {
        click(loginSocio(), "Recepciones");
        Activity resumen = next(RecepcionesResumenActivity.class);
        clickRow(resumen, product);
        return resumen;
    }

    @Test
    public void memberFollowsAValuedReceptionToItsQualityNotice() {
        click(loginSocio(), "Recepciones");
        Activity resumen = next(RecepcionesResumenActivity.class);
        // Rows: plural / singular count; slider: one page per AlbaranesResumenCabecera, the Coopaman one skipped.
        has(resumen, "3 Recepciones 850kg", "1 Recepción 640kg", "Desde 03/09/2024 al 17/09/2024", "1.610", "kg",
                "Desde 01/01/2025 al 28/02/2025", "cajas");
        // The skipped slider page's total is not shown.
        assertFalse(texts(resumen).contains("9.999"));
        // Turning the slider to its second page moves the active dot there.
        ((ViewPager) resumen.findViewById(R.id.viewPager)).setCurrentItem(1);
        ViewGroup dots = resumen.findViewById(R.id.llSliderDots);
        // Dot 0 turns inactive and dot 1 active, read from the drawable resource each dot was
        // created from.
        assertEquals(R.drawable.nonactive_dot, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.active_dot, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
        // Summary query 302 carries the campaign bounds, providers and warehouse.
        assertTrue(sent("provider/queries", "idquery", "302", "inicam", "20240901", "fincam", "20250831",
                "proveedores", "7,12", "almacen", "25"));

        clickRow(resumen, "Tomate Cherry");
        Activity producto = next(RecepcionesProductoActivity.class);
        has(producto, "Desde 03/09/2024 al 17/09/2024", "SEMANA 36", "Valorado 1240", "40%", "Clasificado 1251",
                "SEMANA 38", "Entrada 1302", "Finca El Cerro");
        List<String> shown = texts(producto);
        // The share shows only between 0 and 100; FincaMostrar "0" hides the farm line of note 1251.
        assertEquals(1, shown.stream().filter("40%"::equals).count());
        // The other note still shows its farm line, so only note 1251 hides it.
        assertEquals(1, shown.stream().filter("Finca Los Llanos"::equals).count());
        // The product query sends the article code rather than the row name.
        assertTrue(sent("provider/queries", "idquery", "1000", "artid", "TOM01", "proveedores", "7,12"));

        clickRow(producto, "Valorado 1240");
        Activity fcv = next(RecepcionesFCVActivity.class);
        // Valued header: classified / valued dates, amount, split; rows: price per kilo except on the destrío row.
        has(fcv, "Valorado", "04/09/2024", "10/09/2024", "480 kg", "314,00 €", "Reparto 40% de 1.200 kg",
                "Socio 00123 Ana García López", "G", "50%", "0.75€", "M", "0.65€", "DESTRIO");
        // The destrío row shows no price per kilo.
        assertFalse(texts(fcv).contains("0.10€"));
        // The valued detail is keyed by note id, series, number and article.
        assertTrue(sent("provider/queries", "idquery", "1002", "idalbaran", "5001", "serie", "A", "numero", "1240",
                "articulo", "TOM01"));

        // A notice text on the valued screen opens the quality notice.
        click(fcv, "Calibre inferior al declarado");
        Activity aviso = next(RecepcionesAvisoActivity.class);
        assertTrue(texts(aviso).containsAll(Arrays.asList("1240", "05/09/2024", "Tomate Cherry", "Finca Los Llanos",
                "Calibre inferior al declarado")));
    }

    @Test
    public void entryAndClassifiedNotesShowTheirOwnDetail() {
        openProduct("Tomate Cherry");
        Activity producto = next(RecepcionesProductoActivity.class);
        clickRow(producto, "Entrada 1302");
        Activity entrada = next(RecepcionesEntradaActivity.class);
        // Weighing lines, then the header: 375 kg over 30 containers, split 40% shown, quality notice row.
        has(entrada, "Caja Negra 30x40", "20 x 5,00", "08:15h", "Palot", "Socio 00123 Ana García López",
                "Finca El Cerro", "30 envases", "12.50kg/env.", "Reparto 40% de 375 kg", "Podredumbre en 3 cajas");
        // The entry detail is queried with 1001 for note 5003.
        assertTrue(sent("provider/queries", "idquery", "1001", "idalbaran", "5003", "articulo", "TOM01"));

        clickRow(producto, "Clasificado 1251");
        Activity fcv = next(RecepcionesFCVActivity.class);
        // Classified header: entry and sampling dates, quantity and unit apart; 100% split and no notice hidden.
        has(fcv, "Clasificado", "05/09/2024", "06/09/2024", "220", "DESTRIO", "41%");
        // No split line and no euro amount appear on the classified header.
        assertFalse(texts(fcv).stream().anyMatch(t -> t.startsWith("Reparto") || t.endsWith("€")));

        // Tapping the product on the classified screen opens an entry detail, here for note 5002.
        click(fcv, "Tomate Cherry");
        Activity again = next(RecepcionesEntradaActivity.class);
        has(again, "Caja Verde", "60 envases", "12.00kg/env.");
        assertFalse(texts(again).stream().anyMatch(t -> t.startsWith("Reparto")));
        assertTrue(sent("provider/queries", "idquery", "1001", "idalbaran", "5002"));
    }

    @Test
    public void aProductWithoutNotesOrWithAFailedAnswerSaysSo() {
        Activity resumen = openProduct("Pimiento California");
        Activity empty = next(RecepcionesProductoActivity.class);
        // A product without notes gives the empty state.
        has(empty, "No hay información.");

        // The summary stays underneath, so another product row can be tapped.
        clickRow(resumen, "Calabacin");
        Activity failed = next(RecepcionesProductoActivity.class);
        // A failed answer shows the error text with a retry.
        has(failed, "Parece que algo ha fallado", "Volver a intentarlo");
    }

    @Test
    public void aReceptionsNotificationOpensTheSummaryAndBackGoesHome() {
        loginSocio();
        start(PrincipalActivity.class, new Intent(RuntimeEnvironment.getApplication(), PrincipalActivity.class)
                .putExtra("reference", "AlbaranesScheduler").putExtra("resource", "Albaranes")
                .putExtra("id_resource", "5003"));
        Activity resumen = next(RecepcionesResumenActivity.class);
        has(resumen, "Tomate Cherry");
        // Back after a deep link goes home (its replies are not awaited: the menu is only asked to start).
        resumen.onBackPressed();
        // Only the start is checked: the next started activity is the menu.
        assertEquals(MenuActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }
}
