/*
 * Loads a per-association summary of delivery notes for the signed-in user and shows it as a list
 * under a totals header. onCreate sets the layout and shows a loading fragment, which is also
 * stored in AppUtils.appState. setupViews then hides the list and calls loadAsociaciones, which
 * builds the query from SessionHolder and runs a QueriesRequest that reports back to this
 * activity. onResponse parses the rows into the shared asociaciones list and the importeTotal
 * field and passes them to showAsociaciones. showAsociaciones binds the adapter, then either shows
 * the empty state or adds the header and a row click that opens the detail screen, while failures
 * and a non-OK status reach the empty state through the same appState object.
 */
package com.selterix.controllers.albaranesAsociaciones;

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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selterix.R;
import com.selterix.commons.utils.AppUtils;

import app.loading.LoadingFragment;
import app.loading.ErrorResponseHandler;
import lib.base.models.Asociacion;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.http.NetworkListener;
import app.api.QueriesRequest;
import app.core.session.SessionHolder;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen listing associations with their delivery-note totals. It loads them through QueriesRequest
 * and shows them with AsociacionesAdapter under a header that is not selectable.
 */
public class AlbaranesAsociacionesResumenActivity  extends AppCompatActivity implements NetworkListener
{
    private static final String TAG = AlbaranesAsociacionesResumenActivity.class.getName();
    private ArrayList<Asociacion> asociaciones;
    private ListView listView;
    private FragmentManager fragmentManager = getSupportFragmentManager();
    private LoadingFragment loadingFragment = new LoadingFragment();
    /**
     * The pattern groups thousands and keeps at most two decimals, with separators taken from the
     * default locale, so under an English locale 1234.567 formats as "1,234.57".
     */
    DecimalFormat decimalFormat = new DecimalFormat("###,###.##");
    private AsociacionesAdapter adapter;
    /**
     * Sum of every parsed "importe" in onResponse. It is shown in the header.
     */
    double importeTotal = 0;

    /**
     * Must run after setContentView, because it looks up the list in the inflated layout before
     * starting the load; the list stays hidden until showAsociaciones makes it visible.
     */
    private void setupViews() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setTitle("Suministros resumen asociados");

        asociaciones = new ArrayList<>();
        listView = (ListView) findViewById(R.id.lvsuministros);
        listView.setVisibility(View.GONE);

