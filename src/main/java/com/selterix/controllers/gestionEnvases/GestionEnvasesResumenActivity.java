/*
 * Shows a summary list of Invoice rows for the selected campaign, fetched through a
 * QueriesRequest. On creation it installs a loading fragment and then loads the full summary. The
 * switch toggles between that summary and a range query bounded by the campaign's start and end
 * dates, clearing the list and header before each reload. Replies arrive through onResponse and
 * onError, which drop any reply whose params are not the latest request. Rows are parsed into
 * Invoice items, and the screen then shows either the list with a header or the loading fragment's
 * empty state. Tapping a row opens the extract screen for that item's idArticulo.
 */
package com.selterix.controllers.gestionEnvases;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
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
import farm.records.Invoice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own NetworkListener, so every request passes this activity as the callback.
 */
public class GestionEnvasesResumenActivity extends AppCompatActivity implements NetworkListener {
    private static final String TAG = GestionEnvasesResumenActivity.class.getName();
    private ListView listView;
    /**
     * Shared with each adapter built in showItems. The switch handler and onResponse clear it
     * before refilling.
     */
    private ArrayList<Invoice> items;
    private GestionEnvasesResumenAdapter adapter;

    private ProgressBar progressBar;
    private Switch switchAll;
    /**
     * Header of the current list. It is kept so the switch handler can remove it before the next
     * load adds a new one through addHeader.
     */
    ViewGroup headerView;
    private FragmentManager fragmentManager =  getSupportFragmentManager();
    /**
     * Installed by initLoadingFragment and published as AppUtils.appState, which showItems,
     * onResponse and onError use to hide content or show the empty state.
     */
    private LoadingFragment loadingFragment = new LoadingFragment();
    /**
     * True while the switch is off; addHeader then puts the campaign date range in the header
     * title.
     */
    boolean rangeMode = false;
    /**
     * Params of the most recent request. Responses and errors carrying any other params object are
     * ignored, so a quick toggle cannot show an older result.
     */
    private RequestParams pendingParams;

