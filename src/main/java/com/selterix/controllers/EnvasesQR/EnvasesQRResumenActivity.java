/*
 * Entry screen that asks the server whether the signed-in supplier already has a QR code. If the
 * first returned row holds a QR above zero, it opens EnvasesGeneraQRActivity with that id.
 * Otherwise, including an empty result, it opens EnvasesNuevoActivity to create one. In both cases
 * this screen finishes and the next one is started with NO_HISTORY. A reply with another status,
 * or one that fails to parse, leaves this screen open with the loader hidden.
 */
package com.selterix.controllers.EnvasesQR;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.selterix.R;

import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.api.QueriesRequest;
import app.loading.ErrorResponseHandler;
import app.core.session.SessionHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnvasesQRResumenActivity extends AppCompatActivity implements NetworkListener  {
    /*QR resumen*/
    private ProgressBar loader;
    /**
     * Stays 0 unless the first row carries a non-null QR. Zero or below counts as no existing
     * code.
     */
    int qrId = 0;

    private void initViews(){
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setElevation(0.0F);
        this.getSupportActionBar().setTitle("Envases QR");

        loader = this.findViewById(R.id.loader);
        checkQRExists();
    }
    /**
     * The query is keyed by supplier id and token, and the reply comes back in onResponse.
     */
    private void checkQRExists(){
        loader.setVisibility(View.VISIBLE);
        String idqueryQRExists;
        RequestParams params = new RequestParams();
        NetworkTask request = new QueriesRequest();
        idqueryQRExists = String.valueOf(SessionHolder.instance.session.user.queryIds.get("SelterixEnvasesQRExiste"));
        params.addParam("idproveedor",SessionHolder.instance.appState.userData.idProveedor);
        params.addParam("token",SessionHolder.instance.session.user.token);
        params.addParam("idquery", "" + idqueryQRExists);
        request.execute(params,this,ErrorResponseHandler.instance);
        Log.i("URL:",params.getUrl());
    }

    @Override
    public void onResponse(app.http.RequestParams requestParams, Object o) {
        loader.setVisibility(View.GONE);
        if (requestParams.isCaller(QueriesRequest.class) && o instanceof String){
            try {
                JSONObject raiz = new JSONObject(o.toString());
                if(raiz.getString("status").equals("OK")){
                    JSONObject res = raiz.getJSONObject("results");
                    JSONArray data = res.getJSONArray("data"); //Want fila0,rowQR(idQR)
                    // Only the first row is read. For example, QR "42" parses to 42 and opens the
                    // QR screen, while a null QR keeps 0. A non-numeric value throws and is
                    // logged.
                    if(data.length() > 0){
                        JSONObject row =  data.getJSONObject(0).getJSONObject("row");
                        if(row.has("QR") && !row.isNull("QR")){
                            qrId = Integer.parseInt(data.getJSONObject(0).getJSONObject("row").getString("QR"));
                        }
                    }
                    if(qrId > 0){
                        Log.e("DEVUELVE2", qrId  + "<-");
                        startActivity(new Intent(this, EnvasesGeneraQRActivity.class).
                                putExtra("idQR", String.valueOf(qrId)).
                                setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
                    }else{
                        startActivity(new Intent(this, EnvasesNuevoActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
                    }

                    // Finishing here keeps this screen out of the way when leaving the next one.
                    finish();
                }
            }catch (Exception error){
                Log.e("ERROOR:",error.getMessage());
            }
        }
    }

    @Override
    public void onError(app.http.RequestParams requestParams, Exception e) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_envasesqr_resumen);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so only the home button is handled below.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();

        if(id == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
