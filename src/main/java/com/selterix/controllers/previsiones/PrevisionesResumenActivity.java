/*
 * Loads the forecast summary from the server and shows the articles in a grid. onCreate first
 * installs a LoadingFragment as AppUtils.appState, then sends the query. The response callback
 * fills the shared static lists in AppState: the articles, the associations with a leading
 * placeholder, the schedules, and two counters. Only after that does it build the grid. On success
 * and on parse failure alike, hiding content and showing the empty state go through that loading
 * fragment, so it has to be registered before the request is sent.
 */
package com.selterix.controllers.previsiones;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selterix.R;
import com.selterix.commons.utils.AppUtils;

import farm.records.AppState;
import farm.records.Area;
import farm.records.Lot;
import farm.records.Treatment;

import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;
import app.loading.SchedulerLauncher;

import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;

import app.api.QueriesRequest;

import app.core.session.SessionHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrevisionesResumenActivity extends AppCompatActivity implements NetworkListener {

    private static final String TAG = PrevisionesResumenActivity.class.getName();

    private PrevisionesAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_previsiones_resumen);

        // This must run before setupViews. The request starts there, and its response path calls
        // AppUtils.appState, which showLoadingFragment sets.
        showLoadingFragment();
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs only after a fully parsed OK response, so AppState.articulos is already filled. The grid has
     * two columns, or three on large and xlarge screens.
     */
    private void populateList () {

        // The adapter is handed AppState.articulos, the list filled in onResponse, together with
        // the RecyclerView it draws into.
        adapter = new PrevisionesAdapter(this, AppState.articulos, recyclerView);
        recyclerView.setAdapter(adapter);
        int numcolumns = 2;

        if (isTablet())
            numcolumns = 3;

        GridLayoutManager layoutManager = new GridLayoutManager(this, numcolumns);
        recyclerView.setLayoutManager(layoutManager);

        // hideContent on the loading fragment runs in every case. showEmptyState follows only when
        // no article was parsed.
        adapter.notifyDataSetChanged();
        AppUtils.appState.hideContent();

        if (AppState.articulos.isEmpty()) {
            AppUtils.appState.showEmptyState();
        }
    }

    private void setupViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Previsiones");

        // The RecyclerView has to be found before requestSummary, because populateList uses it
        // once the response arrives.
        recyclerView = (RecyclerView) findViewById(R.id.rv_previsionesResumen);
        requestSummary();
    }

    /**
     * These initializers run when the activity is constructed, before onCreate. The same
     * LoadingFragment instance is later published as AppUtils.appState.
     */
    private FragmentManager fragmentManager = getSupportFragmentManager();
    private LoadingFragment loadingFragment = new LoadingFragment();

    private void showLoadingFragment() {
        AppUtils.isActive = false;
        AppUtils.isEnabled = true;

        // replace swaps whatever is in R.id.fl_load for the loading fragment. commit is scheduled
        // rather than immediate, but AppUtils.appState points to the fragment right away.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_load, loadingFragment);
        transaction.commit();

        AppUtils.appState = loadingFragment;
    }

    private boolean isTablet(){
        // screenLayout packs several fields together. Masking with SCREENLAYOUT_SIZE_MASK isolates
        // the size class, and only LARGE or XLARGE counts as a tablet.
        boolean xlarge = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);

        return (xlarge || large);
    }

    private void requestSummary() {

        RequestParams params = new RequestParams();
        NetworkTask caller = new QueriesRequest();

        SessionHolder holder = SessionHolder.instance;

        params.addParam("token", holder.session.user.token);
        // The query id comes from the session map under SelterixPrevisionesResumen. Appending ""
        // turns it into text, which gives "null" if the key is absent.
        params.addParam("idquery", holder.session.user.queryIds.get("SelterixPrevisionesResumen")+"");
        // The start and end dates come only from the first campaign. An empty campaign list throws
        // here, before any request is sent.
        params.addParam("inicam",holder.appState.campaignData.campaigns.get(0).startDate);
        params.addParam("fincam",holder.appState.campaignData.campaigns.get(0).endDate);
        // This is the same comma-separated provider list that DiariaAdapter splits to choose its
        // next screen.
        params.addParam("proveedores", holder.data.user.proveedores);

        // Results come back asynchronously through this activity's NetworkListener methods, with
        // ErrorResponseHandler passed alongside.
        caller.execute(params, this, ErrorResponseHandler.instance);

        Log.e("prev", params.getUrl());
    }

    @Override
    public void onError(RequestParams params, Exception error) { }

    @Override
    public void onBackPressed() {
        // handleExit runs before the normal back handling closes the screen.
        SchedulerLauncher.handleExit();
        super.onBackPressed();
    }

    @Override
    public void onResponse(RequestParams params, Object response) {

        Log.i("DEVUELVE:", response.toString());
        // Only String responses from QueriesRequest are parsed. Anything else has already been
        // logged above and is otherwise ignored.
        if (params.isCaller(QueriesRequest.class) && response instanceof String) {



            try {
                String JsonDePrevisiones = (String)response;
                JSONObject jsonObject = new JSONObject(JsonDePrevisiones);
                String state = jsonObject.getString("status");

                // A status other than OK skips parsing and populateList, so the shared lists and
                // the loading view are left untouched.
                if (state.equals("OK")) {
                    // The reset happens only for an OK status, and before any of the loops below
                    // append to AppState.
                    AppState.reset();
                    JSONObject results = jsonObject.getJSONObject("results");
                    JSONArray data = results.getJSONArray("data");

                    for (int i = 0; i < data.length(); i++) {
                        Lot lot = new Lot();
                        // Each row field is copied only when its key exists and is not JSON null,
                        // so a missing column leaves the Lot's default. IDUnidadesMedida goes to
                        // setVariety, UnidadesMedida to acknowledge, and ArticuloImagen to
                        // setDescription, which CultivoAdapter later loads as its row image.
                        if (data.getJSONObject(i).getJSONObject("row").has("IDArticulo") && !data.getJSONObject(i).getJSONObject("row").isNull("IDArticulo"))
                            lot.setIdArticulo(data.getJSONObject(i).getJSONObject("row").getString("IDArticulo"));
                        if (data.getJSONObject(i).getJSONObject("row").has("ArticuloNombre") && !data.getJSONObject(i).getJSONObject("row").isNull("ArticuloNombre"))
                            lot.setNombre(data.getJSONObject(i).getJSONObject("row").getString("ArticuloNombre"));
                        if (data.getJSONObject(i).getJSONObject("row").has("IDUnidadesMedida") && !data.getJSONObject(i).getJSONObject("row").isNull("IDUnidadesMedida"))
                            lot.setVariety(data.getJSONObject(i).getJSONObject("row").getString("IDUnidadesMedida"));
                        if (data.getJSONObject(i).getJSONObject("row").has("UnidadesMedida") && !data.getJSONObject(i).getJSONObject("row").isNull("UnidadesMedida"))
                            lot.acknowledge(data.getJSONObject(i).getJSONObject("row").getString("UnidadesMedida"));
                        if (data.getJSONObject(i).getJSONObject("row").has("ArticuloImagen") && !data.getJSONObject(i).getJSONObject("row").isNull("ArticuloImagen"))
                            lot.setDescription(data.getJSONObject(i).getJSONObject("row").getString("ArticuloImagen"));
                        // Only the text "1" sets active to true. "0", or any other text, sets it
                        // to false.
                        if (data.getJSONObject(i).getJSONObject("row").has("TieneHorarioPrevision") && !data.getJSONObject(i).getJSONObject("row").isNull("TieneHorarioPrevision"))
                            lot.setActive(data.getJSONObject(i).getJSONObject("row").getString("TieneHorarioPrevision").equals("1"));
                        // Every row is appended, even one with none of the recognised keys.
                        AppState.articulos.add(lot);

                    }

                    // This placeholder is added before the server associations, so "Sin
                    // asociación" always sits first in AppState.asociaciones.
                    Treatment sinAsociacion = new Treatment();
                    sinAsociacion.setIdAsociacion("0");
                    sinAsociacion.setCodigo("0");
                    sinAsociacion.setNombre("Sin asociación");
                    AppState.asociaciones.add(sinAsociacion);

                    // Entries in annex.serie are told apart by their reference text. An entry with
                    // an unknown reference matches no branch and adds nothing.
                    JSONObject annex = results.getJSONObject("annex");
                    JSONArray serie = annex.getJSONArray("serie");

                    for (int i = 0; i < serie.length(); i++) {
                        String reference = serie.getJSONObject(i).getString("reference");
                        JSONArray extra = serie.getJSONObject(i).getJSONArray("extra");;

                        // When several extra items carry these keys, the last one wins.
                        // Non-numeric text throws NumberFormatException, which the generic catch
                        // logs before showing the empty state.
                        if (reference.equals("SelterixPrevisionesTotalFincas")){
                            for (int j = 0; j < extra.length(); j++) {
                                if (extra.getJSONObject(j).has("TotalFincas") && !extra.getJSONObject(j).isNull("TotalFincas"))
                                    AppState.version = Integer.parseInt(extra.getJSONObject(j).getString("TotalFincas"));
                                if (extra.getJSONObject(j).has("IdCultivo") && !extra.getJSONObject(j).isNull("IdCultivo"))
                                    AppState.idCultivo = Integer.parseInt(extra.getJSONObject(j).getString("IdCultivo"));
                            }

                        }

                        if (reference.equals("SelterixPrevisionesAsociaciones")){
                            for (int j = 0; j < extra.length(); j++) {
                                // Each extra item becomes one Treatment placed after the
                                // placeholder, in server order. Missing keys leave that field at
                                // its default.
                                Treatment treatment = new Treatment();
                                if (extra.getJSONObject(j).has("IDAsociacion") && !extra.getJSONObject(j).isNull("IDAsociacion"))
                                    treatment.setIdAsociacion(extra.getJSONObject(j).getString("IDAsociacion"));
                                if (extra.getJSONObject(j).has("AsociacionCodigo") && !extra.getJSONObject(j).isNull("AsociacionCodigo"))
                                    treatment.setCodigo(extra.getJSONObject(j).getString("AsociacionCodigo"));
                                if (extra.getJSONObject(j).has("AsociacionNombre") && !extra.getJSONObject(j).isNull("AsociacionNombre"))
                                    treatment.setNombre(extra.getJSONObject(j).getString("AsociacionNombre"));
                                AppState.asociaciones.add(treatment);
                            }
                        }

                        if (reference.equals("SelterixPrevisionesHorarios")){
                            for (int j = 0; j < extra.length(); j++) {
                                // Each schedule becomes an Area holding its code and display name,
                                // which is the type HorarioAdapter shows by name.
                                Area area = new Area();
                                if (extra.getJSONObject(j).has("PrevisionHorarioCodigo") && !extra.getJSONObject(j).isNull("PrevisionHorarioCodigo"))
                                    area.setHorarioCodigo(extra.getJSONObject(j).getString("PrevisionHorarioCodigo"));
                                if (extra.getJSONObject(j).has("PrevisionHorario") && !extra.getJSONObject(j).isNull("PrevisionHorario"))
                                    area.setName(extra.getJSONObject(j).getString("PrevisionHorario"));
                                AppState.horarios.add(area);
                            }
                        }
                    }
                    // Reached only when every row and every annex series parsed without an
                    // exception.
                    populateList();
                }
            } catch (JSONException e) {
                Log.e(TAG,"Error en JsonException, el error es  " + e.getMessage());
                // articulos is cleared so that a partly parsed response leaves no rows, which
                // means the isEmpty check that follows shows the empty state.
                AppState.articulos.clear();
                AppUtils.appState.hideContent();
                if (AppState.articulos.isEmpty()) {
                    AppUtils.appState.showEmptyState();
                }
            } catch (Exception e){
                Log.e(TAG, "El error es " + e.getMessage());
                AppUtils.appState.hideContent();
                AppUtils.appState.showEmptyState();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow, enabled in setupViews, behaves like the back button,
            // including the call to handleExit.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
