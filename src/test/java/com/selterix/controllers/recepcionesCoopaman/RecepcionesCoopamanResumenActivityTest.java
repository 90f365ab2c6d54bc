/*
 * Follows a member from the menu through four screens, each opened by clicking a row of the one
 * before: reception summary, product categories, notes by parcel and the defect breakdown of one
 * note. At every step the test checks the rendered texts and, through sent, the parameters of the
 * request to provider/queries, which carry inicam, almacen and codigo and add the clicked row's
 * article id or note number. A second test checks that a product with no receptions gets the empty
 * message.
 */
package com.selterix.controllers.recepcionesCoopaman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.selterix.AppCase;
import com.selterix.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Coopaman receptions summary -> product categories -> notes by parcel -> defect breakdown. */
@Config(qualifiers = "h4000dp")
public class RecepcionesCoopamanResumenActivityTest extends AppCase {

    /**
     * Reads the text of a view by id; the cast throws if the view is not a TextView, and getText
     * fails with a NullPointerException if the activity has no view with that id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void memberFollowsAProductToTheDefectBreakdownOfANote() {
        click(loginSocio(), "Recepciones por parcela");
        Activity resumen = next(RecepcionesCoopamanResumenActivity.class);
        // Only the CoopamanRecepcionesResumenCabecera header is paged; a single page shows no dots.
        has(resumen, "2 Recepciones 3,400kg", "1 Recepción 800kg", "Desde 10/06/2024 al 28/06/2024", "4.200");
        assertFalse(texts(resumen).contains("9.999"));
        assertEquals(View.GONE, resumen.findViewById(R.id.llSliderDots).getVisibility());
        // Campaign "2024" -> "24"; user code 43072500123 -> almacen "2" (chars 4-5 "25"), codigo "0123".
        assertTrue(sent("provider/queries", "idquery", "305", "inicam", "24", "almacen", "2", "codigo", "0123"));

        clickRow(resumen, "Ajo Morado");
        Activity producto = next(RecepcionesCoopamanProductoActivity.class);
        has(producto, "Desde 10/06/2024 al 21/06/2024", "CATEGORÍA 1", "Ajo morado extra", "Ajo morado primera",
                "CATEGORÍA 2", "Ajo morado industria", "750");
        // The product query keeps the summary's parameters and adds artid AJO01, the article of
        // the clicked Ajo Morado row.
        assertTrue(sent("provider/queries", "idquery", "1003", "inicam", "24", "almacen", "2", "codigo", "0123",
                "artid", "AJO01"));

        clickRow(producto, "Ajo morado extra");
        Activity detalle = next(RecepcionesCoopamanProductoDetalleActivity.class);
        has(detalle, "1.250", "88012", "1.000", "12/06/2024", "Parcela 02-045-7-112-3", "88020",
                "Parcela 02-045-9-40-1");
        // The note list narrows artid from the product AJO01 to AJO0101, the category line Ajo
        // morado extra.
        assertTrue(sent("provider/queries", "idquery", "1004", "inicam", "24", "almacen", "2", "codigo", "0123",
                "artid", "AJO0101"));

        clickRow(detalle, "88012");
        Activity desglose = next(RecepcionesCoopamanProductoDesgloseActivity.class);
        // The breakdown fields fill in after the screen opens, so the test waits for the OK kilos
        // before reading any of them.
        waitFor(() -> text(desglose, R.id.txOkKG).length() > 0);
        // This query names the note by idalbaran, the number of the clicked row. In the thirteen
        // values below, La 2% and Es 4% of 1.000 kg come to 20 and 40 kg, which with IND 100 and
        // Id 0 make the Total of 160.
        assertTrue(sent("provider/queries", "idquery", "1005", "inicam", "24", "almacen", "2", "idalbaran", "88012",
                "artid", "AJO0101"));
        // Total 1.000 kg: merma 4% -> 40 kg; IND 100 -> 10%; OK = 1000 - (Total 160 + merma 40) = 800 -> 80%;
        // a zero category keeps its share empty.
        assertEquals(Arrays.asList("1.000", "02-045-7-112-3", "12/06/2024", "800", "80.00%", "40", "4.00%", "100",
                "10.00%", "2.00%", "4.00%", "0", ""), Arrays.asList(text(desglose, R.id.tvalbaranesproductokilos),
                text(desglose, R.id.tvalbaranesproductonum), text(desglose, R.id.tvtitlealbaranesfecha),
                text(desglose, R.id.txOkKG), text(desglose, R.id.txOkPor), text(desglose, R.id.txMeKG),
                text(desglose, R.id.txMePor), text(desglose, R.id.txIndKG), text(desglose, R.id.txIndPor),
                text(desglose, R.id.txLaPor), text(desglose, R.id.txEsPor), text(desglose, R.id.txIdKG),
                text(desglose, R.id.txIdPor)));
    }

    /**
     * Ajo Blanco, article AJO02, has no receptions, so its product screen shows only the empty
     * message.
     */
    @Test
    public void aProductWithoutReceptionsShowsTheEmptyState() {
        click(loginSocio(), "Recepciones por parcela");
        clickRow(next(RecepcionesCoopamanResumenActivity.class), "Ajo Blanco");
        Activity producto = next(RecepcionesCoopamanProductoActivity.class);
        has(producto, "No hay información.");
        assertTrue(sent("provider/queries", "idquery", "1003", "artid", "AJO02"));
    }
}
