/*
 * Lists the crops of one article for forecasting and lets the user pick one. onCreate shows a
 * loading fragment and wires up the list. onResume, which follows, sends the crop query, so the
 * list is fetched again each time the screen comes back to the front. onResponse parses the rows
 * of an OK reply into CropForecast objects in cultivos, rebuilds the adapter and hides the loading
 * fragment through AppUtils.appState. A tap stores the chosen crop id in AppState.idCultivo, which
 * PrevisionesCantidadActivity later sends, and opens PrevisionesDiariasActivity.
 */
package com.selterix.controllers.previsiones;

import android.content.Intent;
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
import farm.records.CropForecast;
import farm.records.AppState;
import app.api.QueriesRequest;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;
import app.core.session.SessionHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrevisionesCultivoActivity extends AppCompatActivity implements NetworkListener {

    private ListView listView;
    /**
     * Backs both the adapter and the click handler, so a tapped position maps straight to the
     * CropForecast shown there. It is cleared only when a reply with status OK arrives.
     */
    private ArrayList<CropForecast> cultivos = new ArrayList<>();
    private CultivoAdapter adapter;
    private TextView nombreArticulo;

    /**
     * Builds a new CultivoAdapter over cultivos after each OK reply, then hides the content shown
     * by showLoadingFragment.
     */
    private void refreshList() {

        this.adapter = new CultivoAdapter(this, this.cultivos);
        this.listView.setAdapter(this.adapter);
        AppUtils.appState.hideContent();
    }

    private void setupViews() {

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Previsiones");
        this.listView = (ListView) findViewById(R.id.lvCultivos);
        this.nombreArticulo = (TextView) findViewById(R.id.tvNombreArt);
        // The label comes from the nombreArt extra. If the caller set none, getStringExtra returns
        // null and the label shows empty.
        this.nombreArticulo.setText(getIntent().getStringExtra("nombreArt"));

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // AppState.idCultivo is shared state read by later screens, such as the DELETE in
                // PrevisionesCantidadActivity, so it is set before the next activity starts.
                AppState.idCultivo = PrevisionesCultivoActivity.this.cultivos.get(position).getCropId();
                Intent intent = new Intent(view.getContext(), PrevisionesDiariasActivity.class);
                PrevisionesCultivoActivity.this.startActivity(intent);
            }
        });
    }

    private FragmentManager fragmentManager = getSupportFragmentManager();
    private LoadingFragment loadingFragment = new LoadingFragment();

    private void showLoadingFragment() {

        AppUtils.isActive = false;
        AppUtils.isEnabled = true;

        //para mostrar carga
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        // The fragment goes into the fl_load container of this screen's layout, so setContentView
        // must already have run. onCreate calls this right after it.
        transaction.replace(R.id.fl_load, this.loadingFragment);
        transaction.commit();
        // onResponse hides the loading fragment through AppUtils.appState, so the fragment must be
        // registered there before any reply arrives.
        AppUtils.appState = this.loadingFragment;
    }

    private void requestCultivos() {

        RequestParams params = new RequestParams();
        NetworkTask request = new QueriesRequest();

        params.addParam("token", SessionHolder.instance.session.user.token);
        params.addParam("idquery", "" + SessionHolder.instance.session.user.queryIds.get("SelterixPrevisionesCultivos"));
        // The query covers the first campaign in the session, from its start date to its end date,
        // for the user's proveedores value.
        params.addParam("inicam", SessionHolder.instance.appState.campaignData.campaigns.get(0).startDate);
        params.addParam("fincam", SessionHolder.instance.appState.campaignData.campaigns.get(0).endDate);
        params.addParam("proveedores", SessionHolder.instance.data.user.proveedores);
        params.addParam("idarticulo", getIntent().getStringExtra("idArticulo"));

        request.execute(params, this, ErrorResponseHandler.instance);
        Log.e("prev", params.getUrl());
    }

    @Override
    public void onResponse(RequestParams params, Object value) {

        Log.i("DEVUELVE:", value.toString());
        // Only string replies from QueriesRequest are handled. Anything else is ignored, and the
        // loading fragment stays as it is.
        if (params.isCaller(QueriesRequest.class) && value instanceof String) {
            try {
                String json = (String) value;
                JSONObject response = new JSONObject(json);
                String status = response.getString("status");
                // Any other status leaves cultivos and the screen untouched.
                if (status.equals("OK")) {
                    this.cultivos.clear();

                    // Each element of results.data wraps its fields in a "row" object.
                    JSONArray jsonArray = response.getJSONObject("results").getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        CropForecast forecast = new CropForecast();

                        // Las filas con campos que fallen al leerse se descartan
                        try {

                            // One try wraps all fields, so the first field that fails leaves it
                            // and every field after it unset. Such a row is logged and left out.
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("IdCultivo")
                                    && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("IdCultivo")) {

                                // getString turns a JSON number into text, so an IdCultivo of 7
                                // parses to 7. A value of 7.0 reads as "7.0", parseInt throws, and
                                // the row is dropped.
                                forecast.setCropId(Integer.parseInt(jsonArray.getJSONObject(i).getJSONObject("row").getString("IdCultivo")));
                            }

                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("Cantidad")
                                    && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("Cantidad")) {

                                forecast.setQuantity(Integer.parseInt(jsonArray.getJSONObject(i).getJSONObject("row").getString("Cantidad")));
                            }

                            // Text fields are copied as they are. An absent or null key leaves its
                            // setter uncalled, so the CropForecast keeps its default for that
                            // field.
                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("UnidadMedida")
                                    && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("UnidadMedida")) {

                                forecast.setUnit(jsonArray.getJSONObject(i).getJSONObject("row").getString("UnidadMedida"));
                            }

                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("CantidadPrev")
                                    && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("CantidadPrev")) {

                                forecast.setForecastQuantity(Integer.parseInt(jsonArray.getJSONObject(i).getJSONObject("row").getString("CantidadPrev")));
                            }

                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("IdFinca")
                                    && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("IdFinca")) {

                                forecast.setFarmId(Integer.parseInt(jsonArray.getJSONObject(i).getJSONObject("row").getString("IdFinca")));
                            }

                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("CodigoFinca")
                                    && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("CodigoFinca")) {

                                forecast.setFarmCode(jsonArray.getJSONObject(i).getJSONObject("row").getString("CodigoFinca"));
                            }

                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("NomFinca")
                                    && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("NomFinca")) {

                                forecast.setFarmName(jsonArray.getJSONObject(i).getJSONObject("row").getString("NomFinca"));
                            }

                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("Protocolo")
                                    && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("Protocolo")) {

                                forecast.setProtocol(jsonArray.getJSONObject(i).getJSONObject("row").getString("Protocolo"));
                            }

                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("FechaPlantacion")
                                    && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("FechaPlantacion")) {

                                forecast.setPlantingDate(jsonArray.getJSONObject(i).getJSONObject("row").getString("FechaPlantacion"));
                            }

                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("SuperficieCultivada")
                                    && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("SuperficieCultivada")) {

                                // SuperficieCultivada is parsed as a whole number, so an area such
                                // as 2.5 throws and drops the row.
                                forecast.setCultivated(Integer.parseInt(jsonArray.getJSONObject(i).getJSONObject("row").getString("SuperficieCultivada")));
                            }

                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("ArticuloNombre")
                                    && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("ArticuloNombre")) {

                                forecast.setArticleName(jsonArray.getJSONObject(i).getJSONObject("row").getString("ArticuloNombre"));
                            }

                            if (jsonArray.getJSONObject(i).getJSONObject("row").has("ArticuloImagen")
                                    && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("ArticuloImagen")) {

                                forecast.setArticleImage(jsonArray.getJSONObject(i).getJSONObject("row").getString("ArticuloImagen"));
                            }

                        } catch (Exception e) {
                            // The message carries the zero-based row index, so a failure in the
                            // second of three rows logs "Fila 1".
                            Log.e("ERROR", "Fila " + i + " descartada: " + e.getMessage());
                            continue;
                        }


                        this.cultivos.add(forecast);


                    }
                    // The list is rebuilt even when no row survived, which shows an empty list.
                    // The empty state is shown only from the catch below.
                    this.refreshList();
                }
            } catch (JSONException ex) {
                Log.e("ERROR", "Error en JsonException:  " + ex.getMessage());
                AppUtils.appState.hideContent();

                // cultivos is cleared only after an OK status. A reply that fails before that
                // point therefore keeps the rows of an earlier reply and skips the empty state.
                if (this.cultivos.isEmpty()) AppUtils.appState.showEmptyState();
            }
        }
    }

    @Override
    public void onError(RequestParams params, Exception error) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_previsiones_cultivos);
        // This registers the loading fragment in AppUtils.appState before onResume sends the
        // request whose reply hides it.
        this.showLoadingFragment();
        this.setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the toolbar's up arrow is handled here, and it acts as back. Other items get the
        // default handling.
        if (id != android.R.id.home) {

            return super.onOptionsItemSelected(item);

        }
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and on every return, for example back from
        // PrevisionesDiariasActivity, so the list is reloaded each time. showLoadingFragment runs
        // only in onCreate.
        this.requestCultivos();
    }

}
