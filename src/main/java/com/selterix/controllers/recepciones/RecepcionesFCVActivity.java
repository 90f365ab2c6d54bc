/*
 * Shows one delivery note's sampling rows in a list, with a header card whose layout depends on
 * the note's state. onCreate installs a loading fragment and publishes it through
 * AppUtils.appState, then setupViews sends a query built from session values and the launching
 * intent's extras. The reply comes back to onResponse, which turns each results.data row into an
 * AlbaranClasificado appended to the shared samples list and reads the header values from
 * results.annex.extra. showSamples binds an adapter over that list and, when rows exist, hands the
 * header values to addHeader. Taps on the header card and on rows both lead to openEntry, which
 * forwards the same five intent extras to the entry screen.
 */
package com.selterix.controllers.recepciones;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import farm.records.AlbaranClasificado;
import app.core.session.SessionHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements NetworkListener so the query request can report back to this activity through
 * onResponse or onError.
 */
public class RecepcionesFCVActivity extends AppCompatActivity implements NetworkListener {

    /**
     * Rebuilt by showSamples on each successful response and bound to the samples list and the
     * header state string.
     */
    private AlbaranesMuestreoAdapter adapter;
    /**
     * Created empty in setupViews before the request goes out and filled by onResponse, which
     * appends rows without clearing the list first.
     */
    private ArrayList<AlbaranClasificado> samples;
    private ListView listView;
    /**
     * Column titles above the rows stay hidden until showSamples has data to show.
     */
    private View columnHeader;
    /**
     * Used only by setupFragments to place the loader into the fl_load container.
     */
    private FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * Also published as AppUtils.appState, and showSamples reaches it through that static field
     * rather than through this one.
     */
    private LoadingFragment loader = new LoadingFragment();
    /**
     * Tag for the log line written when a response cannot be parsed.
     */
    private static final String TAG = RecepcionesFCVActivity.class.getName();

