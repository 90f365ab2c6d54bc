/*
 * Shows the list of delivery-note summaries (AlbaranResumen) for one supplies invoice, whose id,
 * code, date and amount arrive as Intent extras. onCreate sets the layout, installs the
 * LoadingFragment as the shared AppUtils.appState, then builds a tappable invoice header and sends
 * a QueriesRequest. The result comes back through onResponse, which parses the JSON rows into
 * albaranes and calls showAlbaranes to bind the adapter or show the empty state. Tapping the
 * header opens the invoice, and tapping a row opens that delivery note.
 */
package com.selterix.controllers.facturasSuministros;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selterix.R;
import com.selterix.commons.utils.AppUtils;
import com.selterix.controllers.facturasLiquidaciones.FacturasVerActivity;
import com.selterix.controllers.suministros.AlbaranesVerActivity;

import app.api.QueriesRequest;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;
import app.core.session.SessionHolder;
import app.core.records.AlbaranResumen;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacturasSuministrosDetalleActivity extends AppCompatActivity implements NetworkListener {

	private static final String logTag = FacturasSuministrosDetalleActivity.class.getName();
	private ListView listView;
	private SuministrosAdapter albaranesAdapter;
	private FragmentManager fragmentManager;
	private LoadingFragment loadingFragment;
	/**
	 * Filled only by onResponse, and read by the adapter and the row-click listener.
	 */
	private ArrayList<AlbaranResumen> albaranes;

	/**
	 * Grabs the fragment manager and creates the loader once per instance, before onCreate runs;
	 * setUpLoader reuses both.
	 */
	public FacturasSuministrosDetalleActivity() {
		super();
		this.fragmentManager = this.getSupportFragmentManager();
		this.loadingFragment = new LoadingFragment();
	}

	/**
	 * Adds the header here, before showAlbaranes sets the adapter, which is the order ListView
	 * needs on older Android versions.
	 */
	private void initViews() {
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setTitle("Facturas de suministros");

		this.albaranes = new ArrayList<AlbaranResumen>();

		this.listView = this.findViewById(R.id.lvfacturassuministros);
		// Kept hidden so the loader shows while the request is pending.
		this.listView.setVisibility(View.GONE);

		addHeader();
		requestAlbaranes();
	}

	/**
	 * Clears the AppUtils flags, shows the loader in fl_load and publishes it as
	 * AppUtils.appState, which showAlbaranes and the JSON error path later call hideContent and
	 * showEmptyState on.
	 */
	private void setUpLoader() {
		AppUtils.isActive = false;
		AppUtils.isEnabled = false;
		FragmentTransaction transaction = this.fragmentManager.beginTransaction();
		transaction.replace(R.id.fl_load, this.loadingFragment);
		transaction.commit();
		
		AppUtils.appState = this.loadingFragment;
	}

	private void addHeader() {
		ViewGroup header = (ViewGroup) this.getLayoutInflater().inflate(R.layout.header_generico_facturas_suministros_detalle, this.listView, false);

		String factura = this.getIntent().getStringExtra("factura");
		Log.e("Factura:",factura);
		String fecha = this.getIntent().getStringExtra("fecha");
		String importe = this.getIntent().getStringExtra("importe");

		TextView numero = header.findViewById(R.id.htvCabeceraFactura);
		numero.setText(Html.fromHtml("Fac. suministros: <b>" + factura + "</b>"));
		TextView detalle = header.findViewById(R.id.htvCabeceraFechas);
		// With importe "120.50" the line reads a bold "120.50€", then two non-breaking spaces and
		// the date.
		detalle.setText(Html.fromHtml("<b>" + importe + "€</b>&nbsp;&nbsp;  " + fecha));
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forwards idfactura as both idfactura and facturanumero, and factura as both
				// facturacodigo and facturaserie.
				startActivity(new Intent(getApplicationContext(), FacturasVerActivity.class).putExtra("idfactura", getIntent().getStringExtra("idfactura")).putExtra("facturacodigo", getIntent().getStringExtra("factura")).putExtra("facturanumero", getIntent().getStringExtra("idfactura")).putExtra("facturaserie", getIntent().getStringExtra("factura")).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			}
		});
		// Passing false makes the header unselectable, but it still takes list position 0.
		this.listView.addHeaderView(header, null, false);
	}

	/**
	 * The query id is looked up by name in the session map, and the concatenation turns a missing
	 * entry into the text "null". Passing this as listener routes the reply to onResponse or
	 * onError.
	 */
	private void requestAlbaranes() {
		RequestParams params = new RequestParams();
		NetworkTask task = new QueriesRequest();
		SessionHolder holder = SessionHolder.instance;
		params.addParam("token", holder.session.user.token);
		params.addParam("idquery", "" + holder.session.user.queryIds.get("SelterixFacturaSuministrosAlbaranesResumen"));
		params.addParam("idfactura", this.getIntent().getExtras().getString("idfactura"));
		task.execute(params, this, ErrorResponseHandler.instance);
	}

	/**
	 * Sets the adapter even for an empty list and hides the loader in every case; it then swaps to
	 * the empty state if nothing was parsed.
	 */
	private void showAlbaranes() {
		this.listView.setVisibility(View.VISIBLE);
		this.albaranesAdapter = new SuministrosAdapter(this, this.albaranes);
		this.listView.setAdapter(this.albaranesAdapter);

		AppUtils.appState.hideContent();

		if (this.albaranes.isEmpty()) {
			this.listView.setVisibility(View.GONE);
			AppUtils.appState.showEmptyState();
			return;
		}

		// Row positions are shifted by the header, so tapping the first row (i = 1) opens
		// albaranes.get(0). A row with serie "A" and numero "15" is sent as "A/15".
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// position 0 is the header view
				startActivity(new Intent(getApplicationContext(), AlbaranesVerActivity.class).putExtra("idalbaran", albaranes.get(i - 1).id).putExtra("albarancodigo", albaranes.get(i - 1).serie + "/" + albaranes.get(i - 1).numero).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			}
		});
	}

	@Override
	public void onResponse(RequestParams params, Object response) {
		// Only String replies from QueriesRequest are handled, and anything else is ignored.
		if (params.isCaller(QueriesRequest.class)) {
			if (response instanceof String) {
				try {
					JSONObject jsonobject = new JSONObject((String) response);
					String status = jsonobject.getString("status");
					// Any status other than "OK" changes nothing, so the loader stays visible.
					if (status.equals("OK")) {
						JSONArray jsonArray = jsonobject.getJSONObject("results").getJSONArray("data");
						// Clearing first means a repeated reply replaces the list instead of
						// appending to it.
						this.albaranes.clear();

						for (int i=0; i< jsonArray.length(); i++) {
							AlbaranResumen albaranItem = new AlbaranResumen();
							// Each field is copied only when its key exists and is not JSON null;
							// otherwise it keeps the AlbaranResumen default. A row without a "row"
							// object throws a JSONException and lands in the catch below.
							if(jsonArray.getJSONObject(i).getJSONObject("row").has("FSAlbaranesResumenId") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("FSAlbaranesResumenId")){
								albaranItem.id = jsonArray.getJSONObject(i).getJSONObject("row").getString("FSAlbaranesResumenId");
							}
							if(jsonArray.getJSONObject(i).getJSONObject("row").has("FSAlbaranesResumenFecha") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("FSAlbaranesResumenFecha")){
								albaranItem.fecha = jsonArray.getJSONObject(i).getJSONObject("row").getString("FSAlbaranesResumenFecha");
							}
							if(jsonArray.getJSONObject(i).getJSONObject("row").has("FSAlbaranesResumenSerie") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("FSAlbaranesResumenSerie")){
								albaranItem.serie = jsonArray.getJSONObject(i).getJSONObject("row").getString("FSAlbaranesResumenSerie");
							}
							if(jsonArray.getJSONObject(i).getJSONObject("row").has("FSAlbaranesResumenNumero") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("FSAlbaranesResumenNumero")){
								albaranItem.numero = jsonArray.getJSONObject(i).getJSONObject("row").getString("FSAlbaranesResumenNumero");
							}
							if(jsonArray.getJSONObject(i).getJSONObject("row").has("FSAlbaranesResumenImporte") && !jsonArray.getJSONObject(i).getJSONObject("row").isNull("FSAlbaranesResumenImporte")){
								albaranItem.importe = jsonArray.getJSONObject(i).getJSONObject("row").getString("FSAlbaranesResumenImporte");
							}
							this.albaranes.add(albaranItem);
						}
						showAlbaranes();
					}

				} catch (JSONException e) {
					// A parse failure hides the loader and shows the empty state, while other
					// exceptions are only logged and leave the loader in place.
					Log.e(logTag, "Error en JsonException, el error es  " + e.getMessage());
					AppUtils.appState.hideContent();
					this.listView.setVisibility(View.GONE);
					AppUtils.appState.showEmptyState();
				} catch (Exception e) {
					Log.e(logTag, "El error es " + e.getMessage());
				}
			}
		}
	}

	@Override
	public void onError(RequestParams params, Exception exception) {
		// Network failures are only printed, and the loader is not dismissed.
		exception.printStackTrace();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_facturas_suministros_detalle);
		// setUpLoader must run before initViews so that appState is set before any reply can
		// arrive.
		this.setUpLoader();
		this.initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The up arrow enabled in initViews behaves like the back button.
		if (id == android.R.id.home) {
			this.onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
