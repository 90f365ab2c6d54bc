/*
 * Tests the launcher screen: the role choice, the cooperative list for each role, login success
 * and failure, and the guest path. It also covers the offline warning, the retry dialog when the
 * start-up load fails, and reopening with a stored session, with and without notification extras.
 * Session state is read back through the shared SessionHolder instance.
 */
package com.selterix.controllers.principal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.selterix.AppCase;
import com.selterix.R;
import com.selterix.controllers.login.LoginActivity;
import com.selterix.controllers.menu.MenuActivity;
import com.selterix.controllers.menuCooperativa.MenuCooperativaActivity;
import com.selterix.controllers.notificaciones.NotificacionesActivity;

import app.core.session.SessionHolder;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PrincipalActivityTest extends AppCase {

    /**
     * Builds and sets up the launcher, then waits until the member tile has a click listener, so
     * no tap is made before the tile is wired.
     */
    private static PrincipalActivity launcher() {
        PrincipalActivity principal = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        waitFor(() -> principal.findViewById(R.id.clsocio).hasOnClickListeners());
        return principal;
    }

    @Test
    public void memberEntersThroughRoleCooperativeAndLogin() {
        PrincipalActivity principal = launcher();
        assertTrue(texts(principal).containsAll(Arrays.asList("Socio", "Trabajador", "Invitado")));
        MenuActivity menu = loginSocio();
        // After login, the session holds the role, company, member code and a non-empty token.
        assertEquals("Socio", SessionHolder.instance.appState.user.userType);
        assertEquals("01", SessionHolder.instance.login.profile.idempresa);
        assertEquals("43072500123", SessionHolder.instance.appState.user.code);
        assertFalse(SessionHolder.instance.session.user.token.isEmpty());
        // The access request sends the typed user name.
        assertEquals("socio", lastRequest("provider/access").params.get("usuario"));
        assertTrue(texts(menu).contains("Recepciones"));
    }

    @Test
    public void cooperativesAreThoseActiveForTheRole() {
        click(launcher(), "Trabajador");
        MenuCooperativaActivity workers = next(MenuCooperativaActivity.class);
        assertTrue(texts(workers).contains("Cooperativa Campo Sur"));
        // Only cooperatives active for the worker role are listed, so one of the two is missing
        // here but present for members below.
        assertFalse(texts(workers).contains("Cooperativa Valle Verde"));

        // A fresh launcher is built for the second role.
        click(launcher(), "Socio");
        MenuCooperativaActivity members = next(MenuCooperativaActivity.class);
        assertTrue(texts(members).containsAll(Arrays.asList("Cooperativa Campo Sur", "Cooperativa Valle Verde")));
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndStaysOnLogin() {
        LoginActivity login = loginScreen("Socio", "Cooperativa Valle Verde");
        // A wrong password makes the server's message appear as a toast.
        submit(login, "socio", "otra");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Usuario o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // No token is stored after the failed login.
        assertEquals(null, SessionHolder.instance.session.user.token);
    }

    @Test
    public void guestGoesStraightToTheNewsMenu() {
        click(launcher(), "Invitado");
        MenuActivity menu = next(MenuActivity.class);
        waitFor(() -> texts(menu).contains("NOTICIAS"));
        // A guest menu lacks member modules such as receptions.
        assertFalse(texts(menu).contains("Recepciones"));
        assertEquals("Invitado", SessionHolder.instance.appState.user.userType);
    }

    @Test
    public void withoutNetworkARoleTapOnlyWarns() {
        PrincipalActivity principal = launcher();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the role tap fail its connectivity check.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(principal, "Socio");
        assertEquals("Revise su conexión de internet", ShadowToast.getTextOfLatestToast());
        // Every started intent is drained, and none may name a component, so no screen was opened.
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertEquals(null, started.getComponent());
        }
    }

    @Test
    public void failedCatalogueLoadOffersRetry() {
        // A port with nothing listening makes the start-up load fail.
        System.setProperty("selterix.backend", "http://127.0.0.1:1");
        Robolectric.buildActivity(PrincipalActivity.class).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Parece que algo ha fallado.", shadowOf(dialog).getTitle().toString());
        // The dialog's neutral button offers the retry.
        assertEquals("Reintentar", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
    }

    @Test
    public void storedSessionOpensTheMenuOrTheNotifiedScreen() {
        loginSocio();
        // The in-memory token is dropped and the holder re-initialised before the launcher starts,
        // and the menu still opens.
        SessionHolder.instance.session.user.token = null;
        SessionHolder.instance.init();
        Robolectric.buildActivity(PrincipalActivity.class).setup();
        next(MenuActivity.class);

        // Notification extras with this reference lead to the notifications list rather than a
        // module screen.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), PrincipalActivity.class)
                .putExtra("reference", "OtroScheduler").putExtra("resource", "r").putExtra("id_resource", "1");
        Robolectric.buildActivity(PrincipalActivity.class, push).setup();
        next(NotificacionesActivity.class);
    }
}
