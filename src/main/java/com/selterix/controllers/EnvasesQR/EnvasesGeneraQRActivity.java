/*
 * Shows a QR code for the idQR string from the launching intent and lets the user delete that code
 * on the server. onCreate sets the layout and calls initViews, which encodes the text into a
 * square bitmap. The menu action calls deleteQR, which hides the image, shows the spinner and
 * sends a DELETE with the same idQR. onResponse then closes the screen.
 */
package com.selterix.controllers.EnvasesQR;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.selterix.R;

import com.google.zxing.WriterException;
import androidmads.library.qrgenearator.QRGEncoder;
import app.api.FormsRequest;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.loading.ErrorResponseHandler;
import app.core.session.SessionHolder;

public class EnvasesGeneraQRActivity extends AppCompatActivity implements NetworkListener {
    ImageView qrImage;
    QRGEncoder qrWriter;
    Bitmap qrBitmap;
    private ProgressBar progressBar;

    /**
     * Any failure here is only logged, which leaves the image view empty while the screen still
     * opens.
     */
    private void showQR(String texto){

        try {
            WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

            Display display = manager.getDefaultDisplay();

            Point point = new Point();
            display.getSize(point);
            int width = point.x;
            int height = point.y;
            // The side is the shorter screen edge times 3/4 in integer maths. A 1080 by 1920
            // screen gives 1080 * 3 / 4 = 810 pixels, and multiplying first avoids losing
            // precision.
            int smart = width < height ? width : height;
            smart = smart * 3 / 4;

            // The text is encoded as plain text with no extra bundle, and the last argument is the
            // bitmap side in pixels.
            qrWriter = new QRGEncoder(texto, null, "TEXT_TYPE", smart);

            try {
                qrBitmap = qrWriter.encodeAsBitmap();
                qrImage.setImageBitmap(qrBitmap);
            } catch (WriterException e) {
                Log.e("Tag", e.toString());
            }
        }catch (Exception e){
            Log.e("ERROOR:",e.getMessage());
        }
    }

    private void initViews() {
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setElevation(0.0F);
        this.getSupportActionBar().setTitle("Código QR");
        qrImage = findViewById(R.id.imQR);
        progressBar = findViewById(R.id.pbloading);

        // idQR must be present in the intent, because both showQR here and deleteQR later read it
        // from there.
        showQR(getIntent().getStringExtra("idQR"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recepciones_genera_qr);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu_action_prevision item of this shared menu resource acts as the delete action in
        // onOptionsItemSelected.
        this.getMenuInflater().inflate(R.menu.previsiones_cantidad, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        if(id == android.R.id.home){
            onBackPressed();
            return true;
        } else  if(id == R.id.menu_action_prevision){
            deleteQR();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void deleteQR(){
        //mostrar loading
        qrImage.setVisibility(View.GONE);
        // The image stays hidden and the spinner stays visible until onResponse closes the screen.
        progressBar.setVisibility(View.VISIBLE);
        String idIQueryDeleteQR;
        RequestParams params = new RequestParams();
        NetworkTask request = new FormsRequest();
        // The query id is looked up by name in the session's map, so a logged-in session must
        // already exist.
        idIQueryDeleteQR = String.valueOf(SessionHolder.instance.session.user.queryIds.get("SelterixEnvasesQREliminar"));
        params.addParam ("token",SessionHolder.instance.session.user.token);
        params.addParam ("idquery", "" + idIQueryDeleteQR);
        params.addParam ("idaction", "DELETE");
        // The same idQR that was encoded is sent, so the request targets the code on screen.
        params.addParam ("idqr",getIntent().getStringExtra("idQR"));

        // The request runs asynchronously, and its reply arrives in onResponse.
        request.execute (params,this, ErrorResponseHandler.instance);
        Log.i("URL:",params.getUrl());
    }

    @Override
    public void onResponse(app.http.RequestParams requestParams, Object o) {
        // The screen closes on any reply without reading its status.
        progressBar.setVisibility(View.GONE);
        finish();
    }

    @Override
    public void onError(app.http.RequestParams requestParams, Exception e) {

    }
}
