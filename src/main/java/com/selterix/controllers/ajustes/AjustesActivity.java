/*
 * Settings screen that shows or hides sections by the session user's type and wires each control
 * to its action: opening the password and notification screens, offering a support call, toggling
 * the QR flag and ending the session. Ending the session shows the progress bar and sends the
 * stored token through UnsecureRequest with this activity as listener. Only a JSON reply whose
 * "status" is "OK" clears SessionHolder and opens the principal screen; every other outcome shows
 * an error toast and hides the bar. The user type and contacts held in SessionHolder drive both
 * the visible layout and the call dialog.
 */
package com.selterix.controllers.ajustes;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.selterix.R;
import com.selterix.controllers.application.AppDelegate;
import com.selterix.controllers.application.AppSessionHelper;

import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.loading.ErrorResponseHandler;
import app.api.UnsecureRequest;
import app.core.session.SessionHolder;

import org.json.JSONObject;

public class AjustesActivity extends AppCompatActivity implements NetworkListener {

    private Button changeButton, closeButton ,callButton;
    private TextView versionText;
    private TextView notificationsText;
    private ProgressBar loadingBar;
    private LinearLayout notifyLayout, sociosLayout, envasesLayout;
    /**
     * Mirrors userData.qrEnabled; toggling writes straight to that in-memory flag, and nothing in
     * this class calls SessionHolder.save afterwards.
     */
    private Switch qrSwitch;


    private void setupViews(){

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Ajustes");

        changeButton = (Button)findViewById(R.id.bcambiar);
        callButton = (Button)findViewById(R.id.bllamanos);



        closeButton = (Button)findViewById(R.id.bcerrar);

        TextView celular = (TextView) findViewById(R.id.tvtelefono);

        loadingBar = (ProgressBar)findViewById(R.id.pbloading);

        versionText = (TextView)findViewById(R.id.tvversion);

        notificationsText = (TextView)findViewById(R.id.txtNotificaciones);

        notifyLayout = (LinearLayout)findViewById(R.id.LinNotify);
        sociosLayout = (LinearLayout)findViewById(R.id.linSOCIOS);
        qrSwitch = (Switch)findViewById(R.id.swQR);
        // The switch is set before setListeners attaches its listener, so this initial value does
        // not fire onCheckedChanged.
        qrSwitch.setChecked(SessionHolder.instance.appState.userData.qrEnabled);
        envasesLayout = (LinearLayout)findViewById(R.id.linEnvases);

        // Employees lose the notifications, socios and envases sections; any other user type keeps
        // all three visible.
        if(SessionHolder.instance.appState.user.userType.equals("Empleado")){
            notifyLayout.setVisibility(View.GONE);
            sociosLayout.setVisibility(View.GONE);
            envasesLayout.setVisibility(View.GONE);
        }

        // A failure while wiring listeners is only logged, so the screen still opens but any
        // control wired after the failing step stays inert.
        try{
            setListeners();
        } catch (Exception e){
            Log.e("AjustesActivity", e.getMessage());
        }

    }

