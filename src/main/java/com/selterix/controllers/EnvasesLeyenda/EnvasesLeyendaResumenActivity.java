/*
 * Screen that fetches the container legend through a QueriesRequest and lists its rows. onCreate
 * shows a loading fragment, wires up the list and sends the request. onResponse parses each
 * returned row into a Person, then either shows the list and hides the loading content, or shows
 * the empty state on a non-OK status or a parse error. Tapping a row copies its envase and codigo
 * into the header text views and highlights that row. The loading fragment is shared through the
 * static AppUtils.appState, so setupLoading must run before the response is handled.
 */
package com.selterix.controllers.EnvasesLeyenda;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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
import farm.records.Person;
import app.core.session.SessionHolder;
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnvasesLeyendaResumenActivity extends AppCompatActivity implements NetworkListener {

    private FragmentManager fragmentManager;
    private LoadingFragment loadingFragment;

    private ListView listView;
    private ArrayList<Person> envases;
    private EnvasesAdapter adapter;
    private TextView envaseText, codigoText;
    /**
     * Last highlighted row view; it is reset to white when another row is tapped.
     */
    View selectedView;

    public EnvasesLeyendaResumenActivity() {
        // The fragment manager and loading fragment are obtained at construction, before onCreate
        // runs.
        fragmentManager = getSupportFragmentManager();
        loadingFragment = new LoadingFragment();
    }

    private void setupViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle("Envases Leyenda");

        listView = findViewById(R.id.lsLeyenda);
        envaseText = findViewById(R.id.txEnvase);
        codigoText = findViewById(R.id.txCodigo);
        listView.setVisibility(View.GONE);
        // The list starts empty and hidden; the adapter is built only after a response has been
        // parsed.
        envases = new ArrayList<>();

        envaseText.setText("");
        codigoText.setText("");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                envaseText.setText(envases.get(position).envase);
                codigoText.setText(envases.get(position).codigo);
                // Long names leave no room for the code
                if(envases.get(position).envase.length()>32) {
                    // For example, a 33-character envase hides the code, while exactly 32
                    // characters keeps it visible.
                    codigoText.setVisibility(View.GONE);
                } else {
                    codigoText.setVisibility(View.VISIBLE);
                }

                // Only one row stays highlighted, because the previous one goes back to white
                // first.
                if(selectedView != null){
                    selectedView.setBackgroundColor(0xffffffff);
                }
                selectedView = view;
                view.setBackgroundColor(getResources().getColor(R.color.primary));

            }
        });

        requestEnvases();
    }

    private void setupLoading() {
        // Clears the AppUtils flags and publishes the loading fragment as AppUtils.appState, which
        // showEnvases and onResponse later use to hide content or show the empty state.
        AppUtils.isActive = false;
        AppUtils.isEnabled = false;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fl_load, loadingFragment);
        ft.commit();
        AppUtils.appState = loadingFragment;
    }

    private void requestEnvases() {
        RequestParams requestParams = new RequestParams();
        NetworkTask networkTask = new QueriesRequest();

        requestParams.addParam("token", SessionHolder.instance.session.user.token);

        // The query id is looked up by name in the session's queryIds map; a missing entry becomes
        // the string "null".
        requestParams.addParam("idquery", "" + String.valueOf(SessionHolder.instance.session.user.queryIds.get("SelterixEnvasesLeyendaResumen")));
        // The activity itself receives the reply through onResponse.
        networkTask.execute(requestParams, this, ErrorResponseHandler.instance);
        Log.i("URL:", requestParams.getUrl());
    }

    private void showEnvases() {
        listView.setVisibility(View.VISIBLE);
        adapter = new EnvasesAdapter(this, envases);
        listView.setAdapter(adapter);
        // Calls hideContent on the shared loading state once the adapter is in place.
        AppUtils.appState.hideContent();
    }

    @Override
    public void onResponse(RequestParams requestParams, Object o) {
        if (requestParams.isCaller(QueriesRequest.class) && o instanceof String) {
            try {
                JSONObject respbody = new JSONObject((String) o);
                String status = respbody.getString("status");
                if (status.equals("OK")) {
                    JSONArray resp = respbody.getJSONObject("results").getJSONArray("data");
                    // Clearing first keeps a repeated response from duplicating rows.
                    envases.clear();
                    for (int i = 0; i < resp.length(); i++) {
                        Person envaseseleyendas = new Person();
                        // A column is copied only when it is present and not JSON null; a missing
                        // column leaves that Person field at its default.
                        if (resp.getJSONObject(i).getJSONObject("row").has("Codigo") && !resp.getJSONObject(i).getJSONObject("row").isNull("Codigo")) {
                            envaseseleyendas.codigo = resp.getJSONObject(i).getJSONObject("row").getString("Codigo");
                        } if (resp.getJSONObject(i).getJSONObject("row").has("Envase") && !resp.getJSONObject(i).getJSONObject("row").isNull("Envase")) {
                            envaseseleyendas.envase = resp.getJSONObject(i).getJSONObject("row").getString("Envase");
                        } if (resp.getJSONObject(i).getJSONObject("row").has("Producto") && !resp.getJSONObject(i).getJSONObject("row").isNull("Producto")) {
                            envaseseleyendas.producto = resp.getJSONObject(i).getJSONObject("row").getString("Producto");
                        } if (resp.getJSONObject(i).getJSONObject("row").has("Palet") && !resp.getJSONObject(i).getJSONObject("row").isNull("Palet")) {
                            envaseseleyendas.envasesPorPalet = resp.getJSONObject(i).getJSONObject("row").getString("Palet");
                        }
                        // Every row is added, even one in which none of the four columns were
                        // present.
                        envases.add(envaseseleyendas);
                    }
                    // Also runs when data is empty, so an OK reply with no rows shows an empty
                    // list rather than the empty state.
                    showEnvases();
                } else {
                    AppUtils.appState.showEmptyState();
                }
            } catch (Exception e) {
                Log.e("EnvasesLeyenda", "Error parsing response", e);
                AppUtils.appState.showEmptyState();
            }
        }
    }

    @Override
    public void onError(RequestParams requestParams, Exception e) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_envases_leyenda_resumen);
        setupLoading();
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes this screen.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
