/*
 * Shows the list of recent auction dates and opens the per-day price screen for the one tapped.
 * onCreate puts a LoadingFragment in fl_load and stores it in the shared static AppUtils.appState.
 * It then sends a QueriesRequest with the session token and the dates query id, registering this
 * activity as listener. onResponse turns the JSON rows into Customer records in fechas and calls
 * populateList, which hides the loading content through AppUtils.appState. populateList then
 * either shows the empty state or binds the adapter, adds a header and sets the click handler.
 * showLoading must run before a reply arrives, because populateList reads AppUtils.appState.
 */
package com.selterix.controllers.subastasPrecios;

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

import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.api.QueriesRequest;
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;
import app.loading.SchedulerLauncher;
import app.core.session.SessionHolder;
import farm.records.Customer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubastasPreciosActivity extends AppCompatActivity implements NetworkListener {


    private static final String logTag = SubastasPreciosActivity.class.getName();

    private ListView listView;
    private SubastasPreciosFechasAdapter adapter;
    /**
     * Filled only by onResponse; the adapter is built over this same list.
     */
    private ArrayList < Customer > fechas;
    private FragmentManager fragmentManager = getSupportFragmentManager();
    private LoadingFragment loadingFragment = new LoadingFragment();


    @Override
    public void onBackPressed() {

        // Runs before the default back handling; the action bar's up arrow also comes through
        // here.
        SchedulerLauncher.handleExit();
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subastas_precios);

        showLoading();
        setupViews();

    }

    private void setupViews() {

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Subastas");

        fechas = new ArrayList <>();

        listView = findViewById(R.id.lvsubastasprecio);

        // Kept hidden until populateList chooses between the list and the empty state.
        listView.setVisibility(View.GONE);

        loadFechas();

    }

    private void showLoading() {
        // The shared static flags and appState point at this screen's loading fragment;
        // populateList later calls hideContent and showEmptyState on whatever appState holds then.
        AppUtils.isActive = false;
        AppUtils.isEnabled = true;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fl_load, loadingFragment);
        fragmentTransaction.commit();
        AppUtils.appState = loadingFragment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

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

    private void addHeader() {

        ViewGroup curHeaderView = (ViewGroup) getLayoutInflater().inflate(R.layout.header_subastas_precio, listView, false);

        TextView tituloSubastas = curHeaderView.findViewById(R.id.tvtituloheadersubasta);
        tituloSubastas.setText("Fechas de las últimas subastas");

        // Passing false for isSelectable disables the header row, so the item click handler only
        // sees positions from 1 and position - 1 never drops below zero.
        listView.addHeaderView(curHeaderView, null, false);
    }

    private void loadFechas() {

        RequestParams params = new RequestParams();
        NetworkTask networkTask = new QueriesRequest();

        SessionHolder sess = SessionHolder.instance;

        params.addParam("token", sess.session.user.token);
        // If queryIds has no entry for this name, String.valueOf turns the null into the text
        // "null", which is sent as idquery.
        params.addParam("idquery", "" + String.valueOf(sess.session.user.queryIds.get("SelterixSubastaPreciosMediosFechas")));


        // The request runs with this activity as listener; the reply is handled in onResponse.
        networkTask.execute(params, this, ErrorResponseHandler.instance);
        Log.e("subastas", params.getUrl());
    }

    private void populateList() {

        // Made visible before the empty check and hidden again below when fechas has no rows.
        listView.setVisibility(View.VISIBLE);
        adapter = new SubastasPreciosFechasAdapter(this, fechas);
        //Asociar array con el adapter y luego asociar ese adaptador con la vista
        listView.setAdapter(adapter);

        // Hides the loading content in both outcomes; showEmptyState follows only when there are
        // no rows.
        AppUtils.appState.hideContent();

        if (fechas.isEmpty()) {
            //si no hay registros, mostrar el layout de empty
            listView.setVisibility(View.GONE);
            AppUtils.appState.showEmptyState();
        } else {
            // The header and the click handler are attached only when at least one date arrived.
            addHeader();
            // fechaCodigo carries the date code that the next screen sends as its fecha parameter.
            // fechaTexto carries the text it uses as its title.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView <?> parent, View view, int position, long id) {
                    // position - 1 skips the header row
                    startActivity(new Intent(getApplicationContext(), SubastasPreciosDiaProductoActivity.class)
                            .putExtra("subastaPreciosFechaCodigo", fechas.get(position - 1).fechaCodigo)
                            .putExtra("subastaPreciosFechaTexto", fechas.get(position - 1).fechaTexto));
                }
            });
        }

    }

    @Override
    public void onResponse(RequestParams params, Object object) {
        // Will process queries response json only
        if (params.isCaller(QueriesRequest.class)) {
            // When object is String then it's Json data

            if (object instanceof String) {

                try {
                    // Expects a JSON object with a status field, and for OK a results object
                    // holding a data array of objects that each contain a row object; a missing
                    // key throws into the catch.
                    JSONObject data = new JSONObject((String) object);
                    if (data.getString("status").equals("OK")) {
                        JSONArray arreglo = data.getJSONObject("results").getJSONArray("data");

                        // Each row yields one Customer, even when none of its three keys is
                        // present.
                        for (int i = 0; i < arreglo.length(); i++) {

                            Customer item = new Customer();

                            // A field is copied only when its key exists and is not JSON null;
                            // otherwise the Customer field keeps its initial value.
                            if (arreglo.getJSONObject(i).getJSONObject("row").has("SubastaPreciosFechaValor")
                                    && !arreglo.getJSONObject(i).getJSONObject("row")
                                .isNull("SubastaPreciosFechaValor")) {
                                item.fechaValor = arreglo.getJSONObject(i).getJSONObject("row").getString("SubastaPreciosFechaValor");
                            }

                            if (arreglo.getJSONObject(i).getJSONObject("row").has("SubastaPreciosFechaCodigo")
                                    && !arreglo.getJSONObject(i).getJSONObject("row")
                                .isNull("SubastaPreciosFechaCodigo")) {
                                item.fechaCodigo = arreglo.getJSONObject(i).getJSONObject("row").getString("SubastaPreciosFechaCodigo");
                            }

                            if (arreglo.getJSONObject(i).getJSONObject("row").has("SubastaPreciosFechaTexto")
                                    && !arreglo.getJSONObject(i).getJSONObject("row")
                                .isNull("SubastaPreciosFechaTexto")) {
                                item.fechaTexto = arreglo.getJSONObject(i).getJSONObject("row").getString("SubastaPreciosFechaTexto");
                            }

                            fechas.add(item);

                        }
                        // Runs for status OK. Another status, or a parse error, shows the empty
                        // state, and rows added before an error are cleared from fechas.
                        populateList();
                    } else {
                        // A status other than OK adds no rows, so the list shown is whatever
                        // fechas already held.
                        populateList();
                    }
                } catch (Exception e) {
                    Log.e(logTag, "El error es " + e.getMessage());
                    fechas.clear();
                    populateList();
                }
            }
        }

    }

    /**
     * Empty body: onResponse is the only path in this activity that ends the loading state.
     */
    @Override
    public void onError(RequestParams params, Exception exception) {

    }

}
