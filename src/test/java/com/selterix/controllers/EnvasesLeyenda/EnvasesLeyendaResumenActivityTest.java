/*
 * Checks the containers legend reached from the withdrawal order form's menu. It is loaded by
 * query 1406 with the session token, it lists each product with its containers per pallet, and
 * tapping a row fills the container and code fields.
 */
package com.selterix.controllers.EnvasesLeyenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import app.core.session.SessionHolder;

import com.selterix.AppCase;
import com.selterix.R;
import com.selterix.controllers.EnvasesQR.EnvasesNuevoActivity;
import com.selterix.controllers.EnvasesQR.EnvasesQRResumenActivityTest;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The tall screen lets the list lay out every row, so texts() and clickRow() can find each one.
 */
@Config(qualifiers = "h4000dp")
public class EnvasesLeyendaResumenActivityTest extends AppCase {

    @Test
    public void theLegendListsContainersPerPalletAndShowsTheTappedOne() {
        EnvasesNuevoActivity form = EnvasesQRResumenActivityTest.openForm(loginSocio());
        shadowOf(form).clickMenuItem(R.id.menu_action_leyenda);
        EnvasesLeyendaResumenActivity leyenda = next(EnvasesLeyendaResumenActivity.class);
        // Rows appear only after the query reply is delivered, so the test waits for the first
        // product before it checks the request and the list.
        waitFor(() -> texts(leyenda).contains("Tomate"));
        assertTrue(sent("provider/queries", "token", SessionHolder.instance.session.user.token, "idquery", "1406"));
        assertEquals(Arrays.asList("Tomate", "Envases por palets 60", "Pimiento", "Envases por palets 120"),
                texts(leyenda.findViewById(R.id.lsLeyenda)));

        // Both detail views are looked up once, and each row tap rewrites them in place.
        TextView envase = leyenda.findViewById(R.id.txEnvase);
        TextView codigo = leyenda.findViewById(R.id.txCodigo);
        clickRow(leyenda, "Tomate");
        assertEquals("Caja de campo 20 kg", envase.getText().toString());
        assertEquals("CJ-20", codigo.getText().toString());
        assertEquals(View.VISIBLE, codigo.getVisibility());
        // A container name longer than 32 characters leaves no room for the code.
        clickRow(leyenda, "Pimiento");
        assertEquals("Caja de plástico negra plegable 60x40", envase.getText().toString());
        assertEquals(View.GONE, codigo.getVisibility());
    }
}
