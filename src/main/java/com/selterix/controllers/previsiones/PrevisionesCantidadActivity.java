package com.selterix.controllers.previsiones;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selterix.R;

import com.selterix.commons.utils.AppUtils;
import com.selterix.commons.utils.ThousandsTextWatcher;
import farm.records.AppState;
import app.api.FormsRequest;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.loading.ErrorResponseHandler;
import app.core.session.SessionHolder;
import org.apache.commons.lang3.text.WordUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Forecast quantity entry for the article at AppState.articulos[articuloSeleccionado] and the date at
 * AppState.dias[diaSeleccionado]. It either passes the quantity on to PrevisionesHorarioActivity or
 * deletes an existing forecast.
 */
public class PrevisionesCantidadActivity extends AppCompatActivity implements NetworkListener {

    private static final String TAG = PrevisionesCantidadActivity.class.getName();
    private EditText cantidadInput;
    private String proveedor;
    private Integer position;

    private void initScreen() {
        //Toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(WordUtils.capitalize(AppState.articulos.get(AppState.articuloSeleccionado).getNombre().toLowerCase()));

        Log.i("POSICION", "CantidadActivity:" + getIntent().getIntExtra("position", 0));
        // A missing "position" extra defaults to 0, which is the first movement.
        this.position = getIntent().getIntExtra("position", 0);
        Log.i("POSICION", "CantidadActivity2:" + this.position);

        //fields
        this.setupFields();
    }

    private void sendDelete() {

        RequestParams params = new RequestParams();
        NetworkTask request = new FormsRequest();

        // The DELETE identifies the forecast by supplier, article, crop (AppState.idCultivo)
        // and date code. proveedor is the value chosen in setupFields.
        params.addParam("token", SessionHolder.instance.session.user.token);
        params.addParam("idquery", "" + SessionHolder.instance.session.user.queryIds.get("SelterixPrevisionesEnviar"));
        params.addParam("idaction", "DELETE");
        params.addParam("IDProveedor", this.proveedor);
        params.addParam("IDArticulo", AppState.articulos.get(AppState.articuloSeleccionado).getIdArticulo());
        params.addParam("idcultivo", AppState.idCultivo);
        params.addParam("PrevisionFechaCodigo", AppState.dias.get(AppState.diaSeleccionado).fechaCodigo);

        Log.e("url", params.getUrl());

        request.execute(params, this, ErrorResponseHandler.instance);
    }

