/*
 * Shows the payment and collection movements of one provider, grouped into sections. onCreate
 * installs a loading fragment as AppUtils.appState, and initViews hides the header block and
 * requests the "SelterixPagosCobrosSocio" query for the provider id received in the intent.
 * onResponse parses the rows into Transaction items and builds sectionItems, one Counter per
 * distinct tipoValor. It then calls bindHeader, which fills the name and code labels and always
 * continues into bindList. bindList shows either the grouped list or the empty state, and a tap on
 * a row opens PagosCobrosDetalleActivity for that movement.
 */
package com.selterix.controllers.pagosCobros;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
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
import farm.records.Counter;
import farm.records.Transaction;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Esta clase es el detalle de un proveedor de Pagos/Cobros.
 * La cabecera tiene el nombre del socio y se usa el StickyHeader como header variable.
 */

public class PagosCobrosSocioActivity extends AppCompatActivity implements NetworkListener {

    private StickyListHeadersListView listView;
    private PagosCobrosSocioAdapter adapter;
    private static final String TAG = PagosCobrosSocioActivity.class.getName();
    private ArrayList<Transaction> items;

    /**
     * Holds the distinct tipoValor values in the order they first appear. onResponse rebuilds it
     * and hands it to the adapter together with items.
     */
    private ArrayList<Counter> sectionItems;
    private TextView nameLabel, codeLabel;
    private DecimalFormat formatter = new DecimalFormat("###,###.00");
    private ConstraintLayout headerLayout;

    private FragmentManager fragmentManager= getSupportFragmentManager();
    private LoadingFragment loadingFragment = new LoadingFragment();


    /**
     * The header block stays hidden until bindList knows there are rows. The request is sent last
     * so that items and sectionItems exist before any response.
     */
    private void initViews(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Pagos y Cobros");

        //Inicializamos los objetos que vamos a usar
        items = new ArrayList<>();
        sectionItems = new ArrayList<>(); //Esto se usa para la cabecera variable de cada agrupación

        //declaramos los labels del header del layout
        nameLabel = findViewById(R.id.tvnombre);
        codeLabel = findViewById(R.id.tvproveedorcodigo);

        headerLayout = findViewById(R.id.clheader);
        headerLayout.setVisibility(View.GONE);

        loadDetail();
    }

