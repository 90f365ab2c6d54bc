/*
 * Shows a list of invoice summaries for the logged-in user's date range. onCreate installs a
 * loading fragment and stores it in the shared AppUtils.appState. initViews then hides the list
 * and sends a query whose parameters come from SessionHolder. onResponse parses each JSON row into
 * an InvoiceSummary, reads header totals from an annex and calls showFacturas, which binds
 * FacturasAdapter, adds a summary header and opens FacturasVerActivity on item clicks. A non-OK
 * status or a JSON parse error hides the loading content and shows an empty state through
 * appState, which relies on setupLoadingFragment having run first.
 */
package com.selterix.controllers.facturasLiquidaciones;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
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
import androidx.core.app.ActivityCompat;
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
import farm.records.InvoiceSummary;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacturasLiquidacionesResumenActivity extends AppCompatActivity implements NetworkListener{

    private ListView listView;
    /**
     * Filled by onResponse and shared with FacturasAdapter. Once the header is added, list indexes
     * are one less than ListView positions.
     */
    private ArrayList<InvoiceSummary> facturas;
    private FacturasAdapter facturasAdapter;
    private FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * Loading fragment placed in fl_load and published as AppUtils.appState, through which this
     * activity hides the loading content or shows the empty state.
     */
    private LoadingFragment loadingFragment = new LoadingFragment();

    private static final String TAG = FacturasLiquidacionesResumenActivity.class.getName();

    /**
     * Requires setContentView and setupLoadingFragment to have run first: it looks up the list
     * view and starts the request whose response uses AppUtils.appState. The list starts GONE and
     * facturas starts empty, so nothing shows until a response is parsed.
     */
    private void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Facturas");

        facturas = new ArrayList<>();

        listView = (ListView )findViewById(R.id.lvfacturasliquidaciones);
        listView.setVisibility(View.GONE);

        // On API 23 and above, asks for READ_EXTERNAL_STORAGE with request code 1 if it is not yet
        // granted. Loading proceeds without waiting for the user's answer.
        checkStoragePermission();

        loadResumen();
    }

    /**
     * Sets the AppUtils isActive and isEnabled flags to false, swaps the loading fragment into
     * fl_load, and stores it as AppUtils.appState, the object that later hideContent and
     * showEmptyState calls in this activity are made on.
     */
    private void setupLoadingFragment(){
        AppUtils.isActive = false;
        AppUtils.isEnabled = false;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_load, loadingFragment);
        transaction.commit();
        AppUtils.appState = loadingFragment;
    }

    /**
     * Inflates a header from the three annex strings and adds it as a non-selectable header with
     * no data, so it takes ListView position 0. Example: totalFacturas "12" and cabeceraImporte
     * "350,00" show "Mostrando 12 facturas en total" and "350,00€". Empty strings leave only the
     * fixed text.
     */
    private void addResumenHeader(String totalFacturas, String cabeceraFechas, String cabeceraImporte) {


        ViewGroup header= null;

        header = (ViewGroup) getLayoutInflater().inflate(R.layout.header_generico_facturas_suministros, listView, false);

        ((TextView)header.findViewById(R.id.htvTotalFacturas)).setText("Mostrando " + totalFacturas + " facturas en total");
        ((TextView)header.findViewById(R.id.htvCabeceraImporte)).setText(cabeceraImporte + "€");
        ((TextView)header.findViewById(R.id.htvCabeceraFechas)).setText(cabeceraFechas);


        listView.addHeaderView(header, null, false);
    }

    /**
     * Builds the query from SessionHolder: the session token, the query id registered under
     * SelterixLiquidacionesResumen, the company id, the supplier list, and the fromDate/toDate
     * range sent as inicam and fincam. The activity is passed as the listener, so results come
     * back through onResponse or onError.
     */
    private void loadResumen() {

        RequestParams requestParams = new RequestParams();
        NetworkTask qRequest = new QueriesRequest();

        requestParams.addParam("token", SessionHolder.instance.session.user.token);
        // Concatenating with an empty string turns the looked-up id into text for addParam.
        requestParams.addParam("idquery", SessionHolder.instance.session.user.queryIds.get("SelterixLiquidacionesResumen") + "");
        requestParams.addParam("idempresa", SessionHolder.instance.login.profile.idempresa);
        requestParams.addParam("proveedores", SessionHolder.instance.data.user.proveedores);
        requestParams.addParam("inicam", SessionHolder.instance.appState.userData.fromDate);
        requestParams.addParam("fincam", SessionHolder.instance.appState.userData.toDate);

        qRequest.execute(requestParams, this, ErrorResponseHandler.instance);
    }

    /**
     * Binds a new FacturasAdapter to the parsed list and dismisses the loading content. It then
     * either shows the empty state when no invoices were parsed, or adds the summary header and
     * the click handler. The header is added only for a non-empty list, which is what makes the
     * click handler's one-position shift hold.
     */
    private void showFacturas(String totalFacturas, String cabeceraFechas, String cabeceraImporte) {

        listView.setVisibility(View.VISIBLE);
        facturasAdapter = new FacturasAdapter(FacturasLiquidacionesResumenActivity.this, facturas);
        listView.setAdapter(facturasAdapter);

        AppUtils.appState.hideContent();

        if (facturas.isEmpty()){
            listView.setVisibility(View.GONE);
            AppUtils.appState.showEmptyState();
        } else {
            addResumenHeader(totalFacturas, cabeceraFechas, cabeceraImporte);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clicking the first invoice reports position 1, which the pre-decrement turns
                    // into index 0. The second putExtra then reuses that decremented position.
                    FacturasVerActivity.queryMode = 0;
                    // the list header occupies position 0
                    startActivity(new Intent(getApplicationContext(), FacturasVerActivity.class)
                            .putExtra("idfactura", facturas.get(--position).id)
                            .putExtra("facturacodigo", facturas.get(position).code)
                            .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    );
                }
            });
        }
    }

     /**
      * Returns true when the permission is already granted or the device is below API 23.
      * Otherwise it starts the system request and returns false before the user answers.
      */
     public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(FacturasLiquidacionesResumenActivity.this,
                        new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else {
            return true;
        }
    }

    @Override
    public void onResponse(RequestParams requestParams, Object o) {
        String cabeceraFechas = "";
        String cabeceraImporte = "";
        JSONObject jMainData = null;

        // Only string responses from QueriesRequest are handled. A status other than "OK"
        // dismisses the loading state and shows the empty state.
        if (requestParams.isCaller(QueriesRequest.class)) {
            if (o instanceof String) {
                try {
                    jMainData = new JSONObject((String) o);
                    String status = jMainData.getString("status");
                    if (status.equals("OK")) {

                        // A missing results or data key throws JSONException, which the handler
                        // below turns into the empty state.
                        JSONArray jarrmaindata = jMainData.getJSONObject("results").getJSONArray("data");

                        // Each element must contain a row object. One without it throws and aborts
                        // the whole parse, so no invoices are shown.
                        for (int i = 0; i < jarrmaindata.length(); i++) {
                            InvoiceSummary factura = new InvoiceSummary();

                            // Each field is copied only when its key exists and is not JSON null,
                            // so absent values keep InvoiceSummary's defaults. getString also
                            // returns numeric values as their text.
                            if (jarrmaindata.getJSONObject(i).getJSONObject("row").has("FacturasResumenID")&&
                                   !jarrmaindata.getJSONObject(i).getJSONObject("row").isNull("FacturasResumenID")){
                                factura.id = jarrmaindata.getJSONObject(i).getJSONObject("row").getString("FacturasResumenID");
                            }

                            if (jarrmaindata.getJSONObject(i).getJSONObject("row").has("FacturasResumenCodigo")&&
                                    !jarrmaindata.getJSONObject(i).getJSONObject("row").isNull("FacturasResumenCodigo")){
                                factura.code = jarrmaindata.getJSONObject(i).getJSONObject("row").getString("FacturasResumenCodigo");
                            }

                            if (jarrmaindata.getJSONObject(i).getJSONObject("row").has("FacturasResumenProveedor")&&
                                    !jarrmaindata.getJSONObject(i).getJSONObject("row").isNull("FacturasResumenProveedor")){
                                factura.supplier = jarrmaindata.getJSONObject(i).getJSONObject("row").getString("FacturasResumenProveedor");
                            }

                            if (jarrmaindata.getJSONObject(i).getJSONObject("row").has("FacturasResumenEstado")&&
                                    !jarrmaindata.getJSONObject(i).getJSONObject("row").isNull("FacturasResumenEstado")){
                                factura.status = jarrmaindata.getJSONObject(i).getJSONObject("row").getString("FacturasResumenEstado");
                            }

                            if (jarrmaindata.getJSONObject(i).getJSONObject("row").has("FacturasResumenCodigoEstado")&&
                                    !jarrmaindata.getJSONObject(i).getJSONObject("row").isNull("FacturasResumenCodigoEstado")){
                                factura.statusCode = jarrmaindata.getJSONObject(i).getJSONObject("row").getString("FacturasResumenCodigoEstado");
                            }

                            if (jarrmaindata.getJSONObject(i).getJSONObject("row").has("FacturasResumenPendiente")&&
                                    !jarrmaindata.getJSONObject(i).getJSONObject("row").isNull("FacturasResumenPendiente")){
                                factura.pending = jarrmaindata.getJSONObject(i).getJSONObject("row").getString("FacturasResumenPendiente");
                            }

                            if (jarrmaindata.getJSONObject(i).getJSONObject("row").has("FacturasResumenEstadoFecha")&&
                                    !jarrmaindata.getJSONObject(i).getJSONObject("row").isNull("FacturasResumenEstadoFecha")){
                                factura.statusDate = jarrmaindata.getJSONObject(i).getJSONObject("row").getString("FacturasResumenEstadoFecha");
                            }

                            if (jarrmaindata.getJSONObject(i).getJSONObject("row").has("FacturasResumenFecha")&&
                                    !jarrmaindata.getJSONObject(i).getJSONObject("row").isNull("FacturasResumenFecha")){
                                factura.date = jarrmaindata.getJSONObject(i).getJSONObject("row").getString("FacturasResumenFecha");
                            }

                            if (jarrmaindata.getJSONObject(i).getJSONObject("row").has("FacturasResumenImporte")&&
                                    !jarrmaindata.getJSONObject(i).getJSONObject("row").isNull("FacturasResumenImporte")){
                                factura.amount = jarrmaindata.getJSONObject(i).getJSONObject("row").getString("FacturasResumenImporte");
                            }

                            facturas.add(factura);
                        }

                        // Header values default to empty strings, so a missing or malformed annex
                        // still lets the list appear.
                        String totalfacturas = "";

                        // The annex is parsed in its own try, so any failure here is only printed
                        // and the invoices already parsed are still shown.
                        try {
                            JSONObject jannex = jMainData.getJSONObject("results").getJSONObject("annex")
                                    .getJSONObject("extra");
                            if (jannex.has("FacturasResumenCabeceraTotalFacturas") && !jannex.isNull("FacturasResumenCabeceraTotalFacturas"))
                                totalfacturas = jannex.getString("FacturasResumenCabeceraTotalFacturas");
                            if (jannex.has("FacturasResumenCabeceraFechas") && !jannex.isNull("FacturasResumenCabeceraFechas"))
                                cabeceraFechas = jannex.getString("FacturasResumenCabeceraFechas");
                            if (jannex.has("FacturasResumenCabeceraImporte") && !jannex.isNull("FacturasResumenCabeceraImporte"))
                                cabeceraImporte = jannex.getString("FacturasResumenCabeceraImporte");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        showFacturas(totalfacturas, cabeceraFechas, cabeceraImporte);
                    } else {
                        AppUtils.appState.hideContent();
                        AppUtils.appState.showEmptyState();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Error en JsonException, el error es  " + e.getMessage());

                    // A JSON parse failure dismisses the loading state and shows the empty state.
                    // Invoices parsed before the failure are discarded and not
                    // displayed.
                    facturas.clear();
                    AppUtils.appState.hideContent();
                    if (facturas.isEmpty()){
                        listView.setVisibility(View.GONE);
                        AppUtils.appState.showEmptyState();
                    }
                } catch (Exception e) {
                    // Any other exception, including one thrown inside showFacturas, is only
                    // logged here, without calling appState.
                    Log.e(TAG,"El error es "+ e.getMessage());
                }
            }
        }
    }

    @Override
    public void onError(RequestParams requestParams, Exception e) {
        // Only prints the stack trace; the loading fragment is left as it is.
        e.printStackTrace();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facturas_liquidaciones_resumen);
        // Runs after setContentView so that fl_load exists, and before initViews so that
        // AppUtils.appState refers to this activity's loading fragment when the response is
        // handled.
        setupLoadingFragment();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow enabled in initViews acts like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
