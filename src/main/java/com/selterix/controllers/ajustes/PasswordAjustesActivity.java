/*
 * Lets the user type a new password twice and send it to the server. onCreate sets the layout, and
 * initViews binds the fields, adds the grouped phone number to the phone label and attaches text
 * watchers. onCreateOptionsMenu keeps the menu so that updateSaveMenuVisibility can show the save
 * item only while both fields have text. Pressing save checks that the two entries match and are
 * at most 8 characters, then calls changePassword for "Socio" users or changeWorkerPassword for
 * "Empleado" users. Both send a FormsRequest, and onResponse turns its reply into a toast.
 */
package com.selterix.controllers.ajustes;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selterix.R;

import app.api.FormsRequest;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.core.session.SessionHolder;
import app.loading.ErrorResponseHandler;

import org.json.JSONObject;

/**
 * Clase para enseñar que se pueda cambiar la contraseña
 */
public class PasswordAjustesActivity extends AppCompatActivity implements NetworkListener {

    /**
     * Log tag used when reading the reply fails in onResponse.
     */
    private static final String TAG = PasswordAjustesActivity.class.getName();

    private EditText etnewPassword;
    private EditText etrepeatPassword;
    private TextView telefono;

    /**
     * Set in onCreateOptionsMenu. updateSaveMenuVisibility reads it on every text change, so it
     * has to be set before any text is entered.
     */
    private Menu menu;

    private void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Contraseña");
        etnewPassword = (EditText) findViewById(R.id.etnewPassword);
        etrepeatPassword = (EditText) findViewById(R.id.etrepeatNewPassword);
        telefono = (TextView) findViewById(R.id.tvpasswordtelefono);

        SessionHolder sessionHolder = SessionHolder.instance;
        // The phone is picked by user type: "Socio" uses socioPhone and "Empleado" uses
        // employeePhone, which wins when both checks run. Any other type leaves it empty. Whitespace
        // is removed before grouping.
        String phoneString = sessionHolder.appState.user.userType.equals("Socio") ? sessionHolder.appState.userData.contacts.socioPhone.replaceAll("\\s", "") : "";
        phoneString = sessionHolder.appState.user.userType.equals("Empleado") ? sessionHolder.appState.userData.contacts.employeePhone.replaceAll("\\s", "") : phoneString;
        // Puts a space after each of the first two groups of three characters: "612345678" gives
        // "612 345 678" and "6123456789" gives "612 345 6789". Strings shorter than nine
        // characters stay as they are.
        phoneString = String.valueOf(phoneString).replaceFirst("(.{3})(.{3})(.{3})", "$1 $2 $3");
        // The number is added after the label's existing text, with one space between them.
        telefono.setText(telefono.getText().toString() + " " + phoneString);

        // Attached last, once both fields are bound, because each watcher reads both fields.
        addTextWatchers();
    }

    /**
     * Vigila si se ha escrito algo en algun edittext
     */
    private void addTextWatchers() {
        // Only afterTextChanged does anything; the other two callbacks are left empty on purpose.
        etnewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveMenuVisibility();
            }
        });
        etrepeatPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveMenuVisibility();
            }
        });
    }

    /**
     * actualiza la contraseña de un socio
     */
    private void changePassword() {
        final RequestParams params;
        final NetworkTask networkTask;
        params = new RequestParams();
        networkTask = new FormsRequest();
        SessionHolder sessionHolder = SessionHolder.instance;
        params.addParam("token", sessionHolder.session.user.token);
        // Socio version: token, the query id under "SelterixCambiarContrasena", action EDIT and
        // the new password. The field's Editable is passed as it is, not converted to a String.
        params.addParam("idquery", "" + sessionHolder.session.user.queryIds.get("SelterixCambiarContrasena"));
        params.addParam("idaction", "EDIT");
        params.addParam("contrasena", etnewPassword.getText());

        networkTask.execute(params, this, ErrorResponseHandler.instance);
    }

    /**
     * cambia la contraseña de un empleado
     */
    private void changeWorkerPassword() {
        final RequestParams params;
        final NetworkTask networkTask;
        params = new RequestParams();
        networkTask = new FormsRequest();
        SessionHolder sessionHolder = SessionHolder.instance;
        params.addParam("token", sessionHolder.session.user.token);
        // Employee version: same fields, but with the query id under
        // "SelterixCambiarContrasenaTrabajadores", plus the warehouse and the worker code taken
        // from the user code.
        params.addParam("idquery", "" + sessionHolder.session.user.queryIds.get("SelterixCambiarContrasenaTrabajadores"));
        params.addParam("idaction", "EDIT");
        params.addParam("contrasena", etnewPassword.getText());
        // Code characters 4–5 become a zero-padded three-digit number: "05" gives "005". The code
        // needs at least 6 characters with digits at those places, or this throws.
        params.addParam("almacen", String.format("%03d", Integer.parseInt(sessionHolder.appState.user.code.substring(4, 6))));
        // The whole user code is sent as the worker code.
        params.addParam("codigotrabajador", sessionHolder.appState.user.code);

        networkTask.execute(params, this, ErrorResponseHandler.instance);
    }

    /**
     * mira si se ha escrito ya en los edittext para activar el icono de guardado o desactivarlo
     */
    public void updateSaveMenuVisibility() {
        // The two checks cover both cases: the item is shown only when both fields have text. For
        // example, if the first field has text and the second is empty, the second check hides it.
        if (!etnewPassword.getText().toString().isEmpty() && !etrepeatPassword.getText().toString().isEmpty())
            menu.findItem(R.id.menuGuardar).setVisible(true);
        if (etnewPassword.getText().toString().isEmpty() || etrepeatPassword.getText().toString().isEmpty())
            menu.findItem(R.id.menuGuardar).setVisible(false);
    }

    @Override
    public void onResponse(RequestParams requestParams, Object o) {
        // Only string replies to a FormsRequest are read. Status "OK" gives the success toast; any
        // other status, or JSON that fails to parse, gives the error toast.
        if (requestParams.isCaller(FormsRequest.class) && o instanceof String) {
            try {
                String data = (String) o;
                JSONObject respuesta = new JSONObject(data);
                if (respuesta.getString("status").equals("OK")) {
                    Toast.makeText(getApplicationContext(), "Contraseña cambiada", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Se ha producido un error", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Se ha producido un error", Toast.LENGTH_SHORT).show();
                Log.e(TAG, "El error es " + e.getMessage());
            }
        }
    }

    @Override
    public void onError(RequestParams requestParams, Exception e) {
        // A failed request is only printed, so the user sees no toast in that case.
        e.printStackTrace();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ajustes_password);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is stored before inflating, so that updateSaveMenuVisibility can find the save
        // item.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.ajustes_password, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menuGuardar:
                // The entries are compared first, then the length is checked: "abcdefgh" and its
                // copy pass, "abcdefghi" twice gets the length toast. For a user type other than
                // "Socio" or "Empleado", nothing is sent and no toast is shown.
                if (etnewPassword.getText().toString().equals(etrepeatPassword.getText().toString())) {
                    if (etnewPassword.getText().toString().length() <= 8) {
                        SessionHolder sessionHolder = SessionHolder.instance;
                        if (sessionHolder.appState.user.userType.equals("Socio"))
                            changePassword();
                        if (sessionHolder.appState.user.userType.equals("Empleado"))
                            changeWorkerPassword();
                    } else
                        Toast.makeText(getApplicationContext(), "La longitud máxima de la contraseña debe ser de 8 caracteres", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(getApplicationContext(), "Las contraseñas no coinciden", Toast.LENGTH_SHORT).show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
