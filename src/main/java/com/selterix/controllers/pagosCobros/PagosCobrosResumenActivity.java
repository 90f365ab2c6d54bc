/*
 * Shows a per-provider payments and collections summary. onCreate installs a loading fragment as
 * the shared AppUtils.appState, then initViews hides the list and sends the summary query with
 * this activity as listener. onResponse turns each returned row into a Shipment in items and reads
 * an optional date-range text into dateRange. It then calls showItems, which attaches the adapter
 * and replaces the loading state with either the list or the empty state. items and dateRange are
 * written only in onResponse and read afterwards by showItems and addHeader, so the date text has
 * to be stored before showItems runs.
 */
package com.selterix.controllers.pagosCobros;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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
import farm.records.Shipment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists one summary row per provider from the "SelterixPagosCobrosResumen" query. Tapping a row
 * opens PagosCobrosSocioActivity for that provider. Results arrive through onResponse, because
 * this class is the NetworkListener.
 */
public class PagosCobrosResumenActivity extends AppCompatActivity implements NetworkListener {

    private static final String TAG = PagosCobrosResumenActivity.class.getName();
    private ListView listView;
    private PagosCobrosResumenAdapter adapter;
    private ArrayList<Shipment> items;
    /**
     * An empty value makes addHeader hide the date line. It stays empty unless a response supplies
     * DocumentoPagoFechas.
     */
    private String dateRange = ""; //Acá vendrá la cabecera con las fechas.

    private FragmentManager fragmentManager= getSupportFragmentManager();
    private LoadingFragment loadingFragment = new LoadingFragment();

    /**
     * The list stays hidden until showItems decides whether there is anything to show. The request
     * is sent last, once items exists for onResponse to fill.
     */
    private void initViews(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Pagos y Cobros");

        items = new ArrayList<>();

        listView = findViewById(R.id.lvpcr);
        listView.setVisibility(View.GONE);//ocultamos la lista
        loadSummary();
    }

