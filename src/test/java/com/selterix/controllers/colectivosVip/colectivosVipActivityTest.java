/*
 * Checks that the benefits portal web view and the surveys web view load URLs built from the
 * signed-in user. The loaded helper reads the URL the web view last loaded. assertSso rebuilds the
 * expected single-sign-on address from the user's identifier, names and the timestamp found in the
 * URL, and compares it as a whole. A member and a worker are both checked, each with their own
 * identifier.
 */
package com.selterix.controllers.colectivosVip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.selterix.AppCase;
import com.selterix.R;
import com.selterix.controllers.Encuestas.EncuestasActivity;
import com.selterix.controllers.menu.MenuActivity;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;

/** The benefits portal opens signed in through the single-sign-on fields the app computes. */
public class colectivosVipActivityTest extends AppCase {

    static Uri loaded(Activity screen) {
        // Reads the URL the shadow of the web view recorded as last loaded, so no page has to
        // render.
        return Uri.parse(shadowOf((WebView) screen.findViewById(R.id.webviewVip)).getLastLoadedUrl());
    }

    private static void assertSso(Uri url, String nif, String name, String surname, long from) throws Exception {
        String stamp = url.getQueryParameter("sso_timestamp");
        // The timestamp must lie between the test's start and now, so it is a millisecond clock
        // reading taken while the screen opened.
        assertTrue(Long.parseLong(stamp) >= from && Long.parseLong(stamp) <= System.currentTimeMillis());
        // The expected hash is the MD5 of the token, the timestamp and the secret, joined in query
        // form and encoded as UTF-8.
        byte[] digest = MessageDigest.getInstance("MD5").digest(("sso_token=" + nif + "&sso_timestamp=" + stamp
                + "&secret=YOUR_SSO_SECRET").getBytes(StandardCharsets.UTF_8));
        // The digest is read as an unsigned number and padded to 32 hex digits, so leading zero
        // bytes stay. The whole URL is compared, which fixes the order of the parameters and the
        // encoding of names with spaces or accents.
        assertEquals("https://benefits-portal.example/?sso_token=" + nif + "&sso_timestamp=" + stamp + "&sso_hash="
                + String.format("%032x", new BigInteger(1, digest)) + "&sso_name=" + Uri.encode(name) + "&sso_surname="
                + Uri.encode(surname), url.toString());
    }

    @Test
    public void memberOpensThePortalWithHisNif() throws Exception {
        long from = System.currentTimeMillis();
        click(loginSocio(), "Club");
        colectivosVipActivity vip = next(colectivosVipActivity.class);
        assertEquals("Colectivos VIP", vip.getActionBar().getTitle());
        assertSso(loaded(vip), "12345678Z", "Ana", "García López", from);
    }

    @Test
    public void workerOpensThePortalWithHisDniAndTheSurveysWithHisCode() throws Exception {
        long from = System.currentTimeMillis();
        // A worker account signs in to the portal with its own identifier, and the surveys page
        // gets the worker's user code and first name.
        MenuActivity menu = login("Trabajador", "Cooperativa Campo Sur", "trabajador", "trabaja1");
        click(menu, "Club");
        assertSso(loaded(next(colectivosVipActivity.class)), "87654321X", "Luis", "Martín Ruiz", from);
        click(menu, "Ayúdanos a mejorar");
        Uri encuestas = loaded(next(EncuestasActivity.class));
        assertEquals("43072507001", encuestas.getQueryParameter("codusuario"));
        assertEquals("Luis", encuestas.getQueryParameter("nombre"));
    }
}