    private void setListeners(){
        changeButton.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent changePassIntent = new Intent(getApplicationContext(), PasswordAjustesActivity.class);
                        startActivity(changePassIntent);
                    }
                });

        notificationsText.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent notificationsIntent = new Intent(getApplicationContext(), NotificacionesResumenActivity.class);
                        startActivity(notificationsIntent);
                    }
                });

        callButton.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                       showCallDialog();
                    }
        });

        // The version label is a literal, not read from the installed package.
        versionText.setText("MiCooperativa Versión 4.05");

        closeButton.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // The bar is hidden again in onResponse or onError.
                        loadingBar.setVisibility(View.VISIBLE);
                        sendTokenRequest();
                    }
                });

        qrSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SessionHolder.instance.appState.userData.qrEnabled=isChecked;
                    }
                });

    }

    /**
     * The dialog message and the dialed number both come from the contacts for the user type:
     * "Socio" uses socioPhone and "Empleado" uses employeePhone; any other type gets no message
     * and dials "tel:" with an empty number.
     */
    private void showCallDialog(){
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
        dialogo1.setTitle(R.string.necesitas_ayuda);
        if(SessionHolder.instance.appState.user.userType.equals("Socio")){
            dialogo1.setMessage(SessionHolder.instance.appState.userData.contacts.socioPhone);
        }
        if(SessionHolder.instance.appState.user.userType.equals("Empleado")){
            dialogo1.setMessage(SessionHolder.instance.appState.userData.contacts.employeePhone);
        }
        dialogo1.setNegativeButton("Cancelar", null);
        dialogo1.setPositiveButton(Html.fromHtml("<font color='#FF2600'>LLamar</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogo1, int id) {
                // ACTION_CALL dials directly and needs CALL_PHONE; without it only the permission
                // request is made and nothing is dialed, so the user must tap Llamar again after
                // granting, as this class does not override onRequestPermissionsResult.
                int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE);
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    String phoneNumber="";

                    if(SessionHolder.instance.appState.user.userType.equals("Socio")){
                        phoneNumber = SessionHolder.instance.appState.userData.contacts.socioPhone;
                    }
                    if(SessionHolder.instance.appState.user.userType.equals("Empleado")){
                        phoneNumber = SessionHolder.instance.appState.userData.contacts.employeePhone;
                    }
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phoneNumber));
                    startActivity(callIntent);
                }else{
                    requestCallPermission();
                }
            }
        });
        dialogo1.create().show();
    }

    private void requestCallPermission(){
        String[] permissions = new String[]{Manifest.permission.CALL_PHONE};
        int permsRequestCode = 0;
        // Request code 0 is not checked anywhere in this class, and the request is raised on the
        // activity returned by AppDelegate.getCurrentActivity() rather than on this instance.
        ActivityCompat.requestPermissions(AppDelegate.getCurrentActivity(), permissions, permsRequestCode);
    }

    /**
     * The request carries only the session user's token; the result comes back to this activity
     * through onResponse or onError, with ErrorResponseHandler.instance passed as the third
     * argument to execute.
     */
    private void sendTokenRequest(){
        RequestParams params = new RequestParams();
        NetworkTask task = new UnsecureRequest();
        params.addParam("token", SessionHolder.instance.session.user.token);

        task.execute(params, this, ErrorResponseHandler.instance);
    }

    /**
     * Clears the whole session first, finishes this screen so back does not return to it, then
     * opens the principal screen with the application context.
     */
    private void resetFlowAndOpenPrincipal(){
        SessionHolder.instance.clear();
        finish();
        AppSessionHelper.INSTANCE.openPrincipal(getApplicationContext());
    }

    @Override
    public void onResponse(RequestParams params, Object response){

        // Only UnsecureRequest results are handled here; non-String responses are reported as errors.
        if(params.isCaller(UnsecureRequest.class)) {

            if(response instanceof String){

                try {
                    String rawResponse = (String) response;
                    JSONObject resultJSON = new JSONObject(rawResponse);

                    // getString throws if "status" is absent, which lands in the catch below with
                    // the same toast.
                    String status = resultJSON.getString("status");

                    // Any status other than "OK" counts as failure and leaves the session intact.
                    if(status.equals("OK")) {
                        loadingBar.setVisibility(View.INVISIBLE);
                        resetFlowAndOpenPrincipal();
                    } else {
                        Toast.makeText(getApplicationContext(), "Ha ocurrido un error", Toast.LENGTH_SHORT).show();
                        loadingBar.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Ha ocurrido un error", Toast.LENGTH_SHORT).show();
                    loadingBar.setVisibility(View.INVISIBLE);
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Ha ocurrido un error", Toast.LENGTH_SHORT).show();
                loadingBar.setVisibility(View.INVISIBLE);
            }
        }
    }


    @Override
    public void onError(RequestParams params, Exception error) {
        Toast.makeText(getApplicationContext(), "Ha ocurrido un error", Toast.LENGTH_SHORT).show();
        loadingBar.setVisibility(View.INVISIBLE);
        error.printStackTrace();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ajustes);
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){
        switch (menuItem.getItemId()) {
            // The up arrow enabled in setupViews behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }
}
