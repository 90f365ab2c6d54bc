/*
 * Fetches the SelterixComunicadosGrupos query for the first campaign's start and end dates and
 * shows each row's Titulo and Fecha as a two-line list item. onCreate puts the loading fragment in
 * place before initViews sends the request, because showComunicados hides it through
 * AppUtils.appState. A parse failure logs its message and shows the empty state. A status other
 * than OK or a call to onError never reaches showComunicados. Leaving the screen, by the back
 * button or the up arrow, calls SchedulerLauncher.handleExit first.
 */
package com.selterix.controllers.comunicados;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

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
import app.loading.SchedulerLauncher;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the comunicados of the query whose unseen rows the menu badge counts, for the same
 * campaign dates.
 */
public class ComunicadosActivity extends AppCompatActivity implements NetworkListener {

    private static final String TAG = ComunicadosActivity.class.getName();

    private ListView listView;
    private ArrayList<HashMap<String, String>> items;
    private FragmentManager fragmentManager = getSupportFragmentManager();
    private LoadingFragment loadingFragment = new LoadingFragment();

    private void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Comunicados");

        // items must exist before the request is sent, because onResponse adds to it.
        items = new ArrayList<>();
        listView = findViewById(R.id.lv_comunicados);
        requestComunicados();
    }

    /**
     * Clears AppUtils.isActive, sets isEnabled and puts the loading fragment into fl_load. That
     * fragment becomes AppUtils.appState, which showComunicados later tells to hide itself or show
     * the empty state.
     */
    private void setupLoader() {
        AppUtils.isActive = false;
        AppUtils.isEnabled = true;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fl_load, loadingFragment);
        fragmentTransaction.commit();
        AppUtils.appState = loadingFragment;
    }

    private void requestComunicados() {
        RequestParams request = new RequestParams();
        NetworkTask call = new QueriesRequest();
        SessionHolder session = SessionHolder.instance;
        request.addParam("token", session.session.user.token);
        // The Integer id is added to an empty string, so a query name missing from queryIds sends
        // the text null.
        request.addParam("idquery", session.session.user.queryIds.get("SelterixComunicadosGrupos") + "");
        // Needs at least one campaign in the session: with an empty list, get(0) throws
        // IndexOutOfBoundsException before any request is sent.
        request.addParam("inicam", session.appState.campaignData.campaigns.get(0).startDate);
        request.addParam("fincam", session.appState.campaignData.campaigns.get(0).endDate);
        call.execute(request, this, ErrorResponseHandler.instance);
    }

    private void showComunicados() {
        // SimpleAdapter maps the Titulo key to the first text line and Fecha to the second line of
        // each simple_list_item_2 row.
        listView.setAdapter(new SimpleAdapter(this, items, android.R.layout.simple_list_item_2,
                new String[]{"Titulo", "Fecha"}, new int[]{android.R.id.text1, android.R.id.text2}));
        AppUtils.appState.hideContent();
        // With no rows the empty state is shown, and the list's own visibility is left as it is.
        if (items.isEmpty()) {
            AppUtils.appState.showEmptyState();
        }
    }

    @Override
    public void onResponse(RequestParams request, Object response) {
        if (request.isCaller(QueriesRequest.class) && response instanceof String) {
            try {
                JSONObject jsonObj = new JSONObject((String) response);
                if (jsonObj.getString("status").equals("OK")) {
                    JSONArray jsonArray = jsonObj.getJSONObject("results").getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject row = jsonArray.getJSONObject(i).getJSONObject("row");
                        HashMap<String, String> item = new HashMap<>();
                        // optString gives an empty string for a missing key, so a row without
                        // Titulo or Fecha still adds an item, with that line blank.
                        item.put("Titulo", row.optString("Titulo"));
                        item.put("Fecha", row.optString("Fecha"));
                        items.add(item);
                    }
                    showComunicados();
                }
            } catch (Exception e) {
                Log.e(TAG, "El error es " + e.getMessage());
                // Drops the rows collected before the failure, so the screen shows the empty state
                // instead of a partial list.
                items.clear();
                showComunicados();
            }
        }
    }

    /**
     * Does nothing, so a failed request never reaches showComunicados.
     */
    @Override
    public void onError(RequestParams requestParams, Exception exception) {
    }

    /**
     * The up arrow also ends up here through onOptionsItemSelected, so both ways out call
     * handleExit.
     */
    @Override
    public void onBackPressed() {
        SchedulerLauncher.handleExit();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comunicados);
        setupLoader();
        initViews();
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
