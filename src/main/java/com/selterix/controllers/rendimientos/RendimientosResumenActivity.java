/*
 * Loads yield summary rows for the session's date range and providers with one QueriesRequest,
 * then shows them per farm as a list, a farm spinner and a paged slider with dot indicators.
 * onCreate installs a loading fragment as AppUtils.appState, builds the views and sends the
 * request. onResponse parses the rows into the static yieldsByFarm map, keyed by farm plus an
 * aggregate "Todas las fincas" list, and parses the annex header into the budgets list. When
 * budgets ends with more than one element, showResults fills the spinner, list and slider;
 * otherwise the loading fragment switches to its empty state. Picking a spinner position stores it
 * in the static selectedIndex and rebuilds list and slider through showSelectedFarm, while tapping
 * a row opens RendimientosProductoActivity with that row's product, id, crop id and area.
 */
package com.selterix.controllers.rendimientos;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.selterix.R;
import com.selterix.commons.utils.AppUtils;

import app.api.QueriesRequest;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;
import app.core.session.SessionHolder;
import farm.records.Budget;
import app.model.Contact;
import farm.records.YieldSummary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the NetworkListener of the request started in requestYields, so onResponse is where
 * parsed data reaches the views.
 */
public class RendimientosResumenActivity extends AppCompatActivity implements NetworkListener {

    private static final String TAG = RendimientosResumenActivity.class.getName();

    private FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * Shown in the fl_load container while the request runs; initLoading also publishes it as
     * AppUtils.appState, through which onResponse and showResults later hide content or show the
     * empty state.
     */
    private LoadingFragment loadingFragment = new LoadingFragment();

    private ListView listView;
    /**
     * Replaced, not updated, whenever the shown farm changes: showResults and showSelectedFarm
     * each build a new adapter around that farm's list.
     */
    private RendimientosResumenAdapter adapter;
    private ArrayAdapter<String> spinnerAdapter;
    private LinearLayout headerLayout;
    /**
     * Spinner labels, filled in showResults in the same order as budgets, so spinner position i
     * names budgets.get(i).
     */
    private List<String> farmNames;
    private Spinner farmSpinner;
    /**
     * Header entries from the annex: index 0 is the aggregate entry added before the per-farm
     * ones, and each Budget also collects the slider entries built in onResponse. Created empty in
     * initViews and only appended to afterwards.
     */
    private ArrayList<Budget> budgets;
    /**
     * Static, so it outlives this activity and is shared by every instance; onResponse clears it
     * and reseeds the "Todas las fincas" list before parsing. Values are farm lists keyed by the
     * row's farm string, and a row without a farm lands under the null key, which HashMap allows.
     */
    public static HashMap<String, ArrayList<YieldSummary>> yieldsByFarm = new HashMap<>();