    /**
     * Copies the five extras from this activity's own launching intent, so the entry screen gets
     * the same note identity this screen was opened with. An absent extra comes through as null.
     * FLAG_ACTIVITY_SINGLE_TOP reuses the entry activity if it is already on top of the task
     * instead of stacking a second copy.
     */
    private void openEntry() {
        startActivity(new Intent(
                getApplicationContext(),
                RecepcionesEntradaActivity.class
        ).putExtra(
                "articuloCodigo",
                getIntent().getStringExtra("articuloCodigo")
        ).putExtra(
                "alid",
                getIntent().getStringExtra("alid")
        ).putExtra(
                "alserie",
                getIntent().getStringExtra("alserie")
        ).putExtra(
                "alnumero",
                getIntent().getStringExtra("alnumero")
        ).putExtra(
                "alsenumerotexto",
                getIntent().getStringExtra("alsenumerotexto")
        ).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    /**
     * Must run after setContentView because it looks views up by id. samples must exist before
     * requestSamples, since the response handler appends to it.
     */
    private void setupViews() {
        // Actionbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is built from the note's display text, e.g. "A-12" gives "Rec. A-12". A
        // missing extra gives "Rec. null", because Java concatenates null as that text.
        getSupportActionBar().setTitle(
                "Rec. " + getIntent().getStringExtra("alsenumerotexto")
        );

        // Valores
        samples = new ArrayList<>();
        listView = (ListView) findViewById(R.id.lventradamuestreo);
        columnHeader = findViewById(R.id.aaeviewcolumn);
        // INVISIBLE keeps the column row's space in the layout while it is hidden, so the list
        // does not shift when showSamples reveals it.
        columnHeader.setVisibility(View.INVISIBLE);
        // The request is sent last, so the list view and column header are already in place when
        // onResponse runs.
        requestSamples();
    }

    /**
     * Must run before setupViews so that AppUtils.appState points at this screen's loader before
     * any response can arrive.
     */
    private void setupFragments() {
        // Both shared AppUtils flags are reset to false whenever this screen is created.
        AppUtils.isActive = false;
        AppUtils.isEnabled = false;

        // Add the loader
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment fl_load already holds and puts the loader there, so
        // only one loader is shown.
        fragmentTransaction.replace(R.id.fl_load, loader);
        fragmentTransaction.commit();
        // showSamples calls hideContent and showEmptyState through this static reference, not
        // through the loader field.
        AppUtils.appState = loader;
    }

    /**
     * Builds the header card for the note and attaches it above the rows. The first switch chooses
     * the layout from the state string and returns early for any other state, including the empty
     * string onResponse uses when the state is absent. In that case the list shows rows with no
     * header and no row click listener, because both are set at the end of this method. The second
     * switch then fills the fields that differ by state, and the rest is shared by both layouts.
     */
    private void addHeader(
            String CalidadAvisoID, String CalidadAvisoMensaje, String CalidadAvisoFecha,
            String AlbaranMuestreoCabeceraID, String AlbaranMuestreoCabeceraSerie,
            String AlbaranMuestreoCabeceraNumero, String AlbaranMuestreoCabeceraEntrada,
            String AlbaranMuestreoCabeceraProveedor, String AlbaranMuestreoCabeceraSemana,
            String AlbaranMuestreoCabeceraFechaTexto, String AlbaranMuestreoCabeceraClasificadoFechaTexto,
            String AlbaranMuestreoCabeceraValoradoFechaTexto, String AlbaranMuestreoCabeceraFechaValor,
            String AlbaranMuestreoCabeceraCodigo, String AlbaranMuestreoCabeceraNombre,
            String AlbaranMuestreoCabeceraImagen, String AlbaranMuestreoCabeceraCantidad,
            String AlbaranMuestreoCabeceraImporteTexto, double AlbaranMuestreoCabeceraImporteValor,
            int AlbaranMuestreoCabeceraPorcentajeValor, String AlbaranMuestreoCabeceraPorcentajeTexto,
            String AlbaranMuestreoCabeceraUnidadesMedida, String AlbaranMuestreoCabeceraFinca,
            String fechaMuestreo1, String fechaMuestreo2,
            double AlbaranMuestreoCabeceraTotalesValor, String AlbaranMuestreoCabeceraTotalesTexto,
            String AlbaranMuestreoCabeceraEstado
    ){
        // Declared final and assigned once per branch, so the anonymous listeners below can reach
        // the inflated view.
        final ViewGroup headerView;
        LayoutInflater inflater = getLayoutInflater();
        switch (AlbaranMuestreoCabeceraEstado){
            case "CLASIFICADO":
                // Inflated with the list as parent but not attached (false), so the list's layout
                // params apply and addHeaderView attaches it later.
                headerView = (ViewGroup) inflater.inflate(
                        R.layout.header_albaranes_clasificado, listView, false
                );
                break;
            case "VALORADO":
            case "FACTURADO":
                headerView = (ViewGroup) inflater.inflate(
                        R.layout.header_albaranes_valorado_facturado, listView, false
                );
                break;
            default:
                // Unknown states get no header at all; nothing below runs.
                headerView = null;
                return;
        }

        // Status tag
        TextView tvStatus = (TextView) headerView.findViewById(R.id.tvestado);
        // Turns the upper-case state into title case for the badge, e.g. "VALORADO" becomes
        // "Valorado". WordUtils capitalizes the first letter of each space-separated word.
        tvStatus.setText(org.apache.commons.lang3.text.WordUtils.capitalize(AlbaranMuestreoCabeceraEstado.toLowerCase()));

        // Extra references
        View step              = headerView.findViewById(R.id.haeetapa);
        TextView dateEntrance  = (TextView) headerView.findViewById(R.id.hamfechaEntrada);
        TextView dateSampling  = (TextView) headerView.findViewById(R.id.hamfechaMuestreo);

        // Configure the view
        switch (AlbaranMuestreoCabeceraEstado) {
            case "VALORADO":
            case "FACTURADO":
                // Fechas
                dateEntrance.setText(AlbaranMuestreoCabeceraClasificadoFechaTexto);
                dateSampling.setText(AlbaranMuestreoCabeceraValoradoFechaTexto);
                // Importe
                TextView hamcantidadd  = (TextView) headerView.findViewById(R.id.tvhamcantidadd);
                // Quantity and unit are joined with a space into one view, e.g. "1200" and "kg"
                // give "1200 kg".
                hamcantidadd.setText(
                        AlbaranMuestreoCabeceraCantidad + " " +
                        AlbaranMuestreoCabeceraUnidadesMedida
                );
                TextView hamimporte = (TextView) headerView.findViewById(R.id.hamimporte);
                hamimporte.setText(AlbaranMuestreoCabeceraImporteTexto);
                // Theme green
                tvStatus.setBackgroundResource(R.drawable.background_title_green);
                step.setBackgroundResource(R.drawable.circle_verde);
                break;
            case "CLASIFICADO":
                // Fechas
                dateEntrance.setText(AlbaranMuestreoCabeceraFechaTexto);
                dateSampling.setText(fechaMuestreo1);
                // Cantidad
                TextView hamcantidad  = (TextView) headerView.findViewById(R.id.hamcantidad);
                // Unlike the valued layout, the classified layout keeps quantity and unit in two
                // separate views, hamcantidad and hamunidad.
                hamcantidad.setText(AlbaranMuestreoCabeceraCantidad);
                // Theme orange
                tvStatus.setBackgroundResource(R.drawable.background_title_orange);
                step.setBackgroundResource(R.drawable.circle_naranja);
                // Items
                TextView hamunidad = (TextView) headerView.findViewById(R.id.hamunidad);
                hamunidad.setText(AlbaranMuestreoCabeceraUnidadesMedida);
                break;
            // Not reached, since the first switch already returned for states other than these
            // three.
            default:
                // TODO: Hide components?
        }

        // Load the image
        if (!AlbaranMuestreoCabeceraImagen.isEmpty()) {
            ImageView hamimagen  = (ImageView) headerView.findViewById(R.id.hamimagen);
            com.squareup.picasso.RequestCreator image_request = com.squareup.picasso.Picasso.with(getApplicationContext())
                    .load(AlbaranMuestreoCabeceraImagen);
            // Picasso shows the picture drawable if loading fails, fits the image to the view's
            // bounds and scales it inside them, keeping its aspect ratio.
            image_request.error(R.drawable.picture);
            image_request.fit();
            image_request.centerInside();
            image_request.into(hamimagen);
        }

        // Display member
        TextView hamproveedor = (TextView) headerView.findViewById(R.id.hamsocio);
        // The member label is fixed text plus the provider value, e.g. "Socio 345". An absent
        // value gives just "Socio ", because onResponse defaults it to an empty string.
        hamproveedor.setText("Socio " + AlbaranMuestreoCabeceraProveedor);

        // Display extra data
        TextView hamfinca  = (TextView) headerView.findViewById(R.id.hamfinca);
        // Same pattern for the farm, e.g. "Finca Norte".
        hamfinca.setText("Finca " + AlbaranMuestreoCabeceraFinca);

        TextView hamalbaranentrada  = (TextView) headerView.findViewById(R.id.hampesado);
        hamalbaranentrada.setText(AlbaranMuestreoCabeceraEntrada);

        // Load product
        TextView hamarticulo = (TextView) headerView.findViewById(R.id.hamproducto);
        // The product name is lower-cased and then title-cased, e.g. "TOMATE CHERRY" becomes
        // "Tomate Cherry".
        hamarticulo.setText(org.apache.commons.lang3.text.WordUtils.capitalize(AlbaranMuestreoCabeceraNombre.toLowerCase()));

        // Información sobre el reparto
        TextView hamreparto = (TextView) headerView.findViewById(R.id.hamreparto);
        // The share line is shown only for a percentage strictly between 0 and 100. 0, the default
        // when absent, and 100 both hide it with GONE. Example: 40, "40%", "3.000" and "kg" give
        // "Reparto 40% de 3.000 kg".
        if (
                AlbaranMuestreoCabeceraPorcentajeValor > 0 &&
                AlbaranMuestreoCabeceraPorcentajeValor < 100
        ) {
            hamreparto.setText(
                    "Reparto " +
                    AlbaranMuestreoCabeceraPorcentajeTexto + " de " +
                    AlbaranMuestreoCabeceraTotalesTexto + " " +
                    AlbaranMuestreoCabeceraUnidadesMedida
            );
        } else hamreparto.setVisibility(View.GONE);

        // Aviso
        if (!CalidadAvisoMensaje.isEmpty()) {
            TextView hamavisoRow = (TextView) headerView.findViewById(R.id.hamavisoRow);
            hamavisoRow.setVisibility(View.VISIBLE);
            hamavisoRow.setText(CalidadAvisoMensaje);
            // Opens the warning screen with the note number from this activity's intent and the
            // product, farm, message and date captured from this call's parameters.
            hamavisoRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(
                            new Intent(
                                    getApplicationContext(),
                                    RecepcionesAvisoActivity.class
                            ).putExtra(
                                    "alnumero",
                                    getIntent().getStringExtra("alnumero")
                            ).putExtra(
                                    "articulonombre",
                                    AlbaranMuestreoCabeceraNombre
                            ).putExtra(
                                    "albaranfinca",
                                    AlbaranMuestreoCabeceraFinca
                            ).putExtra(
                                    "calidadavisomensaje",
                                    CalidadAvisoMensaje
                            ).putExtra(
                                    "calidadavisofecha",
                                    CalidadAvisoFecha
                            )
                    );
                }
            });
        }

