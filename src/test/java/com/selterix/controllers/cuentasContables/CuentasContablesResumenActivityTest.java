/*
 * Follows the member's accounts from the balance summary to one member's accounts and on to an
 * account's ledger lines. It also covers an empty member, an empty ledger and a failing ledger
 * query. Each screen is opened by tapping a row of the one before, and the parameters of the last
 * request to provider/queries show what each tap passed on. Ranges of texts are compared in order
 * to pin the exact layout of rows.
 */
package com.selterix.controllers.cuentasContables;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selterix.AppCase;
import com.selterix.controllers.menu.MenuActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;

// A tall screen, so that the lists lay out every row.
@Config(qualifiers = "h2000dp")
public class CuentasContablesResumenActivityTest extends AppCase {

    @Test
    public void memberGoesFromBalancesToAccountsToLedger() {
        MenuActivity menu = loginSocio();
        click(menu, "Cuentas contables");
        CuentasContablesResumenActivity resumen = next(CuentasContablesResumenActivity.class);
        waitFor(() -> texts(resumen).contains("Ana Garcia Lopez"));
        Map<String, String> sent = lastRequest("provider/queries").params;
        // The summary is queried with both of the member's supplier ids and the store.
        assertEquals(asList("327", "7,12", "25"), asList(sent.get("idquery"), sent.get("proveedores"), sent.get("almacen")));
        // The second member has no identifier: its field is hidden.
        assertEquals(asList("Ana Garcia Lopez", "12345678Z", "-1.245,60€", "Hermanos Garcia Sc", "310,00€"),
                texts(resumen).subList(texts(resumen).indexOf("Ana Garcia Lopez"), texts(resumen).indexOf("310,00€") + 1));

        clickRow(resumen, "Ana Garcia Lopez");
        CuentasContablesSocioActivity socio = next(CuentasContablesSocioActivity.class);
        waitFor(() -> texts(socio).contains("Clientes Suministros"));
        sent = lastRequest("provider/queries").params;
        // idSujeto is the id of the member whose row was tapped, here 3107.
        assertEquals(asList("1303", "25", "3107"), asList(sent.get("idquery"), sent.get("almacen"), sent.get("idSujeto")));
        assertTrue(texts(socio).containsAll(asList("Ana Garcia Lopez", "12345678Z", "Saldo -1.245,60 €",
                "430000123", "-1.545,60€", "Proveedores Fruta", "400000123", "300,00€")));

        clickRow(socio, "Clientes Suministros");
        CuentasContablesDetalleActivity detalle = next(CuentasContablesDetalleActivity.class);
        waitFor(() -> texts(detalle).contains("Cobro En Efectivo"));
        sent = lastRequest("provider/queries").params;
        // The ledger is asked for by account number and bounded by the first campaign's start and
        // end dates.
        assertEquals(asList("1304", "430000123", "20240901", "20250831"),
                asList(sent.get("idquery"), sent.get("cuentacontable"), sent.get("inicam"), sent.get("fincam")));
        // Each line shows its credit when not zero, else its debit.
        assertEquals(asList("Clientes Suministros", "Saldo -1.545,60 €", "Factura Suministros 118", "03 de October 2024",
                "1545.60€", "Cobro En Efectivo", "15 de November 2024", "200.00€"),
                texts(detalle).subList(texts(detalle).indexOf("Clientes Suministros"), texts(detalle).indexOf("200.00€") + 1));
    }

    @Test
    public void emptyLedgersAndServerErrorsAreShown() {
        MenuActivity menu = loginSocio();
        click(menu, "Cuentas contables");
        CuentasContablesResumenActivity resumen = next(CuentasContablesResumenActivity.class);
        // The second member's row sends idSujeto 3112, and with no accounts its screen shows the
        // empty message.
        clickRow(resumen, "Hermanos Garcia Sc");
        CuentasContablesSocioActivity otro = next(CuentasContablesSocioActivity.class);
        waitFor(() -> texts(otro).contains("No hay información."));
        assertEquals("3112", lastRequest("provider/queries").params.get("idSujeto"));

        // The summary activity is still at hand, so its rows can be tapped again to open a fresh
        // member screen.
        clickRow(resumen, "Ana Garcia Lopez");
        CuentasContablesSocioActivity socio = next(CuentasContablesSocioActivity.class);
        clickRow(socio, "Proveedores Fruta");
        CuentasContablesDetalleActivity vacia = next(CuentasContablesDetalleActivity.class);
        waitFor(() -> texts(vacia).contains("No hay información."));
        // An empty ledger shows no balance header.
        assertFalse(texts(vacia).contains("Saldo 300,00 €"));

        clickRow(socio, "Anticipos");
        CuentasContablesDetalleActivity fallida = next(CuentasContablesDetalleActivity.class);
        // A failed request shows the generic error text, and the account number was still sent.
        waitFor(() -> texts(fallida).contains("Parece que algo ha fallado"));
        assertEquals("438000123", lastRequest("provider/queries").params.get("cuentacontable"));
    }
}
