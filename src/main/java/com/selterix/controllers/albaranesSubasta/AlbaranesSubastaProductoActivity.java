/*
 * Fetches the rows of one auction article from a query service for the session's date range and
 * shows them in a sticky-header list under a summary header of totals. onCreate sets the layout,
 * shows a loading fragment and calls initViews, which sets the title, finds the views and sends
 * the request with this activity as listener. onResponse parses each returned row into a
 * ProductoItem held in items, reads the header totals from an optional extra object, and then
 * bindSummary fills the labels. showList then swaps the loading view for the list or for an empty
 * state. showList works through AppUtils.appState, so showLoadingFragment must have stored the
 * loading fragment there before any response arrives.
 */
package com.selterix.controllers.albaranesSubasta;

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

import com.selterix.R;
import com.selterix.commons.utils.AppUtils;

import app.core.session.SessionHolder;
import app.core.model.ProductoItem;
import app.api.QueriesRequest;
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AlbaranesSubastaProductoActivity extends AppCompatActivity implements
        NetworkListener {

    private static final String TAG = AlbaranesSubastaProductoActivity.class.getName();
    private StickyListHeadersListView resumenList;
    private LinearLayout summaryLayout;
    private AlbaranesSubastaProductoAdapter adapter;
    /**
     * Filled only by onResponse and read by showList to choose between the list and the empty
     * state.
     */
    private ArrayList<ProductoItem> items;
    private TextView kilosText;
    private TextView medidaText;
    private TextView numText;
    private TextView fechasText;
    /**
     * Taken when the activity is constructed and reused by showLoadingFragment for its
     * transaction.
     */
    private FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * One instance per activity; it is both the fragment shown in fl_load and the object later
     * stored as AppUtils.appState.
     */
    private LoadingFragment loadingFragment = new LoadingFragment();

    /*DETALLE*/

    private void initViews() {
        // The up arrow enabled here is handled in onOptionsItemSelected as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The intent must carry this extra, because toLowerCase is called on it directly. The text
        // is lowered and then every word is capitalized, so "TOMATE CHERRY" becomes "Tomate
        // Cherry".
        getSupportActionBar().setTitle(StringUtils.capitalize(WordUtils.capitalize(getIntent().getStringExtra("albaranesSubastaProducto").toLowerCase())));
        // The list must exist before requestAlbaranes runs, since onResponse adds every parsed row
        // to it.
        items = new ArrayList<>();
        // These lookups need the layout set in onCreate, which is why setContentView runs before
        // initViews.
        kilosText = (TextView) findViewById(R.id.tvalbaranesSubastaproductokilos);
        medidaText = (TextView) findViewById(R.id.tvalbaranesSubastaproductomedida);
        numText = (TextView) findViewById(R.id.tvalbaranesSubastaproductonum);
        fechasText = (TextView) findViewById(R.id.tvalbaranesSubastaproductofechass);
        summaryLayout = (LinearLayout) findViewById(R.id.ll_albaranesSubastaproducto);
        // The summary stays hidden until a response has been handled; showList is what makes it
        // visible.
        summaryLayout.setVisibility(View.GONE);
        // Sent last, so the labels and items exist before any callback can reach onResponse.
        requestAlbaranes();
    }

    /**
     * Puts the loading fragment in the fl_load container and records it as the shared app state
     * that showList later drives.
     */
    private void showLoadingFragment() {
        AppUtils.isActive = true;
        AppUtils.isEnabled = false;
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        // replace drops whatever fragment fl_load held before, so only this loading view is shown
        // there.
        fragmentTransaction.replace(R.id.fl_load, loadingFragment);
        fragmentTransaction.commit();
        // showList calls hideContent and showEmptyState on this object, so it must be set before a
        // response is handled.
        AppUtils.appState = loadingFragment;
    }

    /**
     * Builds the query parameters from the session and the intent, then runs the request
     * asynchronously.
     */
    private void requestAlbaranes() {
        RequestParams requestParams = new RequestParams();
        NetworkTask networkTask = new QueriesRequest();
        // Token, query ids, date range and supplier list all come from this shared session object,
        // so it must be filled before this screen opens.
        SessionHolder params = SessionHolder.instance;
        requestParams.addParam("token", params.session.user.token);
        // The query id is looked up in the user's map under a fixed key and sent as text.
        requestParams.addParam("idquery",  ""+ String.valueOf(params.session.user.queryIds.get("SelterixAlbaranesSubastaProducto")));
        // The start and end dates of the range are the session's current from and to dates, not
        // values chosen on this screen.
        requestParams.addParam("inicam", params.appState.userData.fromDate);
        requestParams.addParam("fincam", params.appState.userData.toDate);
        // The article id comes from the intent, alongside the name used for the title.
        requestParams.addParam("artid", getIntent().getStringExtra("albaranesSubastaArticulo"));
        requestParams.addParam("proveedores", params.data.user.proveedores);
        // Passing this as the listener routes the response back to onResponse or onError.
        networkTask.execute(requestParams, this, ErrorResponseHandler.instance);

        // Logs the full request URL, including the token parameter.
        Log.e("", requestParams.getUrl());
    }

    /**
     * Takes the header values read in onResponse, with empty strings for any that were absent.
     */
    private void bindSummary(String fechai, String fechaf, String albaranes, String cantidad, String medida){
        kilosText.setText(cantidad);
        medidaText.setText(medida);
        numText.setText(albaranes);
        // Appends to the label's existing text rather than replacing it. With fechai "01/01" and
        // fechaf "31/01" and a label reading "Del ", it shows "Del 01/01 al 31/01".
        fechasText.setText(fechasText.getText() + fechai + " al " + fechaf);
        // Called last so the labels are filled before the summary is made visible.
        showList();
    }

    private void showList() {
        // Shown first and hidden again below when there are no items, so the summary appears only
        // next to a non-empty list.
        summaryLayout.setVisibility(View.VISIBLE);
        // Removes the loading view in both branches; it relies on appState having been set by
        // showLoadingFragment.
        AppUtils.appState.hideContent();
        // Empty happens after a non-OK status, after a failed parse (which clears items), or when
        // the data array has no rows.
        if (items.isEmpty()) {
            summaryLayout.setVisibility(View.GONE);
            AppUtils.appState.showEmptyState();
        } else {
            // Adapter or list setup errors are only logged, so the screen keeps the summary but
            // may show no rows.
            try {
                resumenList = (StickyListHeadersListView) findViewById(R.id.lvalbaranesSubastaproductoResumen);
                // The adapter is given the same items list, not a copy, so it reflects what
                // onResponse added.
                adapter = new AlbaranesSubastaProductoAdapter(this, items);
                resumenList.setAdapter(adapter);
            } catch (Exception e) {
                Log.e("Error en adapter, ", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /*SERVICIOS*/

    @Override
    public void onResponse(RequestParams requestParams, Object o) {
        // Only responses from a QueriesRequest are handled; others fall through with no change to
        // the screen.
        if (requestParams.isCaller(QueriesRequest.class)) {
            // A non-String payload is ignored, and the loading view stays in place.
            if (o instanceof String) {
                try {
                    JSONObject jsonObject = null;
                    String responseString = (String) o;
                    // Malformed JSON throws here and is handled by the outer catch, which shows
                    // the empty state.
                    jsonObject = new JSONObject(responseString);
                    // getString throws when status is missing, which also ends in the outer catch.
                    String stringEstado = jsonObject.getString("status");
                    // Only a status of exactly "OK" builds the list. Any other status skips
                    // bindSummary and shows the empty state instead.
                    if (stringEstado.equals("OK")) {
                        // Reaching results.data throws if either key is absent, so an OK status
                        // without data also ends in the empty state.
                        JSONArray jsonArray = jsonObject.getJSONObject("results").getJSONArray("data");
                        // Each element must hold a "row" object; one without it throws and the
                        // whole response is treated as failed, discarding the rows added so far.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // A fresh item per row, so fields not present in a row keep this
                            // item's defaults rather than values from the previous row.
                            ProductoItem i_albaranes = new ProductoItem();
                            String AlbaranesSubastaProductoPeriodoSemana;
                            String AlbaranesSubastaProductoID;
                            String AlbaranesSubastaProductoNombre;
                            String AlbaranesSubastaProductoCodigo;
                            String AlbaranesSubastaProductoFinca;
                            String AlbaranesSubastaProductoFincaMostrar;
                            String AlbaranesSubastaProductoMuestreado;
                            String AlbaranesSubastaProductoFecha;
                            String AlbaranesSubastaProductoPorcentaje;
                            // Each field is read only when present and not JSON null. Otherwise it
                            // keeps its default in ProductoItem, or the local stays unset.
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("PeriodoSemana") && (!jsonArray.getJSONObject(i).getJSONObject("row").isNull("PeriodoSemana"))){
                                AlbaranesSubastaProductoPeriodoSemana = jsonArray.getJSONObject(i).getJSONObject("row").getString("PeriodoSemana");
                            }
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("AlbaranesSubastaProductoID") && (!jsonArray.getJSONObject(i).getJSONObject("row").isNull("AlbaranesSubastaProductoID"))){
                                AlbaranesSubastaProductoID = jsonArray.getJSONObject(i).getJSONObject("row").getString("AlbaranesSubastaProductoID");
                            }
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("AlbaranesSubastaProductoSerie") && (!jsonArray.getJSONObject(i).getJSONObject("row").isNull("AlbaranesSubastaProductoSerie"))){
                                i_albaranes.serie = jsonArray.getJSONObject(i).getJSONObject("row").getString("AlbaranesSubastaProductoSerie");
                            }
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("AlbaranesSubastaProductoNumero") && (!jsonArray.getJSONObject(i).getJSONObject("row").isNull("AlbaranesSubastaProductoNumero"))){
                                i_albaranes.numero = jsonArray.getJSONObject(i).getJSONObject("row").getString("AlbaranesSubastaProductoNumero");
                            }
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("AlbaranesSubastaProductoNombre") && (!jsonArray.getJSONObject(i).getJSONObject("row").isNull("AlbaranesSubastaProductoNombre"))){
                                AlbaranesSubastaProductoNombre = jsonArray.getJSONObject(i).getJSONObject("row").getString("AlbaranesSubastaProductoNombre");
                            }
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("AlbaranesSubastaProductoCodigo") && (!jsonArray.getJSONObject(i).getJSONObject("row").isNull("AlbaranesSubastaProductoCodigo"))){
                                AlbaranesSubastaProductoCodigo = jsonArray.getJSONObject(i).getJSONObject("row").getString("AlbaranesSubastaProductoCodigo");
                            }
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("AlbaranesSubastaProductoMedida") && (!jsonArray.getJSONObject(i).getJSONObject("row").isNull("AlbaranesSubastaProductoMedida"))){
                                i_albaranes.medida = jsonArray.getJSONObject(i).getJSONObject("row").getString("AlbaranesSubastaProductoMedida");
                            }
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("AlbaranesSubastaProductoFinca") && (!jsonArray.getJSONObject(i).getJSONObject("row").isNull("AlbaranesSubastaProductoFinca"))){
                                AlbaranesSubastaProductoFinca = jsonArray.getJSONObject(i).getJSONObject("row").getString("AlbaranesSubastaProductoFinca");
                            }
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("AlbaranesSubastaProductoFincaMostrar") && (!jsonArray.getJSONObject(i).getJSONObject("row").isNull("AlbaranesSubastaProductoFincaMostrar"))){
                                AlbaranesSubastaProductoFincaMostrar = jsonArray.getJSONObject(i).getJSONObject("row").getString("AlbaranesSubastaProductoFincaMostrar");
                            }
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("AlbaranesSubastaProductoMuestreado") && (!jsonArray.getJSONObject(i).getJSONObject("row").isNull("AlbaranesSubastaProductoMuestreado"))){
                                AlbaranesSubastaProductoMuestreado = jsonArray.getJSONObject(i).getJSONObject("row").getString("AlbaranesSubastaProductoMuestreado");
                            }
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("AlbaranesSubastaProductoSemana") && (!jsonArray.getJSONObject(i).getJSONObject("row").isNull("AlbaranesSubastaProductoSemana"))){
                                i_albaranes.semana = jsonArray.getJSONObject(i).getJSONObject("row").getString("AlbaranesSubastaProductoSemana");
                            }
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("AlbaranesSubastaProductoFecha") && (!jsonArray.getJSONObject(i).getJSONObject("row").isNull("AlbaranesSubastaProductoFecha"))){
                                AlbaranesSubastaProductoFecha = jsonArray.getJSONObject(i).getJSONObject("row").getString("AlbaranesSubastaProductoFecha");
                            }
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("AlbaranesSubastaProductoFechaTexto") && (!jsonArray.getJSONObject(i).getJSONObject("row").isNull("AlbaranesSubastaProductoFechaTexto"))){
                                i_albaranes.fechaTexto = jsonArray.getJSONObject(i).getJSONObject("row").getString("AlbaranesSubastaProductoFechaTexto");
                            }
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("AlbaranesSubastaProductoPorcentaje") && (!jsonArray.getJSONObject(i).getJSONObject("row").isNull("AlbaranesSubastaProductoPorcentaje"))){
                                AlbaranesSubastaProductoPorcentaje = jsonArray.getJSONObject(i).getJSONObject("row").getString("AlbaranesSubastaProductoPorcentaje");
                            }
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("AlbaranesSubastaProductoImagen") && (!jsonArray.getJSONObject(i).getJSONObject("row").isNull("AlbaranesSubastaProductoImagen"))){
                                i_albaranes.imagen = jsonArray.getJSONObject(i).getJSONObject("row").getString("AlbaranesSubastaProductoImagen");
                            }
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("AlbaranesSubastaProductoMotivo") && (!jsonArray.getJSONObject(i).getJSONObject("row").isNull("AlbaranesSubastaProductoMotivo"))){
                                i_albaranes.motivo = jsonArray.getJSONObject(i).getJSONObject("row").getString("AlbaranesSubastaProductoMotivo");
                            }
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("AlbaranesSubastaProductoCantidad") && (!jsonArray.getJSONObject(i).getJSONObject("row").isNull("AlbaranesSubastaProductoCantidad"))){
                                i_albaranes.cantidad = jsonArray.getJSONObject(i).getJSONObject("row").getString("AlbaranesSubastaProductoCantidad");
                            }
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("AlbaranesSubastaProductoImporteTexto") && (!jsonArray.getJSONObject(i).getJSONObject("row").isNull("AlbaranesSubastaProductoImporteTexto"))){
                                i_albaranes.importeTexto = jsonArray.getJSONObject(i).getJSONObject("row").getString("AlbaranesSubastaProductoImporteTexto");
                            }
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("AlbaranesSubastaProductoMediaTexto") && (!jsonArray.getJSONObject(i).getJSONObject("row").isNull("AlbaranesSubastaProductoMediaTexto"))){
                                i_albaranes.mediaTexto = jsonArray.getJSONObject(i).getJSONObject("row").getString("AlbaranesSubastaProductoMediaTexto");
                            }
                            // The average value is parsed as a number, unlike the text fields
                            // above.
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("AlbaranesSubastaProductoMediaValor") && (!jsonArray.getJSONObject(i).getJSONObject("row").isNull("AlbaranesSubastaProductoMediaValor"))){
                                // This inner try keeps one unparseable value, for example "n/a",
                                // from failing the whole response. The error is printed and
                                // mediaValor keeps its default.
                                try {
                                    JSONObject row = jsonArray.getJSONObject(i).getJSONObject("row");
                                    i_albaranes.mediaValor = row.getDouble("AlbaranesSubastaProductoMediaValor");
                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            // Rows are added in the order the server sends them.
                            items.add(i_albaranes);
                        }

                        // The extra block is optional. If any of results.annex.extra is missing,
                        // the error is logged and the header falls back to empty values.
                        JSONObject jsonExtra = null;
                        try {
                            jsonExtra = jsonObject.getJSONObject("results").getJSONObject("annex").getJSONObject("extra");
                        } catch (JSONException e) {
                            Log.e(TAG, "Error en JsonException, el error es  " + e.getMessage());
                        }
                        // These defaults mean a missing header field shows as empty text, and a
                        // missing date leaves only " al " appended to the dates label.
                        String fechai = "";
                        String fechaf = "";
                        String albaranes = "";
                        String medida = "";
                        String cantidad = "";
                        // Each header field is read only when present and not JSON null, following
                        // the same rule as the row fields.
                        if (jsonExtra != null){
                            if (jsonExtra.has("AlbaranesProductoSubastaCabeceraMinFecha") && (!jsonExtra.isNull("AlbaranesProductoSubastaCabeceraMinFecha"))) {
                                fechai = jsonExtra.getString("AlbaranesProductoSubastaCabeceraMinFecha");
                            }
                            if (jsonExtra.has("AlbaranesProductoSubastaCabeceraMaxFecha") && (!jsonExtra.isNull("AlbaranesProductoSubastaCabeceraMaxFecha"))) {
                                fechaf = jsonExtra.getString("AlbaranesProductoSubastaCabeceraMaxFecha");
                            }
                            if (jsonExtra.has("AlbaranesProductoSubastaCabeceraMedida") && (!jsonExtra.isNull("AlbaranesProductoSubastaCabeceraMedida"))) {
                                medida = jsonExtra.getString("AlbaranesProductoSubastaCabeceraMedida");
                            }
                            if (jsonExtra.has("AlbaranesProductoSubastaCabeceraAlbaranes") && (!jsonExtra.isNull("AlbaranesProductoSubastaCabeceraAlbaranes"))) {
                                albaranes = jsonExtra.getString("AlbaranesProductoSubastaCabeceraAlbaranes");
                            }
                            if (jsonExtra.has("AlbaranesProductoSubastaCabeceraCantidad") && (!jsonExtra.isNull("AlbaranesProductoSubastaCabeceraCantidad"))) {
                                cantidad = jsonExtra.getString("AlbaranesProductoSubastaCabeceraCantidad");
                            }
                        }
                        // Fills the header and then shows the list, even when the data array was
                        // empty; in that case showList hides the header again.
                        bindSummary(fechai, fechaf, albaranes, cantidad, medida);
                    } else {
                        showList();
                    }

                } catch (Exception e) {
                    // Any failure in parsing or in building the screen ends here.
                    Log.e(TAG, "El error es " + e.getMessage());
                    // Clearing drops rows added before the failure, so showList takes the
                    // empty-state branch instead of showing a partial list.
                    items.clear();
                    showList();
                }
            }
        }
    }

    /**
     * The body is empty, so a network error leaves this screen as it was; error handling is passed
     * to ErrorResponseHandler in requestAlbaranes.
     */
    @Override
    public void onError(RequestParams requestParams, Exception e) {

    }

    /*ANDROID*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: the layout must exist before views are looked up, and the
        // loading fragment must be registered as app state before the request that leads to
        // showList.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albaranes_subasta_producto);
        // The loading view goes up before the request is sent, so it covers the screen while the
        // response is pending.
        showLoadingFragment();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no menu items of its own; only the up arrow from the action bar is handled.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Any item other than the home arrow goes to the default handling.
        if (id != android.R.id.home){
            return super.onOptionsItemSelected(item);
        } else {
            // The up arrow acts as a back press, returning to the previous screen instead of
            // opening a parent activity.
            onBackPressed();
            return true;
        }
    }
}