    /**
     * bindList calls hideContent and showEmptyState on AppUtils.appState, so the loading fragment
     * must be registered here before the response arrives.
     */
    private  void showLoading(){
        AppUtils.isActive = true;
        AppUtils.isEnabled = false;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fl_load, loadingFragment);
        fragmentTransaction.commit();
        AppUtils.appState = loadingFragment;
    }

    /**
     * The "proveedor" extra is the proveedorId value that the summary screen puts on the intent.
     */
    private void loadDetail() {
        RequestParams requestParams = new RequestParams();
        NetworkTask networkTask = new QueriesRequest();
        SessionHolder session = SessionHolder.instance;
        requestParams.addParam("token", session.session.user.token);
        requestParams.addParam("idquery", ""+String.valueOf(session.session.user.queryIds.get("SelterixPagosCobrosSocio")));
        requestParams.addParam("proveedor", getIntent().getStringExtra("proveedor"));
        networkTask.execute(requestParams, this, ErrorResponseHandler.instance);
    }

    /**
     * The name comes from the first item's proveedorNombre, lowercased before
     * formatting. With no items the lookup throws and is caught, so bindList still runs and shows
     * the empty state.
     */
    private void bindHeader(){
        //Agregamos los datos del header
        try{
            // Lowercasing before WordUtils.capitalize normalises the name, so "GARCIA LOPEZ" is
            // shown as "Garcia Lopez".
            nameLabel.setText(org.apache.commons.lang3.text.WordUtils.capitalize(items.get(0).proveedorNombre.toLowerCase())  );
            // This is the identificador extra passed by the summary screen, not a value from this
            // response.
            codeLabel.setText(getIntent().getStringExtra("identificador"));
        }catch (Exception e){
            e.printStackTrace();
        }
        // This is outside the try block, so the list or empty state is shown even when the labels
        // could not be filled.
        bindList();
    }

    private void bindList(){
        // The header block is shown first and hidden again just below when there is nothing to
        // list.
        headerLayout.setVisibility(View.VISIBLE);
        AppUtils.appState.hideContent();
        if(items.isEmpty()){
            headerLayout.setVisibility(View.GONE);
            AppUtils.appState.showEmptyState();
        }
        else{
            try {
                // The list view is looked up only on the non-empty path, where it is needed.
                listView = findViewById(R.id.lvpcs);
                adapter = new PagosCobrosSocioAdapter(PagosCobrosSocioActivity.this, items, sectionItems);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The click position is used directly as an index into items. The provider
                        // id is forwarded unchanged from this screen's own intent, and the row's
                        // date and amount text go along for the detail header.
                        startActivity(new Intent(getApplicationContext(), PagosCobrosDetalleActivity.class)
                                .putExtra("referencia", items.get(i).referencia)
                                .putExtra("titulo", items.get(i).categoria)
                                .putExtra("proveedor", getIntent().getStringExtra("proveedor"))
                                .putExtra("fechaheader", items.get(i).fecha)
                                .putExtra("importeheader", items.get(i).importeTexto));
                    }
                });
            }catch (Exception e){
                // This logs under a literal tag rather than TAG, then prints the stack trace.
                Log.e("Error en adapter, ", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResponse(RequestParams requestParams, Object response) {
        // Only String responses from a QueriesRequest are processed.
        if( requestParams.isCaller(QueriesRequest.class) && response instanceof String) {
            try {
                String jsonStr = (String) response;
                JSONObject jsonObject = new JSONObject(jsonStr);
                if( jsonObject.getString("status").equals("OK") ) {
                    // Clearing happens only for an "OK" status. With any other status, items keeps
                    // its earlier contents and the section rebuild below still runs. On the first
                    // load that means an empty list and the empty state.
                    items.clear(); //Limpiamos el array definitivo

                    JSONArray jsonArray = jsonObject.getJSONObject("results").getJSONArray("data");

                    //Recorremos los items recogidos de la API
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Transaction item = new Transaction();

                        if(jsonArray.getJSONObject(i).getJSONObject("row").has("PagosCobrosProveedorCodigo") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("PagosCobrosProveedorCodigo")){
                            String id = jsonArray.getJSONObject(i).getJSONObject("row").getString("PagosCobrosProveedorCodigo");
                        }

                        if(jsonArray.getJSONObject(i).getJSONObject("row").has("PagosCobrosProveedorNombre") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("PagosCobrosProveedorNombre")){
                            item.proveedorNombre= jsonArray.getJSONObject(i).getJSONObject("row").getString("PagosCobrosProveedorNombre");}

                        // TipoValor goes to tipoValor and is the grouping key for sections. TipoTexto
                        // goes to tipoTexto.
                        if(jsonArray.getJSONObject(i).getJSONObject("row").has("TipoValor") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("TipoValor")){
                            item.tipoValor= jsonArray.getJSONObject(i).getJSONObject("row").getString("TipoValor");}

                        if(jsonArray.getJSONObject(i).getJSONObject("row").has("TipoTexto") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("TipoTexto")){
                            item.tipoTexto= jsonArray.getJSONObject(i).getJSONObject("row").getString("TipoTexto");}

                        if(jsonArray.getJSONObject(i).getJSONObject("row").has("Categoria") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("Categoria")){
                            item.categoria = jsonArray.getJSONObject(i).getJSONObject("row").getString("Categoria");}

                        if(jsonArray.getJSONObject(i).getJSONObject("row").has("PagosCobrosReferencia") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("PagosCobrosReferencia")){
                            item.referencia = jsonArray.getJSONObject(i).getJSONObject("row").getString("PagosCobrosReferencia");}

                        if(jsonArray.getJSONObject(i).getJSONObject("row").has("PagosCobrosImporteTexto") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("PagosCobrosImporteTexto")){
                            item.importeTexto= jsonArray.getJSONObject(i).getJSONObject("row").getString("PagosCobrosImporteTexto");}

                        // A value getDouble cannot parse is printed, importeValor keeps its default, and
                        // the row is still added.
                        if(jsonArray.getJSONObject(i).getJSONObject("row").has("PagosCobrosImporteValor") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("PagosCobrosImporteValor")){
                            try {
                                JSONObject jo = jsonArray.getJSONObject(i).getJSONObject("row");
                                try {
                                    item.importeValor = jo.getDouble("PagosCobrosImporteValor");
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }catch(Exception ex2){
                                ex2.printStackTrace();
                            }
                        }

                        if(jsonArray.getJSONObject(i).getJSONObject("row").has("PagosCobrosFecha") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("PagosCobrosFecha")){
                            item.fecha= jsonArray.getJSONObject(i).getJSONObject("row").getString("PagosCobrosFecha");}

                        // Every data entry is added, whether or not its fields were present.
                        items.add(item);
                    }
                }

                // This is a linear scan that collects distinct tipoValor values in first-seen
                // order. For rows with tipoValor "P", "C", "P", the sections become ["P", "C"],
                // and the third row matches the existing "P".
                sectionItems.clear();
                //Recogemos toda las cabeceras posibles para agrupar los items
                for(int i = 0; i < items.size(); i++ ){
                    boolean repeat = false;
                    for(int j = 0; j< sectionItems.size(); j++){
                        if( items.get(i).tipoValor.equals( sectionItems.get(j).value ) ){
                            repeat = true;
                        }
                    }
                    // Only the value of the Counter is set; the matching tipoTexto is read but not
                    // stored in it.
                    if(repeat == false){
                        Counter counter = new Counter();
                        counter.value = items.get(i).tipoValor;
                        String txtTransaction = items.get(i).tipoTexto;
                        sectionItems.add(counter);
                    }
                }

                // This runs for any status that did not throw, so the screen always leaves the
                // loading state here.
                bindHeader();
            }
            catch(Exception e){
                Log.e(TAG, "El error es " + e.getMessage());
                e.printStackTrace();
                // On any failure during parsing or section building, items is emptied and bindList
                // runs directly, skipping bindHeader, so the empty state is shown.
                items.clear();
                bindList();
            }
        }
    }

    @Override
    public void onError(RequestParams requestParams, Exception e) {
        // Request errors are only printed; the loading state is not cleared here.
        e.printStackTrace();
    }

    @Override
    protected void onCreate(Bundle _bundle) {
        super.onCreate(_bundle);
        setContentView(R.layout.activity_pagos_cobros_socio);
        // The loading fragment must be registered before initViews sends the request.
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
