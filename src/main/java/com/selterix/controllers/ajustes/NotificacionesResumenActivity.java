/*
 * Shows six notification switches, loads their on/off state from the server with a query, and
 * sends each change the user makes back to the server. onCreate sets the layout and calls
 * initViews, which binds the switches, attaches their listeners, shows the progress bar and starts
 * loadNotificationSettings. The query reply reaches onResponse, which passes each row's
 * TipoNotificacion and Activo to updateSwitch. The cargandoAjustes flag, shared by updateSwitch
 * and saveNotification, stops those changes made by code from being sent back. A toggle by the
 * user calls saveNotification, which posts the new 1 or 0 value as a FormsRequest with this
 * activity as listener.
 */
package com.selterix.controllers.ajustes;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selterix.R;

import app.api.FormsRequest;
import app.api.QueriesRequest;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.core.session.SessionHolder;
import app.loading.ErrorResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Permite configurar cuales son las notificaciones activas del usuario
 */
public class NotificacionesResumenActivity extends AppCompatActivity
        implements NetworkListener {

    /**
     * Each switch stands for one notification key; updateSwitch and the matching listener in
     * setupListeners must use the same key string, or loaded values and saved values would refer
     * to different settings.
     */
    private Switch swNoticias;
    private Switch swComunicados;
    private Switch swAlbaranes;
    private Switch swPrevisiones;
    private Switch swMuestreos;
    private Switch swSubasta;
    private ProgressBar progressBar;
    /**
     * True only while updateSwitch runs. saveNotification returns at once when it is set, so a
     * listener fired during loading sends no request.
     */
    private boolean cargandoAjustes = false;

    /**
     * Pone los switch que apliquen con las notificaciones como True o como False antes de enseñarlo
     * @param campo
     * @param valor
     */
    private void updateSwitch(String campo, String valor) {
        // The flag must be raised before any setChecked call, because the switch's listener runs
        // inside setChecked and reaches saveNotification straight away.
        cargandoAjustes = true;
        // A campo that matches no case leaves every switch as it is. In each case only the exact
        // value "0" unchecks the switch; any other value, such as "1", checks it.
        switch (campo) {
            case "NoticiasScheduler":
                if (valor.equals("0"))
                    swNoticias.setChecked(false);
                else
                    swNoticias.setChecked(true);
                break;
            case "ComunicadosScheduler":
                if (valor.equals("0"))
                    swComunicados.setChecked(false);
                else
                    swComunicados.setChecked(true);
                break;
            case "AlbaranesScheduler":
                if (valor.equals("0"))
                    swAlbaranes.setChecked(false);
                else
                    swAlbaranes.setChecked(true);
                break;
            case "PrevisionesSocios":
                if (valor.equals("0"))
                    swPrevisiones.setChecked(false);
                else
                    swPrevisiones.setChecked(true);
                break;
            case "MuestreosScheduler":
                if (valor.equals("0"))
                    swMuestreos.setChecked(false);
                else
                    swMuestreos.setChecked(true);
                break;
            case "SubastaPartidasPrecio":
                if (valor.equals("0"))
                    swSubasta.setChecked(false);
                else
                    swSubasta.setChecked(true);
                break;
        }
        // Lowered again so that later toggles by the user do reach the server.
        cargandoAjustes = false;
    }

    /**
     * Pone la toolbar con el boton de hacia atras
     */
    private void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Ajustes");
        // The bar has to be bound here because initViews shows it and both onResponse and onError
        // hide it.
        progressBar = (ProgressBar) findViewById(R.id.pbloading);

        swNoticias = (Switch) findViewById(R.id.swNoti);
        swComunicados = (Switch) findViewById(R.id.swComu);
        swAlbaranes = (Switch) findViewById(R.id.swAlba);
        swPrevisiones = (Switch) findViewById(R.id.swPrev);
        swMuestreos = (Switch) findViewById(R.id.swMues);
        swSubasta = (Switch) findViewById(R.id.swSuba);

        // Listeners are attached before the settings load. Each switch that updateSwitch moves
        // from its current state therefore fires its listener, because setChecked notifies only on
        // a real change, but saveNotification sends nothing while updateSwitch runs.
        try {
            // If attaching the listeners throws, the error is logged and the settings still load,
            // but toggles then send nothing.
            setupListeners();
        } catch (Exception e) {
            Log.e("AjustesActivity", e.getMessage());
        }
        // The bar is hidden again in onResponse or onError.
        progressBar.setVisibility(View.VISIBLE);
        // Runs after the listeners are attached, so the loaded values pass through the
        // cargandoAjustes guard.
        loadNotificationSettings();
    }

    /**
     * Acciones a realizar si se acaba de activar o desactivar una notificacion
     */
    private void setupListeners() {
        swNoticias.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheckedNot) {
                saveNotification("NoticiasScheduler", (isCheckedNot) ? 1 : 0);
            }
        });

        swComunicados.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheckedCom) {
                saveNotification("ComunicadosScheduler", (isCheckedCom) ? 1 : 0);
            }
        });

        swAlbaranes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheckedAlba) {
                saveNotification("AlbaranesScheduler", (isCheckedAlba) ? 1 : 0);
            }
        });

        swPrevisiones.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheckedPrev) {
                saveNotification("PrevisionesSocios", (isCheckedPrev) ? 1 : 0);
            }
        });

        swMuestreos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheckedMues) {
                saveNotification("MuestreosScheduler", (isCheckedMues) ? 1 : 0);
            }
        });

        swSubasta.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheckedSuba) {
                saveNotification("SubastaPartidasPrecio", (isCheckedSuba) ? 1 : 0);
            }
        });
    }

    /**
     * Carga la configuracion de notificaciones
     */
    private void loadNotificationSettings() {
        final RequestParams request;
        final NetworkTask networkTask;
        request = new RequestParams();
        networkTask = new QueriesRequest();
        SessionHolder sessionHolder = SessionHolder.instance;
        // The query is built from the session token, the query id stored under
        // "NotificacionesActivas" and the user code as proveedor. The id is joined to an empty
        // string, so a missing id is sent as the text "null".
        request.addParam("token", sessionHolder.session.user.token);
        request.addParam("idquery", "" + sessionHolder.session.user.queryIds.get("NotificacionesActivas"));
        request.addParam("proveedor", sessionHolder.appState.user.code);


        // The reply comes back to onResponse as a QueriesRequest result.
        networkTask.execute(request, this,
                ErrorResponseHandler.instance);
    }

    /**
     * Guarda el nuevo estado de una notificacion al cambiarlo
     *
     * @param tipoNotificacion
     * @param activo
     */
    private void saveNotification(String tipoNotificacion, int activo) {
        // Skips changes made by updateSwitch while loading; only changes made by the user get past
        // this check.
        if (cargandoAjustes) return;
        final RequestParams request;
        final NetworkTask networkTask;
        request = new RequestParams();
        // onResponse only reads QueriesRequest replies, so the reply to this form request is read by
        // nothing here, and only onError reacts to it.
        networkTask = new FormsRequest();
        SessionHolder sessionHolder = SessionHolder.instance;
        request.addParam("token", sessionHolder.session.user.token);
        // Uses a different query id key, "NotificacionesActivasUpdate", and the action INSERT;
        // tipo is the same key that updateSwitch matches and activo is 1 for on or 0 for off.
        request.addParam("idquery", "" + sessionHolder.session.user.queryIds.get("NotificacionesActivasUpdate"));
        request.addParam("proveedor", sessionHolder.appState.user.code);
        request.addParam("idaction", "INSERT");
        request.addParam("tipo", tipoNotificacion);
        request.addParam("activo", activo);
        // Each toggle sends its own request, and no progress bar is shown while it runs.
        networkTask.execute(request, this, ErrorResponseHandler.instance);
    }

    @Override
    public void onResponse(RequestParams requestParams, Object o) {
        // Replies from other request types, or replies that are not strings, are ignored here.
        if (requestParams.isCaller(QueriesRequest.class) && o instanceof String) {
            try {
                String data = (String) o;
                JSONObject respuesta = new JSONObject(data);
                // A status other than "OK" hides the bar and shows an error toast. With status
                // "OK" but a results reference other than "NotificacionesActivas", the rows are
                // skipped and only the bar is hidden.
                if (respuesta.getString("status").equals("OK")) {
                    if (respuesta.getJSONObject("results").getString("reference").equals("NotificacionesActivas")) {
                        JSONArray jsonArray;
                        jsonArray = respuesta.getJSONObject("results").getJSONArray("data");
                        // Rows whose TipoNotificacion is missing or null are skipped. A row with
                        // no Activo throws, and the catch below hides the bar; rows before it have
                        // already been applied to their switches.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("TipoNotificacion") &&
                                    !jsonArray.getJSONObject(i).getJSONObject("row").isNull("TipoNotificacion")) {
                                updateSwitch(jsonArray.getJSONObject(i).getJSONObject("row").getString("TipoNotificacion"),
                                        jsonArray.getJSONObject(i).getJSONObject("row").getString("Activo"));
                            }
                        }
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(getApplicationContext(), "Ha ocurrido un error", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // A malformed reply only hides the bar; no toast is shown.
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onError(RequestParams requestParams, Exception e) {
        // Any failed request shows the same toast, whether it was the load or a save.
        Toast.makeText(getApplicationContext(), "Ha ocurrido un error", Toast.LENGTH_SHORT).show();
        progressBar.setVisibility(View.INVISIBLE);
        e.printStackTrace();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, since all its findViewById calls look into this
        // layout.
        setContentView(R.layout.activity_notificaciones_resumen);
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow returns through onBackPressed; other items go to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
