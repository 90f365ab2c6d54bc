/*
 * Opens the supplies-note detail screen directly with the two extras a summary row would pass,
 * after a member login, and checks its header, lines and request. The AVID extra becomes idav in
 * the query, and the number becomes the title. A note with lines shows them under the header; one
 * without shows the header above the empty message.
 */
package com.selterix.controllers.suministros;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.selterix.AppCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The lines of one supplies note, started with the extras of a summary row. */
@Config(qualifiers = "h2000dp")
public class SuministrosDetalleActivityTest extends AppCase {

    private static SuministrosDetalleActivity open(String id, String numero) {
        return start(SuministrosDetalleActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SuministrosDetalleActivity.class).putExtra("suministrosResumenAVID", id)
                .putExtra("suministrosResumenNumero", numero));
    }

    @Test
    public void noteShowsItsHeaderAndLinesOrNoLines() {
        loginSocio();
        SuministrosDetalleActivity detalle = open("5001", "AV-2024/0871");
        waitFor(() -> texts(detalle).contains("Malla antigranizo 4x100"));
        assertEquals("Albaran AV-2024/0871", detalle.getActionBar().getTitle());
        assertTrue(sent("provider/queries", "idquery", "1202", "idav", "5001", "proveedores", "7,12",
                "almacen", "25", "inicam", "20240901"));
        // The first five texts are the header. Each line then gives description, quantity by
        // price, VAT and amount: 4 × 18,50€ = 74,00€, plus 71,20€, makes the 145,20€ total.
        assertEquals(asList("Ana García López", "00123", "12345678Z", "145,20€", "05/11/2024",
                "Abono NPK 15-15-15 saco 25kg", "4 ud. x 18,50€", "IVA 10%", "74,00€",
                "Malla antigranizo 4x100", "1 ud. x 71,20€", "IVA 21%", "71,20€"), texts(detalle).subList(0, 13));

        // A note without lines keeps its header above the empty state.
        SuministrosDetalleActivity empty = open("5002", "AV-2024/0903");
        waitFor(() -> texts(empty).contains("No hay información."));
        assertTrue(texts(empty).containsAll(asList("Hermanos García SC", "J04123456", "0,00€")));
        assertFalse(texts(empty).contains("IVA 10%"));
    }
}
