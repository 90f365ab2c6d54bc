/*
 * Shows, for the selected lot and day, how much each provider has forecast and the day's total.
 * onCreate installs a LoadingFragment as the shared AppUtils.appState, and setupViews fills the
 * header and stores the day code. onResume then sends the grouped query with that code. onResponse
 * builds one Movement per provider listed in the annex series and fills its quantity from the
 * matching data rows while summing the total. refreshList then binds AppState.previsionesSocios
 * and prints the total. Because onResume runs after onCreate, the day code is already set when the
 * first request goes out.
 */
package com.selterix.controllers.previsiones;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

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
import farm.records.AppState;
import farm.records.Movement;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one day's forecast split per provider for the selected lot, and fills the shared
 * AppState.previsionesSocios list.
 */
public class PrevisionesDiariasSociosActivity extends androidx.appcompat.app.AppCompatActivity implements NetworkListener {

    private static final String TAG = PrevisionesDiariasSociosActivity.class.getName();
    private FragmentManager fragmentManager;
    private LoadingFragment loadingFragment;

    private ListView listView;
    private SociosAdapter adapter;
    /**
     * Holds the sum of the matched quantities from the last OK reply; it is reset to 0 at the
     * start of each one.
     */
    private double total;
    private TextView totalView;
    private TextView unitView;
    private TextView dateView;
    private TextView productView;
    /**
     * Holds the selected day's code in yyyyMMdd form. It is sent as the dia parameter and stamped
     * on every Movement, and stays null if setupViews fails before assigning it.
     */
    private String dateCode;

    public PrevisionesDiariasSociosActivity() {
        this.total = 0;
        this.fragmentManager = getSupportFragmentManager();
        // Created once here, so the same fragment is installed as the shared loading state.
        this.loadingFragment = new LoadingFragment();
    }

    private void refreshList() {
        adapter = new SociosAdapter(this, AppState.previsionesSocios);
        listView.setAdapter(adapter);
        AppUtils.appState.hideContent();
        // The total is grouped by thousands and rounded to at most two decimals, so 1234.567 is
        // shown as 1234.57 with the default locale's separators.
        DecimalFormat f = new DecimalFormat("###,###.##");
        this.totalView.setText(f.format(this.total));
        if (AppState.previsionesSocios.isEmpty()) {
            AppUtils.appState.showEmptyState();
        }
    }

    private void setupViews() {
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setElevation(0.0f);
        // The action bar title is left blank; the date and product appear in the screen's own text
        // views.
        this.getSupportActionBar().setTitle("");
        this.listView = findViewById(R.id.listSocios);
        this.totalView = findViewById(R.id.txtTotal);
        this.unitView = findViewById(R.id.txtUnidadMedida);
        this.dateView = findViewById(R.id.txtFecha);
        this.productView = findViewById(R.id.txtProducto);
        try {
            // The selected day's fechaCodigo is parsed as eight digits: year, month and day.
            Date date = new SimpleDateFormat("yyyyMMdd").parse(AppState.dias.get(AppState.diaSeleccionado).fechaCodigo);
            // The month is written out in full in the default locale, and the first letter of each
            // word is capitalized.
            String fecha = org.apache.commons.lang3.text.WordUtils.capitalize(new SimpleDateFormat("dd MMMM").format(date));
            this.dateView.setText(fecha);
            this.productView.setText(org.apache.commons.lang3.text.WordUtils.capitalize(AppState.articulos.get(AppState.articuloSeleccionado).getNombre().toLowerCase()));
            // The code is assigned only after the parse and both texts succeed; any exception is
            // swallowed, and dateCode stays null.
            this.dateCode = AppState.dias.get(AppState.diaSeleccionado).fechaCodigo;
        } catch (Exception e) {
        }
    }

    private void showLoadingFragment() {
        AppUtils.isActive = false;
        AppUtils.isEnabled = true;
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        // This needs setContentView to have run, so that the fl_load container exists.
        transaction.replace(R.id.fl_load, loadingFragment);
        transaction.commit();
        AppUtils.appState = this.loadingFragment;
    }

    private void loadPrevisiones() {
        RequestParams params = new RequestParams();
        NetworkTask task = new QueriesRequest();
        SessionHolder hold = SessionHolder.instance;
        params.addParam("token", hold.session.user.token);
        // The grouped query is looked up by name; a missing id is sent as the text "null".
        params.addParam("idquery", "" + String.valueOf(hold.session.user.queryIds.get("SelterixPrevisionesDiariasAgrupacion")));
        params.addParam("username", hold.session.user.username);
        params.addParam("IDArticulo", AppState.articulos.get(AppState.articuloSeleccionado).getIdArticulo());
        params.addParam("proveedores", hold.data.user.proveedores);
        // The day code from setupViews limits the reply to that single day.
        params.addParam("dia", this.dateCode);
        Log.e("url", params.getUrl());
        // The reply arrives in onResponse with this activity as the listener.
        task.execute(params, this, ErrorResponseHandler.instance);
    }

