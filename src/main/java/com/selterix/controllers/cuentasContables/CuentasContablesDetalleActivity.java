/*
 * Shows the ledger movements of one accounting account for the date range stored in the session.
 * onCreate sets the layout, installs a LoadingFragment through showLoader and then calls
 * initViews, which creates the row list and fires loadDetail. The reply arrives in onResponse,
 * which turns each returned row into an Address and hands the list to showList. showList attaches
 * a CuentasContablesDetalleAdapter, clears the loading content and then either shows the empty
 * state or adds a header built from the nombre and total extras that CuentasContablesSocioActivity
 * puts in the intent.
 */
package com.selterix.controllers.cuentasContables;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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
import farm.records.Address;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Clase para ver la cuenta contable de un socio con todo su detalle.
 */
public class CuentasContablesDetalleActivity extends AppCompatActivity implements NetworkListener {
    private ListView listView;
    private CuentasContablesDetalleAdapter adapter;
    private ArrayList<Address> items;
    /**
     * Taken when the activity object is built; showLoader uses it to place the loader into
     * R.id.fl_load.
     */
    private FragmentManager fragmentManager = getSupportFragmentManager();
    private LoadingFragment loadingFragment = new LoadingFragment();

    /**
     * Items must exist before loadDetail runs, because onResponse appends rows to it. listView must
     * exist because showList reads it.
     */
    private void initViews() {
        /**
         *  Configura la barra de acciones.
         */
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Cuentas Contables");

        items = new ArrayList<>();
        listView = findViewById(R.id.lvcc);

        /**
         * Metodo para llamar a la api.
         */
        loadDetail();
    }


    private void showLoader() {
        // Each activity in this package sets these two shared flags the same way before its query
        // starts.
        AppUtils.isActive = false;
        AppUtils.isEnabled = true;

        /**
         * Muestra el loading.
         */
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_load, loadingFragment);
        transaction.commit();

        // Publishing the loader as AppUtils.appState is what lets showList later call hideContent
        // and showEmptyState on it, so this must run before any response is handled.
        AppUtils.appState = loadingFragment;
    }

    /**
     * Metodo para mostrar una cabecera de tabla.
     */
    private void addHeader() {
        // Uses the same header layout as the socio screen, with the DNI field hidden and the
        // balance taken from the total extra; for example, a total of 150,00 becomes "Saldo 150,00
        // €".
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.header_cuentas_contables_socio, listView, false);

        ((TextView) header.findViewById(R.id.tvhnombre)).setText(org.apache.commons.lang3.text.WordUtils.capitalize(getIntent().getStringExtra("nombre").toLowerCase()));
        ((TextView) header.findViewById(R.id.tvhdni)).setVisibility(View.GONE);
        ((TextView) header.findViewById(R.id.tvhsaldo)).setText("Saldo " + getIntent().getStringExtra("total") + " €");

        // Added as a non-selectable header, so it takes list position 0 and is not enabled for
        // item clicks.
        listView.addHeaderView(header, null, false);

    }

    /**
     * Builds the request from the session token, the query id registered under
     * SelterixDetalleCuentaContable, the session date range and the account number from the
     * intent. It passes this activity as the listener, so the reply comes back through onResponse.
     */
    private void loadDetail() {
        RequestParams params = new RequestParams();
        NetworkTask task = new QueriesRequest();
        SessionHolder holder = SessionHolder.instance;
        params.addParam("token", holder.session.user.token);
        params.addParam("idquery", "" + holder.session.user.queryIds.get("SelterixDetalleCuentaContable"));
        // inicam and fincam limit the movements to the fromDate and toDate held in
        // appState.userData.
        params.addParam("inicam", holder.appState.userData.fromDate);
        params.addParam("fincam", holder.appState.userData.toDate);
        params.addParam("cuentacontable", getIntent().getStringExtra("cuentacontable"));
        task.execute(params, this, ErrorResponseHandler.instance);
        Log.e("URL", params.getUrl());
    }

    /**
     * Runs once per reply, after items is filled. The adapter wraps this same items list, and
     * hideContent removes the loader before the code chooses between the empty state and the
     * header.
     */
    private void showList() {
        Log.i("PINTANDO2", "......");
        listView.setVisibility(View.VISIBLE);
        adapter = new CuentasContablesDetalleAdapter(this, items);
        listView.setAdapter(adapter);
        AppUtils.appState.hideContent();
        // With no rows the list is hidden again and no header is added, so addHeader never runs on
        // an empty list.
        if (items.isEmpty()) {
            listView.setVisibility(View.GONE);
            AppUtils.appState.showEmptyState();
        } else {
            addHeader();
        }
    }

    @Override
    public void onResponse(RequestParams params, Object object) {
        // Only string replies from a QueriesRequest are handled; any other caller or payload type
        // is ignored.
        if (params.isCaller(QueriesRequest.class) && object instanceof String) {
            /**
             * Parsea la respuesta de la api.
             */
            try {
                JSONObject response = new JSONObject((String) object);
                // Any status other than "OK" adds no rows and shows the empty state.
                if (response.getString("status").equals("OK")) {
                    Log.i("PINTANDO0", "......");
                    JSONArray array = response.getJSONObject("results").getJSONArray("data");
                    Log.i("PINTANDO1", "......"+array.length());
                    // Rows are appended without clearing first; items starts empty in initViews,
                    // and this screen sends a single query.
                    for (int i = 0; i < array.length(); i++) {
                        Log.i("PINTANDO5", "......");
                        Address item = new Address();
                        // Absent or null fields keep the Address default.
                        if (array.getJSONObject(i).getJSONObject("row").has("Fecha") && !array.getJSONObject(i).getJSONObject("row").isNull("Fecha")) {
                            item.fecha = array.getJSONObject(i).getJSONObject("row").getString("Fecha");
                        }
                        if (array.getJSONObject(i).getJSONObject("row").has("Concepto") && !array.getJSONObject(i).getJSONObject("row").isNull("Concepto")) {
                            item.concepto = array.getJSONObject(i).getJSONObject("row").getString("Concepto");
                        }
                        // Amounts are kept as the server's strings; the adapter parses them only
                        // to decide whether to show debe or haber.
                        if (array.getJSONObject(i).getJSONObject("row").has("ImporteDebeFunc") && !array.getJSONObject(i).getJSONObject("row").isNull("ImporteDebeFunc")) {
                            item.debe = array.getJSONObject(i).getJSONObject("row").getString("ImporteDebeFunc");
                        }
                        if (array.getJSONObject(i).getJSONObject("row").has("ImporteHaberFunc") && !array.getJSONObject(i).getJSONObject("row").isNull("ImporteHaberFunc")) {
                            item.haber = array.getJSONObject(i).getJSONObject("row").getString("ImporteHaberFunc");
                        }
                        items.add(item);
                    }

                    showList();
                } else {
                    showList();
                }

            } catch (Exception e) {
                Log.e("CuentasContablesDetalle", "Error al leer la respuesta", e);
                // A failure after showList ran (a missing "nombre" in addHeader) keeps the list.
                if (adapter == null) {
                    items.clear();
                    showList();
                }
            }
        }
    }

    @Override
    public void onError(RequestParams params, Exception e) {
        // This screen only prints the error; it does not reach showList, so neither hideContent
        // nor the empty state is triggered from here.
        e.printStackTrace();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before showLoader, whose transaction targets R.id.fl_load, and
        // before initViews looks up R.id.lvcc.
        setContentView(R.layout.activity_cuentas_contables_socio);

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
                // The up arrow enabled in initViews closes this screen like the back button.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuitem);
        }
    }
}
