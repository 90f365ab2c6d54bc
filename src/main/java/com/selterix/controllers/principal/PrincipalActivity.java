/*
 * Entry screen that either skips straight to the menu or shows role selection. On creation,
 * devices at API 24 or lower get process-wide HTTPS defaults that forward every check to the
 * platform's own trust store and hostname verifier. routeStart then reads the saved session token:
 * with a token, intent extras carrying "reference" start the scheduler, otherwise the activity
 * closes and opens the menu. Without a token it shows three role cards and sends a catalog query.
 * A successful reply fills the cards from the session's user types and enables their clicks, while
 * a failed one shows a blocking dialog whose Retry button restarts the current screen.
 */
package com.selterix.controllers.principal;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import app.api.QueriesRequest;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.loading.CatalogParser;
import app.loading.SchedulerLauncher;
import app.core.session.SessionHolder;

import com.selterix.R;
import com.selterix.commons.utils.AppUtils;
import com.selterix.controllers.application.AppDelegate;
import com.selterix.controllers.application.AppSessionHelper;
import com.selterix.controllers.menuCooperativa.MenuCooperativaActivity;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.HashMap;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Implementing NetworkListener lets the request sent in loadData report back through onResponse or
 * onError.
 */
public class PrincipalActivity extends AppCompatActivity implements NetworkListener {

    private static final String TAG = PrincipalActivity.class.getName();

    private ConstraintLayout clsocio;
    private ConstraintLayout clempleado;
    private ConstraintLayout clinvitado;

    private TextView tvsocio;
    private TextView tvempleado;
    private TextView tvinvitado;

    private ImageView ivsocio;
    private ImageView ivempleado;
    private ImageView ivinvitado;

