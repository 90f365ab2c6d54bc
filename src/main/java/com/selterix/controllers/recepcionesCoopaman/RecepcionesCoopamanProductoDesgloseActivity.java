/*
 * Shows the defect breakdown for one delivery note line: kilos and percentages for good fruit,
 * shrinkage and each rejection category. The caller passes the article name, the total kilos, the
 * plot, the date, the note id and the article code as intent extras. onCreate sets the layout,
 * puts up the loading fragment, then initViews fills the header from those extras and sends the
 * query. onResponse hides the loader and writes each category from the returned rows, using the
 * total from the extras as the base for every percentage. The extras must be present, because
 * several are read without a null check.
 */
package com.selterix.controllers.recepcionesCoopaman;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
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
import app.core.session.SessionHolder;
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecepcionesCoopamanProductoDesgloseActivity extends AppCompatActivity implements NetworkListener {

    /**
     * Container for the breakdown table; it stays GONE until a response arrives, so the user never
     * sees the empty table behind the loader.
     */
    private LinearLayout llAlbaranes;

    private FragmentManager fragmentManager;
    /**
     * Created once in the constructor and reused by showLoader; onResponse reaches it through
     * AppUtils.appState rather than through this field.
     */
    private LoadingFragment loadingFragment;

    private TextView totalKilos;

    /**
     * Kilo cells, one per category. Each is only written when its column is present and non-null
     * in the response, so a missing column keeps the layout's default text.
     */
    private TextView okKg;
    private TextView mermaKg;
    private TextView indKg;
    private TextView idKg;
    private TextView labKg;
    private TextView malCortadoKg;
    private TextView escobillaKg;
    private TextView variedadKg;
    private TextView colorKg;

    /**
     * Percentage cells matching the kilo cells above. Except for shrinkage, a percentage is only
     * written when its kilos are above zero.
     */
    private TextView okPercent;
    private TextView mermaPercent;
    private TextView indPercent;
    private TextView idPercent;
    private TextView labPercent;
    private TextView malCortadoPercent;
    private TextView escobillaPercent;
    private TextView variedadPercent;
    private TextView colorPercent;

    /**
     * Shows the plot string passed as the "parcela" extra, not a count.
     */
    private TextView totalNum;
    private TextView fechaTitle;
    /**
     * Made INVISIBLE rather than GONE, so it keeps its space in the layout but shows nothing.
     */
    private RelativeLayout fechaContainer;

    /**
     * Both fields are set at construction so showLoader can use them straight after
     * setContentView.
     */
    public RecepcionesCoopamanProductoDesgloseActivity() {
        fragmentManager = getSupportFragmentManager();
        loadingFragment = new LoadingFragment();
    }

    /**
     * Must run after showLoader. It binds every view before fetchDesglose is called, because the
     * response callback writes into these fields.
     */
    private void initViews(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The name is lowercased, then each space-separated word is capitalized, so "NARANJA
        // NAVEL" becomes "Naranja Navel". A missing "articuloNombre" extra throws here.
        getSupportActionBar().setTitle(org.apache.commons.lang3.StringUtils.capitalize(org.apache.commons.lang3.text.WordUtils.capitalize(getIntent().getStringExtra("articuloNombre").toLowerCase())));

        llAlbaranes = findViewById(R.id.ll_albaranesproducto);
        llAlbaranes.setVisibility(View.GONE);

        TextView tv = findViewById(R.id.tvtitlealbaranesproducto);

        okKg        = findViewById(R.id.txOkKG);
        mermaKg     = findViewById(R.id.txMeKG);
        indKg       = findViewById(R.id.txIndKG);
        idKg        = findViewById(R.id.txIdKG);
        labKg       = findViewById(R.id.txLaKG);
        malCortadoKg= findViewById(R.id.txMcKG);
        escobillaKg = findViewById(R.id.txEsKG);
        variedadKg  = findViewById(R.id.txVaKG);
        colorKg     = findViewById(R.id.txCoKG);

        okPercent        = findViewById(R.id.txOkPor);
        mermaPercent     = findViewById(R.id.txMePor);
        indPercent       = findViewById(R.id.txIndPor);
        idPercent        = findViewById(R.id.txIdPor);
        labPercent       = findViewById(R.id.txLaPor);
        malCortadoPercent= findViewById(R.id.txMcPor);
        escobillaPercent = findViewById(R.id.txEsPor);
        variedadPercent  = findViewById(R.id.txVaPor);
        colorPercent     = findViewById(R.id.txCoPor);

        totalKilos = findViewById(R.id.tvalbaranesproductokilos);

        totalNum = findViewById(R.id.tvalbaranesproductonum);

        fechaTitle = findViewById(R.id.tvtitlealbaranesfecha);

        // The total is shown as received. onResponse later strips its dots and parses it as an
        // integer, so "1.250" is treated as 1250 kg.
        totalKilos.setText(getIntent().getExtras().getString("total"));

        fechaContainer = findViewById(R.id.fechaContainerproducto);
        fechaContainer.setVisibility(View.INVISIBLE);

        // The detail screen passes the plot as five hyphen-joined land-registry values.
        totalNum.setText(getIntent().getStringExtra("parcela"));
        fechaTitle.setText(getIntent().getStringExtra("fecha"));

        // Called last so the request only starts once all views exist.
        fetchDesglose();
    }

    /**
     * Flags the app as busy, swaps the loading fragment into R.id.fl_load (which the layout set in
     * onCreate must contain), and publishes it as AppUtils.appState so the response callback can
     * hide it.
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
     * Builds the query from session data plus the note id and article code extras, then runs it
     * asynchronously. This activity is the listener, and ErrorResponseHandler.instance handles
     * failures.
     */
    private void fetchDesglose() {
        RequestParams post = new RequestParams();
        NetworkTask tk = new QueriesRequest();

        post.addParam("token", SessionHolder.instance.session.user.token);
        // The query id is looked up by name in the session's query map.
        post.addParam("idquery", "" + String.valueOf(SessionHolder.instance.session.user.queryIds.get("SelterixCoopamanRecepcionesDesglose")));
        // Sends the third and fourth characters of the campaign code.
        post.addParam("inicam", SessionHolder.instance.session.user.campaignCode.substring(2, 4));
        // The warehouse parameter is derived from the logged-in user's code by
        // AppUtils.mapCodeToPrefix.
        post.addParam("almacen", AppUtils.mapCodeToPrefix(SessionHolder.instance.appState.user.code));
        post.addParam("idalbaran", getIntent().getExtras().getString("idalbaran"));
        post.addParam("artid", getIntent().getExtras().getString("artid"));

        tk.execute(post, this, ErrorResponseHandler.instance);

        Log.e("URL", post.getUrl());
    }

    @Override
    public void onResponse(RequestParams payload, Object result) {
        // The loader is hidden and the table is shown before any parsing, so if parsing throws,
        // the table stays visible with whatever cells were already written.
        AppUtils.appState.hideContent();
        llAlbaranes.setVisibility(View.VISIBLE);

        // Stays 0 unless a row carries a "Total" column.
        float okKilos = 0f;
        try {
            if(payload.isCaller(QueriesRequest.class) && result instanceof String) {
                String response = (String) result;
                float merma,inda,id,lab,malcort,esc,vari,color;

                JSONObject jObj = new JSONObject(response);
                if(jObj.getString("status").equals("OK")) {
                    JSONArray data = jObj.getJSONObject("results").getJSONArray("data");

                    // Every row writes into the same views, so when several rows come back, the
                    // last row's values are the ones left on screen.
                    for (int i = 0; i < data.length(); i++) {
                        // The base for every percentage. The dots are removed before parsing, e.g.
                        // "1.250" gives 1250.
                        int total = Integer.parseInt(getIntent().getExtras().getString("total").replace(".",""));

                        if(data.getJSONObject(i).getJSONObject("row").has("Merma")
                                && !data.getJSONObject(i).getJSONObject("row").isNull("Merma")) {

                            Log.e("DEVUELVE1", data.getJSONObject(i).getJSONObject("row").getString("Merma"));

                            // Shrinkage arrives as a percentage, not as kilos, and is converted
                            // here. For example, Merma "4.5" with a total of 1250 gives 4.5 * 1250
                            // / 100 = 56.25 kg.
                            merma = Float.parseFloat(data.getJSONObject(i).getJSONObject("row").getString("Merma") ) * total / 100;

                            // The cast truncates, so 56.25 is shown as 56. The same truncated
                            // value is subtracted later for the good kilos.
                            int mermaI = (int) merma;

                            Log.e("DEVUELVE2", String.valueOf(mermaI));

                            mermaKg.setText(String.valueOf(mermaI));
                            // The raw percentage is formatted to two decimals with the device's
                            // default locale, so the decimal separator may be a comma.
                            mermaPercent.setText(String.format("%.2f",Float.parseFloat(data.getJSONObject(i).getJSONObject("row").getString("Merma")))+ "%");
                        } else merma = 0f;

                        if(data.getJSONObject(i).getJSONObject("row").has("IND")
                                && !data.getJSONObject(i).getJSONObject("row").isNull("IND")) {
                            // The kilo cell shows the server string unchanged, dots included.
                            indKg.setText(data.getJSONObject(i).getJSONObject("row").getString("IND"));
                            // The dots are stripped so "1.000" parses as 1000. Because inda is a
                            // float, the division below is not integer division: 125 kg of a 1250
                            // total gives 10.00%.
                            inda =Integer.parseInt(data.getJSONObject(i).getJSONObject("row").getString("IND").replace(".", ""));
                            // A zero value leaves the percentage cell at its previous text.
                            if(inda>0)
                                indPercent.setText(String.format("%.2f",inda*100 / total)+ "%");
                        }

                        if(data.getJSONObject(i).getJSONObject("row").has("ID")
                                && !data.getJSONObject(i).getJSONObject("row").isNull("ID")) {
                            idKg.setText(data.getJSONObject(i).getJSONObject("row").getString("ID"));
                            id=Integer.parseInt(data.getJSONObject(i).getJSONObject("row").getString("ID").replace(".", ""));
                            if(id>0)
                                idPercent.setText(String.format("%.2f",id*100 / total)+ "%");
                        }

                        if(data.getJSONObject(i).getJSONObject("row").has("LAB")
                                && !data.getJSONObject(i).getJSONObject("row").isNull("LAB")) {
                            labKg.setText(data.getJSONObject(i).getJSONObject("row").getString("LAB"));
                            lab=Integer.parseInt(data.getJSONObject(i).getJSONObject("row").getString("LAB").replace(".", ""));
                            if(lab>0)
                                labPercent.setText(String.format("%.2f",lab*100 / total)+ "%");
                        }

                        if(data.getJSONObject(i).getJSONObject("row").has("MalCortado")
                                && !data.getJSONObject(i).getJSONObject("row").isNull("MalCortado")) {
                            malCortadoKg.setText(data.getJSONObject(i).getJSONObject("row").getString("MalCortado"));
                            malcort=Integer.parseInt(data.getJSONObject(i).getJSONObject("row").getString("MalCortado").replace(".", ""));
                            if(malcort>0)
                                malCortadoPercent.setText(String.format("%.2f",malcort*100 / total)+ "%");
                        }

                        if(data.getJSONObject(i).getJSONObject("row").has("Escobilla")
                                && !data.getJSONObject(i).getJSONObject("row").isNull("Escobilla")) {
                            escobillaKg.setText(data.getJSONObject(i).getJSONObject("row").getString("Escobilla"));
                            esc=Integer.parseInt(data.getJSONObject(i).getJSONObject("row").getString("Escobilla").replace(".", ""));
                            if(esc>0)
                                escobillaPercent.setText(String.format("%.2f",esc*100 / total)+ "%");
                        }

                        if(data.getJSONObject(i).getJSONObject("row").has("MezclaVariedad")
                                && !data.getJSONObject(i).getJSONObject("row").isNull("MezclaVariedad")) {
                            variedadKg.setText(data.getJSONObject(i).getJSONObject("row").getString("MezclaVariedad"));
                            vari=Integer.parseInt(data.getJSONObject(i).getJSONObject("row").getString("MezclaVariedad").replace(".", ""));
                            if(vari>0)
                                variedadPercent.setText(String.format("%.2f",vari*100 / total)+ "%");
                        }

                        if(data.getJSONObject(i).getJSONObject("row").has("Color")
                                && !data.getJSONObject(i).getJSONObject("row").isNull("Color")) {
                            colorKg.setText(data.getJSONObject(i).getJSONObject("row").getString("Color"));
                            color=Integer.parseInt(data.getJSONObject(i).getJSONObject("row").getString("Color").replace(".", ""));
                            if(color>0)
                                colorPercent.setText(String.format("%.2f",color*100 / total)+ "%");
                        }

                        if(data.getJSONObject(i).getJSONObject("row").has("Total")
                                && !data.getJSONObject(i).getJSONObject("row").isNull("Total")) {
                            // "Total" is taken as the sum of the rejected kilos, and the truncated
                            // shrinkage is added to it. Everything else counts as good: 1250 -
                            // (100 + 56) = 1094 kg.
                            okKg.setText(""+(total - ( Integer.parseInt(data.getJSONObject(i).getJSONObject("row").getString("Total"))+(int) merma)));
                            okKilos = total - ( Integer.parseInt(data.getJSONObject(i).getJSONObject("row").getString("Total"))+(int) merma);
                            Log.e("DEVUELVE3", (int) okKilos + "*100/" + total);
                            // 1094 * 100 / 1250 gives 87.52%. Float arithmetic keeps the decimals.
                            okPercent.setText(String.format("%.2f",okKilos*100 / total)+ "%");
                        }

                    }
                }
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Nothing is done here, so the loading fragment put up in onCreate stays on screen.
     */
    @Override
    public void onError(RequestParams payload, Exception exception) {
    }

    /**
     * The order matters. The layout must exist before showLoader looks up fl_load, and before
     * initViews finds the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recepciones_producto_desglose);
        showLoader();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The home arrow enabled in initViews acts as a back press.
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