    @Override
    public void onResponse(RequestParams params, Object arg) {
        try {
            String response = (String) arg;
            Log.e(TAG, response);
            JSONObject json = new JSONObject(response);
            if (json.getString("status").equals("OK")) {
                // The total is cleared before summing, so a reload from onResume does not add to
                // the previous figure.
                this.total = 0;
                JSONArray data = json.getJSONObject("results").getJSONArray("data");
                // A reply without results.annex.serie throws JSONException and goes to the
                // empty-state handling below.
                JSONArray annexdata = json.getJSONObject("results").getJSONObject("annex").getJSONArray("serie");
                Movement movimiento;
                // The list is cleared only after both arrays are found, so a reply missing them
                // leaves the previous rows in place.
                AppState.previsionesSocios.clear();
                for (int i = 0; i < annexdata.length(); i++) {
                    String serieType = annexdata.getJSONObject(i).getString("reference");
                    JSONArray extradata = annexdata.getJSONObject(i).getJSONArray("extra");
                    // Only series with this reference create provider rows; other series are
                    // skipped.
                    if (serieType.equals("ProveedoresAgrupados")) {
                        for (int k = 0; k < extradata.length(); k++) {
                            movimiento = new Movement();
                            if (extradata.getJSONObject(k).has("PrevisionResumenAgrupadoNombreProveedor") && !extradata.getJSONObject(k).isNull("PrevisionResumenAgrupadoNombreProveedor")) {
                                movimiento.nombreProveedor = extradata.getJSONObject(k).getString("PrevisionResumenAgrupadoNombreProveedor");
                            }
                            if (extradata.getJSONObject(k).has("PrevisionResumenAgrupadoCodigoProveedor") && !extradata.getJSONObject(k).isNull("PrevisionResumenAgrupadoCodigoProveedor")) {
                                movimiento.codigoProveedor = extradata.getJSONObject(k).getString("PrevisionResumenAgrupadoCodigoProveedor");
                            }
                            if (extradata.getJSONObject(k).has("PrevisionResumenAgrupadoIdProveedor") && !extradata.getJSONObject(k).isNull("PrevisionResumenAgrupadoIdProveedor")) {
                                movimiento.idProveedor = extradata.getJSONObject(k).getString("PrevisionResumenAgrupadoIdProveedor");
                            }
                            // Each provider row carries the day code, which the schedule screen
                            // later reads back as its date.
                            movimiento.fecha = this.dateCode;
                            // With no data rows, every provider gets the quantity "0".
                            if (data.length() > 0) {
                                for (int j = 0; j < data.length(); j++) {
                                    // Data rows without a provider id are skipped and add nothing
                                    // to the total.
                                    if (data.getJSONObject(j).getJSONObject("row").has("PrevisionResumenAgrupadoIdProveedor") && !data.getJSONObject(j).getJSONObject("row").isNull("PrevisionResumenAgrupadoIdProveedor")) {
                                        if (data.getJSONObject(j).getJSONObject("row").has("PrevisionResumenAgrupadoUnidadesMedida") && !data.getJSONObject(j).getJSONObject("row").isNull("PrevisionResumenAgrupadoUnidadesMedida")) {
                                            // The unit label is taken from any row that has one,
                                            // whatever its provider, so the last such row decides
                                            // it.
                                            movimiento.unidadesMedida = data.getJSONObject(j).getJSONObject("row").getString("PrevisionResumenAgrupadoUnidadesMedida");
                                            this.unitView.setText(movimiento.unidadesMedida);
                                        }
                                        Log.e("COMPARACION", data.getJSONObject(j).getJSONObject("row").getString("PrevisionResumenAgrupadoIdProveedor") + "=" + movimiento.idProveedor);
                                        // For example, with providers A and B and data rows A=12.5
                                        // and C=3, A ends with "12.5" and the total becomes 12.5,
                                        // while the rows that do not match B give it "0".
                                        if (data.getJSONObject(j).getJSONObject("row").getString("PrevisionResumenAgrupadoIdProveedor").equals(movimiento.idProveedor)) {
                                            if (data.getJSONObject(j).getJSONObject("row").has("PrevisionResumenAgrupadoCantidad") && !data.getJSONObject(j).getJSONObject("row").isNull("PrevisionResumenAgrupadoCantidad")) {
                                                // If several rows match one provider, the last one
                                                // sets the quantity, but every match is added to the
                                                // total.
                                                movimiento.cantidad = data.getJSONObject(j).getJSONObject("row").getString("PrevisionResumenAgrupadoCantidad");
                                                // Decimals such as "12.5" are added as they are.
                                                this.total = this.total + Double.parseDouble(data.getJSONObject(j).getJSONObject("row").getString("PrevisionResumenAgrupadoCantidad"));
                                            }
                                        } else if (movimiento.cantidad.equals("")) {
                                            // "0" is written only while no match has set the
                                            // quantity, so a later match still overwrites it.
                                            movimiento.cantidad = "0";
                                        }
                                    }
                                }
                            } else {
                                movimiento.cantidad = "0";
                            }
                            // Every provider in the series is listed, even those whose quantity is
                            // "0".
                            AppState.previsionesSocios.add(movimiento);
                        }
                    }
                }
                refreshList();
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error en JsonException, el error es  " + e.getMessage());
            // A JSON failure hides the loading view and shows the empty state only if no provider
            // row was added.
            AppUtils.appState.hideContent();
            if (AppState.previsionesSocios.isEmpty()) {
                AppUtils.appState.showEmptyState();
            }
        } catch (Exception e2) {
            Log.e(TAG, "El error es " + e2.getMessage());
            // Other failures still rebind whatever rows were built and show the current total.
            refreshList();
        }
    }

    @Override
    public void onError(RequestParams params, Exception error) {
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_previsiones_socios);
		// The loading fragment is registered before setupViews, and before the first request is
		// sent from onResume.
		showLoadingFragment();
		setupViews();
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

	@Override
	protected void onResume() {
		// The request runs on every resume, so the totals are refreshed each time the screen comes
		// back into view, and the first load happens after onCreate has set dateCode.
		loadPrevisiones();
		super.onResume();
	}
}
