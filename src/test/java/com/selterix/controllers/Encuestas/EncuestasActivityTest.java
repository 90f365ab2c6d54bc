/*
 * Checks that the member's "Ayúdanos a mejorar" tile opens the survey screen, whose title drops
 * the accent, and that its web view loads the portal URL carrying the session token, the user
 * code, and the percent-encoded name and surnames.
 */
package com.selterix.controllers.Encuestas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import app.core.session.SessionHolder;

import com.selterix.AppCase;
import com.selterix.R;

import org.junit.Test;

/** The survey portal opens with the user's token, code and name. */
public class EncuestasActivityTest extends AppCase {

    @Test
    public void memberOpensTheSurveyPortal() {
        click(loginSocio(), "Ayúdanos a mejorar");
        EncuestasActivity encuestas = next(EncuestasActivity.class);
        assertEquals("Ayudanos a mejorar", encuestas.getActionBar().getTitle());
        // The token comes from this test's login, so it is read back from the session rather than
        // written in.
        assertEquals("https://app.encuestas-host.example/app/portal/Encuestas/?token="
                + SessionHolder.instance.session.user.token + "&codusuario=43072500123&nombre=Ana&apellidos=Garc%C3%ADa%20L%C3%B3pez",
                shadowOf((WebView) encuestas.findViewById(R.id.webviewVip)).getLastLoadedUrl());
    }
}
