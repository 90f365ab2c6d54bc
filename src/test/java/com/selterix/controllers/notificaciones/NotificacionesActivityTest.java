/*
 * Tests of the notifications inbox opened from the menu's bell. The inbox asks for page 0 with 25
 * items. Each row opens the screen its reference points to, and back either finishes, returns to
 * the menu or goes to the login. openInbox() taps the bell and waits for either a list adapter or
 * the empty text. tap() builds the row's view from the adapter and clicks it, so rows below the
 * fold can be reached too.
 */
package com.selterix.controllers.notificaciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.selterix.AppCase;
import com.selterix.R;
import com.selterix.controllers.clasificaciones.ClasificacionesResumenActivity;
import com.selterix.controllers.comunicados.ComunicadosActivity;
import com.selterix.controllers.login.LoginActivity;
import com.selterix.controllers.menu.MenuActivity;
import com.selterix.controllers.noticias.NoticiasActivity;
import com.selterix.controllers.previsiones.PrevisionesResumenActivity;
import com.selterix.controllers.recepciones.RecepcionesResumenActivity;
import com.selterix.controllers.subastasPrecios.SubastasPreciosActivity;

import app.core.session.SessionHolder;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NotificacionesActivityTest extends AppCase {

    /** Taps the bell of the menu's action bar and waits for the inbox to answer. */
    private static NotificacionesActivity openInbox(MenuActivity menu) {
        // Taps the bell button inside the action view of the notifications item.
        shadowOf(menu).getOptionsMenu().findItem(R.id.menuNotificaciones).getActionView()
                .findViewById(R.id.botonNotificaciones).performClick();
        NotificacionesActivity inbox = next(NotificacionesActivity.class);
        // An empty inbox shows its text without necessarily having an adapter, so either condition
        // ends the wait.
        waitFor(() -> ((ListView) inbox.findViewById(R.id.lvnotificaciones)).getAdapter() != null
                || texts(inbox).contains("No hay información."));
        return inbox;
    }

    private static void tap(NotificacionesActivity inbox, int row) {
        ListView list = inbox.findViewById(R.id.lvnotificaciones);
        // The row's view is made directly by the adapter, so even rows that were never laid out
        // can be clicked. The row index is used as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    @Test
    public void bellListsTheNotificationsAndARowOpensItsScreenThenBackGoesHome() {
        NotificacionesActivity inbox = openInbox(loginSocio());
        // Pages are counted from 0.
        assertEquals("0", lastRequest("provider/notifications").params.get("page"));
        assertEquals("25", lastRequest("provider/notifications").params.get("pagesize"));
        List<String> shown = texts(inbox);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(
                "NU", "Nuevo albarán de entrada", "A/24/1234", "Se ha registrado la entrada A/24/1234.")));
        // Older than a week: the day of the update.
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("12 de ")));

        // The third row (below the screen's fold): "Horarios de Navidad", a news notification.
        tap(inbox, 2);
        // A news notification opens the news screen and passes the category slug in the "mslug"
        // extra.
        NoticiasActivity news = next(NoticiasActivity.class);
        assertEquals("noticias-cooperativa", news.getIntent().getStringExtra("mslug"));
        waitFor(() -> "noticias-cooperativa".equals(lastRequest("wp-json/posts").params.get("filter[category_name]")));
        // Back from a screen opened through a notification returns to the menu.
        news.onBackPressed();
        next(MenuActivity.class);
    }

    @Test
    public void eachReferenceOpensItsScreenAndBackClosesOrGoesToTheLogin() {
        MenuActivity menu = loginSocio();
        NotificacionesActivity inbox = openInbox(menu);
        // Clears the started activities so the assertNull below sees only what back started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        inbox.onBackPressed();
        // Back from an inbox opened from the menu only finishes the inbox.
        assertTrue(inbox.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        inbox = openInbox(menu);
        // The expected screen for each row, in list order. The last two rows open the inbox
        // itself, and the row count must match the 8 entries.
        Class<?>[] screens = {RecepcionesResumenActivity.class, ClasificacionesResumenActivity.class,
                NoticiasActivity.class, ComunicadosActivity.class, SubastasPreciosActivity.class,
                PrevisionesResumenActivity.class, NotificacionesActivity.class, NotificacionesActivity.class};
        assertEquals(screens.length, ((ListView) inbox.findViewById(R.id.lvnotificaciones)).getCount());
        for (int i = 0; i < screens.length; i++) {
            tap(inbox, i);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Each tap's intent is taken straight after the tap, so a mismatch names its row.
            assertEquals("row " + i, screens[i].getName(), started.getComponent().getClassName());
        }
        // Back after a deep link without a session goes to the login.
        SessionHolder.instance.clear();
        inbox.onBackPressed();
        next(LoginActivity.class);
    }

    @Test
    public void anEmptyInboxShowsTheEmptyState() {
        // This member of another cooperative has no notifications.
        NotificacionesActivity inbox = openInbox(login("Socio", "Cooperativa Valle Verde", "nuevo", "nuevo1"));
        waitFor(() -> texts(inbox).contains("No hay información."));
    }
}
