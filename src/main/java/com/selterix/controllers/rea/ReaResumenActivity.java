/*
 * Shows a list of yearly fiscal summary rows for the session's user, fetched from a query request.
 * onCreate picks the year from the session's date range, shows the loading fragment, and calls
 * setupViews, which hides the list and calls requestSummary; that method sends the year as an
 * offset back from the current year. onResponse, the NetworkListener callback, parses the returned
 * rows into ReaResumenItem objects in resumenItems and calls showResults, which binds
 * ReaResumenAdapter or switches the loader to its empty state. The loader is reached through the
 * shared AppUtils.appState, which showLoader sets.
 */
package com.selterix.controllers.rea;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import app.core.records.ReaResumenItem;
import app.core.session.SessionHolder;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReaResumenActivity extends AppCompatActivity implements NetworkListener {
    private static final String TAG = ReaResumenActivity.class.getName();

    private FragmentManager fragmentManager;
    private ListView rearListView;
    private LoadingFragment loadingFragment;
    private ReaResumenAdapter resumenAdapter;
    /**
     * The same list instance is handed to the adapter; it is cleared and filled only in
     * onResponse.
     */
    private ArrayList<ReaResumenItem> resumenItems;
    /**
     * A four-digit year string taken from the session dates; it goes into the title and into the
     * restar offset.
     */
    private String year;

    public ReaResumenActivity() {
        fragmentManager = getSupportFragmentManager();
        // This one loading fragment is placed into R.id.fl_load by showLoader.
        loadingFragment = new LoadingFragment();
    }

    /**
     * Expects year to be set already, since it goes into the title. The item list must exist
     * before the request is sent, because onResponse clears and fills it.
     */
    private void setupViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Datos Fiscales - "+year);
        resumenItems = new ArrayList<>();
        //set list view, hidden until data arrives
        rearListView = (ListView)findViewById(R.id.lvrear);
        rearListView.setVisibility(View.GONE);

        requestSummary();
    }

    /**
     * Replaces whatever is in R.id.fl_load with the loading fragment and publishes it as
     * AppUtils.appState. showResults and the JSON error path later call hideContent and
     * showEmptyState on that shared reference, so this must run before any response is handled.
     */
    private void showLoader() {
        AppUtils.isActive = false;
        AppUtils.isEnabled = true;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_load, loadingFragment);
        transaction.commit();
        AppUtils.appState = loadingFragment;
    }

    private void requestSummary() {
        int restar;
        try{
            Calendar hoy = Calendar.getInstance();
            // The server gets the year as a distance back from the current year: if the current
            // year is Y and year is Y-1, restar is 1. A year that does not parse falls back to 0,
            // which means the current year.
            restar = hoy.get(Calendar.YEAR) - Integer.parseInt(year);
        }catch (Exception e) {
            Log.e("ERROR", e.getMessage());
            restar=0;
        }

        RequestParams params =  new RequestParams();
        NetworkTask request = new QueriesRequest();
        SessionHolder session = SessionHolder.instance;
        params.addParam("token", session.session.user.token);
        // The query id is looked up by name in the user's queryIds map.
        params.addParam("idquery", "" + String.valueOf(session.session.user.queryIds.get("SelterixREAResumenNew")));
        params.addParam("proveedores", session.data.user.proveedores);
        params.addParam("restar",String.valueOf(restar));
        // The result comes back through this activity's onResponse or onError, with
        // ErrorResponseHandler.instance passed along as the error handler.
        request.execute(params, this, ErrorResponseHandler.instance);
        Log.i(TAG, params.getUrl());
    }

    private void showResults() {
        rearListView.setVisibility(View.VISIBLE);
        // The adapter is built on resumenItems itself, so it shows the list exactly as parsed.
        resumenAdapter = new ReaResumenAdapter(ReaResumenActivity.this, resumenItems);
        rearListView.setAdapter(resumenAdapter);
        AppUtils.appState.hideContent();
        // The list is made visible first and hidden again when there are no items, and the
        // loader's empty state is shown instead.
        if(resumenItems.isEmpty()) {
            rearListView.setVisibility(View.GONE);
            AppUtils.appState.showEmptyState();
        }
    }

    //region Listener Overriden functions
    @Override
    public void onResponse(RequestParams params, Object response) {
        // Only responses tagged as coming from a QueriesRequest are handled. Any other caller, a
        // null response or a non-String response is ignored.
        if (params.isCaller(QueriesRequest.class)){
            if( response != null && response instanceof String ) {
                try {
                    String res = (String) response;
                    JSONObject result = new JSONObject(res);
                    // Only status OK is processed. Any other status changes nothing, so the loader
                    // stays and the list stays hidden.
                    if (result.getString("status").equals("OK")) {
                        // The expected shape is results.data: an array of objects, each wrapping
                        // its fields in a row object.
                        JSONArray jsonArray = result.getJSONObject("results").getJSONArray("data");
                        // The list is cleared before filling, so a repeated response replaces the
                        // rows instead of appending to them.
                        resumenItems.clear();
                        //set data to items list
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ReaResumenItem item = new ReaResumenItem();
                            // Each field is copied only when the key exists and is not JSON null.
                            // A missing field keeps the ReaResumenItem default.
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("RearCodigo") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("RearCodigo")) {
                                item.code = jsonArray.getJSONObject(i).getJSONObject("row").getString("RearCodigo");
                            }
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("RearTipo") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("RearTipo")) {
                                item.type = jsonArray.getJSONObject(i).getJSONObject("row").getString("RearTipo");
                            }
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("RearNombreCompleto") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("RearNombreCompleto")) {
                                item.fullName = jsonArray.getJSONObject(i).getJSONObject("row").getString("RearNombreCompleto");
                            }

                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("RearBaseImponibleTexto") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("RearBaseImponibleTexto")) {
                                item.baseText = jsonArray.getJSONObject(i).getJSONObject("row").getString("RearBaseImponibleTexto");
                            }
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("RearIVATexto") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("RearIVATexto")) {
                                item.ivaText = jsonArray.getJSONObject(i).getJSONObject("row").getString("RearIVATexto");
                            }
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("RearTotalTexto") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("RearTotalTexto")) {
                                item.totalText = jsonArray.getJSONObject(i).getJSONObject("row").getString("RearTotalTexto");
                            }

                            // Numeric fields are read inside their own try, so a value that
                            // getDouble cannot convert is skipped for that field only, not for the
                            // whole row.
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("RearBaseImponibleValor") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("RearBaseImponibleValor")) {
                                try{
                                    item.baseValue = jsonArray.getJSONObject(i).getJSONObject("row").getDouble("RearBaseImponibleValor");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("RearIVAValor") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("RearIVAValor")) {
                                try{
                                    item.ivaValue = jsonArray.getJSONObject(i).getJSONObject("row").getDouble("RearIVAValor");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("RearTotalValor") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("RearTotalValor")) {
                                try{
                                    item.totalValue = jsonArray.getJSONObject(i).getJSONObject("row").getDouble("RearTotalValor");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("RearTituloBI") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("RearTituloBI")) {
                                item.titleBase = jsonArray.getJSONObject(i).getJSONObject("row").getString("RearTituloBI");
                            }
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("RearTituloI") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("RearTituloI")) {
                                item.titleIva = jsonArray.getJSONObject(i).getJSONObject("row").getString("RearTituloI");
                            }
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("RearTituloT") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("RearTituloT")) {
                                item.titleTotal = jsonArray.getJSONObject(i).getJSONObject("row").getString("RearTituloT");
                            }
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("RearUnidadMedida") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("RearUnidadMedida")) {
                                item.unit = jsonArray.getJSONObject(i).getJSONObject("row").getString("RearUnidadMedida");
                            }
                            resumenItems.add(item);
                        }
                        // Runs only after every row has parsed.
                        showResults();
                    }
                } catch (JSONException e) {
                    // Reached when status, results, data or a row object is missing or has the
                    // wrong type. The loader switches to its empty state, and showResults is not
                    // called.
                    e.printStackTrace();
                    AppUtils.appState.hideContent();
                    rearListView.setVisibility(View.GONE);
                    AppUtils.appState.showEmptyState();
                } catch ( Exception e) {
                    // Any other exception is only logged; no view is changed here.
                    Log.e(TAG,"El error es "+e.getMessage());
                }
            }
        }
    }

    @Override
    public void onError(RequestParams params, Exception ex) {
        // Failures are only printed here; this method does not touch the views.
        ex.printStackTrace();
    }
    //endregion

    //region Activity LifeCycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rea_resumen);

        // Calendar.MONTH is zero-based, so adding 1 makes the months run from 1 to 12. From
        // September on the year comes from toDate, otherwise from fromDate. Both
        // strings must start with a four-digit year, or substring throws.
        Calendar hoy = Calendar.getInstance();
        if ( (hoy.get(Calendar.MONTH)+1) > 8 ) {
            year = SessionHolder.instance.appState.userData.toDate.substring(0,4);
        } else {
            year = SessionHolder.instance.appState.userData.fromDate.substring(0,4);
        }

        // showLoader must run before setupViews, because the request sent from there leads to
        // showResults, which uses the AppUtils.appState that showLoader sets.
        showLoader();
        setupViews();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The Up arrow enabled in setupViews acts as Back.
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    //endregion
}
