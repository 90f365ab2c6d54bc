/*
 * Fetches a classification summary from a remote query and shows it as a list of products, with an
 * optional slider of header entries above it. onCreate shows a loading fragment and then
 * initViews, which hides the content and sends the request; the reply arrives in onResponse.
 * onResponse turns each data row into a ClasificacionResumen in items and each "extra" entry of
 * the annex serie with reference "MuestreoResumenCabecera" into a ClasificacionCabecera in series,
 * then calls populateList. populateList hides the loading view through the static
 * AppUtils.appState that showLoading set, and shows either the empty state or the list and slider.
 * Tapping a product opens ClasificacionesProductoActivity with that product's id, name and average
 * price text.
 */
package com.selterix.controllers.clasificaciones;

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

import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.api.QueriesRequest;
import app.core.session.SessionHolder;
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;
import app.loading.SchedulerLauncher;
import farm.records.ClasificacionCabecera;
import farm.records.ClasificacionResumen;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClasificacionesResumenActivity extends AppCompatActivity implements NetworkListener {

    private FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * One loading fragment per activity; showLoading puts it into R.id.fl_load and stores it in
     * AppUtils.appState, which populateList later calls to hide it or to show the empty state.
     */
    private LoadingFragment loadingFragment = new LoadingFragment();

    private static final String TAG = ClasificacionesResumenActivity.class.getName();
    private ClasificacionesResumenAdapter listAdapter;
    private ClasificacionesResumenSliderAdapter pagerAdapter;
    private LinearLayout dotsLayout, contentLayout;
    private ViewPager viewPager;
    /**
     * One indicator per slider page, sized from the pager adapter's count in setupPager and
     * indexed by page position.
     */
    private ImageView[] dots;
    private ListView listView;
    /**
     * Filled in response order by onResponse; list row positions index straight into it because
     * the list adapter is built over this same list.
     */
    private ArrayList<ClasificacionResumen> items;
    /**
     * Header entries for the slider, taken only from annex serie entries with the matching
     * reference.
     */
    private ArrayList<ClasificacionCabecera> series;
    /**
     * Page count captured when the pager is built; the page-change listener loops over this many
     * dots.
     */
    private int dotCount;

    /**
     * Requires a theme that provides an action bar, otherwise getSupportActionBar returns null and
     * the first call throws.
     */
    private void initViews(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Clasificaciones");
        // Both lists are created before loadData so that onResponse always has lists to append to.
        items = new ArrayList<ClasificacionResumen>();
        listView = (ListView) findViewById(R.id.lvmuestreoresumen);
        contentLayout = (LinearLayout) findViewById(R.id.llmuestreoresumen);
        // Stays hidden until populateList decides between showing the list and showing the empty
        // state.
        contentLayout.setVisibility(View.GONE);

        series = new ArrayList<ClasificacionCabecera>();
        viewPager = (ViewPager) findViewById(R.id.viewPagerMR);
        dotsLayout = (LinearLayout) findViewById(R.id.llSliderDotsMR);
        
        // Sent last, after every view and list this activity reads in onResponse and populateList
        // has been set up.
        loadData();
    }

    private void showLoading(){
        // Global flags on AppUtils shared with other screens; they are set here together with
        // appState while the request is in flight.
        AppUtils.isActive = true;
        AppUtils.isEnabled = false;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_load, loadingFragment);
        transaction.commit();
        // populateList relies on this being set before the response arrives, since it calls
        // hideContent and showEmptyState on it.
        AppUtils.appState = loadingFragment;
    }

    /**
     * Builds the request from the session: the token, a query id, the date range from
     * appState.userData and the proveedores value. The QueriesRequest runs with this activity as
     * listener, so success comes back through onResponse, and ErrorResponseHandler.instance is
     * passed as the error handler.
     */
    private void loadData(){
        RequestParams requestParams = new RequestParams();
        NetworkTask queriesRequest = new QueriesRequest();

        SessionHolder userManager = SessionHolder.instance;
        requestParams.addParam("token",userManager.session.user.token);

        // The query id depends on whether the summary includes the "Des" variant
        if(userManager.appState.user.destrio){
            requestParams.addParam("idquery",""+userManager.session.user.queryIds.get("SelterixMuestreoResumen"));
        } else {
            requestParams.addParam("idquery",""+userManager.session.user.queryIds.get("SelterixMuestreoResumenSinDes"));
        }

        // Date range goes out as the inicam and fincam parameters, using the stored fromDate and
        // toDate values exactly as they are.
        requestParams.addParam("inicam",userManager.appState.userData.fromDate);
        requestParams.addParam("fincam",userManager.appState.userData.toDate);
        requestParams.addParam("proveedores",userManager.data.user.proveedores);

        queriesRequest.execute(requestParams, this, ErrorResponseHandler.instance);
    }

    /**
     * Page count comes from the slider adapter, not from series directly. dots[0] below needs at
     * least one page, and populateList calls this only when series is non-empty.
     */
    private void setupPager(){
        pagerAdapter = new ClasificacionesResumenSliderAdapter(this,series);
        viewPager.setAdapter(pagerAdapter);
        dotCount = pagerAdapter.getCount();
        dots = new ImageView[dotCount];
        // One indicator dot per slider page
        for (int m = 0; m < dotCount; m++) {
            dots[m] = new ImageView(this);
            dots[m].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.nonactive_dot));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            // LinearLayout margins are in pixels, so the 8-pixel gap looks different on screens of
            // different density.
            layoutParams.setMargins(8, 0, 8, 0);
            dotsLayout.addView(dots[m], layoutParams);
        }
        // The pager opens on page 0, so the first dot starts active.
        dots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every dot is reset before the selected one is lit, so exactly one stays active
                // after each page change.
                for (int m = 0; m < dotCount; m++) {
                    dots[m].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.nonactive_dot));
                }
                dots[position].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));
            }
        });
    }

    /**
     * Must run after onResponse has filled items and series. The content is shown and the adapter
     * set first, then the loading view is hidden through AppUtils.appState. An empty result hides
     * the content again and shows the empty state; otherwise the slider is built when there are
     * header entries, and row clicks are wired up.
     */
    private void populateList(){
        contentLayout.setVisibility(View.VISIBLE);
        listAdapter = new ClasificacionesResumenAdapter(this,items);
        listView.setAdapter(listAdapter);
        AppUtils.appState.hideContent();

        if(items.isEmpty()){
            contentLayout.setVisibility(View.GONE);
            AppUtils.appState.showEmptyState();
        } else {
            if(!series.isEmpty()){
                setupPager();
                // With a single header entry the slider still shows, but its lone indicator dot is
                // hidden.
                if(series.size()<=1){
                    dotsLayout.setVisibility(View.GONE);
                }
            }

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Passes the tapped product's id, name and average price text as extras under
                    // the muestreo* keys the product screen reads; position indexes items, the
                    // list behind the adapter.
                    startActivity(new Intent(getApplicationContext(), ClasificacionesProductoActivity.class)
                            .putExtra("muestreoIDArticulo",items.get(position).idArticulo)
                            .putExtra("muestreoProducto",items.get(position).producto)
                            .putExtra("muestreoPrecioMedioTexto",items.get(position).precioMedioTexto)
                    );
                }
            });
        }
    }

    @Override
    public void onResponse(RequestParams requestParams, Object response) {
        // Handles only replies to QueriesRequest that arrive as a String; any other caller or
        // response type is ignored and the loading view stays.
        if (requestParams.isCaller(QueriesRequest.class)) {
            if(response instanceof String){
                try {
                    String responseString = (String) response;
                    JSONObject jObj = new JSONObject(responseString);

                    // Only a status of "OK" leads to parsing and populateList. A different status,
                    // or JSON missing status, results, data or a row object, ends without
                    // populateList, and the loading view remains.
                    if(jObj.getString("status").equals("OK")){
                        JSONObject results = jObj.getJSONObject("results");
                        JSONArray array = results.getJSONArray("data");

                        // Each data element must hold a "row" object. Every field is copied only
                        // when its key is present and not JSON null, otherwise the
                        // ClasificacionResumen keeps its default for that field.
                        for (int j=0;j<array.length();j++) {
                            ClasificacionResumen clasificacionResumen = new ClasificacionResumen();

                            if(array.getJSONObject(j).getJSONObject("row").has("MuestreoIDArticulo")){
                                if(!array.getJSONObject(j).getJSONObject("row").isNull("MuestreoIDArticulo")){
                                    clasificacionResumen.idArticulo = array.getJSONObject(j).getJSONObject("row").getString("MuestreoIDArticulo");
                                }
                            }
                            if(array.getJSONObject(j).getJSONObject("row").has("MuestreoCodigo")){
                                if(!array.getJSONObject(j).getJSONObject("row").isNull("MuestreoCodigo")){
                                    String muestreoCodigo = array.getJSONObject(j).getJSONObject("row").getString("MuestreoCodigo");
                                }
                            }
                            if(array.getJSONObject(j).getJSONObject("row").has("MuestreoProducto")){
                                if(!array.getJSONObject(j).getJSONObject("row").isNull("MuestreoProducto")){
                                    clasificacionResumen.producto = array.getJSONObject(j).getJSONObject("row").getString("MuestreoProducto");
                                }
                            }
                            if(array.getJSONObject(j).getJSONObject("row").has("MuestreoPrecioTexto")){
                                if(!array.getJSONObject(j).getJSONObject("row").isNull("MuestreoPrecioTexto")){
                                    clasificacionResumen.precioTexto = array.getJSONObject(j).getJSONObject("row").getString("MuestreoPrecioTexto");
                                }
                            }
                            // Numeric fields sit in their own try, so a bad value loses only that
                            // field. getDouble also accepts numeric strings, e.g. "12.5" gives
                            // 12.5, while "abc" throws and precioValor keeps its default.
                            if(array.getJSONObject(j).getJSONObject("row").has("MuestreoPrecioValor")){
                                if(!array.getJSONObject(j).getJSONObject("row").isNull("MuestreoPrecioValor")){
                                    try {
                                        Double muestreoPrecioValor = array.getJSONObject(j).getJSONObject("row").getDouble("MuestreoPrecioValor");
                                        clasificacionResumen.precioValor = muestreoPrecioValor;
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if(array.getJSONObject(j).getJSONObject("row").has("MuestreoUnidadesMedida")){
                                if(!array.getJSONObject(j).getJSONObject("row").isNull("MuestreoUnidadesMedida")){
                                    clasificacionResumen.unidadMedida = array.getJSONObject(j).getJSONObject("row").getString("MuestreoUnidadesMedida");
                                }
                            }
                            if(array.getJSONObject(j).getJSONObject("row").has("MuestreoImagen")){
                                if(!array.getJSONObject(j).getJSONObject("row").isNull("MuestreoImagen")){
                                    clasificacionResumen.imagen = array.getJSONObject(j).getJSONObject("row").getString("MuestreoImagen");
                                }
                            }
                            if(array.getJSONObject(j).getJSONObject("row").has("MuestreoFacturadoTexto")){
                                if(!array.getJSONObject(j).getJSONObject("row").isNull("MuestreoFacturadoTexto")){
                                    clasificacionResumen.facturadoTexto = array.getJSONObject(j).getJSONObject("row").getString("MuestreoFacturadoTexto");
                                }
                            }
                            if(array.getJSONObject(j).getJSONObject("row").has("MuestreoFacturadoValor")){
                                if(!array.getJSONObject(j).getJSONObject("row").isNull("MuestreoFacturadoValor")){
                                    try {
                                        Double muestreoFacturadoValor = array.getJSONObject(j).getJSONObject("row").getDouble("MuestreoFacturadoValor");
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if(array.getJSONObject(j).getJSONObject("row").has("MuestreoSinFacturarTexto")){
                                if(!array.getJSONObject(j).getJSONObject("row").isNull("MuestreoSinFacturarTexto")){
                                    clasificacionResumen.sinFacturarTexto = array.getJSONObject(j).getJSONObject("row").getString("MuestreoSinFacturarTexto");
                                }
                            }
                            if(array.getJSONObject(j).getJSONObject("row").has("MuestreoSinFacturarValor")){
                                if(!array.getJSONObject(j).getJSONObject("row").isNull("MuestreoSinFacturarValor")){
                                    try {
                                        Double muestreosinFacturarValor = array.getJSONObject(j).getJSONObject("row").getDouble("MuestreoSinFacturarValor");
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if(array.getJSONObject(j).getJSONObject("row").has("MuestreoCantidadTotalTexto")){
                                if(!array.getJSONObject(j).getJSONObject("row").isNull("MuestreoCantidadTotalTexto")){
                                    clasificacionResumen.cantidadTotalTexto = array.getJSONObject(j).getJSONObject("row").getString("MuestreoCantidadTotalTexto");
                                }
                            }
                            if(array.getJSONObject(j).getJSONObject("row").has("MuestreoCantidadTotalValor")){
                                if(!array.getJSONObject(j).getJSONObject("row").isNull("MuestreoCantidadTotalValor")){
                                    try {
                                        Double muestreoCantidadTotalValor = array.getJSONObject(j).getJSONObject("row").getDouble("MuestreoCantidadTotalValor");
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if(array.getJSONObject(j).getJSONObject("row").has("MuestreoPrecioMedioTexto")){
                                if(!array.getJSONObject(j).getJSONObject("row").isNull("MuestreoPrecioMedioTexto")){
                                    clasificacionResumen.precioMedioTexto = array.getJSONObject(j).getJSONObject("row").getString("MuestreoPrecioMedioTexto");
                                }
                            }
                            if(array.getJSONObject(j).getJSONObject("row").has("MuestreoPrecioMedioValor")){
                                if(!array.getJSONObject(j).getJSONObject("row").isNull("MuestreoPrecioMedioValor")){
                                    try {
                                        Double muestreoPrecioMedioValor = array.getJSONObject(j).getJSONObject("row").getDouble("MuestreoPrecioMedioValor");
                                        clasificacionResumen.precioMedioValor = muestreoPrecioMedioValor;
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // Every data element becomes a list row, even when none of its fields
                            // were present.
                            items.add(clasificacionResumen);
                        }

                        // The annex block is optional: a missing annex or serie is logged,
                        // seriesarray stays null, and the list still shows without header entries
                        // or slider.
                        JSONArray seriesarray = null;
                        try {
                            seriesarray = results.getJSONObject("annex").getJSONArray("serie");
                        } catch (JSONException e) {
                            Log.e(TAG,"Error en JsonException, el error es  " +e.getMessage());
                            e.printStackTrace();
                        }

                        if(seriesarray!=null) {
                            for (int x = 0; x < seriesarray.length(); x++) {
                                // Defaults to "" so an absent or null reference does not match
                                // below and its entry is skipped, instead of throwing on equals.
                                String reference ="";
                                if (seriesarray.getJSONObject(x).has("reference")) {
                                    if (!seriesarray.getJSONObject(x).isNull("reference")) {
                                        reference = seriesarray.getJSONObject(x).getString("reference");
                                    }
                                }

                                // Read for every serie entry, even ones whose reference does not
                                // match. An entry without "extra" throws, and the outer catch ends
                                // parsing without calling populateList.
                                JSONArray extraarray = seriesarray.getJSONObject(x).getJSONArray("extra");

                                // Each object in this entry's extra array becomes one
                                // ClasificacionCabecera in series, in array order.
                                if(reference.equals("MuestreoResumenCabecera")){
                                    for (int y=0;y<extraarray.length();y++) {
                                        ClasificacionCabecera clasificacionCabecera = new ClasificacionCabecera();

                                        if(extraarray.getJSONObject(y).has("MuestreoFechaDesde")){
                                            if(!extraarray.getJSONObject(y).isNull("MuestreoFechaDesde")){
                                                String muestreoFechaDesde = extraarray.getJSONObject(y).getString("MuestreoFechaDesde");
                                            }
                                        }
                                        if(extraarray.getJSONObject(y).has("MuestreoCabeceraFechaHasta")){
                                            if(!extraarray.getJSONObject(y).isNull("MuestreoCabeceraFechaHasta")){
                                                clasificacionCabecera.fechaHasta = extraarray.getJSONObject(y).getString("MuestreoCabeceraFechaHasta");
                                            }
                                        }
                                        if(extraarray.getJSONObject(y).has("MuestreoCabeceraNoFacturado")){
                                            if(!extraarray.getJSONObject(y).isNull("MuestreoCabeceraNoFacturado")){
                                                clasificacionCabecera.noFacturado = extraarray.getJSONObject(y).getString("MuestreoCabeceraNoFacturado");
                                            }
                                        }
                                        if(extraarray.getJSONObject(y).has("MuestreoCabeceraFacturado")){
                                            if(!extraarray.getJSONObject(y).isNull("MuestreoCabeceraFacturado")){
                                                clasificacionCabecera.facturado = extraarray.getJSONObject(y).getString("MuestreoCabeceraFacturado");
                                            }
                                        }
                                        if(extraarray.getJSONObject(y).has("MuestreoCabeceraTotal")){
                                            if(!extraarray.getJSONObject(y).isNull("MuestreoCabeceraTotal")){
                                                clasificacionCabecera.total = extraarray.getJSONObject(y).getString("MuestreoCabeceraTotal");
                                            }
                                        }
                                        // The importe value is read under the key
                                        // MuestreCabeceraImporte, so the server must send exactly
                                        // that spelling for importe to be set.
                                        if(extraarray.getJSONObject(y).has("MuestreCabeceraImporte")){
                                            if(!extraarray.getJSONObject(y).isNull("MuestreCabeceraImporte")){
                                                clasificacionCabecera.importe = extraarray.getJSONObject(y).getString("MuestreCabeceraImporte");
                                            }
                                        }
                                        if(extraarray.getJSONObject(y).has("MuestreoCabeceraMedida")){
                                            if(!extraarray.getJSONObject(y).isNull("MuestreoCabeceraMedida")){
                                                clasificacionCabecera.unidadMedida = extraarray.getJSONObject(y).getString("MuestreoCabeceraMedida");
                                            }
                                        }

                                        series.add(clasificacionCabecera);
                                    }
                                }
                            }
                        }
                        // Reached only after both arrays parse without throwing, so the list and
                        // slider appear together.
                        populateList();
                    }
                } catch (Exception e){
                    Log.e(TAG,"El error es " +e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onError(RequestParams requestParams, Exception failure) {

    }

    @Override
    public void onBackPressed() {
        // Runs before the default handling, which finishes this activity.
        SchedulerLauncher.handleExit();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first because showLoading's transaction targets R.id.fl_load
        // inside it.
        setContentView(R.layout.activity_clasificaciones_resumen);
        // Comes before initViews so AppUtils.appState already holds the loading fragment by the
        // time the request is sent and answered.
        showLoading();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The up arrow enabled in initViews goes through onBackPressed, so it takes the same
            // exit path as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }
}
