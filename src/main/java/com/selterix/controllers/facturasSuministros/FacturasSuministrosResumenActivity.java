/*
 * Shows the user's supply invoices for the session's date range as a list with a totals header,
 * and can narrow it to one partner picked in a spinner. onCreate installs a loading fragment as
 * AppUtils.appState. setupViews then fills the spinner from the session's partners and starts the
 * unfiltered query. Each spinner change after the first clears the list and header, then starts
 * either the full query or the filtered one. Each request is stored in peticionActual, and
 * onResponse parses only the reply to that request into facturas before showFacturas builds the
 * adapter and header. Tapping a row opens the detail screen with that invoice's code, amount, date
 * and id.
 */
package com.selterix.controllers.facturasSuministros;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selterix.R;
import com.selterix.commons.utils.AppUtils;
import com.selterix.controllers.facturasLiquidaciones.FacturasVerActivity;

import app.api.QueriesRequest;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;
import app.core.session.SessionHolder;
import app.core.records.FacturaSuministro;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacturasSuministrosResumenActivity extends AppCompatActivity implements NetworkListener {

    private static final String TAG = FacturasSuministrosResumenActivity.class.getName();
    /**
     * Shared with the adapter made in showFacturas. onResponse appends to it, and the spinner
     * listener clears it before each new request, so rows from an earlier result never mix with
     * the new one.
     */
    private ArrayList<FacturaSuministro> facturas;
    private ListView listView;
    private FacturasSuministrosResumenAdapter adapter;
    private Spinner clienteSpinner;
    /**
     * Date range text from the reply's annex, shown in the header. It is reset to empty on each OK
     * reply.
     */
    String fechasCabecera;
    private ArrayAdapter<String> spinnerAdapter;
    private List<String> clientes = new ArrayList<>();
    /**
     * The header currently attached to listView, kept so the spinner listener can remove it before
     * a reload. It stays null until the first non-empty result.
     */
    ViewGroup header;
    /**
     * Counts spinner selection callbacks so the automatic first one can be skipped, since
     * setupViews has already started the unfiltered load.
     */
    int contador = 0;

    private FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * Placed in R.id.fl_load and published as AppUtils.appState. showFacturas and the JSON error
     * path go through appState to hide loading and show the empty state.
     */
    private LoadingFragment loadingFragment = new LoadingFragment();
    /**
     * Params of the latest request started. Replies to earlier requests are ignored.
     */
    private RequestParams peticionActual;


    /**
     * Wires the views, fills the spinner and starts the first, unfiltered request. The list stays
     * hidden until showFacturas has rows to show.
     */
    private void setupViews(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Facturas de suministros");
        facturas = new ArrayList<>();
        listView = (ListView) findViewById(R.id.lvfacturassuministros);
        Spinner cliente_spinner = (Spinner) findViewById(R.id.spinnerfiltroCliente);
        listView.setVisibility(View.GONE);
        clienteSpinner = (Spinner) findViewById(R.id.spinnerfiltroCliente);
        checkStoragePermission();

        loadClientesSpinner();
        loadFacturas();

        //La primera selección la lanza el propio spinner al asignarle el adaptador; solo se recarga a partir de la segunda
        clienteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener () {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Log.e("DENTROOO", "qui si,contador:"+contador+",posicion:"+position);
                if (position==0&&contador>0){
                    facturas.clear();
                    // Removes the previous header so the old totals don't stay on screen.
                    // showFacturas adds a new one.
                    if (header != null) {listView.removeHeaderView(header);}
                    loadFacturas();}
                else { if (contador>0){
                    facturas.clear();
                    if (header != null) {listView.removeHeaderView(header);}
                    // The filter is "4307" followed by the characters at indices 4 to 10 of the
                    // chosen partner code. Each code must therefore be at least 11 characters
                    // long, or substring throws.
                    loadFacturasFiltrado("4307"+clientes.get(position).substring(4,11));
                }

            }
                contador ++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }



        });

    }

    /**
     * Shows the loading fragment in R.id.fl_load and clears the shared AppUtils flags isActive and
     * isEnabled before making the fragment the shared appState.
     */
    private void setupLoadingFragment(){
        //Se almacena la información de estado de la aplicación
        AppUtils.isActive = false;
        AppUtils.isEnabled = false;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fl_load, loadingFragment);
        fragmentTransaction.commit();
        AppUtils.appState = loadingFragment;
    }

    /**
     * Builds the totals header from the three annex strings and attaches it as a non-selectable
     * first row. It is kept in header so it can be removed later.
     */
    private void addHeader (String total,String fechas,String importe)

    {
        LayoutInflater layoutInflater = getLayoutInflater();
        // Inflating against listView with attachToRoot false gives the header the list's layout
        // params without adding it as a child. addHeaderView attaches it.
        header = (ViewGroup) layoutInflater.inflate(R.layout.header_generico_facturas_suministros, listView, false);
        ((TextView)header.findViewById(R.id.htvTotalFacturas)).setText("Mostrando "+total+" facturas en total");
        ((TextView)header.findViewById(R.id.htvCabeceraImporte)).setText(importe+ "\u20ac");
        ((TextView)header.findViewById(R.id.htvCabeceraFechas)).setText(fechas);
        listView.addHeaderView(header, null, false);
    }
    private void loadClientesSpinner(){
        clientes.add("Todos");
        for (int i = 0; i < SessionHolder.instance.data.user.socios.size(); i++) {
           Log.e("SOCIOSS:", SessionHolder.instance.data.user.socios.get(i).code);
            clientes.add(SessionHolder.instance.data.user.socios.get(i).code);
        }
        spinnerAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_item, clientes);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        clienteSpinner.setAdapter(spinnerAdapter);
    }
    /**
     * Starts the unfiltered summary query for the session's warehouse, partner ids and date range,
     * and records its params as the latest request.
     */
    private void loadFacturas(){
        RequestParams params = new RequestParams();
        NetworkTask task = new QueriesRequest();


            Log.e("IDQUERY",String.valueOf(SessionHolder.instance.session.user.queryIds.get("SelterixSuministrosFacturasResumen")));
            Log.e("ALMACEN",SessionHolder.instance.session.user.warehouse);
            Log.e("PROVEEDORES",SessionHolder.instance.data.user.proveedores);
            Log.e("INICAM",SessionHolder.instance.appState.userData.fromDate);
            Log.e("FINCAM",SessionHolder.instance.appState.userData.toDate);
        //Se agrega aquí todilla la información requerida por la API
        params.addParam("token", SessionHolder.instance.session.user.token);
        // The query id is turned into text by string concatenation, so a key missing from queryIds
        // is sent as the text "null".
        params.addParam("idquery",""+SessionHolder.instance.session.user.queryIds.get("SelterixSuministrosFacturasResumenNEW"));
        params.addParam("almacen",SessionHolder.instance.session.user.warehouse);
        params.addParam("proveedoressujeto",SessionHolder.instance.data.user.socioIds);
        params.addParam("inicam",SessionHolder.instance.appState.userData.fromDate);
        params.addParam("fincam",SessionHolder.instance.appState.userData.toDate);


        //Es la petición de verdad, el Caller = QueriesRequest
        peticionActual = params;
        task.execute(params, this, ErrorResponseHandler.instance);
        Log.e("facturasresumen",params.getUrl());
    }

    /**
     * Works like loadFacturas, but uses the filter query id and sends a single proveedor value
     * instead of the list of partner ids.
     */
    private void loadFacturasFiltrado(String cliente){
        RequestParams params = new RequestParams();
        NetworkTask task = new QueriesRequest();
        //Se agrega aquí todilla la información requerida por la API
        params.addParam("token", SessionHolder.instance.session.user.token);
        params.addParam("idquery",""+SessionHolder.instance.session.user.queryIds.get("SelterixSuministrosFacturasResumenFiltro"));
        params.addParam("almacen",SessionHolder.instance.session.user.warehouse);
        params.addParam("proveedor",cliente);
        params.addParam("inicam",SessionHolder.instance.appState.userData.fromDate);
        params.addParam("fincam",SessionHolder.instance.appState.userData.toDate);



        //Es la petición de verdad, el Caller = QueriesRequest
        peticionActual = params;
        task.execute(params, this, ErrorResponseHandler.instance);
        Log.e("facturasresumenfiltro",params.getUrl());
    }

    /**
     * Binds facturas to a new adapter and removes the loading view. An empty result hides the list
     * and shows the empty state with no header. Otherwise the header is added and row taps are
     * wired.
     */
    private void showFacturas(String total,String fechas,String importe){

        listView.setVisibility(View.VISIBLE);
        adapter = new FacturasSuministrosResumenAdapter(this, facturas);
        listView.setAdapter(adapter);

        AppUtils.appState.hideContent();

        if (facturas.isEmpty()) {
            listView.setVisibility(View.GONE);
            AppUtils.appState.showEmptyState();
        } else {
            addHeader(total,fechas,importe);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    //La cabecera ocupa la posición 0
                    int pos = position - 1;
                    FacturasVerActivity.queryMode=1;
                    Intent intent = new Intent(getApplicationContext(), FacturasSuministrosDetalleActivity.class);
                    // Example: tapping the first invoice arrives as position 1 because of the
                    // header, so pos is 0 and facturas.get(0) supplies every extra.
                    intent.putExtra("factura", facturas.get(pos).codigo);
                    intent.putExtra("importe",facturas.get(pos).importe);
                    intent.putExtra("fecha", facturas.get(pos).fecha);
                    intent.putExtra("idfactura",facturas.get(pos).idFactura);
                    startActivity(intent);

                }

            });
        }
    }

    /**
     * Returns true when READ_EXTERNAL_STORAGE is already held or the device is below API 23, where
     * it is granted at install. Otherwise it asks for the permission with request code 1 and
     * returns false at once, before the user answers.
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //El permiso fue concedido
            if (this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            else {
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        1);
                return false;
            }
        }
        else {
            return true;
        }
    }

    @Override
    public void onResponse(RequestParams params, Object response) {
        // Only string replies from QueriesRequest to the latest request are handled. Anything else is ignored.
        if(params.isCaller(QueriesRequest.class) && response instanceof String && params == peticionActual){
            try {
                //Se transforma todo lo que venga como cadena en un .JSON
                JSONObject json = new JSONObject((String)response);

                Log.e("DEVUELVE:",json.getString("status"));
                // A status other than OK falls through without touching the list or the loading
                // view.
                if(json.getString("status").equals("OK")) {

                    JSONObject results = json.getJSONObject("results");
                    //Se obtiene "data"
                    JSONArray data = results.getJSONArray("data");

                    //Se recorren todas las facturas dentro de "data"
                    for (int i = 0; i < data.length(); i++) {
                        // Each element's "row" object supplies the fields. A key that is absent or
                        // JSON null leaves that field as the new FacturaSuministro holds it.
                        FacturaSuministro factura = new FacturaSuministro();
                        //Se comprueba que exista y no sea un dato nulo aquel valor que se quiera procesar
                        if(data.getJSONObject(i).getJSONObject("row").has("FacturaSuministrosIDFactura")
                                && !data.getJSONObject(i).getJSONObject("row").isNull("FacturaSuministrosIDFactura")) {
                            factura.idFactura = data.getJSONObject(i).getJSONObject("row").getString("FacturaSuministrosIDFactura");
                        }

                        if(data.getJSONObject(i).getJSONObject("row").has("FacturaSuministrosCodigo")
                                && !data.getJSONObject(i).getJSONObject("row").isNull("FacturaSuministrosCodigo")) {
                            factura.codigo = data.getJSONObject(i).getJSONObject("row").getString("FacturaSuministrosCodigo");
                        }

                        if(data.getJSONObject(i).getJSONObject("row").has("FacturaSuministrosProveedor")
                                && !data.getJSONObject(i).getJSONObject("row").isNull("FacturaSuministrosProveedor")) {
                            factura.proveedor = data.getJSONObject(i).getJSONObject("row").getString("FacturaSuministrosProveedor");

                        }

                        if(data.getJSONObject(i).getJSONObject("row").has("FacturaSuministrosFecha")
                                && !data.getJSONObject(i).getJSONObject("row").isNull("FacturaSuministrosFecha")) {
                            factura.fecha = data.getJSONObject(i).getJSONObject("row").getString("FacturaSuministrosFecha");
                        }

                        if(data.getJSONObject(i).getJSONObject("row").has("FacturaSuministrosFechaEstado")
                                && !data.getJSONObject(i).getJSONObject("row").isNull("FacturaSuministrosFechaEstado")) {
                            factura.fechaEstado = data.getJSONObject(i).getJSONObject("row").getString("FacturaSuministrosFechaEstado");

                        }
                        if(data.getJSONObject(i).getJSONObject("row").has("FacturaSuministrosCodigoEstado")
                                && !data.getJSONObject(i).getJSONObject("row").isNull("FacturaSuministrosCodigoEstado")) {
                             factura.codigoEstado = data.getJSONObject(i).getJSONObject("row").getString("FacturaSuministrosCodigoEstado");
                        }

                        if(data.getJSONObject(i).getJSONObject("row").has("FacturaSuministrosPendienteCobro")
                                && !data.getJSONObject(i).getJSONObject("row").isNull("FacturaSuministrosPendienteCobro")) {
                            factura.pendienteCobro = data.getJSONObject(i).getJSONObject("row").getString("FacturaSuministrosPendienteCobro");

                        }


                        if(data.getJSONObject(i).getJSONObject("row").has("FacturaSuministrosCliente")
                                && !data.getJSONObject(i).getJSONObject("row").isNull("FacturaSuministrosCliente")) {
                            String codigoCliente  = data.getJSONObject(i).getJSONObject("row").getString("FacturaSuministrosCliente");

                        }


                        if(data.getJSONObject(i).getJSONObject("row").has("FacturaSuministrosEstado")
                                && !data.getJSONObject(i).getJSONObject("row").isNull("FacturaSuministrosEstado")) {
                            factura.estado = data.getJSONObject(i).getJSONObject("row").getString("FacturaSuministrosEstado");

                        }

                        if(data.getJSONObject(i).getJSONObject("row").has("FacturaSuministrosImporte")
                                && !data.getJSONObject(i).getJSONObject("row").isNull("FacturaSuministrosImporte")) {
                            factura.importe = data.getJSONObject(i).getJSONObject("row").getString("FacturaSuministrosImporte");
                        }

                        // Rows are appended, so facturas must be cleared before each request,
                        // which the spinner listener does.
                        facturas.add(factura);
                    }

                    fechasCabecera="";
                    String totalfacturas = "";
                    String importecabecera = "";
                    // The annex is read in its own try, so a reply without annex or extra still
                    // shows its rows, with empty header strings.
                    try{
                        JSONObject extra = json.getJSONObject("results").getJSONObject("annex").getJSONObject("extra");

                        if(extra.has("FacturaSuministrosCabeceraTotalFacturas")
                                && !extra.isNull("FacturaSuministrosCabeceraTotalFacturas")) {
                            totalfacturas = extra.getString("FacturaSuministrosCabeceraTotalFacturas");
                        }

                        if(extra.has("FacturaSuministrosCabeceraFechas")
                                && !extra.isNull("FacturaSuministrosCabeceraFechas")) {
                            fechasCabecera = extra.getString("FacturaSuministrosCabeceraFechas");

                        }

                        if(extra.has("FacturaSuministrosCabeceraImporte")
                                && !extra.isNull("FacturaSuministrosCabeceraImporte")) {
                            importecabecera = extra.getString("FacturaSuministrosCabeceraImporte");

                        }



                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    showFacturas(totalfacturas,fechasCabecera,importecabecera);


                }
            }

            catch (JSONException e) {
                // Hides loading, drops any rows parsed before the error and shows the empty
                // state.
                Log.e(TAG, "Error en JsonException, el error es  "+e.getMessage());
                facturas.clear();
                AppUtils.appState.hideContent();
                if (facturas.isEmpty()) {
                    listView.setVisibility(View.GONE);
                    AppUtils.appState.showEmptyState();
                }
            }
            catch (Exception e){
                //El error se captura en el LogCat
                Log.e(TAG,"El error es "+ e.getMessage());
            }

        }
    }

    /**
     * Only logs the error. The loading view stays up and facturas is left as it was.
     */
    @Override
    public void onError(RequestParams params, Exception e) {
        //Se ejecuta si hay errores
        e.printStackTrace();
    }

    /**
     * setupLoadingFragment runs before setupViews, so AppUtils.appState already holds the loading
     * fragment by the time any reply reaches showFacturas.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facturas_suministros_resumen);
        setupLoadingFragment();
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);

    }

    /**
     * The up arrow enabled in setupViews arrives as android.R.id.home and behaves like the back
     * button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement

        if (id == android.R.id.home){
            onBackPressed();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }
}