        // Open item
        RelativeLayout rlham = (RelativeLayout) headerView.findViewById(R.id.rlham);
        rlham.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEntry();
            }
        });

        // Attach header
        listView.addHeaderView(headerView, null, false);
        // Every row opens the same entry screen. position and id are not used, so the header
        // offset in positions does not matter here.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openEntry();
            }
        });
    }

    /**
     * Builds the query from three sources: the session token and query id, the session's date
     * range and provider list, and the article and note identifiers from the launching intent.
     * Missing intent extras are passed on as null.
     */
    private void requestSamples(){
        RequestParams params = new RequestParams();
        NetworkTask request = new QueriesRequest();
            // The query id is taken from the user's queryIds by the key SelterixAlbaranMuestreo.
            // Appending an empty string turns it into text for the parameter.
            params.addParam(
                    "token",
                    SessionHolder.instance.session.user.token
            ); params.addParam(
                    "idquery",
                    SessionHolder.instance.session.user.queryIds.get("SelterixAlbaranMuestreo") + ""
            ); params.addParam(
                    "inicam",
                    SessionHolder.instance.appState.userData.fromDate
            ); params.addParam(
                    "fincam",
                    SessionHolder.instance.appState.userData.toDate
            ); params.addParam(
                    "proveedores",
                    SessionHolder.instance.data.user.proveedores
            ); params.addParam(
                    "articulo",
                    getIntent().getStringExtra("articuloCodigo")
            ); params.addParam(
                    "idalbaran",
                    getIntent().getStringExtra("alid")
            ); params.addParam(
                    "serie",
                    getIntent().getStringExtra("alserie")
            ); params.addParam(
                    "numero",
                    getIntent().getStringExtra("alnumero")
            );
        // The request reports back to this activity as listener. ErrorResponseHandler.instance is
        // passed alongside as a second handler.
        request.execute(params, this, ErrorResponseHandler.instance);
    }

    /**
     * Runs only after a response with status OK has been parsed. The adapter is bound before the
     * header decision, so rows appear even when addHeader finds an unknown state and adds no
     * header.
     */
    private void showSamples(
            String CalidadAvisoID, String CalidadAvisoMensaje, String CalidadAvisoFecha,
            String AlbaranMuestreoCabeceraID, String AlbaranMuestreoCabeceraSerie,
            String AlbaranMuestreoCabeceraNumero, String AlbaranMuestreoCabeceraEntrada,
            String AlbaranMuestreoCabeceraProveedor, String AlbaranMuestreoCabeceraSemana,
            String AlbaranMuestreoCabeceraFechaTexto, String AlbaranMuestreoCabeceraClasificadoFechaTexto,
            String AlbaranMuestreoCabeceraValoradoFechaTexto, String AlbaranMuestreoCabeceraFechaValor,
            String AlbaranMuestreoCabeceraCodigo, String AlbaranMuestreoCabeceraNombre,
            String AlbaranMuestreoCabeceraImagen, String AlbaranMuestreoCabeceraCantidad,
            String AlbaranMuestreoCabeceraImporteTexto, double AlbaranMuestreoCabeceraImporteValor,
            int AlbaranMuestreoCabeceraPorcentajeValor, String AlbaranMuestreoCabeceraPorcentajeTexto,
            String AlbaranMuestreoCabeceraUnidadesMedida, String AlbaranMuestreoCabeceraFinca,
            String fechaMuestreo1, String fechaMuestreo2,
            double AlbaranMuestreoCabeceraTotalesValor, String AlbaranMuestreoCabeceraTotalesTexto,
            String AlbaranMuestreoCabeceraEstado
    ) {
        // Show the columns
        columnHeader.setVisibility(View.VISIBLE);

        // Load the adapter
        adapter = new AlbaranesMuestreoAdapter(this, samples, AlbaranMuestreoCabeceraEstado);
        listView.setAdapter(adapter);

        // Update the main state
        AppUtils.appState.hideContent();
        // With no rows, the empty state is shown and addHeader never runs, so there is no header
        // and no row click listener.
        if(samples.isEmpty())
            AppUtils.appState.showEmptyState();
        else addHeader(
                CalidadAvisoID,
                CalidadAvisoMensaje,
                CalidadAvisoFecha,
                AlbaranMuestreoCabeceraID,
                AlbaranMuestreoCabeceraSerie,
                AlbaranMuestreoCabeceraNumero,
                AlbaranMuestreoCabeceraEntrada,
                AlbaranMuestreoCabeceraProveedor,
                AlbaranMuestreoCabeceraSemana,
                AlbaranMuestreoCabeceraFechaTexto,
                AlbaranMuestreoCabeceraClasificadoFechaTexto,
                AlbaranMuestreoCabeceraValoradoFechaTexto,
                AlbaranMuestreoCabeceraFechaValor,
                AlbaranMuestreoCabeceraCodigo,
                AlbaranMuestreoCabeceraNombre,
                AlbaranMuestreoCabeceraImagen,
                AlbaranMuestreoCabeceraCantidad,
                AlbaranMuestreoCabeceraImporteTexto,
                AlbaranMuestreoCabeceraImporteValor,
                AlbaranMuestreoCabeceraPorcentajeValor,
                AlbaranMuestreoCabeceraPorcentajeTexto,
                AlbaranMuestreoCabeceraUnidadesMedida,
                AlbaranMuestreoCabeceraFinca,
                fechaMuestreo1,
                fechaMuestreo2,
                AlbaranMuestreoCabeceraTotalesValor,
                AlbaranMuestreoCabeceraTotalesTexto,
                AlbaranMuestreoCabeceraEstado
        );
    }

    /**
     * Only string replies from a QueriesRequest are handled. Any other caller or reply type is
     * ignored, and so is a status other than OK, in which case the loader is left as it is. The
     * parse runs in two stages: first the rows into samples, then the header values from
     * annex.extra, and only then the UI update.
     */
    @Override
    public void onResponse(RequestParams params, Object response) {
        // isCaller is checked first so that replies from other request types sent with other
        // params do not reach this parser.
        if (params.isCaller(QueriesRequest.class) && response instanceof String) {
            try {
                // A reply that is not valid JSON throws here and is handled by the outer catch,
                // which only logs it.
                JSONObject serverResponse = new JSONObject((String)response);
                if (serverResponse.getString("status").equals("OK")) {
                    // Obtenemos el array de datos clasificados
                    JSONArray data = serverResponse.getJSONObject("results").getJSONArray("data");
                    for (int i = 0; i< data.length(); i++) {
                        final AlbaranClasificado albaran = new AlbaranClasificado();
                        // Each field is copied only when its key is present and not JSON null, so
                        // absent fields keep the AlbaranClasificado defaults.
                        if (
                                data.getJSONObject(i).getJSONObject("row").has("AlbaranMuestreoCodigo") &&
                                !data.getJSONObject(i).getJSONObject("row").isNull("AlbaranMuestreoCodigo")
                        ) {
                            data.getJSONObject(i).getJSONObject("row").getString("AlbaranMuestreoCodigo");
                        }
                        if (
                                data.getJSONObject(i).getJSONObject("row").has("AlbaranMuestreoCalibre") &&
                                !data.getJSONObject(i).getJSONObject("row").isNull("AlbaranMuestreoCalibre")
                        ) {
                            // getString also accepts numbers and returns their text, so numeric
                            // sizes from the server come through as strings.
                            albaran.calibre =
                                    data.getJSONObject(i).getJSONObject("row").getString("AlbaranMuestreoCalibre");
                        }
                        if (
                                data.getJSONObject(i).getJSONObject("row").has("AlbaranMuestreoCalibreCantidad") &&
                                !data.getJSONObject(i).getJSONObject("row").isNull("AlbaranMuestreoCalibreCantidad")
                        ) {
                            albaran.cantidad =
                                    data.getJSONObject(i).getJSONObject("row").getString("AlbaranMuestreoCalibreCantidad");
                        }
                        if (
                                data.getJSONObject(i).getJSONObject("row").has("AlbaranMuestreoCalibrePorcentajeValor") &&
                                !data.getJSONObject(i).getJSONObject("row").isNull("AlbaranMuestreoCalibrePorcentajeValor")
                        ) {
                            data.getJSONObject(i).getJSONObject("row").getString("AlbaranMuestreoCalibrePorcentajeValor");
                        }
                        if (
                                data.getJSONObject(i).getJSONObject("row").has("AlbaranMuestreoCalibrePorcentajeTexto") &&
                                !data.getJSONObject(i).getJSONObject("row").isNull("AlbaranMuestreoCalibrePorcentajeTexto")
                        ) {
                            albaran.porcentajetexto =
                                    data.getJSONObject(i).getJSONObject("row").getString("AlbaranMuestreoCalibrePorcentajeTexto");
                        }
                        if (
                                data.getJSONObject(i).getJSONObject("row").has("AlbaranMuestreoUnidadesMedida") &&
                                !data.getJSONObject(i).getJSONObject("row").isNull("AlbaranMuestreoUnidadesMedida")
                        ) {
                            albaran.unidades =
                                    data.getJSONObject(i).getJSONObject("row").getString("AlbaranMuestreoUnidadesMedida");
                        }
                        if (
                                data.getJSONObject(i).getJSONObject("row").has("AlbaranMuestreoCalibreDestrio") &&
                                !data.getJSONObject(i).getJSONObject("row").isNull("AlbaranMuestreoCalibreDestrio")
                        ) {
                            albaran.destrio =
                                    data.getJSONObject(i).getJSONObject("row").getString("AlbaranMuestreoCalibreDestrio");
                        }
                        if (
                                data.getJSONObject(i).getJSONObject("row").has("AlbaranMuestreoCalibreSinDestrioValor") &&
                                !data.getJSONObject(i).getJSONObject("row").isNull("AlbaranMuestreoCalibreSinDestrioValor")
                        ) {
                            // getDouble throws if the value is neither a number nor numeric text.
                            // It has no local try, so the outer catch would abandon the whole
                            // response, including the rows already appended.
                            albaran.pesovalor =
                                    data.getJSONObject(i).getJSONObject("row").getDouble("AlbaranMuestreoCalibreSinDestrioValor");
                        }
                        // Importe texto
                        if (
                                data.getJSONObject(i).getJSONObject("row").has("AlbaranMuestreoImporteTexto") &&
                                !data.getJSONObject(i).getJSONObject("row").isNull("AlbaranMuestreoImporteTexto")
                        ) {
                            data.getJSONObject(i).getJSONObject("row").getString("AlbaranMuestreoImporteTexto");
                        }
                        // Importe valor
                        if (
                                data.getJSONObject(i).getJSONObject("row").has("AlbaranMuestreoImporteValor") &&
                                !data.getJSONObject(i).getJSONObject("row").isNull("AlbaranMuestreoImporteValor")
                        ) {
                            // This field has its own try, so a non-numeric amount only leaves
                            // importe at its default and the row is still added.
                            try {
                                albaran.importe =
                                        data.getJSONObject(i).getJSONObject("row").getDouble("AlbaranMuestreoImporteValor");
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        // Otros campos
                        if (
                                data.getJSONObject(i).getJSONObject("row").has("AlbaranMuestreoEstado") &&
                                !data.getJSONObject(i).getJSONObject("row").isNull("AlbaranMuestreoEstado")
                        ) {
                            data.getJSONObject(i).getJSONObject("row").getString("AlbaranMuestreoEstado");
                        }

                        // Every row is appended, even one with none of the expected keys, so the
                        // list count always matches data.length().
                        samples.add(albaran);
                    }

                    // Load extra values of the query
                    JSONObject extra = serverResponse.getJSONObject("results").getJSONObject("annex").getJSONObject("extra");

                    // Every header string defaults to an empty string rather than null, so
                    // addHeader's isEmpty checks and concatenations always receive text.
                    String CalidadAvisoID = "";
                    if(
                            extra.has("IDCalidadAviso") &&
                            !extra.isNull("IDCalidadAviso")
                    ) { CalidadAvisoID = extra.getString("IDCalidadAviso"); }

                    String CalidadAvisoMensaje = "";
                    if(
                            extra.has("CalidadAvisoMensaje") &&
                            !extra.isNull("CalidadAvisoMensaje")
                    ) { CalidadAvisoMensaje = extra.getString("CalidadAvisoMensaje"); }

                    String CalidadAvisoFecha = "";
                    if(
                            extra.has("CalidadAvisoFecha") &&
                            !extra.isNull("CalidadAvisoFecha")
                    ) { CalidadAvisoFecha = extra.getString("CalidadAvisoFecha"); }

                    String AlbaranMuestreoCabeceraID = "";
                    if(
                            extra.has("AlbaranMuestreoCabeceraID") &&
                            !extra.isNull("AlbaranMuestreoCabeceraID")
                    ) { AlbaranMuestreoCabeceraID = extra.getString("AlbaranMuestreoCabeceraID"); }

                    String AlbaranMuestreoCabeceraSerie = "";
                    if(
                            extra.has("AlbaranMuestreoCabeceraSerie") &&
                            !extra.isNull("AlbaranMuestreoCabeceraSerie")
                    ) { AlbaranMuestreoCabeceraSerie = extra.getString("AlbaranMuestreoCabeceraSerie"); }

                    String AlbaranMuestreoCabeceraNumero = "";
                    if(
                            extra.has("AlbaranMuestreoCabeceraNumero") &&
                            !extra.isNull("AlbaranMuestreoCabeceraNumero")
                    ) { AlbaranMuestreoCabeceraNumero = extra.getString("AlbaranMuestreoCabeceraNumero"); }

                    String AlbaranMuestreoCabeceraEntrada = "";
                    if(
                            extra.has("AlbaranMuestreoCabeceraEntrada") &&
                            !extra.isNull("AlbaranMuestreoCabeceraEntrada")
                    ) { AlbaranMuestreoCabeceraEntrada = extra.getString("AlbaranMuestreoCabeceraEntrada"); }

                    String AlbaranMuestreoCabeceraProveedor = "";
                    if(
                            extra.has("AlbaranMuestreoCabeceraProveedor") &&
                            !extra.isNull("AlbaranMuestreoCabeceraProveedor")
                    ) { AlbaranMuestreoCabeceraProveedor = extra.getString("AlbaranMuestreoCabeceraProveedor"); }

                    String AlbaranMuestreoCabeceraSemana = "";
                    if(
                            extra.has("AlbaranMuestreoCabeceraSemana") &&
                            !extra.isNull("AlbaranMuestreoCabeceraSemana")
                    ) { AlbaranMuestreoCabeceraSemana = extra.getString("AlbaranMuestreoCabeceraSemana"); }

                    String AlbaranMuestreoCabeceraFechaTexto = "";
                    if(
                            extra.has("AlbaranMuestreoCabeceraFechaTexto") &&
                            !extra.isNull("AlbaranMuestreoCabeceraFechaTexto")
                    ) { AlbaranMuestreoCabeceraFechaTexto = extra.getString("AlbaranMuestreoCabeceraFechaTexto"); }

                    String AlbaranMuestreoCabeceraClasificadoFechaTexto = "";
                    if(
                            extra.has("AlbaranMuestreoCabeceraClasificadoFechaTexto") &&
                            !extra.isNull("AlbaranMuestreoCabeceraClasificadoFechaTexto")
                    ) { AlbaranMuestreoCabeceraClasificadoFechaTexto = extra.getString("AlbaranMuestreoCabeceraClasificadoFechaTexto"); }

                    String AlbaranMuestreoCabeceraValoradoFechaTexto = "";
                    if(
                            extra.has("AlbaranMuestreoCabeceraValoradoFechaTexto") &&
                            !extra.isNull("AlbaranMuestreoCabeceraValoradoFechaTexto")
                    ) { AlbaranMuestreoCabeceraValoradoFechaTexto = extra.getString("AlbaranMuestreoCabeceraValoradoFechaTexto"); }

                    String AlbaranMuestreoCabeceraFechaValor = "";
                    if(
                            extra.has("AlbaranMuestreoCabeceraFechaValor") &&
                            !extra.isNull("AlbaranMuestreoCabeceraFechaValor")
                    ) { AlbaranMuestreoCabeceraFechaValor = extra.getString("AlbaranMuestreoCabeceraFechaValor"); }

                    String AlbaranMuestreoCabeceraCodigo = "";
                    if(
                            extra.has("AlbaranMuestreoCabeceraCodigo") &&
                            !extra.isNull("AlbaranMuestreoCabeceraCodigo")
                    ) { AlbaranMuestreoCabeceraCodigo = extra.getString("AlbaranMuestreoCabeceraCodigo"); }

                    String AlbaranMuestreoCabeceraNombre = "";
                    if(
                            extra.has("AlbaranMuestreoCabeceraNombre") &&
                            !extra.isNull("AlbaranMuestreoCabeceraNombre")
                    ) { AlbaranMuestreoCabeceraNombre = extra.getString("AlbaranMuestreoCabeceraNombre"); }

                    String AlbaranMuestreoCabeceraImagen = "";
                    if(
                            extra.has("AlbaranMuestreoCabeceraImagen") &&
                            !extra.isNull("AlbaranMuestreoCabeceraImagen")
                    ) { AlbaranMuestreoCabeceraImagen = extra.getString("AlbaranMuestreoCabeceraImagen"); }

                    String AlbaranMuestreoCabeceraCantidad = "";
                    if(
                            extra.has("AlbaranMuestreoCabeceraCantidad") &&
                            !extra.isNull("AlbaranMuestreoCabeceraCantidad")
                    ) { AlbaranMuestreoCabeceraCantidad = extra.getString("AlbaranMuestreoCabeceraCantidad"); }

                    String AlbaranMuestreoCabeceraImporteTexto = "";
                    if(
                            extra.has("AlbaranMuestreoCabeceraImporteTexto") &&
                            !extra.isNull("AlbaranMuestreoCabeceraImporteTexto")
                    ) { AlbaranMuestreoCabeceraImporteTexto = extra.getString("AlbaranMuestreoCabeceraImporteTexto"); }

                    // A numeric default of 0.0 stays in place when the key is absent. The local
                    // try also keeps it when the value is not numeric.
                    double AlbaranMuestreoCabeceraImporteValor = 0.0;
                    if(
                            extra.has("AlbaranMuestreoCabeceraImporteValor") &&
                            !extra.isNull("AlbaranMuestreoCabeceraImporteValor")
                    ) {
                        try {
                            AlbaranMuestreoCabeceraImporteValor = extra.getDouble("AlbaranMuestreoCabeceraImporteValor");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // getInt has no local try, so a non-numeric percentage aborts the whole
                    // response through the outer catch. The default 0 hides the share line in
                    // addHeader.
                    int AlbaranMuestreoCabeceraPorcentajeValor = 0;
                    if(
                            extra.has("AlbaranMuestreoCabeceraPorcentajeValor") &&
                            !extra.isNull("AlbaranMuestreoCabeceraPorcentajeValor")
                    ) { AlbaranMuestreoCabeceraPorcentajeValor = extra.getInt("AlbaranMuestreoCabeceraPorcentajeValor"); }

                    // The "0%" default is only ever paired with a 0 percentage, which addHeader
                    // does not display.
                    String AlbaranMuestreoCabeceraPorcentajeTexto = "0%";
                    if(
                            extra.has("AlbaranMuestreoCabeceraPorcentajeTexto") &&
                            !extra.isNull("AlbaranMuestreoCabeceraPorcentajeTexto")
                    ) { AlbaranMuestreoCabeceraPorcentajeTexto = extra.getString("AlbaranMuestreoCabeceraPorcentajeTexto"); }

                    String AlbaranMuestreoCabeceraUnidadesMedida = "";
                    if(
                            extra.has("AlbaranMuestreoCabeceraUnidadesMedida") &&
                            !extra.isNull("AlbaranMuestreoCabeceraUnidadesMedida")
                    ) { AlbaranMuestreoCabeceraUnidadesMedida = extra.getString("AlbaranMuestreoCabeceraUnidadesMedida"); }

                    String AlbaranMuestreoCabeceraFinca = "";
                    if(
                            extra.has("AlbaranMuestreoCabeceraFinca") &&
                            !extra.isNull("AlbaranMuestreoCabeceraFinca")
                    ) { AlbaranMuestreoCabeceraFinca = extra.getString("AlbaranMuestreoCabeceraFinca"); }

                    // Both sampling-date values are read from the same key, so they always hold
                    // the same text. addHeader shows the first one in the classified header.
                    String AlbaranMuestreoCabeceraFechaMuestreoTexto_1 = "";
                    if(
                            extra.has("AlbaranMuestreoCabeceraFechaMuestreoTexto") &&
                            !extra.isNull("AlbaranMuestreoCabeceraFechaMuestreoTexto")
                    ) { AlbaranMuestreoCabeceraFechaMuestreoTexto_1 = extra.getString("AlbaranMuestreoCabeceraFechaMuestreoTexto"); }

                    String AlbaranMuestreoCabeceraFechaMuestreoTexto_2 = "";
                    if(
                            extra.has("AlbaranMuestreoCabeceraFechaMuestreoTexto") &&
                            !extra.isNull("AlbaranMuestreoCabeceraFechaMuestreoTexto")
                    ) { AlbaranMuestreoCabeceraFechaMuestreoTexto_2 = extra.getString("AlbaranMuestreoCabeceraFechaMuestreoTexto"); }


                    double AlbaranMuestreoCabeceraTotalesValor = 0.0;
                    if(
                            extra.has("AlbaranMuestreoCabeceraTotalesValor") &&
                            !extra.isNull("AlbaranMuestreoCabeceraTotalesValor")
                    ) {
                        try {
                            AlbaranMuestreoCabeceraTotalesValor = extra.getDouble("AlbaranMuestreoCabeceraTotalesValor");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    String AlbaranMuestreoCabeceraTotalesTexto = "";
                    if(
                            extra.has("AlbaranMuestreoCabeceraTotalesTexto") &&
                            !extra.isNull("AlbaranMuestreoCabeceraTotalesTexto")
                    ) { AlbaranMuestreoCabeceraTotalesTexto = extra.getString("AlbaranMuestreoCabeceraTotalesTexto"); }

                    // An absent state stays as the empty string, which addHeader treats as an
                    // unknown state and leaves the header out.
                    String AlbaranMuestreoCabeceraEstado = "";
                    if(
                            extra.has("AlbaranMuestreoCabeceraEstado") &&
                            !extra.isNull("AlbaranMuestreoCabeceraEstado")
                    ) { AlbaranMuestreoCabeceraEstado = extra.getString("AlbaranMuestreoCabeceraEstado"); }

                    // Update ui
                    showSamples(
                        CalidadAvisoID, // aviso id
                        CalidadAvisoMensaje,
                        CalidadAvisoFecha,
                        AlbaranMuestreoCabeceraID,
                        AlbaranMuestreoCabeceraSerie,
                        AlbaranMuestreoCabeceraNumero,
                        AlbaranMuestreoCabeceraEntrada,
                        AlbaranMuestreoCabeceraProveedor,
                        AlbaranMuestreoCabeceraSemana,
                        AlbaranMuestreoCabeceraFechaTexto,
                        AlbaranMuestreoCabeceraClasificadoFechaTexto,
                        AlbaranMuestreoCabeceraValoradoFechaTexto,
                        AlbaranMuestreoCabeceraFechaValor,
                        AlbaranMuestreoCabeceraCodigo,
                        AlbaranMuestreoCabeceraNombre,
                        AlbaranMuestreoCabeceraImagen,
                        AlbaranMuestreoCabeceraCantidad,
                        AlbaranMuestreoCabeceraImporteTexto,
                        AlbaranMuestreoCabeceraImporteValor,
                        AlbaranMuestreoCabeceraPorcentajeValor,
                        AlbaranMuestreoCabeceraPorcentajeTexto,
                        AlbaranMuestreoCabeceraUnidadesMedida,
                        AlbaranMuestreoCabeceraFinca,
                        AlbaranMuestreoCabeceraFechaMuestreoTexto_1,
                        AlbaranMuestreoCabeceraFechaMuestreoTexto_2,
                        AlbaranMuestreoCabeceraTotalesValor,
                        AlbaranMuestreoCabeceraTotalesTexto,
                        AlbaranMuestreoCabeceraEstado
                    );
                }

            } catch (Exception e) {
                // Logs the exception message under this class's tag. The loader stays as it was,
                // so the screen is not updated.
                Log.e(TAG, "El error es " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(RequestParams params, Exception error) {
        // Request failures are only printed. No UI change is made from here.
        error.printStackTrace();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set first, because both steps below look up views in it, and fl_load
        // must exist before the loader transaction.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recepciones_entrada_fcv);
        // Configuración del fragmento
        setupFragments();
        // Vistas de muestreo
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are inflated. The action bar only carries the up arrow enabled in
        // setupViews.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves like the back button and returns to the previous screen in the
            // task.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
