/*
 * Tests the DAT flow. The first test lists the member's DATs, then creates one by picking a
 * company, a farm, a product type and a vehicle and filling the DAT form. Each screen receives in
 * its intent extras what the earlier choices decided, and the last screen sends them all as one
 * JSON item with query 1704. The other tests cover a company with no farms, and a new carrier that
 * is checked and sent through provider/forms, whose result opens the DAT form that needs its
 * dates. The type helper sets field text directly.
 */
package com.selterix.controllers.dat;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selterix.AppCase;
import com.selterix.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The member's DATs, and a new one through company, farm, product type, vehicle and the DAT form. */
@Config(qualifiers = "h2000dp")
public class DatResumenActivityTest extends AppCase {

    /**
     * Sets the text without key events, as if the user had typed it.
     */
    private static void type(android.app.Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    @Test
    public void memberCreatesADatFromCompanyFarmProductAndVehicle() {
        click(loginSocio(), "DAT");
        DatResumenActivity resumen = next(DatResumenActivity.class);
        waitFor(() -> texts(resumen).contains("Calabacín"));
        // Grouped by kind; one date, or the period's range; the state icon hidden without a locator.
        assertTrue(texts(resumen).containsAll(asList("DAT PORTE", "Tomate pera", "DAT-2025-000184", "1234BCD", "CREADO",
                "05 de March 2025", "Pimiento california", "ANULADO", "DAT PERIODO", "9012JKL", "PENDIENTE",
                "01 de March 2025 - 31 de March 2025")));
        // The row is the parent of the text view that shows Calabacín. Its state icon is INVISIBLE
        // rather than GONE because that DAT has no locator.
        View periodo = (View) withText(resumen.getWindow().getDecorView(), "Calabacín").getParent();
        assertEquals(View.INVISIBLE, periodo.findViewById(R.id.ivestado).getVisibility());

        click(resumen, "Crear DAT");
        DatObtenerEPActivity empresas = next(DatObtenerEPActivity.class);
        waitFor(() -> texts(empresas).contains("E1702"));
        assertTrue(texts(empresas).containsAll(asList("Selecciona la empresa", "E1701", "F04111222", "B04333444")));
        // Tapping a company row goes on to its farms.
        clickRow(empresas, "E1701");

        // One farm request per selected member identifier; each farm keeps the identifier it was asked for.
        DatListadoFincasActivity fincas = next(DatListadoFincasActivity.class);
        // The farm screen's title names the chosen company.
        assertEquals("DAT - Agroexport Almería SAT", fincas.getActionBar().getTitle());
        waitFor(() -> texts(fincas).contains("Finca El Cortijo") && texts(fincas).contains("Finca Los Llanos"));
        assertTrue(texts(fincas).containsAll(asList("Selecciona la finca", "Invernadero 1 - Tomate", "Parcela 4 - Pimiento")));
        clickRow(fincas, "Finca El Cortijo");

        DatObtenerTiposProductosActivity tipos = next(DatObtenerTiposProductosActivity.class);
        assertEquals("DAT - Finca El Cortijo", tipos.getActionBar().getTitle());
        waitFor(() -> texts(tipos).contains("Pimiento"));
        // Product types are asked for with query 1702, by the chosen company and the NIF kept by
        // the chosen farm.
        assertTrue(sent("provider/queries", "token", token(), "idquery", "1702", "empresaId", "E1701",
                "explotacionNif", "J04123456"));
        assertTrue(texts(tipos).containsAll(asList("Selecciona el producto", "TP01", "Tomate", "TP02")));
        clickRow(tipos, "Pimiento");

        DatVehiculoProveedorActivity vehiculos = next(DatVehiculoProveedorActivity.class);
        assertEquals("DAT - Pimiento", vehiculos.getActionBar().getTitle());
        waitFor(() -> texts(vehiculos).contains("7788MNP"));
        // Vehicles are asked for with query 1703 for supplier 7.
        assertTrue(sent("provider/queries", "token", token(), "idquery", "1703", "IDProveedor", "7"));
        assertTrue(texts(vehiculos).containsAll(asList("Transporte asignado", "flota@valleverde.example",
                "Transporte externo", "X1234567L", "600333444")));
        // Tapping a vehicle opens the DAT form, carrying its plate, its driver's NIF and its
        // phone.
        clickRow(vehiculos, "7788MNP");

        DatCrearActivity crear = next(DatCrearActivity.class);
        Intent datos = crear.getIntent();
        // All earlier choices arrive as extras: company, farm NIF, production unit, product code
        // and the vehicle's data.
        assertEquals(asList("E1701", "J04123456", "UP441", "TP02", "7788MNP", "X1234567L", "600333444"),
                asList(datos.getStringExtra("IdEmpresa"), datos.getStringExtra("nifExplotacion"),
                        datos.getStringExtra("idUnidadProduccion"), datos.getStringExtra("codigoproducto"),
                        datos.getStringExtra("matriculaTransportista"), datos.getStringExtra("DNITransportista"),
                        datos.getStringExtra("telefonoTransportista")));
        type(crear, R.id.et_fechaEnt, "05/03/2025");
        type(crear, R.id.et_fechaSal, "06/03/2025");
        type(crear, R.id.et_cantidad, "1200");
        type(crear, R.id.et_observaciones, "Puerta norte");
        crear.findViewById(R.id.benviar).performClick();

        // The answer leads back to the list of DATs, asked for again.
        DatResumenActivity otraVez = next(DatResumenActivity.class);
        // Dates typed as dd/MM/yyyy become UTC timestamps in the JSON, for example 05/03/2025
        // turns into 2025-03-05T08:00:00Z. The carrier email is empty because the chosen vehicle
        // had none.
        assertTrue(sent("provider/queries", "token", token(), "idquery", "1704", "empresaId", "E1701", "jsonDAT",
                "{\"items\":[{\"nifExplotacion\":\"J04123456\",\"idUnidadProduccion\":\"UP441\","
                        + "\"fechaSalida\":\"2025-03-06T22:00:00Z\",\"fechaEntrada\":\"2025-03-05T08:00:00Z\","
                        + "\"emailTransportista\":\"\",\"matriculaTransportista\":\"7788MNP\","
                        + "\"nifTransportista\":\"X1234567L\",\"telTransportista\":\"600333444\","
                        + "\"observaciones\":\"Puerta norte\",\"cantidad\":\"1200\",\"idtipoProd\":\"TP02\"}]}"));
        // After the answer the list is shown again and reloaded.
        waitFor(() -> texts(otraVez).contains("Tomate pera"));
    }

    @Test
    public void companyWithoutFarmsShowsTheEmptyState() {
        click(loginSocio(), "DAT");
        click(next(DatResumenActivity.class), "Crear DAT");
        DatObtenerEPActivity empresas = next(DatObtenerEPActivity.class);
        clickRow(empresas, "E1702");
        DatListadoFincasActivity fincas = next(DatListadoFincasActivity.class);
        waitFor(() -> texts(fincas).contains("No hay información."));
        // The farm request for that company goes out with query 1701 and the member's own
        // identifier.
        assertTrue(sent("provider/queries", "token", token(), "idquery", "1701", "empresaId", "E1702",
                "explotacionNif", "12345678Z"));
        // With no farms the heading is hidden as well.
        assertFalse(texts(fincas).contains("Selecciona la finca"));
    }

    @Test
    public void newCarrierIsCheckedSentAndTakenToTheDatFormWhichNeedsItsFields() {
        loginSocio();
        // The vehicles screen is started directly, with the extras the earlier steps would have
        // put in its intent.
        DatVehiculoProveedorActivity vehiculos = start(DatVehiculoProveedorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DatVehiculoProveedorActivity.class)
                        .putExtra("IdEmpresa", "E1701").putExtra("nifExplotacion", "12345678Z")
                        .putExtra("descripcion", "Tomate").putExtra("idUnidadProduccion", "UP311")
                        .putExtra("idFinca", "F31").putExtra("codigoproducto", "TP01"));
        click(vehiculos, "Nuevo transporte");
        DatCrearTransportistaActivity alta = next(DatCrearTransportistaActivity.class);
        // NIF up to 9 characters, phone up to 15, plate up to 7: past any of them nothing is sent.
        String[][] wrong = {{"X1234567LL", "600333444", "4455RST"}, {"X1234567L", "6003334445556667", "4455RST"},
                {"X1234567L", "600333444", "4455RSTU"}, {"X1234567L", "", "4455RST"}};
        // Each set breaks one rule: a 10-character NIF, a 16-digit phone, an 8-character plate,
        // and an empty phone.
        for (String[] values : wrong) {
            type(alta, R.id.et_nif, values[0]);
            type(alta, R.id.et_telf, values[1]);
            type(alta, R.id.et_matricula, values[2]);
            alta.findViewById(R.id.benviar).performClick();
        }
        // The NIF left by the last set is already valid, so only the phone and the plate are
        // reset.
        type(alta, R.id.et_telf, "600333444");
        type(alta, R.id.et_matricula, "4455RST");
        alta.findViewById(R.id.benviar).performClick();
        // The carrier screen finishes once its insert has been answered.
        waitFor(alta::isFinishing);
        // Exactly one forms request with this token proves that none of the four bad submissions
        // sent anything.
        assertEquals(1, server.requests().stream().filter(r -> r.path.endsWith("provider/forms")
                && token().equals(r.params.get("token"))).count());
        assertTrue(sent("provider/forms", "token", token(), "idquery", "1703", "idaction", "INSERT", "IDProveedor", "7",
                "matricula", "4455RST", "nif", "X1234567L", "telefono", "600333444", "mail", ""));

        // Result code 2 hands the new carrier to the DAT form.
        assertEquals(2, shadowOf(alta).getResultCode());
        // Passes the carrier screen's result, code 2, back to the vehicles screen, which then
        // opens the DAT form.
        shadowOf(vehiculos).receiveResult(alta.getIntent(), 2, shadowOf(alta).getResultIntent());
        DatCrearActivity crear = next(DatCrearActivity.class);
        // The new carrier's plate and NIF reach the form. No email was given, so that extra is
        // missing and reads as null.
        assertEquals(asList("4455RST", "X1234567L", null, "TP01"), asList(crear.getIntent().getStringExtra("matriculaTransportista"),
                crear.getIntent().getStringExtra("DNITransportista"), crear.getIntent().getStringExtra("emailTransportista"),
                crear.getIntent().getStringExtra("codigoproducto")));

        // Dates come from the picker as dd/MM/yyyy; without exit date nothing is sent.
        crear.findViewById(R.id.et_fechaEnt).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 2 is March.
        picker.updateDate(2025, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the dialog's pending callbacks so the field is updated before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("05/03/2025", ((TextView) crear.findViewById(R.id.et_fechaEnt)).getText().toString());
        type(crear, R.id.et_cantidad, "800");
        crear.findViewById(R.id.benviar).performClick();
        // The exit date is empty, so no create query with 1704 is sent.
        assertFalse(sent("provider/queries", "token", token(), "idquery", "1704"));
    }
}
