package com.selterix.controllers.gestionEnvases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import app.core.session.SessionHolder;

import com.selterix.AppCase;
import com.selterix.R;
import com.selterix.controllers.menu.MenuActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "h4000dp")
public class GestionEnvasesResumenActivityTest extends AppCase {

    private static GestionEnvasesResumenActivity open() {
        click(loginSocio(), "Gestión de envases");
        GestionEnvasesResumenActivity resumen = next(GestionEnvasesResumenActivity.class);
        waitFor(() -> texts(resumen).contains("Caja de campo 20 kg"));
        return resumen;
    }

    /**
     * Takes the parent of the product's text as the row, then reads the colour of the row's
     * balance text.
     */
    private static int saldoColor(GestionEnvasesResumenActivity resumen, String producto) {
        return ((TextView) ((android.view.View) withText(resumen.getWindow().getDecorView(), producto).getParent())
                .findViewById(R.id.tvgerSaldoTexto)).getCurrentTextColor();
    }

    @Test
    public void memberSeesContainerBalancesAndTheStatementOfOne() {
        GestionEnvasesResumenActivity resumen = open();
        String token = SessionHolder.instance.session.user.token;
        // "7,12" is the member code list the login stores in the session, and it is sent with
        // every container query.
        assertTrue(sent("provider/queries", "token", token, "idquery", "311", "proveedores", "7,12"));
        assertTrue(texts(resumen.findViewById(R.id.lvger)).containsAll(Arrays.asList(
                "Caja de campo 20 kg", "CJ-20", "120 entregadas", "80 retiradas", "40",
                "Palet europeo", "PAL-EU", "0", "Caja plástico negra", "CJ-PL", "-15")));
        // A zero balance is greyed, the others are not.
        assertEquals(Color.parseColor("#FFD7D7D7"), saldoColor(resumen, "Palet europeo"));
        // A negative balance (-15) is not greyed either.
        assertNotEquals(Color.parseColor("#FFD7D7D7"), saldoColor(resumen, "Caja plástico negra"));

        clickRow(resumen, "Caja de campo 20 kg");
        GestionEnvasesExtractoActivity extracto = next(GestionEnvasesExtractoActivity.class);
        waitFor(() -> texts(extracto).contains("12/09/2024"));
        // The tapped container goes out by its article id: 501 for CJ-20. The empty-state test
        // sends 502 for the pallet.
        assertTrue(sent("provider/queries", "token", token, "idquery", "1401", "proveedores", "7,12",
                "idArticulo", "501"));
        // The header repeats the container's balance. The movements 50 + 70 = 120 delivered minus
        // 80 withdrawn give the balance of 40.
        assertEquals(Arrays.asList("Caja de campo 20 kg", "CJ-20", "Saldo 40",
                "0", "80 retiradas", "12/09/2024", "50 entregadas", "0", "03/10/2024",
                "70 entregadas", "0", "21/10/2024"), texts(extracto.findViewById(R.id.lvgee)));
    }

    @Test
    public void switchOffAsksForTheSelectedCampaignAndOnAsksForAll() {
        GestionEnvasesResumenActivity resumen = open();
        String token = SessionHolder.instance.session.user.token;
        // The campaign index is set before the switch is tapped, because the request is built from
        // it. In this setup, index 1 is 20230901 to 20240831.
        SessionHolder.instance.appState.userData.selectedCampaignIndex = 1;
        TextView todos = resumen.findViewById(R.id.swTodos);
        todos.performClick();
        // "10" is a balance that only the selected campaign's answer contains.
        waitFor(() -> texts(resumen).contains("10"));
        assertTrue(sent("provider/queries", "token", token, "idquery", "1400", "proveedores", "7,12",
                "desde", "20230901", "hasta", "20240831"));
        assertFalse(texts(resumen).contains("Palet europeo"));
        String header = ((TextView) resumen.findViewById(R.id.htvccrTitulo)).getText().toString();
        // With a single campaign, the header names the screen and that campaign's date range.
        assertTrue(header, header.startsWith("Gestión de envases") && header.contains("01/09/2023 - 31/08/2024"));

        // The second tap returns to all campaigns. The pallet row comes back and the header is
        // emptied.
        todos.performClick();
        waitFor(() -> texts(resumen).contains("Palet europeo"));
        assertEquals("", ((TextView) resumen.findViewById(R.id.htvccrTitulo)).getText().toString());
    }

    @Test
    public void aContainerWithoutMovementsShowsTheEmptyState() {
        GestionEnvasesResumenActivity resumen = open();
        clickRow(resumen, "Palet europeo");
        GestionEnvasesExtractoActivity extracto = next(GestionEnvasesExtractoActivity.class);
        waitFor(() -> texts(extracto).contains("No hay información."));
        assertTrue(sent("provider/queries", "token", SessionHolder.instance.session.user.token,
                "idArticulo", "502"));
    }

    @Test
    public void switchTappedBeforeAnyAnswerThenAFailedLoadShowsTheError() {
        MenuActivity menu = loginSocio();
        // The backend points at an unreachable local port, so every load fails. The finally block
        // restores the backend for the other tests.
        String backend = System.getProperty("selterix.backend");
        System.setProperty("selterix.backend", "http://127.0.0.1:1");
        try {
            click(menu, "Gestión de envases");
            GestionEnvasesResumenActivity resumen = next(GestionEnvasesResumenActivity.class);
            ((TextView) resumen.findViewById(R.id.swTodos)).performClick();
            waitFor(() -> texts(resumen).contains("Parece que algo ha fallado"));
            // After the failure, the loading bar is not left visible.
            assertTrue(resumen.findViewById(R.id.pbload).getVisibility() != View.VISIBLE);
        } finally {
            System.setProperty("selterix.backend", backend);
        }
    }
}
