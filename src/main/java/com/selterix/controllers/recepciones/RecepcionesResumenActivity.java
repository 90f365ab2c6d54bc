/*
 * Shows the receptions summary: a swipeable slider of header totals with page dots above a list of
 * products, and opening a product's detail screen when a row is tapped. onCreate installs a
 * loading fragment, publishes it as AppUtils.appState and then sends one query built from the
 * SessionHolder's session and date range. The JSON response reaches onResponse, which fills the
 * articles and headers lists before showResults builds the list and slider. A parse failure, a
 * status other than "OK" or an empty data array all end in the loader's empty state.
 */
package com.selterix.controllers.recepciones;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.selterix.R;
import com.selterix.commons.utils.AppUtils;

import app.api.QueriesRequest;
import farm.records.CabeceraResumen;
import farm.records.Parcel;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.core.session.SessionHolder;
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;
import app.loading.SchedulerLauncher;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecepcionesResumenActivity extends AppCompatActivity implements NetworkListener {

    private static final String TAG = RecepcionesResumenActivity.class.getName();

    // INTERFAZ
    private LinearLayout summaryLayout;
    private ListView listView;

    /**
     * One entry per object in the "extra" array of the serie whose reference is
     * "AlbaranesResumenCabecera"; each becomes one slider page.
     */
    private ArrayList<CabeceraResumen> headers;
    private AlbaranesResumenAdapter listAdapter;
    private AlbaranesResumenSliderAdapter sliderAdapter;
    /**
     * One Parcel per data row; it backs the list adapter and is indexed directly by clicked
     * positions.
     */
    private ArrayList<Parcel> articles;

    // SLIDER
    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    /**
     * One dot per slider page, so dots.length equals dotCount.
     */
    private ImageView[] dots;
    private int dotCount;

    // LOADER
    private FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * Placed in fl_load by setupLoader and then reached through AppUtils.appState to hide content
     * or show the empty state.
     */
    private LoadingFragment loaderFragment = new LoadingFragment();


    /**
     * Gets view references, hides the summary until results arrive and starts the request. Must
     * run after setContentView and setupLoader, because the response ends in showResults, which
     * uses AppUtils.appState.
     */
    private void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Recepciones");

        articles = new ArrayList<>();

        this.listView = (ListView) findViewById(R.id.lvalbaranesResumen);
        this.summaryLayout = (LinearLayout) findViewById(R.id.ll_albaranesresumen);
        // Hidden until showResults decides whether there is anything to show.
        summaryLayout.setVisibility(View.GONE);

        this.headers = new ArrayList<>();
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        dotsLayout = (LinearLayout) findViewById(R.id.llSliderDots);

        // Sent last, once articles and headers exist, because the response writes into both.
        loadResumen();
    }

    /**
     * commit only schedules the transaction, but appState is assigned at once so showResults can
     * reach the loader when the response arrives.
     */
    private void setupLoader() {
        AppUtils.isEnabled = true;
        AppUtils.isActive = false;

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fl_load, loaderFragment);
        fragmentTransaction.commit();

        AppUtils.appState = loaderFragment;
    }

    /**
     * The response arrives in onResponse; errors go to ErrorResponseHandler.instance.
     */
    private void loadResumen() {
        SessionHolder holder = SessionHolder.instance;
        Log.e("PROVEEDOR ID SUJETOS:", holder.appState.userData.idProveedor );
        RequestParams params = new RequestParams();
        NetworkTask task = new QueriesRequest();
        params.addParam("token", holder.session.user.token);
        // The query id is looked up by name in the user's queryIds map and turned into text by
        // concatenation.
        params.addParam("idquery", holder.session.user.queryIds.get("SelterixAlbaranesResumen") + "");
        params.addParam("inicam", holder.appState.userData.fromDate);
        // The date range comes from the user data's fromDate and toDate.
        params.addParam("fincam", holder.appState.userData.toDate);
        params.addParam("proveedores", holder.data.user.proveedores);
        params.addParam("almacen", holder.session.user.warehouse);

        task.execute(params, this, ErrorResponseHandler.instance);

        Log.e(TAG, params.getUrl());
    }

    /**
     * Método que genera la el slider de la cabecera a partir de los datos recibidos del servicio
     */
    private void setupSlider(){
        sliderAdapter = new AlbaranesResumenSliderAdapter(this, headers);
        viewPager.setAdapter(sliderAdapter);

        // One dot per page the slider adapter reports; setMargins takes pixels, so each dot gets 8
        // px on its left and right.
        dotCount = sliderAdapter.getCount();
        dots = new ImageView[dotCount];

        for(int i = 0; i < dotCount; i++){
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.nonactive_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(8, 0, 8, 0);
            dotsLayout.addView(dots[i], params);
        }

        // The first dot starts active to match page 0. This needs at least one page, which
        // showResults ensures by calling this only when headers is non-empty.
        dots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}
            @Override
            public void onPageScrollStateChanged(int i) {}
            @Override
            public void onPageSelected(int i) {
                // Resets every dot before marking the selected one, so exactly one dot is active
                // after each page change.
                for (int cont = 0; cont < dotCount; cont++) {
                    dots[cont].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.nonactive_dot));
                }
                dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.active_dot));
            }
        });
    }

    private void showResults() {
        summaryLayout.setVisibility(View.VISIBLE);
        // The adapter is set even when articles is empty, so the list always has an adapter.
        listAdapter = new AlbaranesResumenAdapter(this, articles);
        listView.setAdapter(listAdapter);

        AppUtils.appState.hideContent();
        // No articles hides the summary again and shows the loader's empty state in place of the
        // list.
        if(articles.isEmpty()){
            summaryLayout.setVisibility(View.GONE);
            AppUtils.appState.showEmptyState();
        }
        else {

            if(!headers.isEmpty()) {
                setupSlider();
                // A single header page needs no page indicator, so the dots are removed.
                if(headers.size() <= 1)
                    dotsLayout.setVisibility(View.GONE);
            }

            // The clicked position indexes articles directly, because the adapter was built from
            // the same list.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Passes the product's code and name as extras; FLAG_ACTIVITY_SINGLE_TOP
                    // reuses the product screen if it is already on top.
                    startActivity(new Intent(getApplicationContext(), RecepcionesProductoActivity.class)
                            .putExtra("articuloCodigo", articles.get(position).getArticulo())
                            .putExtra("articuloNombre", articles.get(position).getProducto())
                            .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                }
            });
        }
    }

    /*-------------------------------------------------------------
    | Listeners
    *------------------------------------------------------------- */

    @Override
    public void onResponse(RequestParams params, Object results) {
        // Only string results from a QueriesRequest are handled; anything else is ignored without
        // touching the loader.
        if (!params.isCaller(QueriesRequest.class) || !(results instanceof String)) return;

        try {

            String response = (String) results;
            JSONObject jsonObject = new JSONObject(response);

            String strStatus = jsonObject.getString("status");

            // A status other than "OK" skips parsing but still reaches showResults, so the empty
            // state is shown.
            if(strStatus.equals("OK")) {

                JSONObject objresults = jsonObject.getJSONObject("results");

                JSONArray jsonArray = objresults.getJSONArray("data");

                for (int i = 0; i < jsonArray.length(); i++) {
                    Parcel p = new Parcel();

                    // Each field is copied only when the key exists and is not JSON null; missing
                    // keys leave the Parcel's default for that field.
                    if (jsonArray.getJSONObject(i).getJSONObject("row").has("AlbaranesResumenArticulo") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("AlbaranesResumenArticulo")){
                        p.setArticulo(jsonArray.getJSONObject(i).getJSONObject("row").getString("AlbaranesResumenArticulo"));
                    }

                    if (jsonArray.getJSONObject(i).getJSONObject("row").has("AlbaranesResumenProducto") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("AlbaranesResumenProducto")){
                        p.setProducto(jsonArray.getJSONObject(i).getJSONObject("row").getString("AlbaranesResumenProducto"));
                    }

                    if (jsonArray.getJSONObject(i).getJSONObject("row").has("AlbaranesResumenImagen") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("AlbaranesResumenImagen")){
                        p.setImagen(jsonArray.getJSONObject(i).getJSONObject("row").getString("AlbaranesResumenImagen"));
                    }

                    if (jsonArray.getJSONObject(i).getJSONObject("row").has("AlbaranesResumenCantidad") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("AlbaranesResumenCantidad")){
                        p.setCantidad(jsonArray.getJSONObject(i).getJSONObject("row").getString("AlbaranesResumenCantidad"));
                    }

                    if (jsonArray.getJSONObject(i).getJSONObject("row").has("AlbaranesResumenMedida") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("AlbaranesResumenMedida")){
                        p.setMedida(jsonArray.getJSONObject(i).getJSONObject("row").getString("AlbaranesResumenMedida"));
                    }

                    if (jsonArray.getJSONObject(i).getJSONObject("row").has("AlbaraneResumenAlbaranes") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("AlbaraneResumenAlbaranes")){
                        p.setNumeroAlbaranes(jsonArray.getJSONObject(i).getJSONObject("row").getString("AlbaraneResumenAlbaranes"));
                    }

                    articles.add(p);
                }

                JSONArray jsonArrayAnnex = null;
                // The annex is optional: a missing "annex" or "serie" is logged and the list is
                // still shown without a slider.
                try {
                    jsonArrayAnnex = objresults.getJSONObject("annex").getJSONArray("serie");
                }
                catch (JSONException e){
                    Log.e(TAG, "Error en JsonException, el error es  " + e.getMessage());
                    e.printStackTrace();
                }

                if(jsonArrayAnnex != null) {
                    for (int i = 0; i < jsonArrayAnnex.length(); i++) {

                        String reference = "";

                        if (jsonArrayAnnex.getJSONObject(i).has("reference") && !jsonArrayAnnex.getJSONObject(i).isNull("reference")) {
                            reference = jsonArrayAnnex.getJSONObject(i).getString("reference");
                        }

                        // Every serie entry must carry an "extra" array, whatever its reference.
                        // Otherwise the exception reaches the outer catch, which shows the empty
                        // state.
                        JSONArray jsonArrayExtra = jsonArrayAnnex.getJSONObject(i).getJSONArray("extra");
                        // Only the serie with this reference produces headers; each object in its
                        // extra array becomes one CabeceraResumen.
                        if (reference.equals("AlbaranesResumenCabecera")) {
                            for (int j = 0; j < jsonArrayExtra.length(); j++) {

                                CabeceraResumen header = new CabeceraResumen();

                                if (jsonArrayExtra.getJSONObject(j).has("AlbaranesResumenCabeceraMinFecha") && !jsonArrayExtra.getJSONObject(j).isNull("AlbaranesResumenCabeceraMinFecha")) {
                                    header.minFecha = jsonArrayExtra.getJSONObject(j).getString("AlbaranesResumenCabeceraMinFecha");
                                }

                                if (jsonArrayExtra.getJSONObject(j).has("AlbaranesResumenCabeceraMaxFecha") && !jsonArrayExtra.getJSONObject(j).isNull("AlbaranesResumenCabeceraMaxFecha")) {
                                    header.maxFecha = jsonArrayExtra.getJSONObject(j).getString("AlbaranesResumenCabeceraMaxFecha");
                                }

                                if (jsonArrayExtra.getJSONObject(j).has("AlbaranesResumenCabeceraAlbaranes") && !jsonArrayExtra.getJSONObject(j).isNull("AlbaranesResumenCabeceraAlbaranes")) {
                                    header.albaranes = jsonArrayExtra.getJSONObject(j).getString("AlbaranesResumenCabeceraAlbaranes");
                                }

                                if (jsonArrayExtra.getJSONObject(j).has("AlbaranesResumenCabeceraCantidad") && !jsonArrayExtra.getJSONObject(j).isNull("AlbaranesResumenCabeceraCantidad")) {
                                    header.cantidad = jsonArrayExtra.getJSONObject(j).getString("AlbaranesResumenCabeceraCantidad");
                                }

                                if (jsonArrayExtra.getJSONObject(j).has("AlbaranesResumenCabeceraMedida") && !jsonArrayExtra.getJSONObject(j).isNull("AlbaranesResumenCabeceraMedida")) {
                                    header.medida = jsonArrayExtra.getJSONObject(j).getString("AlbaranesResumenCabeceraMedida");
                                }
                                headers.add(header);
                            }
                        }
                    }
                }
            }

            // Runs after both the data rows and the headers are parsed, so the list and the slider
            // are built in one pass.
            showResults();

        } catch (Exception e) {
            Log.e(TAG, "El error es " + e.getMessage());
            e.printStackTrace();
            // Rows parsed before the failure are discarded, so the empty state shows instead of a
            // partial list.
            articles.clear();
            showResults();
        }

    }

    /**
     * Oyente general de eventos de error.
     */
    @Override
    public void onError(RequestParams params, Exception e) {
    }

    /*-------------------------------------------------------------
    | Overriden Activity Methods
    *------------------------------------------------------------- */

    @Override
    public void onBackPressed() {
        // SchedulerLauncher.handleExit runs before the default back handling finishes the
        // activity.
        SchedulerLauncher.handleExit();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must exist before setupLoader, because the loader replaces the fl_load
        // container inside it.
        setContentView(R.layout.activity_recepciones_resumen);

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
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up goes through onBackPressed, so it takes the same exit path as the back
                // button.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
