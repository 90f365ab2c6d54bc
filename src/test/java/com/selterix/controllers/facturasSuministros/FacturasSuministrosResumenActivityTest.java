package com.selterix.controllers.facturasSuministros;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.widget.Spinner;

import com.selterix.AppCase;
import com.selterix.R;
import com.selterix.controllers.facturasLiquidaciones.FacturasVerActivity;
import com.selterix.controllers.suministros.AlbaranesVerActivity;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Supplies invoices, filtered by member -> the invoice's notes -> invoice and note PDFs. */
@Config(qualifiers = "h2000dp")
public class FacturasSuministrosResumenActivityTest extends AppCase {

    private static File pdfShownBy(android.app.Activity ver) {
        return (File) ReflectionHelpers.getField(ver.findViewById(R.id.pdfView), "file");
    }

    @After
    public void platformSpinnerOff() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void memberFiltersInvoicesAndOpensTheInvoiceAndNotePdfs() throws Exception {
        click(loginSocio(), "Facturas de suministros");
        FacturasSuministrosResumenActivity resumen = next(FacturasSuministrosResumenActivity.class);
        waitFor(() -> texts(resumen).contains("FS-2024/140"));
        assertTrue(sent("provider/queries", "idquery", "1203", "proveedoressujeto", "3107", "almacen", "25",
                "inicam", "20240901", "fincam", "20250831"));
        // Paid ("1") with its date; any other state with the amount still to collect.
        assertTrue(texts(resumen).containsAll(asList("Mostrando 2 facturas en total", "1.000,40€", "FS-2024/131",
                "600,40€", "Cobrada 15/12/2024", "Pendiente 400,00 €")));

        // The spinner lists "Todos" and the members; picking a member asks the filter query. The selection is
        // notified as the platform does it (once, after layout), not at once as Robolectric's shadow would.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Spinner members = resumen.findViewById(R.id.spinnerfiltroCliente);
        assertEquals(4, members.getCount());
        assertEquals("43072500456", members.getItemAtPosition(2));
        members.setSelection(2);
        waitFor(() -> texts(resumen).contains("Mostrando 1 facturas en total"));
        assertEquals("1204", lastRequest("provider/queries").params.get("idquery"));
        assertEquals("43072500456", lastRequest("provider/queries").params.get("proveedor"));
        assertTrue(texts(resumen).contains("FS-2024/140"));
        assertFalse(texts(resumen).contains("FS-2024/131"));
        members.setSelection(0);
        waitFor(() -> texts(resumen).contains("FS-2024/131"));
        assertEquals("1203", lastRequest("provider/queries").params.get("idquery"));
        assertFalse(texts(resumen).contains("Mostrando 1 facturas en total"));

        // After the reloads the tapped row still opens its own invoice.
        clickRow(resumen, "FS-2024/131");
        FacturasSuministrosDetalleActivity detalle = next(FacturasSuministrosDetalleActivity.class);
        waitFor(() -> texts(detalle).contains("AV/912"));
        assertTrue(sent("provider/queries", "idquery", "1205", "idfactura", "7001"));
        assertTrue(texts(detalle).containsAll(asList("Fac. suministros: FS-2024/131", "600,40€\u00a0\u00a0 30/11/2024",
                "AV/871", "05/11/2024", "145,20€", "AV/912", "455,20€")));

        // The header opens the invoice PDF (numero and serie taken from the invoice id and code).
        click(detalle, "Fac. suministros: FS-2024/131");
        FacturasVerActivity factura = next(FacturasVerActivity.class);
        assertEquals("Factura FS-2024/131", factura.getActionBar().getTitle());
        Uri uri = shadowOf(completeDownload()).getUri();
        assertEquals(asList("1206", "7001", "01", "7001", "FS-2024/131"), asList(uri.getQueryParameter("idquery"),
                uri.getQueryParameter("idfactura"), uri.getQueryParameter("idempresa"),
                uri.getQueryParameter("numero"), uri.getQueryParameter("serie")));
        assertTrue(pdfShownBy(factura).getName().matches("FS-2024-131c\\d+\\.pdf"));

        // A row opens the note's PDF.
        clickRow(detalle, "AV/871");
        AlbaranesVerActivity albaran = next(AlbaranesVerActivity.class);
        assertEquals("Albaran AV/871", albaran.getActionBar().getTitle());
        assertEquals("5001", shadowOf(completeDownload()).getUri().getQueryParameter("idalbaran"));
        assertTrue(pdfShownBy(albaran).getName().matches("AV-871c\\d+\\.pdf"));
    }
}
