/*
 * Covers the announcements list, opened from the menu's action view, from a tapped announcements
 * notification, and for an account that has none. openFromMenu presses the button inside the menu
 * item's custom view, and waitForRows waits until the list has an adapter, since the rows arrive
 * after the request returns. Each test then checks the texts the list shows.
 */
package com.selterix.controllers.comunicados;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.selterix.AppCase;
import com.selterix.R;
import com.selterix.controllers.menu.MenuActivity;
import com.selterix.controllers.principal.PrincipalActivity;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ComunicadosActivityTest extends AppCase {

    private static ComunicadosActivity openFromMenu(MenuActivity menu) {
        // The announcements entry is a button inside the menu item's action view, so it is clicked
        // directly rather than through a menu item click.
        shadowOf(menu).getOptionsMenu().findItem(R.id.menuComunicados).getActionView()
                .findViewById(R.id.botonComunicados).performClick();
        return next(ComunicadosActivity.class);
    }

    private static void waitForRows(ComunicadosActivity comunicados) {
        // The adapter is only set once the answer has arrived, so a non-null adapter means the
        // rows exist.
        waitFor(() -> ((ListView) comunicados.findViewById(R.id.lv_comunicados)).getAdapter() != null);
    }

    @Test
    public void menuIconListsTheAnnouncementsOfTheFirstCampaign() {
        ComunicadosActivity comunicados = openFromMenu(loginSocio());
        waitForRows(comunicados);
        Map<String, String> sent = lastRequest("provider/queries").params;
        assertEquals("202", sent.get("idquery"));
        // The first campaign's start and end dates bound the query.
        assertEquals("20240901", sent.get("inicam"));
        assertEquals("20250831", sent.get("fincam"));
        assertTrue(texts(comunicados).toString(), texts(comunicados).containsAll(Arrays.asList(
                "Horario de recepción en Navidad", "2024-12-10", "Inicio de campaña 2024/2025", "2024-09-01")));
    }

    @Test
    public void pushTapWithAStoredTokenOpensTheAnnouncementsAndBackGoesHome() {
        loginSocio();
        // These extras mimic a tapped announcements notification, which the start screen sends to
        // the announcements list.
        Intent push = new Intent(Intent.ACTION_MAIN).putExtra("reference", "ComunicadosScheduler")
                .putExtra("resource", "comunicado").putExtra("id_resource", "55");
        Robolectric.buildActivity(PrincipalActivity.class, push).setup();
        ComunicadosActivity comunicados = next(ComunicadosActivity.class);
        waitForRows(comunicados);
        assertTrue(texts(comunicados).contains("Asamblea general de socios"));
        // Back from a screen opened by a notification lands on the menu.
        comunicados.onBackPressed();
        next(MenuActivity.class);
    }

    @Test
    public void noAnnouncementsShowTheEmptyState() {
        // This login belongs to an account with no announcements, so only the empty message
        // appears.
        ComunicadosActivity comunicados = openFromMenu(login("Socio", "Cooperativa Valle Verde", "nuevo", "nuevo1"));
        waitFor(() -> texts(comunicados).contains("No hay información."));
    }
}
