/*
 * Drives the screen in one pass: onCreate installs the loading fragment, and initViews sends the
 * query built from the session. onResponse then parses the rows into resumenRows and the header
 * values into local strings. bindResumen shows either the list with its header or the empty state.
 * The screen state is shared through the static AppUtils.appState, which points at loadingFragment
 * and is used to hide the loading view and show the empty state. A JSON failure or a status other
 * than OK leads to the empty state. Other exceptions and network errors are only logged, so the
 * loading view stays on screen.
 */
package com.selterix.controllers.suministros;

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
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;
import app.core.session.SessionHolder;
import farm.records.Albaran;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen listing the supplies summary as delivery notes (albaranes). It requests the rows once on
 * creation and fills the list in onResponse. Tapping a row opens AlbaranesVerActivity for that note.
 */
public class SuministrosResumenActivity extends AppCompatActivity implements NetworkListener {

    private static final String TAG = SuministrosResumenActivity.class.getName();
    /**
     * Backing list shared with the adapter. It is created once in initViews and cleared and
     * refilled by onResponse.
     */
    private ArrayList<Albaran> resumenRows;
    private SuministrosListFragment adapter;
    private ListView listView;

    // LoadingFragment
    private FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * The same instance is stored in AppUtils.appState, so calls on appState act on this fragment.
     */
    private LoadingFragment loadingFragment = new LoadingFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suministros);
        // Runs before initViews because initViews starts the request. onResponse and bindResumen
        // call AppUtils.appState, which must already point at the loading fragment.
        initLoadingFragment();
        initViews();
    }

    private void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Suministros");
        resumenRows = new ArrayList<>();
        listView = (ListView) this.findViewById(R.id.lvsuministros);
        // Hidden until bindResumen decides whether there is anything to show.
        listView.setVisibility(View.GONE);
        requestResumen();
    }

    private void initLoadingFragment() {
        // Resets the shared AppUtils flags before the loading fragment replaces whatever is in
        // fl_load.
        AppUtils.isActive = false;
        AppUtils.isEnabled = false;
        FragmentTransaction transaction = fragmentManager
                .beginTransaction();
        // Adding a fragment to the fragment transaction
        transaction.replace(R.id.fl_load, loadingFragment);
        // Committing the transaction
        transaction.commit();
        AppUtils.appState = loadingFragment;

    }

    /**
     * The header shows numero as the count text, importe with a euro sign and the date title. It
     * is added with isSelectable false, so it cannot be clicked, but it still takes list position
     * 0.
     */
    private void addHeader(String numero, String fechas, double cifra, String importe) {
        /* Cabecera de la lista con el total de albaranes */
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.header_generico_facturas_suministros,  this.listView, false);
        ((TextView)header.findViewById(R.id.htvTotalFacturas)).setText("Mostrando " +  numero + " albaranes en total");
        ((TextView)header.findViewById(R.id.htvCabeceraImporte)).setText(importe + "€");
        ((TextView)header.findViewById(R.id.htvCabeceraFechas)).setText(fechas);
        this.listView.addHeaderView(header, null, false);
    }

    private void requestResumen() {
        RequestParams params = new RequestParams();
        NetworkTask networkTask = null;
        networkTask = new QueriesRequest();
        SessionHolder session = SessionHolder.instance;
        // All query parameters come from the SessionHolder singleton: the user's token and
        // warehouse, the query id stored under SelterixSuministrosResumenNEW, the date range in
        // the app state and the supplier ids.
        params.addParam("token", session.session.user.token);
        params.addParam("idquery",  "" + String.valueOf(session.session.user.queryIds.get("SelterixSuministrosResumenNEW")));
        params.addParam("inicam", session.appState.userData.fromDate);
        params.addParam("fincam", session.appState.userData.toDate);
        params.addParam("proveedoressujeto", session.data.user.socioIds);
        params.addParam("almacen", session.session.user.warehouse);
        // This activity is passed as the listener, so the response arrives in onResponse or onError.
        networkTask.execute(params,this, ErrorResponseHandler.instance);
        // Logs the socios count twice on one line, along with the request URL below, for debugging
        // only.
        String query = session.data.user.socios.size() + "<->" + session.data.user.socios.size();
        Log.e("SOCIOS:", query);
        Log.e("suministrosresumen", params.getUrl());
    }


    /**
     * The adapter wraps resumenRows itself, so it shows whatever onResponse has just put in that
     * list.
     */
    private void bindResumen(String cantidad, String fechas, double cifra, String importe, String clicItem) {
        // The list is made visible first and hidden again below if there are no rows, so only one
        // of the list or the empty state ends up shown.
        listView.setVisibility(View.VISIBLE);
        // A new adapter is made on each bind, wrapping resumenRows directly rather than a copy.
        adapter = new SuministrosListFragment(this, resumenRows);
        listView.setAdapter(adapter);
        // The loading content is hidden in both branches before either the list or the empty state
        // is shown.
        AppUtils.appState.hideContent();
        // With no rows, no header or click listener is added, and the empty state is shown.
        if(resumenRows.isEmpty()) {
            listView.setVisibility(View.GONE);
            AppUtils.appState.showEmptyState();
        } else {
            addHeader(cantidad, fechas, cifra, importe);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position - 1 because of the header view
                    startActivity(new Intent(getApplicationContext(), AlbaranesVerActivity.class).
                            putExtra("idalbaran", resumenRows.get(position-1).id).
                            putExtra("albarancodigo", resumenRows.get(position-1).numero).
                            setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                }
            });
        }
    }

    /**
     * Only handles String responses from QueriesRequest. A status other than "OK" replaces the
     * loading view with the empty state.
     */
    @Override
    public void onResponse(RequestParams params, Object data) {
        // Responses from other callers or of non-String type are ignored without touching the
        // screen.
        if(params.isCaller(QueriesRequest.class) && data instanceof String) {
            try {
                JSONObject jsonObject =  new JSONObject((String) data);
                // getString throws JSONException when status is missing, which sends control to
                // the empty-state catch below.
                if(jsonObject.getString("status").equals("OK")) {
                    JSONArray jsonArray = jsonObject.getJSONObject("results").getJSONArray("data");
                    JSONObject extra = null;
                    // Cleared before filling so a repeated response replaces the rows instead of
                    // adding to them.
                    resumenRows.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Albaran albaran = new Albaran();
                        // Each field is read only if its key is present and not JSON null.
                        // Otherwise the Albaran field keeps whatever value it had when
                        // constructed.
                        if (jsonArray.getJSONObject(i).getJSONObject("row").has("SuministrosResumenAVID") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("SuministrosResumenAVID")) {
                            albaran.id = jsonArray.getJSONObject(i).getJSONObject("row").getString("SuministrosResumenAVID");
                        }

                        if (jsonArray.getJSONObject(i).getJSONObject("row").has("SuministrosResumenFecha") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("SuministrosResumenFecha")) {
                            albaran.fecha = jsonArray.getJSONObject(i).getJSONObject("row").getString("SuministrosResumenFecha");
                        }

                        if (jsonArray.getJSONObject(i).getJSONObject("row").has("SuministrosProveedor") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("SuministrosProveedor")) {
                            albaran.proveedor = jsonArray.getJSONObject(i).getJSONObject("row").getString("SuministrosProveedor");
                        }

                        if (jsonArray.getJSONObject(i).getJSONObject("row").has("SuministrosResumenNumero") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("SuministrosResumenNumero")) {
                            albaran.numero = jsonArray.getJSONObject(i).getJSONObject("row").getString("SuministrosResumenNumero");
                        }
                        if (jsonArray.getJSONObject(i).getJSONObject("row").has("SuministrosResumenAlbaranes") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("SuministrosResumenAlbaranes")) {
                            // These reads do not store their values; they only throw if the value
                            // cannot be read as a string.
                            jsonArray.getJSONObject(i).getJSONObject("row").getString("SuministrosResumenAlbaranes");
                        }

                        if (jsonArray.getJSONObject(i).getJSONObject("row").has("SuministrosResumenCantidadArticulos") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("SuministrosResumenCantidadArticulos")) {
                            jsonArray.getJSONObject(i).getJSONObject("row").getString("SuministrosResumenCantidadArticulos");
                        }

                        if (jsonArray.getJSONObject(i).getJSONObject("row").has("SuministrosResumenTotalTexto") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("SuministrosResumenTotalTexto")) {
                            // The total kept is the server's display text, which the row adapter
                            // shows followed by "€".
                            albaran.total = jsonArray.getJSONObject(i).getJSONObject("row").getString("SuministrosResumenTotalTexto");
                        }


                        if (jsonArray.getJSONObject(i).getJSONObject("row").has("SuministrosResumenTotalValor") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("SuministrosResumenTotalValor")) {
                            try {
                                // A value that cannot be read as a number is caught here, so one
                                // bad total does not abort the whole parse.
                                jsonArray.getJSONObject(i).getJSONObject("row").getDouble("SuministrosResumenTotalValor");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // Every row object is added, even one with none of the keys present.
                        resumenRows.add(albaran);
                    }

                    // Defaults for a missing header: with no extra, cantidad stays empty and the
                    // header reads "Mostrando  albaranes en total", with the amount showing just
                    // "€".
                    String clicItem = "0";
                    String importe = "";
                    String cantidad = "";
                    String fechas = "";
                    double cifra = 0.0;
                    try {
                        // A missing annex or extra throws here and is caught, leaving extra null
                        // so the defaults above are used and the rows are still shown.
                        extra = jsonObject.getJSONObject("results").getJSONObject("annex").getJSONObject("extra");
                    }catch (Exception ex) {
                        Log.e(TAG, "El error es " + ex.getMessage());
                        ex.printStackTrace();
                    }

                    if(extra != null) {
                        if (extra.has("SuministrosCabeceraCantidad") && !extra.isNull("SuministrosCabeceraCantidad")) {
                            cantidad = extra.getString("SuministrosCabeceraCantidad");
                        }
                        if (extra.has("SuministrosCabeceraTituloFechas") && !extra.isNull("SuministrosCabeceraTituloFechas")) {
                            fechas = extra.getString("SuministrosCabeceraTituloFechas");
                        }
                        if (extra.has("SuministrosCabeceraImporteValor") && !extra.isNull("SuministrosCabeceraImporteValor")) {
                            // A non-numeric value leaves cifra at 0.0 instead of failing the
                            // response.
                            try {
                                cifra = extra.getDouble("SuministrosCabeceraImporteValor");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        if (extra.has("SuministrosCabeceraImporteTexto") && !extra.isNull("SuministrosCabeceraImporteTexto")) {
                            importe = extra.getString("SuministrosCabeceraImporteTexto");
                        }
                        if (extra.has("SuministrosCabeceraClicItem") && !extra.isNull("SuministrosCabeceraClicItem")) {
                            clicItem = extra.getString("SuministrosCabeceraClicItem");
                        }
                    }
                    // Only reached after every row parsed, so bindResumen always sees the complete
                    // list.
                    bindResumen(cantidad, fechas, cifra,importe, clicItem);
                } else {
                    // Status other than OK: the list is hidden and the empty state is shown.
                    AppUtils.appState.hideContent();
                    listView.setVisibility(View.GONE);
                    AppUtils.appState.showEmptyState();
                }
            } catch (JSONException e) {
                // Raised by a missing results, data or row object. Rows parsed before the failure
                // stay in resumenRows but are never bound.
                Log.e(TAG , "Error en JsonException, el error es  " + e.getMessage());
                AppUtils.appState.hideContent();
                listView.setVisibility(View.GONE);
                AppUtils.appState.showEmptyState();
            } catch (Exception e) {
                // Any other failure is only logged, so the loading view is neither hidden nor
                // replaced.
                Log.e(TAG , "El error es " + e.getMessage());
            }
        }
    }

    @Override
    public void onError(RequestParams params, Exception exception) {
        // Network errors are only printed; the screen keeps whatever it showed, usually the
        // loading view.
        exception.printStackTrace();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Handles the up arrow enabled in initViews by acting as the back button.
                onBackPressed();
                return true;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);

        }
    }
}