    /**
     * Holds only the intent extras whose key and value are both non-blank; collectExtras clears it
     * on each call.
     */
    private HashMap<String, String> extras = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal);
        // Only versions up to API 24 (Nougat) run useSystemTrust, and it runs before any request
        // is sent.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            useSystemTrust();
        }
        routeStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //************************SERVICIOS****************************//

    private void loadData() {
        RequestParams requestParams = new RequestParams();
        NetworkTask networkTask = new QueriesRequest();
        requestParams.addParam("token", "YOUR_API_TOKEN");
        requestParams.addParam("idquery", 110);
        // CatalogParser.instance parses the reply, and this activity receives the result through
        // onResponse or onError.
        networkTask.execute(requestParams, CatalogParser.instance, this);
    }

    //*****************************FUNCIONES*************************//

    private void loadRoleCard(String imageUrl, String title, ImageView image, TextView label){
        // The placeholder shows while the image loads and the error drawable replaces it on
        // failure; fit plus centerCrop fill the card image and crop whatever overflows.
        RequestCreator request = Picasso.with(getApplicationContext()).load(imageUrl);
        request.placeholder(R.drawable.loadimage);
        request.error(R.drawable.exampleimagen);
        request.fit();
        request.centerCrop();
        request.into(image);
        label.setText(title);
    }

    private void routeStart(){
        // Starting from an empty string makes a null token take the same path as an empty one;
        // session.user itself must be non-null or this line throws.
        String token = "";
        if (SessionHolder.instance.session.user.token != null){
            token = SessionHolder.instance.session.user.token;
        }
        if(token != null && !token.isEmpty()){
            boolean isFromNotify = collectExtras();
            // The notification path is taken whenever a "reference" key exists, even with a blank
            // value; in that case the activity stays open and its views are never set up.
            if(isFromNotify){
                trackReference();
            }else{
                // Zero-duration transitions before and after finish make the switch to the menu
                // look instant instead of animating this screen away.
                overridePendingTransition(0, 0);
                finish();
                AppSessionHelper.INSTANCE.openMenu(this);
                overridePendingTransition(0, 0);
            }
        }else{
            initViews();
        }
    }

    private void trackReference(){
        // A key left out of extras comes back as null from the map and is replaced by "", so all
        // three arguments are non-null strings; e.g. only reference="42" gives ("42", "", "").
        SchedulerLauncher.launchScheduler((!AppUtils.isBlankOrNullText(extras.get("reference")))?extras.get("reference"):"",
                (!AppUtils.isBlankOrNullText(extras.get("resource")))?extras.get("resource"):"",
                (!AppUtils.isBlankOrNullText(extras.get("id_resource")))?extras.get("id_resource"):"");
    }

    private void initViews(){
        // The permission request is sent first; its boolean result is not used here.
        checkStoragePermission();
        clsocio = (ConstraintLayout) findViewById(R.id.clsocio);
        clempleado = (ConstraintLayout) findViewById(R.id.clempleado);
        clinvitado = (ConstraintLayout) findViewById(R.id.clinvitado);
        ivsocio = (ImageView) findViewById(R.id.ivsocio);
        ivempleado = (ImageView) findViewById(R.id.ivempleado);
        ivinvitado = (ImageView) findViewById(R.id.ivinvitado);
        tvsocio = findViewById(R.id.tvsocio);
        tvempleado = findViewById(R.id.tvempleado);
        tvinvitado = findViewById(R.id.tvinvitado);
        setupToolbar();
        // The views must be looked up before loadData, because onResponse writes into them and
        // sets their click listeners.
        loadData();
    }

    private boolean collectExtras(){
        boolean tracked = false;
        try{
            extras.clear();
            if (getIntent().getExtras() != null) {
                Set<String> keys = getIntent().getExtras().keySet();
                for (String key : keys) {
                    try {
                        String value = "";
                        // Bundle.getString returns null for values that are not strings, so such
                        // extras stay empty and are skipped below.
                        if (!AppUtils.isBlankOrNullText(getIntent().getExtras().getString(key))) {
                            value = getIntent().getExtras().getString(key);
                        }
                        if (!AppUtils.isBlankOrNullText(key) && !value.isEmpty()) {
                            Log.i(TAG, "Key: " + key + " Value: " + value);
                            extras.put(key, value);
                        }
                        // tracked depends only on the key being present, not on its value, so a
                        // blank "reference" still returns true.
                        if (key.equals("reference")) tracked = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return tracked;
    }

    private void setRoleClickListeners(){
        // Each card stores its user type and saves the session before navigating, so the next
        // screen sees the chosen role; Socio and Empleado open MenuCooperativaActivity directly.
        clsocio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkConnected(getApplicationContext())) {
                    SessionHolder.instance.appState.user.userType = "Socio";
                    SessionHolder.instance.save();
                    Intent intent = new Intent(getApplicationContext(), MenuCooperativaActivity.class);
                    startActivity(intent);
                } else {
                    // When offline, nothing is stored and only a short notice is shown.
                    Toast.makeText(getApplicationContext(), "Revise su conexión de internet", Toast.LENGTH_SHORT).show();
                }
            }
        });
        clempleado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkConnected(getApplicationContext())) {
                    SessionHolder.instance.appState.user.userType = "Empleado";
                    SessionHolder.instance.save();
                    Intent intent = new Intent(getApplicationContext(), MenuCooperativaActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "Revise su conexión de internet", Toast.LENGTH_SHORT).show();
                }
            }
        });
        clinvitado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkConnected(getApplicationContext())) {
                    SessionHolder.instance.appState.user.userType = "Invitado";
                    SessionHolder.instance.save();
                    // The guest card goes through AppSessionHelper.openMenu with the application
                    // context instead of opening MenuCooperativaActivity.
                    AppSessionHelper.INSTANCE.openMenu(getApplicationContext());
                } else {
                    Toast.makeText(getApplicationContext(), "Revise su conexión de internet", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void bindRoles(){
        // Fills each role card with the image and title received from the server
        for(int i=0;i<SessionHolder.instance.state.session.userTypes.size();i++){
            switch (SessionHolder.instance.state.session.userTypes.get(i).code){
                case "SOCIO":
                    loadRoleCard(SessionHolder.instance.state.session.userTypes.get(i).image,SessionHolder.instance.state.session.userTypes.get(i).name,ivsocio,tvsocio);
                    break;
                case "TRABAJADOR":
                    loadRoleCard(SessionHolder.instance.state.session.userTypes.get(i).image,SessionHolder.instance.state.session.userTypes.get(i).name,ivempleado,tvempleado);
                    break;
                case "INVITADO":
                    loadRoleCard(SessionHolder.instance.state.session.userTypes.get(i).image,SessionHolder.instance.state.session.userTypes.get(i).name,ivinvitado,tvinvitado);
                    break;
            }
        }
    }

    private void setupToolbar() {
        // The theme must provide an action bar, since getSupportActionBar() returns null otherwise
        // and these calls would throw.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_logoh);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void useSystemTrust() {
        try {
            // The previous default verifier is captured first, so the new verifier gives exactly
            // the same answers as the old one.
            final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return defaultVerifier.verify(hostname, session);
                }
            });
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default set of trusted
            // certificate authorities; the first manager returned is assumed to be an
            // X509TrustManager.
            tmf.init((java.security.KeyStore) null);
            final X509TrustManager systemTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];
            SSLContext sc = SSLContext.getInstance("TLS");
            // The wrapper forwards all three calls to the system manager, so certificate
            // acceptance matches the platform default.
            X509TrustManager[] trustManagers = new X509TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) throws java.security.cert.CertificateException {
                            systemTrustManager.checkClientTrusted(chain, authType);
                        }

                        @Override
                        public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) throws java.security.cert.CertificateException {
                            systemTrustManager.checkServerTrusted(chain, authType);
                        }

                        @Override
                        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                            return systemTrustManager.getAcceptedIssuers();
                        }
                    }
            };
            sc.init(null, trustManagers, new java.security.SecureRandom());
            // This replaces the default socket factory for every later HttpsURLConnection in the
            // process that does not set its own.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showError(final String error) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Parece que algo ha fallado.");
        // Non-cancelable, so Retry is the only way to close the dialog.
        alertDialog.setCancelable(false);
        // Connectivity is checked when the dialog is built: online shows the error text, so a null
        // message appears as "null", while offline shows only the connection hint.
        String message = AppUtils.isNetworkConnected(getApplicationContext())?"Ha ocurrido un error.\n"+ error +"\nVersión: 4.05":"Revise su conexión a internet";
        alertDialog.setMessage(message);
        alertDialog.setNeutralButton(Html.fromHtml("<font color='#000000'>"+ "Reintentar" +"</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try{
                    // Retry finishes whatever activity AppDelegate reports as current and restarts
                    // it with its own intent; any exception is swallowed, so the dialog simply
                    // closes.
                    AppDelegate.getCurrentActivity().finish();
                    AppDelegate.getCurrentActivity().overridePendingTransition(0, 0);
                    startActivity(AppDelegate.getCurrentActivity().getIntent());
                    AppDelegate.getCurrentActivity().overridePendingTransition(0, 0);
                }catch(Exception e){}
            }
        });
        AlertDialog alert11 = alertDialog.create();
        alert11.show();
    }

    public boolean checkStoragePermission(){
        // Runtime permissions apply only from API 23 (M); request code 1 identifies this request
        // in the permission result callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                // Returns false while the request is pending; the user's answer arrives later
                // through the permission result callback.
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }


//*****************************RESPONSE*************************//

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onResponse(RequestParams requestParams, Object o) {
        try {
            // The raw reply is logged at error level before the session is saved.
            Log.e("DEVUELVE:", o.toString());
            SessionHolder.instance.save();
            // Cards are filled before the listeners are set, so the roles become clickable only
            // after a successful reply; an exception here leaves them unclickable.
            bindRoles();
            setRoleClickListeners();
        }catch(Exception e){
            Log.e(TAG+" error",e.getMessage());
        }
    }

    @Override
    public void onError(RequestParams requestParams, Exception e) {
        e.printStackTrace();
        // The exception's message goes into the retry dialog, where showError adds the
        // connectivity check.
        showError(e.getMessage());
    }
}
