package com.selterix.controllers.principal;

import static org.junit.Assert.assertTrue;

import com.selterix.AppCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PrincipalActivityTest extends AppCase {

    @Test
    public void showsTheRoleCardsOfTheCatalogue() {
        PrincipalActivity principal = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        waitFor(() -> texts(principal).contains("Trabajador"));
        assertTrue(texts(principal).containsAll(java.util.Arrays.asList("Socio", "Trabajador", "Invitado")));
    }

    @Test
    public void memberLogsInAndSeesTheMenu() {
        assertTrue(texts(loginSocio()).size() > 3);
    }
}
