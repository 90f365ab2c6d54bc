/*
 * Covers changing the password. Members and workers send different forms, and the worker's adds
 * warehouse and worker code. Client checks on mismatch and length stop the form, and a server
 * error gives its own message. save() types both fields, taps the save item and returns the toast;
 * the member test then logs out and back in to prove the new password is stored.
 */
package com.selterix.controllers.ajustes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import app.core.session.SessionHolder;

import com.selterix.AppCase;
import com.selterix.R;
import com.selterix.controllers.login.LoginActivity;
import com.selterix.controllers.menu.MenuActivity;
import com.selterix.controllers.principal.PrincipalActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PasswordAjustesActivityTest extends AppCase {

    private static PasswordAjustesActivity openPassword(MenuActivity menu) {
        click(AjustesActivityTest.openAjustes(menu), "Cambiar contraseña");
        return next(PasswordAjustesActivity.class);
    }

    /** Types both fields and taps the save item, then waits for the toast. */
    private static String save(PasswordAjustesActivity screen, String password, String repeat) {
        ((TextView) screen.findViewById(R.id.etnewPassword)).setText(password);
        ((TextView) screen.findViewById(R.id.etrepeatNewPassword)).setText(repeat);
        // The save item must be visible; it stays hidden with only the first field filled, as the
        // last test shows.
        assertTrue(shadowOf(screen).getOptionsMenu().findItem(R.id.menuGuardar).isVisible());
        // Cleared so the wait below sees only this save's toast, not one from an earlier call.
        ShadowToast.reset();
        shadowOf(screen).clickMenuItem(R.id.menuGuardar);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void memberChangesThePasswordAndLogsInWithIt() {
        AjustesActivity ajustes = AjustesActivityTest.openAjustes(loginSocio());
        click(ajustes, "Cambiar contraseña");
        PasswordAjustesActivity screen = next(PasswordAjustesActivity.class);
        assertTrue(texts(screen).contains(" 950 100 101"));
        assertEquals("Contraseña cambiada", save(screen, "nueva12", "nueva12"));
        // Params of the latest forms request, the one this save sent.
        Map<String, String> sent = lastRequest("provider/forms").params;
        assertEquals("204", sent.get("idquery"));
        assertEquals("EDIT", sent.get("idaction"));
        assertEquals("nueva12", sent.get("contrasena"));
        assertEquals(SessionHolder.instance.session.user.token, sent.get("token"));

        // After logging out, the old password is refused and the new one opens the menu.
        click(ajustes, "Cerrar sesión");
        next(PrincipalActivity.class);
        // After logout the start screen opens, and login starts over from role and company.
        LoginActivity login = loginScreen("Socio", "Cooperativa Valle Verde");
        submit(login, "socio", "socio1");
        // The old password is refused with this toast.
        waitFor(() -> "Usuario o contraseña incorrectos".equals(ShadowToast.getTextOfLatestToast()));
        submit(login, "socio", "nueva12");
        next(MenuActivity.class);
    }

    @Test
    public void workerSendsWarehouseAndWorkerCode() {
        PasswordAjustesActivity screen = openPassword(login("Trabajador", "Cooperativa Campo Sur", "trabajador", "trabaja1"));
        assertTrue(texts(screen).contains(" 950 200 204"));
        assertEquals("Contraseña cambiada", save(screen, "clave9", "clave9"));
        Map<String, String> sent = lastRequest("provider/forms").params;
        // Workers use query 205 where members use 204.
        assertEquals("205", sent.get("idquery"));
        assertEquals("clave9", sent.get("contrasena"));
        assertEquals("025", sent.get("almacen"));
        assertEquals("43072507001", sent.get("codigotrabajador"));
    }

    @Test
    public void checksAndServerErrorGiveTheCodesMessages() {
        PasswordAjustesActivity screen = openPassword(loginSocio());
        ((TextView) screen.findViewById(R.id.etnewPassword)).setText("nueva12");
        assertFalse(shadowOf(screen).getOptionsMenu().findItem(R.id.menuGuardar).isVisible());
        assertEquals("Las contraseñas no coinciden", save(screen, "nueva12", "nueva13"));
        // nueva1234 has nine characters, one over the limit of eight.
        assertEquals("La longitud máxima de la contraseña debe ser de 8 caracteres", save(screen, "nueva1234", "nueva1234"));
        // Neither failed check posted a form.
        assertFalse(sent("provider/forms", "token", SessionHolder.instance.session.user.token));
        // A reference the server does not know is answered with status ERROR.
        SessionHolder.instance.session.user.queryIds.remove("SelterixCambiarContrasena");
        // This toast is the one for the ERROR status.
        assertEquals("Se ha producido un error", save(screen, "nueva12", "nueva12"));
    }
}
