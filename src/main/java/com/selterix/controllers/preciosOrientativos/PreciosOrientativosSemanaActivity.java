/*
 * Shows week-by-week guide prices for the one product chosen on the summary screen, which is
 * identified by the ArtID and product-name extras in the intent. onCreate sets the layout and
 * installs the loading fragment as AppUtils.appState. setupViews then titles the bar, hides the
 * header and list, and sends the query with the product ID. onResponse parses the rows into items
 * and collects the header values for showHeader, which fills the header and then calls showList. A
 * non-OK status and a parse failure both dismiss the loader into its empty state.
 */
package com.selterix.controllers.preciosOrientativos;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selterix.R;
import com.selterix.commons.utils.AppUtils;

import app.api.QueriesRequest;
import farm.records.PriceWeekItem;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.core.session.SessionHolder;
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreciosOrientativosSemanaActivity extends AppCompatActivity implements NetworkListener {
    /**
     * Replaced by a fresh list in setupViews before the request; onResponse appends to it, and the
     * adapter wraps it.
     */
    private ArrayList<PriceWeekItem> items = new ArrayList<>();
    private ListView lv;
    /**
     * Header block above the list that holds the three TextViews below; it stays hidden until
     * showList.
     */
    private ConstraintLayout header;
    private TextView tvtotalsemanas, tvsemanatitulo, tvsemanacamp;
    private PreciosOrientativosSemanaAdapter adapter;
    private FragmentManager fragmentManager = getSupportFragmentManager();
    private LoadingFragment fragment_load = new LoadingFragment();

    private void setupViews(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The product extra is null whenever the tapped summary row had no
        // PreciosOrientativosResumenProducto; the title is then left empty.
        getSupportActionBar().setTitle(org.apache.commons.lang3.StringUtils.capitalize(org.apache.commons.lang3.text.WordUtils.capitalize(org.apache.commons.lang3.StringUtils.lowerCase(getIntent().getStringExtra("preciosOrientativosResumenProducto")))));
        this.items = new ArrayList();
        lv = findViewById(R.id.lvpreciossemana);
        lv.setVisibility(View.GONE);
        this.header = findViewById(R.id.clheader);
        // Header and list stay hidden while the loader shows, and showList reveals both.
        this.header.setVisibility(View.GONE);
        this.tvtotalsemanas = this.findViewById(R.id.tvtotalsemanas);
        this.tvsemanatitulo = this.findViewById(R.id.tvsemanatitulo);
        this.tvsemanacamp = this.findViewById(R.id.tvsemanacamp);
        // Sent last, once every view that onResponse touches has been looked up.
        this.loadWeeks();
    }
    private void showLoader(){
        // These flag values are the opposite of the ones set by the summary screen's showLoader.
        AppUtils.isActive = true; AppUtils.isEnabled = false;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_load, fragment_load);
        transaction.commit();
        // Makes this loader the shared target of hideContent and showEmptyState.
        AppUtils.appState = fragment_load;
    }
    private void loadWeeks(){
        RequestParams params = new RequestParams();
        NetworkTask task_a = new QueriesRequest();
        SessionHolder holder = SessionHolder.instance;
        params.addParam("token", holder.session.user.token);
        // The query ID comes from the session map under its own key, and a missing entry becomes
        // the text "null".
        params.addParam("idquery",  "" + String.valueOf(holder.session.user.queryIds.get("SelterixPreciosSemana")));
        params.addParam("proveedores", holder.data.user.proveedores);
        // The product ID is passed in by the summary screen's row tap, and it is null if that row
        // had no ArtID.
        params.addParam("idproducto", getIntent().getStringExtra("preciosOrientativosResumenArtID"));
        Log.e("PRECIOS ORIENTA. SEMANA", params.getUrl() + "--" +holder.session.user.name);
        // Asynchronous; the answer returns through onResponse or onError on this activity.
        task_a.execute(params, this, ErrorResponseHandler.instance);
    }

    private void showHeader(String semanaNombre, String campana, String totalSemanas, String titulo){
        // Singular only for the exact string "1": "1" gives "1 semana", "8" gives "8 semanas", and
        // an empty total gives " semanas".
        String semanasTexto = totalSemanas + " " + (totalSemanas.equals("1") ? "semana" : "semanas");
        this.tvtotalsemanas.setText(semanasTexto);
        this.tvsemanatitulo.setText(titulo);
        this.tvsemanacamp.setText(campana);
        // The header text is filled before showList makes the header visible.
        this.showList();
    }

    private void showList(){
        // The header is shown even when the list turns out empty, together with the empty state.
        this.header.setVisibility(View.VISIBLE);
        this.lv.setVisibility(View.VISIBLE);
        // Built with the application context rather than the activity, over the same items list.
        this.adapter = new PreciosOrientativosSemanaAdapter(getApplicationContext() , items);
        this.lv.setAdapter(adapter);
        // Dismisses the loader in every case before checking for data.
        AppUtils.appState.hideContent();
        if(items.isEmpty()){
            lv.setVisibility(View.GONE);
            AppUtils.appState.showEmptyState();
        }
    }
    private static final String logTag = PreciosOrientativosSemanaActivity.class.getName();
    @Override
    public void onResponse(RequestParams params, Object response) {
        // Responses from other callers and non-string payloads are ignored.
        if (!params.isCaller(QueriesRequest.class) || !(response instanceof String))
            return;
        try {
            JSONObject data = new JSONObject((String) response);
            // A non-"OK" status dismisses the loader and shows the empty state before returning.
            if (!data.getString("status").equals("OK")) {
                AppUtils.appState.hideContent();
                AppUtils.appState.showEmptyState();
                return;
            }
            // Requires results.data to be an array whose entries each contain a "row" object;
            // otherwise the outer catch handles the failure.
            JSONArray dataJSON = data.getJSONObject("results").getJSONArray("data");
            for (int i = 0; i < dataJSON.length() ; i++){
                PriceWeekItem new_item = new PriceWeekItem();
                if(dataJSON.getJSONObject(i).getJSONObject("row").has("orisemana") && !dataJSON.getJSONObject(i).getJSONObject("row").isNull("orisemana"))
                    dataJSON.getJSONObject(i).getJSONObject("row").getString("orisemana");
                // Each value is copied only when its key exists and is not JSON null, so an absent
                // value keeps the item's default.
                if(dataJSON.getJSONObject(i).getJSONObject("row").has("PreciosOrientativoSemanaTitulo") && !dataJSON.getJSONObject(i).getJSONObject("row").isNull("PreciosOrientativoSemanaTitulo"))
                    new_item.titulo = dataJSON.getJSONObject(i).getJSONObject("row").getString("PreciosOrientativoSemanaTitulo");
                if(dataJSON.getJSONObject(i).getJSONObject("row").has("PreciosOrientativosSemana") && !dataJSON.getJSONObject(i).getJSONObject("row").isNull("PreciosOrientativosSemana"))
                    new_item.semanas = dataJSON.getJSONObject(i).getJSONObject("row").getString("PreciosOrientativosSemana");
                if(dataJSON.getJSONObject(i).getJSONObject("row").has("PrecioOrientativoSemanaNombre") && !dataJSON.getJSONObject(i).getJSONObject("row").isNull("PrecioOrientativoSemanaNombre"))
                    dataJSON.getJSONObject(i).getJSONObject("row").getString("PrecioOrientativoSemanaNombre");
                if(dataJSON.getJSONObject(i).getJSONObject("row").has("PrecioOrientativoSemanaImagen") && !dataJSON.getJSONObject(i).getJSONObject("row").isNull("PrecioOrientativoSemanaImagen"))
                    dataJSON.getJSONObject(i).getJSONObject("row").getString("PrecioOrientativoSemanaImagen");
                if(dataJSON.getJSONObject(i).getJSONObject("row").has("PrecioOrientativoCodigo") && !dataJSON.getJSONObject(i).getJSONObject("row").isNull("PrecioOrientativoCodigo"))
                    dataJSON.getJSONObject(i).getJSONObject("row").getString("PrecioOrientativoCodigo");
                if(dataJSON.getJSONObject(i).getJSONObject("row").has("PreciosOrientativosSemanaPrecioDesde1") && !dataJSON.getJSONObject(i).getJSONObject("row").isNull("PreciosOrientativosSemanaPrecioDesde1"))
                    new_item.pd_part1 = dataJSON.getJSONObject(i).getJSONObject("row").getString("PreciosOrientativosSemanaPrecioDesde1");
                if(dataJSON.getJSONObject(i).getJSONObject("row").has("PreciosOrientativosSemanaPrecioHasta1") && !dataJSON.getJSONObject(i).getJSONObject("row").isNull("PreciosOrientativosSemanaPrecioHasta1"))
                    new_item.ph_part1 = dataJSON.getJSONObject(i).getJSONObject("row").getString("PreciosOrientativosSemanaPrecioHasta1");
                if(dataJSON.getJSONObject(i).getJSONObject("row").has("PreciosOrientativosSemanaPrecioDesde2") && !dataJSON.getJSONObject(i).getJSONObject("row").isNull("PreciosOrientativosSemanaPrecioDesde2"))
                    new_item.pd_part2 = dataJSON.getJSONObject(i).getJSONObject("row").getString("PreciosOrientativosSemanaPrecioDesde2");
                if(dataJSON.getJSONObject(i).getJSONObject("row").has("PreciosOrientativosSemanaPrecioHasta2") && !dataJSON.getJSONObject(i).getJSONObject("row").isNull("PreciosOrientativosSemanaPrecioHasta2"))
                    new_item.ph_part2 = dataJSON.getJSONObject(i).getJSONObject("row").getString("PreciosOrientativosSemanaPrecioHasta2");
                if(dataJSON.getJSONObject(i).getJSONObject("row").has("PreciosOrientativosSemanaParticion") && !dataJSON.getJSONObject(i).getJSONObject("row").isNull("PreciosOrientativosSemanaParticion"))
                    dataJSON.getJSONObject(i).getJSONObject("row").getString("PreciosOrientativosSemanaParticion");
                if(dataJSON.getJSONObject(i).getJSONObject("row").has("PreciosOrientativosFamilia") && !dataJSON.getJSONObject(i).getJSONObject("row").isNull("PreciosOrientativosFamilia"))
                    dataJSON.getJSONObject(i).getJSONObject("row").getString("PreciosOrientativosFamilia");
                // An item is added for every row, even if none of its fields was copied.
                items.add(new_item);
            }
            JSONObject extra_tmp = null;
            // A separate try, so a missing annex or extra leaves the header values empty instead
            // of abandoning the list.
            try {
                extra_tmp = data.getJSONObject("results").getJSONObject("annex").getJSONObject("extra");
            }catch (Exception aux){
                Log.e(logTag, "El error es " + aux.getMessage());
                aux.printStackTrace();
            }
            // The empty defaults cover a missing extra object or a key that is null.
            String semanaNombre = ""; String campana = ""; String totalSemanas = ""; String titulo = "";
            if(extra_tmp != null){
                semanaNombre = extra_tmp.has("PreciosOrientativosCabeceraSemanaNombre") && !extra_tmp.isNull("PreciosOrientativosCabeceraSemanaNombre") ? extra_tmp.getString("PreciosOrientativosCabeceraSemanaNombre") : "";
                campana = extra_tmp.has("PreciosOrientativosCabeceraSemanaCamp") && !extra_tmp.isNull("PreciosOrientativosCabeceraSemanaCamp") ? extra_tmp.getString("PreciosOrientativosCabeceraSemanaCamp") : "";
                totalSemanas = extra_tmp.has("PreciosOrientativosCabeceraSemanaTotalSemanas") && !extra_tmp.isNull("PreciosOrientativosCabeceraSemanaTotalSemanas") ? extra_tmp.getString("PreciosOrientativosCabeceraSemanaTotalSemanas") : "";
                titulo = extra_tmp.has("PreciosOrientativosCabeceraSemanaTitulo") && !extra_tmp.isNull("PreciosOrientativosCabeceraSemanaTitulo") ? extra_tmp.getString("PreciosOrientativosCabeceraSemanaTitulo") : "";
            }
            // Runs only after a complete parse; it fills the header and then shows the list.
            this.showHeader(semanaNombre,campana,totalSemanas,titulo);
        }catch (Exception e){
            // Any parse failure dismisses the loader into its empty state, so the screen does not
            // stay on the loading view.
            AppUtils.appState.hideContent();
            AppUtils.appState.showEmptyState();
            Log.e(logTag, "El error es " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onError(RequestParams params, Exception error) {
        // Only printed; the loader and the hidden views are not changed here.
        error.printStackTrace();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes first, because showLoader and setupViews look up views inside it.
        setContentView(R.layout.activity_precios_orientativos_semana);
        // The loader is installed before setupViews sends the request, so appState is ready when
        // the response arrives.
        showLoader();
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in setupViews acts as back and returns to the summary list.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
