/*
 * Loads the list of pending clock-in days and opens a day's task detail when the day is tapped.
 * onCreate sets the layout, installs LoadingFragment as AppUtils.appState and calls initViews,
 * which hides the column header and sends a QueriesRequest for the summary query. onResponse
 * builds one Item per results.data[i].row and calls showItems. showItems shows the empty state, or
 * sets FichajesSummaryAdapter over the items, adds a list header and installs the click listener.
 * The list header shifts every row down one position, so the listener reads items[position - 1]
 * and passes that Item's fechaPendiente, dia and fecha to FichajesPendientesDActivity.
 */
package com.selterix.controllers.fichajespendientes;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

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
import farm.records.Item;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FichajesPendientesResumenActivity extends AppCompatActivity implements NetworkListener {

    private static final String TAG = FichajesPendientesResumenActivity.class.getName();
    private ListView listView;
    private FichajesSummaryAdapter adapter;
    private ArrayList<Item> items;
    /**
     * Column header outside the list. It stays INVISIBLE until showItems finds at least one item.
     */
    private View headerView;
    private FragmentManager fragmentManager = getSupportFragmentManager();
    private LoadingFragment loadingFragment = new LoadingFragment();

    private void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Fichajes Pendientes");

        // onResponse appends to this list, and both the adapter and the click listener read it.
        items = new ArrayList<>();
        listView = (ListView) this.findViewById(R.id.lvfichajespendientes);
        headerView = findViewById(R.id.fpviewcolumn);
        headerView.setVisibility(View.INVISIBLE);
        requestSummary();
    }

    private void setupLoadingFragment() {
        AppUtils.isActive = false;
        // Same set-up as the detail screen, except that isEnabled is set to true here.
        AppUtils.isEnabled = true;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_load, loadingFragment);
        transaction.commit();
        AppUtils.appState = loadingFragment;
    }

    /**
     * Inflated with listView as parent only for its layout parameters, and not attached.
     * addHeaderView with isSelectable false makes the header not selectable, but it is still
     * counted in the item positions.
     */
    private void addHeader() {
        // Add ListView Header
        ViewGroup headerContainer = (ViewGroup) getLayoutInflater().inflate(R.layout.header_fichajes_pendientes_resumen, listView, false);
        listView.addHeaderView(headerContainer, null, false);
    }

    private void requestSummary() {
        RequestParams params = new RequestParams();
        NetworkTask task = new QueriesRequest();
        SessionHolder session = SessionHolder.instance;
        params.addParam("token", session.session.user.token);
        // The query id is looked up by name. A null lookup is sent as the text "null" because of
        // the "" + concatenation.
        params.addParam("idquery", "" + session.session.user.queryIds.get("SelterixTrabajadoresFichajesPendientesResumen"));
        task.execute(params, this, ErrorResponseHandler.instance);
        // Logs the request URL at error level after the task has been started.
        Log.e("url", params.getUrl());
    }

    private void showItems() {
        // Hides the loading content first, whether or not there are items.
        AppUtils.appState.hideContent();
        if (items.isEmpty()) {
            AppUtils.appState.showEmptyState();
        } else {
            headerView.setVisibility(View.VISIBLE);
            adapter = new FichajesSummaryAdapter(this, items);
            listView.setAdapter(adapter);
            // Each showItems call adds another header. showItems is called once per successful
            // reply.
            addHeader();
            // Extras map as follows: fechaPendiente becomes the "dia" query parameter in the detail screen,
            // dia the day label and fecha the date label. SINGLE_TOP reuses the detail activity if
            // it is already on top.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // Position counts the header, so tapping the first row gives 1 and reads items[0].
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The list header takes position 0
                    startActivity(new Intent(getApplicationContext(), FichajesPendientesDActivity.class)
                            .putExtra("fichajesPendienteFechaPendiente", items.get(position - 1).fechaPendiente)
                            .putExtra("fichajesPendienteDia", items.get(position - 1).dia)
                            .putExtra("fichajesPendienteFecha", items.get(position - 1).fecha)
                            .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                }
            });
        }
    }

    @Override
    public void onResponse(RequestParams requestParams, Object response) {
        // Logs the raw reply before any check on the caller or the reply type.
        Log.e("RESPUESTA", response.toString());
        if (requestParams.isCaller(QueriesRequest.class)) {
            if (response instanceof String) {
                try {
                    String respuesta = (String) response;
                    JSONObject resp = new JSONObject(respuesta);
                    // Any status other than "OK" calls nothing, so the loading view stays.
                    if (resp.getString("status").equals("OK")) {
                        JSONArray jsonArray = resp.getJSONObject("results").getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Item item = new Item();
                            // Each field is copied only when present and not null. A missing fechaPendiente
                            // sends a null FechaPendiente to the detail screen.
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("FichajesPendienteFecha") &&
                                    !jsonArray.getJSONObject(i).getJSONObject("row").isNull("FichajesPendienteFecha")) {
                                item.fecha = (jsonArray.getJSONObject(i).getJSONObject("row").getString("FichajesPendienteFecha"));
                            }
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("FichajesPendienteDia") &&
                                    !jsonArray.getJSONObject(i).getJSONObject("row").isNull("FichajesPendienteDia")) {
                                item.dia = (jsonArray.getJSONObject(i).getJSONObject("row").getString("FichajesPendienteDia"));
                            }
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("FichajesPendienteFechaPendiente") &&
                                    !jsonArray.getJSONObject(i).getJSONObject("row").isNull("FichajesPendienteFechaPendiente")) {
                                item.fechaPendiente = (jsonArray.getJSONObject(i).getJSONObject("row").getString("FichajesPendienteFechaPendiente"));
                            }
                            // An item is added for every row, even one where none of the three
                            // keys was set.
                            items.add(item);
                        }
                        // Runs once after the whole array is parsed, so three rows produce one
                        // adapter over three items.
                        showItems();
                    }
                } catch (Exception e) {
                    // Parse errors are logged, and the empty state is shown instead of the list.
                    Log.e(TAG, "El error es " + e.getMessage());
                    // Unlike the detail screen, items is not cleared here, so rows parsed before
                    // the error stay in the list, though the list is not shown.
                    AppUtils.appState.hideContent();
                    AppUtils.appState.showEmptyState();
                }
            }
        }
    }

    @Override
    public void onError(RequestParams requestParams, Exception e) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes first: the loading transaction targets fl_load, and initViews finds the
        // list and header in this layout.
        setContentView(R.layout.activity_fichajes_pendientes_resumen);
        setupLoadingFragment();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow enabled in initViews acts as back.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
