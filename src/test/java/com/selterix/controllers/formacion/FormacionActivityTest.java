/*
 * Tests of the training portal web view. Opening the screen loads the portal page for the user's
 * centre. Each tapped link is routed by the web view client: a PDF opens VerPDF and is downloaded,
 * a .doc or .docx link loads through the Google Docs viewer, and any other link loads as it is.
 * tap() calls shouldOverrideUrlLoading directly with a hand-built request. The tests then inspect
 * the last loaded URL or the started activity, not the value the call returns.
 */
package com.selterix.controllers.formacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.selterix.AppCase;
import com.selterix.R;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Training documents (started by intent): the portal of the user's centre; PDF links open in VerPDF. */
public class FormacionActivityTest extends AppCase {

    /**
     * Logs in a member, starts the screen with an explicit intent and returns its web view.
     */
    private static WebView open() {
        loginSocio();
        FormacionActivity formacion = start(FormacionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FormacionActivity.class));
        return formacion.findViewById(R.id.webviewVip);
    }

    /** The user taps a link in the portal page. */
    private static void tap(WebView web, String url) {
        // The request is a GET on the main frame with a user gesture, no redirect and no headers,
        // so only the URL changes between taps.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
    }

    @Test
    public void trainingPdfOpensInTheViewer() throws Exception {
        WebView web = open();
        // Centre = "0" + the 5th and 6th characters of the user code 43072500123.
        assertEquals("https://app.example/app/portal/formacion/?centro=025", shadowOf(web).getLastLoadedUrl());
        tap(web, "https://app.example/app/portal/formacion/docs/manual-fitosanitarios.pdf");
        VerPDF ver = next(VerPDF.class);
        DownloadManager.Request request = completeDownload();
        // The download is fetched from the local test server with the link's path kept, so the
        // portal host is not contacted.
        assertEquals("http://127.0.0.1:" + server.port() + "/app/portal/formacion/docs/manual-fitosanitarios.pdf",
                shadowOf(request).getUri().toString());
        File pdf = new File(shadowOf(request).getDestination().getPath());
        // The downloaded file is named "docu_" followed by digits and ".pdf".
        assertTrue(pdf.getName().matches("docu_\\d+\\.pdf"));
        // The viewer shows that same downloaded file and offers sharing.
        assertEquals(pdf, ReflectionHelpers.getField(ver.findViewById(R.id.pdfView), "file"));
        assertTrue(shadowOf(ver).getOptionsMenu().findItem(R.id.menu_action_share).isVisible());
    }

    @Test
    public void wordLinksGoThroughTheDocsViewerAndOtherLinksLoadAsTheyAre() {
        WebView web = open();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) continue;
        String docs = "https://docs.google.com/viewer?embedded=true&url=";
        for (String link : new String[] {"https://app.example/formacion/normas.docx", "https://app.example/formacion/acta.doc"}) {
            tap(web, link);
            // The link is appended to the viewer prefix as it is, without encoding.
            assertEquals(docs + link, shadowOf(web).getLastLoadedUrl());
        }
        tap(web, "https://app.example/app/portal/formacion/cursos");
        assertEquals("https://app.example/app/portal/formacion/cursos", shadowOf(web).getLastLoadedUrl());
        // None of the taps started an activity, so Word links and plain links stay inside the web
        // view.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