    private void initViews(){
        // Enables the up arrow handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Gestión de envases");
        switchAll = findViewById(R.id.swTodos);
        progressBar = findViewById(R.id.pbload);
        items = new ArrayList<>();

        listView = (ListView) findViewById(R.id.lvger);
        // Stays hidden until showItems has data to display.
        listView.setVisibility(View.GONE);

        switchAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means the full summary. Both branches reset the items, the adapter and
                // the header before the new request, so rows and headers from the previous mode do
                // not stack.
                if (isChecked){
                    rangeMode = false;
                    progressBar.setVisibility(View.VISIBLE);
                    items.clear();
                    // adapter is null until the first showItems, for example when the switch is
                    // toggled before any response arrives.
                    if (adapter != null) { adapter.clear(); adapter.notifyDataSetChanged(); }
                    listView.removeHeaderView(headerView);
                    loadSummary();
                }else {
                    rangeMode = true;
                    progressBar.setVisibility(View.VISIBLE);
                    // Logs the selected campaign's start and end dates, the same values
                    // loadSummaryByRange sends.
                    Log.i("CAMPAÑA:", SessionHolder.instance.appState.campaignData.campaigns.get(SessionHolder.instance.appState.userData.selectedCampaignIndex).startDate+"-"+SessionHolder.instance.appState.campaignData.campaigns.get(SessionHolder.instance.appState.userData.selectedCampaignIndex).endDate);
                    items.clear();
                    if (adapter != null) { adapter.clear(); adapter.notifyDataSetChanged(); }
                    listView.removeHeaderView(headerView);
                    loadSummaryByRange();
                }
            }
        });
        // rangeMode starts false, so the first load uses the unfiltered query and a header with
        // the layout's own title.
        loadSummary();
    }

    private void initLoadingFragment(){
        AppUtils.isActive = false;
        AppUtils.isEnabled = true;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fl_load, loadingFragment);
        fragmentTransaction.commit();
        // Must be set before any response arrives, since showItems, onResponse and onError call
        // through AppUtils.appState.
        AppUtils.appState = loadingFragment;
    }

    private void addHeader(){
        // These stay empty if either date fails to parse, because formatting only runs after both
        // parses succeed; the title then ends in " - ".
        String d1Format = "";
        String d2Format = "";
        headerView = (ViewGroup) getLayoutInflater()
                .inflate(R.layout.header_gestion_envases_resumen, listView, false);
        TextView tv = headerView.findViewById(R.id.htvccrTitulo);

        // Outside range mode the header keeps the title from its layout.
        if (rangeMode){
            tv.setSingleLine(false);
            tv.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);

            // Campaign dates come as yyyyMMdd strings and are shown as dd/MM/yyyy.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            Date d1 = null;
            Date d2 = null;

            try {
                d1 = format.parse(SessionHolder.instance.appState.campaignData.campaigns.get(SessionHolder.instance.appState.userData.selectedCampaignIndex).startDate);
                d2 = format.parse(SessionHolder.instance.appState.campaignData.campaigns.get(SessionHolder.instance.appState.userData.selectedCampaignIndex).endDate);

                SimpleDateFormat objSDF = new SimpleDateFormat("dd/MM/yyyy");
                d1Format = objSDF.format(d1);
                d2Format = objSDF.format(d2);

            } catch (Exception e){

            }
            // The inner fromHtml turns the escaped &lt;br&gt; into a literal <br>. Concatenation
            // makes that a plain string, and the outer fromHtml then renders the <br> as a line
            // break.
            tv.setText(Html.fromHtml(Html.fromHtml("Gestión de envases &lt;br&gt; ") + d1Format + " - " + d2Format));
        }

        // Added with isSelectable false, so taps on the header are not reported as item clicks.
        listView.addHeaderView(headerView, null, false);
    }

    /**
     * Full-summary query: the session token, the query id stored under
     * SelterixGestionEnvasesResumen, and the user's proveedores.
     */
    private void loadSummary() {
        RequestParams params = new RequestParams();
        NetworkTask task = new QueriesRequest();

        params.addParam("token", SessionHolder.instance.session.user.token);
        params.addParam("idquery", "" + String.valueOf(SessionHolder.instance.session.user.queryIds.get("SelterixGestionEnvasesResumen")));
        // Recorded before execute so the reply can be matched to this request. proveedores is
        // still added to the same object afterwards.
        pendingParams = params;
        params.addParam("proveedores", SessionHolder.instance.data.user.proveedores);

        task.execute(params, this, ErrorResponseHandler.instance);
    }

    /**
     * Same as loadSummary, but with the range query id and with desde and hasta set to the
     * selected campaign's start and end dates.
     */
    private void loadSummaryByRange() {
        RequestParams params = new RequestParams();
        NetworkTask task = new QueriesRequest();

        params.addParam("token", SessionHolder.instance.session.user.token);
        params.addParam("idquery", "" + String.valueOf(SessionHolder.instance.session.user.queryIds.get("SelterixGestionEnvasesResumenRango")));
        pendingParams = params;
        params.addParam("proveedores", SessionHolder.instance.data.user.proveedores);
        params.addParam("desde", SessionHolder.instance.appState.campaignData.campaigns.get(SessionHolder.instance.appState.userData.selectedCampaignIndex).startDate);
        params.addParam("hasta", SessionHolder.instance.appState.campaignData.campaigns.get(SessionHolder.instance.appState.userData.selectedCampaignIndex).endDate);
        task.execute(params, this, ErrorResponseHandler.instance);
        // Logs the URL built from these params.
        Log.e(TAG,params.getUrl());
    }

    /**
     * Creates a new adapter over the shared items list on every load. An empty result hides the
     * list and shows the empty state with no header. Otherwise a header is added and taps open the
     * extract for the item's idArticulo.
     */
    private void showItems() {
        // Made visible before the adapter is set; the empty branch below hides it again.
        listView.setVisibility(View.VISIBLE);
        adapter = new GestionEnvasesResumenAdapter(this, items);
        listView.setAdapter(adapter);
        // Called on both branches before choosing between the empty state and the list.
        AppUtils.appState.hideContent();

        if (items.isEmpty()) {
            listView.setVisibility(View.GONE);
            AppUtils.appState.showEmptyState();
        } else{
            // Each non-empty load adds one header, and the switch handler removes it before the
            // next load.
            addHeader();

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                    // position - 1 skips the list header
                    startActivity(new Intent(getApplicationContext(), GestionEnvasesExtractoActivity.class).putExtra("idArticulo", items.get(position-1).idArticulo));
                }
            });
        }
    }

    @Override
    public void onResponse(RequestParams params, Object response) {
        // The identity check drops replies from a request that a later switch toggle superseded.
        if (params != pendingParams) return;
        // The progress bar is hidden for any response to the latest request, before parsing starts, so it also
        // disappears when the status is not OK.
        progressBar.setVisibility(View.GONE);
        // Only QueriesRequest replies that arrive as a String are parsed. Anything else is ignored
        // once the progress bar is hidden.
        if (params.isCaller(QueriesRequest.class)) {
            if (response instanceof String) {
                JSONArray jsonArray;
                try {
                    JSONObject jsonObject = new JSONObject((String)response);
                    // A non-OK status leaves the list and the loading fragment as they were.
                    if (!jsonObject.getString("status").equals("OK"))
                        return;
                    jsonArray = jsonObject.getJSONObject("results").getJSONArray("data");
                    // Cleared again so the parsed rows replace whatever the shared list holds,
                    // since the same list backs the adapter.
                    items.clear();
                    // Each field is copied only when the row has it and it is not JSON null.
                    // Otherwise the Invoice keeps its own default. idArticulo is later sent to the
                    // extract screen, and saldo drives the grey zero-balance styling in the adapter.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Invoice item = new Invoice();
                        if (jsonArray.getJSONObject(i).getJSONObject("row").has("GERArtId") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("GERArtId")){ item.idArticulo = jsonArray.getJSONObject(i).getJSONObject("row").getString("GERArtId"); }
                        if (jsonArray.getJSONObject(i).getJSONObject("row").has("GERCodigo") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("GERCodigo")){ item.codigo = jsonArray.getJSONObject(i).getJSONObject("row").getString("GERCodigo"); }
                        if (jsonArray.getJSONObject(i).getJSONObject("row").has("GERProducto") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("GERProducto")){ item.producto = jsonArray.getJSONObject(i).getJSONObject("row").getString("GERProducto"); }
                        if (jsonArray.getJSONObject(i).getJSONObject("row").has("GEREntregaValor") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("GEREntregaValor")){ try {
                            jsonArray.getJSONObject(i).getJSONObject("row").getDouble("GEREntregaValor");
                        } catch (Exception e){
                            e.printStackTrace();
                        }}
                        if (jsonArray.getJSONObject(i).getJSONObject("row").has("GERRetiraValor") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("GERRetiraValor")){ try {
                            jsonArray.getJSONObject(i).getJSONObject("row").getDouble("GERRetiraValor");
                        } catch (Exception e){
                            e.printStackTrace();
                        }}
                        if (jsonArray.getJSONObject(i).getJSONObject("row").has("GERSaldoValor") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("GERSaldoValor")){ try {
                            item.saldo = jsonArray.getJSONObject(i).getJSONObject("row").getDouble("GERSaldoValor");
                        } catch (Exception e){
                            e.printStackTrace();
                        }}
                        if (jsonArray.getJSONObject(i).getJSONObject("row").has("GEREntregaTexto") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("GEREntregaTexto")){ item.entregaTexto = jsonArray.getJSONObject(i).getJSONObject("row").getString("GEREntregaTexto"); }
                        if (jsonArray.getJSONObject(i).getJSONObject("row").has("GERRetiraTexto") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("GERRetiraTexto")){ item.retiraTexto = jsonArray.getJSONObject(i).getJSONObject("row").getString("GERRetiraTexto"); }
                        if (jsonArray.getJSONObject(i).getJSONObject("row").has("GERSaldoTexto") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("GERSaldoTexto")){ item.saldoTexto = jsonArray.getJSONObject(i).getJSONObject("row").getString("GERSaldoTexto"); }

                        items.add(item);
                    }
                    // Called even for zero rows; showItems then shows the empty state.
                    showItems();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON, or a missing status, results, data or row key, ends here and
                    // shows the empty state.
                    AppUtils.appState.hideContent();
                    listView.setVisibility(View.GONE);
                    AppUtils.appState.showEmptyState();
                } catch (Exception e){
                    // Other exceptions are only logged, leaving the current view unchanged.
                    e.printStackTrace();
                    Log.e(TAG, "El error es " + e.getMessage());
                }
            }
        }
    }

    @Override
    public void onError(RequestParams params, Exception e) {
        // The stack trace is printed even for stale requests; only the latest request changes the
        // screen.
        e.printStackTrace();
        if (params != pendingParams) return;
        // A failed request shows the empty state, the same as malformed JSON.
        progressBar.setVisibility(View.GONE);
        AppUtils.appState.hideContent();
        listView.setVisibility(View.GONE);
        AppUtils.appState.showEmptyState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gestion_envases_resumen);
        // The loading fragment must be installed before initViews, because initViews starts the
        // first request and its reply reaches AppUtils.appState.
        initLoadingFragment();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The up arrow behaves like the back button.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
