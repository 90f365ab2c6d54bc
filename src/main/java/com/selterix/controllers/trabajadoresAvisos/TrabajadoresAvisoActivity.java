/*
 * Lists the notice messages returned by one query. onCreate sets the layout, shows a
 * LoadingFragment in the load container and stores it as AppUtils.appState, then initViews finds
 * the list and sends the request with the session token and query id. onResponse turns each
 * returned row into a Category holding a message and a date. showAvisos binds those through
 * TrabajadoresAvisoAdapter, hides the loader, and then shows the empty state or adds a header.
 */
package com.selterix.controllers.trabajadoresAvisos;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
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
import farm.records.Category;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrabajadoresAvisoActivity extends AppCompatActivity implements NetworkListener {

    private static final String TAG = TrabajadoresAvisoActivity.class.getName();

    private ListView listView;
    private TrabajadoresAvisoAdapter adapter;
    private ArrayList<Category> items;
    private FragmentManager fragmentManager = getSupportFragmentManager();
    private LoadingFragment loadingFragment = new LoadingFragment();

    private void initViews(){

        //toolbar+(back)
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Trabajadores Aviso");

        // items starts empty and is only appended to, so the adapter built in showAvisos sees
        // every parsed row.
        items = new ArrayList<>();
        listView = findViewById(R.id.lv_trabajadoresAviso);
        requestAvisos();

    }

    //loading de la aplicación
    private void setupLoader(){
        AppUtils.isActive = false;
        AppUtils.isEnabled = true;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fl_load, loadingFragment);
        fragmentTransaction.commit();
        // appState must hold this loader before the request is sent, since both showAvisos and the
        // catch in onResponse go through it.
        AppUtils.appState = loadingFragment;
    }

    //añadir cabecera
    private void addHeader() {
        // The header layout is inflated without any text being set, so what it shows comes from
        // the layout itself.
        ViewGroup headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.header_comunicados_detalle, listView, false);
        listView.addHeaderView(headerView, null, false);
    }

    private void requestAvisos(){
        RequestParams request = new RequestParams();
        NetworkTask call = new QueriesRequest();

        SessionHolder session = SessionHolder.instance;

        request.addParam("token", session.session.user.token);
        // Only the token and query id are sent, and a query id missing from the map is sent as the
        // text "null".
        request.addParam("idquery", session.session.user.queryIds.get("SelterixTrabajadoresAvisos") + "");

        // With this activity as listener, the reply comes back through onResponse.
        call.execute(request,this, ErrorResponseHandler.instance);
    }

    //mostrar avisos
    private void showAvisos(){
        // The adapter is created on every call over the same items list, and the loader is hidden
        // before the empty check.
        adapter = new TrabajadoresAvisoAdapter(this, items);
        listView.setAdapter(adapter);
        AppUtils.appState.hideContent();

        // On an empty list no header is added and the empty state is shown in its place.
        if (items.isEmpty()){
            AppUtils.appState.showEmptyState();
            return;
        }
        addHeader();

    }

    @Override
    public void onResponse(RequestParams request, Object response) {
        // Only String replies from a QueriesRequest are handled, and a status other than "OK"
        // leaves the loader in place.
        if (request.isCaller(QueriesRequest.class) && response instanceof String) {
            try {
                Category category;
                String json = (String) response;
                JSONObject jsonObj = new JSONObject(json);
                String status = jsonObj.getString("status");
                if (status.equals("OK")) {
                    Log.e("response", json);
                    JSONObject results = jsonObj.getJSONObject("results");
                    JSONArray jsonArray = results.getJSONArray("data");

                    // Rows are appended without clearing items first, and each element must hold a
                    // "row" object or a JSONException reaches the catch below.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        category = new Category();
                        // Only mensaje and fecha are stored on the Category, and the
                        // adapter reads both. Missing keys and JSON nulls leave a
                        // field unset.
                        if (jsonArray.getJSONObject(i).getJSONObject("row").has("AvisoEmpresa") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("AvisoEmpresa"))
                            jsonArray.getJSONObject(i).getJSONObject("row").getString("AvisoEmpresa");
                        if (jsonArray.getJSONObject(i).getJSONObject("row").has("AvisoMensaje") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("AvisoMensaje"))
                            category.mensaje = jsonArray.getJSONObject(i).getJSONObject("row").getString("AvisoMensaje");
                        if (jsonArray.getJSONObject(i).getJSONObject("row").has("AvisoRegistro") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("AvisoRegistro"))
                            jsonArray.getJSONObject(i).getJSONObject("row").getString("AvisoRegistro");
                        if (jsonArray.getJSONObject(i).getJSONObject("row").has("AvisoFecha") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("AvisoFecha"))
                            category.fecha = jsonArray.getJSONObject(i).getJSONObject("row").getString("AvisoFecha");
                        items.add(category);
                    }

                    showAvisos();

                }
            } catch (Exception e) {
                // A failure is logged, the loader is hidden and the empty state is shown.
                Log.e(TAG, "El error es " + e.getMessage());
                AppUtils.appState.hideContent();
                AppUtils.appState.showEmptyState();
            }
        }
    }

    @Override
    public void onError(RequestParams requestParams, Exception exception) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView comes first because setupLoader needs fl_load and initViews needs the
        // list view, and setupLoader precedes initViews so appState is set before the request.
        setContentView(R.layout.activity_trabajadores_aviso);
        setupLoader();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in initViews acts as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
