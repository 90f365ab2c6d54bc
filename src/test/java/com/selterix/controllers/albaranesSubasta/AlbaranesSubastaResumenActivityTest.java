/*
 * Covers the auction notes: a summary per product with paged kg and box totals, and each product's
 * notes grouped by week in a screen opened from its row. The tests check the query ids, the
 * singular and plural note counts, and each note's price and amount. They also check the empty
 * state of a product with no notes.
 */
package com.selterix.controllers.albaranesSubasta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.selterix.AppCase;
import com.selterix.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "h2000dp")
public class AlbaranesSubastaResumenActivityTest extends AppCase {

    @Test
    public void auctionNotesOfAProductAreListedByWeek() {
        click(loginSocio(), "Albaranes de subasta");
        AlbaranesSubastaResumenActivity resumen = next(AlbaranesSubastaResumenActivity.class);
        waitFor(() -> texts(resumen).contains("Tomate Rama"));
        // lastRequest is read after the wait, so it is the summary's query.
        assertEquals("320", lastRequest("provider/queries").params.get("idquery"));
        assertEquals("20240901", lastRequest("provider/queries").params.get("inicam"));
        // Two header pages (kg and boxes) with their dots; rows count notes in singular or plural.
        assertTrue(texts(resumen).containsAll(Arrays.asList("13.350", "kg", "140", "cajas",
                "Desde 06/05/2024 al 17/05/2024", "3 Albaranes 12,500kg", "Berenjena", "1 Albarán 850kg")));
        // Trace: the header's 13.350 kg is 12,500 plus 850 from the two rows; the dots show the
        // header has pages.
        assertEquals(View.VISIBLE, resumen.findViewById(R.id.llSliderDots).getVisibility());

        clickRow(resumen, "Tomate Rama");
        AlbaranesSubastaProductoActivity producto = next(AlbaranesSubastaProductoActivity.class);
        waitFor(() -> texts(producto).contains("SEMANA 19"));
        // artid comes from the tapped row.
        assertEquals("TR01", lastRequest("provider/queries").params.get("artid"));
        assertEquals("1105", lastRequest("provider/queries").params.get("idquery"));
        assertEquals("Tomate Rama", producto.getActionBar().getTitle());
        // Trace: 4.000 + 2.500 + 6.000 = 12.500 kg over 3 notes; 4.000 × 0,62 = 2.480,00 and 6.000
        // × 0,67 = 4.020,00; a zero price reads as pending auction.
        assertEquals(Arrays.asList("12.500", "kg", "3", "Desde 07/05/2024 al 14/05/2024",
                "SEMANA 19", "Albaran 1024/S1", "07/05/2024", "4.000", "kg", "Precio 0,62€", "2.480,00", "€",
                "Albaran 1031/S1", "09/05/2024", "2.500", "kg", "Precio 0,00€", "0,00", "€", "Pendiente de subasta",
                "SEMANA 20", "Albaran 1040/S1", "14/05/2024", "6.000", "kg", "Precio 0,67€", "4.020,00", "€"),
                texts(producto.findViewById(R.id.ll_albaranesSubastaproducto)));
    }

    @Test
    public void aProductWithoutNotesShowsTheEmptyState() {
        click(loginSocio(), "Albaranes de subasta");
        AlbaranesSubastaResumenActivity resumen = next(AlbaranesSubastaResumenActivity.class);
        clickRow(resumen, "Berenjena");
        AlbaranesSubastaProductoActivity producto = next(AlbaranesSubastaProductoActivity.class);
        waitFor(() -> texts(producto).contains("No hay información."));
        // The list container is hidden when the product has no notes.
        assertEquals(View.GONE, producto.findViewById(R.id.ll_albaranesSubastaproducto).getVisibility());
    }
}
