/*
 * Reacts to server responses that report a failure. onResponse parses string payloads and passes
 * them to handleStatus, which sends "EXCEPTION" to handleErrorCode and "ERROR" to the generic
 * error popup. handleErrorCode logs the user out on code 901, opens the version-update screen on
 * 903 and otherwise shows the server's message. Network failures reach onError and also show the
 * generic error, while JSON problems are only printed.
 */
package app.loading;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.selterix.commons.utils.AppUtils;
import com.selterix.controllers.actualizacionVersion.ActualizacionVersionActivity;
import com.selterix.controllers.application.AppDelegate;
import com.selterix.controllers.application.AppSessionHelper;

import app.core.session.SessionHolder;
import app.http.NetworkListener;
import app.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorResponseHandler implements NetworkListener {

    /**
     * Single shared instance; it holds no fields, so every call works only from its arguments and
     * global app state.
     */
    public static final ErrorResponseHandler instance = new ErrorResponseHandler();

    private void handleStatus(JSONObject response) throws JSONException {
        String status = response.getString("status");

        // Any other status, such as "OK", falls through with nothing done.
        switch (status) {
            case "EXCEPTION": {
                handleErrorCode(response);
            } break;
            case "ERROR": {
                showGenericError();
            } break;
        }
    }

    private void showGenericError() {

            Log.e("Error en ", AppDelegate.
                    getCurrentActivity().getClass().toString());
        // Failures while showing the popup are printed rather than passed on, so response handling
        // carries on.
        try {
            AppUtils.appState.showError("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleErrorCode(JSONObject response) throws JSONException {
        // The response must carry an integer "code"; otherwise JSONException reaches onResponse and
        // is only printed.
        int errorCode = response.getInt("code");

        switch (errorCode) {
            case 901: {
                Toast.makeText(AppDelegate.getAppContext(), "901 Acceso denegado", Toast.LENGTH_SHORT).show();

                // The session is cleared before the login screen opens, so login starts from an
                // emptied session.
                SessionHolder.instance.clear();      // Borro datos
                AppSessionHelper.INSTANCE.openLogin(AppDelegate.getAppContext());
            } break;
            case 903: {
                // Both values default to empty strings, so the update screen still opens when
                // "resource" or "annotation" is missing or null; a missing "results" or "version"
                // object throws instead and no screen opens.
                String urlToNavigate = "";
                String message = "";

                if (response.getJSONObject("results").getJSONObject("version").has("resource") &&
                        !response.getJSONObject("results").getJSONObject("version").isNull("resource"))
                    urlToNavigate = response.getJSONObject("results").getJSONObject("version").getString("resource");
                if (response.getJSONObject("results").getJSONObject("version").has("annotation") &&
                        !response.getJSONObject("results").getJSONObject("version").isNull("annotation"))
                    message = response.getJSONObject("results").getJSONObject("version").getString("annotation");

                // The application context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed;
                // CLEAR_TASK also removes the existing back stack, leaving the update screen
                // alone. The link and text are passed under the extras "url" and "mensaje".
                AppDelegate.getAppContext().startActivity(new Intent(AppDelegate.getAppContext(),
                        ActualizacionVersionActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .putExtra("url", urlToNavigate)
                        .putExtra("mensaje", message));
            } break;
            default: {
                // A message "Servidor no disponible" is shown as "Error #Servidor no disponible";
                // a missing "message" throws before anything is shown.
                String message = "Error #" + response.getString("message");

                    Log.e("Error en ", AppDelegate.getCurrentActivity().getClass().toString());
                try {
                    AppUtils.appState.showError(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } break;
        }
    }

    @Override
    public void onResponse(RequestParams requestParams, Object response) {
        try {
            if (response instanceof String) {
                handleStatus(new JSONObject((String) response));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stack trace is printed and the generic error shown; anything thrown along the way is
     * swallowed.
     */
    @Override
    public void onError(RequestParams requestParams, Exception error) {
        try {
            error.printStackTrace();
            showGenericError();
        } catch (Exception e) {
            // Nothing to show...
        }
    }
}
