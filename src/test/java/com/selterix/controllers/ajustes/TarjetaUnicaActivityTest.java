/*
 * Covers the club card opened from the profile, and that its button depends on the session's
 * tarjetaClub flag.
 */
package com.selterix.controllers.ajustes;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.core.session.SessionHolder;

import com.selterix.AppCase;
import com.selterix.controllers.menu.MenuActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "h1200dp")
public class TarjetaUnicaActivityTest extends AppCase {

    @Test
    public void memberOpensTheClubCard() {
        click(PerfilActivityTest.openPerfil(loginSocio()), "Tarjeta");
        TarjetaUnicaActivity tarjeta = next(TarjetaUnicaActivity.class);
        // The card shows the member number in groups and the full name.
        assertTrue(texts(tarjeta).containsAll(Arrays.asList("4307 25 00123", "Ana García López")));
    }

    @Test
    public void cardButtonOnlyWithTheClubFlag() {
        MenuActivity menu = loginSocio();
        // Set before the profile opens, so the screen builds without the card button.
        SessionHolder.instance.appState.userData.tarjetaClub = "0";
        PerfilActivity perfil = PerfilActivityTest.openPerfil(menu);
        // The member footer still renders, so only the card button is missing.
        assertTrue(texts(perfil).contains("Con destrío"));
        assertFalse(texts(perfil).contains("Tarjeta"));
    }
}