    /**
     * showItems and the JSON error path call hideContent and showEmptyState on AppUtils.appState.
     * This must therefore run before any response can arrive, which is why onCreate calls it ahead
     * of initViews.
     */
    private  void showLoading(){
        AppUtils.isActive = false;
        AppUtils.isEnabled = true;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fl_load, loadingFragment);
        fragmentTransaction.commit();
        AppUtils.appState = loadingFragment;
    }


    /**
     * This is called only from showItems when items is non-empty, so the header appears only above
     * real rows.
     */
    private void addHeader() {
        //Agregamos la cabecera
        LayoutInflater layoutInflater = getLayoutInflater();
        ViewGroup container = (ViewGroup) layoutInflater.inflate(R.layout.header_pagos_cobros_resumen, listView, false);

        TextView tvFechas = container.findViewById(R.id.htvpcCabeceraFechas);
        if (dateRange.isEmpty()){
            tvFechas.setVisibility(View.GONE);
        }else{
            tvFechas.setText(dateRange);
        }

        // The header is added as not selectable and takes list position 0. Every data row is
        // therefore shifted down by one in click positions.
        listView.addHeaderView(container, null, false);
    }

    /**
     * The query sends three parameters: the session token, the numeric id registered for
     * "SelterixPagosCobrosResumen", and the user's provider list. The result comes back later
     * through onResponse on this activity.
     */
    private void loadSummary() { //método que llama a la API
        RequestParams requestParams = new RequestParams();
        NetworkTask networkTask = new QueriesRequest();

        SessionHolder session = SessionHolder.instance;
        requestParams.addParam("token", session.session.user.token);
        requestParams.addParam("idquery", ""+String.valueOf(session.session.user.queryIds.get("SelterixPagosCobrosResumen")));
        requestParams.addParam("proveedores", session.data.user.proveedores);
        networkTask.execute(requestParams,this,ErrorResponseHandler.instance);
    }

    /**
     * The list is made visible and given its adapter before the empty check. hideContent runs in
     * both cases, so the loading fragment is dismissed whether or not there are rows.
     */
    private void showItems(){
        listView.setVisibility(View.VISIBLE);
        adapter = new PagosCobrosResumenAdapter(PagosCobrosResumenActivity.this, items);
        listView.setAdapter(adapter);

        AppUtils.appState.hideContent();
        if(items.isEmpty()){
            // With no rows, the list is hidden again and the shared state shows its empty message
            // instead.
            listView.setVisibility(View.GONE);
            AppUtils.appState.showEmptyState();
        }else{
            addHeader();//Agregar cabecera
            //Se añade evento por click para ir al detalle
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // Row fields come from onResponse: proveedorId holds DocumentoPagoProveedorId and
                // identificador holds Identificador, so those are what the detail screen receives.
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    //i-1 porque la lista se ha insertado una cabecera
                    startActivity(new Intent(getApplicationContext(), PagosCobrosSocioActivity.class)
                            .putExtra("proveedor", items.get(i-1).proveedorId)
                            .putExtra("identificador", items.get(i-1).identificador));
                }
            });
        }
    }




    @Override
    public void onResponse(RequestParams requestParams, Object response) {
        // Only String responses from a QueriesRequest are handled; anything else is ignored.
        if( requestParams.isCaller(QueriesRequest.class) && response instanceof String) {
            try {
                String jsonStr = (String) response;
                JSONObject jsonObject = new JSONObject(jsonStr);
                // Only an "OK" status refills items and calls showItems. Any other status leaves
                // the screen as it was.
                if( jsonObject.getString("status").equals("OK") ) {
                    JSONArray jsonArray = jsonObject.getJSONObject("results").getJSONArray("data");

                    // Clearing first means a repeated response replaces the rows instead of
                    // appending to them.
                    items.clear();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        Shipment shipment = new Shipment();

                        // Each field is copied only when present and not JSON null; otherwise the
                        // Shipment default is kept.
                        if(jsonArray.getJSONObject(i).getJSONObject("row").has("DocumentoPagoProveedorId") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("DocumentoPagoProveedorId")){
                            shipment.proveedorId = jsonArray.getJSONObject(i).getJSONObject("row").getString("DocumentoPagoProveedorId");}

                        if(jsonArray.getJSONObject(i).getJSONObject("row").has("DocumentoPagoProveedorNombre") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("DocumentoPagoProveedorNombre")){
                            shipment.proveedorNombre = jsonArray.getJSONObject(i).getJSONObject("row").getString("DocumentoPagoProveedorNombre");}

                        if(jsonArray.getJSONObject(i).getJSONObject("row").has("DocumentoCobroImporteTotalTexto") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("DocumentoCobroImporteTotalTexto")){
                            shipment.cobroTexto = jsonArray.getJSONObject(i).getJSONObject("row").getString("DocumentoCobroImporteTotalTexto");}

                        // getDouble also accepts numeric strings. A value it cannot parse is
                        // printed, cobroValor keeps its default, and the row is still added.
                        if(jsonArray.getJSONObject(i).getJSONObject("row").has("DocumentoCobroImporteTotalValor") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("DocumentoCobroImporteTotalValor")){
                            try{
                                JSONObject jo = jsonArray.getJSONObject(i).getJSONObject("row");
                                try{
                                    shipment.cobroValor = jo.getDouble("DocumentoCobroImporteTotalValor");
                                }catch (Exception e1){
                                    e1.printStackTrace();
                                }
                            }catch (Exception e2){
                                e2.printStackTrace();
                            }
                        }

                        if(jsonArray.getJSONObject(i).getJSONObject("row").has("DocumentoPagoImporteTotalTexto") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("DocumentoPagoImporteTotalTexto")){
                            shipment.pagoTexto = jsonArray.getJSONObject(i).getJSONObject("row").getString("DocumentoPagoImporteTotalTexto");}

                        if(jsonArray.getJSONObject(i).getJSONObject("row").has("DocumentoPagoImporteTotalValor") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("DocumentoPagoImporteTotalValor")){
                            try{
                                shipment.pagoValor = jsonArray.getJSONObject(i).getJSONObject("row").getDouble("DocumentoPagoImporteTotalValor");
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        if(jsonArray.getJSONObject(i).getJSONObject("row").has("Identificador") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("Identificador")){
                            shipment.identificador = jsonArray.getJSONObject(i).getJSONObject("row").getString("Identificador");
                        }

                        // Every data entry becomes a Shipment, even one with none of the expected
                        // fields present.
                        items.add(shipment);
                    }

                    //Ahora agregamos las fechas
                    JSONObject extra = null;
                    // If annex or extra is missing, getJSONObject throws. The exception is caught
                    // here, extra stays null and dateRange keeps its previous value.
                    try{
                        extra = jsonObject.getJSONObject("results").getJSONObject("annex").getJSONObject("extra");
                    }catch (JSONException e){
                        Log.e(TAG, "Error en JsonException, el error es  "+e.getMessage());
                        e.printStackTrace();
                    }

                    if (extra != null) {
                        if(extra.has("DocumentoPagoFechas") && !extra.isNull("DocumentoPagoFechas"))
                            dateRange = extra.getString("DocumentoPagoFechas");
                    }

                    // This runs after dateRange is set so that addHeader, called inside showItems,
                    // reads the new date text.
                    showItems();
                }
            }catch (JSONException je){
                // A malformed body, or a missing status, results or data entry, ends up here. The
                // loading state is replaced by the empty state.
                je.printStackTrace();
                AppUtils.appState.hideContent();
                listView.setVisibility(View.GONE);
                AppUtils.appState.showEmptyState();
            }
            catch(Exception e){
                // Exceptions other than JSONException are only logged, so the loading fragment
                // stays in place.
                Log.e(TAG, "El error es " + e.getMessage());
            }
        }
    }

    @Override
    public void onError(RequestParams requestParams, Exception e) {
        // Request errors are only printed here; the screen is not changed.
        e.printStackTrace();
    }

    @Override
    protected void onCreate(Bundle _bundle) {
        super.onCreate(_bundle);
        setContentView(R.layout.activity_pagos_cobros_resumen);
        // The loading fragment must be the shared state before initViews sends the request whose
        // response will dismiss it.
        showLoading();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The up arrow in the action bar behaves the same as the back button.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
