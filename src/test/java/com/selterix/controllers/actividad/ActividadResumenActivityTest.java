/*
 * Checks the activity summary opened from the member menu: the campaign's deliveries grouped by
 * state, and the query that fetches them. Rows open the reception screens' detail, either an entry
 * or a sampling, each fetched with its own keys; a provider list with no deliveries gives the
 * empty text.
 */
package com.selterix.controllers.actividad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.core.session.SessionHolder;

import com.selterix.AppCase;
import com.selterix.controllers.menu.MenuActivity;
import com.selterix.controllers.recepciones.RecepcionesEntradaActivity;
import com.selterix.controllers.recepciones.RecepcionesFCVActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The campaign's deliveries by state; a row opens the entry or the sampling detail of the receptions screens. */
@Config(qualifiers = "h4000dp")
public class ActividadResumenActivityTest extends AppCase {

    @Test
    public void memberSeesDeliveriesByStateAndOpensTheirDetail() {
        click(loginSocio(), "Actividad");
        Activity actividad = next(ActividadResumenActivity.class);
        // Entry with a 40% share; classified at 100% (share hidden); valued and invoiced with their own date.
        has(actividad, "Campaña 2024/2025", "Tomate cherry", "17/09/2024", "40%", "de 375kg      30 envases",
                "Tomate pera", "06/09/2024", "Valorado", "10/09/2024", "314,00 €", "de 480kg", "Facturado",
                "30/09/2024", "512,40 €", "de 640kg");
        // A classification at 100% hides its share, so that text appears nowhere on screen.
        assertFalse(texts(actividad).contains("100%"));
        // proveedores is the session's comma-joined list; inicam and fincam are the campaign's
        // first and last day as yyyyMMdd.
        assertTrue(sent("provider/queries", "idquery", "314", "proveedores", "7,12", "inicam", "20240901",
                "fincam", "20250831"));

        clickRow(actividad, "Tomate rama");
        has(next(RecepcionesFCVActivity.class), "Calibre inferior al declarado");
        // The sampling query sends series and article besides note id and number; the entry query
        // below sends only the latter two.
        assertTrue(sent("provider/queries", "idquery", "1002", "idalbaran", "5001", "serie", "A", "numero", "1240",
                "articulo", "TOM01"));

        clickRow(actividad, "Tomate cherry");
        has(next(RecepcionesEntradaActivity.class), "Podredumbre en 3 cajas");
        assertTrue(sent("provider/queries", "idquery", "1001", "idalbaran", "5003", "numero", "1302"));
    }

    @Test
    public void membersWithoutDeliveriesSeeTheEmptyState() {
        MenuActivity menu = loginSocio();
        // Changed after login but before the tile is tapped, so the query sends only this
        // provider, which has no deliveries.
        SessionHolder.instance.data.user.proveedores = "40";
        click(menu, "Actividad");
        has(next(ActividadResumenActivity.class), "No hay información.");
    }
}
