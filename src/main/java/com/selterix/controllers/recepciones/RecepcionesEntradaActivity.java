/*
 * Loads the lines of one incoming delivery note from a query service and lists them under a
 * summary header. onCreate shows a loading fragment and binds the views. onResume then clears the
 * list, removes any earlier header and calls requestLines, so the data reloads each time the
 * screen comes back to the foreground. The network task calls onResponse, which turns the
 * "results.data" rows into AlbaranEntrada items and the "results.annex.extra" object into header
 * fields. It then calls showResults, which sets a fresh adapter, hides the loader through the
 * shared AppUtils.appState, and either shows the empty state or builds the header with addHeader.
 * The items list and headerContainer are shared by all of these steps.
 */
package com.selterix.controllers.recepciones;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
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
import farm.records.AlbaranEntrada;
import app.core.session.SessionHolder;
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;
import org.apache.commons.lang3.text.WordUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecepcionesEntradaActivity extends AppCompatActivity implements NetworkListener {

    private static final String TAG =  RecepcionesEntradaActivity.class.getName();
    private ListView listView;
    private AlbaranesEntradaAdapter adapter;
    /**
     * The same list instance is given to every adapter. It is cleared and refilled on each load,
     * never replaced.
     */
    private ArrayList<AlbaranEntrada> items;
    /**
     * Keeps the header that was last added, so it can be removed before a reload. Without that,
     * each reload would stack another header above the list.
     */
    private ViewGroup headerContainer;
    private View columnView;
    /**
     * Groups thousands and always shows two decimals. The separators follow the default locale, so
     * 1234.5 formats as "1,234.50" or "1.234,50".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("###,##0.00");
    // Obtenemos una instancia del administrador de fragmentos
    private FragmentManager fragmentManager = getSupportFragmentManager();
    //Preparamos la instancia del controlador del loading
    private LoadingFragment loaderFragment = new LoadingFragment();

    /**
     * Must run after setContentView. The column row stays invisible until showResults has data to
     * show.
     */
    private  void initViews(){

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title appends the "alsenumerotexto" extra. If that extra is missing, string
        // concatenation produces "Rec. null".
        getSupportActionBar().setTitle("Rec. " + getIntent().getStringExtra("alsenumerotexto"));

        items = new ArrayList<>();
        listView= findViewById(R.id.lventradamuestreo);
        columnView=findViewById(R.id.aaeviewcolumn);
        columnView.setVisibility(View.INVISIBLE);


    }

    /**
     * Clears the two AppUtils flags and puts loaderFragment into the fl_load container. It then
     * publishes the fragment as AppUtils.appState, which showResults and onResponse later use to
     * hide the loader or show the empty state. It must therefore run before any response arrives.
     */
    private void showLoader() {
        AppUtils.isActive = false;
        AppUtils.isEnabled = false;

        //cargar el fragmento en la vista
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // replace rather than add, so the container holds only this one fragment.
        transaction.replace(R.id.fl_load, loaderFragment);
        transaction.commit();

        AppUtils.appState = loaderFragment;

    }


    /**
     * Builds the summary header from the values in the extra object and adds it to the list as a
     * non-selectable header. It is called only from showResults, and only when at least one line
     * was read. It stores the new view in headerContainer so that the next reload can remove it.
     */
    private void addHeader(String idCalidadAviso,
                               String calidadAvisoMensaje,
                               String calidadAvisoFecha,
                               String cabeceraId,
                               String cabeceraSerie,
                               String cabeceraNumero,
                               String cabeceraEntrada,
                               String semana,
                               String cabeceraFechaTexto,
                               String cabeceraFecha,
                               String cabeceraCodigo,
                               String cabeceraNombre,
                               String cabeceraImagen,
                               String porcentaje,
                               double cabeceraTotales,
                               String cabeceraTotalesTexto,
                               String cabeceraUnidadesMedida,
                               String cabeceraFinca,
                               double cabeceraEnvases,
                               String cabeceraEnvasesTexto,
                           String cabeceraProductoCantidad,
                           String cabeceraProveedor,
                           String cabeceraRepartoTexto

    ){
        // The ListView is passed as the parent only so the layout params resolve. attachToRoot is
        // false because addHeaderView attaches the view at the end of this method.
        headerContainer = (ViewGroup)getLayoutInflater().inflate(R.layout.header_albaranes_entrada,listView,false);


        ImageView img= headerContainer.findViewById(R.id.haeimagen);
        // The image is requested only when a URL was sent; otherwise the ImageView keeps whatever
        // the layout sets. Picasso scales the picture to fit inside the view and shows the picture
        // drawable if loading fails.
        if(!cabeceraImagen.isEmpty()){

            RequestCreator request =  Picasso.with(this.getApplicationContext()).load(cabeceraImagen);
            request.error(R.drawable.picture);
            request.fit();
            request.centerInside();
            request.into(img);

        }
        ((TextView) headerContainer.findViewById(R.id.haefechaEntrada)).setText(cabeceraFechaTexto);
        ((TextView) headerContainer.findViewById(R.id.haesocio)).setText("Socio "+cabeceraProveedor);
        ((TextView) headerContainer.findViewById(R.id.haefinca)).setText("Finca "+cabeceraFinca);
        ((TextView) headerContainer.findViewById(R.id.haepesado)).setText(cabeceraEntrada);
        // cabeceraNombre is "" when the field is missing, so toLowerCase never sees null here. For
        // example, "PIMIENTO ROJO" is shown as "Pimiento Rojo".
        String aux=cabeceraNombre;
        ((TextView) headerContainer.findViewById(R.id.haeproducto)).setText(WordUtils.capitalize(aux.toLowerCase()));

        ((TextView) headerContainer.findViewById(R.id.haecantidad)).setText(cabeceraTotalesTexto);
        ((TextView) headerContainer.findViewById(R.id.haeunidad)).setText(cabeceraUnidadesMedida);
        ((TextView) headerContainer.findViewById(R.id.haeenvases)).setText(cabeceraEnvasesTexto+" envases");
        TextView cantventa= headerContainer.findViewById(R.id.haecantidadPorEnvase);
        // Units per container. For example, 1250 total over 50 envases gives 25, shown as
        // "25.00kg/env." or "25,00kg/env." depending on the locale. With 0 envases the text is
        // left empty.
        Double aus=(cabeceraTotales/cabeceraEnvases);
        try {

            // Dividing doubles by zero gives Infinity or NaN rather than an exception. It is the
            // envases check in this ternary, not the try, that keeps such values off the screen.
            cantventa.setText(cabeceraEnvases != 0 ? String.valueOf(decimalFormat.format(aus)) + cabeceraUnidadesMedida + "/env." : "");
        } catch (Exception e) {
            Log.e(TAG, "El error es " + e.getMessage());
            e.printStackTrace();
        }

        // Must be an integer string, and "0" is the default when the field is missing. A
        // non-integer value throws NumberFormatException out of showResults to the catch in
        // onResponse, and the header is then never attached.
        int porcentajeInt=Integer.valueOf(porcentaje).intValue();
        // The split text is shown only for a percentage strictly between 0 and 100. For example,
        // "60" shows cabeceraRepartoTexto, while "0" or "100" removes the row from the layout with
        // GONE.
        TextView repartoTextView=headerContainer.findViewById(R.id.haereparto);
        if(porcentajeInt>0&&porcentajeInt<100) {
            repartoTextView.setText(cabeceraRepartoTexto);
        }else{
            repartoTextView.setVisibility(View.GONE);
        }

        // The notice row is made visible only when a message was sent. Tapping it opens
        // RecepcionesAvisoActivity. The "alnumero" extra is forwarded from this screen's own
        // intent, and the product, farm, message and date come from the header values.
        if(!calidadAvisoMensaje.isEmpty()){
            TextView av= headerContainer.findViewById(R.id.haeavisoRow);
            av.setVisibility(View.VISIBLE);
            av.setText(calidadAvisoMensaje);
            av.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), RecepcionesAvisoActivity.class)
                            .putExtra("alnumero",getIntent().getStringExtra("alnumero"))
                            .putExtra("articulonombre",cabeceraNombre)
                            .putExtra("albaranfinca",cabeceraFinca)
                            .putExtra("calidadavisomensaje",calidadAvisoMensaje)
                            .putExtra("calidadavisofecha",calidadAvisoFecha)
                    );
                }
            });
        }


        // Passing false for isSelectable keeps the header from being clicked as a list item. Taps
        // still reach the notice row's own listener.
        listView.addHeaderView(headerContainer, null, false);
    }

    /**
     * Filters come from the session user (date range, suppliers), and the specific note is
     * identified by intent extras. The reply is delivered to this activity's onResponse or onError.
     */
    private void requestLines(){

        // The parameters combine the session token and the query id, the user's date range and
        // suppliers, and the note's identity (article, id, series and number) from the intent
        // extras.
        RequestParams params = new RequestParams();
        //Proporcionar la solicitud deseada
        NetworkTask _task = new QueriesRequest();

        SessionHolder holder = SessionHolder.instance;
        params.addParam("token",holder.session.user.token);
        // The query id is looked up by name in the user's map. Concatenating with "" turns a
        // missing entry into the text "null" rather than throwing.
        params.addParam("idquery", "" + holder.session.user.queryIds.get("SelterixAlbaranEntrada"));
        //usrdate para los filtros
        params.addParam("inicam",holder.appState.userData.fromDate);
        params.addParam("fincam",holder.appState.userData.toDate);
        params.addParam("proveedores",holder.data.user.proveedores);
        params.addParam("articulo",getIntent().getStringExtra("articuloCodigo"));
        params.addParam("idalbaran",getIntent().getStringExtra("alid"));
        params.addParam("serie",getIntent().getStringExtra("alserie"));
        params.addParam("numero",getIntent().getStringExtra("alnumero"));

        //realiza la llamada
        _task.execute(params, this, ErrorResponseHandler.instance);
        Log.e("recepciones entrada",params.getUrl());

    }




    /**
     * Runs after items has been refilled. The adapter is set before any header is added, and the
     * loader content is hidden in both branches. An empty result shows the empty state and no
     * header. Otherwise every header value is passed through to addHeader unchanged.
     */
    private void showResults(String idCalidadAviso,
                                String calidadAvisoMensaje,
                                String calidadAvisoFecha,
                                String cabeceraId,
                                String cabeceraSerie,
                                String cabeceraNumero,
                                String cabeceraEntrada,
                                String semana,
                                String cabeceraFechaTexto,
                                String cabeceraFecha,
                                String cabeceraCodigo,
                                String cabeceraNombre,
                                String cabeceraImagen,
                                String porcentaje,
                                double cabeceraTotales,
                                String cabeceraTotalesTexto,
                                String cabeceraUnidadesMedida,
                                String cabeceraFinca,
                                double cabeceraEnvases,
                                String cabeceraEnvasesTexto,
                                String cabeceraProductoCantidad,
                                String cabeceraProveedor,
                                String cabeceraRepartoTexto

    ) {
        // The column row becomes visible even when there are no lines.
        columnView.setVisibility(View.VISIBLE);
        adapter = new AlbaranesEntradaAdapter(this, items);
        listView.setAdapter(adapter);
        // Relies on showLoader having stored the loader fragment in AppUtils.appState.
        AppUtils.appState.hideContent();

        if (items.isEmpty()) {

            AppUtils.appState.showEmptyState();

        } else {
            addHeader(idCalidadAviso,
                    calidadAvisoMensaje,
                    calidadAvisoFecha,
                    cabeceraId,
                    cabeceraSerie,
                    cabeceraNumero,
                    cabeceraEntrada,
                    semana,
                    cabeceraFechaTexto,
                    cabeceraFecha,
                    cabeceraCodigo,
                    cabeceraNombre,
                    cabeceraImagen,
                    porcentaje,
                    cabeceraTotales,
                    cabeceraTotalesTexto,
                    cabeceraUnidadesMedida,
                    cabeceraFinca,
                    cabeceraEnvases,
                    cabeceraEnvasesTexto,
                    cabeceraProductoCantidad,
                    cabeceraProveedor,
                    cabeceraRepartoTexto);


        }
    }


    /**
     * Handles only string replies from QueriesRequest. Any other caller or result type is ignored.
     * A status other than exactly "OK" also leaves the screen unchanged, with the loader still
     * showing.
     */
    @Override
    public void onResponse(RequestParams requestParams, Object result) {


            if (requestParams.isCaller(QueriesRequest.class) && result instanceof String) {
                try {
                    // Ahora como nuestra respuesta es un string debemos convertirlo en un JSONObject
                    // Para poder iterar y obtener cada elemento
                    String jsonString = (String) result;
                    JSONObject jsonObj = new JSONObject(jsonString);
                    // Leemos la respuesta del WS
                    String status = jsonObj.getString("status");

                    if (status.equals("OK")) {
                        // Convertimos la respuesta string en su JSONArray correspondiente para iterar
                        JSONArray array = jsonObj.getJSONObject("results").getJSONArray("data");

                        // The old header is removed first, because showResults may add a new one.
                        if(headerContainer!=null){
                            listView.removeHeaderView(headerContainer);
                        }
                        items.clear();
                        // Recorremos el array obtenido
                        for (int i = 0; i < array.length(); i++) {

                            // Each element holds its values under a "row" object. A key that is
                            // absent or JSON null leaves the matching item field at its default.
                            AlbaranEntrada item = new AlbaranEntrada();
                            // Capturamos cada uno de los datos que necesitamos del array JSON

                            if (array.getJSONObject(i).getJSONObject("row").has("AlbaranEntradaLineaArticulo") && !array.getJSONObject(i).getJSONObject("row").isNull("AlbaranEntradaLineaArticulo")) {
                                item.articulo = array.getJSONObject(i).getJSONObject("row").getString("AlbaranEntradaLineaArticulo");
                            }
                            if (array.getJSONObject(i).getJSONObject("row").has("AlbaranEntradaCantidadTexto") && !array.getJSONObject(i).getJSONObject("row").isNull("AlbaranEntradaCantidadTexto")) {
                                item.cantidadTexto = array.getJSONObject(i).getJSONObject("row").getString("AlbaranEntradaCantidadTexto");
                            }
                            if (array.getJSONObject(i).getJSONObject("row").has("AlbaranEntradaLineaCantidad") && !array.getJSONObject(i).getJSONObject("row").isNull("AlbaranEntradaLineaCantidad")) {
                                array.getJSONObject(i).getJSONObject("row").getString("AlbaranEntradaLineaCantidad");
                            }
                            if (array.getJSONObject(i).getJSONObject("row").has("AlbaranEntradaLineaCantidadTexto") && !array.getJSONObject(i).getJSONObject("row").isNull("AlbaranEntradaLineaCantidadTexto")) {
                                item.lineaCantidadTexto = array.getJSONObject(i).getJSONObject("row").getString("AlbaranEntradaLineaCantidadTexto");
                            }
                            if (array.getJSONObject(i).getJSONObject("row").has("AlbaranEntradaProductoCantidad") && !array.getJSONObject(i).getJSONObject("row").isNull("AlbaranEntradaProductoCantidad")) {
                                array.getJSONObject(i).getJSONObject("row").getString("AlbaranEntradaProductoCantidad");
                            }
                            if (array.getJSONObject(i).getJSONObject("row").has("AlbaranEntradaContenedorMedia") && !array.getJSONObject(i).getJSONObject("row").isNull("AlbaranEntradaContenedorMedia")) {
                                array.getJSONObject(i).getJSONObject("row").getString("AlbaranEntradaContenedorMedia");
                            }
                            if (array.getJSONObject(i).getJSONObject("row").has("AlbaranEntradaMediaTexto") && !array.getJSONObject(i).getJSONObject("row").isNull("AlbaranEntradaMediaTexto")) {
                                item.mediaTexto = array.getJSONObject(i).getJSONObject("row").getString("AlbaranEntradaMediaTexto");
                            }
                            if (array.getJSONObject(i).getJSONObject("row").has("AlbaranEntradaUnidadesMedida") && !array.getJSONObject(i).getJSONObject("row").isNull("AlbaranEntradaUnidadesMedida")) {
                                item.unidadesMedida = array.getJSONObject(i).getJSONObject("row").getString("AlbaranEntradaUnidadesMedida");
                            }
                            if (array.getJSONObject(i).getJSONObject("row").has("AlbaranEntradaLineaHora") && !array.getJSONObject(i).getJSONObject("row").isNull("AlbaranEntradaLineaHora")) {
                                array.getJSONObject(i).getJSONObject("row").getString("AlbaranEntradaLineaHora");
                            }
                            if (array.getJSONObject(i).getJSONObject("row").has("AlbaranEntradaLineaHoraTexto") && !array.getJSONObject(i).getJSONObject("row").isNull("AlbaranEntradaLineaHoraTexto")) {
                                item.horaTexto = array.getJSONObject(i).getJSONObject("row").getString("AlbaranEntradaLineaHoraTexto");
                            }
                            if (array.getJSONObject(i).getJSONObject("row").has("AlbaranEntradaEstado") && !array.getJSONObject(i).getJSONObject("row").isNull("AlbaranEntradaEstado")) {
                                array.getJSONObject(i).getJSONObject("row").getString("AlbaranEntradaEstado");
                            }
                            // Lines are appended in response order. The list is cleared before
                            // parsing, so a reload does not duplicate them.
                            items.add(item);
                        }
                        // The extra object is optional. If "annex" or "extra" is missing, the
                        // exception is logged, data stays null and the else branch below supplies
                        // the defaults.
                        JSONObject data=null;
                        try{
                             data = jsonObj.getJSONObject("results").getJSONObject("annex").getJSONObject("extra");

                        }catch (Exception e) {
                            Log.e(TAG, "El error es " + e.getMessage());
                            e.printStackTrace();
                        }
                        String idCalidadAviso;
                        String calidadAvisoMensaje;
                        String calidadAvisoFecha;
                        String cabeceraId;
                        String cabeceraSerie;
                        String cabeceraNumero;
                        String cabeceraEntrada;
                        String semana;
                        String cabeceraFechaTexto;
                        String cabeceraFecha;
                        String cabeceraCodigo;
                        String cabeceraNombre;
                        String cabeceraImagen;
                        String porcentaje;
                        double cabeceraTotales;
                        String cabeceraTotalesTexto;
                        String cabeceraUnidadesMedida;
                        String cabeceraFinca;
                        double cabeceraEnvases;
                        String cabeceraEnvasesTexto;
                        String cabeceraProductoCantidad;
                        String cabeceraProveedor;
                        String cabeceraRepartoTexto;

                        if(data!=null){

                             // Each header value falls back to "" when its key is absent or JSON
                             // null. porcentaje is the exception and falls back to "0", so that
                             // Integer.valueOf in addHeader gets a number.
                             idCalidadAviso=(data.has("IDCalidadAviso")&& !data.isNull("IDCalidadAviso"))?data.getString("IDCalidadAviso"):"";
                             calidadAvisoMensaje=(data.has("CalidadAvisoMensaje")&& !data.isNull("CalidadAvisoMensaje"))?data.getString("CalidadAvisoMensaje"):"";
                             calidadAvisoFecha=(data.has("CalidadAvisoFecha")&& !data.isNull("CalidadAvisoFecha"))?data.getString("CalidadAvisoFecha"):"";
                             cabeceraId=(data.has("AlbaranEntradaCabeceraID")&& !data.isNull("AlbaranEntradaCabeceraID"))?data.getString("AlbaranEntradaCabeceraID"):"";
                             cabeceraSerie=(data.has("AlbaranEntradaCabeceraSerie")&& !data.isNull("AlbaranEntradaCabeceraSerie"))?data.getString("AlbaranEntradaCabeceraSerie"):"";
                             cabeceraNumero=(data.has("AlbaranEntradaCabeceraNumero")&& !data.isNull("AlbaranEntradaCabeceraNumero"))?data.getString("AlbaranEntradaCabeceraNumero"):"";
                             cabeceraEntrada=(data.has("AlbaranEntradaCabeceraEntrada")&& !data.isNull("AlbaranEntradaCabeceraEntrada"))?data.getString("AlbaranEntradaCabeceraEntrada"):"";
                             cabeceraProveedor=(data.has("AlbaranEntradaCabeceraProveedor")&& !data.isNull("AlbaranEntradaCabeceraProveedor"))?data.getString("AlbaranEntradaCabeceraProveedor"):"";
                             semana=(data.has("AlbaranEntradaCabeceraSemana")&& !data.isNull("AlbaranEntradaCabeceraSemana"))?data.getString("AlbaranEntradaCabeceraSemana"):"";
                             cabeceraFechaTexto=(data.has("AlbaranEntradaCabeceraFechaTexto")&& !data.isNull("AlbaranEntradaCabeceraFechaTexto"))?data.getString("AlbaranEntradaCabeceraFechaTexto"):"";
                             cabeceraFecha=(data.has("AlbaranEntradaCabeceraFecha")&& !data.isNull("AlbaranEntradaCabeceraFecha"))?data.getString("AlbaranEntradaCabeceraFecha"):"";
                             cabeceraCodigo=(data.has("AlbaranEntradaCabeceraCodigo")&& !data.isNull("AlbaranEntradaCabeceraCodigo"))?data.getString("AlbaranEntradaCabeceraCodigo"):"";
                             cabeceraNombre=(data.has("AlbaranEntradaCabeceraNombre")&& !data.isNull("AlbaranEntradaCabeceraNombre"))?data.getString("AlbaranEntradaCabeceraNombre"):"";
                             cabeceraImagen=(data.has("AlbaranEntradaCabeceraImagen")&& !data.isNull("AlbaranEntradaCabeceraImagen"))?data.getString("AlbaranEntradaCabeceraImagen"):"";
                             porcentaje=(data.has("AlbaranEntradaCabeceraPorcentaje")&& !data.isNull("AlbaranEntradaCabeceraPorcentaje"))?data.getString("AlbaranEntradaCabeceraPorcentaje"):"0";
                             cabeceraTotales=0;

                            // getDouble accepts a JSON number or a numeric string. A non-numeric
                            // value throws, the exception is caught here, and the total stays 0.
                            try{
                                cabeceraTotales=(data.has("AlbaranEntradaCabeceraTotales")&& !data.isNull("AlbaranEntradaCabeceraTotales"))?data.getDouble("AlbaranEntradaCabeceraTotales"):0;

                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                            cabeceraTotalesTexto=(data.has("AlbaranEntradaCabeceraTotalesTexto")&& !data.isNull("AlbaranEntradaCabeceraTotalesTexto"))?data.getString("AlbaranEntradaCabeceraTotalesTexto"):"";
                             cabeceraUnidadesMedida=(data.has("AlbaranEntradaCabeceraUnidadesMedida")&& !data.isNull("AlbaranEntradaCabeceraUnidadesMedida"))?data.getString("AlbaranEntradaCabeceraUnidadesMedida"):"";
                             cabeceraFinca=(data.has("AlbaranEntradaCabeceraFinca")&& !data.isNull("AlbaranEntradaCabeceraFinca"))?data.getString("AlbaranEntradaCabeceraFinca"):"";
                             // Envases is parsed the same way. Leaving it at 0 makes addHeader
                             // show no per-container text.
                             cabeceraEnvases=0;
                            try {
                                cabeceraEnvases=(data.has("AlbaranEntradaCabeceraEnvases")&& !data.isNull("AlbaranEntradaCabeceraEnvases"))?data.getDouble("AlbaranEntradaCabeceraEnvases"):0;

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                             cabeceraEnvasesTexto=(data.has("AlbaranEntradaCabeceraEnvasesTexto")&& !data.isNull("AlbaranEntradaCabeceraEnvasesTexto"))?data.getString("AlbaranEntradaCabeceraEnvasesTexto"):"";
                             cabeceraProductoCantidad=(data.has("AlbaranEntradaCabeceraProductoCantidad")&& !data.isNull("AlbaranEntradaCabeceraProductoCantidad"))?data.getString("AlbaranEntradaCabeceraProductoCantidad"):"";
                             cabeceraRepartoTexto=(data.has("AlbaranEntradaCabeceraRepartoTexto")&& !data.isNull("AlbaranEntradaCabeceraRepartoTexto"))?data.getString("AlbaranEntradaCabeceraRepartoTexto"):"";
                        }else{
                            // These defaults match the fallbacks used when data exists, including
                            // porcentaje as "0".
                            porcentaje="0";
                            idCalidadAviso="";
                            calidadAvisoMensaje="";
                            calidadAvisoFecha="";
                            cabeceraId="";
                            cabeceraSerie="";
                            cabeceraNumero="";
                            cabeceraEntrada="";
                            semana="";
                            cabeceraFechaTexto="";
                            cabeceraFecha="";
                            cabeceraCodigo="";
                            cabeceraNombre="";
                            cabeceraImagen="";
                            cabeceraTotalesTexto="";
                            cabeceraUnidadesMedida="";
                            cabeceraFinca="";
                            cabeceraEnvasesTexto="";
                            cabeceraProductoCantidad="";
                            cabeceraProveedor="";
                            cabeceraRepartoTexto="";
                             cabeceraTotales=0;
                             cabeceraEnvases=0;
                        }




                        // The arguments are matched by position alone. Many of them are Strings,
                        // so swapping two of them would still compile but would put values in the
                        // wrong views.
                        showResults(
                                idCalidadAviso,
                                calidadAvisoMensaje,
                                calidadAvisoFecha,
                                cabeceraId,
                                cabeceraSerie,
                                cabeceraNumero,
                                cabeceraEntrada,
                                semana,
                                cabeceraFechaTexto,
                                cabeceraFecha,
                                cabeceraCodigo,
                                cabeceraNombre,
                                cabeceraImagen,
                                porcentaje,
                                cabeceraTotales,
                                cabeceraTotalesTexto,
                                cabeceraUnidadesMedida,
                                cabeceraFinca,
                                cabeceraEnvases,
                                cabeceraEnvasesTexto,
                                cabeceraProductoCantidad,
                                cabeceraProveedor,
                                cabeceraRepartoTexto);






                    }

                } catch (Exception e) {
                    // Any parse failure, including one thrown from showResults, is logged and the
                    // loader is hidden; the empty state is shown only when no lines were read.
                    Log.e(TAG, "El error es " + e.getMessage());
                    e.printStackTrace();
                    AppUtils.appState.hideContent();
                    if (items.isEmpty()) AppUtils.appState.showEmptyState();
                }

            }

    }

    /**
     * Does nothing here. The request also hands ErrorResponseHandler.instance to the task.
     */
    @Override
    public void onError(RequestParams requestParams, Exception error) {

    }


    /**
     * setContentView must come first, because showLoader needs the fl_load container and initViews
     * looks up the views. The data request is sent from onResume, which always follows onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recepciones_entrada_fcv);
        showLoader();
        initViews();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The Up arrow is handled as a back press.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:

                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs on the first display and again on every return to this screen, for example after
     * closing RecepcionesAvisoActivity. Each time it resets the list and reloads the data.
     */
    @Override
    protected void onResume() {
        Log.e("VUELTA:","Si ha vuelto");

        if(headerContainer!=null){
            listView.removeHeaderView(headerContainer);
        }

        // Clearing the list and installing a new adapter empties the view while the request is in
        // flight. That way the lines from the previous load are not shown alongside the new ones.
        items.clear();
        adapter = new AlbaranesEntradaAdapter(this, items);
        listView.setAdapter(adapter);
        // The request is sent before super.onResume. Its reply arrives later through onResponse.
        requestLines();
            super.onResume();
        }
}
