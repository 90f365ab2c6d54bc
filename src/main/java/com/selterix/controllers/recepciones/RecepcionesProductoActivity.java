/*
 * Android screen that lists the delivery notes received for one article and shows a summary of
 * them. onCreate inflates the layout, puts a LoadingFragment in place (and publishes it as
 * AppUtils.appState), then binds the views and sends one QueriesRequest built from session data
 * and the intent's "articuloCodigo". The answer comes back through onResponse, which fills the
 * shared albaranes list and reads the header totals. It then calls showSummary, which hands off to
 * showAlbaranesList to attach the adapter and a tap handler. That handler opens a detail activity
 * chosen by the note's state.
 */
package com.selterix.controllers.recepciones;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
import farm.records.AlbaranProducto;
import app.core.session.SessionHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * RecepcionesProductoActivity extiende de AppCompatActivity
 * Implementa NetworkListener
 */
public class RecepcionesProductoActivity extends AppCompatActivity implements NetworkListener{

    /**
     * Tag for every Log call here; getName gives the fully qualified class name.
     */
    private static final String TAG = RecepcionesProductoActivity.class.getName();


    /* Vistas */
    private LinearLayout detailLayout;
    /**
     * Found again in showAlbaranesList before its adapter is set, so the lookup in initViews is
     * not the one the adapter uses.
     */
    private StickyListHeadersListView resumenList;
    private TextView kilosText, medidaText, numText, fechasText;
    /* Adaptadores */
    private AlbaranesProductoAdapter adapter;
    /* Listas */
    private ArrayList<AlbaranProducto> albaranes;
    /* Manejo interfaces */
    private FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * Created with the activity and published to AppUtils.appState by initLoader;
     * showAlbaranesList and the error path in onResponse drive the loading, content and empty
     * states through that shared reference.
     */
    private LoadingFragment loadingFragment = new LoadingFragment();

    /**
     * initViews
     * Inicializa las vistas de la actividad
     */
    private void initViews() {
        // Enables the up arrow that onOptionsItemSelected turns into a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Requires the "articuloNombre" extra, since toLowerCase is called on it directly. The
        // name is lowered, then every word is capitalized: "TOMATE CHERRY" becomes "Tomate
        // Cherry". The outer capitalize only touches the first letter, which is already upper
        // case.
        getSupportActionBar().setTitle(org.apache.commons.lang3.StringUtils.capitalize(org.apache.commons.lang3.text.WordUtils.capitalize(getIntent().getStringExtra("articuloNombre").
                toLowerCase())));

        // Must exist before the request is sent, because onResponse appends parsed rows to it.
        albaranes =  new ArrayList<AlbaranProducto>();

        resumenList = (StickyListHeadersListView) findViewById(R.id.lvalbaranesproductoResumen);
        kilosText   = (TextView) findViewById(R.id.tvalbaranesproductokilos);
        medidaText    = (TextView) findViewById(R.id.tvalbaranesproductomedida);
        numText      = (TextView) findViewById(R.id.tvalbaranesproductonum);
        fechasText       = (TextView) findViewById(R.id.tvalbaranesproductofechass);

        detailLayout = (LinearLayout) findViewById(R.id.ll_albaranesproducto);
        // Hidden until a response arrives; showAlbaranesList reveals it only when there is at
        // least one note.
        detailLayout.setVisibility(View.GONE);

        // Runs last, so every view and the list are bound before a response can reach onResponse.
        loadAlbaranes();
    }

    /**
     * initLoader
     * Muestra el fragmento de carga y lo registra en AppUtils
     */
    private void initLoader(){
        // Sets the shared AppUtils flags before the loader is shown; they are global, not per
        // activity.
        AppUtils.isActive = true;
        AppUtils.isEnabled = false;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replaces whatever is in the fl_load container, which exists only because onCreate calls
        // setContentView first.
        transaction.replace(R.id.fl_load, loadingFragment);
        transaction.commit();
        // Later state changes (hideContent, showEmptyState) act on this fragment through
        // AppUtils.appState.
        AppUtils.appState = loadingFragment;
    }