        loadAsociaciones();
    }

    private void showLoadingFragment() {
        AppUtils.isActive = false;
        AppUtils.isEnabled = false;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_load, loadingFragment);
        transaction.commit();
        // Stored globally so that showAsociaciones and onResponse can later call hideContent and
        // showEmptyState on this same fragment.
        AppUtils.appState = loadingFragment;
    }

    /**
     * The header is inflated with the list as layout parent but not attached, then added as
     * non-selectable, so each row's list position is one more than its index in asociaciones. For
     * 3 rows totalling 1500.5 it reads "... 3 asociados en total" and "1,500.5€".
     */
    private void addHeader(int cantidad, double importe) {
        ViewGroup tvHeader = (ViewGroup) getLayoutInflater().inflate(R.layout.header_generico_facturas_suministros, listView, false);
        ((TextView)tvHeader.findViewById(R.id.htvTotalFacturas)).setText("Mostrando resumen albaranes, " + cantidad + " asociados en total");
        ((TextView)tvHeader.findViewById(R.id.htvCabeceraImporte)).setText(decimalFormat.format(importe) + "€");
        ((TextView)tvHeader.findViewById(R.id.htvCabeceraFechas)).setVisibility(View.GONE);

        listView.addHeaderView(tvHeader, null, false);
    }

    /**
     * Takes the token, the query id stored under "SelterixAsociacionesResumen", the date range and
     * the warehouse from SessionHolder, so the session must already be populated when this screen
     * opens.
     */
    private void loadAsociaciones() {
        SessionHolder session = SessionHolder.instance;
        String[] proveedores;
        // The supplier list is split on commas but only its first entry is sent, so "12,34" sends
        // "12"; a value with no comma is sent whole.
        proveedores = session.data.user.proveedores.split(",");
        String userToken = session.session.user.token;

        RequestParams requestData = new RequestParams();
        NetworkTask loadSocios = new QueriesRequest();

        requestData.addParam("token", userToken);
        requestData.addParam("idquery", String.valueOf(session.session.user.queryIds.get("SelterixAsociacionesResumen")));
        // The session's fromDate and toDate bound the query as inicam and fincam.
        requestData.addParam("inicam",   session.appState.userData.fromDate);
        requestData.addParam("fincam",   session.appState.userData.toDate);
        requestData.addParam("proveedores", proveedores[0]);
        requestData.addParam("almacen", session.session.user.warehouse);

        // The request runs asynchronously, and the outcome comes back through onResponse or onError
        // on this activity.
        loadSocios.execute(requestData, this, ErrorResponseHandler.instance);

        // Diagnostic output only: the socios count and the built request URL.
        Log.e("SOCIOS:",session.data.user.socios.size()+"<-");
        Log.e("ASOCICACIONES-resumen", requestData.getUrl());
    }

    private void showAsociaciones(int cantidad, double importe) {
        // The list is made visible before the empty check so the adapter is attached in both
        // cases, and then hideContent is called on the fragment stored by showLoadingFragment.
        listView.setVisibility(View.VISIBLE);
        adapter = new AsociacionesAdapter(this, asociaciones);
        listView.setAdapter(adapter);
        AppUtils.appState.hideContent();

        // With no rows the list is hidden again, and neither the header nor the click listener is
        // installed.
        if (asociaciones.isEmpty()) {
            listView.setVisibility(View.GONE);
            AppUtils.appState.showEmptyState();
        } else {
            addHeader(cantidad, importe);
            // The "asociacion" extra carries the row's "codigo". The "importetotal" extra carries
            // the row's own "importe" text.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The header view takes position 0
                    AlbaranesAsociacionesResumenActivity.this.startActivity(new Intent(getApplicationContext(), AlbaranesAsociacionesDetalleActivity.class).putExtra("asociacion", asociaciones.get(position-1).code).putExtra("importetotal", asociaciones.get(position-1).amount).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                }
            });
        }
    }

    /**
     * Handles only String results from QueriesRequest. A status other than "OK" shows the empty
     * state instead of the list.
     */
    @Override
    public void onResponse(RequestParams requestData, Object result) {

        // Any other caller or result type leaves the screen in its loading state.
        if (requestData.isCaller(QueriesRequest.class)) {
            if (result instanceof String) {
                JSONObject response;
                try {
                    response = new JSONObject((String) result);
                    // A missing "status" key throws JSONException and ends in the same empty state
                    // through the catch below.
                    if (!response.getString("status").equals("OK")) {
                        AppUtils.appState.hideContent();
                        listView.setVisibility(View.GONE);
                        AppUtils.appState.showEmptyState();
                        return;
                    }

                    // Both "results" and its "data" array are required, and if either is absent
                    // the JSONException catch shows the empty state. The list is cleared before
                    // refilling so a second response replaces rows rather than appending them.
                    JSONArray albaranes = response.getJSONObject("results").getJSONArray("data");
                    asociaciones.clear();

                    for (int i = 0; i < albaranes.length(); i++) {

                        Asociacion item = new Asociacion();

                        // Each row's fields sit under a nested "row" object. A field that is
                        // absent or JSON null is skipped, leaving the item's value as Asociacion
                        // initialises it.
                        if (albaranes.getJSONObject(i).getJSONObject("row").has("id") && !albaranes.getJSONObject(i).getJSONObject("row").isNull("id")) {
                            String codigo = albaranes.getJSONObject(i).getJSONObject("row").getString("id");
                        }
                        // The code field carries the query's "codigo", which the adapter and the
                        // detail screen read back.
                        if (albaranes.getJSONObject(i).getJSONObject("row").has("codigo") && !albaranes.getJSONObject(i).getJSONObject("row").isNull("codigo")) {
                            item.code = albaranes.getJSONObject(i).getJSONObject("row").getString("codigo");
                        }
                        if (albaranes.getJSONObject(i).getJSONObject("row").has("nombre") && !albaranes.getJSONObject(i).getJSONObject("row").isNull("nombre")) {
                            item.name = albaranes.getJSONObject(i).getJSONObject("row").getString("nombre");
                        }
                        // The raw text is kept for display, and the same value is parsed and added
                        // to the total. A non-numeric importe throws NumberFormatException, which
                        // the final catch logs before showing the empty state instead of the list.
                        if (albaranes.getJSONObject(i).getJSONObject("row").has("importe") && !albaranes.getJSONObject(i).getJSONObject("row").isNull("importe")) {
                            item.amount = albaranes.getJSONObject(i).getJSONObject("row").getString("importe");
                            importeTotal += Double.parseDouble(albaranes.getJSONObject(i).getJSONObject("row").getString("importe"));
                        }

                        asociaciones.add(item);
                    }

                    // Kept in its own try so a missing "annex" or "extra" object is only logged
                    // and the list is still shown.
                    try {
                        response.getJSONObject("results").getJSONObject("annex").getJSONObject("extra");
                    } catch (Exception e) {
                        Log.e(TAG, "El error es " + e.getMessage());
                        e.printStackTrace();

                    }
                    // The count is the number of parsed rows, so an empty data array reaches
                    // showAsociaciones with 0 and ends in the empty state.
                    showAsociaciones(asociaciones.size(), importeTotal);

                } catch (JSONException e) {
                    Log.e(TAG, "Error en JsonException, el error es  " + e.getMessage());
                    AppUtils.appState.hideContent();
                    listView.setVisibility(View.GONE);
                    AppUtils.appState.showEmptyState();
                } catch (Exception x) {
                    Log.e(TAG, "El error es " + x.getMessage());
                    AppUtils.appState.hideContent();
                    listView.setVisibility(View.GONE);
                    AppUtils.appState.showEmptyState();
                }
            }
        }
    }

    @Override
    public void onError(RequestParams requestData, Exception error) {
        error.printStackTrace();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suministros);
        // Order matters: the loading fragment must be registered in AppUtils.appState before
        // setupViews starts the request whose response uses it.
        showLoadingFragment();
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
            // Home is the up arrow enabled in setupViews, and it behaves like the back button.
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
