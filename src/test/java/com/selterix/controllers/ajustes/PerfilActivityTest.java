/*
 * Covers the profile screen, where each member account is a row. Tapping rows changes the
 * session's selected providers and refetches their member ids, and at least one account stays
 * selected. The destrío switch changes which classification query is sent, and a worker sees a
 * different header and no member footer. openPerfil opens the screen from the menu item and is
 * reused by the campaign and card tests.
 */
package com.selterix.controllers.ajustes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.core.session.SessionHolder;

import com.selterix.AppCase;
import com.selterix.R;
import com.selterix.controllers.clasificaciones.ClasificacionesResumenActivity;
import com.selterix.controllers.menu.MenuActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "h1200dp")
public class PerfilActivityTest extends AppCase {

    static PerfilActivity openPerfil(MenuActivity menu) {
        shadowOf(menu).clickMenuItem(R.id.menuitemPerfil);
        return next(PerfilActivity.class);
    }

    @Test
    public void memberSeesProfileAndAddsAMember() {
        PerfilActivity perfil = openPerfil(loginSocio());
        assertTrue(texts(perfil).containsAll(Arrays.asList("Ana García López", "Villanueva, Almería",
                "Campaña 2024/2025", "Hermanos García Sc", "43072500456", "Finca El Olivar Sl", "43072500789")));
        click(perfil, "43072500789");
        // Tapping the unselected third account appends its provider 40 to 7,12.
        assertEquals("7,12,40", SessionHolder.instance.data.user.proveedores);
        // The ids arrive from query 203's reply, in the same order as the providers.
        waitFor(() -> SessionHolder.instance.data.user.socioIds.equals("3107,3112,3140"));
        assertTrue(sent("provider/queries", "token", SessionHolder.instance.session.user.token,
                "idquery", "203", "proveedores", "7,12,40"));
    }

    @Test
    public void oneMemberAlwaysStaysSelected() {
        PerfilActivity perfil = openPerfil(loginSocio());
        click(perfil, "43072500123");
        click(perfil, "43072500456");
        // Deselecting the first leaves 12; deselecting the last one left is refused, so 12 stays.
        assertEquals("12", SessionHolder.instance.data.user.proveedores);
        // Index 1 is the second account, the one still selected.
        assertTrue(SessionHolder.instance.data.user.socios.get(1).selected);
        // The reply's row without id_sujeto is skipped.
        waitFor(() -> SessionHolder.instance.data.user.socioIds.equals("3112"));
    }

    @Test
    public void destrioSwitchPicksTheClassificationQuery() {
        MenuActivity menu = loginSocio();
        PerfilActivity perfil = openPerfil(menu);
        assertFalse(SessionHolder.instance.appState.user.destrio);
        click(perfil, "Con destrío");
        assertTrue(SessionHolder.instance.appState.user.destrio);
        click(menu, "Clasificaciones");
        next(ClasificacionesResumenActivity.class);
        // With destrío on, the classification screen sends query 324.
        waitFor(() -> sent("provider/queries", "token", SessionHolder.instance.session.user.token,
                "idquery", "324", "proveedores", "7,12"));
    }

    @Test
    public void workerSeesTaquillaWithoutMemberFooter() {
        PerfilActivity perfil = openPerfil(login("Trabajador", "Cooperativa Campo Sur", "trabajador", "trabaja1"));
        assertTrue(texts(perfil).containsAll(Arrays.asList("Luis Martín Ruiz", "114", "Campaña 2024/2025")));
        // Neither the destrío switch nor the card button is shown to a worker.
        assertFalse(texts(perfil).contains("Con destrío"));
        assertFalse(texts(perfil).contains("Tarjeta"));
    }
}
