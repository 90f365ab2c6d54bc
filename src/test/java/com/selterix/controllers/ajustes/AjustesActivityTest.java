/*
 * Covers the settings screen for both roles: the call button, the QR switch, and logging out after
 * the server has ended the session. call() drives the call dialog and returns its message, which
 * is the role's phone number. A member holding CALL_PHONE gets a call intent to that number; a
 * worker without it gets a permission request and no call. A refused logout shows the server's
 * denial and returns to the login of the same role, where logging in again works.
 */
package com.selterix.controllers.ajustes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import app.core.session.SessionHolder;

import com.selterix.AppCase;
import com.selterix.controllers.login.LoginActivity;
import com.selterix.controllers.menu.MenuActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AjustesActivityTest extends AppCase {

    /**
     * Opens settings from the menu tile; shared by the other settings tests.
     */
    static AjustesActivity openAjustes(MenuActivity menu) {
        click(menu, "Ajustes");
        return next(AjustesActivity.class);
    }

    /** Taps "Llámanos" and "LLamar"; returns the dialog's message. */
    private static String call(AjustesActivity ajustes) {
        click(ajustes, "Llámanos");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the click runs before the message is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void memberCallsTheCooperativeAndSwitchesQr() {
        AjustesActivity ajustes = openAjustes(loginSocio());
        assertTrue(texts(ajustes).containsAll(Arrays.asList("MiCooperativa Versión 4.05", "Notificaciones", "Código QR")));
        // Granted before the tap, so the call is placed rather than requested.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        assertEquals("950100101", call(ajustes));
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:950100101", dial.getDataString());
        click(ajustes, "Código QR");
        assertTrue(SessionHolder.instance.appState.userData.qrEnabled);
    }

    @Test
    public void workerGetsTheWorkersPhoneAndFewerSections() {
        AjustesActivity ajustes = openAjustes(login("Trabajador", "Cooperativa Campo Sur", "trabajador", "trabaja1"));
        assertFalse(texts(ajustes).contains("Notificaciones"));
        assertFalse(texts(ajustes).contains("Código QR"));
        // Without the call permission it is requested and nothing is dialled.
        assertEquals("950200204", call(ajustes));
        assertEquals(Manifest.permission.CALL_PHONE,
                shadowOf(ajustes).getLastRequestedPermission().requestedPermissions[0]);
        // Drains every started intent; none may be a call.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CALL, started.getAction());
        }
    }

    @Test
    public void deniedSessionReturnsToTheRolesLoginAndLogsInAgain() throws Exception {
        AjustesActivity ajustes = openAjustes(loginSocio());
        // The session ends on the server before the logout is sent.
        new java.net.URL("http://127.0.0.1:" + server.port() + "/provider/unsecure?token="
                + SessionHolder.instance.session.user.token).openStream().close();
        // The token was already invalidated, so the logout request is refused.
        click(ajustes, "Cerrar sesión");
        LoginActivity login = next(LoginActivity.class);
        assertEquals("901 Acceso denegado", ShadowToast.getTextOfLatestToast());
        // The login title is the role the session belonged to.
        assertEquals("Socio", login.getActionBar().getTitle().toString());
        submit(login, "socio", "socio1");
        MenuActivity menu = next(MenuActivity.class);
        waitFor(() -> texts(menu).contains("Recepciones"));
        // The new access request carries idempresa 01 again.
        assertEquals("01", lastRequest("provider/access").params.get("idempresa"));
    }
}
