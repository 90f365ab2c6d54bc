/*
 * Builds the login screen and runs one access request per tap on the enter button. The tap reads
 * the two fields and sends them, with the company id held in the login profile of the shared
 * SessionHolder singleton, through an AccessRequest task that reports back to this activity. A
 * reply string is parsed as JSON; on success the results are written into the same SessionHolder
 * and saved before the menu opens. A network failure, a reply that does not parse, or a missing
 * field each ends in a short toast, and the progress bar is hidden again in every case.
 */
package com.selterix.controllers.login;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selterix.R;
import com.selterix.controllers.application.AppSessionHelper;

import app.api.AccessRequest;
import app.core.session.SessionHolder;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.main.model.Company;
import app.model.Credentials;

import org.json.JSONObject;

/**
 * Sends user and password of the chosen cooperative to the access endpoint. An OK reply starts the
 * session that every screen reads and opens the menu; any other reply shows its message.
 */
public class LoginActivity extends AppCompatActivity implements NetworkListener {

    /**
     * Fully qualified class name, used as the log tag when a reply cannot be handled.
     */
    private static final String TAG = LoginActivity.class.getName();

    private EditText etusuario;
    private EditText etcontrasena;
    private ProgressBar pblogin;

    private void initViews() {
        // Enables the home arrow that onOptionsItemSelected turns into a back press; this runs
        // from onCreate after setContentView, so the views below can be found.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(SessionHolder.instance.appState.user.userType);

        etusuario = findViewById(R.id.etusuario);
        etcontrasena = findViewById(R.id.etcontrasena);
        pblogin = findViewById(R.id.pblogin);
        // Stays hidden until requestAccess shows it; onResponse and onError both hide it again.
        pblogin.setVisibility(View.GONE);
        Button bentrar = findViewById(R.id.bentrar);
        bentrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Credentials credentials = new Credentials();
                // Only the user name is trimmed, so leading or trailing spaces typed in the
                // password are sent as they are.
                credentials.username = etusuario.getText().toString().trim();
                credentials.password = etcontrasena.getText().toString();
                requestAccess(credentials);
            }
        });
    }

    private void requestAccess(Credentials credentials) {
        pblogin.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        NetworkTask task = new AccessRequest();
        // The key "usuario" is read back in onResponse to name the session user, so it must match
        // the key used there.
        params.addParam("usuario", credentials.username);
        params.addParam("contrasena", credentials.password);
        // The same company id picks the company whose phones startSession copies.
        params.addParam("idempresa", SessionHolder.instance.login.profile.idempresa);
        // The activity is the listener, so the result arrives through onResponse or onError.
        task.execute(params, this);
    }

    /**
     * Stores the user name that logged in, what the access reply gives, and the cooperative's
     * phones from the catalogue.
     */
    private void startSession(String username, JSONObject results) {
        SessionHolder session = SessionHolder.instance;
        session.session.user.username = username;
        // optString gives an empty string for a missing key, so absent fields are stored as ""
        // instead of failing the login.
        session.session.user.token = results.optString("token");
        session.appState.user.code = results.optString("codigo");
        session.session.user.campaignCode = results.optString("campana");
        session.session.user.ssoToken = results.optString("ssotoken");
        session.session.user.texts.allowedText = results.optString("textopermitido");
        session.session.user.texts.deniedText = results.optString("textodenegado");
        // Each company whose code equals the id overwrites the phones, so with duplicate codes the
        // last one wins; with no match the phones kept from before stay as they were.
        for (Company company : session.state.session.companies) {
            if (company.code.equals(session.login.profile.idempresa)) {
                session.appState.userData.contacts.socioPhone = company.partnersPhone;
                session.appState.userData.contacts.employeePhone = company.workersPhone;
            }
        }
        // Saved only after every field above is written.
        session.save();
    }

    @Override
    public void onResponse(RequestParams params, Object data) {
        pblogin.setVisibility(View.GONE);
        try {
            // Reply data that is not a String or not valid JSON throws here and reaches the
            // generic error toast.
            JSONObject response = new JSONObject((String) data);
            // A missing "status", or a "results" value that is not an object, throws and shows the
            // generic toast instead of starting a session.
            if (response.getString("status").equals("OK")) {
                // The user name comes from the sent parameters, so it is the trimmed value the
                // server actually checked.
                startSession(params.getStringParams().get("usuario"), response.getJSONObject("results"));
                // Finishing first means back from the menu does not return to this login screen.
                finish();
                AppSessionHelper.INSTANCE.openMenu(getApplicationContext());
            } else {
                // A reply without "message" throws here and falls through to the generic toast.
                Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e(TAG, "El error es " + e.getMessage());
            Toast.makeText(getApplicationContext(), "Ha ocurrido un error", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(RequestParams params, Exception error) {
        pblogin.setVisibility(View.GONE);
        Toast.makeText(getApplicationContext(), "Revise su conexión de internet", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow behaves like the system back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
