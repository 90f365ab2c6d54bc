/*
 * Fetches the product price summary for the session's suppliers and shows it as a list under a
 * header. onCreate sets the layout and installs the loading fragment as AppUtils.appState.
 * setupViews then hides the list and sends the query. When the response arrives, onResponse parses
 * its JSON rows into items and passes the header values to showItems. The shared AppUtils.appState
 * loader is what both the status check and showItems dismiss, so showLoader has to run before a
 * response can arrive.
 */
package com.selterix.controllers.preciosOrientativos;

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
import farm.records.PriceSummaryItem;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.core.session.SessionHolder;
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists one summary row per product for the session's suppliers. Tapping a row opens
 * PreciosOrientativosSemanaActivity for that product. Loading is asynchronous: onResponse fills
 * items and builds the list once per response.
 */
public class PreciosOrientativosResumenActivity extends AppCompatActivity implements NetworkListener {

    /**
     * Used by showLoader to swap the loading fragment into the layout's fl_load container.
     */
    private FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * One loader instance that is placed in R.id.fl_load and kept as AppUtils.appState, so later
     * steps can hide it or switch it to its empty state.
     */
    private LoadingFragment fragment_load = new LoadingFragment();
    /**
     * Parsed summary rows in the same order the adapter shows them, which lets the click listener
     * map a list position back to an item.
     */
    private ArrayList<PriceSummaryItem> items;
    private PreciosOrientativosResumenAdapter adapter;
    private ListView lv;

    private void setupViews(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Precios Orientativos");
        // Starts with a fresh list before the request goes out; onResponse appends to this list
        // rather than replacing it.
        this.items = new ArrayList();
        lv = findViewById(R.id.lvpreciosorientativos);
        // Hidden until showItems knows whether there is data to show.
        lv.setVisibility(View.GONE);
        // The query is sent last, after lv has been looked up, because the response path works on
        // lv.
        this.loadSummary();
    }
    private void showLoader(){
        // Static flags in AppUtils set for this screen; the weekly screen's showLoader sets the
        // opposite pair.
        AppUtils.isActive = false;
        AppUtils.isEnabled = true;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes any fragment already in fl_load before adding the loader.
        transaction.replace(R.id.fl_load, fragment_load);
        transaction.commit();
        // Publishing the loader here is what lets onResponse and showItems call hideContent and
        // showEmptyState on it.
        AppUtils.appState = fragment_load;
    }

