/*
 * Lists the days of one month with their recorded hours and opens the daily detail for a tapped
 * day. onCreate loads the layout, puts a LoadingFragment in fl_load as the shared
 * AppUtils.appState, then initViews sends the month query through loadData. onResponse turns each
 * data row into a DayRecord and calls showList. showList hides the loader and shows either the
 * empty state or the filled ListView, with a header built from the intent's month and hours texts
 * and the session warehouse, plus a click handler. The tapped day's fields travel as extras to
 * FichajesDiarioActivity.
 */
package com.selterix.controllers.fichajes;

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
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.core.records.DayRecord;
import app.core.session.SessionHolder;
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FichajesMesActivity extends AppCompatActivity implements NetworkListener {

    private static final String logTag = FichajesMesActivity.class.getName();

    //Interface elements.
    private ListView listView;

    //Adapter
    private FichajesMesAdapter adapter;

    //System.
    private FragmentManager fragmentManager;
    /**
     * Created in the constructor, placed in fl_load by setupLoader and then driven through
     * AppUtils.appState.
     */
    private LoadingFragment loaderFragment;

    //Other.
    private ArrayList<DayRecord> entries;
    /**
     * Column row, kept invisible until showList has entries.
     */
    private View columnView;

    //Init fragments for the transactions.
    @SuppressWarnings("all")
    public FichajesMesActivity() {
        fragmentManager = getSupportFragmentManager();
        loaderFragment = new LoadingFragment();
    }

    private void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Fichajes");

        entries = new ArrayList<>();
        listView = findViewById(R.id.lvfichajesmes);
        columnView = findViewById(R.id.fmviewcolumn);
        columnView.setVisibility(View.INVISIBLE);

        loadData();
    }

    /**
     * Clears the shared AppUtils flags and points AppUtils.appState at this screen's loader,
     * replacing whatever screen set it before.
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
     * A null month extra makes toUpperCase throw. That exception reaches the catch in onResponse,
     * which only logs it.
     */
    private void addHeader() {
        // Inflated with listView as parent so its layout params apply, but left unattached.
        // addHeaderView attaches it below as a non-selectable header.
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.header_fichajes_mes, listView, false);
        TextView month = header.findViewById(R.id.hfmtvmes);
        month.setText(getIntent().getStringExtra("fichajesResumenMesTexto").toUpperCase());
        TextView hoursText = header.findViewById(R.id.hfmtvhorastexto);
        hoursText.setText(getIntent().getStringExtra("fichajesResumenHorasTexto"));
        TextView warehouse = header.findViewById(R.id.hftvalmacen);
        SessionHolder holder = SessionHolder.instance;
        // An empty warehouse leaves the TextView as the layout defines it. Otherwise warehouse
        // "A1" shows as "- A1".
        if (!holder.session.user.warehouse.isEmpty()) {
            warehouse.setText(String.format("- %s", holder.session.user.warehouse));
        }
        listView.addHeaderView(header, null, false);
    }

    /**
     * Sends the session token, the query id from the session's queryIds map, the date range and
     * worker code from the app state, and the month extra supplied by the caller.
     */
    private void loadData() {
        RequestParams parameters = new RequestParams();
        NetworkTask task = new QueriesRequest();
        SessionHolder holder = SessionHolder.instance;
        parameters.addParam("token", holder.session.user.token);
        parameters.addParam("idquery", "" + String.valueOf(holder.session.user.queryIds.get("SelterixTrabajadoresFichajesMes")));
        parameters.addParam("inicam", holder.appState.userData.fromDate);
        parameters.addParam("fincam", holder.appState.userData.toDate);
        parameters.addParam("codigotrabajador", holder.appState.user.code);
        parameters.addParam("mes", getIntent().getStringExtra("fichajesResumenMes"));
        task.execute(parameters, this, ErrorResponseHandler.instance);
    }

    /**
     * Hides the loader first. With no entries it shows the empty state. Otherwise it reveals the
     * column row, sets a new adapter over entries, adds the month header and wires the clicks.
     */
    private void showList() {
        AppUtils.appState.hideContent();
        if (entries.isEmpty()) {
            AppUtils.appState.showEmptyState();
        } else {
            columnView.setVisibility(View.VISIBLE);
            adapter = new FichajesMesAdapter(this, entries);
            listView.setAdapter(adapter);
            addHeader();
            // Because of the header, list index 3 opens entries.get(2). The extra names match the
            // ones FichajesDiarioActivity reads in loadData and fillHeader. SINGLE_TOP avoids
            // starting a second daily screen if one is already on top.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                    // Position 0 is the list header.
                    startActivity(new Intent(getApplicationContext(), FichajesDiarioActivity.class)
                            .putExtra("fichajesMesDia", entries.get(index - 1).day)
                            .putExtra("fichajesMesDiaSemana", entries.get(index - 1).weekDay)
                            .putExtra("fichajesMesFechaTexto", entries.get(index - 1).dateText)
                            .putExtra("fichajesMesHoras", entries.get(index - 1).hours)
                            .putExtra("fichajesMesMinutos", entries.get(index - 1).minutes)
                            .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                }
            });
        }
    }

    @Override
    public void onResponse(RequestParams request, Object result) {
        // Only string results of QueriesRequest calls are handled; anything else is ignored.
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
                            DayRecord entry = new DayRecord();
                            // Absent or null fields keep whatever value DayRecord starts with.
                            if (array.getJSONObject(index).getJSONObject("row").has("FichajesMesFechaTexto") && !array.getJSONObject(index).getJSONObject("row").isNull("FichajesMesFechaTexto")) {
                                entry.dateText = array.getJSONObject(index).getJSONObject("row").getString("FichajesMesFechaTexto");
                            }
                            if (array.getJSONObject(index).getJSONObject("row").has("FichajesMesDiaSemana") && !array.getJSONObject(index).getJSONObject("row").isNull("FichajesMesDiaSemana")) {
                                entry.weekDay = array.getJSONObject(index).getJSONObject("row").getString("FichajesMesDiaSemana");
                            }
                            if (array.getJSONObject(index).getJSONObject("row").has("FichajesMesDia") && !array.getJSONObject(index).getJSONObject("row").isNull("FichajesMesDia")) {
                                entry.day = array.getJSONObject(index).getJSONObject("row").getString("FichajesMesDia");
                            }
                            if (array.getJSONObject(index).getJSONObject("row").has("FichajesMesHoras") && !array.getJSONObject(index).getJSONObject("row").isNull("FichajesMesHoras")) {
                                entry.hours = array.getJSONObject(index).getJSONObject("row").getString("FichajesMesHoras");
                            }
                            if (array.getJSONObject(index).getJSONObject("row").has("FichajesMesMinutos") && !array.getJSONObject(index).getJSONObject("row").isNull("FichajesMesMinutos")) {
                                entry.minutes = array.getJSONObject(index).getJSONObject("row").getString("FichajesMesMinutos");
                            }
                            entries.add(entry);
                        }
                        showList();
                    }
                } catch (Exception error) {
                    Log.e(logTag, "El error es " + error.getMessage());
                    // An adapter exists here only if showList got past setAdapter before the
                    // failure, for example a null month extra in addHeader; the list then stays as
                    // it is. Otherwise the partial rows are cleared and the empty state appears.
                    if (adapter == null) {
                        entries.clear();
                        showList();
                    }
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
        setContentView(R.layout.activity_fichajes_mes);
        // The layout must exist before the loader transaction targets fl_load. setupLoader must
        // run before initViews so that showList finds this screen's loader in AppUtils.appState.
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

        // The up arrow acts as back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
