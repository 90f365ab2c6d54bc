/*
 * Shows a summary list of activity records and opens a reception screen for the one tapped.
 * onCreate sets the layout, puts LoadingFragment into fl_load and stores it in AppUtils.appState.
 * It then calls initViews, which hides the list and sends a QueriesRequest built from session
 * data. The reply reaches onResponse, which rebuilds the shared activities list from the JSON rows
 * and calls populateList. populateList binds the adapter and, through AppUtils.appState, hides the
 * loading content; it then either shows the empty state or adds the campaign header and the tap
 * routing. The loading fragment must therefore be registered before any reply arrives.
 */
package com.selterix.controllers.actividad;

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
import com.selterix.controllers.recepciones.RecepcionesEntradaActivity;
import com.selterix.controllers.recepciones.RecepcionesFCVActivity;

import com.app.models.ActividadRecord;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.api.QueriesRequest;
import app.core.session.SessionHolder;
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;
import org.apache.commons.lang3.text.WordUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActividadResumenActivity extends AppCompatActivity implements NetworkListener {

    private static final String TAG = ActividadResumenActivity.class.getName();

    /**
     * The one list this screen reads and writes: onResponse clears and refills it, the adapter
     * built in populateList is given this same instance, and the click handler indexes into it.
     */
    private ArrayList<ActividadRecord> activities;

    /**
     * Taken while the activity object is constructed; showLoadingFragment uses it to place the
     * loading fragment in the fl_load container.
     */
    private FragmentManager fragmentManager = getSupportFragmentManager();
    private ListView listView;
    /**
     * After showLoadingFragment this instance is also reachable as AppUtils.appState, which is
     * what populateList calls hideContent and showEmptyState on.
     */
    private LoadingFragment loadingFragment = new LoadingFragment();
    /**
     * Replaced by a new adapter on every call to populateList.
     */
    private ActividadResumenAdapter adapter;

    /**
     * Runs from onCreate after setContentView, so the list view can be found. The list starts
     * hidden until populateList decides whether there is anything to show. The request is sent
     * last, after listView is assigned, because the reply path uses listView.
     */
    private void initViews() {
        // toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Actividad");

        activities = new ArrayList<>();

        listView = (ListView) findViewById(R.id.lvactividad);
        listView.setVisibility(View.GONE);

        requestActivities();

    }

    private void showLoadingFragment() {

        // Both shared flags are set to false before the loading fragment is put on screen.
        AppUtils.isActive = false;
        AppUtils.isEnabled = false;

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fl_load, loadingFragment);
        ft.commit();

        AppUtils.appState = loadingFragment;
    }

    /**
     * Adds a header showing the campaign name. The session's campaignName wins. When it is empty,
     * the name of the campaign at selectedCampaignIndex is lower-cased and passed through WordUtils.capitalize. Any
     * failure while reading the session, such as a null field or an index out of range, is
     * printed, and the header is still added with whatever text the layout gives it.
     */
    private void addCampaignHeader() {
        // Inflated against listView so it gets the list's layout parameters, but not attached;
        // addHeaderView below attaches it.
        ViewGroup headerView = (ViewGroup) getLayoutInflater()
                .inflate(R.layout.header_actividad_resumen, listView, false);
        TextView tvCamapaign = (TextView) headerView.findViewById(R.id.tvharcampana);

        String campana;
        try{
            if (SessionHolder.instance.state.settings.title.isEmpty()) {
                campana = WordUtils
                        .capitalize(SessionHolder.instance.appState.campaignData.campaigns
                                .get(SessionHolder.instance.appState.userData.selectedCampaignIndex)
                                .name.toLowerCase());
            } else {
                campana = SessionHolder.instance.state.settings.title;
            }
            tvCamapaign.setText(campana);
        } catch (Exception e) {
            e.printStackTrace();
        }



        // The third argument makes the header non-selectable. Because the header takes position 0,
        // each record sits one position lower in the list than its index in activities, and the
        // click handler undoes that shift.
        listView.addHeaderView(headerView, null, false);
    }

    /**
     * Builds the summary query from session state: the user token, the query id found under a
     * fixed key in the user's query id map, the supplier list, and the fromDate and toDate from
     * the user data. Passing this as the listener sends the reply to onResponse or onError.
     */
    private void requestActivities(){
        RequestParams params = new RequestParams();
        params.addParam("token", SessionHolder.instance.session.user.token);
        // The id is joined to an empty string, so a key absent from the map is sent as the text
        // null instead of failing here.
        params.addParam("idquery", ""+ SessionHolder.instance.session.user.queryIds.get("SelterixActividadResumen"));
        params.addParam("proveedores", SessionHolder.instance.data.user.proveedores);
        params.addParam("inicam", SessionHolder.instance.appState.userData.fromDate);
        params.addParam("fincam", SessionHolder.instance.appState.userData.toDate);
        NetworkTask task = new QueriesRequest();
        task.execute(params, this, ErrorResponseHandler.instance);
        // The parameters carry the session token, so only the URL is logged
        Log.e("url", params.getUrl());
    }

    /**
     * Called only from onResponse, once activities holds the parsed rows or has been cleared after
     * a parse failure. It shows the list, binds a fresh adapter over the same list and hides the
     * loading content. An empty list is hidden again and replaced by the empty state; otherwise
     * the header and the click routing are added.
     */
    private void populateList() {
        listView.setVisibility(View.VISIBLE);
        adapter = new ActividadResumenAdapter(this, activities);
        listView.setAdapter(adapter);
        AppUtils.appState.hideContent();
        // With no rows, the adapter is still set, but the list is hidden and no header or click
        // listener is attached.
        if (activities.isEmpty()){
            listView.setVisibility(View.GONE);
            AppUtils.appState.showEmptyState();
        } else {
            addCampaignHeader();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
                    // The list has a header row, so positions are shifted by one
                    pos = pos - 1;
                    // Routes by the record's state. ENTRADA and ENTRADO open the entry reception
                    // screen; VALORADO, FACTURADO and CLASIFICADO open the other reception screen;
                    // any other state opens nothing. Both targets get the same five extras:
                    // article code, id, series, number and the series-number text. For example, a
                    // tap at list position 3 reads activities.get(2).
                    switch (activities.get(pos).estado){
                        case "ENTRADA":
                        case "ENTRADO":
                            // With SINGLE_TOP, if the target screen is already on top of the task,
                            // it receives the new intent instead of a second copy being created.
                            startActivity(new Intent(getApplicationContext(),
                                    RecepcionesEntradaActivity.class)
                                    .putExtra("articuloCodigo", activities.get(pos).articuloCodigo)
                                            .putExtra("alid", activities.get(pos).id)
                                            .putExtra("alserie", activities.get(pos).serie)
                                            .putExtra("alnumero", activities.get(pos).numero)
                                            .putExtra("alsenumerotexto", activities.get(pos).serieNumeroTexto)
                                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                            break;
                        case "VALORADO":
                        case "FACTURADO":
                        case "CLASIFICADO":
                            startActivity(new Intent(getApplicationContext(),
                                    RecepcionesFCVActivity.class)
                                    .putExtra("articuloCodigo", activities.get(pos).articuloCodigo)
                                    .putExtra("alid", activities.get(pos).id)
                                    .putExtra("alserie", activities.get(pos).serie)
                                    .putExtra("alnumero", activities.get(pos).numero)
                                    .putExtra("alsenumerotexto", activities.get(pos).serieNumeroTexto)
                                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                            break;
                    }
                }
            });
        }


    }

    /**
     * Handles only QueriesRequest replies whose payload is a String; anything else is ignored. The
     * body must have status exactly "OK" and results.data as an array of objects, each holding a
     * row object. A missing results, data or row throws and sends the whole reply to the catch
     * below, which drops the rows and lets populateList show the empty state.
     */
    @Override
    public void onResponse(RequestParams requestParams, Object o) {
        if (requestParams.isCaller(QueriesRequest.class)) {
            if (o instanceof  String) {
                try {
                    // Leemos el objeto JSON que nos llegó codificado
                    String jsonText = o.toString();
                    JSONObject json = new JSONObject(jsonText);
                    // A status other than OK leaves activities untouched and never calls
                    // populateList, so the loading fragment stays in place.
                    if (json.getString("status").equals("OK")) {
                        JSONObject resultObject = json.getJSONObject("results");


                        JSONArray jsonArr = resultObject.getJSONArray("data");

                        // Cleared before filling, so a later reply replaces the earlier rows
                        // instead of adding to them.
                        activities.clear();

                        // One ActividadRecord is built per element of data, in the order the
                        // server sent them, which is also the display order.
                        for (int i=0; i < jsonArr.length(); i++){
                            ActividadRecord actividadRecord = new ActividadRecord();

                            // Each field is copied only when its key exists and is not JSON null;
                            // otherwise the record keeps that field's default from
                            // ActividadRecord.
                            if (jsonArr.getJSONObject(i).getJSONObject("row").has("ActividadDRID") && !jsonArr.getJSONObject(i).getJSONObject("row").isNull("ActividadDRID")) {
                                actividadRecord.id = jsonArr.getJSONObject(i).getJSONObject("row").getString("ActividadDRID");
                            }

                            if (jsonArr.getJSONObject(i).getJSONObject("row").has("ActividadSemana") && !jsonArr.getJSONObject(i).getJSONObject("row").isNull("ActividadSemana")) {
                                String actividadSemana = jsonArr.getJSONObject(i).getJSONObject("row").getString("ActividadSemana");
                            }
                            if (jsonArr.getJSONObject(i).getJSONObject("row").has("ActividadImagen") && !jsonArr.getJSONObject(i).getJSONObject("row").isNull("ActividadImagen")) {
                                actividadRecord.imagen = jsonArr.getJSONObject(i).getJSONObject("row").getString("ActividadImagen");
                            }
                            if (jsonArr.getJSONObject(i).getJSONObject("row").has("ActividadFechaEntrada") && !jsonArr.getJSONObject(i).getJSONObject("row").isNull("ActividadFechaEntrada")) {
                                actividadRecord.fechaEntrada = jsonArr.getJSONObject(i).getJSONObject("row").getString("ActividadFechaEntrada");
                            }
                            if (jsonArr.getJSONObject(i).getJSONObject("row").has("ActividadFechaClasificado") && !jsonArr.getJSONObject(i).getJSONObject("row").isNull("ActividadFechaClasificado")) {
                                actividadRecord.fechaClasificado = jsonArr.getJSONObject(i).getJSONObject("row").getString("ActividadFechaClasificado");
                            }
                            if (jsonArr.getJSONObject(i).getJSONObject("row").has("ActividadFechaValorado") && !jsonArr.getJSONObject(i).getJSONObject("row").isNull("ActividadFechaValorado")) {
                                actividadRecord.fechaValorado = jsonArr.getJSONObject(i).getJSONObject("row").getString("ActividadFechaValorado");
                            }
                            if (jsonArr.getJSONObject(i).getJSONObject("row").has("ActividadFechaFacturado") && !jsonArr.getJSONObject(i).getJSONObject("row").isNull("ActividadFechaFacturado")) {
                                actividadRecord.fechaFacturado = jsonArr.getJSONObject(i).getJSONObject("row").getString("ActividadFechaFacturado");
                            }
                            if (jsonArr.getJSONObject(i).getJSONObject("row").has("ActividadSerie") && !jsonArr.getJSONObject(i).getJSONObject("row").isNull("ActividadSerie")) {
                                actividadRecord.serie = jsonArr.getJSONObject(i).getJSONObject("row").getString("ActividadSerie");
                            }
                            if (jsonArr.getJSONObject(i).getJSONObject("row").has("ActividadNumero") && !jsonArr.getJSONObject(i).getJSONObject("row").isNull("ActividadNumero")) {
                                actividadRecord.numero = jsonArr.getJSONObject(i).getJSONObject("row").getString("ActividadNumero");
                            }
                            if (jsonArr.getJSONObject(i).getJSONObject("row").has("ActividadSerieNumeroTexto") && !jsonArr.getJSONObject(i).getJSONObject("row").isNull("ActividadSerieNumeroTexto")) {
                                actividadRecord.serieNumeroTexto = jsonArr.getJSONObject(i).getJSONObject("row").getString("ActividadSerieNumeroTexto");
                            }
                            if (jsonArr.getJSONObject(i).getJSONObject("row").has("ActividadArticuloCodigo") && !jsonArr.getJSONObject(i).getJSONObject("row").isNull("ActividadArticuloCodigo")) {
                                actividadRecord.articuloCodigo = jsonArr.getJSONObject(i).getJSONObject("row").getString("ActividadArticuloCodigo");
                            }
                            if (jsonArr.getJSONObject(i).getJSONObject("row").has("ActividadArticuloNombre") && !jsonArr.getJSONObject(i).getJSONObject("row").isNull("ActividadArticuloNombre")) {
                                actividadRecord.articuloNombre = jsonArr.getJSONObject(i).getJSONObject("row").getString("ActividadArticuloNombre");
                            }
                            if (jsonArr.getJSONObject(i).getJSONObject("row").has("ActividadMedida") && !jsonArr.getJSONObject(i).getJSONObject("row").isNull("ActividadMedida")) {
                                actividadRecord.medida = jsonArr.getJSONObject(i).getJSONObject("row").getString("ActividadMedida");
                            }
                            if (jsonArr.getJSONObject(i).getJSONObject("row").has("ActividadCantidadTexto") && !jsonArr.getJSONObject(i).getJSONObject("row").isNull("ActividadCantidadTexto")) {
                                actividadRecord.cantidadTexto = jsonArr.getJSONObject(i).getJSONObject("row").getString("ActividadCantidadTexto");
                            }
                            if (jsonArr.getJSONObject(i).getJSONObject("row").has("ActividadCantidadTotalTexto") && !jsonArr.getJSONObject(i).getJSONObject("row").isNull("ActividadCantidadTotalTexto")) {
                                actividadRecord.cantidadTotalTexto = jsonArr.getJSONObject(i).getJSONObject("row").getString("ActividadCantidadTotalTexto");
                            }
                            if (jsonArr.getJSONObject(i).getJSONObject("row").has("ActividadCantidadTotalValor") && !jsonArr.getJSONObject(i).getJSONObject("row").isNull("ActividadCantidadTotalValor")) {
                                String actividadCantidadTotalValor = jsonArr.getJSONObject(i).getJSONObject("row").getString("ActividadCantidadTotalValor");
                            }
                            if (jsonArr.getJSONObject(i).getJSONObject("row").has("ActividadBultosTexto") && !jsonArr.getJSONObject(i).getJSONObject("row").isNull("ActividadBultosTexto")) {
                                actividadRecord.bultosTexto = jsonArr.getJSONObject(i).getJSONObject("row").getString("ActividadBultosTexto");
                            }
                            if (jsonArr.getJSONObject(i).getJSONObject("row").has("ActividadBultosValor") && !jsonArr.getJSONObject(i).getJSONObject("row").isNull("ActividadBultosValor")) {
                                String actividadBultosValor = jsonArr.getJSONObject(i).getJSONObject("row").getString("ActividadBultosValor");
                            }
                            if (jsonArr.getJSONObject(i).getJSONObject("row").has("ActividadPorcentajeTexto") && !jsonArr.getJSONObject(i).getJSONObject("row").isNull("ActividadPorcentajeTexto")) {
                                actividadRecord.porcentajeTexto = jsonArr.getJSONObject(i).getJSONObject("row").getString("ActividadPorcentajeTexto");
                            }
                            if (jsonArr.getJSONObject(i).getJSONObject("row").has("ActividadPorcentajeValor") && !jsonArr.getJSONObject(i).getJSONObject("row").isNull("ActividadPorcentajeValor")) {
                                // Only the percentage is read as a number. It has its own try, so
                                // an unreadable value just prints its trace and leaves
                                // porcentajeValor at its default, while the rest of the row is
                                // kept. The adapter uses this number to decide whether the
                                // percentage text is shown.
                                try {
                                    actividadRecord.porcentajeValor = jsonArr.getJSONObject(i).getJSONObject("row").getDouble("ActividadPorcentajeValor");
                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            if (jsonArr.getJSONObject(i).getJSONObject("row").has("ActividadDestrioTexto") && !jsonArr.getJSONObject(i).getJSONObject("row").isNull("ActividadDestrioTexto")) {
                                String actividadDestrioTexto = jsonArr.getJSONObject(i).getJSONObject("row").getString("ActividadDestrioTexto");
                            }
                            if (jsonArr.getJSONObject(i).getJSONObject("row").has("ActividadDestrioTextoValor") && !jsonArr.getJSONObject(i).getJSONObject("row").isNull("ActividadDestrioTextoValor")) {
                                String actividadDestrioTextoValor = jsonArr.getJSONObject(i).getJSONObject("row").getString("ActividadDestrioTextoValor");
                            }
                            if (jsonArr.getJSONObject(i).getJSONObject("row").has("ActividadImporteTexto") && !jsonArr.getJSONObject(i).getJSONObject("row").isNull("ActividadImporteTexto")) {
                                actividadRecord.importeTexto = jsonArr.getJSONObject(i).getJSONObject("row").getString("ActividadImporteTexto");
                            }
                            if (jsonArr.getJSONObject(i).getJSONObject("row").has("ActividadImporteValor") && !jsonArr.getJSONObject(i).getJSONObject("row").isNull("ActividadImporteValor")) {
                                String actividadImporteValor = jsonArr.getJSONObject(i).getJSONObject("row").getString("ActividadImporteValor");
                            }
                            if (jsonArr.getJSONObject(i).getJSONObject("row").has("ActividadEstado") && !jsonArr.getJSONObject(i).getJSONObject("row").isNull("ActividadEstado")) {
                                // estado drives both the row layout chosen by the adapter and the
                                // screen opened on tap.
                                actividadRecord.estado = jsonArr.getJSONObject(i).getJSONObject("row").getString("ActividadEstado");
                            }

                            // Added even when most keys were absent, so a row object with none of
                            // the known keys still yields a record.
                            activities.add(actividadRecord);
                        }

                        // populateList runs once, after every row has been parsed.
                        populateList();

                    } else {

                        // Aquí manejar los posibles errores de la respuesta del servicio, tales como que ya no esté vigente la sesión, etc.
                    }
                } catch (Exception e) {
                    // On any failure, the rows parsed so far are discarded, so a partly read reply
                    // is never shown; populateList then takes its empty path.
                    Log.e(TAG, "El error es " + e.getMessage() );
                    e.printStackTrace();
                    activities.clear();
                    populateList();
                }
            }
        }
    }

    @Override
    public void onError(RequestParams requestParams, Exception e) {
        // Network errors are only printed. populateList is not called, so the list stays hidden
        // and the loading content is not hidden.
        e.printStackTrace();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first: showLoadingFragment needs the fl_load container, and
        // initViews looks up the list view.
        setContentView(R.layout.activity_actividad_resumen);

        // The loading fragment goes in before initViews sends the request, so AppUtils.appState
        // already points at it when populateList later uses it.
        showLoadingFragment();

        initViews();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // No menu is inflated; the method only defers to the default behaviour.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
                // Respond to the action bar's Up/Home button
            case android.R.id.home:

                // The Up arrow enabled in initViews acts like the back button.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
