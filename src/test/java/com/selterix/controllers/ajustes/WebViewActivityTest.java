/*
 * Covers the workers' travel tile: the worker code is split into company and worker parts that
 * form a web page URL, and a code that cannot be split gives a toast and opens nothing.
 */
package com.selterix.controllers.ajustes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.selterix.AppCase;
import com.selterix.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class WebViewActivityTest extends AppCase {

    @Test
    public void travelTileOpensTheAuthorisationPageOfTheWorkersCode() {
        click(login("Trabajador", "Cooperativa Campo Sur", "trabajador", "trabaja1"), "Desplazamientos");
        WebViewActivity web = next(WebViewActivity.class);
        // Code 43072507001: company from characters 4-5 padded to three digits, worker from 6-10.
        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        // The URL is the failure message, so a mismatch shows it in full.
        assertTrue(url, url.endsWith("/autorizacion/autorizacion.php?empresa=025&codigo=07001"));
        assertEquals("Autorización Trabajadores", web.getActionBar().getTitle());
    }

    @Test
    public void aWorkerCodeThatCannotBeSplitOnlyAsksToTryAgain() {
        // This worker's code is one the split cannot handle.
        click(login("Trabajador", "Cooperativa Campo Sur", "eventual", "eventual1"), "Desplazamientos");
        assertEquals("Intentalo de nuevo", ShadowToast.getTextOfLatestToast());
        // No screen opens (a permission request, an intent without a component, may still be pending).
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // Only intents without a component may remain; any screen would carry one.
            assertNull(started.getComponent());
        }
    }
}
