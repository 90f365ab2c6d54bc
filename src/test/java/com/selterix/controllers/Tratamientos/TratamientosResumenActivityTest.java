/*
 * Drives the treatments flow under Robolectric: the summary list started by intent, the detail
 * screen that fetches a prescription PDF through DownloadManager, and the signature screen that
 * posts a drawn signature. The first test follows a confirmed prescription from the list to the
 * signed form. Along the way it checks each query's keys, that the PDF view holds the downloaded
 * file, and the multipart form sent on accept. The second test uses a prescription whose detail
 * query fails, so no download is queued and accepting an empty pad only shows a toast.
 */
package com.selterix.controllers.Tratamientos;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import backend.BackendServer;

import com.selterix.AppCase;
import com.selterix.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Treatments (started by intent): the list, a prescription's PDF, and its signature sent with the image. */
@Config(qualifiers = "h2000dp")
public class TratamientosResumenActivityTest extends AppCase {

    /**
     * Logs in as a member before starting the screen, because it is opened straight from an intent
     * and not from a menu tile.
     */
    private static TratamientosResumenActivity open() {
        loginSocio();
        return start(TratamientosResumenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TratamientosResumenActivity.class));
    }

    /**
     * Counts the requests queued on Robolectric's shadow DownloadManager; used to wait for the PDF
     * download and to prove none was queued.
     */
    private static int downloads() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class)).getRequestCount();
    }

    @Test
    public void memberOpensAPrescriptionAndSignsIt() throws Exception {
        TratamientosResumenActivity resumen = open();
        waitFor(() -> texts(resumen).contains("Aceite de neem"));
        // The list query carries the provider code and id together with the session token.
        assertTrue(sent("provider/queries", "token", token(), "idquery", "1706", "CODProveedor", "7", "IDProveedor", "9712"));
        assertTrue(texts(resumen).containsAll(asList("SIN CONFIRMAR", "Azufre mojable 80%", "Tomate - Invernadero 1",
                "Wednesday, 05 March 2025", "Cobre 50 WP", "CONFIRMADOS", "Thursday, 20 February 2025")));
        clickRow(resumen, "Azufre mojable 80%");

        TratamientosVerActivity ver = next(TratamientosVerActivity.class);
        assertEquals("Tratamiento 3101", ver.getActionBar().getTitle());
        // Once the server has confirmed the prescription, its PDF is downloaded and shown.
        waitFor(() -> downloads() == 1);
        // Completes the pending download so the detail screen receives the file, and returns the
        // request it was made from.
        DownloadManager.Request request = completeDownload();
        Uri uri = shadowOf(request).getUri();
        assertEquals(asList(token(), "1707", "3101"), asList(uri.getQueryParameter("token"),
                uri.getQueryParameter("idquery"), uri.getQueryParameter("idRecomendacion")));
        File pdf = new File(shadowOf(request).getDestination().getPath());
        // The PDF view's private field file, read by reflection, must be the download destination,
        // proving the fetched file is the one shown.
        assertEquals(pdf, ReflectionHelpers.getField(ver.findViewById(R.id.pdfView), "file"));
        // ISO-8859-1 maps every byte to one character, so the text marker can be found inside the
        // binary PDF.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").contains("Receta de tratamiento 3101"));

        ver.findViewById(R.id.btnFirmar).performClick();
        TratamientosFirmaActivity firma = next(TratamientosFirmaActivity.class);
        assertTrue(texts(firma).containsAll(asList("Ana", "43072500123")));
        View pad = firma.findViewById(R.id.envasesFirma);
        // All events share one time base, so a down, ten moves and an up form a single stroke; the
        // last move, i = 10, lands at 170, 100, where the up event is.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 20 + i * 15, 20 + i * 8, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 170, 100, 0));
        click(firma, "Aceptar");

        // A multipart form with the signature image; OK without exception leads back to the list.
        next(TratamientosResumenActivity.class);
        assertTrue(firma.isFinishing());
        BackendServer.Request envio = lastRequest("provider/forms");
        assertEquals(asList(token(), "INSERT", "1708", "3101"), asList(envio.params.get("token"),
                envio.params.get("idaction"), envio.params.get("idquery"), envio.params.get("idRecomendacion")));
        // The image name is IMG_, then the recommendation id 3101, an underscore and digits.
        assertTrue(envio.params.get("Nimagen").matches("IMG_3101_\\d+"));
        assertTrue(envio.files.get("imagen").length > 0);
    }

    @Test
    public void aRefusedPrescriptionIsNotDownloadedAndSigningNeedsASignature() {
        clickRow(open(), "Cobre 50 WP");
        TratamientosVerActivity ver = next(TratamientosVerActivity.class);
        waitFor(() -> texts(ver).contains("Parece que algo ha fallado"));
        assertTrue(sent("provider/queries", "token", token(), "idquery", "1707", "idRecomendacion", "3102"));
        // Zero requests: a failed detail query queues no PDF download.
        assertEquals(0, downloads());

        ver.findViewById(R.id.btnFirmar).performClick();
        TratamientosFirmaActivity firma = next(TratamientosFirmaActivity.class);
        click(firma, "Aceptar");
        assertEquals("Para confirmar el tratamiento debe firmar", ShadowToast.getTextOfLatestToast());
        // The accept button stays enabled, so the member can draw and try again.
        assertTrue(firma.findViewById(R.id.bt_envases_aceptar).isEnabled());
        assertFalse(sent("provider/forms", "token", token()));
    }
}
