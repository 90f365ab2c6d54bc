/*
 * Lists the socios returned for the user's proveedores and warehouse, each with its total balance,
 * and opens a socio's accounts on tap. onCreate installs the shared loader, then initViews hides
 * the list and calls loadSummary. onResponse rebuilds items from the reply as Location entries and
 * calls showList. showList attaches a CuentasContablesResumenAdapter and, when rows exist, adds a
 * static header and a click listener. A tap sends idSujeto, nombre and dni to
 * CuentasContablesSocioActivity, which uses them for its own query and header.
 */
package com.selterix.controllers.cuentasContables;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selterix.R;
import com.selterix.commons.utils.AppUtils;

import app.api.QueriesRequest;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;
import app.core.session.SessionHolder;
import farm.records.Location;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase para ver el resumen de un socio con los importes totales
 */
public class CuentasContablesResumenActivity extends AppCompatActivity implements NetworkListener {
    private static final String TAG = CuentasContablesResumenActivity.class.getName();
    private ListView listView;
    private CuentasContablesResumenAdapter adapter;
    private ArrayList<Location> items;
    private FragmentManager fragmentManager = getSupportFragmentManager();
    private LoadingFragment loadingFragment = new LoadingFragment();

    private void initViews() {
        /**
         *  Configura la barra de acciones.
         */
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Cuentas Contables");
        items = new ArrayList<>();
        listView = findViewById(R.id.lvccr);
        // The list stays hidden until showList knows there are rows, so it is not shown under the
        // loader.
        listView.setVisibility(View.GONE);

        /**
         * Metodo para llamar a la api.
         */
        loadSummary();
    }


    private void showLoader() {
        AppUtils.isActive = false;
        AppUtils.isEnabled = true;

        /**
         * Muestra el loading.
         */
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_load, loadingFragment);
        transaction.commit();

        // Makes the loading fragment the shared AppUtils.appState, which showList and the failure
        // branches of onResponse later tell to hide its content or show the empty state.
        AppUtils.appState = loadingFragment;
    }

    /**
     * Metodo para mostrar una cabecera de tabla.
     */
    private void addHeader() {
        // This header layout is static and gets no data, unlike the headers on the socio and
        // detail screens.
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.header_cuentas_contables_resumen, listView, false);

        // Added as non-selectable, so it takes list position 0 and shifts every data row down by
        // one.
        listView.addHeaderView(header, null, false);

    }

    /**
     * Sends the summary query id with the session's proveedores and warehouse; unlike the other
     * two screens, it reads no intent extras.
     */
    private void loadSummary() {
        RequestParams params = new RequestParams();
        NetworkTask task = new QueriesRequest();
        SessionHolder holder = SessionHolder.instance;
        params.addParam("token", holder.session.user.token);
        params.addParam("idquery", "" + holder.session.user.queryIds.get("SelterixCuentasContablesResumen"));
        params.addParam("proveedores", holder.data.user.proveedores);
        params.addParam("almacen", holder.session.user.warehouse);

        task.execute(params, this, ErrorResponseHandler.instance);
        Log.e(TAG, params.getUrl());
    }

    private void showList() {

        // The list is made visible before the adapter is set, and hidden again below if there is
        // nothing to show.
        listView.setVisibility(View.VISIBLE);
        adapter = new CuentasContablesResumenAdapter(this, items);
        listView.setAdapter(adapter);
        AppUtils.appState.hideContent();
        if (items.isEmpty()) {
            listView.setVisibility(View.GONE);
            AppUtils.appState.showEmptyState();
        } else {
            addHeader();
            // The listener is attached only when there are rows, together with the header whose
            // position it corrects for.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // La cabecera ocupa la primera posicion de la lista
                    Intent intent = (new Intent(getApplicationContext(), CuentasContablesSocioActivity.class));
                    // position counts the header, so the first socio arrives as 1 and reads items
                    // index 0; these three extras become the query key and the header text of
                    // CuentasContablesSocioActivity.
                    intent.putExtra("idSujeto", items.get(position - 1).idSujeto);
                    intent.putExtra("nombre", items.get(position - 1).nombre);
                    intent.putExtra("dni", items.get(position - 1).identificador);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onResponse(RequestParams params, Object object) {
        if (params.isCaller(QueriesRequest.class) && object instanceof String) {

        /* Parse data. */
            try {
                JSONObject response = new JSONObject((String) object);
                if (response.getString("status").equals("OK")) {
                    JSONArray array = response.getJSONObject("results").getJSONArray("data");
                    // Clearing first means a repeated reply replaces the rows instead of appending
                    // to them.
                    items.clear();
                    for (int i = 0; i < array.length(); i++) {
                        Location item = new Location();
                        // Absent or null fields keep the Location default.
                        if (array.getJSONObject(i).getJSONObject("row").has("CCSociosNombre") && !array.getJSONObject(i).getJSONObject("row").isNull("CCSociosNombre")) {
                            item.nombre = array.getJSONObject(i).getJSONObject("row").getString("CCSociosNombre");
                        }
                        if (array.getJSONObject(i).getJSONObject("row").has("CCSociosIdentificador") && !array.getJSONObject(i).getJSONObject("row").isNull("CCSociosIdentificador")) {
                            item.identificador = array.getJSONObject(i).getJSONObject("row").getString("CCSociosIdentificador");
                        }
                        if (array.getJSONObject(i).getJSONObject("row").has("CCSociosIDSujeto") && !array.getJSONObject(i).getJSONObject("row").isNull("CCSociosIDSujeto")) {
                            item.idSujeto = array.getJSONObject(i).getJSONObject("row").getString("CCSociosIDSujeto");
                        }
                        if (array.getJSONObject(i).getJSONObject("row").has("CCSociosSaldo") && !array.getJSONObject(i).getJSONObject("row").isNull("CCSociosSaldo")) {
                            // saldo stays a string; the adapter shows it with a euro sign.
                            item.saldo = array.getJSONObject(i).getJSONObject("row").getString("CCSociosSaldo");
                        }

                        items.add(item);
                    }
                    showList();
                } else {
                    // A non-OK status skips showList, so no adapter, header or click listener is
                    // created and the loader switches straight to its empty state.
                    AppUtils.appState.hideContent();
                    listView.setVisibility(View.GONE);
                    AppUtils.appState.showEmptyState();
                }

            } catch (JSONException e) {
                // Malformed JSON or a missing status, results or data key ends here and is shown
                // as the empty state, the same as a non-OK status.
                e.printStackTrace();
                AppUtils.appState.hideContent();
                listView.setVisibility(View.GONE);
                AppUtils.appState.showEmptyState();
            } catch (Exception e) {
                // Any other exception, including one thrown inside showList, is only logged.
                Log.e(TAG, "El error es " + e.getMessage());
            }


        }
    }

    @Override
    public void onError(RequestParams params, Exception e) {
        // Request errors are only printed on this screen.
        e.printStackTrace();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes first because showLoader and initViews look up R.id.fl_load and
        // R.id.lvccr in it.
        setContentView(R.layout.activity_cuentas_contables_resumen);

        /**
         * Muestra el loading.
         */
        showLoader();

        /**
         * Inicia la vista.
         */
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {

        switch (menuitem.getItemId()) {
            case android.R.id.home:
                // The up arrow acts as back and closes the summary.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuitem);
        }
    }
}
