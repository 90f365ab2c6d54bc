/*
 * Shows one summary entry's detail: a header with name, id, supplier code, date and amount, and a
 * list of SuministroDetalle rows. onCreate shows a loading fragment, then initViews hides the list
 * and header and calls loadDetalle, which sends an asynchronous QueriesRequest built from session
 * data and intent extras. onResponse parses the OK result's rows into detalleItems, reads the
 * header from results.annex.extra and calls bindHeader, which calls showList. showList makes the
 * views visible and swaps the loading content for the list or for an empty state.
 */
package com.selterix.controllers.suministros;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selterix.R;
import com.selterix.commons.utils.AppUtils;

import app.api.QueriesRequest;
import app.common.model.SuministroDetalle;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.core.session.SessionHolder;
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuministrosDetalleActivity extends AppCompatActivity implements NetworkListener {

    private ConstraintLayout headerLayout;

    private TextView nombreView;
    private TextView proveedorCodigoView;
    private TextView dniView;
    private TextView importeView;
    private TextView fechaView;

    /**
     * Uses SuministrosResumenActivity's class name, so this screen's log lines appear under that
     * tag.
     */
    private static final String TAG = SuministrosResumenActivity.class.getName();
    private ListView listView;
    private SuministrosDetalleAdapter detalleAdapter;
    /**
     * Created in initViews, appended to by onResponse and passed to a new adapter in showList; it
     * is never cleared, so a second OK response would add its rows after the first.
     */
    private ArrayList<SuministroDetalle> detalleItems;

    private LoadingFragment loadingFragment;
    private FragmentManager fragmentManager;

    /**
     * Runs before onCreate; showLoading reuses this one LoadingFragment.
     */
    public SuministrosDetalleActivity() {
        fragmentManager = getSupportFragmentManager();
        loadingFragment = new LoadingFragment();
    }

    /**
     * Needs setContentView already done because it looks up views. It hides the list and header
     * until data arrives, then starts the request.
     */
    private void initViews() {

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Albaran " + getIntent().getStringExtra("suministrosResumenNumero"));

        detalleItems = new ArrayList<>();

        listView = findViewById(R.id.lvdetallesumin);
        listView.setVisibility(View.GONE);

        headerLayout = findViewById(R.id.clheader);
        headerLayout.setVisibility(View.GONE);


        nombreView = findViewById(R.id.tvnombre);
        proveedorCodigoView = findViewById(R.id.tvproveedorcodigo);
        dniView = findViewById(R.id.tvdni);
        importeView = findViewById(R.id.tvimportesd);
        fechaView = findViewById(R.id.tvfechasd);

        loadDetalle();
    }

    /**
     * Replaces fl_load with the loading fragment and makes it AppUtils.appState, which showList
     * and the error path later call hideContent and showEmptyState on.
     */
    private void showLoading() {
        AppUtils.isActive = true;
        AppUtils.isEnabled = false;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_load, loadingFragment);
        transaction.commit();
        AppUtils.appState = loadingFragment;
    }

    /**
     * Query id, date range, suppliers and warehouse come from SessionHolder; the row to detail
     * comes from the "suministrosResumenAVID" extra. A missing query id is concatenated as the
     * text "null".
     */
    private void loadDetalle() {
        RequestParams request = new RequestParams();
        NetworkTask task = new QueriesRequest();
        SessionHolder sessionHolder = SessionHolder.instance;
        request.addParam("token", sessionHolder.session.user.token);
        request.addParam("idquery", ""
                + sessionHolder.session.user.queryIds.get("SelterixSuministrosDetalle"));
        request.addParam("inicam", sessionHolder.appState.userData.fromDate);
        request.addParam("fincam", sessionHolder.appState.userData.toDate);
        request.addParam("proveedores", sessionHolder.data.user.proveedores);
        request.addParam("almacen", sessionHolder.session.user.warehouse);
        request.addParam("idav", getIntent().getStringExtra("suministrosResumenAVID"));
        // The result arrives asynchronously in onResponse or onError on this activity.
        task.execute(request, this, ErrorResponseHandler.instance);
        // The URL is logged after execute, once the request has been handed to the task.
        Log.e("url", request.getUrl());
    }

    /**
     * Fills the header text views and then shows the list. The amount text gets a euro sign, so
     * "12,50" is shown as "12,50€".
     */
    private void bindHeader(String nombre_, String dni_, String proveedorcodigo_, String fecha_, String importetexto_, double valor_) {

        nombreView.setText(nombre_);
        proveedorCodigoView.setText(proveedorcodigo_);
        dniView.setText(dni_);
        importeView.setText(importetexto_ + "€");
        fechaView.setText(fecha_);

        showList();
    }

    /**
     * A new adapter is built on every call. With no rows, the list is hidden again and the empty
     * state is shown, while the header stays visible.
     */
    private void showList() {
        headerLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        detalleAdapter = new SuministrosDetalleAdapter(getApplicationContext(), detalleItems);
        listView.setAdapter(detalleAdapter);
        AppUtils.appState.hideContent();
        if(detalleItems.isEmpty()){
            listView.setVisibility(View.GONE);
            AppUtils.appState.showEmptyState();
        }
    }

    //Communication
    @Override
    public void onResponse(RequestParams request, Object response) {
        // Only QueriesRequest results are handled; a non-String response is ignored and the
        // loading view stays.
        if (request.isCaller(QueriesRequest.class)) {
            if (response instanceof String) {
                try {
                    final JSONObject json = new JSONObject((String) response);
                    final String status = json.getString("status");
                    // Only "OK" is handled; any other status does nothing, so the loading view
                    // remains.
                    switch (status) {
                        case "OK":
                            JSONArray data = json.getJSONObject("results").getJSONArray("data");
                            // Each element of results.data wraps its columns in a "row" object,
                            // and every row becomes one SuministroDetalle.
                            for (int i = 0; i < data.length(); i++) {

                                SuministroDetalle item = new SuministroDetalle();

                                // Each column is read only when present and not JSON null, so a
                                // missing or null column leaves the item's field at its default
                                // instead of throwing.
                                if (data.getJSONObject(i).getJSONObject("row").has("SuministrosArticuloCodigo") &&!data.getJSONObject(i).getJSONObject("row").isNull("SuministrosArticuloCodigo")) {
                                    data.getJSONObject(i).getJSONObject("row").getString("SuministrosArticuloCodigo");
                                }
                                if (data.getJSONObject(i).getJSONObject("row").has("SuministrosArticuloNombre") &&!data.getJSONObject(i).getJSONObject("row").isNull("SuministrosArticuloNombre")) {
                                    item.nombre = data.getJSONObject(i).getJSONObject("row").getString("SuministrosArticuloNombre");
                                }
                                if (data.getJSONObject(i).getJSONObject("row").has("SuministrosArticuloUM") &&!data.getJSONObject(i).getJSONObject("row").isNull("SuministrosArticuloUM")) {
                                    data.getJSONObject(i).getJSONObject("row").getString("SuministrosArticuloUM");
                                }
                                if (data.getJSONObject(i).getJSONObject("row").has("SuministrosArticuloIva") &&!data.getJSONObject(i).getJSONObject("row").isNull("SuministrosArticuloIva")) {
                                    data.getJSONObject(i).getJSONObject("row").getString("SuministrosArticuloIva");
                                }
                                if (data.getJSONObject(i).getJSONObject("row").has("SuministrosArticuloIvaTexto") &&!data.getJSONObject(i).getJSONObject("row").isNull("SuministrosArticuloIvaTexto")) {
                                    item.ivaTexto = data.getJSONObject(i).getJSONObject("row").getString("SuministrosArticuloIvaTexto");
                                }
                                if (data.getJSONObject(i).getJSONObject("row").has("SuministrosArticuloCantidad") &&!data.getJSONObject(i).getJSONObject("row").isNull("SuministrosArticuloCantidad")) {
                                    item.cantidad = data.getJSONObject(i).getJSONObject("row").getString("SuministrosArticuloCantidad");
                                }
                                if (data.getJSONObject(i).getJSONObject("row").has("SuministrosArticuloPrecio") &&!data.getJSONObject(i).getJSONObject("row").isNull("SuministrosArticuloPrecio")) {
                                    item.precio = data.getJSONObject(i).getJSONObject("row").getString("SuministrosArticuloPrecio");
                                }
                                if (data.getJSONObject(i).getJSONObject("row").has("SuministrosArticuloImporteTexto") &&!data.getJSONObject(i).getJSONObject("row").isNull("SuministrosArticuloImporteTexto")) {
                                    item.importeTexto = data.getJSONObject(i).getJSONObject("row").getString("SuministrosArticuloImporteTexto");
                                }
                                if (data.getJSONObject(i).getJSONObject("row").has("SuministrosArticuloImportelValor") &&!data.getJSONObject(i).getJSONObject("row").isNull("SuministrosArticuloImportelValor")) {
                                    // getDouble throws when the value is not numeric; the throw is
                                    // caught here so one bad value does not abort the whole loop.
                                    try {
                                        data.getJSONObject(i).getJSONObject("row").getDouble("SuministrosArticuloImportelValor");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Items are added in response order, which is the order the
                                // adapter shows.
                                detalleItems.add(item);
                            }


                            // A missing annex or extra is only logged, so the list still shows
                            // with an empty header.
                            JSONObject extra = null;
                            try {
                                extra = json.getJSONObject("results").
                                        getJSONObject("annex").
                                        getJSONObject("extra");
                            }
                            catch (Exception e){
                                Log.e(TAG, "El error es " + e.getMessage());
                                e.printStackTrace();
                            }

                            // Defaults used when extra or one of its keys is missing or null.
                            String nombre_ = "";
                            String dni_ = "";
                            String proveedorcodigo_ = "";
                            String fecha_ = "";
                            String importetexto_ = "";
                            double valor_ = 0.0;
                            if(extra != null) {
                                if (extra.has("SuministrosCabeceraNombre") && !extra.isNull("SuministrosCabeceraNombre")) {
                                    nombre_ = extra.getString("SuministrosCabeceraNombre");
                                }
                                if (extra.has("SuministrosCabeceraDNI") && !extra.isNull("SuministrosCabeceraDNI")) {
                                    dni_ = extra.getString("SuministrosCabeceraDNI");
                                }
                                if (extra.has("SuministrosCabeceraProveedorCodigo") && !extra.isNull("SuministrosCabeceraProveedorCodigo")) {
                                    proveedorcodigo_ = extra.getString("SuministrosCabeceraProveedorCodigo");
                                }
                                if (extra.has("SuministrosCabeceraArticuloFecha") && !extra.isNull("SuministrosCabeceraArticuloFecha")) {
                                    fecha_ = extra.getString("SuministrosCabeceraArticuloFecha");
                                }
                                if (extra.has("SuministrosCabeceraArticuloImporteTexto") && !extra.isNull("SuministrosCabeceraArticuloImporteTexto")) {
                                    importetexto_ = extra.getString("SuministrosCabeceraArticuloImporteTexto");
                                }
                                if (extra.has("SuministrosCabeceraArticuloImportelValor") && !extra.isNull("SuministrosCabeceraArticuloImportelValor")) {
                                    try {
                                        // A non-numeric amount leaves valor_ at 0.0.
                                        valor_ = extra.getDouble("SuministrosCabeceraArticuloImportelValor");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // Reached even with zero rows, so the header is shown together with
                            // the empty state.
                            bindHeader(nombre_, dni_, proveedorcodigo_, fecha_,importetexto_,valor_);


                            break;
                    }
                }
                catch(Exception e)
                {
                    // Any parse failure (no results, data, row or status key) replaces the loading
                    // view with the empty state. Rows added before the failure stay in
                    // detalleItems, but no adapter is set.
                    AppUtils.appState.hideContent();
                    AppUtils.appState.showEmptyState();
                    Log.e(TAG, "El error es " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onError(RequestParams request, Exception e) {
        // Only printed; the loading view stays on screen.
        e.printStackTrace();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suministros_detalle);
        showLoading();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the only action is the up button handled below.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up behaves like back; other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
