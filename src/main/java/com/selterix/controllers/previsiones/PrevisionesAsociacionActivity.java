/*
 * Lets the user pick an association from AppState.asociaciones and, on that tap, sends an INSERT
 * form request that records a forecast for the selected article. onCreate fixes the date and
 * warehouse codes, either from a chosen entry in AppState.previsionesSocios or from the selected
 * day and the session user, then setupViews builds the list with a non-selectable header and
 * footer. Article, quantity and schedule code are read from static AppState fields, so they must
 * already be set when the request is built. Both onResponse and onError, like the cancel menu
 * item, go back to PrevisionesDiariasActivity.
 */
package com.selterix.controllers.previsiones;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import farm.records.AppState;

import app.http.NetworkListener;
import app.http.RequestParams;
import app.http.NetworkTask;

import app.api.FormsRequest;

import app.core.session.SessionHolder;

import com.selterix.R;

import com.selterix.commons.utils.Analytics;

import org.json.JSONObject;

public class PrevisionesAsociacionActivity extends AppCompatActivity implements NetworkListener  {
	private static final String TAG = PrevisionesAsociacionActivity.class.getName();
    private AsociacionAdapter adapter;
    private Bundle extras;
    /**
     * Index into AppState.previsionesSocios, taken from the "position" extra; Bundle.getInt yields
     * 0 when the key is absent.
     */
    private int position;
    private ListView listView;
    /**
     * Sent as PrevisionFechaCodigo; fixed once in onCreate.
     */
    private String fechaCodigo;
    /**
     * Sent as AlmacenCodigo, which can differ from the IDProveedor parameter taken from the
     * session.
     */
    private String almacenCodigo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_previsiones_asociacion);
		extras = getIntent().getExtras();
		if (extras != null) {
			position = extras.getInt("position");
			// With extras, the date and warehouse codes come from the chosen entry in
			// AppState.previsionesSocios; "position" must be a valid index there.
			fechaCodigo = AppState.previsionesSocios.get(position).fecha;
			almacenCodigo = AppState.previsionesSocios.get(position).idProveedor;
		} else {
			// Without extras, the date comes from the selected day and the warehouse from the
			// logged-in user's provider id.
			fechaCodigo = AppState.dias.get(AppState.diaSeleccionado).fechaCodigo;
			almacenCodigo = SessionHolder.instance.appState.userData.idProveedor;
		}
		setupViews();
	}

	private void setupViews() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The article name is lowercased and then each word capitalized, so "TOMATE PERA" becomes
		// the title "Tomate Pera".
		getSupportActionBar().setTitle(org.apache.commons.lang3.text.WordUtils.capitalize(AppState.articulos.get(AppState.articuloSeleccionado).getNombre().toLowerCase()));
		listView = (ListView) findViewById(R.id.lvprevisionesasocacion);
		setupList();
	}

    private void setupList() {
        Analytics.Screen.trackScreen();
        adapter = new AsociacionAdapter(this, AppState.asociaciones);
        listView.setAdapter(adapter);
        addHeader();
        addFooter();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header view occupies list position 0
                AppState.idAsociacion = AppState.asociaciones.get(position-1).getIdAsociacion();
                Log.e("selectedidproveedor",""+AppState.asociaciones.get(position-1).getNombre());
                // Each tap on an association sends a request straight away; there is no
                // confirmation step.
                sendPrevision();
            }
        });
    }

    private void addFooter() {
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup footer = (ViewGroup) inflater.inflate(R.layout.footer_horario_asociacion, listView, false);
        TextView texto = (TextView) footer.findViewById(R.id.tvfooterhorarioasociacion);
        texto.setText(R.string.footer_asociacion);
        // The false flag makes the footer non-selectable, so taps on it are not treated as
        // association choices.
        listView.addFooterView(footer, null, false);
    }

    private void addHeader() {
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.header_horario_asociacion, listView, false);
        TextView texto = (TextView) header.findViewById(R.id.tvheaderhorarioasociacion);
        texto.setText(R.string.header_asociacion);
        listView.addHeaderView(header, null, false);
    }

    private void sendPrevision() {
        RequestParams request = new RequestParams();
        NetworkTask sender = new FormsRequest();
        SessionHolder session = SessionHolder.instance;
        request.addParam("token", session.session.user.token);
        request.addParam("idquery", "" + String.valueOf(session.session.user.queryIds.get("SelterixPrevisionesEnviar")));
        request.addParam("idaction", "INSERT");
        // The provider id always comes from the session, even when almacenCodigo came from a socio
        // entry.
        request.addParam("IDProveedor", session.appState.userData.idProveedor);
        request.addParam("IDArticulo", AppState.articulos.get(AppState.articuloSeleccionado).getIdArticulo());
        request.addParam("PrevisionFechaCodigo", fechaCodigo);
        request.addParam("PrevisionCantidad", AppState.cantidad);
        request.addParam("AlmacenCodigo", almacenCodigo);
        request.addParam("IDUnidadesMedida", AppState.articulos.get(AppState.articuloSeleccionado).getVariety());
        request.addParam("PrevisionHorarioCodigo", AppState.horarioCodigo);
        request.addParam("IDAsociacion", AppState.idAsociacion);
        Log.e("url", request.getUrl());
        // This activity is passed as the listener, so the outcome arrives through onResponse or
        // onError.
        sender.execute(request, this);
    }

	@Override
	public void onResponse(RequestParams request, Object data) {
        // Only responses from a FormsRequest are parsed; the toast appears only when the JSON
        // status is exactly "OK", and any other status or a parse failure shows nothing.
        if (request.isCaller(FormsRequest.class)) {
            if (data instanceof String) {
                try {
                    String st = (String) data;
                    JSONObject json = new JSONObject(st);
                    String estado = json.getString("status");
                    if (estado.equals("OK")) {
                        Toast.makeText(getApplicationContext(), "Prevision guardada", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "El error es " + e.getMessage());
                }
            }
        }
        // Navigation runs after every response, whether or not the status was OK or the body could
        // be parsed.
        Intent intent = new Intent(getApplicationContext(), PrevisionesDiariasActivity.class);
        // With CLEAR_TOP, if the daily list is already in the back stack, the activities above it,
        // this one included, are finished instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
	}

	/**
	 * On failure a message is shown and the daily list opens, as onResponse does.
	 */
	@Override
	public void onError(RequestParams request, Exception error) {
		Toast.makeText(getApplicationContext(), "No se ha podido guardar la previsión", Toast.LENGTH_SHORT).show();
		startActivity(new Intent(getApplicationContext(), PrevisionesDiariasActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.previsiones_cantidadcancel, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// The up arrow enabled in setupViews behaves like the back button here.
		case android.R.id.home:
			onBackPressed();
			return true;
		case R.id.menu_action_prevision:
			// Cancelling returns to the daily list without sending anything; the selection in
			// AppState is left as it is.
			Toast.makeText(getApplicationContext(), "Cancelado", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(getApplicationContext(), PrevisionesDiariasActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
