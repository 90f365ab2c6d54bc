/*
 * Shows the delivery-note rows of one association for the current campaign period. On create it
 * installs a loading fragment as the shared `AppUtils.appState` and hides the list. It then
 * queries "SelterixAsociacionesDetalle" with the campaign dates, the first stored provider id, the
 * warehouse and the "asociacion" intent extra. `onResponse` turns each returned row into an
 * `Albaran`, reads an optional `annex.extra` block, and hands control to `showAlbaranes`. That
 * method replaces the loader with the list plus a summary header, or with an empty state. The
 * header's amount comes from the "importetotal" intent extra, not from the reply.
 */
package com.selterix.controllers.albaranesAsociaciones;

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

import farm.records.Albaran;
import app.core.session.SessionHolder;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbaranesAsociacionesDetalleActivity extends AppCompatActivity implements NetworkListener {

    private static final String TAG = AlbaranesAsociacionesDetalleActivity.class.getName();
    private FragmentManager fragmentManager = getSupportFragmentManager();
    private LoadingFragment loadingFragment = new LoadingFragment();

    private ListView listView;
    private ArrayList<Albaran> albaranes;
    private SuministrosResumenAdapter adapter;
    DecimalFormat decimalFormat = new DecimalFormat("###,###.##");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The reused layout supplies the `lvsuministros` list and the `fl_load` container used by
        // the loader.
        setContentView(R.layout.activity_suministros);
        // The loader must be set up before `setupViews` starts the request, because the response
        // handling calls `AppUtils.appState`.
        setupLoader();
        setupViews();
    }

    private void setupViews() {
        // Enabling the up arrow is what makes `android.R.id.home` arrive in
        // `onOptionsItemSelected`.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Suministros detalle asociados");

        albaranes = new ArrayList<>();

        listView = (ListView) findViewById(R.id.lvsuministros);
        // The list stays hidden until a reply has been processed.
        listView.setVisibility(View.GONE);

        requestDetalle();
    }


    private void setupLoader() {
        AppUtils.isActive = false;
        AppUtils.isEnabled = false;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_load, loadingFragment);
        transaction.commit();
        // From here on, every `hideContent` and `showEmptyState` call in this screen acts on this
        // loading fragment.
        AppUtils.appState = loadingFragment;
    }

    /**
     * The amount shown is the "importetotal" extra parsed as a double and formatted with
     * "###,###.##" plus a euro sign. For example, "1234.5" becomes "1,234.5€", with separators
     * from the default locale. The header is added as non-selectable.
     */
    private void addSummaryHeader(String total, double importe, String iva) {

        // Inflated against the list for layout parameters but not attached; `addHeaderView`
        // attaches it.
        ViewGroup headerLayout= (ViewGroup) getLayoutInflater().inflate(R.layout.header_generico_facturas_suministros,  listView, false);

        TextView tvAlbaranCantidad = (TextView) headerLayout.findViewById(R.id.htvTotalFacturas);
        tvAlbaranCantidad.setText("Mostrando resumen albaranes");

        TextView tvAlbaranImporte = (TextView) headerLayout.findViewById(R.id.htvCabeceraImporte);
        // A missing or non-numeric extra throws here; the exception reaches the generic catch in
        // `onResponse` and is only logged.
        tvAlbaranImporte.setText(decimalFormat.format(Double.valueOf(getIntent().getExtras().getString("importetotal")))+"\u20ac");

        TextView tvAlbaranFecha = (TextView) headerLayout.findViewById(R.id.htvCabeceraFechas);
        tvAlbaranFecha.setVisibility(View.GONE);

        listView.addHeaderView(headerLayout, null, false);
    }


    private void requestDetalle() {

        SessionHolder session = SessionHolder.instance;

        // Only the first element is sent below, so a stored value of "12,40" queries provider
        // "12".
        String[] multiproveedoresid = session.data.user.proveedores.split(",");

        RequestParams params = new RequestParams();
        NetworkTask task = new QueriesRequest();
        params.addParam("token", session.session.user.token);
        params.addParam("idquery", ""+SessionHolder.instance.session.user.queryIds.get("SelterixAsociacionesDetalle"));
        // The period comes from the from and to dates held in session user data.
        params.addParam("inicam", session.appState.userData.fromDate);
        params.addParam("fincam", session.appState.userData.toDate);
        params.addParam("proveedores", multiproveedoresid[0]);
        params.addParam("almacen", session.session.user.warehouse);
        params.addParam("asociacion",getIntent().getExtras().getString("asociacion"));

        // The reply arrives asynchronously in `onResponse`, since this activity is passed as the
        // listener.
        task.execute(params, this, ErrorResponseHandler.instance);

        Log.e("SOCIOS:",session.data.user.socios.size()+"<-");
        Log.e("ASOCICACIONES-Detalle",params.getUrl());

    }


    private void showAlbaranes(String total, double importe, String iva) {
        // The adapter is attached and the loader hidden before choosing between the empty state
        // and the header.
        listView.setVisibility(View.VISIBLE);
        adapter = new SuministrosResumenAdapter(this, albaranes);
        listView.setAdapter(adapter);
        AppUtils.appState.hideContent();
        // With no rows the list is hidden again, the empty state is shown and no header is added.
        if (albaranes.isEmpty()) {
            listView.setVisibility(View.GONE);
            AppUtils.appState.showEmptyState();
        } else {
            addSummaryHeader(total,importe,iva);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                }
            });
        }
    }

    @Override
    public void onResponse(RequestParams requestParams, Object o) {
        if (requestParams.isCaller(QueriesRequest.class)) {
            if (o instanceof String) {
                try {

                    String response = (String) o;
                    JSONObject jObject = new JSONObject(response);

                    if (jObject.getString("status").equals("OK")) {
                        JSONObject results = jObject.getJSONObject("results");
                        JSONArray data = results.getJSONArray("data");

                        JSONObject objExtra = null;

                        String total = "";
                        String iva = "";
                        double importe = 0;

                        // Cleared first so a repeated reply replaces the rows instead of appending
                        // to them.
                        albaranes.clear();

                        for (int i = 0; i < data.length(); i++) {
                            Albaran alb = new Albaran();
                            // Each field is copied only when present and non-null; otherwise it
                            // keeps the `Albaran` default. A row is still added even if all four
                            // fields are absent.
                            if (data.getJSONObject(i).getJSONObject("row").has("AlbaranSerie") && !data.getJSONObject(i).getJSONObject("row").isNull("AlbaranSerie")) {
                                alb.serie = data.getJSONObject(i).getJSONObject("row").getString("AlbaranSerie");
                            }
                            if (data.getJSONObject(i).getJSONObject("row").has("AlbaranNumero") && !data.getJSONObject(i).getJSONObject("row").isNull("AlbaranNumero")) {
                                alb.numero = data.getJSONObject(i).getJSONObject("row").getString("AlbaranNumero");
                            }
                            if (data.getJSONObject(i).getJSONObject("row").has("AlbaranFecha") && !data.getJSONObject(i).getJSONObject("row").isNull("AlbaranFecha")) {
                                alb.fecha = data.getJSONObject(i).getJSONObject("row").getString("AlbaranFecha");
                            }
                            if (data.getJSONObject(i).getJSONObject("row").has("AlbaranCantidad") && !data.getJSONObject(i).getJSONObject("row").isNull("AlbaranCantidad")) {
                                alb.cantidad = data.getJSONObject(i).getJSONObject("row").getString("AlbaranCantidad");
                            }
                            albaranes.add(alb);

                        }

                        // The `annex.extra` block is optional. If it is missing, the error is
                        // logged, `objExtra` stays null and the defaults of "" and 0 are passed
                        // on.
                        try {
                            objExtra = results.getJSONObject("annex").getJSONObject("extra");

                        }catch (Exception e){
                            Log.e(TAG,"El error es "+e.getMessage());
                            e.printStackTrace();
                        }

                        if (objExtra != null) {
                            if (objExtra.has("Total") && !objExtra.isNull("Total")) {
                                total = objExtra.getString("Total");
                            }

                            // A non-numeric "Importe" is caught here so `importe` stays 0 and the
                            // rest of the parsing continues.
                            try{
                                if (objExtra.has("Importe") && !objExtra.isNull("Importe")) {
                                    importe = objExtra.getDouble("Importe");
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            if (objExtra.has("Importe") && !objExtra.isNull("Importe")) {
                                iva = objExtra.getString("Importe");
                            }
                        }

                        showAlbaranes(total, importe, iva);

                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Error en JsonException, el error es  "+e.getMessage());
                    AppUtils.appState.hideContent();
                    listView.setVisibility(View.GONE);
                    AppUtils.appState.showEmptyState();
                }catch (Exception e){
                    Log.e(TAG, "El error es "+e.getMessage());
                }
            }

        }
    }

    @Override
    public void onError(RequestParams requestParams, Exception e) {
        // Network failures are only printed; the loader stays visible.
        e.printStackTrace();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int e=item.getItemId();
        // The up arrow behaves exactly like the back button.
        if (e==android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
