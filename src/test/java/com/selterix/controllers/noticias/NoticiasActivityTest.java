/*
 * Tests of the news flip board. A tile loads its category's posts from wp-json/posts, four per
 * page starting at page 1, and flipping to a page's last card asks for the next page. The tests
 * also cover sharing a post, opening news as a guest, and the failed load that a tap on the error
 * view retries. card() reads the HTML loaded into the web view of the first card the board holds,
 * which the tests treat as the shown card.
 */
package com.selterix.controllers.noticias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.selterix.AppCase;
import com.selterix.R;
import com.selterix.controllers.menu.MenuActivity;
import com.selterix.controllers.principal.PrincipalActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import se.emilsjolander.flipview.FlipView;

public class NoticiasActivityTest extends AppCase {

    /** The HTML of the card the flip board shows ("" while it shows none). */
    private static String card(NoticiasActivity news) {
        // The board may not exist yet or may hold no card while posts are loading, and both cases
        // return "".
        FlipView flip = news.findViewById(R.id.flipboard);
        if (flip == null || flip.getChildCount() == 0) {
            return "";
        }
        // Each card holds a web view, and its last loadDataWithBaseURL carries the card's HTML.
        WebView page = flip.getChildAt(0).findViewById(R.id.webview);
        return shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void newsTileShowsItsCategoryPageByPageAndSharesThePost() {
        click(loginSocio(), "Noticias");
        NoticiasActivity news = next(NoticiasActivity.class);
        waitFor(() -> !card(news).isEmpty());
        Map<String, String> sent = lastRequest("wp-json/posts").params;
        assertEquals("noticias-cooperativa", sent.get("filter[category_name]"));
        assertEquals("4", sent.get("filter[posts_per_page]"));
        assertEquals("1", sent.get("page"));
        // Newest first, in the template with the tile's title as channel.
        assertTrue(card(news), card(news).contains("<h1>Horarios de Navidad</h1>"));
        assertTrue(card(news), card(news).contains(">Noticias<") && card(news).contains("15 de"));
        assertTrue(card(news), card(news).contains("Texto de ejemplo de la noticia.")
                && card(news).contains("https://images.example/news/106.jpg"));

        // The last card of the first page asks for the next page.
        FlipView flip = news.findViewById(R.id.flipboard);
        // Index 3 is the fourth card, the last of a four-post page, which triggers the request for
        // page 2.
        flip.flipTo(3);
        waitFor(() -> "2".equals(lastRequest("wp-json/posts").params.get("page")));
        // The flip is repeated inside the wait because page 2's cards arrive asynchronously. Index
        // 5 is the second post of page 2.
        waitFor(() -> {
            flip.flipTo(5);
            return card(news).contains("La cooperativa abre la campaña 2024/2025");
        });

        // Sharing starts a chooser that wraps an ACTION_SEND intent holding the post's title and
        // link.
        news.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_share));
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("La cooperativa abre la campaña 2024/2025 https://blog.example/noticias/101",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void guestTileOpensTheNewsAndAFailedLoadShowsTheErrorUntilATapReloads() {
        // The guest tile gets its click listener only after the launcher finishes loading, so the
        // test waits for it before tapping.
        PrincipalActivity principal = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        waitFor(() -> principal.findViewById(R.id.clinvitado).hasOnClickListeners());
        click(principal, "Invitado");
        MenuActivity menu = next(MenuActivity.class);
        waitFor(() -> menu.findViewById(R.id.rvmenu).getVisibility() == View.VISIBLE);

        String backend = System.getProperty("selterix.backend");
        // Against the unreachable backend, the Agricultura tile's load fails and shows the error
        // view.
        System.setProperty("selterix.backend", "http://127.0.0.1:1");
        click(menu, "Agricultura");
        NoticiasActivity failed = next(NoticiasActivity.class);
        waitFor(() -> failed.findViewById(R.id.viewfallado).getVisibility() == View.VISIBLE);
        assertTrue(texts(failed).contains("No se han podido cargar las noticias"));

        // The backend is restored before the retry, so the new screen loads normally.
        System.setProperty("selterix.backend", backend);
        // Tapping the error view starts a fresh news screen for the same category, "agricultura".
        failed.findViewById(R.id.viewfallado).performClick();
        NoticiasActivity news = next(NoticiasActivity.class);
        waitFor(() -> card(news).contains("Previsión de lluvias para el otoño"));
        assertEquals("agricultura", lastRequest("wp-json/posts").params.get("filter[category_name]"));
    }
}
