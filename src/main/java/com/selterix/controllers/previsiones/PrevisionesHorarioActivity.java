/*
 * Takes the user from a chosen day or provider row to a saved forecast. onCreate picks the date
 * code and the provider, then either sends the forecast at once or lists the schedules from
 * AppState.horarios. A click on a schedule stores its code, then either opens the association
 * screen when there are several associations or stores the only one and sends. sendPrevision posts
 * an INSERT through the forms service, and onResponse and onError both go back to the daily list.
 */
package com.selterix.controllers.previsiones;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selterix.R;
import com.selterix.commons.utils.AppUtils;

import app.api.FormsRequest;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.core.session.SessionHolder;
import farm.records.AppState;

import org.json.JSONObject;

/**
 * Lets the user pick a schedule for the forecast and sends it. The schedule code goes into
 * AppState.horarioCodigo and the association into AppState.idAsociacion.
 */
public class PrevisionesHorarioActivity extends androidx.appcompat.app.AppCompatActivity implements NetworkListener {
    private static final String TAG = HorarioAdapter.class.getName();
    private ListView listView;
    private HorarioAdapter adapter;
    /**
     * Index into AppState.previsionesSocios taken from the "position" extra; it is passed on to
     * the association screen.
     */
    private int selectedPosition;
    String dateCode;
    /**
     * Set in onCreate before any send: either one provider id from the partners list, or the
     * user's whole providers string.
     */
    String providerCode;
    Bundle extras;
    /**
     * Starts true and is overwritten in onCreate by the selected article's isActive(); false skips
     * the schedule list.
     */
    boolean hasHorario;

    public PrevisionesHorarioActivity() {
        this.hasHorario = true;
    }

