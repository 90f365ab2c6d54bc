/*
 * Covers settlement invoices from the member menu: the list and its totals, then one invoice whose
 * PDF the viewer gets through DownloadManager, shows, shares and saves. The test reads the
 * download request that the screen enqueued to check the query parameters and the file
 * destination. It checks that the viewer's PDF view holds that file. It then drives the share and
 * save menu items, where save only enqueues a named copy once the storage permission is granted.
 */
package com.selterix.controllers.facturasLiquidaciones;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;

import com.selterix.AppCase;
import com.selterix.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Settlement invoices -> the invoice's PDF, downloaded through DownloadManager, saved and shared. */
@Config(qualifiers = "h2000dp")
public class FacturasLiquidacionesResumenActivityTest extends AppCase {

    @Test
    public void memberOpensASettlementInvoicePdfThenSharesAndSavesIt() throws Exception {
        click(loginSocio(), "Liquidaciones");
        FacturasLiquidacionesResumenActivity resumen = next(FacturasLiquidacionesResumenActivity.class);
        waitFor(() -> texts(resumen).contains("LQ/2024/015"));
        // The list is asked for by company, both supplier ids and the first campaign's dates.
        assertTrue(sent("provider/queries", "idquery", "310", "idempresa", "01", "proveedores", "7,12",
                "inicam", "20240901", "fincam", "20250831"));
        // Header totals; a paid invoice (status "1") shows its state and date, a pending one its pending amount.
        assertTrue(texts(resumen).containsAll(asList("Mostrando 3 facturas en total", "3.820,50€",
                "Del 01/09/2024 al 31/08/2025", "2.340,50€", "Pagada 20/12/2024", "LQ/2025/002", "980,00€")));
        // The pending amount is written with a space before the euro sign, unlike the list
        // amounts.
        assertTrue(texts(resumen).contains("Pendiente 980,00 €"));

        clickRow(resumen, "LQ/2024/015");
        FacturasVerActivity ver = next(FacturasVerActivity.class);
        assertEquals("Factura LQ/2024/015", ver.getActionBar().getTitle());
        // Finishes the viewer's pending PDF download and returns the request it enqueued.
        DownloadManager.Request request = completeDownload();
        Uri uri = shadowOf(request).getUri();
        assertEquals(asList("400", "01", "1001", "01"), asList(uri.getQueryParameter("idquery"),
                uri.getQueryParameter("idunica"), uri.getQueryParameter("idfactura"), uri.getQueryParameter("idempresa")));
        File pdf = new File(shadowOf(request).getDestination().getPath());
        // The file name is the invoice number with slashes turned into dashes, then "c", some
        // digits and ".pdf".
        assertTrue(pdf.getName().matches("LQ-2024-015c\\d+\\.pdf"));
        // The downloaded file reached the PDF view; save and share show.
        assertEquals(pdf, ReflectionHelpers.getField(ver.findViewById(R.id.pdfView), "file"));
        assertTrue(shadowOf(ver).getOptionsMenu().findItem(R.id.menu_action_share).isVisible());
        assertTrue(shadowOf(ver).getOptionsMenu().findItem(R.id.menuGuardar).isVisible());

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(ver).clickMenuItem(R.id.menu_action_share);
        // Share starts a chooser, and the send intent is carried inside it as EXTRA_INTENT.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(pdf), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // ISO-8859-1 maps each byte to one character, so the PDF's plain text can be searched.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").contains("Factura de liquidacion 1001"));

        // Saving asks for the storage permission first; once granted it downloads a named copy.
        shadowOf(ver).clickMenuItem(R.id.menuGuardar);
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        // The count is still 1, the viewer's own download, so saving without the permission
        // enqueued nothing.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(ver).clickMenuItem(R.id.menuGuardar);
        // The request at index 1 is the saved copy. It fetches the same URL into a file named
        // after the invoice with "copia".
        DownloadManager.Request copy = shadowOf(downloads).getRequest(1);
        assertEquals(uri, shadowOf(copy).getUri());
        assertTrue(shadowOf(copy).getDestination().getPath().endsWith("/LQ-2024-015copia.pdf"));
    }
}
