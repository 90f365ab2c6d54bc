package com.selterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.session.SessionHolder;
import app.loading.SchedulerLauncher;
import backend.BackendServer;

import com.selterix.controllers.login.LoginActivity;
import com.selterix.controllers.menu.MenuActivity;
import com.selterix.controllers.principal.PrincipalActivity;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app under Robolectric against the backend stand-in on this machine, with its sample
 * data: the app's own URLs are pointed at it through the selterix.backend setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    protected static BackendServer server;

    /** Each test gets a new stand-in, so what one test submits (a password, a forecast) stays in that test. */
    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start(0, Paths.get("stubs/backend/data"));
        System.setProperty("selterix.backend", "http://127.0.0.1:" + server.port());
        SessionHolder.instance.clear();
        SchedulerLauncher.restartPending = false;
    }

    /**
     * Lets the requests still on their way be delivered before the test ends: Robolectric drops
     * the main looper's messages between tests, and a request whose delivery is dropped would
     * hold back every later request to the same URL in the app's shared Volley queue.
     */
    @After
    public void deliverPendingRequests() throws Exception {
        deliverReplies();
        server.stop();
    }

    /** Runs the main looper until every request the app has sent is answered and delivered. */
    protected static void deliverReplies() throws Exception {
        java.lang.reflect.Field queueField = app.http.NetworkTask.class.getDeclaredField("requestQueue");
        queueField.setAccessible(true);
        java.lang.reflect.Field current = com.android.volley.RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        java.util.Set<?> requests = (java.util.Set<?>) current.get(queueField.get(null));
        waitFor(() -> {
            synchronized (requests) {
                return requests.isEmpty();
            }
        });
    }

    /** Runs the main looper until the condition holds, while replies arrive from the stand-in. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached");
    }

    /** Waits for the next screen the app starts and starts it as the platform would. */
    protected static <T extends Activity> T next(Class<T> type) {
        final Intent[] intent = new Intent[1];
        // Permission requests the screens make are intents without a component: they are skipped.
        waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null && intent[0].getComponent() != null);
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** Waits until the screen shows all the given texts. */
    protected static void has(Activity activity, String... expected) {
        waitFor(() -> texts(activity).containsAll(java.util.Arrays.asList(expected)));
    }

    /** The token of the current session, as the app sends it. */
    protected static String token() {
        return SessionHolder.instance.session.user.token;
    }

    /** The texts of every shown TextView under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The shown view whose text is the given one. */
    protected static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the shown view with that text, or the nearest clickable parent of it. */
    protected static void click(Activity activity, String text) {
        waitFor(() -> withText(activity.getWindow().getDecorView(), text) != null);
        View view = withText(activity.getWindow().getDecorView(), text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the list row (of a ListView or other AdapterView) that shows the given text. */
    protected static void clickRow(Activity activity, String text) {
        waitFor(() -> withText(activity.getWindow().getDecorView(), text) != null);
        View row = withText(activity.getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof android.widget.AdapterView)) {
            row = (View) row.getParent();
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last request the app sent to the path ending, such as "provider/forms". */
    protected static BackendServer.Request lastRequest(String pathEnd) {
        BackendServer.Request found = null;
        for (BackendServer.Request request : server.requests()) {
            if (request.path.endsWith(pathEnd)) {
                found = request;
            }
        }
        assertNotNull("no request to " + pathEnd, found);
        return found;
    }

    /** Whether a request to the path ending carried all the given parameters: name, value, name, value... */
    protected static boolean sent(String pathEnd, String... params) {
        search:
        for (BackendServer.Request request : server.requests()) {
            for (int i = 0; i < params.length; i += 2) {
                if (!params[i + 1].equals(request.params.get(params[i]))) continue search;
            }
            if (request.path.endsWith(pathEnd)) return true;
        }
        return false;
    }

    /**
     * Delivers the last download the app enqueued as the platform would: fetches its URI from the
     * stand-in into its destination, marks it successful (failed on an HTTP error status) and sends
     * ACTION_DOWNLOAD_COMPLETE with its id. Returns the enqueued request.
     */
    protected static android.app.DownloadManager.Request completeDownload() throws java.io.IOException {
        org.robolectric.shadows.ShadowDownloadManager downloads = shadowOf((android.app.DownloadManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.DOWNLOAD_SERVICE));
        long id = downloads.getRequestCount() - 1; // ids count from 0
        android.app.DownloadManager.Request request = downloads.getRequest(id);
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                new java.net.URL(shadowOf(request).getUri().toString()).openConnection();
        if (connection.getResponseCode() < 400) {
            try (java.io.InputStream in = connection.getInputStream()) {
                java.nio.file.Files.copy(in, Paths.get(shadowOf(request).getDestination().getPath()),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
            shadowOf(request).setStatus(android.app.DownloadManager.STATUS_SUCCESSFUL);
        } else {
            shadowOf(request).setStatus(android.app.DownloadManager.STATUS_FAILED);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    /**
     * Logs in from the launcher as a user would: role card, cooperative, user and password.
     * Returns the menu once its tiles are drawn.
     */
    protected static MenuActivity login(String role, String cooperative, String user, String password) {
        MenuActivity menu = enter(role, cooperative, user, password);
        waitFor(() -> menu.findViewById(R.id.rvmenu).getVisibility() == View.VISIBLE);
        return menu;
    }

    /** The login steps up to the start of the menu, before its data arrives. */
    protected static MenuActivity enter(String role, String cooperative, String user, String password) {
        submit(loginScreen(role, cooperative), user, password);
        return next(MenuActivity.class);
    }

    /** From a new launcher to the login screen: role card, then cooperative. */
    protected static LoginActivity loginScreen(String role, String cooperative) {
        PrincipalActivity principal = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        // The role cards take clicks once the catalogue has arrived.
        waitFor(() -> principal.findViewById(R.id.clsocio).hasOnClickListeners());
        click(principal, role);
        Activity cooperatives = next(com.selterix.controllers.menuCooperativa.MenuCooperativaActivity.class);
        click(cooperatives, cooperative);
        return next(LoginActivity.class);
    }

    /** Types the user and password on the login screen and taps its button. */
    protected static void submit(LoginActivity login, String user, String password) {
        ((TextView) login.findViewById(R.id.etusuario)).setText(user);
        ((TextView) login.findViewById(R.id.etcontrasena)).setText(password);
        login.findViewById(R.id.bentrar).performClick();
    }

    protected static MenuActivity loginSocio() {
        return login("Socio", "Cooperativa Valle Verde", "socio", "socio1");
    }
}
