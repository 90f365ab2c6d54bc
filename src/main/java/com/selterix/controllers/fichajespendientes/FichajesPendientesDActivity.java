/*
 * Loads and lists the tasks recorded for one pending day, which is named by intent extras set by
 * the pending summary screen. onCreate sets the layout, installs LoadingFragment as the shared
 * AppUtils.appState and then calls initViews. initViews finds the views and sends a QueriesRequest
 * for that day, with this activity as listener. onResponse turns each results.data[i].row into a
 * Task and calls showItems, which hides the loading content and shows either the empty state or
 * the list through FichajesDetailAdapter, with a header filled from the extras.
 * setupLoadingFragment has to run before the response arrives, because showItems reads
 * AppUtils.appState.
 */
package com.selterix.controllers.fichajespendientes;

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
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;
import app.core.session.SessionHolder;
import farm.records.Task;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FichajesPendientesDActivity extends AppCompatActivity implements NetworkListener {

    private static final String TAG = FichajesPendientesDActivity.class.getName();
    private ListView listView;
    private FichajesDetailAdapter adapter;
    private ArrayList<Task> items;
    private TextView diaView, fechaView;
    /**
     * Both fields are created when the activity object is built, before onCreate runs. The
     * fragment manager is first used when setupLoadingFragment begins its transaction.
     */
    private FragmentManager fragmentManager = getSupportFragmentManager();
    private LoadingFragment loadingFragment = new LoadingFragment();
    /**
     * Column header row. It stays INVISIBLE, which still takes its layout space, until showItems
     * has at least one task.
     */
    private LinearLayout headerLayout;

    private void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Tareas");
        getSupportActionBar().setElevation(0);
        // A fresh list on each initViews call. onResponse appends to it, and both the empty check
        // and the adapter read it.
        items = new ArrayList<>();
        listView = (ListView) this.findViewById(R.id.lvfichajespendientesd);
        headerLayout = (LinearLayout) findViewById(R.id.llviewheader);
        headerLayout.setVisibility(View.INVISIBLE);

        diaView = (TextView) findViewById(R.id.tvfpdia);
        fechaView = (TextView) findViewById(R.id.tvfpfecha);
        // The request goes out last, after every view that onResponse and showItems touch has been
        // found.
        requestDetail();
    }

    /**
     * Clears AppUtils.isActive and AppUtils.isEnabled and puts the loading fragment into fl_load.
     * It then publishes the fragment as AppUtils.appState, the object that showItems later hides
     * or switches to its empty state.
     */
    private void setupLoadingFragment() {
        AppUtils.isActive = false;
        AppUtils.isEnabled = false;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_load, loadingFragment);
        transaction.commit();
        AppUtils.appState = loadingFragment;
    }

    private void fillHeader(){
        diaView.setText(getIntent().getStringExtra("fichajesPendienteDia"));
        fechaView.setText(getIntent().getStringExtra("fichajesPendienteFecha"));
    }

    private void requestDetail() {
        RequestParams params = new RequestParams();
        NetworkTask task = new QueriesRequest();
        SessionHolder session = SessionHolder.instance;
        params.addParam("token", session.session.user.token);
        // The query id is looked up by name in the user's queryIds. The "" + concatenation turns
        // it into text, so a null lookup is sent as the string "null".
        params.addParam("idquery", "" + session.session.user.queryIds.get("SelterixTrabajadoresFichajesPendientesDetalle"));
        // The day to query comes from the FechaPendiente extra, not from the day or date labels
        // that fillHeader shows.
        params.addParam("dia", getIntent().getStringExtra("fichajesPendienteFechaPendiente"));
        task.execute(params, this, ErrorResponseHandler.instance);
    }

    private void showItems() {
        AppUtils.appState.hideContent();
        if (items.isEmpty()) {
            AppUtils.appState.showEmptyState();
        } else {
            headerLayout.setVisibility(View.VISIBLE);
            adapter = new FichajesDetailAdapter(this, items);
            listView.setAdapter(adapter);
            fillHeader();
        }
    }

    @Override
    public void onResponse(RequestParams requestParams, Object response) {
        // Only string replies to a QueriesRequest are handled. When status is not "OK", nothing is
        // called, so the loading view stays.
        if (requestParams.isCaller(QueriesRequest.class)) {
            if (response instanceof String) {
                try {
                    String respuesta = (String) response;
                    JSONObject resp = new JSONObject(respuesta);
                    if (resp.getString("status").equals("OK")) {
                        // Rows sit at results.data[i].row. A missing results, data or row key
                        // throws and goes to the catch.
                        JSONArray jsonArray = resp.getJSONObject("results").getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Task item = new Task();
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("FichajesPendienteFecha") &&
                                    !jsonArray.getJSONObject(i).getJSONObject("row").isNull("FichajesPendienteFecha")) {
                                String fecha = jsonArray.getJSONObject(i).getJSONObject("row").getString("FichajesPendienteFecha");
                            }
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("FichajesPendienteDia") &&
                                    !jsonArray.getJSONObject(i).getJSONObject("row").isNull("FichajesPendienteDia")) {
                                String dia = jsonArray.getJSONObject(i).getJSONObject("row").getString("FichajesPendienteDia");
                            }
                            // Each field is copied only when its key exists and is not JSON null,
                            // so absent fields keep the Task's defaults. codigo decides which row
                            // layout FichajesDetailAdapter uses.
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("FichajesPendienteCodigo") &&
                                    !jsonArray.getJSONObject(i).getJSONObject("row").isNull("FichajesPendienteCodigo")) {
                                item.codigo = (jsonArray.getJSONObject(i).getJSONObject("row").getString("FichajesPendienteCodigo"));
                            }
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("FichajesPendienteTarea") &&
                                    !jsonArray.getJSONObject(i).getJSONObject("row").isNull("FichajesPendienteTarea")) {
                                item.tarea = (jsonArray.getJSONObject(i).getJSONObject("row").getString("FichajesPendienteTarea"));
                            }
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("FichajesPendienteHora") &&
                                    !jsonArray.getJSONObject(i).getJSONObject("row").isNull("FichajesPendienteHora")) {
                                item.hora = (jsonArray.getJSONObject(i).getJSONObject("row").getString("FichajesPendienteHora"));
                            }
                            // Every row is added, even one with none of the fields.
                            items.add(item);
                        }
                        // Called once, after the whole array is parsed, so a three-row reply
                        // builds one adapter over three tasks.
                        showItems();
                    }
                } catch (Exception e) {
                    // Parse errors are logged. Rows added before the error are dropped and the
                    // empty state is shown instead of the loading view.
                    Log.e(TAG, "El error es " + e.getMessage());
                    items.clear();
                    showItems();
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
        // The layout must be set first: the loading transaction targets fl_load, and initViews
        // looks up its views in this layout.
        setContentView(R.layout.activity_fichajes_pendientes_d);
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
            // The action bar's up arrow, enabled in initViews, acts as back.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
