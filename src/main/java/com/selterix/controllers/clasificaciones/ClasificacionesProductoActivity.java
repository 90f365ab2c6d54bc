/*
 * Shows, for one product passed in the intent, its sampled quantities split by calibre and by
 * finca, with a spinner that switches between a summary of all fincas and each single finca.
 * onCreate installs a loading fragment as AppUtils.appState and sends one query whose JSON answer
 * arrives in onResponse, because this activity is its NetworkListener. onResponse fills two
 * structures that must stay in step: rowsByFinca, which holds the calibre rows per finca plus a
 * merged "Todas las fincas" list, and annexRows, which holds the per-finca header totals with a
 * computed summary at index 0. setupSpinner then labels the spinner from annexRows, and showRow
 * fills the header, the calibre list and an unclassified footer for the chosen position.
 */
package com.selterix.controllers.clasificaciones;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selterix.R;
import com.selterix.commons.utils.AppUtils;

import app.api.QueriesRequest;
import farm.records.Order;
import farm.records.StockEntry;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.core.session.SessionHolder;
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements NetworkListener so that requestRows can pass this activity as the listener;
 * onResponse and onError are its two callbacks.
 */
public class ClasificacionesProductoActivity extends androidx.appcompat.app.AppCompatActivity implements NetworkListener {
    private static final String LOG_TAG = ClasificacionesProductoActivity.class.getName();
    /**
     * Used only by showLoading, to put the loading fragment into the R.id.fl_load container.
     */
    private FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * The one loading fragment, installed in showLoading and then reached through
     * AppUtils.appState to hide content or show the empty state.
     */
    private LoadingFragment loadingFragment = new LoadingFragment();

    private ListView listView;
    /**
     * Index 0 is always the summary row. Indexes from 1 hold one finca each, and they line up one
     * to one with fincaNames and the spinner positions. The list is re-created in initViews and
     * refilled by onResponse.
     */
    public static ArrayList<Order> annexRows;
    /**
     * Maps a finca name, as read from MuestreoProductoFinca, to its calibre rows; the key "Todas
     * las fincas" holds one merged row per calibre code. showRow looks the list up by annexRows'
     * finca, so both sources must name a finca the same way or the adapter gets no list.
     */
    private HashMap<String, ArrayList<StockEntry>> rowsByFinca = new HashMap<>();
    /**
     * Spinner labels, one per annexRows index, so that a spinner position can be passed straight
     * to showRow.
     */
    private List<String> fincaNames;

    /**
     * Header texts plus the footer texts porcentajeText, cantidadText and medidaMediaText, which
     * stay null until addUnclassifiedFooter assigns them.
     */
    private TextView totalText, fechaText, pendientesText, liquidadosText, mediaText, precioMedioText, medidaText,
            medidaLiquidadoText, medidaPendienteText, porcentajeText, cantidadText, medidaMediaText;
    private Spinner fincaSpinner;
    private CalibreAdapter adapter;
    /**
     * Footer row for unclassified receptions; showRow toggles its visibility, so it must be
     * inflated before the first showRow call.
     */
    private ViewGroup footerView;
    /**
     * Hidden in initViews and made visible only once setupSpinner has rows to display.
     */
    private LinearLayout headerLayout;
    private ArrayAdapter<String> spinnerAdapter;

