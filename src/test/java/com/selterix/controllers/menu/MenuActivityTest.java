/*
 * Tests of the main menu after login: the notification and announcement badges, the modules for
 * each profile, the two ways to log out, the outdated-version screen and a failed first load.
 * badge() reads the count text from the action view of an options-menu item. Several tests point
 * the backend at an unreachable port and restore it in a finally block.
 */
package com.selterix.controllers.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.selterix.AppCase;
import com.selterix.R;
import com.selterix.controllers.actualizacionVersion.ActualizacionVersionActivity;
import com.selterix.controllers.ajustes.AjustesActivity;
import com.selterix.controllers.principal.PrincipalActivity;
import com.selterix.controllers.recepciones.RecepcionesResumenActivity;

import app.core.session.SessionHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class MenuActivityTest extends AppCase {

    /**
     * Finds the item's action view in the options menu, then the badge TextView inside it.
     */
    private static String badge(MenuActivity menu, int item, int badge) {
        Menu options = shadowOf(menu).getOptionsMenu();
        TextView view = options.findItem(item).getActionView().findViewById(badge);
        return view.getText().toString();
    }

    @Test
    public void menuDrawsTheUsersModulesWithBadgesAndOpensThem() {
        MenuActivity menu = loginSocio();
        // Waits until the announcements badge has any text, so both counts have arrived before
        // they are read.
        waitFor(() -> !badge(menu, R.id.menuComunicados, R.id.numeroComunicados).isEmpty());
        assertEquals("3", badge(menu, R.id.menuNotificaciones, R.id.numeroNotificaciones));
        assertEquals("2", badge(menu, R.id.menuComunicados, R.id.numeroComunicados));
        // Login leaves in the session the query ids by name, the member codes and the campaign
        // start date that the other screens send.
        assertEquals(Integer.valueOf(302), SessionHolder.instance.session.user.queryIds.get("SelterixAlbaranesResumen"));
        assertEquals("7,12", SessionHolder.instance.data.user.proveedores);
        assertEquals("20240901", SessionHolder.instance.appState.userData.fromDate);
        assertTrue(texts(menu).containsAll(java.util.Arrays.asList("ASOCIACIONES", "Noticias")));

        // The same menu opens both screens, so a click does not close it.
        click(menu, "Recepciones");
        next(RecepcionesResumenActivity.class);
        click(menu, "Ajustes");
        next(AjustesActivity.class);
    }

    @Test
    public void workerGetsOnlyTheWorkerModules() {
        MenuActivity menu = login("Trabajador", "Cooperativa Campo Sur", "trabajador", "trabaja1");
        assertTrue(texts(menu).contains("Fichajes pendientes"));
        assertFalse(texts(menu).contains("Recepciones"));
        String token = SessionHolder.instance.session.user.token;
        // A worker's menu is requested with query 201, and query 200 is never sent.
        assertTrue(sent("provider/queries", "token", token, "idquery", "201"));
        assertFalse(sent("provider/queries", "token", token, "idquery", "200"));
    }

    @Test
    public void logoutFromTheActionBarClearsTheSession() {
        MenuActivity menu = loginSocio();
        // The handler is called directly with a fake item that carries the logout id.
        menu.onOptionsItemSelected(new RoboMenuItem(R.id.menuCerrarSession));
        assertNull(SessionHolder.instance.session.user.token);
        next(PrincipalActivity.class);
    }

    @Test
    public void logoutFromSettingsEndsTheTokenOnTheServer() {
        MenuActivity menu = loginSocio();
        // The session and app state are kept before logout so that the old, ended session can be
        // put back afterwards.
        SessionHolder.Session session = SessionHolder.instance.session;
        app.core.model.AppState appState = SessionHolder.instance.appState;
        click(menu, "Ajustes");
        AjustesActivity ajustes = next(AjustesActivity.class);
        ajustes.findViewById(R.id.bcerrar).performClick();
        next(PrincipalActivity.class);
        assertNull(SessionHolder.instance.session.user.token);
        // The server was told to end exactly the token that was in use.
        assertEquals(session.user.token, lastRequest("provider/unsecure").params.get("token"));

        // The ended token is refused: a relaunch with the old session is sent back to the launcher.
        SessionHolder.instance.session = session;
        SessionHolder.instance.appState = appState;
        Robolectric.buildActivity(MenuActivity.class).setup();
        // Waits until the refusal reaches the user as a toast, before checking that the session is
        // cleared again.
        waitFor(() -> "Error 901".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(SessionHolder.instance.session.user.token);
        next(PrincipalActivity.class);
    }

    @Test
    public void outdatedVersionOpensTheUpdateScreen() {
        // This user's login ends on the update screen rather than on the menu.
        enter("Socio", "Cooperativa Campo Sur", "antiguo", "antiguo1");
        ActualizacionVersionActivity update = next(ActualizacionVersionActivity.class);
        assertTrue(texts(update).contains("Hay una nueva versión de la aplicación. Actualícela para continuar."));
        update.findViewById(R.id.b_actualizar).performClick();
        // The update button opens the store page through the started intent's data.
        assertEquals("https://store.example/app/selterix",
                shadowOf(update).getNextStartedActivity().getDataString());
    }

    @Test
    public void aFirstLoadThatFailsStillClosesTheDialogAndDrawsTheMenu() {
        loginSocio();
        // The cached menu items are cleared so the new menu has to load them, and that load fails
        // against the unreachable backend.
        SessionHolder.instance.appState.userData.menuItems.clear();
        String backend = System.getProperty("selterix.backend");
        System.setProperty("selterix.backend", "http://127.0.0.1:1");
        try {
            MenuActivity menu = start(MenuActivity.class, new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class));
            waitFor(() -> menu.findViewById(R.id.rvmenu).getVisibility() == View.VISIBLE);
            // Even after the failure, the shared progress dialog is closed and the menu list is
            // shown.
            assertFalse(MenuActivity.progressDialog.isShowing());
        } finally {
            System.setProperty("selterix.backend", backend);
        }
    }
}