    private void setupFields() {

        try {

            //seteo fecha
            SimpleDateFormat inFormat = new SimpleDateFormat("yyyyMMdd");
            // fechaCodigo must be yyyyMMdd. If it fails to parse, the outer catch skips every later
            // step, including proveedor and the confirm button listener.
            Date date = inFormat.parse(AppState.dias.get(AppState.diaSeleccionado).fechaCodigo);
            // Day and month names come from the device's default locale.
            SimpleDateFormat outFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy");
            String goal = WordUtils.capitalize(outFormat.format(date));
            Log.e("fechaformat", goal);
            ((TextView) findViewById(R.id.tvpcfecha)).setText(goal);
            //seteo producto
            ((TextView) findViewById(R.id.tvpcproducto)).setText(WordUtils.capitalize(AppState.articulos.get(AppState.articuloSeleccionado).getNombre().toLowerCase()));

            this.cantidadInput = (EditText) findViewById(R.id.etpccantidad);

            String cantidad, proveedor;
            // Once member rows are loaded, position selects one of them. Otherwise the activity's
            // forecast and the user's own supplier code are used.
            if(AppState.previsionesSocios.size()>0){
                cantidad = AppState.previsionesSocios.get(position).cantidad;
                proveedor = AppState.previsionesSocios.get(position).idProveedor;
            }else {
                cantidad = AppState.dias.get(AppState.diaSeleccionado).forecastQuantity;
                proveedor = SessionHolder.instance.data.user.proveedores;
            }

            this.proveedor = proveedor;


            // Segun el valor obtenido cargamos los datos que tuviera o un 0 para comenzar con la cantidad
            if (cantidad.isEmpty() || cantidad.equals("null")) {
                // An empty quantity or the text "null" starts the field at 0.
                String formattedLiterios = new DecimalFormat("###,###.##").format(0);
                this.cantidadInput.setText(formattedLiterios);

            } else {
                // Integer.valueOf rejects a decimal quantity, which lands in the outer catch.
                // "1500" shows as "1.500" or "1,500", depending on the locale's grouping
                // separator.
                String formattedliterios = new DecimalFormat("###,###.##").format(Integer.valueOf(cantidad));
                this.cantidadInput.setText(formattedliterios);

                this.cantidadInput.setSelectAllOnFocus(false);
                // The cursor goes to the end, so typing appends to the loaded value.
                this.cantidadInput.setSelection(this.cantidadInput.getText().length());
            }
            // The watcher is added after the initial setText, so it does not react to the loaded
            // value.
            this.cantidadInput.addTextChangedListener(new ThousandsTextWatcher(this.cantidadInput));
            //boton
            ((Button) findViewById(R.id.bpcconfirmar)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        // Only the locale's grouping separator is stripped, so "1.500" becomes
                        // 1500 where the dot groups thousands. Empty, decimal or non-numeric text
                        // throws and shows the toast.
                        String cantidad = PrevisionesCantidadActivity.this.cantidadInput.getText().toString().replace(String.valueOf(new DecimalFormat().getDecimalFormatSymbols().getGroupingSeparator()), "");
                        int cantidadEntera = Integer.valueOf(cantidad);
                        Log.e("cantidad es", "" + cantidadEntera);

                        /* A nivel de storage le guardo la cantidad para usarla mas adelante */
                        AppState.cantidad = String.valueOf(cantidadEntera);

                        Intent intent = new Intent(PrevisionesCantidadActivity.this.getApplicationContext(), PrevisionesHorarioActivity.class);
                        // The same position is passed on, so the next screen addresses the same
                        // movement.
                        intent.putExtra("position", PrevisionesCantidadActivity.this.position);
                        PrevisionesCantidadActivity.this.startActivity(intent);

                    } catch (Exception e) {
                        Log.e(TAG, "El error es " + e.getMessage());
                        Toast.makeText(PrevisionesCantidadActivity.this.getApplicationContext(), "Introduce una cantidad válida", Toast.LENGTH_SHORT).show();
                    }

                }
            });

        }catch (Exception e){
            Log.e(TAG,"El error es "+e.getMessage()  );
            Toast.makeText(getApplicationContext(), "Ocurrió un error, no se han podido cargar los datos", Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public void onResponse(RequestParams params, Object value) {

        // Only FormsRequest replies are handled, and the delete is the only request this screen
        // sends.
        if (params.isCaller(FormsRequest.class) && value instanceof String) {

            try {

                String json = (String) value;
                JSONObject response = new JSONObject(json);
                String status = response.getString("status");
                if (status.equals("OK")) {

                    // On "OK" the screen closes. Any other status or unparseable reply leaves it
                    // open with a toast.
                    onBackPressed();

                }else{

                    String message = "Ocurrió un error, no se ha podido borrar";
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {

                String message = "Ocurrió un error, no se ha podido borrar";
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                Log.e(TAG, "El error es " + ex.getMessage());
            }

        }
    }

    @Override
    public void onError(RequestParams params, Exception error) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_previsiones_cantidad);

        initScreen();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        Boolean isPrevision;
        // This must match the test in onOptionsItemSelected. For a movement, a quantity of "0"
        // means no forecast. Otherwise a blank or null forecastQuantity does.
        if(AppState.previsionesSocios.size()>0){
            isPrevision = !AppState.previsionesSocios.get(position).cantidad.equals("0");
        }else {
            isPrevision = !AppUtils.isBlankOrNullText(AppState.dias.get(AppState.diaSeleccionado).forecastQuantity);
        }
        if (!isPrevision) {
            getMenuInflater().inflate(R.menu.previsiones_cantidadcancel, menu);
        } else {
            getMenuInflater().inflate(R.menu.previsiones_cantidad, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;

        } else if(id == R.id.menu_action_prevision){
            //llamar al cancel pero condicionando que si es el de la primera pantalla no mande cancelar , sino que vuelva para atras.

            Boolean isPrevision;
            if(AppState.previsionesSocios.size()>0){
                isPrevision = !AppState.previsionesSocios.get(position).cantidad.equals("0");
            }else {
                isPrevision = !AppUtils.isBlankOrNullText(AppState.dias.get(AppState.diaSeleccionado).forecastQuantity);
            }

            // Without an existing forecast the action only goes back. With member rows loaded, it
            // then also falls through to super.
            if(!isPrevision){
                onBackPressed();
                if (AppState.previsionesSocios.size() <= 0) {
                    return true;
                }
            }else {

                // With an existing forecast a delete is sent, and the screen closes when the reply
                // is OK.
                sendDelete();
                return true;
            }

        }

        return super.onOptionsItemSelected(item);
    }


}
