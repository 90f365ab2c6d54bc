/*
 * Shows the yield detail of one product. onCreate puts a loading fragment on screen and then sends
 * one query built from session data and the launching intent's extras. onResponse parses each
 * returned row into a Purchase in productRows. It also builds a ProductYieldHeader from the
 * "SelterixRendimientoFincas" annex series, taking values only from entries whose crop id matches
 * the intent's. showResults attaches a new adapter over productRows and fills the header views.
 * When there is no such series, or parsing throws, the empty state is shown through
 * AppUtils.appState. showLoading sets that field to the loading fragment, so it must run before
 * any response is handled.
 */
package com.selterix.controllers.rendimientos;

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
import com.selterix.commons.utils.PostfixTextView;

import app.api.QueriesRequest;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;
import app.core.session.SessionHolder;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;
import farm.records.ProductYieldHeader;
import farm.records.Purchase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own NetworkListener, so the query it sends reports back through onResponse
 * or onError on this same instance.
 */
public class RendimientosProductoActivity extends AppCompatActivity implements NetworkListener {
    private static final String TAG = RendimientosProductoActivity.class.getName();

    /**
     * The list and the header layout are hidden in initViews and made visible only in showResults,
     * so nothing shows until a usable response arrives.
     */
    private ListView listView;
    private RendimientosProductoAdapter adapter;
    private ConstraintLayout headerLayout;

    /**
     * These header views are written only by bindHeader, from a ProductYieldHeader built in
     * onResponse.
     */
    private TextView totalView;
    private PostfixTextView importeView;
    private PostfixTextView euroView;
    private TextView superficieView;
    private TextView resultadoView;
    private TextView medidaProduccionView;
    private TextView fechaView;
    private TextView medidaView;
    /**
     * The adapter is built on this same list object. onResponse clears and refills it in place, so
     * the adapter shows the new rows without being given a new list.
     */
    private ArrayList<Purchase> productRows = new ArrayList<>();
    private FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * The same loading fragment is placed in the fl_load container and stored as
     * AppUtils.appState, so later hideContent and showEmptyState calls act on it.
     */
    private LoadingFragment loadingFragment = new LoadingFragment();