    /**
     * loadAlbaranes
     * Carga los albaranes a través del servicio de consultas
     */
    private void loadAlbaranes(){

        RequestParams params = new RequestParams();
        NetworkTask task = new QueriesRequest();

        // The token, query id, warehouse and supplier list come from the global SessionHolder, and
        // the date range comes from its user data, so these must be set before this screen opens.
        params.addParam("token", SessionHolder.instance.session.user.token);
        // Concatenating with "" turns the looked-up query id into the string form that addParam
        // takes.
        params.addParam("idquery", SessionHolder.instance.session.user.queryIds.get("SelterixAlbaranesProducto") + "");
        params.addParam("inicam", SessionHolder.instance.appState.userData.fromDate);
        params.addParam("fincam", SessionHolder.instance.appState.userData.toDate);
        params.addParam("proveedores", SessionHolder.instance.data.user.proveedores);
        // Filters the query to the article passed by the caller; the same extra is forwarded to
        // the detail screens.
        params.addParam("artid",getIntent().getStringExtra("articuloCodigo"));
        params.addParam("almacen", SessionHolder.instance.session.user.warehouse);

        // Runs asynchronously; this activity is the listener, so the result arrives in onResponse
        // or onError, and ErrorResponseHandler.instance is passed along as the error handler.
        task.execute(params, this, ErrorResponseHandler.instance);
        Log.e(TAG, params.getUrl());

    }

    /**
     * showSummary
     * Muestra el resumen de los albaranes en la vista
     * @param min_date fecha inicial
     * @param max_date fecha final
     * @param num_alb número de albaranes
     * @param qty cantidad total
     * @param msr medida
     */
    private void showSummary(String min_date, String max_date, String num_alb, String qty, String msr){
        // The strings are shown as received from the server's header totals, with no formatting;
        // empty strings leave the views blank.
        kilosText.setText(qty);
        medidaText.setText(msr);
        numText.setText(num_alb);
        // Appends the range to whatever text the view already holds. With min "01/03" and max
        // "31/03" it adds "01/03 al 31/03". With no header data it adds only " al ".
        fechasText.setText(fechasText.getText()+min_date+" al "+max_date);

        // Runs after the totals are set, so the list and the empty state are decided only once a
        // response has been parsed.
        showAlbaranesList();
    }