    @Override
    public void onResponse(RequestParams requestParams, Object object) {
        // Only string answers from a QueriesRequest are handled; anything else is ignored without
        // touching the views.
        if (requestParams.isCaller(QueriesRequest.class) && object instanceof String) {
            try {
                JSONObject jObject = new JSONObject(((String) object));
                if (jObject.getString("status").equals("OK")) {
                    JSONArray routes = jObject.getJSONObject("results").getJSONArray("data");
                    // The merged list is replaced on each response, so its sums start from zero.
                    rowsByFinca.put("Todas las fincas", new ArrayList<StockEntry>());

                    // Every data element becomes two StockEntry objects with the same values:
                    // entry goes into its finca's list unchanged, and entryTodas is the copy that
                    // may be merged into the summary list, so summing never alters a per-finca
                    // row.
                    for (int i = 0; i < routes.length(); i++) {
                        // The local calibreCodigo is read from MuestreoProductoCalibre, not from
                        // MuestreoProductoCalibreCodigo, and is empty when that field is absent or
                        // null; its only job below is to decide whether the row is listed.
                        String calibreCodigo = routes.getJSONObject(i).getJSONObject("row").has("MuestreoProductoCalibre") &&
                                !routes.getJSONObject(i).getJSONObject("row").isNull("MuestreoProductoCalibre") ?
                                routes.getJSONObject(i).getJSONObject("row").getString("MuestreoProductoCalibre") : "";

                        StockEntry entry = new StockEntry();
                        StockEntry entryTodas = new StockEntry();
                        // Each field is copied only when it is present and non-null, so an absent
                        // field leaves both StockEntry objects with their own initial values.
                        if (routes.getJSONObject(i).getJSONObject("row").has("MuestreoProductoFinca") &&
                                !routes.getJSONObject(i).getJSONObject("row").isNull("MuestreoProductoFinca")) {
                            entry.finca = routes.getJSONObject(i).getJSONObject("row").getString("MuestreoProductoFinca");
                            entryTodas.finca = routes.getJSONObject(i).getJSONObject("row").getString("MuestreoProductoFinca");
                        }

                        if (routes.getJSONObject(i).getJSONObject("row").has("MuestreoProductoIDArticulo") &&
                                !routes.getJSONObject(i).getJSONObject("row").isNull("MuestreoProductoIDArticulo")) {
                            String id_articulo = routes.getJSONObject(i).getJSONObject("row").getString("MuestreoProductoIDArticulo");
                            id_articulo = routes.getJSONObject(i).getJSONObject("row").getString("MuestreoProductoIDArticulo");
                        }

                        if (routes.getJSONObject(i).getJSONObject("row").has("MuestreoProductoCalibreCodigo") &&
                                !routes.getJSONObject(i).getJSONObject("row").isNull("MuestreoProductoCalibreCodigo")) {
                            entry.calibreCodigo = routes.getJSONObject(i).getJSONObject("row").getString("MuestreoProductoCalibreCodigo");
                            entryTodas.calibreCodigo = routes.getJSONObject(i).getJSONObject("row").getString("MuestreoProductoCalibreCodigo");
                        }

                        if (routes.getJSONObject(i).getJSONObject("row").has("MuestreoProductoCalibre") &&
                                !routes.getJSONObject(i).getJSONObject("row").isNull("MuestreoProductoCalibre")) {
                            entry.calibre = routes.getJSONObject(i).getJSONObject("row").getString("MuestreoProductoCalibre");
                            entryTodas.calibre = routes.getJSONObject(i).getJSONObject("row").getString("MuestreoProductoCalibre");
                        }

                        if (routes.getJSONObject(i).getJSONObject("row").has("MuestreoProductoMedida") &&
                                !routes.getJSONObject(i).getJSONObject("row").isNull("MuestreoProductoMedida")) {
                            entry.medida = routes.getJSONObject(i).getJSONObject("row").getString("MuestreoProductoMedida");
                            entryTodas.medida = routes.getJSONObject(i).getJSONObject("row").getString("MuestreoProductoMedida");
                        }

                        if (routes.getJSONObject(i).getJSONObject("row").has("MuestreoProductoCantidadProducto") &&
                                !routes.getJSONObject(i).getJSONObject("row").isNull("MuestreoProductoCantidadProducto")) {
                            String cantidadProducto = routes.getJSONObject(i).getJSONObject("row").getString("MuestreoProductoCantidadProducto");
                            cantidadProducto = routes.getJSONObject(i).getJSONObject("row").getString("MuestreoProductoCantidadProducto");
                        }

                        if (routes.getJSONObject(i).getJSONObject("row").has("MuestreoProductoCantidadProductoValor") &&
                                !routes.getJSONObject(i).getJSONObject("row").isNull("MuestreoProductoCantidadProductoValor")) {
                            // A value that getDouble cannot read as a number is logged and
                            // skipped, leaving both copies unchanged for that field, and the rest
                            // of the response is still processed.
                            try {
                                entry.cantidadProducto = routes.getJSONObject(i).getJSONObject("row").getDouble("MuestreoProductoCantidadProductoValor");
                                entryTodas.cantidadProducto = routes.getJSONObject(i).getJSONObject("row").getDouble("MuestreoProductoCantidadProductoValor");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        if (routes.getJSONObject(i).getJSONObject("row").has("MuestreoProductoNoFacturado") &&
                                !routes.getJSONObject(i).getJSONObject("row").isNull("MuestreoProductoNoFacturado")) {
                            String noFacturado = routes.getJSONObject(i).getJSONObject("row").getString("MuestreoProductoNoFacturado");
                            noFacturado = routes.getJSONObject(i).getJSONObject("row").getString("MuestreoProductoNoFacturado");
                        }

                        if (routes.getJSONObject(i).getJSONObject("row").has("MuestreoProductoNoFacturadoValor") &&
                                !routes.getJSONObject(i).getJSONObject("row").isNull("MuestreoProductoNoFacturadoValor")) {
                            try {
                                entry.noFacturado = routes.getJSONObject(i).getJSONObject("row").getDouble("MuestreoProductoNoFacturadoValor");
                                entryTodas.noFacturado = routes.getJSONObject(i).getJSONObject("row").getDouble("MuestreoProductoNoFacturadoValor");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (routes.getJSONObject(i).getJSONObject("row").has("MuestreoProductoFacturado") &&
                                !routes.getJSONObject(i).getJSONObject("row").isNull("MuestreoProductoFacturado")) {
                            String facturado = routes.getJSONObject(i).getJSONObject("row").getString("MuestreoProductoFacturado");
                            facturado = routes.getJSONObject(i).getJSONObject("row").getString("MuestreoProductoFacturado");
                        }

                        if (routes.getJSONObject(i).getJSONObject("row").has("MuestreoProductoFacturadoValor") &&
                                !routes.getJSONObject(i).getJSONObject("row").isNull("MuestreoProductoFacturadoValor")) {
                            try {
                                entry.facturado = routes.getJSONObject(i).getJSONObject("row").getDouble("MuestreoProductoFacturadoValor");
                                entryTodas.facturado = routes.getJSONObject(i).getJSONObject("row").getDouble("MuestreoProductoFacturadoValor");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        if (routes.getJSONObject(i).getJSONObject("row").has("MuestreoProductoSinFormato") &&
                                !routes.getJSONObject(i).getJSONObject("row").isNull("MuestreoProductoSinFormato")) {
                            String sinFormato = routes.getJSONObject(i).getJSONObject("row").getString("MuestreoProductoSinFormato");
                            sinFormato = routes.getJSONObject(i).getJSONObject("row").getString("MuestreoProductoSinFormato");
                        }

                        if (routes.getJSONObject(i).getJSONObject("row").has("MuestreoProductoCantidadTotal") &&
                                !routes.getJSONObject(i).getJSONObject("row").isNull("MuestreoProductoCantidadTotal")) {
                            String cantidadtotal = routes.getJSONObject(i).getJSONObject("row").getString("MuestreoProductoCantidadTotal");
                            cantidadtotal = routes.getJSONObject(i).getJSONObject("row").getString("MuestreoProductoCantidadTotal");
                        }

                        if (routes.getJSONObject(i).getJSONObject("row").has("MuestreoProductoImporte") &&
                                !routes.getJSONObject(i).getJSONObject("row").isNull("MuestreoProductoImporte")) {
                            String importe = routes.getJSONObject(i).getJSONObject("row").getString("MuestreoProductoImporte");
                            importe = routes.getJSONObject(i).getJSONObject("row").getString("MuestreoProductoImporte");
                        }

                        if (routes.getJSONObject(i).getJSONObject("row").has("MuestreoProductoImporteValor") &&
                                !routes.getJSONObject(i).getJSONObject("row").isNull("MuestreoProductoImporteValor")) {
                            try {
                                entry.importe = routes.getJSONObject(i).getJSONObject("row").getDouble("MuestreoProductoImporteValor");
                                entryTodas.importe = routes.getJSONObject(i).getJSONObject("row").getDouble("MuestreoProductoImporteValor");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The finca key is created even when the row is dropped below, so a finca
                        // whose rows all lack a calibre still gets an empty list for showRow.
                        if (!rowsByFinca.containsKey(entry.finca)) {
                            rowsByFinca.put(entry.finca, new ArrayList<StockEntry>());
                        }
                        // si el calibre está vacío, no se incluye en la lista
                        if (!calibreCodigo.isEmpty()) {
                            rowsByFinca.get(entry.finca).add(entry);
                            //si ya estaba el calibre, se suman las cantidades de entry a la fila ya exisente
                            boolean exists = false;
                            // Matching is by calibreCodigo, ignoring case, and the four numeric
                            // fields are added together. For example, calibre A with importe 10 in
                            // one finca and 5 in another leaves a single summary row with importe
                            // 15.
                            for (StockEntry ent : rowsByFinca.get("Todas las fincas")) {
                                if (ent.calibreCodigo.equalsIgnoreCase(entryTodas.calibreCodigo)) {
                                    ent.importe = entryTodas.importe + ent.importe;
                                    ent.cantidadProducto = entryTodas.cantidadProducto + ent.cantidadProducto;
                                    ent.noFacturado = entryTodas.noFacturado + ent.noFacturado;
                                    ent.facturado = entryTodas.facturado + ent.facturado;
                                    exists = true;
                                }
                            }
                            // A calibre seen for the first time is added as entryTodas itself, and
                            // later rows with the same code then add their amounts into it.
                            if (!exists) rowsByFinca.get("Todas las fincas").add(entryTodas);
                        }
                    }

                    // A missing annex or serie is only logged here, which leaves annexRows as it
                    // was; the size check further down then decides what is shown.
                    JSONArray serie = null;
                    try {
                        serie = jObject.getJSONObject("results").getJSONObject("annex").getJSONArray("serie");
                    } catch (JSONException je) {
                        Log.e(LOG_TAG, "Error en JsonException, el error es  " + je.getMessage());
                        je.printStackTrace();
                    }
                    if (serie != null) {
                        for (int j = 0; j < serie.length(); j++) {
                            String reference = "";
                            if (serie.getJSONObject(j).has("reference") &&
                                    !serie.getJSONObject(j).isNull("reference"))
                                reference = serie.getJSONObject(j).getString("reference");

                            // extra is read before the reference is examined, so a serie element
                            // without it throws, and the outer catch shows the empty state.
                            JSONArray data = serie.getJSONObject(j).getJSONArray("extra");
                            // Only the MuestreoProductoFincas series is used; any other reference
                            // is skipped.
                            switch (reference) {

                                case "MuestreoProductoFincas":
                                    // Rebuilding from scratch keeps index 0 as the summary and
                                    // gives every following index one finca, in the order the
                                    // server sends them.
                                    annexRows.clear();
                                    annexRows.add(new Order("Todas las fincas"));

                                    for (int i = 0; i < data.length(); i++) {
                                        // The fields stored on the Order are medida, maxFecha,
                                        // importe, media, finca, facturado, noFacturado, total and
                                        // sinClasificar. The Valor fields are kept as strings and
                                        // are parsed later, when they are summed and shown.
                                        Order order = new Order();
                                        if (data.getJSONObject(i).has("MuestreoAnexoMedida") &&
                                                !data.getJSONObject(i).isNull("MuestreoAnexoMedida"))
                                            order.medida = data.getJSONObject(i).getString("MuestreoAnexoMedida");

                                        if (data.getJSONObject(i).has("MuestreoAnexoMinFecha") &&
                                                !data.getJSONObject(i).isNull("MuestreoAnexoMinFecha"))
                                            data.getJSONObject(i).getString("MuestreoAnexoMinFecha");

                                        if (data.getJSONObject(i).has("MuestreoAnexoMaxFecha") &&
                                                !data.getJSONObject(i).isNull("MuestreoAnexoMaxFecha"))
                                            order.maxFecha = data.getJSONObject(i).getString("MuestreoAnexoMaxFecha");

                                        if (data.getJSONObject(i).has("MuestreoAnexoImporte") &&
                                                !data.getJSONObject(i).isNull("MuestreoAnexoImporte"))
                                            data.getJSONObject(i).getString("MuestreoAnexoImporte");

                                        if (data.getJSONObject(i).has("MuestreoAnexoImporteValor") &&
                                                !data.getJSONObject(i).isNull("MuestreoAnexoImporteValor"))
                                            order.importe = data.getJSONObject(i).getString("MuestreoAnexoImporteValor");

                                        if (data.getJSONObject(i).has("MuestreoAnexoMedia") &&
                                                !data.getJSONObject(i).isNull("MuestreoAnexoMedia"))
                                            order.media = data.getJSONObject(i).getString("MuestreoAnexoMedia");

                                        if (data.getJSONObject(i).has("MuestreoAnexoFinca") &&
                                                !data.getJSONObject(i).isNull("MuestreoAnexoFinca"))
                                            order.finca = data.getJSONObject(i).getString("MuestreoAnexoFinca");

                                        if (data.getJSONObject(i).has("MuestreoAnexoFacturadoTexto") &&
                                                !data.getJSONObject(i).isNull("MuestreoAnexoFacturadoTexto"))
                                            data.getJSONObject(i).getString("MuestreoAnexoFacturadoTexto");

                                        if (data.getJSONObject(i).has("MuestreoAnexoFacturadoValor") &&
                                                !data.getJSONObject(i).isNull("MuestreoAnexoFacturadoValor"))
                                            order.facturado = data.getJSONObject(i).getString("MuestreoAnexoFacturadoValor");

                                        if (data.getJSONObject(i).has("MuestreoAnexoNoFacturado") &&
                                                !data.getJSONObject(i).isNull("MuestreoAnexoNoFacturado"))
                                            data.getJSONObject(i).getString("MuestreoAnexoNoFacturado");

                                        if (data.getJSONObject(i).has("MuestreoAnexoNoFacturadoValor") &&
                                                !data.getJSONObject(i).isNull("MuestreoAnexoNoFacturadoValor"))
                                            order.noFacturado = data.getJSONObject(i).getString("MuestreoAnexoNoFacturadoValor");

                                        if (data.getJSONObject(i).has("MuestreoAnexoTotal") &&
                                                !data.getJSONObject(i).isNull("MuestreoAnexoTotal"))
                                            data.getJSONObject(i).getString("MuestreoAnexoTotal");

                                        if (data.getJSONObject(i).has("MuestreoAnexoTotalValor") &&
                                                !data.getJSONObject(i).isNull("MuestreoAnexoTotalValor"))
                                            order.total = data.getJSONObject(i).getString("MuestreoAnexoTotalValor");

                                        if (data.getJSONObject(i).has("MuestreoAnexoSinClasificar") &&
                                                !data.getJSONObject(i).isNull("MuestreoAnexoSinClasificar"))
                                            data.getJSONObject(i).getString("MuestreoAnexoSinClasificar");

                                        if (data.getJSONObject(i).has("MuestreoAnexoSinClasificarValor") &&
                                                !data.getJSONObject(i).isNull("MuestreoAnexoSinClasificarValor")) {
                                            // sinClasificar is the one annex value read as a
                                            // number; a value that getDouble rejects is logged,
                                            // and this row does not set it.
                                            try {
                                                order.sinClasificar = data.getJSONObject(i).getDouble("MuestreoAnexoSinClasificarValor");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }

                                        annexRows.add(order);
                                    }


                                    break;

                            }
                        }

                    }


                }
                // This check runs even when status is not OK. With nothing beyond the summary row,
                // the empty state is shown instead of the spinner.
                if (annexRows.size() > 1) {
                    // la fila 0 ("Todas las fincas") acumula los valores de las demás fincas
                    double totalTotal = 0, totalNoFacturado = 0, totalFacturado = 0, totalCantidadProducto = 0, totalSinClasificar = 0;
                    // Each finca's total, noFacturado, facturado and importe must parse as a
                    // double; a NumberFormatException, or a NullPointerException from a null
                    // string, reaches the outer catch and shows the empty state. For example,
                    // totals 1200.5 and 800 give a summary total of "2000.5".
                    for (int i = 1; i < annexRows.size(); i++) {
                        totalTotal += Double.parseDouble(annexRows.get(i).total);
                        totalNoFacturado += Double.parseDouble(annexRows.get(i).noFacturado);
                        totalFacturado += Double.parseDouble(annexRows.get(i).facturado);
                        // The summary importe is the plain sum of the finca importe values, not an
                        // average.
                        totalCantidadProducto += Double.parseDouble(annexRows.get(i).importe);
                        totalSinClasificar += annexRows.get(i).sinClasificar;
                    }
                    annexRows.get(0).total = String.valueOf(totalTotal);
                    annexRows.get(0).noFacturado = String.valueOf(totalNoFacturado);
                    annexRows.get(0).facturado = String.valueOf(totalFacturado);
                    annexRows.get(0).importe = String.valueOf(totalCantidadProducto);
                    annexRows.get(0).sinClasificar = totalSinClasificar;
                    // The summary has no unit of its own, so it takes the unit of the first finca.
                    annexRows.get(0).medida = annexRows.get(1).medida;
                    String fullDate = "";
                    try {
                        // fecha más reciente de todas las fincas
                        Date maxDate = new SimpleDateFormat("dd/MM/yyyy").parse(annexRows.get(1).maxFecha);
                        for (int i = 2; i < annexRows.size(); i++) {
                            Date date = new SimpleDateFormat("dd/MM/yyyy").parse(annexRows.get(i).maxFecha);
                            if (date.after(maxDate))
                                maxDate = date;
                        }
                        fullDate = new SimpleDateFormat("dd/MM/yyyy").format(maxDate);
                        annexRows.get(0).maxFecha = fullDate;
                    } catch (Exception e) {
                        // If any finca's maxFecha is missing or unparsable, the summary maxFecha
                        // keeps its previous value and the rest of the display still goes ahead.
                        Log.e("Error en date", e.getMessage());
                        e.printStackTrace();
                    }
                    // Reached only with at least one finca, so the showRow(0) inside setupSpinner
                    // can rely on index 0 having been filled from the fincas above.
                    setupSpinner();
                } else {
                    // annexRows holds at most the summary row here, so there is nothing to pick in
                    // the spinner.
                    AppUtils.appState.hideContent();
                    AppUtils.appState.showEmptyState();
                }


            } catch (Exception e) {
                // Any JSON or parsing failure ends in the same empty state as an answer with no
                // fincas.
                Log.e(LOG_TAG, "El error es " + e.getMessage());
                AppUtils.appState.hideContent();
                AppUtils.appState.showEmptyState();
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onError(RequestParams requestParams, Exception e) {
        // Failures only print the stack trace; the loading fragment and the hidden header stay as
        // they are.
        e.printStackTrace();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clasificaciones_producto);
        // showLoading must run first, because it sets AppUtils.appState, which onResponse and
        // setupSpinner call to hide the loading content or show the empty state.
        showLoading();
        initViews();

    }

    private void initViews() {
        // The up arrow enabled here is handled in onOptionsItemSelected.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The muestreoProducto extra is lowercased and each word is capitalized, so "PIMIENTO
        // ROJO" becomes "Pimiento Rojo"; the extra must be present, or toLowerCase throws.
        this.getSupportActionBar().setTitle(org.apache.commons.lang3.StringUtils.capitalize(org.apache.commons.lang3.text.WordUtils.capitalize(getIntent().getStringExtra("muestreoProducto").toLowerCase())));
        // Both lists are created fresh here; because annexRows is static, this also drops any rows
        // left by an earlier instance.
        annexRows = new ArrayList<>();
        fincaNames = new ArrayList<>();

        listView = (ListView) findViewById(R.id.lvmuestreoproducto);
        totalText = (TextView) findViewById(R.id.tvMuestreoCabeceraTotal);
        fechaText = (TextView) findViewById(R.id.tvMuestreoCabeceraFecha);
        pendientesText = (TextView) findViewById(R.id.tvMuestreoCabeceraPendientes);
        liquidadosText = (TextView) findViewById(R.id.tvMuestreoCabeceraLiquidados);
        mediaText = (TextView) findViewById(R.id.tvmedia);
        precioMedioText = (TextView) findViewById(R.id.tvmpprecio);
        medidaText = (TextView) findViewById(R.id.tvmedida1);
        medidaLiquidadoText = (TextView) findViewById(R.id.tvmedidaliq);
        medidaPendienteText = (TextView) findViewById(R.id.tvmedidapen);

        headerLayout = (LinearLayout) findViewById(R.id.llheadermuestreoproducto);
        headerLayout.setVisibility(View.GONE);

        fincaSpinner = (Spinner) findViewById(R.id.spinnerfiltroFincaproducto);
        LinearLayout mediaLayout = (LinearLayout) findViewById(R.id.llmpmedia);


        // Sent last, after every view that onResponse and showRow write into has been looked up.
        requestRows();
    }


    /**
     * Fills the header and the calibre list for annexRows position i, which equals the spinner
     * position. The numeric strings on the Order are parsed again each time a row is shown.
     */
    private void showRow(int i) {
        // df keeps up to two decimals and df2 keeps none, and both group digits with the default
        // locale's symbols; in an English locale df2 turns 12345.67 into "12,346" and df turns it
        // into "12,345.67".
        DecimalFormat df = new DecimalFormat("###,###.##");
        DecimalFormat df2 = new DecimalFormat("###,###");
        totalText.setText(df2.format(Double.valueOf(annexRows.get(i).total)));
        medidaText.setText(annexRows.get(i).medida.toLowerCase());
        // With an empty maxFecha the date text is not touched, so it keeps whatever was shown
        // before.
        if (!annexRows.get(i).maxFecha.isEmpty())
            fechaText.setText(String.format("Hasta el %s", annexRows.get(i).maxFecha));
        pendientesText.setText(df2.format(Double.valueOf(annexRows.get(i).noFacturado)));
        medidaPendienteText.setText(annexRows.get(i).medida.toLowerCase());
        liquidadosText.setText(df2.format(Double.valueOf(annexRows.get(i).facturado)));
        medidaLiquidadoText.setText(annexRows.get(i).medida.toLowerCase());
        // precioMedioText is updated only for a positive importe; zero or a negative value keeps
        // the earlier text.
        if (Double.valueOf(annexRows.get(i).importe) > 0)
            precioMedioText.setText(df2.format(Double.valueOf(annexRows.get(i).importe)));

        // The summary row has no media of its own, because the aggregation in onResponse does not
        // compute one, so its text comes from the intent.
        if (annexRows.get(i).finca.equals("Todas las fincas"))
            mediaText.setText(getIntent().getStringExtra("muestreoPrecioMedioTexto"));
        else
            mediaText.setText(annexRows.get(i).media);

        // A new adapter is built on every selection, from the finca's list in rowsByFinca together
        // with the position.
        adapter = new CalibreAdapter(this, rowsByFinca.get(annexRows.get(i).finca), i);
        listView.setAdapter(adapter);

        // The footer appears only when the row has an unclassified quantity; exactly 0.0 hides it.
        if (annexRows.get(i).sinClasificar == 0.0) {
            footerView.setVisibility(View.GONE);
        } else {
            footerView.setVisibility(View.VISIBLE);
            // Formatted with df, so a value such as 3.5 keeps its decimal and shows as "3.5".
            cantidadText.setText(String.valueOf(df.format(annexRows.get(i).sinClasificar)));
            medidaMediaText.setText(annexRows.get(i).medida.toLowerCase());
            porcentajeText.setText("Recepciones no clasificadas");
            porcentajeText.setBackgroundColor(Color.parseColor("#F8E71C"));
            porcentajeText.setTextColor(Color.parseColor("#FF8F8D47"));
            porcentajeText.setPadding(0, 0, 0, 0);
            footerView.setBackgroundColor(Color.parseColor("#F8E71C"));
        }
    }

    /**
     * Builds the footer from the normal calibre item layout, relabels it, and hides its pendiente,
     * liquidado and media sections so that only the quantity, the unit and the label remain.
     */
    private void addUnclassifiedFooter() {
        // Inflated with listView as the parent so that its layout parameters apply, but not
        // attached yet; addFooterView does the attaching.
        footerView = (ViewGroup) getLayoutInflater().inflate(R.layout.li_clasificaciones_producto, listView, false);
        TextView calibreText = (TextView) footerView.findViewById(R.id.tvMuestreoProductoCalibre);
        calibreText.setText("Sin clasificación");
        LinearLayout pendienteLayout, liquidadoLayout, mediaLayout;

        pendienteLayout = (LinearLayout) footerView.findViewById(R.id.llmppendiente);
        liquidadoLayout = (LinearLayout) footerView.findViewById(R.id.llmpliquidado);
        mediaLayout = (LinearLayout) footerView.findViewById(R.id.llmpmedia);

        pendienteLayout.setVisibility(View.GONE);
        liquidadoLayout.setVisibility(View.GONE);
        mediaLayout.setVisibility(View.GONE);

        // These fields are shared with showRow, which writes the unclassified quantity and the
        // unit into them.
        porcentajeText = (TextView) footerView.findViewById(R.id.tvcalibrePorcentaje);
        cantidadText = (TextView) footerView.findViewById(R.id.tvMuestreoCantidadTotal);
        medidaMediaText = (TextView) footerView.findViewById(R.id.tvmedidamp);

        // Added with isSelectable false, so the footer does not respond to taps the way a calibre
        // row does.
        listView.addFooterView(footerView, null, false);
    }

    /**
     * Marks the app as busy through the static AppUtils flags and puts the loading fragment into
     * R.id.fl_load.
     */
    private void showLoading() {
        AppUtils.isActive = true;
        AppUtils.isEnabled = false;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_load, loadingFragment);
        transaction.commit();
        // Later code never uses loadingFragment directly; it goes through AppUtils.appState, so
        // this must be set before the response can arrive.
        AppUtils.appState = loadingFragment;
    }


    /**
     * Sends the product query. The answer arrives in onResponse or onError, since this activity is
     * the listener.
     */
    private void requestRows() {
        NetworkTask req = new QueriesRequest();
        RequestParams requestParams = new RequestParams();
        // The token and the other query values all come from the shared SessionHolder, which must
        // already be filled when this activity opens.
        requestParams.addParam("token", SessionHolder.instance.session.user.token);

        // The destrio flag picks which of two stored query ids is sent. If the key is missing
        // from queryIds, the concatenation sends the text "null".
        if (SessionHolder.instance.appState.user.destrio)
            requestParams.addParam("idquery", "" + SessionHolder.instance.session.user.queryIds.get("SelterixMuestreoProducto"));
        else
            requestParams.addParam("idquery", "" + SessionHolder.instance.session.user.queryIds.get("SelterixMuestreoProductoSinDes"));
        // inicam and fincam carry the user's chosen date range, as fromDate and toDate.
        requestParams.addParam("inicam", SessionHolder.instance.appState.userData.fromDate);
        requestParams.addParam("fincam", SessionHolder.instance.appState.userData.toDate);
        requestParams.addParam("proveedores", SessionHolder.instance.data.user.proveedores);
        // The article id from the intent is lowercased and then has only its first letter
        // capitalized, so "ABC" is sent as "Abc".
        requestParams.addParam("artid", org.apache.commons.lang3.StringUtils.capitalize(getIntent().getStringExtra("muestreoIDArticulo").toLowerCase()));
        // Passing this makes onResponse or onError the callback for the request;
        // ErrorResponseHandler.instance is handed to the task as well.
        req.execute(requestParams, this, ErrorResponseHandler.instance);
        // The built URL is logged at error level.
        Log.e("URL", requestParams.getUrl());
    }

    /**
     * Fills the spinner and shows the first row. onResponse calls this once per response, and each
     * call appends to fincaNames and adds another footer.
     */
    private void setupSpinner() {


        // Index 0 keeps its own name, "Todas las fincas", and every other index gets a "Finca "
        // prefix, so finca 12 shows as "Finca 12".
        for (int i = 0; i < annexRows.size(); i++) {
            fincaNames.add(i == 0 ? annexRows.get(i).finca : "Finca " + annexRows.get(i).finca);
        }

        if (!annexRows.isEmpty()) {
            // The footer has to exist before showRow(0) toggles it.
            addUnclassifiedFooter();
            showRow(0);
            spinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, fincaNames);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            fincaSpinner.setAdapter(spinnerAdapter);
            // Removes the loading content once the first row is on screen, then shows the header
            // with the spinner.
            AppUtils.appState.hideContent();
            headerLayout.setVisibility(View.VISIBLE);

            fincaSpinner.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {
                            // Spinner positions match annexRows indexes, so the position is passed
                            // straight to showRow.
                            if (parent.getItemAtPosition(position) != null) {
                                showRow(position);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
        } else {
            AppUtils.appState.hideContent();
            headerLayout.setVisibility(View.GONE);
            AppUtils.appState.showEmptyState();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; the only action bar item used is the up arrow.
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
