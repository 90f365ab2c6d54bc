/*
 * Shows the worker's hours summary as a grid of Vehicle entries plus three annex texts. onCreate
 * loads the layout, installs a LoadingFragment as the shared AppUtils.appState and calls
 * initViews, whose loadData sends one query request; the reply comes back to onResponse. There
 * each data row becomes a Vehicle and the annex texts are read. showGrid then hides the loader and
 * shows either the empty state or a RecyclerView grid whose first cell spans a full row.
 */
package com.selterix.controllers.fichajes;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selterix.R;
import com.selterix.commons.utils.AppUtils;

import app.api.QueriesRequest;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import farm.records.Vehicle;
import app.core.session.SessionHolder;
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FichajesResumenActivity extends AppCompatActivity implements NetworkListener {

    private static final String logTag = FichajesResumenActivity.class.getName();

    //Interface elements.
    private RecyclerView recyclerView;
    private ImageView backgroundImage;
    /**
     * Column count and span sizes, set in showGrid and read by the span lookup whenever the grid
     * lays out.
     */
    private int spanCount;
    private int firstSpan;
    private int otherSpan;

    //Adapter
    private FichajesResumenAdapter adapter;

    //System.
    private FragmentManager fragmentManager;
    /**
     * Created in the constructor, placed in fl_load by setupLoader and used afterwards through
     * AppUtils.appState.
     */
    private LoadingFragment loaderFragment;

    //Other.
    private ArrayList<Vehicle> entries;

    //Init fragments for the transaction.
    @SuppressWarnings("all")
    public FichajesResumenActivity() {
        fragmentManager = getSupportFragmentManager();
        loaderFragment = new LoadingFragment();
    }

    /**
     * The three annex strings go to the adapter along with entries and the recycler view. On a
     * phone spanCount is 2, so position 0 spans both columns and items 1 and 2 share the next row.
     * A tablet uses 3 columns.
     */
    private void showGrid(String resumenTexto, String horasTexto, String horas) {
        AppUtils.appState.hideContent();
        if (entries.isEmpty()) {
            AppUtils.appState.showEmptyState();
        } else {
            backgroundImage.setVisibility(View.VISIBLE);

            spanCount = AppUtils.isTablet() ? 3 : 2;
            firstSpan = spanCount;
            otherSpan = 1;

            adapter = new FichajesResumenAdapter(this, entries, recyclerView, resumenTexto, horasTexto, horas);
            GridLayoutManager manager = new GridLayoutManager(this, spanCount);
            // The first item takes the whole row.
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return position == 0 ? firstSpan : otherSpan;
                }
            });
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
        }
    }

    private void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Consulta Horas");

        entries = new ArrayList<>();
        recyclerView = findViewById(R.id.rvfichajesresumen);
        backgroundImage = findViewById(R.id.ivfrfondo);
        // Hidden until showGrid has entries to show.
        backgroundImage.setVisibility(View.INVISIBLE);

        loadData();
    }

    /**
     * Clears the shared AppUtils flags and makes this screen's loader the one AppUtils.appState
     * refers to.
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
     * Unlike the monthly and daily screens, no month or day is sent. The query covers only the
     * session date range and worker code.
     */
    private void loadData() {
        RequestParams parameters = new RequestParams();
        NetworkTask task = new QueriesRequest();
        SessionHolder holder = SessionHolder.instance;
        parameters.addParam("token", holder.session.user.token);
        parameters.addParam("idquery", "" + String.valueOf(holder.session.user.queryIds.get("SelterixTrabajadoresFichajesResumen")));
        parameters.addParam("inicam", holder.appState.userData.fromDate);
        parameters.addParam("fincam", holder.appState.userData.toDate);
        parameters.addParam("codigotrabajador", holder.appState.user.code);
        task.execute(parameters, this, ErrorResponseHandler.instance);
        Log.i("URL:", "FichajesResumen request sent");
    }

    @Override
    public void onResponse(RequestParams request, Object result) {
        if (request.isCaller(QueriesRequest.class)) {
            if (result instanceof String) {
                try {
                    String response = (String) result;
                    JSONObject init = new JSONObject(response);
                    // Only status "OK" builds the grid; any other status leaves the loader
                    // showing.
                    if (init.getString("status").equals("OK")) {
                        JSONArray array = init.getJSONObject("results").getJSONArray("data");
                        for (int index = 0; index < array.length(); index++) {
                            // An absent or null field is left untouched.
                            Vehicle entry = new Vehicle();
                            if (array.getJSONObject(index).getJSONObject("row").has("FichajesResumenMes") && !array.getJSONObject(index).getJSONObject("row").isNull("FichajesResumenMes")) {
                                entry.mes = array.getJSONObject(index).getJSONObject("row").getString("FichajesResumenMes");
                            }
                            if (array.getJSONObject(index).getJSONObject("row").has("FichajesResumenMesTexto") && !array.getJSONObject(index).getJSONObject("row").isNull("FichajesResumenMesTexto")) {
                                entry.mesTexto = array.getJSONObject(index).getJSONObject("row").getString("FichajesResumenMesTexto");
                            }
                            if (array.getJSONObject(index).getJSONObject("row").has("FichajesResumenHorasTexto") && !array.getJSONObject(index).getJSONObject("row").isNull("FichajesResumenHorasTexto")) {
                                entry.horasTexto = array.getJSONObject(index).getJSONObject("row").getString("FichajesResumenHorasTexto");
                            }
                            if (array.getJSONObject(index).getJSONObject("row").has("FichajesResumenHoras") && !array.getJSONObject(index).getJSONObject("row").isNull("FichajesResumenHoras")) {
                                entry.horas = array.getJSONObject(index).getJSONObject("row").getString("FichajesResumenHoras");
                            }
                            entries.add(entry);
                        }
                        // The annex sits at results.annex.extra. If either object is missing,
                        // getJSONObject throws and the catch logs it, so the entries filled above
                        // are never shown.
                        JSONObject annex = init.getJSONObject("results").getJSONObject("annex").getJSONObject("extra");
                        // Each annex text falls back to an empty string when it is absent or null.
                        String resumenTexto = annex.has("FichajesResumenTexto") && !annex.isNull("FichajesResumenTexto") ? annex.getString("FichajesResumenTexto") : "";
                        String horasTexto = annex.has("FichajesResumenTarea") && !annex.isNull("FichajesResumenTarea") ? annex.getString("FichajesResumenTarea") : "";
                        String horas = annex.has("FichajesResumenHora") && !annex.isNull("FichajesResumenHora") ? annex.getString("FichajesResumenHora") : "";
                        showGrid(resumenTexto, horasTexto, horas);
                    }
                } catch (Exception error) {
                    // A failure here is only logged: the loader stays and, unlike the other two
                    // screens, no empty state is shown.
                    Log.e(logTag, "El error es " + error.getMessage());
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
        setContentView(R.layout.activity_fichajes_resumen);
        // setContentView must precede the loader transaction on fl_load. setupLoader must precede
        // initViews because showGrid uses AppUtils.appState.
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
