/*
 * Loads the daily forecasts of the selected lot from the queries service and lists them. onCreate
 * installs a LoadingFragment as the shared AppUtils.appState, and setupViews then sets the title,
 * counts the user's providers and starts the request. onResponse rebuilds AppState.dias from the
 * reply's rows, and refreshList binds that list and asks the shared loading state to hide or show
 * the empty view. onRestart registers the fragment again and repeats the request. The provider
 * count must be set before a reply is parsed, because the row filter reads it.
 */
package com.selterix.controllers.previsiones;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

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
import farm.records.Activity;
import farm.records.AppState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the daily forecasts for the lot at AppState.articuloSeleccionado. Rows are kept in the shared
 * AppState.dias list, which other screens read by index.
 */
public class PrevisionesDiariasActivity extends androidx.appcompat.app.AppCompatActivity implements NetworkListener {

    private static final String TAG = PrevisionesDiariasActivity.class.getName();
    private FragmentManager fragmentManager;
    /**
     * Created once in the constructor, so onCreate and onRestart hand the same instance to
     * AppUtils.appState.
     */
    private LoadingFragment loadingFragment;

    private ListView listView;
    /**
     * Replaced by a new adapter on every refreshList call instead of being notified of changes.
     */
    private DiariaAdapter adapter;
    /**
     * Holds the count of comma-separated entries in the user's providers string. It stays 0 until
     * setupViews runs, and onResponse filters rows with it.
     */
    private Integer providerCount;

    public PrevisionesDiariasActivity() {
        this.fragmentManager = getSupportFragmentManager();
        this.loadingFragment = new LoadingFragment();
        this.providerCount = 0;
    }

    /**
     * The adapter wraps the shared AppState.dias list, so the screen shows whatever that
     * list holds at this moment. The loading content is hidden first, and the empty state appears
     * only when there are no rows.
     */
    private void refreshList() {
        // Building a fresh adapter on each call rebinds the list after every reload, including a
        // reload from onRestart.
        adapter = new DiariaAdapter(this, AppState.dias);
        listView.setAdapter(adapter);
        // hideContent acts on whatever fragment AppUtils.appState points at, which
        // showLoadingFragment or onRestart set to this screen's fragment.
        AppUtils.appState.hideContent();
        Log.i("PREVISIONES", AppState.dias.size() + "<-");
        if (AppState.dias.isEmpty()) {
            AppUtils.appState.showEmptyState();
        }
    }

    private void setupViews() {
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The article name is lowercased and then each word is capitalized, so "LECHUGA ROMANA"
        // becomes "Lechuga Romana".
        this.getSupportActionBar().setTitle(org.apache.commons.lang3.text.WordUtils.capitalize(AppState.articulos.get(AppState.articuloSeleccionado).getNombre().toLowerCase()));
        this.listView = findViewById(R.id.lvprevisionesDiarias);
        // String.split returns at least one element, so "12,34,56" gives 3, "12" gives 1, and even
        // an empty string gives 1.
        providerCount = SessionHolder.instance.data.user.proveedores.split(",").length;

        if (providerCount == 1) {
            // With a single provider the shared currentUser is set to the empty string; with
            // several it keeps whatever value it already had.
            AppState.currentUser = "";
        }
        // The request starts only after providerCount is set, because onResponse filters the rows
        // with it.
        loadPrevisiones();
    }