    /**
     * Spinner position of the farm on screen, used as an index into budgets.
     */
    private static int selectedIndex = 0;
    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private RendimientosResumenSliderAdapter sliderAdapter;
    /**
     * One indicator per slider page; setupSlider removes the previous set from dotsLayout before
     * building a new one, and dotCount holds its length for the page listener.
     */
    private ImageView[] dots;
    private int dotCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rendimientos_resumen);

        // initLoading must run before the request: the empty-state paths in onResponse and
        // showResults go through AppUtils.appState, which it sets.
        initLoading();
        initViews();

    }

    /**
     * Sets the AppUtils state flags and swaps the loading fragment into fl_load; as with any
     * FragmentTransaction.commit, the swap is scheduled rather than applied at once.
     */
    private void initLoading() {
        AppUtils.isActive = true;
        AppUtils.isEnabled = false;

        FragmentTransaction transaction = fragmentManager
                .beginTransaction();

        transaction.replace(R.id.fl_load, loadingFragment);

        transaction.commit();

        AppUtils.appState = loadingFragment;
    }

    private void initViews(){

        // Enables the up arrow that onOptionsItemSelected maps to onBackPressed;
        // getSupportActionBar returns null when the theme has no action bar, so this screen relies
        // on a theme that provides one.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Rendimientos");

        budgets = new ArrayList<>();
        farmNames = new ArrayList<>();
        listView = findViewById(R.id.lvrendimientosr);
        headerLayout = findViewById(R.id.llheaderrr);
        // The header stays hidden until showResults has data for it.
        headerLayout.setVisibility(View.GONE);
        farmSpinner = findViewById(R.id.spinnerfiltroFinca);
        // Reset here because the field is static and can still hold the selection of an earlier
        // instance.
        selectedIndex = 0;
        viewPager = findViewById(R.id.viewPagerRS);
        dotsLayout = findViewById(R.id.llSliderDotsRS);

        // Sent last so every view field that onResponse and showResults read is already bound.
        requestYields();

    }

    /**
     * Rebuilds the slider and its dots for budgets.get(selectedIndex), one page per entry of that
     * budget through RendimientosResumenSliderAdapter. Called from showResults and again from
     * showSelectedFarm on each spinner change.
     */
    private void setupSlider() {
        sliderAdapter = new RendimientosResumenSliderAdapter(RendimientosResumenActivity.this, budgets.get(selectedIndex).entries);
        viewPager.setAdapter(sliderAdapter);

        // Old dots are removed first so that switching farms does not leave the previous set in
        // the layout; dots is null only before the first call.
        if (dots != null) {
            for (int i = 0; i < dots.length; i++) {
                dotsLayout.removeView(dots[i]);
            }
        }

        // The dot count follows the adapter's page count; a farm with no entries gives zero pages
        // and no dots.
        dotCount = sliderAdapter.getCount();
        dots = new ImageView[dotCount];

        for (int i = 0; i < dotCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.nonactive_dot));

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels: 8 px on the left and right of every dot.
            layoutParams.setMargins(8, 0, 8, 0);
            dotsLayout.addView(dots[i], layoutParams);
        }

        // Page 0 is shown after setAdapter, so its dot starts active; the guard skips an empty
        // slider, where dots[0] does not exist.
        if (dotCount > 0) {
            dots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Resets every dot, then marks the selected page; it reads the dots and dotCount
                // fields when the page changes, so it uses the set built by the latest setupSlider
                // call.
                for (int i = 0; i < dotCount; i++) {
                    dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.nonactive_dot));
                }

                dots[position].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Binds farmNames to the spinner with the shared spinner_item layout for the closed view and
     * the platform drop-down layout for the list.
     */
    private void setupSpinner() {

        spinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, farmNames);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        farmSpinner.setAdapter(spinnerAdapter);

        farmSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (adapterView.getItemAtPosition(i)!=null)
                {
                    // Order matters: showSelectedFarm reads the field rather than taking the
                    // position as an argument, so the field must be set first.
                    selectedIndex = i;
                    showSelectedFarm();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

    }

    /**
     * Builds the query from session settings: token, query id, inicam, fincam and providers.
     * Results arrive in onResponse.
     */
    private void requestYields(){

        Log.e("PETICION", "Haciendo peticion");

        RequestParams params = new RequestParams();
        NetworkTask networkTask = new QueriesRequest();
        SessionHolder sessionHolder = SessionHolder.instance;
        params.addParam("token", sessionHolder.session.user.token);

        // The session user's destrio flag picks which of the two stored query ids is sent; the ""+
        // concatenation turns the looked-up value into a string.
        if(sessionHolder.appState.user.destrio){
            params.addParam("idquery", ""+sessionHolder.session.user.queryIds.get("SelterixRendimientosResumen"));
        }else{
            params.addParam("idquery", ""+sessionHolder.session.user.queryIds.get("SelterixRendimientosResumenSinDES"));
        }

        params.addParam("inicam", sessionHolder.appState.userData.fromDate);
        params.addParam("fincam", sessionHolder.appState.userData.toDate);
        params.addParam("proveedores",sessionHolder.data.user.proveedores);

        // This activity is passed as the listener whose onResponse receives the reply.
        networkTask.execute(params, this, ErrorResponseHandler.instance);

        Log.e("esta", params.getUrl());
    }

    /**
     * Called only from onResponse after budgets has more than one element. Shows the header, binds
     * the list to the first budget's rows, hides the loading content, then fills the spinner and
     * builds the slider.
     */
    private void showResults(){

        headerLayout.setVisibility(View.VISIBLE);

        // Only reached when budgets holds more than one element, so index 0 exists. That is the
        // all-farms budget, and its fincaCodigo value is the key looked up in yieldsByFarm for the first
        // display.
        adapter = new RendimientosResumenAdapter(RendimientosResumenActivity.this, yieldsByFarm.get(budgets.get(0).fincaCodigo));
        listView.setAdapter(adapter);

        AppUtils.appState.hideContent();

        if(budgets.isEmpty()) {
            headerLayout.setVisibility(View.GONE);
            AppUtils.appState.showEmptyState();
        } else {

            for(int i = 0; i < budgets.size(); i++)
            {
                // Index 0 keeps its raw code as the label; every other label gets a prefix, so
                // code "12" becomes "Finca 12".
                farmNames.add(i == 0 ? budgets.get(i).fincaCodigo: "Finca " + budgets.get(i).fincaCodigo);
            }

            setupSpinner();
            setupSlider();

            // A single page needs no indicator, so the dots are shown only when the selected
            // budget has two or more entries.
            if(budgets.get(selectedIndex).entries.size() <= 1){
                dotsLayout.setVisibility(View.GONE);
            } else{
                dotsLayout.setVisibility(View.VISIBLE);
            }

            // Row i is looked up in the selected farm's list in yieldsByFarm, the same list the
            // adapter was built from, so the positions match. Four fields of that row go to
            // RendimientosProductoActivity as extras.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    startActivity(new Intent(getApplicationContext(), RendimientosProductoActivity.class)
                            .putExtra("rendimientosResumenProducto", yieldsByFarm.get(budgets.get(selectedIndex).fincaCodigo).get(i).product)
                            .putExtra("rendimientosResumenId", yieldsByFarm.get(budgets.get(selectedIndex).fincaCodigo).get(i).id)
                            .putExtra("rendimientosResumenCultivoID", yieldsByFarm.get(budgets.get(selectedIndex).fincaCodigo).get(i).cropId)
                            .putExtra("rendimientosResumenSuperficie", yieldsByFarm.get(budgets.get(selectedIndex).fincaCodigo).get(i).area));
                }
            });
        }

    }

    /**
     * Handles only String replies from QueriesRequest. Parses results.data rows into yieldsByFarm,
     * then the annex into budgets, then derives per-farm slider entries; any exception in these
     * steps, including a missing status key, drops to the final catch and shows the empty state.
     */
    @Override
    public void onResponse(RequestParams params, Object o) {
        if (params.isCaller(QueriesRequest.class) && o instanceof String) {

            try {
                JSONObject respuesta = new JSONObject((String) o);
                // When status is not OK nothing is parsed and budgets keeps its size, so the size
                // check below chooses the empty state while budgets holds at most one element.
                if (respuesta.getString("status").equals("OK")){
                    Log.e("RESULTADO:", respuesta.toString());

                    JSONArray listaRendimiento = respuesta.getJSONObject("results").getJSONArray("data");

                    // Clearing and reseeding the aggregate key here means the lookup of "Todas las
                    // fincas" in the loop below never returns null.
                    yieldsByFarm.clear();
                    yieldsByFarm.put("Todas las fincas", new ArrayList<YieldSummary>());

                    for (int i = 0; i < listaRendimiento.length(); i++) {
                        // Two objects per row: yieldSummary goes into its farm's list unchanged,
                        // while yieldSummary2 may become or merge into an aggregate entry, so sums
                        // added during aggregation never touch the per-farm rows.
                        YieldSummary yieldSummary = new YieldSummary();
                        YieldSummary yieldSummary2 = new YieldSummary();

                        //Ponemos los datos del JSON en el objeto rendimiento
                        if (listaRendimiento.getJSONObject(i).getJSONObject("row").has("RendimientosResumenCultivoID") && !listaRendimiento.getJSONObject(i).getJSONObject("row").isNull("RendimientosResumenCultivoID")) {
                            // Each key is copied only when present and not JSON null; otherwise
                            // the field keeps its initial YieldSummary value.
                            yieldSummary.cropId = listaRendimiento.getJSONObject(i).getJSONObject("row").getString("RendimientosResumenCultivoID");
                            yieldSummary2.cropId = listaRendimiento.getJSONObject(i).getJSONObject("row").getString("RendimientosResumenCultivoID");
                        }

                        if (listaRendimiento.getJSONObject(i).getJSONObject("row").has("FechaPlantacion") && !listaRendimiento.getJSONObject(i).getJSONObject("row").isNull("FechaPlantacion")) {
                            listaRendimiento.getJSONObject(i).getJSONObject("row").getString("FechaPlantacion");
                            listaRendimiento.getJSONObject(i).getJSONObject("row").getString("FechaPlantacion");
                        }

                        if (listaRendimiento.getJSONObject(i).getJSONObject("row").has("RendimientosResumenFechaInicio") && !listaRendimiento.getJSONObject(i).getJSONObject("row").isNull("RendimientosResumenFechaInicio")) {
                            yieldSummary.startDate = listaRendimiento.getJSONObject(i).getJSONObject("row").getString("RendimientosResumenFechaInicio");
                            yieldSummary2.startDate = listaRendimiento.getJSONObject(i).getJSONObject("row").getString("RendimientosResumenFechaInicio");
                        }

                        if (listaRendimiento.getJSONObject(i).getJSONObject("row").has("RendimientosResumenFechaFin") && !listaRendimiento.getJSONObject(i).getJSONObject("row").isNull("RendimientosResumenFechaFin")) {
                            yieldSummary.endDate = listaRendimiento.getJSONObject(i).getJSONObject("row").getString("RendimientosResumenFechaFin");
                            yieldSummary2.endDate = listaRendimiento.getJSONObject(i).getJSONObject("row").getString("RendimientosResumenFechaFin");
                        }

                        if (listaRendimiento.getJSONObject(i).getJSONObject("row").has("RendimientosResumenFinca") && !listaRendimiento.getJSONObject(i).getJSONObject("row").isNull("RendimientosResumenFinca")) {
                            yieldSummary.farm = listaRendimiento.getJSONObject(i).getJSONObject("row").getString("RendimientosResumenFinca");
                            yieldSummary2.farm = listaRendimiento.getJSONObject(i).getJSONObject("row").getString("RendimientosResumenFinca");
                        }

                        if (listaRendimiento.getJSONObject(i).getJSONObject("row").has("RendimientosResumenSuperficie") && !listaRendimiento.getJSONObject(i).getJSONObject("row").isNull("RendimientosResumenSuperficie")) {
                            yieldSummary.area = listaRendimiento.getJSONObject(i).getJSONObject("row").getString("RendimientosResumenSuperficie");
                            yieldSummary2.area = listaRendimiento.getJSONObject(i).getJSONObject("row").getString("RendimientosResumenSuperficie");
                        }

                        if (listaRendimiento.getJSONObject(i).getJSONObject("row").has("RendimientosResumenSuperficieValor") && !listaRendimiento.getJSONObject(i).getJSONObject("row").isNull("RendimientosResumenSuperficieValor")) {
                            try {
                                listaRendimiento.getJSONObject(i).getJSONObject("row").getDouble("RendimientosResumenSuperficieValor");
                                listaRendimiento.getJSONObject(i).getJSONObject("row").getDouble("RendimientosResumenSuperficieValor");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (listaRendimiento.getJSONObject(i).getJSONObject("row").has("RendimientoResumenRendimientoKGTexto") && !listaRendimiento.getJSONObject(i).getJSONObject("row").isNull("RendimientoResumenRendimientoKGTexto"))
                        {
                            yieldSummary.yieldKgText = listaRendimiento.getJSONObject(i).getJSONObject("row").getString("RendimientoResumenRendimientoKGTexto");
                            yieldSummary2.yieldKgText = listaRendimiento.getJSONObject(i).getJSONObject("row").getString("RendimientoResumenRendimientoKGTexto");
                        }

                        if (listaRendimiento.getJSONObject(i).getJSONObject("row").has("RendimientoResumenRendimientoKGValor") && !listaRendimiento.getJSONObject(i).getJSONObject("row").isNull("RendimientoResumenRendimientoKGValor"))
                        {
                            // getDouble throws when the value cannot be read as a number; the
                            // local catch keeps the field's initial value, and parsing goes on
                            // with the next key.
                            try {
                                yieldSummary.yieldKgValue = listaRendimiento.getJSONObject(i).getJSONObject("row").getDouble("RendimientoResumenRendimientoKGValor");
                                yieldSummary2.yieldKgValue = listaRendimiento.getJSONObject(i).getJSONObject("row").getDouble("RendimientoResumenRendimientoKGValor");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (listaRendimiento.getJSONObject(i).getJSONObject("row").has("RendimientoResumenRendimientoEurosTexto") && !listaRendimiento.getJSONObject(i).getJSONObject("row").isNull("RendimientoResumenRendimientoEurosTexto"))
                        {
                            yieldSummary.yieldEurosText = listaRendimiento.getJSONObject(i).getJSONObject("row").getString("RendimientoResumenRendimientoEurosTexto");
                            yieldSummary2.yieldEurosText = listaRendimiento.getJSONObject(i).getJSONObject("row").getString("RendimientoResumenRendimientoEurosTexto");
                        }

                        if (listaRendimiento.getJSONObject(i).getJSONObject("row").has("RendimientoResumenRendimientoEurosValor") && !listaRendimiento.getJSONObject(i).getJSONObject("row").isNull("RendimientoResumenRendimientoEurosValor"))
                        {
                            try {
                                yieldSummary.yieldEurosValue = listaRendimiento.getJSONObject(i).getJSONObject("row").getDouble("RendimientoResumenRendimientoEurosValor");
                                yieldSummary2.yieldEurosValue = listaRendimiento.getJSONObject(i).getJSONObject("row").getDouble("RendimientoResumenRendimientoEurosValor");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (listaRendimiento.getJSONObject(i).getJSONObject("row").has("RendimientosResumenId") && !listaRendimiento.getJSONObject(i).getJSONObject("row").isNull("RendimientosResumenId")) {

                            yieldSummary.id = listaRendimiento.getJSONObject(i).getJSONObject("row").getString("RendimientosResumenId");
                            yieldSummary2.id = listaRendimiento.getJSONObject(i).getJSONObject("row").getString("RendimientosResumenId");
                        }

                        if (listaRendimiento.getJSONObject(i).getJSONObject("row").has("RendimientosResumenProducto") && !listaRendimiento.getJSONObject(i).getJSONObject("row").isNull("RendimientosResumenProducto")) {

                            yieldSummary.product = listaRendimiento.getJSONObject(i).getJSONObject("row").getString("RendimientosResumenProducto");
                            yieldSummary2.product = listaRendimiento.getJSONObject(i).getJSONObject("row").getString("RendimientosResumenProducto");
                        }

                        if (listaRendimiento.getJSONObject(i).getJSONObject("row").has("RendimientoResumenCodigo") && !listaRendimiento.getJSONObject(i).getJSONObject("row").isNull("RendimientoResumenCodigo")) {

                            yieldSummary.code = listaRendimiento.getJSONObject(i).getJSONObject("row").getString("RendimientoResumenCodigo");
                            yieldSummary2.code = listaRendimiento.getJSONObject(i).getJSONObject("row").getString("RendimientoResumenCodigo");
                        }

                        if (listaRendimiento.getJSONObject(i).getJSONObject("row").has("RendimientoResumenImagen") && !listaRendimiento.getJSONObject(i).getJSONObject("row").isNull("RendimientoResumenImagen"))
                        {
                            yieldSummary.image = listaRendimiento.getJSONObject(i).getJSONObject("row").getString("RendimientoResumenImagen");
                            yieldSummary2.image = listaRendimiento.getJSONObject(i).getJSONObject("row").getString("RendimientoResumenImagen");
                        }

                        if (listaRendimiento.getJSONObject(i).getJSONObject("row").has("RendimientosResumenCantidadTotalTexto") && !listaRendimiento.getJSONObject(i).getJSONObject("row").isNull("RendimientosResumenCantidadTotalTexto"))
                        {
                            yieldSummary.totalQuantityText = listaRendimiento.getJSONObject(i).getJSONObject("row").getString("RendimientosResumenCantidadTotalTexto");
                            yieldSummary2.totalQuantityText = listaRendimiento.getJSONObject(i).getJSONObject("row").getString("RendimientosResumenCantidadTotalTexto");
                        }

                        if (listaRendimiento.getJSONObject(i).getJSONObject("row").has("RendimientosResumenCantidadTotalValor") && !listaRendimiento.getJSONObject(i).getJSONObject("row").isNull("RendimientosResumenCantidadTotalValor"))
                        {
                            try {
                                yieldSummary.totalQuantityValue = listaRendimiento.getJSONObject(i).getJSONObject("row").getDouble("RendimientosResumenCantidadTotalValor");
                                yieldSummary2.totalQuantityValue = listaRendimiento.getJSONObject(i).getJSONObject("row").getDouble("RendimientosResumenCantidadTotalValor");
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        if (listaRendimiento.getJSONObject(i).getJSONObject("row").has("RendimientosResumenCantidadSINTexto") && !listaRendimiento.getJSONObject(i).getJSONObject("row").isNull("RendimientosResumenCantidadSINTexto"))
                        {
                            listaRendimiento.getJSONObject(i).getJSONObject("row").getString("RendimientosResumenCantidadSINTexto");
                            listaRendimiento.getJSONObject(i).getJSONObject("row").getString("RendimientosResumenCantidadSINTexto");
                        }

                        if (listaRendimiento.getJSONObject(i).getJSONObject("row").has("RendimientosResumenCantidadSINValor") && !listaRendimiento.getJSONObject(i).getJSONObject("row").isNull("RendimientosResumenCantidadSINValor"))
                        {
                            listaRendimiento.getJSONObject(i).getJSONObject("row").getDouble("RendimientosResumenCantidadSINValor");
                            listaRendimiento.getJSONObject(i).getJSONObject("row").getDouble("RendimientosResumenCantidadSINValor");
                        }

                        if (listaRendimiento.getJSONObject(i).getJSONObject("row").has("RendimientosResumenImporteTexto") && !listaRendimiento.getJSONObject(i).getJSONObject("row").isNull("RendimientosResumenImporteTexto"))
                        {
                            yieldSummary.amountText = listaRendimiento.getJSONObject(i).getJSONObject("row").getString("RendimientosResumenImporteTexto");
                            yieldSummary2.amountText = listaRendimiento.getJSONObject(i).getJSONObject("row").getString("RendimientosResumenImporteTexto");
                        }

                        if (listaRendimiento.getJSONObject(i).getJSONObject("row").has("RendimientosResumenImporteValor") && !listaRendimiento.getJSONObject(i).getJSONObject("row").isNull("RendimientosResumenImporteValor"))
                        {
                            try {
                                yieldSummary.amountValue = listaRendimiento.getJSONObject(i).getJSONObject("row").getDouble("RendimientosResumenImporteValor");
                                yieldSummary2.amountValue = listaRendimiento.getJSONObject(i).getJSONObject("row").getDouble("RendimientosResumenImporteValor");
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        if (listaRendimiento.getJSONObject(i).getJSONObject("row").has("RendimientoResumenFecha") && !listaRendimiento.getJSONObject(i).getJSONObject("row").isNull("RendimientoResumenFecha"))
                        {
                            yieldSummary.date = listaRendimiento.getJSONObject(i).getJSONObject("row").getString("RendimientoResumenFecha");
                            yieldSummary2.date = listaRendimiento.getJSONObject(i).getJSONObject("row").getString("RendimientoResumenFecha");
                        }

                        if (listaRendimiento.getJSONObject(i).getJSONObject("row").has("RendimientoResumenMedida") && !listaRendimiento.getJSONObject(i).getJSONObject("row").isNull("RendimientoResumenMedida"))
                        {
                            yieldSummary.unit = listaRendimiento.getJSONObject(i).getJSONObject("row").getString("RendimientoResumenMedida");
                            yieldSummary2.unit = listaRendimiento.getJSONObject(i).getJSONObject("row").getString("RendimientoResumenMedida");
                        }

                        //Metemos los rendimientos en el array de resultados
                        if (!yieldsByFarm.containsKey(yieldSummary.farm)) {
                            yieldsByFarm.put(yieldSummary.farm, new ArrayList<YieldSummary>());
                        }

                        // Rows of one farm keep the server's order in that farm's list.
                        yieldsByFarm.get(yieldSummary.farm).add(yieldSummary);

                        // Accumulate quantities and amounts of the same code and crop across all farms
                        boolean new_addition = false;

                        // An aggregate entry matches when code and cropId are equal ignoring case.
                        // Example: row 1 from farm X with code A, crop 7, quantity 10, amount 100,
                        // and row 2 from farm Y with code a, crop 7, quantity 5, amount 40 give X
                        // and Y one row each and one aggregate entry with quantity 15 and amount
                        // 140; only those two sums change, and the text fields stay as in the
                        // first row.
                        for (YieldSummary summary : yieldsByFarm.get("Todas las fincas")){

                            if(summary.code.equalsIgnoreCase(yieldSummary2.code) && summary.cropId.equalsIgnoreCase(yieldSummary2.cropId)){
                                summary.totalQuantityValue = yieldSummary2.totalQuantityValue + summary.totalQuantityValue;
                                summary.amountValue = yieldSummary2.amountValue + summary.amountValue;
                                new_addition = true;
                            }

                        }

                        // Without a match, this row's copy becomes a new aggregate entry that
                        // later rows can add into.
                        if (!new_addition){
                            yieldsByFarm.get("Todas las fincas").add(yieldSummary2);
                        }

                    }

                    // The annex is optional: a missing results.annex or serie is logged and leaves
                    // listaAnnex null, so budgets gets nothing from this response.
                    JSONArray listaAnnex = null;

                    try {
                        listaAnnex = respuesta.getJSONObject("results").getJSONObject("annex").getJSONArray("serie");

                    } catch (JSONException jsonEx) {
                        Log.e(TAG, "Error en JsonException, el error es  " + jsonEx.getMessage());
                        jsonEx.printStackTrace();

                    }

                    if (listaAnnex!= null){

                        for(int indexAnnex = 0; indexAnnex < listaAnnex.length(); indexAnnex++){

                            // Serie entries without a reference fall to the default branch and are
                            // ignored; extra is still read for every entry, so a serie entry
                            // without an extra array ends parsing through the outer catch.
                            String reference = "";

                            if (listaAnnex.getJSONObject(indexAnnex).has("reference") && !listaAnnex.getJSONObject(indexAnnex).isNull("reference"))
                            {
                                reference = listaAnnex.getJSONObject(indexAnnex).getString("reference");
                            }

                            JSONArray listaAnnexTotales = listaAnnex.getJSONObject(indexAnnex).getJSONArray("extra");

                            switch(reference)
                            {
                                case "RendimientosCabeceraResumen":
                                {

                                    // The aggregate Budget is added before the farm entries, which
                                    // makes it index 0, the position that showResults labels
                                    // without a prefix and that the spinner starts on.
                                    budgets.add(new Budget("Todas las fincas"));

                                    for (int i = 0; i < listaAnnexTotales.length(); i++)
                                    {

                                        // One Budget per extra object; keys that are missing or
                                        // null leave that field at its constructor default.
                                        Budget budget = new Budget();

                                        if (listaAnnexTotales.getJSONObject(i).has("RendimientoCabeceraFincasSuperficie") && !listaAnnexTotales.getJSONObject(i).isNull("RendimientoCabeceraFincasSuperficie")){
                                            try {
                                                budget.superficie = listaAnnexTotales.getJSONObject(i).getDouble("RendimientoCabeceraFincasSuperficie");
                                            }
                                            catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }

                                        if (listaAnnexTotales.getJSONObject(i).has("RendimientoCabeceraFincasSuperficieTexto") && !listaAnnexTotales.getJSONObject(i).isNull("RendimientoCabeceraFincasSuperficieTexto")){
                                            budget.superficieTexto = listaAnnexTotales.getJSONObject(i).getString("RendimientoCabeceraFincasSuperficieTexto");
                                        }

                                        if (listaAnnexTotales.getJSONObject(i).has("RendimientoFincasFecha") && !listaAnnexTotales.getJSONObject(i).isNull("RendimientoFincasFecha")){
                                            listaAnnexTotales.getJSONObject(i).getString("RendimientoFincasFecha");
                                        }

                                        if (listaAnnexTotales.getJSONObject(i).has("RendimientoCabeceraFincasCodigo") && !listaAnnexTotales.getJSONObject(i).isNull("RendimientoCabeceraFincasCodigo")){
                                            budget.fincaCodigo = listaAnnexTotales.getJSONObject(i).getString("RendimientoCabeceraFincasCodigo");
                                        }

                                        if (listaAnnexTotales.getJSONObject(i).has("RendimientoCabeceraCantidadTexto") && !listaAnnexTotales.getJSONObject(i).isNull("RendimientoCabeceraCantidadTexto")){
                                            listaAnnexTotales.getJSONObject(i).getString("RendimientoCabeceraCantidadTexto");
                                        }

                                        if (listaAnnexTotales.getJSONObject(i).has("RendimientoCabeceraCantidadValor") && !listaAnnexTotales.getJSONObject(i).isNull("RendimientoCabeceraCantidadValor")){
                                            try {
                                                budget.cantidad = listaAnnexTotales.getJSONObject(i).getDouble("RendimientoCabeceraCantidadValor");
                                            }
                                            catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }

                                        if (listaAnnexTotales.getJSONObject(i).has("RendimientoCabeceraImporteValor") && !listaAnnexTotales.getJSONObject(i).isNull("RendimientoCabeceraImporteValor")){
                                            // This read has no local catch, so a non-numeric
                                            // RendimientoCabeceraImporteValor ends parsing through
                                            // the outer catch and shows the empty state.
                                            budget.importe = listaAnnexTotales.getJSONObject(i).getDouble("RendimientoCabeceraImporteValor");
                                        }

                                        if (listaAnnexTotales.getJSONObject(i).has("RendimientoCabeceraImporteTexto") && !listaAnnexTotales.getJSONObject(i).isNull("RendimientoCabeceraImporteTexto")){
                                            listaAnnexTotales.getJSONObject(i).getString("RendimientoCabeceraImporteTexto");
                                        }

                                        if (listaAnnexTotales.getJSONObject(i).has("RendimientoCabeceraCantidadSinValor") && !listaAnnexTotales.getJSONObject(i).isNull("RendimientoCabeceraCantidadSinValor")){
                                            try {
                                                listaAnnexTotales.getJSONObject(i).getDouble("RendimientoCabeceraCantidadSinValor");
                                            }
                                            catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }

                                        budgets.add(budget);
                                    }

                                    break;
                                }
                                default:
                                {
                                    break;
                                }
                            }
                        }
                    }
                }

                ArrayList<Contact> contacts = new ArrayList<>();

                // More than one budget means at least one farm header after the aggregate entry;
                // with fewer, the empty state is shown instead of results.
                if(budgets.size() > 1) {

                    for(int i = 0; i < budgets.size(); i++) {

                        // Budgets whose code has no rows in yieldsByFarm get no entries, so their
                        // slider has no pages.
                        if(yieldsByFarm.get(budgets.get(i).fincaCodigo) != null && !yieldsByFarm.get(budgets.get(i).fincaCodigo).isEmpty()) {

                            // contacts collects the entries of one budget only, so duplicates are
                            // detected per farm and not across farms.
                            contacts.clear();

                            // Each farm gets one slider entry per distinct measure
                            for (int p = 0; p < yieldsByFarm.get(budgets.get(i).fincaCodigo).size(); p++) {

                                // Each slider entry carries the row's unit as name, its date as
                                // phone and the budget code as email.
                                Contact contact = new Contact();

                                contact.name = yieldsByFarm.get(budgets.get(i).fincaCodigo).get(p).unit;
                                contact.phone = yieldsByFarm.get(budgets.get(i).fincaCodigo).get(p).date;
                                contact.email = budgets.get(i).fincaCodigo;

                                boolean entryInList = false;

                                // A unit already seen for this budget is not added to entries
                                // again: units kg, kg, t give the entries kg and t. An empty unit
                                // skips the check, so every empty-unit row adds its own entry; a
                                // null unit throws in isEmpty and ends parsing through the outer
                                // catch.
                                for (int j = 0; !contact.name.isEmpty() && !contacts.isEmpty() && j < contacts.size(); j++) {
                                    if (contact.name.equals(contacts.get(j).name)) {
                                        entryInList = true;
                                    }
                                }

                                contacts.add(contact);

                                if (!entryInList) {
                                    budgets.get(i).entries.add(contact);
                                }
                            }
                        }
                    }

                    showResults();

                } else {
                    AppUtils.appState.hideContent();
                    AppUtils.appState.showEmptyState();
                }

            } catch (Exception ex) {

                // Any parsing or lookup failure lands here: the header is hidden and the loading
                // fragment switches to its empty state.
                headerLayout.setVisibility(View.GONE);
                AppUtils.appState.hideContent();
                AppUtils.appState.showEmptyState();

                Log.e(TAG, "El error es " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onError(RequestParams params, Exception e) {
        e.printStackTrace();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home id is the up arrow enabled in initViews; it acts like back, and returning true
        // marks the event handled, while other ids get the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Rebuilds the list and slider for budgets.get(selectedIndex), so selectedIndex must be set
     * before the call; the dots rule matches the one in showResults.
     */
    private void showSelectedFarm()
    {
        // A farm of the header without rows has no list in yieldsByFarm; it shows an empty list.
        ArrayList<YieldSummary> farmYields = yieldsByFarm.get(budgets.get(selectedIndex).fincaCodigo);
        adapter = new  RendimientosResumenAdapter(RendimientosResumenActivity.this, farmYields != null ? farmYields : new ArrayList<YieldSummary>());
        listView.setAdapter(adapter);

        setupSlider();

        if(budgets.get(selectedIndex).entries.size() <= 1 ){
            dotsLayout.setVisibility(View.GONE);
        } else{
            dotsLayout.setVisibility(View.VISIBLE);
        }
    }

}
