/*
 * Fetches the SelterixDATResumen query, turns each row into an Event and shows them through
 * DatResumenAdapter in a sticky-header list. The button opens DatObtenerEPActivity. onCreate shows
 * the loading fragment first, because showList hides it through AppUtils.appState. Each column is
 * copied only when it is present and not null, so absent values keep the Event's defaults. A
 * status other than OK or a call to onError never reaches showList. A parse failure still shows
 * the rows added before it.
 */
package com.selterix.controllers.dat;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selterix.R;
import com.selterix.commons.utils.AppUtils;

import app.api.QueriesRequest;
import app.core.session.SessionHolder;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;
import app.model.Event;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Lists the user's DATs returned by the SelterixDATResumen query, grouped by kind (TipoDAT 1 porte,
 * 2 periodo). The button opens DatObtenerEPActivity to create a new one.
 */
public class DatResumenActivity extends AppCompatActivity implements NetworkListener {

    private ArrayList<Event> resumenes;
    private StickyListHeadersListView listView;
    private DatResumenAdapter adapter;
    private FragmentManager fragmentManager = getSupportFragmentManager();
    private LoadingFragment loadingFragment = new LoadingFragment();

    private void setupViews(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("DAT");
        // The list is hidden until showList decides between rows and the empty state.
        resumenes = new ArrayList<Event>();
        listView = (StickyListHeadersListView) findViewById(R.id.lvdatResumen);
        listView.setVisibility(View.GONE);
        findViewById(R.id.bnuevoDat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DatResumenActivity.this, DatObtenerEPActivity.class));
            }
        });
        loadResumen();
    }

    /**
     * Clears AppUtils.isActive, sets isEnabled and puts the loading fragment into fl_load. It also
     * becomes AppUtils.appState, which showList tells to hide itself or show the empty state.
     */
    private void showLoading() {
        AppUtils.isActive = false;
        AppUtils.isEnabled = true;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fl_load, loadingFragment);
        fragmentTransaction.commit();
        AppUtils.appState = loadingFragment;
    }

    private void loadResumen(){
        RequestParams params = new RequestParams();
        NetworkTask request = new QueriesRequest();
        params.addParam("token", SessionHolder.instance.session.user.token);
        // The Integer id is added to an empty string, so a missing query name sends the text null.
        params.addParam("idquery", ""+SessionHolder.instance.session.user.queryIds.get("SelterixDATResumen"));
        request.execute(params, this, ErrorResponseHandler.instance);
    }

    /**
     * Builds a new adapter on every call. With no DATs it hides the list again and shows the empty
     * state.
     */
    private void showList(){
        listView.setVisibility(View.VISIBLE);
        adapter = new DatResumenAdapter(this, resumenes);
        listView.setAdapter(adapter);
        AppUtils.appState.hideContent();
        if (resumenes.isEmpty()){
            listView.setVisibility(View.GONE);
            AppUtils.appState.showEmptyState();
        }
    }

    @Override
    public void onResponse(RequestParams params, Object response) {
        if (params.isCaller(QueriesRequest.class) && response instanceof String){
            try {
                JSONObject object = new JSONObject((String) response);
                if (object.getString("status").equals("OK")){
                    JSONArray data = object.getJSONObject("results").getJSONArray("data");
                    // Dates come in the form DatCrearActivity sends them.
                    SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    // Cleared first, so a repeated response does not add the same DATs twice.
                    resumenes.clear();
                    for (int i=0;i<data.length();i++){
                        JSONObject row = data.getJSONObject(i).getJSONObject("row");
                        Event dat = new Event();
                        // The has and isNull pair skips both missing columns and JSON nulls,
                        // leaving that Event field at its default.
                        if (row.has("TipoDAT") && !row.isNull("TipoDAT")) dat.capacity = row.getInt("TipoDAT");
                        if (row.has("Producto") && !row.isNull("Producto")) dat.product = row.getString("Producto");
                        if (row.has("Matricula") && !row.isNull("Matricula")) dat.plate = row.getString("Matricula");
                        if (row.has("Localizador") && !row.isNull("Localizador")) dat.locator = row.getString("Localizador");
                        if (row.has("Estado") && !row.isNull("Estado")) dat.status = row.getString("Estado");
                        // A date that does not match the pattern makes parse throw ParseException.
                        // That jumps to the catch and ends the loop at this row.
                        if (row.has("Fecha") && !row.isNull("Fecha")) dat.date = parser.parse(row.getString("Fecha"));
                        if (row.has("FechaInicio") && !row.isNull("FechaInicio")) dat.startDate = parser.parse(row.getString("FechaInicio"));
                        if (row.has("FechaFin") && !row.isNull("FechaFin")) dat.endDate = parser.parse(row.getString("FechaFin"));
                        resumenes.add(dat);
                    }
                    showList();
                }
            } catch (Exception e){
                e.printStackTrace();
                // Unlike a status other than OK, a failure here still calls showList. The list
                // then holds the rows parsed before the error.
                showList();
            }
        }
    }

    @Override
    public void onError(RequestParams params, Exception error) {
        // Only logs, so the screen does not move past loading on a network error.
        error.printStackTrace();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dat_resumen);
        // The loader must be in place before setupViews sends the request, because showList uses
        // AppUtils.appState.
        showLoading();
        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
