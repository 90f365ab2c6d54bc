/*
 * Checks that the container movements tile opens a web screen, titled like the tile, which loads
 * the member's movements page for their code with JavaScript on.
 */
package com.selterix.controllers.MovimientosEnvases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.selterix.AppCase;
import com.selterix.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "h4000dp")
public class MovimientosEnvasesActivityTest extends AppCase {

    @Test
    public void memberSeesTheMovementsPageOfTheirCode() {
        click(loginSocio(), "Movimientos de envases");
        MovimientosEnvasesActivity screen = next(MovimientosEnvasesActivity.class);
        WebView web = screen.findViewById(R.id.webviewVip);
        // Only the URL's ending is checked, and the assertion message prints the whole URL if it
        // fails.
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/app/socios/leerEnvases/?codigo=43072500123"));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals("Movimientos de envases", screen.getActionBar().getTitle());
    }
}
