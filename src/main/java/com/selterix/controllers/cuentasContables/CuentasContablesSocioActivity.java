/*
 * Lists the accounting accounts of one socio, chosen on the summary screen and passed in through
 * the idSujeto, nombre and dni extras. onCreate installs the shared loader, and initViews hides
 * the list, sets the item click listener and calls loadDetail. onResponse turns each returned row
 * into a Note, reads the header balance from the response annex and passes it to showList.
 * showList attaches a CuentasContablesAdapter and adds a header with the name, DNI and that
 * balance. Tapping an account opens CuentasContablesDetalleActivity with the account number, its
 * balance and the socio's name.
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
import farm.records.Note;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Clase para listar todas las cuentas contables de un socio.
 */
public class CuentasContablesSocioActivity extends AppCompatActivity implements NetworkListener {
    private static final String TAG = CuentasContablesSocioActivity.class.getName();
    private ListView listView;
    private CuentasContablesAdapter adapter;
    private ArrayList<Note> items;
    private FragmentManager fragmentManager = getSupportFragmentManager();
    private LoadingFragment loadingFragment = new LoadingFragment();

    private void initViews() {
        /**
         *  Configura la barra de acciones.
         */
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Cuentas Contables");
        items = new ArrayList<>();
        listView = findViewById(R.id.lvcc);
        listView.setVisibility(View.GONE);
        // Set before any data exists; it reads items only when a row is tapped, and rows appear
        // only after showList.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // La cabecera ocupa la primera posicion de la lista
                Intent intent=new Intent(CuentasContablesSocioActivity.this, CuentasContablesDetalleActivity.class);
                // For the first account the tap arrives at position 1 and reads items index 0;
                // cuentacontable drives the detail query, and saldo becomes that screen's header
                // balance.
                intent.putExtra("cuentacontable",items.get(position-1).cuenta);
                intent.putExtra("total",items.get(position-1).saldo);
                intent.putExtra("nombre",items.get(position-1).nombre);
                startActivity(intent);
            }
        });

        /**
         * Metodo para llamar a la api.
         */
        loadDetail();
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

        // The summary and detail screens install their own LoadingFragment the same way, so
        // whichever screen ran showLoader last owns AppUtils.appState.
        AppUtils.appState = loadingFragment;
    }

    /**
     * Metodo para mostrar una cabecera de tabla.
     */
    private void addHeader(String total) {
        // Shares its layout with the detail header, but here the DNI is filled and the balance
        // comes from the response annex; for example, a total of 320,40 gives "Saldo 320,40 €".
        ViewGroup child = (ViewGroup) getLayoutInflater().inflate(R.layout.header_cuentas_contables_socio, listView, false);

        ((TextView) child.findViewById(R.id.tvhnombre)).setText(org.apache.commons.lang3.text.WordUtils.capitalize(getIntent().getStringExtra("nombre").toLowerCase()));
        ((TextView) child.findViewById(R.id.tvhdni)).setText(getIntent().getStringExtra("dni"));
        ((TextView) child.findViewById(R.id.tvhsaldo)).setText("Saldo " + total + " €");
        listView.addHeaderView(child, null, false);

    }

    private void loadDetail() {
        RequestParams params = new RequestParams();
        NetworkTask task = new QueriesRequest();
        SessionHolder holder = SessionHolder.instance;
        params.addParam("token", holder.session.user.token);
        // Accounts are filtered by the session warehouse and by the idSujeto passed from the
        // summary screen.
        params.addParam("idquery", "" + holder.session.user.queryIds.get("SelterixCuentasContables"));
        params.addParam("almacen", holder.session.user.warehouse);
        params.addParam("idSujeto", getIntent().getStringExtra("idSujeto"));
        task.execute(params, this, ErrorResponseHandler.instance);
        Log.e("cuentascontables", params.getUrl());
    }

    /**
     * total is used only when there are rows; an empty list shows the empty state and gets no
     * header.
     */
    private void showList(String total) {

        listView.setVisibility(View.VISIBLE);
        adapter = new CuentasContablesAdapter(this, items);
        listView.setAdapter(adapter);
        AppUtils.appState.hideContent();
        if (items.isEmpty()) {
            listView.setVisibility(View.GONE);
            AppUtils.appState.showEmptyState();
        } else {
            addHeader(total);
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

                    // items is not cleared here, because this screen sends a single query from
                    // initViews.
                    for (int i = 0; i < array.length(); i++) {
                        Note item = new Note();
                        // Absent or null fields keep the Note default.
                        if (array.getJSONObject(i).getJSONObject("row").has("CCNombre") && !array.getJSONObject(i).getJSONObject("row").isNull("CCNombre")) {
                            item.nombre = array.getJSONObject(i).getJSONObject("row").getString("CCNombre");
                        }
                        if (array.getJSONObject(i).getJSONObject("row").has("CCCuenta") && !array.getJSONObject(i).getJSONObject("row").isNull("CCCuenta")) {
                            item.cuenta = array.getJSONObject(i).getJSONObject("row").getString("CCCuenta");
                        }
                        if (array.getJSONObject(i).getJSONObject("row").has("CCSaldo") && !array.getJSONObject(i).getJSONObject("row").isNull("CCSaldo")) {
                            item.saldo = array.getJSONObject(i).getJSONObject("row").getString("CCSaldo");
                        }

                        items.add(item);
                    }
                    // total stays empty when the annex holds no balance, and the header then shows
                    // the word Saldo and the euro sign with no amount.
                    String total = "";
                    JSONObject extra = null;
                    // This lookup has its own try, so a reply without results.annex.extra only
                    // logs and keeps the account rows.
                    try {
                        extra = response.getJSONObject("results").getJSONObject("annex").getJSONObject("extra");

                    } catch (Exception ex) {
                        Log.e(TAG, "El error es " + ex.getMessage());
                        ex.printStackTrace();
                    }

                    if (extra != null && extra.has("CCCabeceraSaldo") && !extra.isNull("CCCabeceraSaldo")) {
                        total = extra.getString("CCCabeceraSaldo");
                    }

                    showList(total);
                } else {
                    // A non-OK status reaches showList with items still empty, so it shows the
                    // empty state.
                    showList("");
                }

            } catch (Exception e) {
                // A failure in the outer parse is logged without calling showList.
                Log.e(TAG, "El error es " + e.getMessage());
                e.printStackTrace();
            }

        }
    }

    /**
     * This screen does nothing when the request fails.
     */
    @Override
    public void onError(RequestParams params, Exception e) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes first because showLoader and initViews look up R.id.fl_load and
        // R.id.lvcc in it.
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
                // The up arrow acts as back and returns to the previous screen on the back stack.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuitem);
        }
    }
}
