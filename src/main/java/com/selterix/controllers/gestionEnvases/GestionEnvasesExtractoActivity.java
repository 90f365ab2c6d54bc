/*
 * Shows a statement of container movements for one article, given by the "idArticulo" extra.
 * onCreate first installs the loading fragment as the shared AppUtils.appState, then sends a query
 * request built from the session's token, query id and supplier list. The reply arrives in
 * onResponse, which fills envases with one Worker per result row and reads header values from the
 * annex. showExtracto then swaps the loading view for the list or for an empty state. The list,
 * adapter and header all rely on envases being filled before showExtracto runs.
 */
package com.selterix.controllers.gestionEnvases;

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

import app.api.QueriesRequest;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;
import app.core.session.SessionHolder;
import farm.records.Worker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GestionEnvasesExtractoActivity extends AppCompatActivity implements NetworkListener {

    private static final String TAG = GestionEnvasesExtractoActivity.class.getName();
    private ListView listView;
    /**
     * Filled by onResponse and read by the adapter. It is cleared on each OK response before rows
     * are added, so rows from earlier replies do not pile up.
     */
    private ArrayList<Worker> envases;
    private GestionEnvasesExtractoAdapter adapter;
    private FragmentManager fragmentManager = getSupportFragmentManager();

    private LoadingFragment loadingFragment = new LoadingFragment();

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gestion_envases_extracto);
        // Must run before initView. initView sends the request, and the response handling calls
        // AppUtils.appState, which setupLoadingFragment assigns.
        setupLoadingFragment();
        initView();
    }

    private void initView(){

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Gestión de envases");

        envases = new ArrayList<>();
        listView = ((ListView)findViewById(R.id.lvgee));
        // The list stays hidden until a non-empty result arrives.
        listView.setVisibility(View.GONE);
        requestExtracto();
    }

    private void setupLoadingFragment() {
        // Resets the shared AppUtils flags and makes this screen's loading fragment the global
        // appState that hideContent and showEmptyState are later called on.
        AppUtils.isActive = false;
        AppUtils.isEnabled = true;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_load, loadingFragment);
        transaction.commit();
        AppUtils.appState = loadingFragment;
    }

    private void addHeader(String id,String currentValue, String productName, String title)
    {
        // Inflated with listView as parent for its layout params but not attached; addHeaderView
        // attaches it.
        ViewGroup header = (ViewGroup)getLayoutInflater().inflate(R.layout.header_gestion_envases_extracto, listView, false);

        ((TextView)header.findViewById(R.id.tvgeeCabeceraProducto)).setText(productName);
        ((TextView)header.findViewById(R.id.tvgeeCabeceraCodigo)).setText(currentValue);
        ((TextView)header.findViewById(R.id.tvgeeCabeceraSaldoTexto)).setText(title);

        // The header is added as not selectable, so the list ignores taps on it.
        listView.addHeaderView(header, null, false);
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }


    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            default:
                return super.onOptionsItemSelected(item);
            case android.R.id.home:
                onBackPressed();
                return true;
        }
    }

    private void requestExtracto() {

        RequestParams paramsReq;
        NetworkTask executeRequest;

        paramsReq = new RequestParams();
        executeRequest = new QueriesRequest();

        SessionHolder sessionHolder = SessionHolder.instance;
        paramsReq.addParam("token", sessionHolder.session.user.token);
        // The query id comes from the session under "SelterixGestionEnvasesExtracto"; if the
        // lookup returns null, string concatenation sends the text "null".
        paramsReq.addParam("idquery", "" + sessionHolder.session.user.queryIds.get("SelterixGestionEnvasesExtracto"));
        paramsReq.addParam("proveedores", sessionHolder.data.user.proveedores);
        // Read from the launching intent; it is null when the extra is absent.
        paramsReq.addParam("idArticulo", getIntent().getStringExtra("idArticulo"));

        // This activity is passed as the listener, so the reply reaches onResponse.
        executeRequest.execute(paramsReq, this, ErrorResponseHandler.instance);
        Log.e(TAG, paramsReq.getUrl());
    }

    /**
     * Builds a fresh adapter over envases on each call and always hides the loading content. An
     * empty list hides the ListView and shows the empty state; otherwise the header with the annex
     * values is added above the rows.
     */
    private void showExtracto(String id,String currentValue, String productName, String title) {
        listView.setVisibility(View.VISIBLE);
        adapter = new GestionEnvasesExtractoAdapter(this, envases);
        listView.setAdapter(adapter);

        AppUtils.appState.hideContent();
        if (envases.isEmpty()){
            listView.setVisibility(View.GONE);
            AppUtils.appState.showEmptyState();

        }else{
            addHeader(id,currentValue, productName, title);
        }
    }

    @Override
    public void onResponse(RequestParams params, Object result) {
        // Only replies from QueriesRequest with a String body are handled. A status other than
        // "OK" leaves the loading view in place.
        if (params.isCaller(QueriesRequest.class)) {
            if (result instanceof String) {
                try {
                    JSONObject jsonResponse = new JSONObject((String) result);
                    if (jsonResponse.getString("status").equals("OK")) {
                        JSONArray data = jsonResponse.getJSONObject("results").getJSONArray("data");
                        envases.clear();
                        int idx = 0;
                        // Every element of data must hold a "row" object. An element without one
                        // throws JSONException, and the whole screen falls back to the empty
                        // state.
                        while (idx < data.length()) {
                            Worker envase = new Worker();
                            // Field mapping: GEEFecha goes to fecha, GEEEntregaTexto to entregaTexto, and
                            // GEERetiraTexto to retiraTexto. A key that is missing or null leaves that
                            // field at its Worker default.
                            if(data.getJSONObject(idx).getJSONObject("row").has("GEEFecha") && !data.getJSONObject(idx).getJSONObject("row").isNull("GEEFecha")){
                                envase.fecha = data.getJSONObject(idx).getJSONObject("row").getString("GEEFecha");
                            }
                            if (data.getJSONObject(idx).getJSONObject("row").has("GEEEntregaValor") && !data.getJSONObject(idx).getJSONObject("row").isNull("GEEEntregaValor")){
                                try{
                                    data.getJSONObject(idx).getJSONObject("row").getDouble("GEEEntregaValor");
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                            if(data.getJSONObject(idx).getJSONObject("row").has("GEERetiraValor") && !data.getJSONObject(idx).getJSONObject("row").isNull("GEERetiraValor")){
                                try{
                                    data.getJSONObject(idx).getJSONObject("row").getDouble("GEERetiraValor");
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }


                            if(data.getJSONObject(idx).getJSONObject("row").has("GEEEntregaTexto") && !data.getJSONObject(idx).getJSONObject("row").isNull("GEEEntregaTexto")){
                                envase.entregaTexto = data.getJSONObject(idx).getJSONObject("row").getString("GEEEntregaTexto");
                            }
                            if(data.getJSONObject(idx).getJSONObject("row").has("GEERetiraTexto") && !data.getJSONObject(idx).getJSONObject("row").isNull("GEERetiraTexto")){
                                envase.retiraTexto = data.getJSONObject(idx).getJSONObject("row").getString("GEERetiraTexto");
                            }

                            envases.add(envase);
                            idx++;
                        }

                        // The annex is optional. If results has no annex.extra, the error is
                        // logged, extra stays null and the header fields keep the empty strings
                        // set below.
                        JSONObject extra = null;
                        try {
                            extra = jsonResponse.getJSONObject("results").getJSONObject("annex").getJSONObject("extra");

                        } catch (Exception e) {
                            Log.e(TAG, "El error es "+e.getMessage());
                            e.printStackTrace();
                        }

                        String id="",currentValue="",productName="",title="";
                        if(extra != null) {
                            id = extra.has("GEECabeceraArtId") && !extra.isNull("GEECabeceraArtId") ? extra.getString("GEECabeceraArtId") : "";
                            currentValue = extra.has("GEECabeceraCodigo") && !extra.isNull("GEECabeceraCodigo") ? extra.getString("GEECabeceraCodigo") : "";
                            productName = extra.has("GEECabeceraProducto") && !extra.isNull("GEECabeceraProducto") ? extra.getString("GEECabeceraProducto") : "";
                            title = extra.has("GEECabeceraSaldoTexto") && !extra.isNull("GEECabeceraSaldoTexto") ? extra.getString("GEECabeceraSaldoTexto") : "";
                        }
                        showExtracto(id,currentValue, productName, title);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.appState.hideContent();
                    listView.setVisibility(View.GONE);
                    AppUtils.appState.showEmptyState();
                } catch (Exception e){
                    e.printStackTrace();
                    Log.e(TAG, "El error es "+e.getMessage());
                }
            }
        }
    }

    @Override
    public void onError(RequestParams params, Exception error) {

    }
}
