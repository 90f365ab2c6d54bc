/*
 * Shows the list of companies returned by the server's premium-companies query and opens the
 * property listing for the company the user taps. onCreate installs a loading fragment, then
 * initViews sends the query. The answer arrives through the NetworkListener callback onResponse,
 * which parses a JSON array of companies into empresas and calls populateList to bind the adapter
 * and attach the click handler. The loading fragment is published through the static
 * AppUtils.appState, and populateList and the JSON error branch tell it to hide and, when nothing
 * was found, to show its empty view.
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
import app.model.Contact;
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

public class DatObtenerEPActivity extends AppCompatActivity implements NetworkListener {
    
    /**
     * Hidden until populateList has data, and kept hidden when the result set is empty or parsing
     * fails.
     */
    private ListView listView;
    private NombreNifAdapter adapter;
    private static final String TAG = DatObtenerEPActivity.class.getName();
    /**
     * Filled only by onResponse; populateList and the click handler read it, and the handler
     * offsets the index by one for the header row.
     */
    private ArrayList<Contact> empresas;
    private FragmentManager fragmentManager;
    private LoadingFragment loadingFragment;
    
    /**
     * Creates the one LoadingFragment instance that showLoader places into the fl_load container
     * and registers as AppUtils.appState.
     */
    public DatObtenerEPActivity() {
        this.fragmentManager = this.getSupportFragmentManager();
        this.loadingFragment = new LoadingFragment();
    }
    
    /**
     * Must run after setContentView, since findViewById looks up the list in that layout, and
     * after showLoader, because the request it sends can answer into code that uses
     * AppUtils.appState.
     */
    private void initViews() {
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle("DAT - Empresas");
        this.empresas = new ArrayList<>();
        this.listView = (ListView)this.findViewById(R.id.lvdatObtenerep);
        this.listView.setVisibility(View.GONE);
        this.requestEmpresas();
    }
    
    /**
     * Sets the shared AppUtils flags, swaps the loading fragment into fl_load and then points
     * AppUtils.appState at it.
     */
    private void showLoader() {
        AppUtils.isActive = false;
        AppUtils.isEnabled = true;
        final FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_load, this.loadingFragment);
        transaction.commit();
        // AppUtils.appState is shared static state; populateList and the JSONException branch call
        // hideContent and showEmptyState on whatever it points to.
        AppUtils.appState = this.loadingFragment;
    }
    
    /**
     * Reuses a generic header layout, hides its dot, date and amount parts and keeps only a prompt
     * line; the header is added as non-selectable, so it does not trigger the item click handler
     * but still occupies position 0.
     */
    private void addEmpresaHeader() {
        final ViewGroup header = (ViewGroup)this.getLayoutInflater().inflate(R.layout.header_generico_facturas_suministros, this.listView, false);
        header.setBackgroundColor(this.getResources().getColor(R.color.gris_unoo));
        final View viewPunto = header.findViewById(R.id.viPto);
        final TextView tvTotal = (TextView)header.findViewById(R.id.htvTotalFacturas);
        final TextView tvFechas = (TextView)header.findViewById(R.id.htvCabeceraFechas);
        final TextView tvImporte = (TextView)header.findViewById(R.id.htvCabeceraImporte);
        viewPunto.setVisibility(View.GONE);
        tvTotal.setTextColor(this.getResources().getColor(R.color.bg_white));
        tvTotal.setText("Selecciona la empresa");
        tvImporte.setVisibility(View.GONE);
        tvFechas.setVisibility(View.GONE);
        this.listView.addHeaderView(header, null, false);
    }
    
    /**
     * Sends the session token and the id that the session maps to the premium-companies query; the
     * answer comes back to this activity's onResponse, and the shared ErrorResponseHandler is
     * passed for failures.
     */
    private void requestEmpresas() {
        final RequestParams params = new RequestParams();
        final NetworkTask nt = new QueriesRequest();
        params.addParam("token", SessionHolder.instance.session.user.token);
        params.addParam("idquery", "" + String.valueOf(SessionHolder.instance.session.user.queryIds.get("SelterixDATObtenerEmpresasPremium")));
        nt.execute(params, this, ErrorResponseHandler.instance);
    }
    
    /**
     * The list is shown first and hidden again if empty, so it only stays visible when at least
     * one company was parsed; the header and click handler are added only in the non-empty case.
     */
    private void populateList() {
        this.listView.setVisibility(View.VISIBLE);
        this.adapter = new NombreNifAdapter(this, this.empresas);
        this.listView.setAdapter(this.adapter);
        AppUtils.appState.hideContent();
        if (this.empresas.isEmpty()) {
            this.listView.setVisibility(View.GONE);
            AppUtils.appState.showEmptyState();
        }
        else {
            this.addEmpresaHeader();
            // Example: with the header at position 0, tapping the first company gives position 1
            // and reads empresas.get(0); its name and email, which hold IdEmpresa and Nombre,
            // travel as the IdEmpresa and Nombre extras.
            this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                    // position 0 is the header row
                    DatObtenerEPActivity.this.startActivity(new Intent(DatObtenerEPActivity.this.getApplicationContext(), DatListadoFincasActivity.class).putExtra("IdEmpresa", DatObtenerEPActivity.this.empresas.get(position - 1).name).putExtra("Nombre", DatObtenerEPActivity.this.empresas.get(position - 1).email));
                }
            });
        }
    }
    
    /**
     * Only answers whose caller is QueriesRequest and whose body is a String are handled; anything
     * else is ignored and the loader stays up.
     */
    @Override
    public void onResponse(final RequestParams params, final Object responseData) {
        if (params.isCaller(QueriesRequest.class) && responseData instanceof String) {
            try {
                final String response = (String)responseData;
                final JSONObject json = new JSONObject(response);
                // A status other than OK hides the loader and shows the empty view, then returns
                // without touching the list contents.
                if (!json.getString("status").equals("OK")) {
                    AppUtils.appState.hideContent();
                    this.listView.setVisibility(View.GONE);
                    AppUtils.appState.showEmptyState();
                    return;
                }
                // Reaching results.annex.serie here makes a missing object or array throw
                // JSONException, which lands in the branch that shows the empty view.
                json.getJSONObject("results").getJSONObject("annex").getJSONArray("serie");
                for (int i = 0; i < json.getJSONObject("results").getJSONObject("annex").getJSONArray("serie").length(); ++i) {
                    // Each serie entry whose reference matches clears and refills empresas, so
                    // with several matches the last one wins; with none, empresas stays empty and
                    // populateList shows the empty view.
                    if (json.getJSONObject("results").getJSONObject("annex").getJSONArray("serie").getJSONObject(i).getString("reference").equals("SelterixDATAnexoObtenerEmpresasPremium")) {
                        JSONArray jsonArrayEmpresas = null;
                        try {
                            // The companies arrive as a JSON array encoded inside the extra
                            // string; if that string does not parse, the error is printed and
                            // empresas is left as it was.
                            jsonArrayEmpresas = new JSONArray(json.getJSONObject("results").getJSONObject("annex").getJSONArray("serie").getJSONObject(i).getString("extra"));
                        }
                        catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        if (jsonArrayEmpresas != null) {
                            this.empresas.clear();
                            for (int j = 0; j < jsonArrayEmpresas.length(); ++j) {
                                final Contact contact = new Contact();
                                // Fields that are absent or JSON null are skipped, leaving that
                                // Contact field at its default; IdEmpresa goes into name, Nombre
                                // into email and NIF into phone.
                                if (jsonArrayEmpresas.getJSONObject(j).has("IdEmpresa") && !jsonArrayEmpresas.getJSONObject(j).isNull("IdEmpresa")) {
                                    contact.name = jsonArrayEmpresas.getJSONObject(j).getString("IdEmpresa");
                                }
                                if (jsonArrayEmpresas.getJSONObject(j).has("Nombre") && !jsonArrayEmpresas.getJSONObject(j).isNull("Nombre")) {
                                    contact.email = jsonArrayEmpresas.getJSONObject(j).getString("Nombre");
                                }
                                if (jsonArrayEmpresas.getJSONObject(j).has("NIF") && !jsonArrayEmpresas.getJSONObject(j).isNull("NIF")) {
                                    contact.phone = jsonArrayEmpresas.getJSONObject(j).getString("NIF");
                                }
                                this.empresas.add(contact);
                            }
                        }
                    }
                }
                this.populateList();
            }
            catch (JSONException e3) {
                e3.printStackTrace();
                AppUtils.appState.hideContent();
                this.listView.setVisibility(View.GONE);
                AppUtils.appState.showEmptyState();
            }
            catch (Exception e) {
                e.printStackTrace();
                Log.e(DatObtenerEPActivity.TAG, "El error es " + e.getMessage());
            }
        }
    }
    
    /**
     * Network failures are only printed here; the loader set up in showLoader is left showing.
     */
    @Override
    public void onError(final RequestParams params, final Exception error) {
        error.printStackTrace();
    }
    
    /**
     * The order matters: the layout must exist before showLoader commits into fl_load, and
     * showLoader must set AppUtils.appState before initViews sends the request.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_dat_obtener_ep);
        this.showLoader();
        this.initViews();
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * The action-bar up arrow, enabled in initViews, behaves like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
