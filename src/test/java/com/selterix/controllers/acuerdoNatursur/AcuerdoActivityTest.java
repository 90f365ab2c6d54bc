/*
 * Checks the agreement tile: its rows come from one query sent with the session token, and each
 * row shows as one text.
 */
package com.selterix.controllers.acuerdoNatursur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.core.session.SessionHolder;

import com.selterix.AppCase;

import org.junit.Test;

/** The agreement tile lists its module's rows, each as its "key: value" lines. */
public class AcuerdoActivityTest extends AppCase {

    @Test
    public void memberSeesTheAgreementRows() {
        click(loginSocio(), "Acuerdo");
        AcuerdoActivity acuerdo = next(AcuerdoActivity.class);
        // A row's fields are joined by newlines into a single text, so the whole block is matched
        // at once.
        String cherry = "Campana: 2024/2025\nProducto: Tomate cherry\nPrecioMinimo: 0,95 €/kg\nVolumen: 120.000 kg";
        waitFor(() -> texts(acuerdo).contains(cherry));
        // The second row comes in the same reply, so no further wait is needed.
        assertTrue(texts(acuerdo).contains("Campana: 2024/2025\nProducto: Pimiento lamuyo\nPrecioMinimo: 0,70 €/kg\nVolumen: 80.000 kg"));
        assertTrue(sent("provider/queries", "token", SessionHolder.instance.session.user.token, "idquery", "323"));
        assertEquals("Acuerdo", acuerdo.getActionBar().getTitle());
    }
}