    private void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The "rendimientosResumenProducto" extra must be present, or toLowerCase throws. The text
        // is lower-cased and then each word is capitalized, so "TOMATE CHERRY" becomes "Tomate
        // Cherry".
        getSupportActionBar().setTitle(StringUtils.capitalize(WordUtils.capitalize(getIntent().getStringExtra("rendimientosResumenProducto").toLowerCase())));
        productRows = new ArrayList<>();
        // initViews looks up views, so onCreate calls it only after setContentView.
        listView = (ListView) findViewById(R.id.lvrendimientosproducto);
        listView.setVisibility(View.GONE);
        headerLayout = (ConstraintLayout)findViewById(R.id.clheader);
        headerLayout.setVisibility(View.GONE);
        totalView = (TextView) findViewById(R.id.tvRendimientosCantidadTotalTexto);
        importeView = (PostfixTextView)findViewById(R.id.tvRendimientosImporteTexto);
        euroView = (PostfixTextView)findViewById(R.id.tvRendimientosEuro);
        superficieView = (TextView)findViewById(R.id.tvRendimientosSuperficie);
        resultadoView = (TextView)findViewById(R.id.tvresultadoproduccion);
        medidaProduccionView = (TextView)findViewById(R.id.tvmedidaproduccion);
        fechaView = (TextView)findViewById(R.id.tvRendimientosFecha);
        medidaView = (TextView)findViewById(R.id.tvRendimientosProductoCabeceraMedida);
        // The request is sent last, after every view field is assigned, because onResponse and
        // bindHeader use those fields.
        requestData();
    }

    private void showLoading() {
        AppUtils.isActive = true;
        AppUtils.isEnabled = false;

        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace swaps out whatever fragment is in fl_load, so repeated calls leave only one
        // loading fragment there.
        transaction.replace(R.id.fl_load, loadingFragment);
        transaction.commit();

        // The shared AppUtils.appState now points at this loading fragment, and every later hide
        // or empty-state call in this class goes through it.
        AppUtils.appState = loadingFragment;
    }

    private void requestData() {
        RequestParams requestParams = new RequestParams();
        NetworkTask queriesRequest = new QueriesRequest();
        SessionHolder sessionHolder = SessionHolder.instance;
        requestParams.addParam("token", sessionHolder.session.user.token);
        // The query id is looked up by the "SelterixRendimientosProducto" key, and concatenating
        // it with an empty string turns it into text.
        requestParams.addParam("idquery", "" + sessionHolder.session.user.queryIds.get("SelterixRendimientosProducto"));
        // The date range and supplier list come from shared session state, not from the intent, so
        // they follow whatever the session holds at request time.
        requestParams.addParam("inicam", sessionHolder.appState.userData.fromDate);
        requestParams.addParam("fincam", sessionHolder.appState.userData.toDate);
        requestParams.addParam("proveedores", sessionHolder.data.user.proveedores);
        requestParams.addParam("artid", getIntent().getStringExtra("rendimientosResumenId"));
        // onResponse compares this same crop id extra against each header entry, so the request
        // and the header filter always use one value.
        requestParams.addParam("idcultivo", getIntent().getStringExtra("rendimientosResumenCultivoID"));
        // Passing this as the listener routes the result to onResponse or onError. Parse failures
        // never reach onError, because onResponse catches them itself.
        queriesRequest.execute(requestParams, this, ErrorResponseHandler.instance);
        Log.e("url", requestParams.getUrl());
    }

    private void bindHeader(ProductYieldHeader productYieldHeader) {
        totalView.setText(productYieldHeader.total);
        medidaView.setText(productYieldHeader.measure);
        importeView.setText(productYieldHeader.amount);
        // An empty farm string is shown as "Sin finca". The farm value must not be null, or
        // isEmpty throws.
        superficieView.setText(!productYieldHeader.farm.isEmpty() ? productYieldHeader.farm : "Sin finca");
        resultadoView.setText(productYieldHeader.yieldQuantity);
        // The unit gets a per-square-metre suffix, so a measure of "kg" is shown as "kg/m²".
        medidaProduccionView.setText(productYieldHeader.measure + "/m²");
        euroView.setText(productYieldHeader.euroYield);
        // With a start date A and an end date B the view reads "Desde A al B".
        fechaView.setText("Desde " + productYieldHeader.startDate + " al " + productYieldHeader.endDate);
    }

    /**
     * A new adapter is built over productRows on every call. With a null header the header is
     * hidden and the empty state is shown, but the list stays visible. onResponse only passes a
     * non-null header.
     */
    private void showResults(ProductYieldHeader productYieldHeader) {
        // Hiding the loading content first lets the list and header show through in its place.
        AppUtils.appState.hideContent();
        headerLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(android.widget.ListView.VISIBLE);
        // The adapter is given productRows itself, which onResponse has just refilled, so the list
        // shows exactly the parsed rows.
        adapter = new RendimientosProductoAdapter(getApplicationContext(),productRows);
        listView.setAdapter(adapter);
        AppUtils.appState.hideContent();
        if(productYieldHeader == null) {
            headerLayout.setVisibility(View.GONE);
            AppUtils.appState.showEmptyState();
        } else {
            bindHeader(productYieldHeader);
        }
    }


    @Override
    public void onResponse(RequestParams requestParams, Object o) {
        final RequestParams params = requestParams;

        // Only text responses from a QueriesRequest are handled. Anything else is ignored and the
        // loading view stays.
        if (params.isCaller(QueriesRequest.class) && o instanceof String) {
            try {
                String response = (String) o;
                JSONObject resObj = new JSONObject(response);
                // getString throws when "status" is missing. The outer catch then shows the empty
                // state.
                String status = resObj.getString("status");
                // When the status is anything other than "OK", nothing on screen changes and the
                // loading fragment stays visible.
                if (status.equals("OK")) {
                    JSONObject resultsObj = resObj.getJSONObject("results");
                    JSONArray rows = resultsObj.getJSONArray("data");
                    // The list is cleared before it is refilled, so a second response replaces the
                    // rows instead of adding to them.
                    productRows.clear();
                    for (int i = 0; i < rows.length(); i++) {
                        final Purchase item = new Purchase();
                        // Every key is checked with has and isNull before it is read. A missing or
                        // null key therefore leaves that Purchase field untouched instead of
                        // throwing.
                        if (rows.getJSONObject(i).getJSONObject("row").has("RendimientosProductoCultivoID") && !rows.getJSONObject(i).getJSONObject("row").isNull("RendimientosProductoCultivoID")) {
                            String id = rows.getJSONObject(i).getJSONObject("row").getString("RendimientosProductoCultivoID");
                        }

                        if (rows.getJSONObject(i).getJSONObject("row").has("RendimientoProductoPeriodoTotal") && !rows.getJSONObject(i).getJSONObject("row").isNull("RendimientoProductoPeriodoTotal")) {
                            String rendimiento = rows.getJSONObject(i).getJSONObject("row").getString("RendimientoProductoPeriodoTotal");
                        }

                        if (rows.getJSONObject(i).getJSONObject("row").has("RendimientoProductoPeriodo") && !rows.getJSONObject(i).getJSONObject("row").isNull("RendimientoProductoPeriodo")) {
                            // The item keeps period here and, further down, totalQuantityText,
                            // measure, averagePriceText and averagePriceValue, which are the
                            // fields the list adapter displays.
                            item.period = rows.getJSONObject(i).getJSONObject("row").getString("RendimientoProductoPeriodo");
                        }

                        if (rows.getJSONObject(i).getJSONObject("row").has("RendimientosResumenCantidadTotalTexto") && !rows.getJSONObject(i).getJSONObject("row").isNull("RendimientosResumenCantidadTotalTexto")) {
                            item.totalQuantityText =rows.getJSONObject(i).getJSONObject("row").getString("RendimientosResumenCantidadTotalTexto");
                        }

                        if (rows.getJSONObject(i).getJSONObject("row").has("RendimientosProductoFinca") && !rows.getJSONObject(i).getJSONObject("row").isNull("RendimientosProductoFinca")) {
                            String finca = rows.getJSONObject(i).getJSONObject("row").getString("RendimientosProductoFinca");
                        }

                        if (rows.getJSONObject(i).getJSONObject("row").has("RendimientosResumenCantidadSINTexto") && !rows.getJSONObject(i).getJSONObject("row").isNull("RendimientosResumenCantidadSINTexto")) {
                            String cantidadsintexto =rows.getJSONObject(i).getJSONObject("row").getString("RendimientosResumenCantidadSINTexto");
                        }

                        if (rows.getJSONObject(i).getJSONObject("row").has("RendimientosResumenCantidadSINValor") && !rows.getJSONObject(i).getJSONObject("row").isNull("RendimientosResumenCantidadSINValor")) {
                            String cantidadsinvalor =rows.getJSONObject(i).getJSONObject("row").getString("RendimientosResumenCantidadSINValor");
                        }

                        if (rows.getJSONObject(i).getJSONObject("row").has("RendimientosResumenImporteTexto") && !rows.getJSONObject(i).getJSONObject("row").isNull("RendimientosResumenImporteTexto")) {
                            String ImporteTexto = rows.getJSONObject(i).getJSONObject("row").getString("RendimientosResumenImporteTexto");
                        }

                        if (rows.getJSONObject(i).getJSONObject("row").has("RendimientosResumenImporteValor") && !rows.getJSONObject(i).getJSONObject("row").isNull("RendimientosResumenImporteValor")) {
                            // A non-numeric value here is caught on the spot, so the row is still
                            // added.
                            try {
                                Double ImporteValor = rows.getJSONObject(i).getJSONObject("row").getDouble("RendimientosResumenImporteValor");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (rows.getJSONObject(i).getJSONObject("row").has("RendimientoResumenMedida") && !rows.getJSONObject(i).getJSONObject("row").isNull("RendimientoResumenMedida")) {
                            item.measure =rows.getJSONObject(i).getJSONObject("row").getString("RendimientoResumenMedida");
                        }

                        if (rows.getJSONObject(i).getJSONObject("row").has("RendimientoProductoPrecioMedioTexto") && !rows.getJSONObject(i).getJSONObject("row").isNull("RendimientoProductoPrecioMedioTexto")) {
                            item.averagePriceText =rows.getJSONObject(i).getJSONObject("row").getString("RendimientoProductoPrecioMedioTexto");
                        }

                        if (rows.getJSONObject(i).getJSONObject("row").has("RendimientoProductoPrecioMedioValor") && !rows.getJSONObject(i).getJSONObject("row").isNull("RendimientoProductoPrecioMedioValor")) {
                            // This getDouble is not wrapped in its own try. A non-numeric price
                            // therefore throws to the outer catch, and the whole response ends in
                            // the empty state instead of a list.
                            item.averagePriceValue = rows.getJSONObject(i).getJSONObject("row").getDouble("RendimientoProductoPrecioMedioValor");
                        }

                        // Each row is added even when none of the keys are present, so the list
                        // length always equals the "data" array length.
                        productRows.add(item);
                    }

                    JSONArray annexSerie = null;

                    // A missing "annex" object or "serie" array is only logged and leaves
                    // annexSerie null. The code then falls through to the empty state.
                    try {
                        annexSerie = resultsObj.getJSONObject("annex").getJSONArray("serie");
                    } catch (JSONException ex) {
                        Log.e(TAG,"Error en " + "JsonException, el error es  " +ex.getMessage());
                        ex.printStackTrace();
                    }
                    ProductYieldHeader productYieldHeader = null;
                    if (annexSerie != null) {
                        for (int y = 0; y < annexSerie.length(); y++) {
                            // The reference starts as an empty string, so the switch below never
                            // receives null, which would throw.
                            String reference = "";

                            if (annexSerie.getJSONObject(y).has("reference") && !annexSerie.getJSONObject(y).isNull("reference")) {
                               reference = annexSerie.getJSONObject(y).getString("reference");
                            }

                            // Every series entry must carry an "extra" array, even entries whose
                            // reference is not handled. If one lacks it, getJSONArray throws and
                            // the empty state is shown.
                            JSONArray extraSerie = annexSerie.getJSONObject(y).getJSONArray("extra");
                            // Only the "SelterixRendimientoFincas" reference is handled. Any other
                            // reference is skipped.
                            switch (reference) {
                                case "SelterixRendimientoFincas": {

                                    // A new header is created for each matching series. If two
                                    // such series appear, the later one replaces the earlier. The
                                    // header is non-null even when no crop id matches below, and
                                    // it then keeps its default field values.
                                    productYieldHeader = new ProductYieldHeader();
                                    for (int x = 0; x < extraSerie.length(); x++) {

                                        String cultivoId = "";
                                        if (extraSerie.getJSONObject(x).has("RendimientosProductoCabeceraCultivoID") && !extraSerie.getJSONObject(x).isNull("RendimientosProductoCabeceraCultivoID")) {
                                            cultivoId = extraSerie.getJSONObject(x).getString("RendimientosProductoCabeceraCultivoID");
                                        }

                                        // Only entries whose crop id equals the intent's crop id
                                        // fill the header. When several match, each later entry
                                        // overwrites only the fields it carries.
                                        if (cultivoId.equals(getIntent().getStringExtra("rendimientosResumenCultivoID"))) {

                                            if (extraSerie.getJSONObject(x).has("RendimientosProductoCabeceraMinFecha") && !extraSerie.getJSONObject(x).isNull("RendimientosProductoCabeceraMinFecha")) {
                                                productYieldHeader.startDate = extraSerie.getJSONObject(x).getString("RendimientosProductoCabeceraMinFecha"); //Fecha inicial
                                            }

                                            if (extraSerie.getJSONObject(x).has("RendimientosProductoCabeceraMaxFecha") && !extraSerie.getJSONObject(x).isNull("RendimientosProductoCabeceraMaxFecha")) {
                                                productYieldHeader.endDate = extraSerie.getJSONObject(x).getString("RendimientosProductoCabeceraMaxFecha"); //fecha final
                                            }

                                            if (extraSerie.getJSONObject(x).has("RendimientosProductoCabeceraSuperficie") && !extraSerie.getJSONObject(x).isNull("RendimientosProductoCabeceraSuperficie")) {
                                                // This value is what bindHeader shows in the surface
                                                // view, with "Sin finca" used when it is empty.
                                                productYieldHeader.farm = extraSerie.getJSONObject(x).getString("RendimientosProductoCabeceraSuperficie"); //FINCA
                                            }
                                            if (extraSerie.getJSONObject(x).has("RendimientosProductoCabeceraCantidadTotalTexto") && !extraSerie.getJSONObject(x).isNull("RendimientosProductoCabeceraCantidadTotalTexto")) {
                                                productYieldHeader.total = extraSerie.getJSONObject(x).getString("RendimientosProductoCabeceraCantidadTotalTexto");
                                            }

                                            if (extraSerie.getJSONObject(x).has("RendimientosProductoCabeceraCantidadTotalValor") && !extraSerie.getJSONObject(x).isNull("RendimientosProductoCabeceraCantidadTotalValor")) {

                                                String cantidadTotalValor = extraSerie.getJSONObject(x).getString("RendimientosProductoCabeceraCantidadTotalValor");
                                            }
                                            if (extraSerie.getJSONObject(x).has("RendimientosProductoCabeceraCantidadSINTexto") && !extraSerie.getJSONObject(x).isNull("RendimientosProductoCabeceraCantidadSINTexto")) {
                                                String cantidadSINTexto = extraSerie.getJSONObject(x).getString("RendimientosProductoCabeceraCantidadSINTexto");
                                            }
                                            if (extraSerie.getJSONObject(x).has("RendimientosProductoCabeceraCantidadSINValor") && !extraSerie.getJSONObject(x).isNull("RendimientosProductoCabeceraCantidadSINValor")) {
                                                String cantidadSINValor = extraSerie.getJSONObject(x).getString("RendimientosProductoCabeceraCantidadSINValor");
                                            }
                                            if (extraSerie.getJSONObject(x).has("RendimientosProductoCabeceraImporteTexto") && !extraSerie.getJSONObject(x).isNull("RendimientosProductoCabeceraImporteTexto")) {
                                                productYieldHeader.amount = extraSerie.getJSONObject(x).getString("RendimientosProductoCabeceraImporteTexto");
                                            }
                                            if (extraSerie.getJSONObject(x).has("RendimientosProductoCabeceraImporteValor") && !extraSerie.getJSONObject(x).isNull("RendimientosProductoCabeceraImporteValor")) {
                                                try {
                                                    // A failure to read this number as a double is
                                                    // caught here, so it does not end the parse.
                                                    double numero = extraSerie.getJSONObject(x).getDouble("RendimientosProductoCabeceraImporteValor");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            if (extraSerie.getJSONObject(x).has("RendimientosProductoCabeceraMedida") && !extraSerie.getJSONObject(x).isNull("RendimientosProductoCabeceraMedida")) {
                                                // bindHeader uses this measure twice: on its own and
                                                // with the "/m²" suffix.
                                                productYieldHeader.measure = extraSerie.getJSONObject(x).getString("RendimientosProductoCabeceraMedida");
                                            }
                                            if (extraSerie.getJSONObject(x).has("RendimientosProductoCabeceraEuroRendimientoTexto") && !extraSerie.getJSONObject(x).isNull("RendimientosProductoCabeceraEuroRendimientoTexto")) {
                                                productYieldHeader.euroYield = extraSerie.getJSONObject(x).getString("RendimientosProductoCabeceraEuroRendimientoTexto");
                                            }
                                            if (extraSerie.getJSONObject(x).has("RendimientosProductoCabeceraCantidadRendimientoTexto") && !extraSerie.getJSONObject(x).isNull("RendimientosProductoCabeceraCantidadRendimientoTexto")) {
                                                productYieldHeader.yieldQuantity = extraSerie.getJSONObject(x).getString("RendimientosProductoCabeceraCantidadRendimientoTexto");
                                            }
                                        }
                                    }
                                }
                                    break;
                            }
                        }
                    }

                    // The header is non-null whenever a "SelterixRendimientoFincas" series
                    // exists, even if no crop id matched.
                    if (productYieldHeader != null)
                        showResults(productYieldHeader);
                    else {
                        // No header was built, so the empty state is shown. The parsed rows stay
                        // in productRows, but the list remains hidden.
                        AppUtils.appState.hideContent();
                        AppUtils.appState.showEmptyState();
                    }
                }
            } catch (Exception ex) {
                // Any JSON or runtime error thrown while parsing ends here. The loading view is
                // replaced by the empty state.
                Log.e(TAG,"El error es " + ex.getMessage());
                AppUtils.appState.hideContent();
                AppUtils.appState.showEmptyState();
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onError(RequestParams requestParams, Exception e) {
        // A network error is only printed. The loading fragment stays on screen.
        e.printStackTrace();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rendimientos_producto);
        // showLoading runs before initViews, so AppUtils.appState already refers to the loading
        // fragment when the request started in initViews comes back.
        showLoading();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow, enabled in initViews, behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