    private void setupList() {
        Log.e("aki", "" + AppState.horarios.size());
        // This screen installs no loading fragment, so hideContent acts on the one registered by
        // an earlier screen.
        AppUtils.appState.hideContent();
        adapter = new HorarioAdapter(this, AppState.horarios);
        listView.setAdapter(adapter);
        // The header is added as the first list item, so position 0 is the header and the
        // schedules start at position 1.
        addHeader();
        addFooter();
        // Header and footer are added as not selectable, so clicks reach only schedule rows, and
        // position - 1 stays inside AppState.horarios.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // positions are shifted by the header view
                AppState.horarioCodigo = AppState.horarios.get(position - 1).getHorarioCodigo();
                Log.e("selectedhorario", AppState.horarios.get(position -1).getHorarioCodigo());
                // With several associations, one is chosen on the next screen.
                // "position" (the member row) is passed on only when this screen took its date from it.
                if (AppState.asociaciones.size() > 1) {
                    // SINGLE_TOP reuses an association screen that is already at the top of the
                    // stack instead of stacking a second one.
                    Intent intent = new Intent(PrevisionesHorarioActivity.this.getApplicationContext(), PrevisionesAsociacionActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    if (PrevisionesHorarioActivity.this.extras != null && AppState.previsionesSocios.size() > 0) {
                        intent.putExtra("position", PrevisionesHorarioActivity.this.selectedPosition);
                    }
                    PrevisionesHorarioActivity.this.startActivity(intent);
                    return;
                }
                // With a single association, it is used directly. An empty associations
                // list throws here.
                AppState.idAsociacion = AppState.asociaciones.get(0).getIdAsociacion();
                Log.e("selectedidproveedor", "" + AppState.asociaciones.get(0).getNombre());
                PrevisionesHorarioActivity.this.sendPrevision();
            }
        });
    }

    private void setupViews() {
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle(org.apache.commons.lang3.text.WordUtils.capitalize(AppState.articulos.get(AppState.articuloSeleccionado).getNombre().toLowerCase()));
        this.listView = (ListView) findViewById(R.id.lvprevisionhorario);
        setupList();
    }

    private void addFooter() {
        // Inflating with the list as parent but without attaching gives the footer layout
        // parameters suited to the ListView.
        ViewGroup footer2 = (ViewGroup) getLayoutInflater().inflate(R.layout.footer_horario_asociacion, this.listView, false);
        ((TextView) footer2.findViewById(R.id.tvfooterhorarioasociacion)).setText(R.string.footer_hora);
        this.listView.addFooterView(footer2, null, false);
    }

    private void addHeader() {
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.header_horario_asociacion, this.listView, false);
        ((TextView) header.findViewById(R.id.tvheaderhorarioasociacion)).setText(R.string.header_hora);
        this.listView.addHeaderView(header, null, false);
    }

    /**
     * Quantity, schedule and association are read from AppState.cantidad, horarioCodigo and
     * idAsociacion. On the no-schedule path, horarioCodigo and idAsociacion keep whatever values they
     * already held.
     */
    private void sendPrevision() {
        Log.i("PREVISIONES", "SOCIO: " + this.providerCode);
        RequestParams params = new RequestParams();
        NetworkTask task = new FormsRequest();
        SessionHolder hold = SessionHolder.instance;
        params.addParam("token", hold.session.user.token);
        params.addParam("idquery", "" + String.valueOf(hold.session.user.queryIds.get("SelterixPrevisionesEnviar")));
        params.addParam("idaction", "INSERT");
        // On the fallback path this is the user's whole providers string, which may hold several
        // comma-separated ids.
        params.addParam("IDProveedor", this.providerCode);
        params.addParam("IDArticulo", AppState.articulos.get(AppState.articuloSeleccionado).getIdArticulo());
        params.addParam("idcultivo", AppState.idCultivo);
        params.addParam("PrevisionFechaCodigo", this.dateCode);
        params.addParam("PrevisionCantidad", AppState.cantidad);
        // Integer.valueOf throws NumberFormatException for a non-numeric warehouse, before the
        // request is sent.
        params.addParam("AlmacenCodigo", Integer.valueOf(hold.session.user.warehouse));
        // The unit id sent is the selected article's getVariety() value.
        params.addParam("IDUnidadesMedida", AppState.articulos.get(AppState.articuloSeleccionado).getVariety());
        params.addParam("PrevisionHorarioCodigo", AppState.horarioCodigo);
        params.addParam("IDAsociacion", AppState.idAsociacion);
        Log.e("url", params.getUrl());
        // A failed request shows a message in onError and returns to the daily list.
        task.execute(params, this);
    }

    @Override
    public void onResponse(RequestParams params, Object arg) {
        // Only replies from a FormsRequest show a message, but every reply leads back to the daily
        // list.
        if (!params.isCaller(FormsRequest.class)) {
        } else if (arg instanceof String) {
            try {
                String response = (String) arg;
                JSONObject json = new JSONObject(response);
                Toast guardado;
                // Any status other than OK counts as not saved.
                if (json.getString("status").equals("OK")) {
                    guardado = Toast.makeText(getApplicationContext(), "Prevision guardada", Toast.LENGTH_SHORT);
                } else {
                    guardado = Toast.makeText(getApplicationContext(), "No se ha podido guardar la previsión", Toast.LENGTH_SHORT);
                }
                guardado.show();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "No se ha podido guardar la previsión", Toast.LENGTH_SHORT).show();
                Log.e(TAG, "El error es " + e.getMessage());
            }
        }
        // CLEAR_TOP removes the screens stacked above an existing daily list, and NO_HISTORY keeps
        // the launched list out of the back stack once the user leaves it.
        startActivity(new Intent(getApplicationContext(), PrevisionesDiariasActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    public void onError(RequestParams params, Exception error) {
        Toast.makeText(getApplicationContext(), "No se ha podido guardar la previsión", Toast.LENGTH_SHORT).show();
        // The message is guarded, so a null error still logs an empty text.
        Log.e(TAG, "El error es " + (error != null ? error.getMessage() : ""));
        startActivity(new Intent(getApplicationContext(), PrevisionesDiariasActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_previsiones_horario);
        // The selected article's isActive() decides whether a schedule must be chosen.
        hasHorario = AppState.articulos.get(AppState.articuloSeleccionado).isActive();
		this.extras = getIntent().getExtras();
		// The extras alone are not enough: the partners list must also be non-empty, and getInt
		// returns 0 when "position" is absent.
		if (this.extras != null && AppState.previsionesSocios.size() > 0) {
            Log.i("PREVISIONES", "ha entrado " + AppState.previsionesSocios.size());
            this.selectedPosition = this.extras.getInt("position");
            this.dateCode = AppState.previsionesSocios.get(this.selectedPosition).fecha;
            this.providerCode = AppState.previsionesSocios.get(this.selectedPosition).idProveedor;
        } else {
            // Without a partner row, the date comes from the day selected on the daily list.
            this.dateCode = AppState.dias.get(AppState.diaSeleccionado).fechaCodigo;
            this.providerCode = SessionHolder.instance.data.user.proveedores;
        }
        // without a schedule the forecast is sent straight away
        if (!hasHorario) {
            // setupViews is skipped here, so no list is built and the screen only waits for the
            // send result, which navigates away.
            sendPrevision();
        } else {
            this.setupViews();
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.previsiones_cantidadcancel, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		switch (itemId) {
		    case android.R.id.home:
		        onBackPressed();
		        return true;
            case R.id.menu_action_prevision:
                Toast.makeText(getApplicationContext(), "Cancelado", Toast.LENGTH_SHORT).show();
                // Cancel returns to the daily list with CLEAR_TOP only, and nothing is sent.
                startActivity(new Intent(getApplicationContext(), PrevisionesDiariasActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
