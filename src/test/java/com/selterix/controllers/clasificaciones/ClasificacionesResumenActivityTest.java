/*
 * Walks the classifications flow from the member menu: the per-product summary, the calibre
 * breakdown of one product across all farms and for a single farm, the variant used when the user
 * has destrio set, the empty state, and opening from a sampling notification. Each step waits for
 * a known text and then checks the query id and parameters of the last request to
 * provider/queries. This shows which query each screen sends and which arguments it passes on from
 * the screen before it.
 */
package com.selterix.controllers.clasificaciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.selterix.AppCase;
import com.selterix.R;
import com.selterix.controllers.menu.MenuActivity;
import com.selterix.controllers.principal.PrincipalActivity;

import app.core.session.SessionHolder;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The tall screen lets the lists lay out every row, so texts can find rows far down the list.
 */
@Config(qualifiers = "h2000dp")
public class ClasificacionesResumenActivityTest extends AppCase {

    @Test
    public void productsOpenTheirCalibresPerFarm() {
        click(loginSocio(), "Clasificaciones");
        ClasificacionesResumenActivity resumen = next(ClasificacionesResumenActivity.class);
        waitFor(() -> texts(resumen).contains("Tomate Rama"));
        assertEquals("1100", lastRequest("provider/queries").params.get("idquery"));
        assertEquals("20240901", lastRequest("provider/queries").params.get("inicam"));
        // Both supplier ids of the member go out as one comma-separated value.
        assertEquals("7,12", lastRequest("provider/queries").params.get("proveedores"));
        assertTrue(texts(resumen).containsAll(Arrays.asList("Hasta el 24/05/2024", "15.000", "4.540", "6.500",
                "12.500", "0,62", "4.000", "7.500", "0,61", "Pepino Almeria", "2.500")));
        // No summary value may be shown as a zero amount.
        assertFalse(texts(resumen).contains("0,00"));

        // Tapping a product row opens its detail, which is queried with that row's article id.
        clickRow(resumen, "Tomate Rama");
        ClasificacionesProductoActivity producto = next(ClasificacionesProductoActivity.class);
        waitFor(() -> texts(producto).contains("Calibre G"));
        assertEquals("Tr01", lastRequest("provider/queries").params.get("artid"));
        assertEquals("1102", lastRequest("provider/queries").params.get("idquery"));
        // All farms: the farms' totals summed, calibres merged, shares over the classified amount.
        assertTrue(texts(producto).containsAll(Arrays.asList("Todas las fincas", "12,500", "Hasta el 24/05/2024",
                "4,000", "7,500", "4,540", "0,61", "Calibre G", "75.00%", "9,000", "3,000kg", "5,500kg",
                "Calibre M", "25.00%", "Sin clasificación", "500", "Recepciones no clasificadas")));

        // Position 2 holds one farm. The first entries are other choices, such as all farms.
        Spinner fincas = producto.findViewById(R.id.spinnerfiltroFincaproducto);
        assertEquals("Finca 15", fincas.getItemAtPosition(2));
        fincas.setSelection(2);
        // That farm has only calibre G, so calibre M vanishing shows that the filter has been
        // applied.
        waitFor(() -> !texts(producto).contains("Calibre M"));
        assertTrue(texts(producto).containsAll(Arrays.asList("3,000", "Hasta el 24/05/2024", "0,60", "Calibre G", "100.00%", "0.60€")));
        assertFalse(texts(producto).contains("Sin clasificación"));
    }

    @Test
    public void withDestrioTheDestrioQueriesAreSent() {
        MenuActivity menu = loginSocio();
        // The destrio flag is set on the session user after login and before the screen opens, so
        // the summary and product screens send the destrio queries 324 and 1101.
        SessionHolder.instance.appState.user.destrio = true;
        click(menu, "Clasificaciones");
        ClasificacionesResumenActivity resumen = next(ClasificacionesResumenActivity.class);
        waitFor(() -> texts(resumen).contains("13.300"));
        assertEquals("324", lastRequest("provider/queries").params.get("idquery"));
        // A header without amount hides it, and a single page hides the dots.
        assertFalse(texts(resumen).contains("0"));
        assertEquals(View.GONE, resumen.findViewById(R.id.llSliderDotsMR).getVisibility());

        clickRow(resumen, "Tomate Rama");
        ClasificacionesProductoActivity producto = next(ClasificacionesProductoActivity.class);
        waitFor(() -> texts(producto).contains("Calibre DESTRIO"));
        assertEquals("1101", lastRequest("provider/queries").params.get("idquery"));
        // The two shares come to 100%: the classified calibre and the destrio part.
        assertTrue(texts(producto).containsAll(Arrays.asList("Calibre G", "88.24%", "11.76%", "800")));
    }

    @Test
    public void aProductWithoutSamplesShowsTheEmptyState() {
        click(loginSocio(), "Clasificaciones");
        ClasificacionesResumenActivity resumen = next(ClasificacionesResumenActivity.class);
        clickRow(resumen, "Pepino Almeria");
        ClasificacionesProductoActivity producto = next(ClasificacionesProductoActivity.class);
        waitFor(() -> texts(producto).contains("No hay información."));
        // A product without samples hides the sampling header as well as showing the empty
        // message.
        assertEquals(View.GONE, producto.findViewById(R.id.llheadermuestreoproducto).getVisibility());
    }

    @Test
    public void aSamplingNotificationOpensTheSummaryAndBackGoesHome() {
        loginSocio();
        // The extras mimic a tapped sampling notification, which the start screen routes to the
        // classifications summary.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), PrincipalActivity.class)
                .putExtra("reference", "MuestreosScheduler").putExtra("resource", "r").putExtra("id_resource", "1");
        Robolectric.buildActivity(PrincipalActivity.class, push).setup();
        ClasificacionesResumenActivity resumen = next(ClasificacionesResumenActivity.class);
        waitFor(() -> texts(resumen).contains("Tomate Rama"));
        // Back from a screen opened by a notification goes to the menu, not back to the start
        // screen.
        resumen.onBackPressed();
        next(MenuActivity.class);
    }
}
