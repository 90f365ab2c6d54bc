/*
 * Lists the delivery notes for one article. Each row can be tapped to open the breakdown screen
 * for that note. onCreate shows the loader, and initViews hides the list areas and sends the query
 * with the article code from the intent. onResponse turns each returned row into an
 * AlbaranProducto in the albaranes list, then showList hides the loader and binds the adapter.
 * Taps read the same list by position and pass the note's id, article code, name, plot, date and
 * quantity to RecepcionesCoopamanProductoDesgloseActivity as extras.
 */
package com.selterix.controllers.recepcionesCoopaman;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
import farm.records.AlbaranProducto;
import app.core.session.SessionHolder;
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class RecepcionesCoopamanProductoDetalleActivity extends AppCompatActivity implements NetworkListener {

    private LinearLayout llAlbaranes;

    private FragmentManager fragmentManager;
    private LoadingFragment loadingFragment;

    private TextView titleText;
    private TextView totalKilos;
    private TextView totalNum;
    private RelativeLayout fechaContainer;
    private StickyListHeadersListView resumenList;
    private ListView detailList;
    /**
     * Built in showList over the albaranes list, so adapter positions match list indices.
     */
    private AlbaranesCoopamanAdapter adapter;

    /**
     * Filled by onResponse and read by the click listener, which indexes it with the tapped row
     * position.
     */
    private ArrayList<AlbaranProducto> albaranes;

    /**
     * Ready for showLoader, which runs straight after the layout is set.
     */
    public RecepcionesCoopamanProductoDetalleActivity() {
        fragmentManager = getSupportFragmentManager();
        loadingFragment = new LoadingFragment();
    }

    private void initViews(){

        albaranes = new ArrayList<AlbaranProducto>();

        llAlbaranes = findViewById(R.id.ll_albaranesproducto);
        llAlbaranes.setVisibility(View.GONE);

        // The sticky-header summary list from the shared layout is hidden; only the plain detail
        // list is used here.
        resumenList = findViewById(R.id.lvalbaranesproductoResumen);
        resumenList.setVisibility(View.GONE);

        detailList = findViewById(R.id.lvalbaranesproductoDetalle);
        detailList.setVisibility(View.VISIBLE);

        titleText = findViewById(R.id.tvtitlealbaranesproducto);
        // The title and count views are hidden. The article name goes to the action bar in
        // showList instead.
        titleText.setVisibility(View.GONE);

        totalKilos = findViewById(R.id.tvalbaranesproductokilos);

        totalNum = findViewById(R.id.tvalbaranesproductonum);
        totalNum.setVisibility(View.GONE);

        // The total for the article comes from the caller's extras, not from the response.
        totalKilos.setText(getIntent().getExtras().getString("total"));

        fechaContainer = findViewById(R.id.fechaContainerproducto);
        fechaContainer.setVisibility(View.INVISIBLE);

        // detailList is a plain ListView with no header rows, so position maps directly to the
        // albaranes index.
        detailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // These extras are exactly the ones the breakdown screen reads. "total" is the
                // note quantity, which that screen strips of dots and parses as an integer, so the
                // quantity must be an integer string.
                startActivity(new Intent(getApplicationContext(), RecepcionesCoopamanProductoDesgloseActivity.class)
                        .putExtra("idalbaran", albaranes.get(position).albaranId )
                        .putExtra("artid", albaranes.get(position).articuloCodigo) // el artid es el codigo
                        .putExtra("articuloNombre", albaranes.get(position).nombre)
                        .putExtra("parcela", albaranes.get(position).finca)
                        .putExtra("fecha", albaranes.get(position).fecha)
                        .putExtra("total", albaranes.get(position).cantidad)
                );
            }
        });

        // Runs after the list and listener are set up, so the response has somewhere to render.
        fetchAlbaranes();
    }

    /**
     * Puts the loading fragment into R.id.fl_load and publishes it as AppUtils.appState. Both
     * showList and the error path in onResponse use that reference.
     */
    private void showLoader() {
        AppUtils.isActive = true;
        AppUtils.isEnabled = false;

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fl_load, loadingFragment);
        ft.commit();

        AppUtils.appState = loadingFragment;
    }

    /**
     * The query is filtered by campaign, warehouse, user code and article code. The response
     * arrives in onResponse.
     */
    private void fetchAlbaranes() {
        RequestParams post = new RequestParams();
        NetworkTask tk = new QueriesRequest();

        post.addParam("token", SessionHolder.instance.session.user.token);
        post.addParam("idquery", "" + String.valueOf(SessionHolder.instance.session.user.queryIds.get("SelterixCoopamanRecepcionesDetalle")));
        // Sends the third and fourth characters of the campaign code.
        post.addParam("inicam", SessionHolder.instance.session.user.campaignCode.substring(2, 4));
        post.addParam("almacen", AppUtils.mapCodeToPrefix(SessionHolder.instance.appState.user.code));
        // Sends the user code from index 7 onward, e.g. the last three characters of a
        // ten-character code.
        post.addParam("codigo", SessionHolder.instance.appState.user.code.substring(7));
        post.addParam("artid", getIntent().getExtras().getString("artid"));

        tk.execute(post, this, ErrorResponseHandler.instance);

        Log.e("URL", post.getUrl());
    }

    /**
     * Runs only when the status is OK. On any other status the loader stays up and no list is
     * shown. On a parse failure the empty state is shown.
     */
    private void showList(){
        // The loader is hidden before the content is shown.
        AppUtils.appState.hideContent();
        llAlbaranes.setVisibility(View.VISIBLE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The action bar title is set here, only after a successful load. A missing
        // "articuloNombre" extra throws inside onResponse's try, which leads to the empty state.
        getSupportActionBar().setTitle(org.apache.commons.lang3.StringUtils.capitalize(org.apache.commons.lang3.text.WordUtils.capitalize(getIntent().getStringExtra("articuloNombre").toLowerCase())));

        // The adapter wraps the same list that the click listener reads.
        adapter = new AlbaranesCoopamanAdapter(this, albaranes);
        detailList.setAdapter(adapter);
    }

    /**
     * Rows are appended to albaranes, which initViews created empty.
     */
    @Override
    public void onResponse(RequestParams payload, Object result) {
        try {
            if(payload.isCaller(QueriesRequest.class) && result instanceof String) {
                String response = (String) result;

                JSONObject jObj = new JSONObject(response);
                if(jObj.getString("status").equals("OK")) {
                    JSONArray data = jObj.getJSONObject("results").getJSONArray("data");

                    for (int i = 0; i < data.length(); i++) {
                        // One record per row. Fields whose column is missing or null stay unset on
                        // the record.
                        AlbaranProducto almacen = new AlbaranProducto();

                        if(data.getJSONObject(i).getJSONObject("row").has("AlbaranesID")
                                && !data.getJSONObject(i).getJSONObject("row").isNull("AlbaranesID"))
                            almacen.albaranId = data.getJSONObject(i).getJSONObject("row").getString("AlbaranesID");

                        if(data.getJSONObject(i).getJSONObject("row").has("AlbaranesProductoNombre")
                                && !data.getJSONObject(i).getJSONObject("row").isNull("AlbaranesProductoNombre"))
                            almacen.nombre = data.getJSONObject(i).getJSONObject("row").getString("AlbaranesProductoNombre");

                        if(data.getJSONObject(i).getJSONObject("row").has("AlbaranesProductoMedida")
                                && !data.getJSONObject(i).getJSONObject("row").isNull("AlbaranesProductoMedida"))
                            almacen.medida = data.getJSONObject(i).getJSONObject("row").getString("AlbaranesProductoMedida");

                        if(data.getJSONObject(i).getJSONObject("row").has("AlbaranesProductoArticuloCodigo")
                                && !data.getJSONObject(i).getJSONObject("row").isNull("AlbaranesProductoArticuloCodigo"))
                            almacen.articuloCodigo = data.getJSONObject(i).getJSONObject("row").getString("AlbaranesProductoArticuloCodigo");

                        if(data.getJSONObject(i).getJSONObject("row").has("AlbaranesProductoArticuloCodigo")
                                && !data.getJSONObject(i).getJSONObject("row").isNull("AlbaranesProductoArticuloCodigo"))
                            almacen.articuloCodigo = data.getJSONObject(i).getJSONObject("row").getString("AlbaranesProductoArticuloCodigo");

                        // Only Provincia is checked. If any of the other four columns is missing,
                        // getString throws and the whole response falls into the empty state. The
                        // result is the five values joined by hyphens, e.g. "a-b-c-d-e".
                        if(data.getJSONObject(i).getJSONObject("row").has("Provincia")
                                && !data.getJSONObject(i).getJSONObject("row").isNull("Provincia")){
                            String finca = data.getJSONObject(i).getJSONObject("row").getString("Provincia");
                            finca += "-"+data.getJSONObject(i).getJSONObject("row").getString("Municipio");
                            finca += "-"+data.getJSONObject(i).getJSONObject("row").getString("Poligono");
                            finca += "-"+data.getJSONObject(i).getJSONObject("row").getString("AlbaranesProductoFinca");
                            finca += "-"+data.getJSONObject(i).getJSONObject("row").getString("Recinto");

                            Log.e("FINCA:", finca);

                            almacen.finca = finca;
                        }

                        if(data.getJSONObject(i).getJSONObject("row").has("AlbaranesProductoFecha")
                                && !data.getJSONObject(i).getJSONObject("row").isNull("AlbaranesProductoFecha"))
                            almacen.fecha = data.getJSONObject(i).getJSONObject("row").getString("AlbaranesProductoFecha");

                        if(data.getJSONObject(i).getJSONObject("row").has("AlbaranesProductoCantidad")
                                && !data.getJSONObject(i).getJSONObject("row").isNull("AlbaranesProductoCantidad"))
                            almacen.cantidad = data.getJSONObject(i).getJSONObject("row").getString("AlbaranesProductoCantidad");

                        // Rows are added in response order, which is the order the adapter shows
                        // them in.
                        albaranes.add(almacen);
                    }

                    // Called once, after every row has been parsed, so the adapter never sees a
                    // partly built list on success.
                    showList();
                }
            }

        } catch (Exception ex) {
            // Rows already added stay in albaranes, but no adapter is bound, so none of them are
            // shown.
            Log.e("RecepcionesDetalle", "Error parsing albaranes", ex);
            AppUtils.appState.showEmptyState();
        }
    }

    /**
     * The loader is never hidden on this path.
     */
    @Override
    public void onError(RequestParams payload, Exception exception) {
    }

    /**
     * The layout must be set before showLoader and initViews look up their views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recepciones_producto);
        showLoader();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The home arrow, enabled in showList, acts as a back press.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
