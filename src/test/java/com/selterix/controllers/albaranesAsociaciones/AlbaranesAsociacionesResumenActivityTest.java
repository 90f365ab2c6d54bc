/*
 * Covers the association notes: a summary of supply totals per association, and each association's
 * notes in a detail screen opened from its row. Both queries are checked for their keys, and an
 * association without notes shows the empty text without the header.
 */
package com.selterix.controllers.albaranesAsociaciones;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selterix.AppCase;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Supplies summed per association -> the association's notes. */
@Config(qualifiers = "h2000dp")
public class AlbaranesAsociacionesResumenActivityTest extends AppCase {

    @Test
    public void memberSeesAssociationTotalsAndTheirNotes() {
        click(loginSocio(), "ASOCIACIONES");
        AlbaranesAsociacionesResumenActivity resumen = next(AlbaranesAsociacionesResumenActivity.class);
        // Waits for the last row; its 310.25 plus the first row's 1,234.5 gives the header's
        // 1,544.75.
        waitFor(() -> texts(resumen).contains("Comunidad Las Lomas"));
        // Only the first selected provider is sent.
        assertTrue(sent("provider/queries", "idquery", "300", "proveedores", "7", "almacen", "25",
                "inicam", "20240901", "fincam", "20250831"));
        // The header sums the amounts; "name-member" names show both parts.
        assertEquals(asList("Mostrando resumen albaranes, 2 asociados en total", "1,544.75€",
                "Riegos del Poniente", "Ana García López", "A01", "1,234.5€",
                "Comunidad Las Lomas", "A02", "310.25€"), texts(resumen).subList(0, 9));

        clickRow(resumen, "Riegos del Poniente");
        AlbaranesAsociacionesDetalleActivity detalle = next(AlbaranesAsociacionesDetalleActivity.class);
        // Waits for the last note; 1,000 plus 234.5 gives the tapped total of 1,234.5.
        waitFor(() -> texts(detalle).contains("131/AS"));
        // The asociacion key is the tapped row's code, A01.
        assertTrue(sent("provider/queries", "idquery", "1207", "asociacion", "A01", "proveedores", "7"));
        // The header total is the amount of the tapped association.
        assertEquals(asList("Mostrando resumen albaranes", "1,234.5€", "118/AS", "12/10/2024", "1,000€",
                "131/AS", "03/11/2024", "234.5€"), texts(detalle).subList(0, 8));

        // The summary is still open, so its second row can be tapped after the detail.
        clickRow(resumen, "Comunidad Las Lomas");
        AlbaranesAsociacionesDetalleActivity empty = next(AlbaranesAsociacionesDetalleActivity.class);
        waitFor(() -> texts(empty).contains("No hay información."));
        // With no notes the header line is left out.
        assertFalse(texts(empty).contains("Mostrando resumen albaranes"));
    }
}
