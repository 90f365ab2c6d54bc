/*
 * Fetches a query result for the current session and shows its rows as a sticky list grouped by
 * week, beneath a panel of overall totals. onCreate sets the layout and installs a LoadingFragment
 * as AppUtils.appState. initViews then empties the lists, hides the panel and sends a
 * QueriesRequest built from session and user data. onResponse turns the data rows into
 * PendingItem, the weekly serie into Tag totals and the annex extra object into summary strings.
 * showResumen then fills the panel, and updateList either builds a PendienteFacturarAdapter over
 * items and series or shows the empty state. A parse failure clears the rows and also shows the
 * empty state.
 */
package com.selterix.controllers.pendienteFacturar;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.api.QueriesRequest;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.core.records.PendingItem;
import farm.records.Tag;
import app.core.session.SessionHolder;
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;

import com.selterix.R;
import com.selterix.commons.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PendienteFacturarResumenActivity extends AppCompatActivity implements NetworkListener {
    private static final String TAG = PendienteFacturarResumenActivity.class.getName();

    private FragmentManager supportFragmentManager = getSupportFragmentManager();
    /**
     * Shown in fl_load and published as AppUtils.appState, which updateList calls to hide the
     * content or show the empty state.
     */
    private LoadingFragment loadingFragment = new LoadingFragment();

    private TextView fechaText, medidaText, kilosText;
    private LinearLayout resumenLayout;
    private StickyListHeadersListView listView;
    private PendienteFacturarAdapter adapter;
    /**
     * Filled by onResponse and handed to the adapter by reference.
     */
    private ArrayList<PendingItem> items;
    /**
     * Weekly Tag totals from the serie annex, matched to rows by week in the adapter.
     */
    private ArrayList<Tag> series;

    /**
     * Runs after setContentView so the view lookups succeed, and creates both lists before
     * loadResumen so the response has somewhere to append.
     */
    private void initViews(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Pendiente de Facturar");
        items = new ArrayList<>();
        series = new ArrayList<>();

        kilosText = findViewById(R.id.tvkilospl);
        medidaText = findViewById(R.id.tvmedidapl);
        fechaText = findViewById(R.id.tvfechasspl);
        resumenLayout = findViewById(R.id.ll_resumenpl);
        // The summary panel stays hidden until updateList decides there are rows to show.
        resumenLayout.setVisibility(View.GONE);

        loadResumen();
    }

    /**
     * Load Loader into container
     */
    private void setupLoader(){
        AppUtils.isActive = true;
        AppUtils.isEnabled = false;
        FragmentTransaction ft = supportFragmentManager.beginTransaction();
        ft.replace(R.id.fl_load, loadingFragment);
        ft.commit();
        // setupLoader must run before any response arrives, because updateList dereferences
        // AppUtils.appState.
        AppUtils.appState = loadingFragment;
    }

    private void loadResumen(){
        RequestParams params = new RequestParams();
        NetworkTask networkTask = new QueriesRequest();
        SessionHolder sessionHolder = SessionHolder.instance;
        params.addParam("token", sessionHolder.session.user.token);
        // The query id is looked up by name in the session's queryIds map and concatenated, so a
        // missing entry is sent as the text null.
        params.addParam("idquery", "" + sessionHolder.session.user.queryIds.get("SelterixPendienteLiquidarResumen"));
        params.addParam("inicam", sessionHolder.appState.userData.fromDate);
        params.addParam("fincam", sessionHolder.appState.userData.toDate);
        params.addParam("proveedores", sessionHolder.data.user.proveedores);
        params.addParam("almacen", sessionHolder.session.user.warehouse);
        // The activity is passed as the listener, so the result comes back through onResponse or
        // onError.
        networkTask.execute(params, PendienteFacturarResumenActivity.this, ErrorResponseHandler.instance);
        Log.i("URL:", params.getUrl());
    }

    /**
     * Fills the quantity, measure and start-date texts, then rebuilds the list.
     */
    private void showResumen(String fecha1, String fecha2, String medida, String cantidad, String cantidad1){
        kilosText.setText(cantidad);
        medidaText.setText(medida);
        fechaText.setText("A partir de " +  fecha1);
        updateList();
    }

    private void updateList(){
        // hideContent runs on both branches; when items is empty the panel is hidden again and the
        // loader shows its empty state instead.
        resumenLayout.setVisibility(View.VISIBLE);
        AppUtils.appState.hideContent();
        if (items.isEmpty()){
            resumenLayout.setVisibility(View.GONE);
            AppUtils.appState.showEmptyState();
        }else{
            try {

                // The list view is looked up and a new adapter is built on each update, so the
                // section data always matches the current items.
                listView = (StickyListHeadersListView) findViewById(R.id.lvPendienteliq);
                adapter = new PendienteFacturarAdapter(PendienteFacturarResumenActivity.this,
                        items, series);
                listView.setAdapter(adapter);
            }catch (Exception e) {
                // An adapter that throws while building its sections is only logged, and the list
                // keeps any earlier adapter or none.
                Log.e("Error en adapter, ", e.getMessage());
            }
        }
    }

    @Override
    public void onResponse(RequestParams params, Object response) {
        // Only QueriesRequest responses that arrive as a String are parsed; anything else is
        // ignored.
        if (params.isCaller(QueriesRequest.class)){
            if(response instanceof String) {
                try {
                    String responseMsg = (String) response;
                    JSONObject json = new JSONObject(responseMsg);
                    JSONArray jsonArray = null;
                    String status = json.getString("status");
                    // A status other than OK skips both showResumen and updateList, so the loader
                    // stays as it is.
                    if (status.equals("OK")) {
                        // Each data entry must hold a row object; a missing one throws into the
                        // catch below and clears every row.
                        jsonArray = json.getJSONObject("results").getJSONArray("data");
                        JSONArray jsonArraySerie = null;
                        for(int i = 0; i < jsonArray.length(); i++){
                            PendingItem pendingItem = new PendingItem();
                            if(jsonArray.getJSONObject(i).getJSONObject("row").has("SinFacturarPeriodo") &&
                                    !(jsonArray.getJSONObject(i).getJSONObject("row").isNull("SinFacturarPeriodo")))
                                jsonArray.getJSONObject(i).getJSONObject("row").
                                        getString("SinFacturarPeriodo");
                            // Fields are copied only when present and not null, so an absent key
                            // leaves that PendingItem field at its default.
                            if(jsonArray.getJSONObject(i).getJSONObject("row").has("SinFacturarSemana") &&
                                    !(jsonArray.getJSONObject(i).getJSONObject("row").isNull("SinFacturarSemana")))
                                pendingItem.week =jsonArray.getJSONObject(i).getJSONObject("row").
                                        getString("SinFacturarSemana");
                            if(jsonArray.getJSONObject(i).getJSONObject("row").has("SinFacturarProducto") &&
                                    !(jsonArray.getJSONObject(i).getJSONObject("row").isNull("SinFacturarProducto")))
                                pendingItem.product = jsonArray.getJSONObject(i).getJSONObject("row").
                                        getString("SinFacturarProducto");


                            if(jsonArray.getJSONObject(i).getJSONObject("row").has("SinFacturarMedida") &&
                                    !(jsonArray.getJSONObject(i).getJSONObject("row").isNull("SinFacturarMedida")))
                                pendingItem.measure = jsonArray.getJSONObject(i).getJSONObject("row").
                                        getString("SinFacturarMedida");

                            if(jsonArray.getJSONObject(i).getJSONObject("row").has("SinFacturarImagen") &&
                                    !(jsonArray.getJSONObject(i).getJSONObject("row").isNull("SinFacturarImagen")))
                                pendingItem.image = jsonArray.getJSONObject(i).getJSONObject("row").
                                        getString("SinFacturarImagen");

                            if(jsonArray.getJSONObject(i).getJSONObject("row").has("SinFacturarCantidadTexto") &&
                                    !(jsonArray.getJSONObject(i).getJSONObject("row").isNull("SinFacturarCantidadTexto")))
                                pendingItem.quantity = jsonArray.getJSONObject(i).getJSONObject("row").
                                        getString("SinFacturarCantidadTexto");

                            if(jsonArray.getJSONObject(i).getJSONObject("row").has("SinFacturarCantidadValor") &&
                                    !(jsonArray.getJSONObject(i).getJSONObject("row").isNull("SinFacturarCantidadValor")))
                                jsonArray.getJSONObject(i).getJSONObject("row").
                                        getString("SinFacturarCantidadValor");
                            // Rows are appended and never reset on success, so a repeated OK
                            // response adds to the rows already held.
                            items.add(pendingItem);
                        }


                        try {
                            // A missing annex or serie is only logged, leaving jsonArraySerie null
                            // so that series keeps its earlier Tags.
                            jsonArraySerie = json.getJSONObject("results").getJSONObject("annex").getJSONArray("serie");

                        } catch (JSONException e) {
                            Log.e(TAG, "Error en JsonException, el error es  " + e.getMessage());
                        }
                        if (jsonArraySerie != null) {
                            // Cleared only once a serie array exists, just before it is rebuilt.
                            series.clear();
                            for (int i = 0; i < jsonArraySerie.length(); i++) {
                                // Defaults to an empty string so the switch never receives null,
                                // which would throw.
                                String reference = "";
                                if (jsonArraySerie.getJSONObject(i).has("reference") &&
                                        !(jsonArraySerie.getJSONObject(i).isNull("reference")))
                                    reference = jsonArraySerie.getJSONObject(i).
                                            getString("reference");
                                // Every serie entry must carry an extra array, even entries the
                                // switch ignores; without it the outer catch drops all rows.
                                jsonArray = jsonArraySerie.getJSONObject(i).getJSONArray("extra");
                                switch (reference) {
                                    // Tags come only from this reference. tag.semana is
                                    // matched against PendingItem.week by the adapter.
                                    case "SelterixPendienteLiquidarSemanal":
                                        for (int j = 0; j < jsonArray.length(); j++) {
                                            Tag tag = new Tag();
                                        if(jsonArray.getJSONObject(j).has("SinFacturarSemanaPeriodo") &&
                                                !(jsonArray.getJSONObject(j).isNull("SinFacturarSemanaPeriodo")))
                                            jsonArray.getJSONObject(j).getString("SinFacturarSemanaPeriodo");

                                            if(jsonArray.getJSONObject(j).has("SinFacturarSemana") &&
                                                    !(jsonArray.getJSONObject(j).isNull("SinFacturarSemana")))
                                                tag.semana = jsonArray.getJSONObject(j).getString("SinFacturarSemana");

                                            if(jsonArray.getJSONObject(j).has("SinFacturarSemanaMedida") &&
                                                    !(jsonArray.getJSONObject(j).isNull("SinFacturarSemanaMedida")))
                                                tag.medida = jsonArray.getJSONObject(j).getString("SinFacturarSemanaMedida");


                                            if(jsonArray.getJSONObject(j).has("SinFacturarSemanaCantidadTexto") &&
                                                    !(jsonArray.getJSONObject(j).isNull("SinFacturarSemanaCantidadTexto")))
                                                tag.cantidadTexto = jsonArray.getJSONObject(j).getString("SinFacturarSemanaCantidadTexto");

                                            if(jsonArray.getJSONObject(j).has("SinFacturarSemanaCantidadValor") &&
                                                    !(jsonArray.getJSONObject(j).isNull("SinFacturarSemanaCantidadValor")))
                                                jsonArray.getJSONObject(j).getString("SinFacturarSemanaCantidadValor");

                                            // A Tag is added even when its keys are missing,
                                            // leaving those fields unset.
                                            series.add(tag);
                                        }
                                        break;

                                    // Other references are read but produce no Tags.
                                    default:
                                        break;
                                }
                            }
                        }


                        JSONObject jsonResumen = null;
                        try {
                            // Summary totals live in results.annex.extra; if that object is
                            // absent, every summary string below stays empty.
                            jsonResumen = json.getJSONObject("results").getJSONObject("annex").getJSONObject("extra");
                        } catch (JSONException e) {
                            Log.e(TAG, "Error en JsonException, el error es  " + e.getMessage());
                        }

                        String fecha1 = "", fecha2= "", medida= "", cantidad= "", cantidad1="";
                        if(jsonResumen != null){
                                if(jsonResumen.has("SinFacturarTotalFechaInicio") &&
                                        !jsonResumen.isNull("SinFacturarTotalFechaInicio"))
                                    fecha1 = jsonResumen.getString("SinFacturarTotalFechaInicio");
                                if(jsonResumen.has("SinFacturarTotalFechaFin") &&
                                        !jsonResumen.isNull("SinFacturarTotalFechaFin"))
                                    fecha2 = jsonResumen.getString("SinFacturarTotalFechaFin");
                                if(jsonResumen.has("SinFacturarTotalMedida") &&
                                        !jsonResumen.isNull("SinFacturarTotalMedida"))
                                    medida = jsonResumen.getString("SinFacturarTotalMedida");
                                if(jsonResumen.has("SinFacturarTotalCantidadTexto") &&
                                        !jsonResumen.isNull("SinFacturarTotalCantidadTexto"))
                                    cantidad = jsonResumen.getString("SinFacturarTotalCantidadTexto");
                                if(jsonResumen.has("SinFacturarTotalCantidadValor") &&
                                        !jsonResumen.isNull("SinFacturarTotalCantidadValor"))
                                    cantidad1 = jsonResumen.getString("SinFacturarTotalCantidadValor");

                        }

                        // Runs after items and series are complete, because updateList builds the
                        // adapter from both.
                        showResumen(fecha1, fecha2 ,medida, cantidad, cantidad1);
                    }
                }catch (Exception e){
                    // Any parse error lands here before showResumen; the rows are dropped and
                    // updateList shows the empty state.
                    Log.e(TAG, "El error es " + e.getMessage());
                    e.printStackTrace();
                    items.clear();
                    updateList();
                }

            }
        }
    }

    @Override
    public void onError(RequestParams params, Exception e) {
        // Errors are only printed, so the loader and the hidden panel stay as onCreate left them.
        e.printStackTrace();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes first so fl_load and the views exist, and the loader comes before
        // initViews so appState is set before the request goes out.
        setContentView(R.layout.activity_pendiente_facturar_resumen);
        setupLoader();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no menu items of its own.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            // Handles the up arrow enabled in initViews as a back press.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