    private void addHeader(String campania, String numItems){
        // Inflated against lv with attachToRoot false, so the view gets list layout params but is
        // attached only by addHeaderView below.
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.header_precios_orientativos_resumen, lv, false);
        TextView headertxtNumItems = header.findViewById(R.id.hpoPreciosOrientativosCabeceraproductos);
        // Only the exact string "1" gets the singular: "1" gives "1 PRODUCTO", "12" gives "12
        // PRODUCTOS", and an empty count gives " PRODUCTOS".
        String txt = numItems + " " + (numItems.equals("1") ?  "PRODUCTO" : "PRODUCTOS");
        headertxtNumItems.setText(txt);
        TextView headertxtCamp = header.findViewById(R.id.hpoPreciosOrientativosCabeceraCamp);
        campania = "- " + campania;
        headertxtCamp.setText(campania);
        // The header takes position 0, which shifts every data row down by one; isSelectable false
        // keeps taps on the header away from the item listener.
        lv.addHeaderView(header, null, false);
    }
    private void loadSummary(){
        RequestParams params = new RequestParams();
        NetworkTask task_a = new QueriesRequest();
        SessionHolder holder = SessionHolder.instance;
        params.addParam("token", holder.session.user.token);
        // The query ID is looked up by key in the session map, and String.valueOf turns a missing
        // entry into the text "null" instead of throwing.
        params.addParam("idquery",  "" + String.valueOf(holder.session.user.queryIds.get("SelterixPreciosResumen")));
        params.addParam("proveedores", holder.data.user.proveedores);
        // Runs asynchronously, and the result comes back to this activity through onResponse or
        // onError.
        task_a.execute(params, this, ErrorResponseHandler.instance);
        Log.e("PRECIOS ORIENTATIVOS", params.getUrl());
    }
    private static final String logTag = PreciosOrientativosResumenActivity.class.getName();

    @Override
    public void onResponse(RequestParams params, Object response) {
        // Callbacks from other request types and non-text payloads are ignored, and the loader is
        // left as it is.
        if (!params.isCaller(QueriesRequest.class) || !(response instanceof String))
            return;
        try {
            JSONObject data = new JSONObject((String) response);
            // Any status other than "OK" dismisses the loader and shows the empty state before
            // returning.
            if (!data.getString("status").equals("OK")) {
                AppUtils.appState.hideContent();
                AppUtils.appState.showEmptyState();
                return;
            }
            // Expects results.data to be an array whose entries each hold a "row" object; if any
            // level is missing, an exception is thrown and handled by the outer catch.
            JSONArray dataJSON = data.getJSONObject("results").getJSONArray("data");
            for (int i = 0; i < dataJSON.length() ; i++){
                PriceSummaryItem new_item = new PriceSummaryItem();
                if(dataJSON.getJSONObject(i).getJSONObject("row").has("orisemana") && !dataJSON.getJSONObject(i).getJSONObject("row").isNull("orisemana"))
                    dataJSON.getJSONObject(i).getJSONObject("row").getString("orisemana");
                // Each field is copied only when its key exists and is not JSON null, so an absent
                // value keeps the item's default.
                if(dataJSON.getJSONObject(i).getJSONObject("row").has("PreciosOrientativosResumenTitulo") && !dataJSON.getJSONObject(i).getJSONObject("row").isNull("PreciosOrientativosResumenTitulo"))
                    new_item.titulo = dataJSON.getJSONObject(i).getJSONObject("row").getString("PreciosOrientativosResumenTitulo");
                if(dataJSON.getJSONObject(i).getJSONObject("row").has("PreciosOrientativosSemana") && !dataJSON.getJSONObject(i).getJSONObject("row").isNull("PreciosOrientativosSemana"))
                    dataJSON.getJSONObject(i).getJSONObject("row").getString("PreciosOrientativosSemana");
                if(dataJSON.getJSONObject(i).getJSONObject("row").has("PreciosOrientativosResumenProducto") && !dataJSON.getJSONObject(i).getJSONObject("row").isNull("PreciosOrientativosResumenProducto"))
                    new_item.producto = dataJSON.getJSONObject(i).getJSONObject("row").getString("PreciosOrientativosResumenProducto");
                if(dataJSON.getJSONObject(i).getJSONObject("row").has("PreciosOrientativosResumenImagen") && !dataJSON.getJSONObject(i).getJSONObject("row").isNull("PreciosOrientativosResumenImagen"))
                    new_item.imageUrl = dataJSON.getJSONObject(i).getJSONObject("row").getString("PreciosOrientativosResumenImagen");
                if(dataJSON.getJSONObject(i).getJSONObject("row").has("PreciosOrientativosResumenCodigo") && !dataJSON.getJSONObject(i).getJSONObject("row").isNull("PreciosOrientativosResumenCodigo"))
                    dataJSON.getJSONObject(i).getJSONObject("row").getString("PreciosOrientativosResumenCodigo");
                // This ID is what the weekly screen later sends as its idproducto parameter.
                if(dataJSON.getJSONObject(i).getJSONObject("row").has("PreciosOrientativosResumenArtID") && !dataJSON.getJSONObject(i).getJSONObject("row").isNull("PreciosOrientativosResumenArtID"))
                    new_item.idproducto = dataJSON.getJSONObject(i).getJSONObject("row").getString("PreciosOrientativosResumenArtID");
                if(dataJSON.getJSONObject(i).getJSONObject("row").has("PreciosOrientativosResumenPrecioDesde1") && !dataJSON.getJSONObject(i).getJSONObject("row").isNull("PreciosOrientativosResumenPrecioDesde1"))
                    new_item.pd_part1 = dataJSON.getJSONObject(i).getJSONObject("row").getString("PreciosOrientativosResumenPrecioDesde1");
                if(dataJSON.getJSONObject(i).getJSONObject("row").has("PreciosOrientativosResumenPrecioHasta1") && !dataJSON.getJSONObject(i).getJSONObject("row").isNull("PreciosOrientativosResumenPrecioHasta1"))
                    new_item.ph_part1 = dataJSON.getJSONObject(i).getJSONObject("row").getString("PreciosOrientativosResumenPrecioHasta1");
                if(dataJSON.getJSONObject(i).getJSONObject("row").has("PreciosOrientativosResumenPrecioDesde2") && !dataJSON.getJSONObject(i).getJSONObject("row").isNull("PreciosOrientativosResumenPrecioDesde2"))
                    new_item.pd_part2 = dataJSON.getJSONObject(i).getJSONObject("row").getString("PreciosOrientativosResumenPrecioDesde2");
                if(dataJSON.getJSONObject(i).getJSONObject("row").has("PreciosOrientativosResumenPrecioHasta2") && !dataJSON.getJSONObject(i).getJSONObject("row").isNull("PreciosOrientativosResumenPrecioHasta2"))
                    new_item.ph_part2 = dataJSON.getJSONObject(i).getJSONObject("row").getString("PreciosOrientativosResumenPrecioHasta2");
                if(dataJSON.getJSONObject(i).getJSONObject("row").has("PreciosOrientativosResumenParticion") && !dataJSON.getJSONObject(i).getJSONObject("row").isNull("PreciosOrientativosResumenParticion"))
                    dataJSON.getJSONObject(i).getJSONObject("row").getString("PreciosOrientativosResumenParticion");
                if(dataJSON.getJSONObject(i).getJSONObject("row").has("PreciosOrientativosResumenSemana") && !dataJSON.getJSONObject(i).getJSONObject("row").isNull("PreciosOrientativosResumenSemana"))
                    dataJSON.getJSONObject(i).getJSONObject("row").getString("PreciosOrientativosResumenSemana");
                // Every row produces an item, even a row that has none of the expected keys.
                items.add(new_item);
            }

            JSONObject extra_tmp = null;
            // The annex lookup has its own try, so a missing annex or extra costs only the header
            // text and not the list.
            try {
                extra_tmp = data.getJSONObject("results").getJSONObject("annex").getJSONObject("extra");
            }catch (Exception aux){
                Log.e(logTag, "El error es " + aux.getMessage());
                aux.printStackTrace();
            }

            // These empty defaults reach the header when extra is missing or one of its keys is
            // null.
            String campania = ""; String numProductos = "";
            if(extra_tmp != null){
                campania = extra_tmp.has("PreciosOrientativosCabeceraCamp") && !extra_tmp.isNull("PreciosOrientativosCabeceraCamp") ? extra_tmp.getString("PreciosOrientativosCabeceraCamp") : "";
                numProductos = extra_tmp.has("PreciosOrientativosCabeceraproductos") && !extra_tmp.isNull("PreciosOrientativosCabeceraproductos") ? extra_tmp.getString("PreciosOrientativosCabeceraproductos") : "";
            }
            // Reached only after every row has parsed; the header and the click listener are set
            // up inside showItems.
            this.showItems(campania, numProductos);
        }catch (Exception e){
            Log.e(logTag, "El error es " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void showItems(String campania, String numProductos){
            this.lv.setVisibility(View.VISIBLE);
            // The adapter wraps the same items list, so it shows whatever onResponse appended.
            this.adapter = new PreciosOrientativosResumenAdapter(this, items);
            this.lv.setAdapter(adapter);
            // Dismisses the loader whether or not there is data.
            AppUtils.appState.hideContent();
            // When there are no items, the header and the click listener are skipped entirely.
            if(items.isEmpty()){
                lv.setVisibility(View.GONE);
                AppUtils.appState.showEmptyState();
            }else {
                addHeader(campania, numProductos);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Position i counts the header as 0, so i - 1 is the item index: tapping
                        // the first product gives i = 1 and items.get(0). Either extra can be null
                        // if that row lacked the key.
                        startActivity(new Intent(getApplicationContext(), PreciosOrientativosSemanaActivity.class)
                                .putExtra("preciosOrientativosResumenArtID",items.get(i - 1).idproducto)
                                .putExtra("preciosOrientativosResumenProducto",items.get(i - 1).producto));
                    }
                });
            }
    }
    @Override
    public void onError(RequestParams params, Exception error) {
        // The error is only printed; the loader and the hidden list stay unchanged.
        error.printStackTrace();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because showLoader targets R.id.fl_load and setupViews
        // looks up the list inside it.
        setContentView(R.layout.activity_precios_orientativos_resumen);
        // showLoader runs before setupViews, so AppUtils.appState is already the loader when the
        // request is sent.
        showLoader();
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in setupViews acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
