/*
 * Shows the task clock-in entries for one day picked in the monthly list. onCreate sets the
 * layout, swaps a LoadingFragment into fl_load and publishes it as the shared AppUtils.appState.
 * It then calls initViews, whose loadData sends one query request with the session token, date
 * range, worker code and the day extra. The reply reaches onResponse, which turns each data row
 * into a Detail and calls showList. showList hides the loader and shows either the empty state or
 * the list, with its header filled from the intent extras.
 */
package com.selterix.controllers.fichajes;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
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
import farm.records.Detail;
import app.core.session.SessionHolder;
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FichajesDiarioActivity extends AppCompatActivity implements NetworkListener {

    private static final String logTag = FichajesDiarioActivity.class.getName();

    //Interface elements.
    private ListView listView;

    //Adapter
    private FichajesDiarioAdapter adapter;

    //System.
    private FragmentManager fragmentManager;
    /**
     * Built at construction and swapped into fl_load by setupLoader. It is then reached through
     * AppUtils.appState, which is where showList hides it or shows the empty state.
     */
    private LoadingFragment loaderFragment;

    //Other.
    private ArrayList<Detail> entries;
    /**
     * Hidden in initViews and made visible only when showList has at least one entry, so an empty
     * day shows no header.
     */
    private LinearLayout headerLayout;
    private TextView dayText;
    private TextView dateText;
    private TextView timeText;

    //Init fragments for the transaction.
    @SuppressWarnings("all")
    public FichajesDiarioActivity() {
        fragmentManager = getSupportFragmentManager();
        loaderFragment = new LoadingFragment();
    }

    private void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Tareas");
        getSupportActionBar().setElevation(0.0F);

        entries = new ArrayList<>();
        listView = findViewById(R.id.lvfichajesdiario);
        headerLayout = findViewById(R.id.llviewheader);
        headerLayout.setVisibility(View.INVISIBLE);
        dayText = findViewById(R.id.tvfddia);
        dateText = findViewById(R.id.tvfdfecha);
        timeText = findViewById(R.id.tvfdhora);

        loadData();
    }

    /**
     * Clears the shared AppUtils flags and makes this activity's loader the target of
     * AppUtils.appState. Any other screen that runs its own setupLoader later replaces that
     * target.
     */
    private void setupLoader() {
        AppUtils.isActive = false;
        AppUtils.isEnabled = false;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_load, loaderFragment);
        transaction.commit();
        AppUtils.appState = loaderFragment;
    }

    /**
     * Reads the extras that FichajesMesActivity puts on the intent. Hours and minutes are joined
     * with a colon, so "7" and "30" give "7:30"; an absent extra prints as "null".
     */
    private void fillHeader() {
        dayText.setText(getIntent().getStringExtra("fichajesMesDiaSemana"));
        dateText.setText(getIntent().getStringExtra("fichajesMesFechaTexto"));
        String hora = getIntent().getStringExtra("fichajesMesHoras");
        String minutos = getIntent().getStringExtra("fichajesMesMinutos");
        timeText.setText(String.format("%s:%s", hora, minutos));
    }

    /**
     * The request carries the session token, the query id looked up in the session's queryIds map,
     * the date range and worker code from the app state, and the day extra. This activity is
     * passed as the listener, so the reply comes back to onResponse.
     */
    private void loadData() {
        RequestParams parameters = new RequestParams();
        NetworkTask task = new QueriesRequest();
        SessionHolder holder = SessionHolder.instance;
        parameters.addParam("token", holder.session.user.token);
        parameters.addParam("idquery", "" + String.valueOf(holder.session.user.queryIds.get("SelterixTrabajadoresFichajesDiario")));
        parameters.addParam("inicam", holder.appState.userData.fromDate);
        parameters.addParam("fincam", holder.appState.userData.toDate);
        parameters.addParam("codigotrabajador", holder.appState.user.code);
        parameters.addParam("dia", getIntent().getStringExtra("fichajesMesDia"));
        Log.e("aki", parameters.getUrl());
        task.execute(parameters, this, ErrorResponseHandler.instance);
    }

    /**
     * Must run after entries is filled. It always hides the loader first, then either shows the
     * empty state or builds a new adapter over entries and fills the header.
     */
    private void showList() {
        AppUtils.appState.hideContent();
        if (entries.isEmpty()) {
            AppUtils.appState.showEmptyState();
        } else {
            headerLayout.setVisibility(View.VISIBLE);
            adapter = new FichajesDiarioAdapter(this, entries);
            listView.setAdapter(adapter);
            fillHeader();
        }
    }

    @Override
    public void onResponse(RequestParams request, Object result) {
        // Replies from other request types, and results that are not strings, are ignored.
        if (request.isCaller(QueriesRequest.class)) {
            if (result instanceof String) {
                try {
                    String response = (String) result;
                    JSONObject init = new JSONObject(response);
                    // Only status "OK" fills the list. Any other status leaves the loader showing.
                    // A parse error is logged and the empty state is shown.
                    if (init.getString("status").equals("OK")) {
                        JSONArray array = init.getJSONObject("results").getJSONArray("data");
                        for (int index = 0; index < array.length(); index++) {
                            // An absent or null field is left untouched.
                            Detail entry = new Detail();
                            // Each field is read from data[index].row, so a row without that
                            // object throws and lands in the catch.
                            if (array.getJSONObject(index).getJSONObject("row").has("FichajeDiarioCodigo") && !array.getJSONObject(index).getJSONObject("row").isNull("FichajeDiarioCodigo")) {
                                entry.codigo = array.getJSONObject(index).getJSONObject("row").getString("FichajeDiarioCodigo");
                            }
                            if (array.getJSONObject(index).getJSONObject("row").has("FichajesDiarioTarea") && !array.getJSONObject(index).getJSONObject("row").isNull("FichajesDiarioTarea")) {
                                entry.tarea = array.getJSONObject(index).getJSONObject("row").getString("FichajesDiarioTarea");
                            }
                            if (array.getJSONObject(index).getJSONObject("row").has("FichajesDiarioHora") && !array.getJSONObject(index).getJSONObject("row").isNull("FichajesDiarioHora")) {
                                entry.hora = array.getJSONObject(index).getJSONObject("row").getString("FichajesDiarioHora");
                            }
                            entries.add(entry);
                        }
                        showList();
                    }
                } catch (Exception error) {
                    Log.e(logTag, "El error es " + error.getMessage());
                    // Clearing drops any rows added before the failure, so showList gets an empty
                    // list rather than a partial one.
                    entries.clear();
                    showList();
                }
            }
        }
    }

    @Override
    public void onError(RequestParams request, Exception error) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fichajes_diario);
        // setContentView must come first so fl_load exists for the loader transaction. setupLoader
        // must precede initViews because the reply to loadData is handled through
        // AppUtils.appState.
        setupLoader();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();

        // The action bar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
