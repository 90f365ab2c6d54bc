/*
 * Shows the average auction prices per product for one date chosen on the dates screen. It reads
 * two Intent extras: the date text becomes the action bar title, and the date code is sent as the
 * fecha parameter of a QueriesRequest, along with the session token and the per-day query id. As
 * on the dates screen, showLoading puts the LoadingFragment into fl_load and into the shared
 * AppUtils.appState before the request is sent. onResponse builds SubastaPrecioDia records into
 * productos. populateList then hides the loading content and shows either the empty state or the
 * list with a header. Rows have no click handler.
 */
package com.selterix.controllers.subastasPrecios;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selterix.R;
import com.selterix.commons.utils.AppUtils;

import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.api.QueriesRequest;
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;
import app.core.session.SessionHolder;
import farm.records.SubastaPrecioDia;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubastasPreciosDiaProductoActivity extends AppCompatActivity implements NetworkListener {

    private static final String logTag = SubastasPreciosDiaProductoActivity.class.getName();

    private ListView listView;
    private SubastasPreciosDiaProductoAdapter adapter;
    private FragmentManager fragmentManager = getSupportFragmentManager();
    private LoadingFragment loadingFragment = new LoadingFragment();
    /**
     * Owned by this activity and passed by reference to the adapter; onResponse appends to it
     * before calling populateList.
     */
    private ArrayList < SubastaPrecioDia > productos;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subasta_precios_dia_producto);

        showLoading();
        setupViews();

    }

    private void setupViews() {

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // SubastasPreciosActivity puts the tapped row's fechaTexto under this key.
        getSupportActionBar().setTitle(getIntent().getStringExtra("subastaPreciosFechaTexto"));

        productos = new ArrayList <>();

        listView = findViewById(R.id.lvsubastaspreciodia);

        // Hidden until populateList runs.
        listView.setVisibility(View.GONE);

        loadPrecios();

    }

    /**
     * It replaces whatever the shared appState held, such as the dates screen's fragment, with
     * this activity's own fragment, so later hideContent and showEmptyState calls act on this
     * screen.
     */
    private void showLoading() {
        AppUtils.isActive = false;
        AppUtils.isEnabled = true;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fl_load, loadingFragment);
        fragmentTransaction.commit();
        AppUtils.appState = loadingFragment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void addHeader() {

        ViewGroup curHeaderView = (ViewGroup) getLayoutInflater().inflate(R.layout.header_subastas_precio, listView, false);

        TextView tituloSubastas = curHeaderView.findViewById(R.id.tvtituloheadersubasta);
        tituloSubastas.setText("Precios medios de la subasta");

        // Non-selectable header. The ListView gives the adapter positions that leave this row out,
        // so the adapter's first and last row styling counts products only.
        listView.addHeaderView(curHeaderView, null, false);
    }

    private void loadPrecios() {

        RequestParams params = new RequestParams();
        NetworkTask networkTask = new QueriesRequest();

        SessionHolder sess = SessionHolder.instance;

        params.addParam("token", sess.session.user.token);
        // A missing entry for this query name is sent as the text "null", as in loadFechas.
        params.addParam("idquery", "" + String.valueOf(sess.session.user.queryIds.get("SelterixSubastaPreciosMediosDia")));
        // The date code comes from the tapped row on the dates screen; without that extra,
        // getStringExtra returns null.
        params.addParam("fecha", getIntent().getStringExtra("subastaPreciosFechaCodigo"));


        // Nothing waits here; the reply arrives later in onResponse.
        networkTask.execute(params, this, ErrorResponseHandler.instance);
    }

    private void populateList() {

        // Made visible first and hidden again below when productos is empty.
        listView.setVisibility(View.VISIBLE);
        adapter = new SubastasPreciosDiaProductoAdapter(this, productos);
        //Asociar array con el adapter y luego asociar ese adaptador con la vista
        listView.setAdapter(adapter);

        // Runs in both outcomes, before the empty check.
        AppUtils.appState.hideContent();

        if (productos.isEmpty()) {
            //si no hay registros, mostrar el layout de empty
            listView.setVisibility(View.GONE);
            AppUtils.appState.showEmptyState();
        } else {
            // Header only when at least one product arrived.
            addHeader();
        }

    }

    @Override
    public void onResponse(RequestParams params, Object object) {
        // Will process queries response json only
        if (params.isCaller(QueriesRequest.class)) {
            // When object is String then it's Json data

            if (object instanceof String) {

                try {
                    JSONObject data = new JSONObject((String) object);
                    // There is no else branch: any other status skips populateList, so the list
                    // stays hidden and this activity does not hide the loading content.
                    if (data.getString("status").equals("OK")) {
                        // Expects results.data to be an array of objects that each hold a row
                        // object; a missing key throws into the catch.
                        JSONArray arreglo = data.getJSONObject("results").getJSONArray("data");

                        for (int i = 0; i < arreglo.length(); i++) {

                            // One record per row, whether or not its keys are present.
                            SubastaPrecioDia item = new SubastaPrecioDia();

                            // Each of the six fields is copied only when its key exists and is not
                            // JSON null. The adapter lowercases producto and medida, so a row
                            // lacking either stops filling its view there.
                            if (arreglo.getJSONObject(i).getJSONObject("row").has("SubastaPreciosDiaProducto")
                                    && !arreglo.getJSONObject(i).getJSONObject("row")
                                .isNull("SubastaPreciosDiaProducto")) {
                                item.producto = arreglo.getJSONObject(i).getJSONObject("row").getString("SubastaPreciosDiaProducto");
                            }

                            if (arreglo.getJSONObject(i).getJSONObject("row").has("SubastaPreciosDiaCantidad")
                                    && !arreglo.getJSONObject(i).getJSONObject("row")
                                .isNull("SubastaPreciosDiaCantidad")) {
                                // Kept as text; the adapter shows it followed by the lowercased
                                // medida, so "120" and "KG" give "120kg".
                                item.cantidad = arreglo.getJSONObject(i).getJSONObject("row").getString("SubastaPreciosDiaCantidad");
                            }

                            if (arreglo.getJSONObject(i).getJSONObject("row").has("SubastaPreciosDiaPrecioMenor")
                                    && !arreglo.getJSONObject(i).getJSONObject("row")
                                .isNull("SubastaPreciosDiaPrecioMenor")) {
                                // Prices are stored as the server's strings without parsing; the
                                // adapter appends the euro sign.
                                item.precioMenor = arreglo.getJSONObject(i).getJSONObject("row").getString("SubastaPreciosDiaPrecioMenor");
                            }

                            if (arreglo.getJSONObject(i).getJSONObject("row").has("SubastaPreciosDiaPrecioMedio")
                                    && !arreglo.getJSONObject(i).getJSONObject("row")
                                .isNull("SubastaPreciosDiaPrecioMedio")) {
                                item.precioMedio = arreglo.getJSONObject(i).getJSONObject("row").getString("SubastaPreciosDiaPrecioMedio");
                            }

                            if (arreglo.getJSONObject(i).getJSONObject("row").has("SubastaPreciosDiaPrecioMayor")
                                    && !arreglo.getJSONObject(i).getJSONObject("row")
                                .isNull("SubastaPreciosDiaPrecioMayor")) {
                                item.precioMayor = arreglo.getJSONObject(i).getJSONObject("row").getString("SubastaPreciosDiaPrecioMayor");
                            }

                            if (arreglo.getJSONObject(i).getJSONObject("row").has("SubastaPreciosDiaMedida")
                                    && !arreglo.getJSONObject(i).getJSONObject("row")
                                .isNull("SubastaPreciosDiaMedida")) {
                                item.medida = arreglo.getJSONObject(i).getJSONObject("row").getString("SubastaPreciosDiaMedida");
                            }

                            productos.add(item);

                        }
                        // Runs only for status OK. A parse error clears productos and shows the
                        // empty state.
                        populateList();
                    }
                } catch (Exception e) {
                    // Logs the error, discards any rows added before it and shows the empty state.
                    Log.e(logTag, "El error es " + e.getMessage());
                    productos.clear();
                    populateList();
                }
            }
        }

    }

    /**
     * Empty body: onResponse is the only path here that ends the loading state.
     */
    @Override
    public void onError(RequestParams params, Exception exception) {

    }
}
