/*
 * Fetches the supplier's treatments and fills a sticky-header list with them. onCreate shows the
 * loading fragment before setupViews, which hides the list and starts loadTratamientos. The
 * QueriesRequest result reaches onResponse, which rebuilds tratamientos from the result rows and
 * passes them to showList. showList attaches a TratamientosAdapter, hides the loading fragment
 * through the static AppUtils.appState, and then either shows the empty state or enables item
 * taps. The parser, the adapter and the click handler all work on the same tratamientos list.
 */
package com.selterix.controllers.Tratamientos;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selterix.R;
import com.selterix.commons.utils.AppUtils;

import app.api.QueriesRequest;
import farm.records.Tratamiento;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.core.session.SessionHolder;
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Lists the treatments returned by the SelterixTratamientosResumen query. Tapping one opens
 * TratamientosVerActivity with its id.
 */
public class TratamientosResumenActivity extends AppCompatActivity implements NetworkListener {

    /**
     * Created in setupViews and filled in onResponse. The adapter and the click listener read this
     * same instance, so a list position maps straight to an entry.
     */
    private ArrayList<Tratamiento> tratamientos;
    private StickyListHeadersListView listView;
    private TratamientosAdapter adapter;
    private FragmentManager fragmentManager = getSupportFragmentManager();
    private LoadingFragment loadingFragment = new LoadingFragment();
    private int itemCount = 0;


    private void setupViews(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle("Tratamientos");
        tratamientos = new ArrayList<Tratamiento>();
        listView = (StickyListHeadersListView) findViewById(R.id.lvtratamientos);
        listView.setVisibility(View.GONE);
        loadTratamientos();
    }

    private void showLoading() {
        AppUtils.isActive = false;
        AppUtils.isEnabled = true;
        // The fragment stored here as AppUtils.appState is the one showList later hides or
        // switches to its empty state.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fl_load, loadingFragment);
        fragmentTransaction.commit();
        AppUtils.appState = loadingFragment;
    }

    private void loadTratamientos(){
        RequestParams params = new RequestParams();
        NetworkTask request = new QueriesRequest();
        SessionHolder session = SessionHolder.instance;
        params.addParam("token", session.session.user.token);
        params.addParam("idquery", ""+session.session.user.queryIds.get("SelterixTratamientosResumen"));
        // CODProveedor comes from the session's userData.idProveedor, while IDProveedor is always
        // sent as a fixed value.
        params.addParam("CODProveedor", session.appState.userData.idProveedor);
        params.addParam("IDProveedor", "9712");
        request.execute(params, this,ErrorResponseHandler.instance);
        Log.e("url", params.getUrl());
    }

    private void showList(){
        listView.setVisibility(View.VISIBLE);
        // Each call builds a new adapter over the current list.
        adapter = new TratamientosAdapter(this, tratamientos);
        listView.setAdapter(adapter);
        // The loading content is hidden before the empty check, and showEmptyState then runs on
        // the same fragment only when no rows were added.
        AppUtils.appState.hideContent();
        if (tratamientos.isEmpty()){
            listView.setVisibility(View.GONE);
            AppUtils.appState.showEmptyState();
        } else {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(TratamientosResumenActivity.this, TratamientosVerActivity.class);
                    // position indexes tratamientos directly. The id is null if that row had no
                    // usable IdRecomendacionAgrupacion.
                    intent.putExtra("idtratamiento", tratamientos.get(position).id);
                    Log.i("IDTRATAMIENTO",tratamientos.get(position).id);
                    TratamientosResumenActivity.this.startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onResponse(RequestParams params, Object response) {
        if (params.isCaller(QueriesRequest.class)){
            if (response instanceof String){
                try {
                    String JSONString = (String)response;
                    JSONObject object = new JSONObject(JSONString);
                    final String status = object.getString("status");
                    if (status.equals("OK")){
                        JSONObject results = object.getJSONObject("results");
                        JSONArray data = results.getJSONArray("data")   ;
                        // Clearing first means a repeated response replaces the entries instead of
                        // adding to them.
                        tratamientos.clear();
                        for (int i=0;i<data.length();i++){
                            Tratamiento tratamiento = new Tratamiento();
                            // Each field is copied only when its key exists and is not JSON null,
                            // and a missing column leaves that Tratamiento field at its default.
                            // For example, a row with "Nombre": null leaves producto unset while
                            // its other columns still fill.
                            if (data.getJSONObject(i).getJSONObject("row").has("IdRecomendacionAgrupacion") && !data.getJSONObject(i).getJSONObject("row").isNull("IdRecomendacionAgrupacion")){
                                tratamiento.id = data.getJSONObject(i).getJSONObject("row").getString("IdRecomendacionAgrupacion");
                            }

                            if (data.getJSONObject(i).getJSONObject("row").has("Nombre") && !data.getJSONObject(i).getJSONObject("row").isNull("Nombre")){
                                tratamiento.producto = data.getJSONObject(i).getJSONObject("row").getString("Nombre");
                            }

                            if (data.getJSONObject(i).getJSONObject("row").has("DescripcionCultivo") && !data.getJSONObject(i).getJSONObject("row").isNull("DescripcionCultivo")){
                                tratamiento.finca = data.getJSONObject(i).getJSONObject("row").getString("DescripcionCultivo");
                            }

                            if (data.getJSONObject(i).getJSONObject("row").has("FechaRecomendacion") && !data.getJSONObject(i).getJSONObject("row").isNull("FechaRecomendacion")){
                                tratamiento.fecha = data.getJSONObject(i).getJSONObject("row").getString("FechaRecomendacion");
                            }

                            if (data.getJSONObject(i).getJSONObject("row").has("ArticuloImagen") && !data.getJSONObject(i).getJSONObject("row").isNull("ArticuloImagen")){
                                tratamiento.imagen = data.getJSONObject(i).getJSONObject("row").getString("ArticuloImagen");
                            }

                            if (data.getJSONObject(i).getJSONObject("row").has("Firmado") && !data.getJSONObject(i).getJSONObject("row").isNull("Firmado")){
                                // Firmado is kept as the raw string and is not interpreted here.
                                tratamiento.confirmado = data.getJSONObject(i).getJSONObject("row").getString("Firmado");
                            }
                            itemCount++;
                            tratamientos.add(tratamiento);
                        }
                        // Reached only for "OK". With another status showList is skipped here;
                        // an exception partway through the rows shows what was read so far.
                        showList();
                    }
                } catch (Exception e){
                    Log.e("TratamientosResumen", "Could not read response", e);
                    // After a parse failure, the rows read before the error are still shown; if
                    // none were read, the empty state appears.
                    showList();
                }
            }
        }
    }

    @Override
    public void onError(RequestParams params, Exception error) {
        error.printStackTrace();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tratamientos);
        // showLoading runs before setupViews so the fragment is published in AppUtils.appState
        // before the request starts.
        showLoading();
        setupViews();
    }

    /**
     * The up arrow acts as back; other items use the default handling.
     */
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
}
