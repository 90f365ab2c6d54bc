/*
 * Captures a handwritten signature for a treatment and uploads it. The treatment id comes in as
 * the "idtratamiento" intent extra, and setupViews fills the name and code labels from
 * SessionHolder. Pressing accept first checks that something was drawn. It then renders the
 * overlay into firmaBitmap and a JPEG file (saveSignature), shows the loading fragment, and posts
 * the bitmap through a FormsRequest (sendSignature). A successful response opens
 * TratamientosResumenActivity and closes this screen, while an error restores the overlay and the
 * button. The loading fragment is shared through the static AppUtils.appState, which both response
 * handlers use to hide it.
 */
package com.selterix.controllers.Tratamientos;

import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selterix.R;
import com.selterix.commons.utils.AppUtils;
import com.selterix.commons.utils.TimeUtils;

import app.api.FormsRequest;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.core.session.SessionHolder;
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class TratamientosFirmaActivity extends AppCompatActivity implements NetworkListener {

    private Button acceptButton;
    private GestureOverlayView signatureOverlay;
    private TextView nombreSocioText;
    private TextView codigoSocioText;
    /**
     * Both are created along with the activity instance, and the same LoadingFragment is reused
     * each time showLoading runs.
     */
    private FragmentManager fragmentManager = getSupportFragmentManager();
    private LoadingFragment loadingFragment = new LoadingFragment();
    /**
     * Holds the absolute path of the last JPEG written by saveSignature; in this class it is only
     * logged.
     */
    private String firmaPath = "";
    /**
     * Holds the ID of the drawn gesture, or 0 when nothing has been drawn; it is recomputed on
     * each accept press.
     */
    private long gestureId = 0;
    private String treatmentId;
    /**
     * saveSignature fills this and sendSignature reads it, so saving has to happen before sending.
     */
    Bitmap firmaBitmap;

    private void saveSignature(){
        // The bitmap takes the overlay's current size. Here it runs from a button click, when the
        // overlay is already laid out on screen.
        firmaBitmap = Bitmap.createBitmap(signatureOverlay.getWidth(), signatureOverlay.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(firmaBitmap);
        signatureOverlay.draw(canvas);
        Random generator = new Random();
        // The file name gets a random suffix from 1 to 1,000,000, so repeated signatures usually
        // get different names.
        int randomIndex = generator.nextInt(1000000) + 1;
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = new File(storageDir, "Firma_"+randomIndex+".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(image);
            // The image is written as a JPEG at quality 70 out of 100.
            firmaBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d("ERROR", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("ERROR", "Error accessing file: " + e.getMessage());
        }
        firmaPath = image.getAbsolutePath();
        Log.i("PATH:", firmaPath);
    }

    private void setupViews(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle("Firmar tratamiento");
        acceptButton = (Button) findViewById(R.id.bt_envases_aceptar);
        signatureOverlay = (GestureOverlayView) findViewById(R.id.envasesFirma);
        nombreSocioText = (TextView) findViewById(R.id.txt_envases_firma_nombreSocio);
        codigoSocioText = (TextView) findViewById(R.id.txt_envases_firma_codigoSocio);

        Bundle extras = getIntent().getExtras() ;
        if (extras != null){
            treatmentId = extras.getString("idtratamiento");
        }

        SessionHolder sessionHolder = SessionHolder.instance;
        // verificamos el nombre en caso de estar vacio lo dejamos en blanco
        nombreSocioText.setText( (com.selterix.commons.utils.AppUtils.isBlankOrNullText(sessionHolder.session.user.name)) ? "" : sessionHolder.session.user.name );
        //verificamos el codigo en caso este vacio lo dejamos en blanco
        codigoSocioText.setText( (!com.selterix.commons.utils.AppUtils.isBlankOrNullText(sessionHolder.appState.user.code)) ? sessionHolder.appState.user.code:"" );

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    // no gesture yet means the user has not signed
                    gestureId = signatureOverlay.getGesture() != null ? signatureOverlay.getGesture().getID() : 0;
                    if ( gestureId != 0 ){
                        // Sending the signature.
                        findViewById(R.id.bt_envases_aceptar).setEnabled(false);
                        saveSignature();              // guardamos la firma
                        // The overlay stays hidden during the upload; onError makes it visible
                        // again.
                        signatureOverlay.setVisibility(View.INVISIBLE);
                        showLoading();
                        sendSignature();            //enviamos la firma
                    } else {
                        // Warning
                        Toast.makeText(getApplicationContext(),"Para confirmar el tratamiento debe firmar",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {}
            }
        });
    }

    private void showLoading() {
        // Sets the static AppUtils flags, puts loadingFragment into the fl_load container and
        // publishes it as AppUtils.appState. onResponse and onError call hideContent on that same
        // fragment.
        AppUtils.isActive = false;
        AppUtils.isEnabled = true;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fl_load, loadingFragment);
        fragmentTransaction.commit();
        AppUtils.appState = loadingFragment;
    }

    private void sendSignature(){
        RequestParams params = new RequestParams();
        NetworkTask request = new FormsRequest();
        SessionHolder session = SessionHolder.instance;
        params.addParam("token", session.session.user.token);
        params.addParam("idaction", "INSERT");
        params.addParam("idquery", ""+session.session.user.queryIds.get("TratamientosEnviarFirma"));
        // The upload carries the in-memory bitmap, not the file that saveSignature wrote.
        params.addImage("imagen",firmaBitmap);
        // The image name joins the treatment id with TimeUtils.currentTimestamp(), and
        // idRecomendacion sends the same id.
        params.addParam("Nimagen","IMG_"+treatmentId+"_"+ TimeUtils.currentTimestamp());
        params.addParam("idRecomendacion", treatmentId);
        request.execute(params, this, ErrorResponseHandler.instance);
        Log.e("url", params.getUrl());
    }

    @Override
    public void onResponse(RequestParams params, Object response) {
        // The loading fragment is hidden first, whatever the response contains.
        AppUtils.appState.hideContent();
        if (params.isCaller(FormsRequest.class)){
            if (response instanceof String){
                try {
                    String JSONString = (String)response;
                    JSONObject object = new JSONObject(JSONString);
                    final String status = object.getString("status");
                    // Success means status "OK" with an empty "exception" array inside results,
                    // checked by comparing the array's JSON text with "[]". Any other result
                    // leaves the screen as it was after the click.
                    if (status.equals("OK")){
                        JSONObject results = object.getJSONObject("results");
                        JSONArray exception = results.getJSONArray("exception");

                        if (exception.toString().equals("[]")){
                            Intent intent = new Intent(this, TratamientosResumenActivity.class);
                            intent.putExtra("idtratamiento", treatmentId);
                            // The summary screen gets the same treatment id. finish removes the
                            // signing screen, so pressing back there does not return to it.
                            this.startActivity(intent);
                            TratamientosFirmaActivity.this.finish();
                        }
                    }
                } catch (Exception e){
                    // nothing;
                }
            }
        }
    }

    @Override
    public void onError(RequestParams params, Exception error) {
        error.printStackTrace();
        AppUtils.appState.hideContent();
        // Undoes what the accept click changed, so the user can sign and send again.
        signatureOverlay.setVisibility(View.VISIBLE);
        acceptButton.setEnabled(true);
        Toast.makeText(getApplicationContext(),"No se pudo enviar la firma",Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tratamientos_firma);
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
