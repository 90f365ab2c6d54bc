/*
 * Shows supply summary rows for the session's date range, suppliers and warehouse. onCreate sets
 * the layout, puts a LoadingFragment in the load container and publishes it as AppUtils.appState,
 * then initViews hides the list and sends one query. onResponse parses the JSON reply into
 * Warehouse records held in items and reads header texts from the reply's annex. showSummary then
 * binds the adapter, hides the loader, and shows either the empty state or a header above the
 * rows.
 */
package com.selterix.controllers.suministrosGasolinera;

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
import com.selterix.controllers.suministros.SuministrosResumenActivity;

import app.api.QueriesRequest;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;
import app.core.session.SessionHolder;
import farm.records.Warehouse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuministrosGasolineraResumenActivity extends AppCompatActivity implements NetworkListener {

    private static final String TAG = SuministrosResumenActivity.class.getName();

    private ListView listView;
    private SuministrosGasolineraAdapter adapter;
    private ArrayList<Warehouse> items;
    private FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * The same fragment is placed in the layout and stored as AppUtils.appState, which is what
     * showSummary and the JSON error path call to hide the loader and show the empty state.
     */
    private LoadingFragment loadingFragment = new LoadingFragment();

    /**
     * Must run after setContentView, because it looks up the list view, and after setupLoader,
     * because the reply handled in onResponse goes through AppUtils.appState.
     */
    private void initViews(){

        //toolbar+(back)
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Suministros Gasolinera");

        // items is created here and later handed to the adapter, so onResponse refills this one
        // list rather than replacing it.
        items = new ArrayList<>();
        listView = findViewById(R.id.lvsuministrosgasolinera);
        listView.setVisibility(View.GONE);    //inicial gone -> se hace visible cuando hay listado
        requestSummary();  //resúmenes albaranes
    }


    //loading de la aplicación
    private void setupLoader(){
        AppUtils.isActive = false;
        AppUtils.isEnabled = false;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fl_load, loadingFragment);
        fragmentTransaction.commit();
        // Set before requestSummary runs, so the reply handling reaches this loader.
        AppUtils.appState = loadingFragment;
    }

    /**
     * With mostrando "12" and cabecera_importe "340,50", the header reads "Mostrando 12 albaranes
     * en total" and "340,50€", with fechas shown as received.
     */
    private void addSummaryHeader(String mostrando, String fechas, String cabecera_importe) {
        ViewGroup headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.header_generico_facturas_suministros, listView, false);
        ((TextView) headerView.findViewById(R.id.htvTotalFacturas)).setText("Mostrando " + mostrando + " albaranes en total");
        ((TextView) headerView.findViewById(R.id.htvCabeceraImporte)).setText(cabecera_importe + "€");
        ((TextView) headerView.findViewById(R.id.htvCabeceraFechas)).setText(fechas);
        // Passing null data and false makes the header not selectable, and ListView counts it as
        // position 0, which is why the adapter's positions exclude it.
        listView.addHeaderView(headerView, null, false);
    }

    //resúmenes albaranes
    private void requestSummary(){
        RequestParams request = new RequestParams();
        NetworkTask call = new QueriesRequest();

        SessionHolder session = SessionHolder.instance;

        request.addParam("token", session.session.user.token);
        // The query id is looked up by name in the user's map and turned into text by
        // concatenation, so a missing entry is sent as "null".
        request.addParam("idquery", session.session.user.queryIds.get("SelterixSuministrosGasolineraResumen") + "");
        request.addParam("inicam", session.appState.userData.fromDate);
        request.addParam("fincam", session.appState.userData.toDate);
        request.addParam("proveedores", session.data.user.proveedores);
        request.addParam("almacen", session.session.user.warehouse);

        // The activity is the listener, so the reply comes back through onResponse or onError,
        // with ErrorResponseHandler.instance passed alongside.
        call.execute(request,this, ErrorResponseHandler.instance);
        Log.e("suministrosresumen", request.getUrl());
    }

    //muestra resúmenes albaranes
    private void showSummary(String mostrando, String fechas, String cabecera_importe) {
        // The adapter is rebuilt over items and the loader hidden before the empty check, so both
        // outcomes start with the loader gone.
        listView.setVisibility(View.VISIBLE);
        adapter = new SuministrosGasolineraAdapter(this, items);
        listView.setAdapter(adapter);
        AppUtils.appState.hideContent();

        // With no rows the list is hidden again and no header is added, leaving only the empty
        // state.
        if (items.isEmpty()) {
            listView.setVisibility(View.GONE);
            AppUtils.appState.showEmptyState();
            return;
        }

        addSummaryHeader(mostrando, fechas, cabecera_importe);

    }


    @Override
    public void onResponse(RequestParams request, Object response) {
        // Only String replies from a QueriesRequest are handled, and a status other than "OK"
        // leaves the loader and the hidden list as they are.
        if (request.isCaller(QueriesRequest.class) && response instanceof String) {
            try {
                Warehouse item;
                String json = (String) response;
                JSONObject jsonObj = new JSONObject(json);
                String status = jsonObj.getString("status");
                if (status.equals("OK")) {
                    JSONObject results = jsonObj.getJSONObject("results");
                    JSONArray jsonArray = results.getJSONArray("data");
                    // Clearing first keeps a repeated reply from adding its rows twice.
                    items.clear();

                    // Each element must hold a "row" object; if one does not, getJSONObject throws
                    // a JSONException and the reply ends in the empty state below.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        item = new Warehouse();

                        // Missing keys and JSON nulls leave the field unset.
                        if (jsonArray.getJSONObject(i).getJSONObject("row").has("GasolineraResumenNumero") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("GasolineraResumenNumero"))
                            item.numero = jsonArray.getJSONObject(i).getJSONObject("row").getString("GasolineraResumenNumero");

                        if (jsonArray.getJSONObject(i).getJSONObject("row").has("GasolineraProveedor") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("GasolineraProveedor"))
                            item.proveedor = jsonArray.getJSONObject(i).getJSONObject("row").getString("GasolineraProveedor");

                        if (jsonArray.getJSONObject(i).getJSONObject("row").has("GasolineraResumenFecha") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("GasolineraResumenFecha"))
                            item.fecha = jsonArray.getJSONObject(i).getJSONObject("row").getString("GasolineraResumenFecha");

                        if (jsonArray.getJSONObject(i).getJSONObject("row").has("GasolineraResumenTotalTexto") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("GasolineraResumenTotalTexto"))
                            item.totalTexto = jsonArray.getJSONObject(i).getJSONObject("row").getString("GasolineraResumenTotalTexto");

                        items.add(item);
                    }

                    // The annex lookup has its own catch, so a missing results.annex.extra only
                    // loses the header texts and not the rows already parsed.
                    JSONObject annexExtra = null;
                    try {
                        annexExtra = jsonObj.getJSONObject("results").getJSONObject("annex").getJSONObject("extra");
                    } catch (Exception e) {
                        Log.e(TAG, "El error es " + e.getMessage());
                        e.printStackTrace();
                    }

                    // Header texts default to empty strings, so with no annex the header reads
                    // "Mostrando  albaranes en total" and the amount is just "€".
                    String mostrando = "";
                    String fechas = "";
                    String cabecera_importe = "";
                    if (annexExtra != null) {
                        if (annexExtra.has("GasolineraCabeceraCantidad") && !annexExtra.isNull("GasolineraCabeceraCantidad")) {
                            mostrando = annexExtra.getString("GasolineraCabeceraCantidad");
                        }
                        if (annexExtra.has("GasolineraCabeceraTituloFechas") && !annexExtra.isNull("GasolineraCabeceraTituloFechas")) {
                            fechas = annexExtra.getString("GasolineraCabeceraTituloFechas");
                        }
                        if (annexExtra.has("GasolineraCabeceraImporteTexto") && !annexExtra.isNull("GasolineraCabeceraImporteTexto")) {
                            cabecera_importe = annexExtra.getString("GasolineraCabeceraImporteTexto");
                        }
                    }

                    showSummary(mostrando, fechas, cabecera_importe);

                }
            } catch (JSONException exception) {
                // A malformed reply hides the loader and the list and shows the empty state
                // instead of any rows.
                Log.e(TAG, "Error en JsonException, el error es  " + exception.getMessage());
                AppUtils.appState.hideContent();
                listView.setVisibility(View.GONE);
                AppUtils.appState.showEmptyState();
            } catch (Exception e) {
                // Other exceptions, including ones thrown inside showSummary, are only logged, so
                // the screen keeps whatever state it had reached.
                Log.e(TAG, "El error es " + e.getMessage());
            }
        }
    }

    @Override
    public void onError(RequestParams requestParams, Exception exception) {
        exception.printStackTrace();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suministros_gasolinera_resumen);
        // setupLoader runs before initViews so AppUtils.appState points at this loader before the
        // request goes out.
        setupLoader();
        initViews();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in initViews acts as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
