/*
 * Shows a summary list of AlbaranesSubastaItem rows plus a slider of CabeceraResumen pages, both
 * filled from one remote query. onCreate sets the layout and calls showLoader, which places the
 * loading fragment and records it as AppUtils.appState. initViews then creates the empty lists and
 * fires the request. The listener callback onResponse fills albaranes from the data rows and
 * headers from the annex. populateList then hands both lists to their adapters and uses
 * AppUtils.appState to hide the loader or show the empty state. Tapping a row opens
 * AlbaranesSubastaProductoActivity for that row's article and product.
 */
package com.selterix.controllers.albaranesSubasta;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.selterix.R;
import com.selterix.commons.utils.AppUtils;

import app.api.QueriesRequest;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;
import app.core.session.SessionHolder;
import app.core.model.AlbaranesSubastaItem;
import farm.records.CabeceraResumen;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbaranesSubastaResumenActivity extends androidx.appcompat.app.AppCompatActivity implements NetworkListener {

    private static final String TAG = AlbaranesSubastaResumenActivity.class.getName();

    private FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * Loading fragment shown in fl_load until a response arrives; populateList later reaches its
     * hideContent and showEmptyState through AppUtils.appState.
     */
    private LoadingFragment loader = new LoadingFragment();

    /**
     * Wraps the list and stays hidden until populateList finds data.
     */
    private LinearLayout contentLayout;

    private AlbaranesSubastaResumenAdapter resumenAdapter;
    private ListView listView;

    /**
     * Rows for the list adapter; the same instance goes to the adapter and is indexed by item
     * clicks.
     */
    private ArrayList<AlbaranesSubastaItem> albaranes;
    /**
     * One entry per slider page, filled from the annex.
     */
    private ArrayList<CabeceraResumen> headers;

    //Slider vars
    private AlbaranesSubastaSliderAdapter sliderAdapter;
    private ViewPager pager;
    private LinearLayout dotsLayout;
    /**
     * One indicator per slider page, at the same index as the pager position.
     */
    private ImageView[] dots;
    private int dotCount;

    /**
     * Must run after setContentView because it looks up views. Both lists are created before
     * requestData, because onResponse appends to them.
     */
    private void initViews(){

        //Set action bar desgin
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Albaranes Subasta");

        albaranes = new ArrayList<AlbaranesSubastaItem>();
        listView = findViewById(R.id.lvalbaranesSubastaResumen);

        contentLayout = findViewById(R.id.ll_albaranesSubastaresumen);
        contentLayout.setVisibility(View.GONE); //Start with hidden list


        headers = new ArrayList<CabeceraResumen>();
        pager = findViewById(R.id.viewPager);
        dotsLayout = findViewById(R.id.llSliderDots);

        // Called last, so the views and both lists exist before any response can arrive.
        requestData();
    }


    private void showLoader(){
        // Sets shared static flags on AppUtils and records the loader as AppUtils.appState, which
        // populateList calls later.
        AppUtils.isActive = true;
        AppUtils.isEnabled = false;

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_load, loader);
        transaction.commit();

        AppUtils.appState = loader;
    }

    /**
     * The response comes back to onResponse through this listener. Errors are passed to
     * ErrorResponseHandler.instance.
     */
    private void requestData(){
        RequestParams params = new RequestParams();
        NetworkTask request = new QueriesRequest();
        SessionHolder session = SessionHolder.instance;
        // Each query sends the session token, the query id stored under
        // SelterixAlbaranesSubastaResumen, the date range from the user's data and the supplier
        // list.
        params.addParam("token", session.session.user.token);
        String hashId = "" + String.valueOf(session.session.user.queryIds.get("SelterixAlbaranesSubastaResumen"));
        params.addParam("idquery", hashId);
        params.addParam("inicam",  session.appState.userData.fromDate);
        params.addParam("fincam", session.appState.userData.toDate);
        params.addParam("proveedores", session.data.user.proveedores);
        request.execute(params, this, ErrorResponseHandler.instance);
    }


    private void setupSlider(){

        // headers must hold at least one entry, because dots[0] is marked active below;
        // populateList only calls this when headers is non-empty.
        sliderAdapter = new AlbaranesSubastaSliderAdapter(this, headers);
        pager.setAdapter(sliderAdapter);

        dotCount = sliderAdapter.getCount();
        dots = new ImageView[dotCount];

        for(int i = 0; i < dotCount; i++){
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable( ContextCompat.getDrawable(getApplicationContext(), R.drawable.nonactive_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Sets an 8 px margin to the left and right of each dot.
            params.setMargins(8, 0, 8, 0);
            dotsLayout.addView(dots[i], params);
        }

        dots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Resets every dot and then marks the selected page's dot, so exactly one is
                // active.
                for(int i = 0; i < dotCount; i++){
                    dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.nonactive_dot));
                }

                dots[position].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void populateList(){
        // Made visible before the checks; the empty branch hides it again.
        contentLayout.setVisibility(View.VISIBLE);
        resumenAdapter  = new AlbaranesSubastaResumenAdapter(this, albaranes);
        this.listView.setAdapter(resumenAdapter);

        // hideContent is called even for an empty result. In that case showEmptyState follows right
        // after it.
        AppUtils.appState.hideContent();

        if(albaranes.isEmpty()){
            contentLayout.setVisibility(View.GONE);
            AppUtils.appState.showEmptyState();
        }else{

            if(!headers.isEmpty()){
                setupSlider();
                // A single header needs no page indicators, so the dots row is hidden.
                if(headers.size() <= 1)
                    dotsLayout.setVisibility(View.GONE);
            }

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id){

                    // The click position indexes albaranes directly, and only articulo and
                    // producto are passed on. SINGLE_TOP reuses the target activity if it is
                    // already on top.
                    Intent intent = new Intent(getApplicationContext(), AlbaranesSubastaProductoActivity.class)
                            .putExtra("albaranesSubastaArticulo", albaranes.get(position).articulo)
                            .putExtra("albaranesSubastaProducto", albaranes.get(position).producto)
                            .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    startActivity(intent);

                }
            });
        }

    }

    /**
     * Handles only String responses from QueriesRequest. Any parse exception is logged, the
     * parsed rows and headers are discarded, and populateList then shows the no-data state.
     */
    @Override
    public void onResponse(RequestParams params, Object obj) {


        // A response from any other request class, or one that is not a String, is ignored, and
        // the loader stays in place.
        if(params.isCaller(QueriesRequest.class)){

            if (obj instanceof String) {

                try {
                    String data = (String) obj;
                    JSONObject object = new JSONObject(data);
                    // A status other than OK skips all parsing and falls through to populateList
                    // with whatever albaranes holds, which is empty on the first response, so the
                    // empty state is shown.
                    if(object.getString("status").equals("OK")){

                        JSONArray jsonArray = object.getJSONObject("results").getJSONArray("data");
                        JSONArray jsonArrayAnnex = null;
                        String reference = "";

                        for(int i = 0; i< jsonArray.length(); ++i){

                            AlbaranesSubastaItem item = new AlbaranesSubastaItem();

                            // Each field is copied only when the row has the key with a non-null
                            // value; otherwise the item keeps its default.
                            if(jsonArray.getJSONObject(i).getJSONObject("row").has("AlbaranesSubastaProducto") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("AlbaranesSubastaProducto")){
                                item.producto = jsonArray.getJSONObject(i).getJSONObject("row").getString("AlbaranesSubastaProducto");
                            }
                            if(jsonArray.getJSONObject(i).getJSONObject("row").has("AlbaranesSubastaArticulo") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("AlbaranesSubastaArticulo")){
                                item.articulo = jsonArray.getJSONObject(i).getJSONObject("row").getString("AlbaranesSubastaArticulo");
                            }
                            if(jsonArray.getJSONObject(i).getJSONObject("row").has("AlbaranesSubastaAlbaranes") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("AlbaranesSubastaAlbaranes")){
                                item.albaranes = jsonArray.getJSONObject(i).getJSONObject("row").getString("AlbaranesSubastaAlbaranes");
                            }
                            if(jsonArray.getJSONObject(i).getJSONObject("row").has("AlbaranesSubastaMedida") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("AlbaranesSubastaMedida")){
                                item.medida = jsonArray.getJSONObject(i).getJSONObject("row").getString("AlbaranesSubastaMedida");
                            }
                            if(jsonArray.getJSONObject(i).getJSONObject("row").has("AlbaranesSubastaImagen") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("AlbaranesSubastaImagen")){
                                item.imagen = jsonArray.getJSONObject(i).getJSONObject("row").getString("AlbaranesSubastaImagen");
                            }
                            if(jsonArray.getJSONObject(i).getJSONObject("row").has("AlbaranesSubastaCantidad") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("AlbaranesSubastaCantidad")){
                                item.cantidad = jsonArray.getJSONObject(i).getJSONObject("row").getString("AlbaranesSubastaCantidad");
                            }

                            // Rows are appended in the order the server sent them.
                            albaranes.add(item);
                        }

                        // A missing annex or serie array is logged and tolerated: jsonArrayAnnex
                        // stays null and no headers are built.
                        try{
                            jsonArrayAnnex = object.getJSONObject("results").getJSONObject("annex").getJSONArray("serie");
                        }catch (JSONException jex){
                            Log.e(TAG, "Error en JsonException, el error es  " + jex.getMessage());
                            jex.printStackTrace();
                        }

                        if(jsonArrayAnnex != null){

                            for (int i = 0; i < jsonArrayAnnex.length(); ++i) {

                                if (jsonArrayAnnex.getJSONObject(i).has("reference") && !jsonArrayAnnex.getJSONObject(i).isNull("reference")) {
                                    reference = jsonArrayAnnex.getJSONObject(i).getString("reference");
                                } else {
                                    reference = "";
                                }

                                // extra is read before the reference test. An entry without it
                                // therefore throws into the outer catch, even when its reference
                                // is not the one used, and all parsed data is discarded.
                                JSONArray extra = jsonArrayAnnex.getJSONObject(i).getJSONArray("extra");

                                // Only the AlbaranesSubastaResumenCabecera entry produces headers;
                                // each object in its extra array becomes one slider page.
                                if (reference.equals("AlbaranesSubastaResumenCabecera")) {

                                    for (int j = 0; j < extra.length(); j++) {
                                        CabeceraResumen cabeceraResumen = new CabeceraResumen();

                                        // Same rule as for rows: a header field is set only when
                                        // its key is present and not null.
                                        if (extra.getJSONObject(j).has("AlbaranesSubastaCabeceraMinFecha") && !extra.getJSONObject(j).isNull("AlbaranesSubastaCabeceraMinFecha")) {
                                            cabeceraResumen.minFecha = extra.getJSONObject(j).getString("AlbaranesSubastaCabeceraMinFecha");
                                        }

                                        if (extra.getJSONObject(j).has("AlbaranesSubastaCabeceraMaxFecha") && !extra.getJSONObject(j).isNull("AlbaranesSubastaCabeceraMaxFecha")) {
                                            cabeceraResumen.maxFecha = extra.getJSONObject(j).getString("AlbaranesSubastaCabeceraMaxFecha");
                                        }

                                        if (extra.getJSONObject(j).has("AlbaranesSubastaCabeceraAlbaranes") && !extra.getJSONObject(j).isNull("AlbaranesSubastaCabeceraAlbaranes")) {
                                            cabeceraResumen.albaranes = extra.getJSONObject(j).getString("AlbaranesSubastaCabeceraAlbaranes");
                                        }

                                        if (extra.getJSONObject(j).has("AlbaranesSubastaCabeceraCantidad") && !extra.getJSONObject(j).isNull("AlbaranesSubastaCabeceraCantidad")) {
                                            cabeceraResumen.cantidad = extra.getJSONObject(j).getString("AlbaranesSubastaCabeceraCantidad");
                                        }

                                        if (extra.getJSONObject(j).has("AlbaranesSubastaCabeceraMedida") && !extra.getJSONObject(j).isNull("AlbaranesSubastaCabeceraMedida")) {
                                            cabeceraResumen.medida = extra.getJSONObject(j).getString("AlbaranesSubastaCabeceraMedida");
                                        }

                                        headers.add(cabeceraResumen);
                                    }
                                }
                            }
                        }
                    }
                    // Runs for both OK and non-OK statuses.
                    populateList();
                } catch (Exception e) {
                    Log.e(TAG, "El error es " + e.getMessage());
                    e.printStackTrace();
                    albaranes.clear();
                    headers.clear();
                    populateList();
                }
            }
        }

    }

    @Override
    public void onError(RequestParams params, Exception e) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albaranes_subasta_resumen);

        // showLoader sets AppUtils.appState, which populateList uses once the response arrives, so
        // it must come before the request is fired.
        showLoader();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow enabled in initViews behaves like the back button.
        if(id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
