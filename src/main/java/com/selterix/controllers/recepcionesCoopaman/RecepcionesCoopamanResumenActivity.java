/*
 * Requests a summary query for the session user and shows the reply as swipeable header cards
 * above a product list. onCreate installs the loading fragment and then runs initViews, which ends
 * by sending the query. onResponse parses the JSON rows into albaranes and the annex headers into
 * cabeceras, then showList hands both lists to their adapters or switches to the empty state. The
 * two lists and the dots array are fields shared by the response handler, showList and setupPager.
 * Tapping a product opens RecepcionesCoopamanProductoActivity with that row's image, article code
 * and name.
 */
package com.selterix.controllers.recepcionesCoopaman;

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
import com.selterix.controllers.recepciones.AlbaranesResumenAdapter;
import com.selterix.controllers.recepciones.AlbaranesResumenSliderAdapter;
import com.selterix.controllers.recepciones.RecepcionesResumenActivity;

import app.api.QueriesRequest;
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;
import app.loading.SchedulerLauncher;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import farm.records.CabeceraResumen;
import farm.records.Parcel;
import app.core.session.SessionHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecepcionesCoopamanResumenActivity extends AppCompatActivity implements NetworkListener {

    private static final String TAG = RecepcionesResumenActivity.class.getName();
    private FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * A single LoadingFragment instance is placed in fl_load by setupLoader and later reached
     * through AppUtils.appState by showList.
     */
    private LoadingFragment loadingFragment = new LoadingFragment();
    private AlbaranesResumenAdapter listAdapter;
    private ListView listView;
    private LinearLayout summaryLayout;
    /**
     * cabeceras holds one CabeceraResumen per extra of the matching annex serie entry and feeds
     * the pager; albaranes holds one Parcel per result row and feeds the list.
     */
    private ArrayList<CabeceraResumen> cabeceras;
    private ArrayList<Parcel> albaranes;
    private ViewPager pager;
    private AlbaranesResumenSliderAdapter pagerAdapter;
    private LinearLayout dotsLayout;
    /**
     * dots[i] is the indicator for pager page i, and dotCount is fixed when setupPager runs.
     */
    private ImageView[] dots;
    private int dotCount;

    private void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Recepciones");
        // Both lists are created empty before requestSummary, because onResponse appends to them
        // and showList reads them.
        albaranes = new ArrayList<>();
        listView = findViewById(R.id.lvalbaranesResumen);
        summaryLayout = findViewById(R.id.ll_albaranesresumen);
        // The summary block stays hidden until showList runs after a reply.
        summaryLayout.setVisibility(View.GONE);
        cabeceras = new ArrayList<>();
        pager = findViewById(R.id.viewPager);
        dotsLayout = findViewById(R.id.llSliderDots);

        // The request is sent last, so every view and list the response handler touches is already
        // set.
        requestSummary();
    }

    private void setupLoader() {
        AppUtils.isActive = true;
        AppUtils.isEnabled = false;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_load, loadingFragment);
        // commit schedules the replacement rather than running it immediately.
        transaction.commit();
        // Storing the fragment here lets showList later call hideContent or showEmptyState on it.
        AppUtils.appState = loadingFragment;
    }

    private void requestSummary(){
        NetworkTask albaranesResumen;

        RequestParams params = new RequestParams();
        albaranesResumen = new QueriesRequest();

        // The token and query id come from session.user, while almacen and codigo come from
        // appState.user, a separate session object.
        params.addParam("token", SessionHolder.instance.session.user.token);
        params.addParam("idquery", SessionHolder.instance.session.user.queryIds.get("SelterixCoopamanRecepcionesResumen") + "");
        // inicam is characters 2 and 3 of the campaign code, so "AB2425" sends "24"; a code
        // shorter than four characters throws StringIndexOutOfBoundsException.
        params.addParam("inicam", (SessionHolder.instance.session.user.campaignCode.substring(2,4)));
        params.addParam("almacen", AppUtils.mapCodeToPrefix(SessionHolder.instance.appState.user.code));
        // codigo is the user code from index 7 onward, so a ten-character code sends its last
        // three characters, a seven-character one sends an empty string, and a shorter one throws.
        params.addParam("codigo", SessionHolder.instance.appState.user.code.substring(7));
        // This activity is passed as the NetworkListener whose onResponse handles the reply.
        albaranesResumen.execute(params, this, ErrorResponseHandler.instance);
        // The full request URL is logged at error level.
        Log.e(TAG, params.getUrl());
    }

    private void setupPager(){
        pagerAdapter = new AlbaranesResumenSliderAdapter(this, cabeceras);
        pager.setAdapter(pagerAdapter);
        // The dot count is taken from the pager adapter, and one dot is created per page.
        dotCount = pagerAdapter.getCount();
        dots = new ImageView[dotCount];
        for(int i = 0; i < dotCount; i++){
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.nonactive_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Margins are in pixels: 8 on the left and right, none above or below.
            params.setMargins(8, 0, 8, 0);

            dotsLayout.addView(dots[i], params);
        }

        // The first page starts marked; setupPager is only called from showList when cabeceras is
        // non-empty.
        dots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));

        // Marca como activo el punto de la página seleccionada
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every dot is reset before the selected one is marked, so with three pages,
                // selecting page 1 leaves dots 0 and 2 inactive.
                for(int i = 0; i< dotCount; i++){
                    dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.nonactive_dot));
                }

                dots[position].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));
            }
        });

    }

    private void showList() {
        // The summary block is shown before the emptiness check and hidden again if there are no
        // rows.
        summaryLayout.setVisibility(View.VISIBLE);
        listAdapter = new AlbaranesResumenAdapter(this, albaranes);
        listView.setAdapter(listAdapter);
        // The loading fragment's content is hidden in both branches, and the empty state is shown
        // only when no rows were parsed.
        AppUtils.appState.hideContent();
        if (albaranes.isEmpty()) {
            summaryLayout.setVisibility(View.GONE);
            AppUtils.appState.showEmptyState();
        } else {

            // Without header cards the pager and dots are left unset; with exactly one card, the
            // dots row is hidden.
            if(!cabeceras.isEmpty()){
                setupPager();

                if(cabeceras.size() <= 1){
                    dotsLayout.setVisibility(View.GONE);
                }
            }

            // The click position i indexes albaranes directly, which lines up because the adapter
            // was built from that same list and no header rows are added.
            listView.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick (AdapterView < ? > adapter, View view,int i, long l){

                            // The extras read fields that onResponse filled: imagen holds
                            // AlbaranesResumenImagen, articulo holds AlbaranesResumenArticulo and
                            // producto holds AlbaranesResumenProducto.
                            startActivity(new Intent(getApplicationContext(), RecepcionesCoopamanProductoActivity.class)
                                    .putExtra("imagenURL", albaranes.get(i).getImagen())
                                    .putExtra("articuloCodigo", albaranes.get(i).getArticulo())
                                    .putExtra("articuloNombre", albaranes.get(i).getProducto())
                                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        }
                    }
            );
        }
    }

    /**
     * Only String responses from QueriesRequest are handled; anything else is ignored. A status
     * other than "OK" leaves both lists empty, and showList then shows the empty state. Any
     * exception during parsing is logged, the parsed rows are dropped and showList shows the empty
     * state.
     */
    @Override
    public void onResponse(RequestParams params, Object response) {
        if (params.isCaller(QueriesRequest.class)) {
            if (response instanceof String) {
                try {
                    JSONObject body = new JSONObject((String) response);
                    // A missing status key throws JSONException, which the outer catch turns into
                    // the empty state.
                    if (body.getString("status").equals("OK")) {
                        JSONArray jsonArray = body.getJSONObject("results").getJSONArray("data");
                        // Each data row becomes one Parcel. Every field is optional and is set
                        // only when its key is present and not JSON null, so absent fields keep
                        // the Parcel's defaults.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Parcel albaranNuevo = new Parcel();

                            if(jsonArray.getJSONObject(i).getJSONObject("row").has("AlbaranesResumenArticulo") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("AlbaranesResumenArticulo")){
                                albaranNuevo.setArticulo(jsonArray.getJSONObject(i).getJSONObject("row").getString("AlbaranesResumenArticulo"));
                            }

                            if(jsonArray.getJSONObject(i).getJSONObject("row").has("AlbaranesResumenProducto") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("AlbaranesResumenProducto")){
                                albaranNuevo.setProducto(jsonArray.getJSONObject(i).getJSONObject("row").getString("AlbaranesResumenProducto"));
                            }

                            if(jsonArray.getJSONObject(i).getJSONObject("row").has("AlbaranesResumenImagen") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("AlbaranesResumenImagen")){
                                albaranNuevo.setImagen(jsonArray.getJSONObject(i).getJSONObject("row").getString("AlbaranesResumenImagen"));
                            }

                            if(jsonArray.getJSONObject(i).getJSONObject("row").has("AlbaranesResumenCantidad") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("AlbaranesResumenCantidad")){
                                albaranNuevo.setCantidad(jsonArray.getJSONObject(i).getJSONObject("row").getString("AlbaranesResumenCantidad"));
                            }

                            if(jsonArray.getJSONObject(i).getJSONObject("row").has("AlbaranesResumenMedida") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("AlbaranesResumenMedida")){
                                albaranNuevo.setMedida(jsonArray.getJSONObject(i).getJSONObject("row").getString("AlbaranesResumenMedida"));
                            }

                            if(jsonArray.getJSONObject(i).getJSONObject("row").has("AlbaraneResumenAlbaranes") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("AlbaraneResumenAlbaranes")){
                                albaranNuevo.setNumeroAlbaranes(jsonArray.getJSONObject(i).getJSONObject("row").getString("AlbaraneResumenAlbaranes"));
                            }

                            // Rows are appended to the list created in initViews, so a second
                            // reply would add to it rather than replace it.
                            albaranes.add(albaranNuevo);
                        }

                        JSONArray series = null;
                        // A missing annex or serie is caught on its own here, so the rows still
                        // show, only without header cards.
                        try {
                            series = body.getJSONObject("results").getJSONObject("annex").getJSONArray("serie");
                        }catch (JSONException e){
                            Log.e(TAG, "Error en JsonException, el error es  "+e.getMessage());
                            e.printStackTrace();
                        }

                        if(series != null){
                            for(int i = 0; i<series.length(); i++){
                                // An entry without a usable reference keeps the empty key and
                                // produces no headers.
                                String key = "";

                                if(series.getJSONObject(i).has("reference") && !series.getJSONObject(i).isNull("reference")){
                                    key = series.getJSONObject(i).getString("reference");
                                }

                                // Every serie entry must carry "extra", even ones that are
                                // skipped. A missing array throws, and the outer catch then shows
                                // the empty state.
                                JSONArray extras = series.getJSONObject(i).getJSONArray("extra");

                                // Only entries tagged CoopamanRecepcionesResumenCabecera produce
                                // headers. Each of their extra objects becomes one
                                // CabeceraResumen, so two extras give two pager pages.
                                if(key.equals("CoopamanRecepcionesResumenCabecera")) {

                                    for (int ext = 0; ext < extras.length(); ext++) {
                                        CabeceraResumen cabecera = new CabeceraResumen();

                                        if(extras.getJSONObject(ext).has("AlbaranesResumenCabeceraMinFecha") && !extras.getJSONObject(ext).isNull("AlbaranesResumenCabeceraMinFecha")){
                                            cabecera.minFecha = extras.getJSONObject(ext).getString("AlbaranesResumenCabeceraMinFecha");
                                        }

                                        if(extras.getJSONObject(ext).has("AlbaranesResumenCabeceraMaxFecha") && !extras.getJSONObject(ext).isNull("AlbaranesResumenCabeceraMaxFecha")){
                                            cabecera.maxFecha = extras.getJSONObject(ext).getString("AlbaranesResumenCabeceraMaxFecha");
                                        }

                                        if(extras.getJSONObject(ext).has("AlbaranesResumenCabeceraAlbaranes") && !extras.getJSONObject(ext).isNull("AlbaranesResumenCabeceraAlbaranes")){
                                            cabecera.albaranes = extras.getJSONObject(ext).getString("AlbaranesResumenCabeceraAlbaranes");
                                        }

                                        if(extras.getJSONObject(ext).has("AlbaranesResumenCabeceraCantidad") && !extras.getJSONObject(ext).isNull("AlbaranesResumenCabeceraCantidad")){
                                            cabecera.cantidad = extras.getJSONObject(ext).getString("AlbaranesResumenCabeceraCantidad");
                                        }

                                        if(extras.getJSONObject(ext).has("AlbaranesResumenCabeceraMedida") && !extras.getJSONObject(ext).isNull("AlbaranesResumenCabeceraMedida")){
                                            cabecera.medida = extras.getJSONObject(ext).getString("AlbaranesResumenCabeceraMedida");
                                        }

                                        cabeceras.add(cabecera);
                                    }
                                }
                            }
                        }
                    }
                    // showList runs for every String reply that parses, including a non-OK status,
                    // so the loader gives way to either the list or the empty state.
                    showList();
                } catch (Exception e) {
                    Log.e(TAG, "El error es " + e.getMessage());
                    e.printStackTrace();
                    // Parsing stops at the failure and cabeceras keeps whatever was added before
                    // it, but showList still shows the empty state because albaranes is now empty.
                    albaranes.clear();
                    showList();
                }
            }
        }
    }

    @Override
    public void onError(RequestParams params, Exception error) {
    }

    @Override
    public void onBackPressed() {
        // SchedulerLauncher.handleExit runs before the activity finishes, and the Up button also
        // routes through here.
        SchedulerLauncher.handleExit();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recepciones_resumen);

        // The loader must be installed before initViews, since initViews sends the request whose
        // reply reaches the loader through AppUtils.appState.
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
            // The action-bar Up arrow enabled in initViews is handled like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