    /**
     * showAlbaranesList
     * Muestra los albaranes en una lista
     */
    private void showAlbaranesList(){
        detailLayout.setVisibility(View.VISIBLE);
        // Clears the loader's content first; both branches below build on that state.
        AppUtils.appState.hideContent();

        if(albaranes.isEmpty()){
            //No hay albaranes que mostrar
            detailLayout.setVisibility(View.GONE);
            // An OK response with zero rows ends here, with the summary hidden and the loader's
            // empty state shown.
            AppUtils.appState.showEmptyState();
        }else{
            try {
                resumenList = (StickyListHeadersListView) findViewById(R.id.lvalbaranesproductoResumen);
                adapter = new AlbaranesProductoAdapter(this, albaranes);
                resumenList.setAdapter(adapter);
            }catch(Exception e){
                Log.e("Error en adapter, ",e.getMessage());
            }

            //Acción según el tipo de albarán que se seleccione (en función del estado)
            resumenList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The row position i indexes albaranes directly, which holds because the
                    // adapter was built from this same list. Any state other than the four listed
                    // does nothing on tap.
                    switch (albaranes.get(i).estado) {
                        case "VALORADO":
                        case "FACTURADO":
                        case "CLASIFICADO":
                            // Valued, invoiced and classified notes share one detail screen. It
                            // receives the article code and the note's id, series, number and
                            // combined text.
                            startActivity(new Intent(getApplicationContext(), RecepcionesFCVActivity.class)
                                    .putExtra("articuloCodigo",getIntent().getStringExtra("articuloCodigo"))
                                    .putExtra("alid",albaranes.get(i).albaranId)
                                    .putExtra("alserie",albaranes.get(i).serie)
                                    .putExtra("alnumero",albaranes.get(i).numero)
                                    .putExtra("alsenumerotexto", albaranes.get(i).numeroTexto)
                                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                            break;
                        case "ENTRADA":
                                // Notes still in the "ENTRADA" state open the entry detail screen,
                                // which gets the same five extras.
                                startActivity(new Intent(getApplicationContext(), RecepcionesEntradaActivity.class)
                                        .putExtra("articuloCodigo",getIntent().getStringExtra("articuloCodigo"))
                                        .putExtra("alid",albaranes.get(i).albaranId)
                                        .putExtra("alserie",albaranes.get(i).serie)
                                        .putExtra("alnumero",albaranes.get(i).numero)
                                        .putExtra("alsenumerotexto", albaranes.get(i).numeroTexto)
                                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }
    //Cuando hay respuesta
    @Override
    public void onResponse(RequestParams params, Object object) {
        // Ignores answers from any other request type that might call this listener.
        if (params.isCaller(QueriesRequest.class)) {
            if (object instanceof String) {
                try {
                    String json = (String) object;
                    JSONObject root = new JSONObject(json);

                    // A status other than "OK" leaves the screen as it is: nothing is parsed and
                    // the loader is not changed.
                    if (root.getString("status").equals("OK")) {
                        JSONArray data = root.getJSONObject("results").getJSONArray("data");

                        // Each element's "row" object becomes one AlbaranProducto. A missing
                        // "results", "data" or "row" throws a JSONException, which the outer catch
                        // handles.
                        for (int i = 0; i < data.length(); i++) {
                            AlbaranProducto albaran = new AlbaranProducto();

                            // Every field follows the same rule: it is copied only when the key
                            // exists and is not JSON null, and otherwise keeps the AlbaranProducto
                            // default. Values are read with getString, so numbers arrive as their
                            // text form.
                            if(data.getJSONObject(i).getJSONObject("row").has("AlbaranesID")&&!data.getJSONObject(i).getJSONObject("row").isNull("AlbaranesID")){
                                albaran.albaranId = data.getJSONObject(i).getJSONObject("row").getString("AlbaranesID");
                            }
                            if(data.getJSONObject(i).getJSONObject("row").has("AlbaranesProductoSerie")&&!data.getJSONObject(i).getJSONObject("row").isNull("AlbaranesProductoSerie")){
                                albaran.serie = data.getJSONObject(i).getJSONObject("row").getString("AlbaranesProductoSerie");
                            }
                            if(data.getJSONObject(i).getJSONObject("row").has("AlbaranesProductoNumero")&&!data.getJSONObject(i).getJSONObject("row").isNull("AlbaranesProductoNumero")){
                                albaran.numero = data.getJSONObject(i).getJSONObject("row").getString("AlbaranesProductoNumero");
                            }
                            if(data.getJSONObject(i).getJSONObject("row").has("AlbaranesProductoSerieNumeroTexto")&&!data.getJSONObject(i).getJSONObject("row").isNull("AlbaranesProductoSerieNumeroTexto")){
                                albaran.numeroTexto = data.getJSONObject(i).getJSONObject("row").getString("AlbaranesProductoSerieNumeroTexto");
                            }

                            if(data.getJSONObject(i).getJSONObject("row").has("AlbaranesProductoSemana")&&!data.getJSONObject(i).getJSONObject("row").isNull("AlbaranesProductoSemana")){
                                albaran.semana = data.getJSONObject(i).getJSONObject("row").getString("AlbaranesProductoSemana");
                            }
                            if(data.getJSONObject(i).getJSONObject("row").has("AlbaranesProductoFechaTexto")&&!data.getJSONObject(i).getJSONObject("row").isNull("AlbaranesProductoFechaTexto")){
                                albaran.fechaTexto = data.getJSONObject(i).getJSONObject("row").getString("AlbaranesProductoFechaTexto");
                            }
                            if(data.getJSONObject(i).getJSONObject("row").has("AlbaranesProductoFecha")&&!data.getJSONObject(i).getJSONObject("row").isNull("AlbaranesProductoFecha")){
                                albaran.fecha = data.getJSONObject(i).getJSONObject("row").getString("AlbaranesProductoFecha");
                            }

                            if(data.getJSONObject(i).getJSONObject("row").has("AlbaranesProductoArticuloCodigo")&&!data.getJSONObject(i).getJSONObject("row").isNull("AlbaranesProductoArticuloCodigo")){
                                albaran.articuloCodigo = data.getJSONObject(i).getJSONObject("row").getString("AlbaranesProductoArticuloCodigo");
                            }
                            if(data.getJSONObject(i).getJSONObject("row").has("AlbaranesProductoNombre")&&!data.getJSONObject(i).getJSONObject("row").isNull("AlbaranesProductoNombre")){
                                albaran.nombre = data.getJSONObject(i).getJSONObject("row").getString("AlbaranesProductoNombre");
                            }
                            // Reads the key exactly as spelled here; a row that uses another
                            // spelling leaves imagen at its default.
                            if(data.getJSONObject(i).getJSONObject("row").has("AlbranesProductoImagen")&&!data.getJSONObject(i).getJSONObject("row").isNull("AlbranesProductoImagen")){
                                albaran.imagen = data.getJSONObject(i).getJSONObject("row").getString("AlbranesProductoImagen");
                            }

                            if(data.getJSONObject(i).getJSONObject("row").has("AlbaranesProductoCantidad")&&!data.getJSONObject(i).getJSONObject("row").isNull("AlbaranesProductoCantidad")){
                                albaran.cantidad = data.getJSONObject(i).getJSONObject("row").getString("AlbaranesProductoCantidad");
                            }
                            if(data.getJSONObject(i).getJSONObject("row").has("AlbaranesProductoPorcentaje")&&!data.getJSONObject(i).getJSONObject("row").isNull("AlbaranesProductoPorcentaje")){
                                albaran.porcentaje = data.getJSONObject(i).getJSONObject("row").getString("AlbaranesProductoPorcentaje");
                            }
                            if(data.getJSONObject(i).getJSONObject("row").has("AlbaranesProductoMedida")&&!data.getJSONObject(i).getJSONObject("row").isNull("AlbaranesProductoMedida")){
                                albaran.medida = data.getJSONObject(i).getJSONObject("row").getString("AlbaranesProductoMedida");
                            }

                            if(data.getJSONObject(i).getJSONObject("row").has("AlbaranesProductoFinca")&&!data.getJSONObject(i).getJSONObject("row").isNull("AlbaranesProductoFinca")){
                                albaran.finca = data.getJSONObject(i).getJSONObject("row").getString("AlbaranesProductoFinca");
                            }
                            if(data.getJSONObject(i).getJSONObject("row").has("AlbaranesProductoFincaMostrar")&&!data.getJSONObject(i).getJSONObject("row").isNull("AlbaranesProductoFincaMostrar")){
                                albaran.fincaMostrar = data.getJSONObject(i).getJSONObject("row").getString("AlbaranesProductoFincaMostrar");
                            }

                            // estado is the value the tap handler in showAlbaranesList switches
                            // on.
                            if(data.getJSONObject(i).getJSONObject("row").has("AlbaranesProductoEstado")&&!data.getJSONObject(i).getJSONObject("row").isNull("AlbaranesProductoEstado")){
                                albaran.estado = data.getJSONObject(i).getJSONObject("row").getString("AlbaranesProductoEstado");

                            }

                            // Rows are appended to the list created in initViews; nothing clears
                            // it here, so each call to this method adds to the earlier rows.
                            albaranes.add(albaran);
                        }

                        // Empty strings are the fallback shown when the header block or one of its
                        // keys is absent.
                        String min_date = "", max_date = "", msr = "", num_alb = "", qty = "";

                        JSONObject extra = null;
                        try {
                            // The header totals are optional. A missing annex or extra is caught
                            // and logged right here, so the rows already parsed are still shown.
                            extra = root.getJSONObject("results").getJSONObject("annex").getJSONObject("extra");

                        } catch (JSONException e) {
                            //No hay datos en results.annex.extra
                            Log.e(TAG, "Error en JsonException, el error es  " + e.getMessage());
                            e.printStackTrace();
                        }

                        if(extra != null){

                            //Si la clave existe y no es nula, se guarda su valor
                            if(extra.has("AlbaranesProductoCabeceraMinFecha")&&!extra.isNull("AlbaranesProductoCabeceraMinFecha")){
                                min_date = extra.getString("AlbaranesProductoCabeceraMinFecha");
                            }
                            if(extra.has("AlbaranesProductoCabeceraMaxFecha")&&!extra.isNull("AlbaranesProductoCabeceraMaxFecha")){
                                max_date = extra.getString("AlbaranesProductoCabeceraMaxFecha");
                            }

                            if(extra.has("AlbaranesProductoCabeceraMedida")&&!extra.isNull("AlbaranesProductoCabeceraMedida")){
                                msr = extra.getString("AlbaranesProductoCabeceraMedida");
                            }
                            if(extra.has("AlbaranesProductoCabeceraAlbaranes")&&!extra.isNull("AlbaranesProductoCabeceraAlbaranes")){
                                num_alb = extra.getString("AlbaranesProductoCabeceraAlbaranes");
                            }
                            if(extra.has("AlbaranesProductoCabeceraCantidad")&&!extra.isNull("AlbaranesProductoCabeceraCantidad")){
                                qty = extra.getString("AlbaranesProductoCabeceraCantidad");
                            }
                        }

                        // Reached for every OK response, even with zero rows; showAlbaranesList
                        // decides between the list and the empty state.
                        showSummary(min_date, max_date, num_alb, qty, msr);

                    }
                }catch(Exception e) {
                    Log.e(TAG,"El error es "+e.getMessage());
                    e.printStackTrace();
                    detailLayout.setVisibility(View.GONE);
                    AppUtils.appState.hideContent();
                    AppUtils.appState.showEmptyState();
                }
            }
        }
    }

    //Error en la petición
    @Override
    public void onError(RequestParams params, Exception ex) {
        // Only prints the stack trace; the loader and views are left as they were.
        ex.printStackTrace();
    }

    //Método onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come first: initLoader needs the fl_load container and initViews looks up views
        // from this layout.
        setContentView(R.layout.activity_recepciones_producto);
        // Runs before initViews so that AppUtils.appState points at this loader before the request
        // is sent.
        initLoader();
        initViews();

    }

    //Incorporamos el menú
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    //Acciones del menú
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()){
            case android.R.id.home:
                // Handles the up arrow enabled in initViews by behaving like the system back
                // button.
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