    private void showLoadingFragment() {
        AppUtils.isActive = false;
        AppUtils.isEnabled = true;
        // This replaces whatever sits in the fl_load container of this screen's layout, so
        // setContentView must already have run.
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_load, loadingFragment);
        transaction.commit();
        // The fragment becomes the shared loading state before the request is sent, so the
        // hideContent and showEmptyState calls in the reply handling reach this screen.
        AppUtils.appState = this.loadingFragment;
    }

    private void loadPrevisiones() {
        RequestParams params = new RequestParams();
        NetworkTask task = new QueriesRequest();
        SessionHolder hold = SessionHolder.instance;
        params.addParam("token", hold.session.user.token);
        // The query id is looked up by name in the session's map, and String.valueOf turns a
        // missing entry into the text "null".
        params.addParam("idquery", "" + String.valueOf(hold.session.user.queryIds.get("SelterixPrevisionesDiariasNew")));
        // Both campaign dates come from the first campaign in the list, so an empty list throws
        // before any request is sent.
        params.addParam("inicam", hold.appState.campaignData.campaigns.get(0).startDate);
        params.addParam("fincam", hold.appState.campaignData.campaigns.get(0).endDate);
        params.addParam("idarticulo", AppState.articulos.get(AppState.articuloSeleccionado).getIdArticulo());
        // The crop id is always sent as 0 here, and the full comma-separated providers string is
        // passed on unchanged.
        params.addParam("idcultivo",0);
        params.addParam("proveedores", hold.data.user.proveedores);
        Log.e("url1", params.getUrl());
        // The reply comes back through onResponse with this activity as the listener, and the
        // error handler instance is passed as the third argument.
        task.execute(params, this, ErrorResponseHandler.instance);
    }

    @Override
    public void onResponse(RequestParams params, Object arg) {
        try {
            String response = (String) arg;
            JSONObject json = new JSONObject(response);
            // Any other status leaves AppState.dias, the list and the loading view as they were.
            if (json.getString("status").equals("OK")) {
                // The list is cleared before parsing, so a reload replaces the rows instead of
                // appending to them; if parsing fails midway, only the rows read so far remain.
                AppState.dias.clear();
                // The reply is expected to hold results.data as an array of objects, each wrapping
                // its fields in a "row" object.
                JSONArray data = json.getJSONObject("results").getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    SessionHolder hold = SessionHolder.instance;
                    Log.i("SOCIO:", hold.appState.userData.idProveedor);
                    // with several providers only the user's own rows are listed
                    if (providerCount > 1 && hold.appState.userData.idProveedor.equals(data.getJSONObject(i).getJSONObject("row").getString("IDProveedor")) || providerCount == 1) {
                        // Each accepted row becomes one record. A key that is missing or JSON null
                        // leaves the matching field at its default.
                        Activity movimiento = new Activity();

                        if (data.getJSONObject(i).getJSONObject("row").has("IDPrevision") && !data.getJSONObject(i).getJSONObject("row").isNull("IDPrevision")) {
                            data.getJSONObject(i).getJSONObject("row").getString("IDPrevision");
                        }
                        if (data.getJSONObject(i).getJSONObject("row").has("IDProveedor") && !data.getJSONObject(i).getJSONObject("row").isNull("IDProveedor")) {
                            data.getJSONObject(i).getJSONObject("row").getString("IDProveedor");
                        }
                        if (data.getJSONObject(i).getJSONObject("row").has("IDAsociacion") && !data.getJSONObject(i).getJSONObject("row").isNull("IDAsociacion")) {
                            data.getJSONObject(i).getJSONObject("row").getString("IDAsociacion");
                        }
                        if (data.getJSONObject(i).getJSONObject("row").has("AsociacionCodigo") && !data.getJSONObject(i).getJSONObject("row").isNull("AsociacionCodigo")) {
                            data.getJSONObject(i).getJSONObject("row").getString("AsociacionCodigo");
                        }
                        if (data.getJSONObject(i).getJSONObject("row").has("PrevisionFechaCodigo") && !data.getJSONObject(i).getJSONObject("row").isNull("PrevisionFechaCodigo")) {
                            // fechaCodigo is later parsed as yyyyMMdd by the partners screen and
                            // sent as PrevisionFechaCodigo by the schedule screen.
                            movimiento.fechaCodigo = data.getJSONObject(i).getJSONObject("row").getString("PrevisionFechaCodigo");
                        }
                        if (data.getJSONObject(i).getJSONObject("row").has("PrevisionDia") && !data.getJSONObject(i).getJSONObject("row").isNull("PrevisionDia")) {
                            movimiento.dia = data.getJSONObject(i).getJSONObject("row").getString("PrevisionDia");
                        }
                        if (data.getJSONObject(i).getJSONObject("row").has("PrevisionFecha") && !data.getJSONObject(i).getJSONObject("row").isNull("PrevisionFecha")) {
                            movimiento.fecha = data.getJSONObject(i).getJSONObject("row").getString("PrevisionFecha");
                        }

                        if (data.getJSONObject(i).getJSONObject("row").has("PrevisionHorarioCodigo") && !data.getJSONObject(i).getJSONObject("row").isNull("PrevisionHorarioCodigo")) {
                            data.getJSONObject(i).getJSONObject("row").getString("PrevisionHorarioCodigo");
                        }
                        if (data.getJSONObject(i).getJSONObject("row").has("PrevisionHorario") && !data.getJSONObject(i).getJSONObject("row").isNull("PrevisionHorario")) {
                            movimiento.horario = data.getJSONObject(i).getJSONObject("row").getString("PrevisionHorario");
                        }
                        if (data.getJSONObject(i).getJSONObject("row").has("PrevisionCantidad") && !data.getJSONObject(i).getJSONObject("row").isNull("PrevisionCantidad")) {
                            // The quantity is stored as the reply's text and is not converted to a
                            // number.
                            movimiento.forecastQuantity = data.getJSONObject(i).getJSONObject("row").getString("PrevisionCantidad");
                        }
                        if (data.getJSONObject(i).getJSONObject("row").has("UnidadesMedida") && !data.getJSONObject(i).getJSONObject("row").isNull("UnidadesMedida")) {
                            movimiento.unidadesMedida = data.getJSONObject(i).getJSONObject("row").getString("UnidadesMedida");
                        }
                        if (data.getJSONObject(i).getJSONObject("row").has("PrevisionTexto") && !data.getJSONObject(i).getJSONObject("row").isNull("PrevisionTexto")) {
                            data.getJSONObject(i).getJSONObject("row").getString("PrevisionTexto");
                        }
                        if (data.getJSONObject(i).getJSONObject("row").has("PrevisionTelefono") && !data.getJSONObject(i).getJSONObject("row").isNull("PrevisionTelefono")) {
                            movimiento.telefono = data.getJSONObject(i).getJSONObject("row").getString("PrevisionTelefono");
                        }
                        if (data.getJSONObject(i).getJSONObject("row").has("ArticuloBio") && !data.getJSONObject(i).getJSONObject("row").isNull("ArticuloBio")) {
                            movimiento.articuloBio = data.getJSONObject(i).getJSONObject("row").getString("ArticuloBio");
                        }
                        if (data.getJSONObject(i).getJSONObject("row").has("PrevisionCantidadTotal") && !data.getJSONObject(i).getJSONObject("row").isNull("PrevisionCantidadTotal")) {
                            movimiento.cantidadTotal = data.getJSONObject(i).getJSONObject("row").getString("PrevisionCantidadTotal");
                        }
                        AppState.dias.add(movimiento);
                        Log.i("PREVISION", "prevision añadida");
                    }
                }
                // The list is rebound once after the loop, with all accepted rows.
                refreshList();
            }
        } catch (JSONException e) {
            // A malformed reply or a missing key ends up here without rebinding the adapter, and
            // the empty view appears only if no row was added before the failure.
            Log.e(TAG, "Error en JsonException, el error es  " + e.getMessage());
            AppUtils.appState.hideContent();
            if (AppState.dias.isEmpty()) {
                AppUtils.appState.showEmptyState();
            }
        } catch (Exception e2) {
            // Other failures, such as a reply that is not a String, still rebind the list with
            // whatever rows were added.
            Log.e(TAG, "El error es " + e2.getMessage());
            refreshList();
        }
    }

    @Override
    public void onError(RequestParams params, Exception error) {
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before showLoadingFragment, because that method places the
		// fragment into the layout's fl_load container.
		setContentView(R.layout.activity_previsiones_diarias);
		showLoadingFragment();
		// setupViews sends the request, so it runs after the loading fragment has been registered.
		setupViews();
		Log.i("CULTIVO SELECTED:", "" + AppState.idCultivo);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		switch (itemId) {
		    // The action bar's up arrow acts like the back button.
		    case android.R.id.home:
			    onBackPressed();
			    return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onRestart() {
		// Reloads when the user comes back to this screen, for example after a forecast is sent
		// from PrevisionesHorarioActivity. The fragment is still in this screen's layout, so it
		// only has to be registered again as the shared loading state.
		AppUtils.isActive = false;
		AppUtils.isEnabled = true;
		AppUtils.appState = this.loadingFragment;
		loadPrevisiones();
		super.onRestart();
	}
}
