/*
 * Lists the product types available for a company and farm passed in through the Intent, and opens
 * the vehicle and supplier screen for the type the user taps. onCreate installs a loading
 * fragment, initViews sends a query built from the IdEmpresa and nifExplotacion extras, and
 * onResponse parses the answer into tiposProductos before populateList binds the adapter and click
 * handler. The loading fragment is shared through the static AppUtils.appState, which the display
 * and error paths use to hide the loader and show an empty view. Extras this screen does not use
 * itself, such as idUnidadProduccion and idFinca, are forwarded unchanged to the next screen.
 */
package com.selterix.controllers.dat;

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
import app.model.Credentials;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.core.session.SessionHolder;
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatObtenerTiposProductosActivity extends AppCompatActivity implements NetworkListener {
    
    /**
     * Hidden until populateList finds at least one product type.
     */
    private ListView listView;
    private FincaResumenAdapter adapter;
    private static final String TAG = DatObtenerTiposProductosActivity.class.getName();
    /**
     * Each Credentials entry holds the product type code in username and the article family name
     * in password; filled by onResponse and read by position in the click handler.
     */
    private ArrayList<Credentials> tiposProductos;
    private FragmentManager fragmentManager;
    private LoadingFragment loadingFragment;
    
    /**
     * Creates the single LoadingFragment that showLoader installs in fl_load and publishes as
     * AppUtils.appState.
     */
    public DatObtenerTiposProductosActivity() {
        this.fragmentManager = this.getSupportFragmentManager();
        this.loadingFragment = new LoadingFragment();
    }
    
    /**
     * Needs the layout from onCreate for the list lookup and AppUtils.appState from showLoader
     * before the request goes out; if the Intent lacks nombreFinca, getStringExtra returns null
     * and the title reads "DAT - null".
     */
    private void initViews() {
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle("DAT - " + this.getIntent().getStringExtra("nombreFinca"));
        this.tiposProductos = new ArrayList<>();
        this.listView = (ListView)this.findViewById(R.id.lvDatotp);
        this.listView.setVisibility(View.GONE);
        this.requestTiposProductos();
    }
    
    /**
     * Sets the shared AppUtils flags, replaces the fl_load content with the loading fragment and
     * points AppUtils.appState at it, so later callbacks hide this fragment.
     */
    private void showLoader() {
        AppUtils.isActive = false;
        AppUtils.isEnabled = true;
        final FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_load, this.loadingFragment);
        transaction.commit();
        AppUtils.appState = this.loadingFragment;
    }
    
    /**
     * Uses the same generic header layout as the company screen, trimmed to a prompt line; added
     * as non-selectable, so it takes position 0 without firing the item click handler.
     */
    private void addProductoHeader() {
        final ViewGroup header = (ViewGroup)this.getLayoutInflater().inflate(R.layout.header_generico_facturas_suministros, this.listView, false);
        header.setBackgroundColor(this.getResources().getColor(R.color.gris_unoo));
        final View viewPunto = header.findViewById(R.id.viPto);
        final TextView tvTotal = (TextView)header.findViewById(R.id.htvTotalFacturas);
        final TextView tvFechas = (TextView)header.findViewById(R.id.htvCabeceraFechas);
        final TextView tvImporte = (TextView)header.findViewById(R.id.htvCabeceraImporte);
        viewPunto.setVisibility(View.GONE);
        tvTotal.setTextColor(this.getResources().getColor(R.color.bg_white));
        tvTotal.setText("Selecciona el producto");
        tvImporte.setVisibility(View.GONE);
        tvFechas.setVisibility(View.GONE);
        this.listView.addHeaderView(header, null, false);
    }
    
    /**
     * Besides the token and the query id mapped in the session, the query is scoped by the company
     * id and farm NIF extras received from the previous screen.
     */
    private void requestTiposProductos() {
        final RequestParams params = new RequestParams();
        final NetworkTask nt = new QueriesRequest();
        params.addParam("token", SessionHolder.instance.session.user.token);
        params.addParam("idquery", "" + String.valueOf(SessionHolder.instance.session.user.queryIds.get("SelterixDATObtenerTiposProductosActivity")));
        params.addParam("empresaId", this.getIntent().getStringExtra("IdEmpresa"));
        params.addParam("explotacionNif", this.getIntent().getStringExtra("nifExplotacion"));
        nt.execute(params, this, ErrorResponseHandler.instance);
    }
    
    /**
     * The header and click listener are only added when at least one product type was parsed;
     * otherwise the list is hidden again and the empty view shown.
     */
    private void populateList() {
        this.listView.setVisibility(View.VISIBLE);
        this.adapter = new FincaResumenAdapter(this, this.tiposProductos);
        this.listView.setAdapter(this.adapter);
        AppUtils.appState.hideContent();
        if (this.tiposProductos.isEmpty()) {
            this.listView.setVisibility(View.GONE);
            AppUtils.appState.showEmptyState();
        }
        else {
            this.addProductoHeader();
            // Example: tapping the second product gives position 2 and reads
            // tiposProductos.get(1); its username goes out as codigoproducto and its password, the
            // article family name, as descripcion, together with the company, farm and production
            // unit extras copied from this screen's Intent.
            this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                    // position 0 is the header row
                    DatObtenerTiposProductosActivity.this.startActivity(new Intent(DatObtenerTiposProductosActivity.this.getApplicationContext(), DatVehiculoProveedorActivity.class).putExtra("IdEmpresa", DatObtenerTiposProductosActivity.this.getIntent().getStringExtra("IdEmpresa")).putExtra("nifExplotacion", DatObtenerTiposProductosActivity.this.getIntent().getStringExtra("nifExplotacion")).putExtra("descripcion", DatObtenerTiposProductosActivity.this.tiposProductos.get(position - 1).password).putExtra("idUnidadProduccion", DatObtenerTiposProductosActivity.this.getIntent().getStringExtra("idUnidadProduccion")).putExtra("idFinca", DatObtenerTiposProductosActivity.this.getIntent().getStringExtra("idFinca")).putExtra("codigoproducto", DatObtenerTiposProductosActivity.this.tiposProductos.get(position - 1).username));
                }
            });
        }
    }
    
    @Override
    public void onResponse(final RequestParams params, final Object responseData) {
        // Responses from other callers or non-String bodies are ignored, leaving the loader up.
        if (params.isCaller(QueriesRequest.class) && responseData instanceof String) {
            try {
                final String response = (String)responseData;
                final JSONObject json = new JSONObject(response);
                // A status other than OK hides the loader and shows the empty view.
                if (!json.getString("status").equals("OK")) {
                    AppUtils.appState.hideContent();
                    this.listView.setVisibility(View.GONE);
                    AppUtils.appState.showEmptyState();
                    return;
                }
                // Touching results.annex.serie first makes a missing object or array throw
                // JSONException, which is handled below by showing the empty view.
                json.getJSONObject("results").getJSONObject("annex").getJSONArray("serie");
                for (int i = 0; i < json.getJSONObject("results").getJSONObject("annex").getJSONArray("serie").length(); ++i) {
                    // This reference is spelled "SelteRixDat" and must match the server exactly,
                    // because equals is case-sensitive.
                    if (json.getJSONObject("results").getJSONObject("annex").getJSONArray("serie").getJSONObject(i).getString("reference").equals("SelteRixDatAnexoObtenerTiposProductosActivity")) {
                        JSONArray jsonArrayTiposProductos = null;
                        try {
                            // The product types are a JSON array encoded as text in extra; a parse
                            // failure is printed and tiposProductos is kept unchanged, and
                            // otherwise each matching entry replaces the list, so the last match
                            // wins.
                            jsonArrayTiposProductos = new JSONArray(json.getJSONObject("results").getJSONObject("annex").getJSONArray("serie").getJSONObject(i).getString("extra"));
                        }
                        catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        if (jsonArrayTiposProductos != null) {
                            this.tiposProductos.clear();
                            for (int j = 0; j < jsonArrayTiposProductos.length(); ++j) {
                                final Credentials products = new Credentials();
                                // Keys that are absent or JSON null leave the matching field at
                                // its default; CodigoTipoProducto fills username and
                                // NombreFamiliaArticulo fills password.
                                if (jsonArrayTiposProductos.getJSONObject(j).has("CodigoTipoProducto") && !jsonArrayTiposProductos.getJSONObject(j).isNull("CodigoTipoProducto")) {
                                    products.username = jsonArrayTiposProductos.getJSONObject(j).getString("CodigoTipoProducto");
                                }
                                if (jsonArrayTiposProductos.getJSONObject(j).has("DescripcionTipoProducto") && !jsonArrayTiposProductos.getJSONObject(j).isNull("DescripcionTipoProducto")) {
                                    jsonArrayTiposProductos.getJSONObject(j).getString("DescripcionTipoProducto");
                                }
                                if (jsonArrayTiposProductos.getJSONObject(j).has("NombreFamiliaArticulo") && !jsonArrayTiposProductos.getJSONObject(j).isNull("NombreFamiliaArticulo")) {
                                    products.password = jsonArrayTiposProductos.getJSONObject(j).getString("NombreFamiliaArticulo");
                                }
                                this.tiposProductos.add(products);
                            }
                        }
                    }
                }
                // If no serie entry matched, tiposProductos is still empty and populateList shows
                // the empty view.
                this.populateList();
            }
            catch (JSONException e3) {
                // A parse error skips populateList, so no partial list is shown; the loader is
                // hidden and the empty view takes its place.
                e3.printStackTrace();
                AppUtils.appState.hideContent();
                this.listView.setVisibility(View.GONE);
                AppUtils.appState.showEmptyState();
            }
            catch (Exception e) {
                // Other failures are only logged; the loader stays and the list stays hidden.
                e.printStackTrace();
                Log.e(DatObtenerTiposProductosActivity.TAG, "El error es " + e.getMessage());
            }
        }
    }
    
    @Override
    public void onError(final RequestParams params, final Exception error) {
        // Failures reported by the network task are only printed; nothing on screen changes.
        error.printStackTrace();
    }
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // setContentView comes first so fl_load and lvDatotp exist, then showLoader registers the
        // loader before initViews triggers the request.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_dat_obtener_tipos_productos);
        this.showLoader();
        this.initViews();
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The up arrow enabled in initViews acts as the back button.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
