package com.selterix.controllers.recepcionesCoopaman;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selterix.R;
import com.selterix.commons.utils.AppUtils;
import com.selterix.controllers.recepciones.RecepcionesProductoActivity;

import app.api.QueriesRequest;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import farm.records.AlbaranProducto;
import app.core.session.SessionHolder;
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * @brief Activity que muestra las recepciones de un producto
 *
 */
public class RecepcionesCoopamanProductoActivity extends AppCompatActivity implements NetworkListener {

	/**
	 * Logs carry the name of RecepcionesProductoActivity, not this class.
	 */
	private static final String TAG = RecepcionesProductoActivity.class.getName();

	/**
	 * Fragment manager del activity
	 */
	private FragmentManager fragmentManager = getSupportFragmentManager();

	/**
	 * Elemento de recarga
	 */
	private LoadingFragment loadingFragment = new LoadingFragment();

	/**
	 * Lista de ítems de la vista
	 */
	private StickyListHeadersListView listView;

	/**
	 * Adapter de la lista
	 */
	private RecepcionesCoopamanProductoAdapter adapter;

	/**
	 * ArrayList que contiene los items de la lista
	 */
	private ArrayList<AlbaranProducto> items;

	/**
	 * LinearLayout que contiene la vista
	 */
	private LinearLayout llAlbaranes;

	/**
	 * Kilos que componen el header
	 */
	private TextView kilosView;

	/**
	 * Tipo de medida que compone el header
	 */
	private TextView medidaView;

	/**
	 * Fechas totales que componen el header
	 */
	private TextView fechasView;

	/**
	 * Número de albaranes que componen el header
	 */
	private TextView numView;

	/**
	 * Método inicial del activity
	 *
	 * @param savedInstanceState El estado de la activity al cargarse
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recepciones_producto);
		// This must run before setupViews. setupViews starts the request, and updateList relies on
		// AppUtils.appState, which is set here.
		showLoading();
		setupViews();
	}

	/****************************************************************************************************************************************
	 * ************************************************ Métodos o Funciones de Usuario
	 * ******************************************** *
	 ****************************************************************************************************************************************/

	/**
	 * Método de configuración de la vista
	 */
	private void setupViews() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The "articuloNombre" extra is required, since toLowerCase on a null value throws.
		getSupportActionBar().setTitle(org.apache.commons.lang3.StringUtils.capitalize(org.apache.commons.lang3.text.WordUtils.capitalize(getIntent().getStringExtra("articuloNombre").toLowerCase())));
		items = new ArrayList<AlbaranProducto>();
		listView = findViewById(R.id.lvalbaranesproductoResumen);

		kilosView = findViewById(R.id.tvalbaranesproductokilos);
		medidaView = findViewById(R.id.tvalbaranesproductomedida);
		numView = findViewById(R.id.tvalbaranesproductonum);
		fechasView = findViewById(R.id.tvalbaranesproductofechass);
		llAlbaranes = findViewById(R.id.ll_albaranesproducto);
		// The container stays hidden until a response with rows reaches updateList.
		llAlbaranes.setVisibility(View.GONE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes items directly. This holds because the adapter is built from
				// this same list.
				startActivity(new Intent(getApplicationContext(), RecepcionesCoopamanProductoDetalleActivity.class)
								.putExtra("artid", items.get(position).articuloCodigo)
								.putExtra("articuloNombre", items.get(position).nombre)
								.putExtra("total", items.get(position).cantidad));
			}
		});
		requestProductoData();
	}

	/**
	 * Muestra el escudo cargando
	 */
	private void showLoading() {
		AppUtils.isActive = true;
		AppUtils.isEnabled = false;
		FragmentTransaction _transaction = fragmentManager.beginTransaction();
		_transaction.replace(R.id.fl_load, loadingFragment);
		_transaction.commit();
		// updateList later uses this to hide the loading content or to show the empty state.
		AppUtils.appState = loadingFragment;
	}

	/**
	 * Pedido para recibir los datos de la query
	 * SelterixCoopamanRecepcionesProducto
	 */
	private void requestProductoData() {
		RequestParams params = new RequestParams();
		NetworkTask task = new QueriesRequest();
		SessionHolder app = SessionHolder.instance;

		params.addParam("token", app.session.user.token);
		params.addParam("idquery", "" + String.valueOf(app.session.user.queryIds.get("SelterixCoopamanRecepcionesProducto")));

		// campaignCode needs at least 4 characters. Only indexes 2 and 3 are sent, so "ABCD" sends
		// "CD".
		params.addParam("inicam", app.session.user.campaignCode.substring(2, 4));
		params.addParam("almacen", AppUtils.mapCodeToPrefix(app.appState.user.code));
		// The user code needs at least 7 characters or substring throws. Exactly 7 sends an empty
		// string.
		params.addParam("codigo", app.appState.user.code.substring(7));
		// This reads the extra "articuloCodigo", while clicks pass "artid" to the detail screen.
		params.addParam("artid", getIntent().getStringExtra("articuloCodigo"));

		// The result arrives through onResponse or onError on this activity.
		task.execute(params, this, ErrorResponseHandler.instance);
		// Los parámetros incluyen el token, no se escriben en el log
	}

	/**
	 * Rellena la cabecera con el resumen de las recepciones
	 *
	 * @param fecha_min   Fecha de la primera recepción
	 * @param fecha_max   Fecha de la última recepción
	 * @param num_albar   Número de albaranes
	 * @param kilos_total Número total de kilos
	 * @param medida      Medida de la cantidad
	 */
	private void bindHeader(String fecha_min, String fecha_max, String num_albar, String kilos_total, String medida) {

		kilosView.setText(kilos_total);
		medidaView.setText(medida);
		numView.setText(num_albar);
		// Appends to the text already in the view, so the layout's own prefix is kept.
		fechasView.setText(fechasView.getText() + fecha_min + " al " + fecha_max);
		updateList();
	}

	/**
	 * Actualiza el contenido de la lista
	 */
	private void updateList() {
		// The list is shown first and hidden again below if there are no rows.
		llAlbaranes.setVisibility(View.VISIBLE);
		AppUtils.appState.hideContent();

		if (items.isEmpty()) {
			llAlbaranes.setVisibility(View.GONE);
			AppUtils.appState.showEmptyState();
		} else {
			try {
				listView = findViewById(R.id.lvalbaranesproductoResumen);
				adapter = new RecepcionesCoopamanProductoAdapter(this, items);
				listView.setAdapter(adapter);
			} catch (Exception e) {
				Log.e("Error en adapter, ", e.getMessage());
			}
		}
	}

	/**
	 * Onresponse que captura la respuesta de la query
	 * SelterixCoopamanRecepcionesProducto
	 */
	@Override
	public void onResponse(RequestParams params, Object response) {
		// Only text responses from QueriesRequest are handled. Anything else is ignored and the
		// loading state stays.
		if (params.isCaller(QueriesRequest.class) && response instanceof String) {
			try {
				String ret = (String) response;
				JSONObject j_response = new JSONObject(ret);
				// With any status other than "OK", nothing is bound and the loading state stays
				// visible.
				if (j_response.getString("status").equals("OK")) {
					JSONArray rows = j_response.getJSONObject("results").getJSONArray("data");
					for (int i = 0; i < rows.length(); i++) {
						AlbaranProducto albParc = new AlbaranProducto();
						// Each field is copied only when present and not null. Otherwise it keeps
						// the AlbaranProducto default.
						if (rows.getJSONObject(i).getJSONObject("row").has("AlbaranesProductoArticuloCodigo") &&
								!rows.getJSONObject(i).getJSONObject("row").isNull("AlbaranesProductoArticuloCodigo")) {
							albParc.articuloCodigo = rows.getJSONObject(i).getJSONObject("row").getString("AlbaranesProductoArticuloCodigo");
						}
						if (rows.getJSONObject(i).getJSONObject("row").has("AlbaranesProductoNombre") &&
								!rows.getJSONObject(i).getJSONObject("row").isNull("AlbaranesProductoNombre")) {
							albParc.nombre = rows.getJSONObject(i).getJSONObject("row").getString("AlbaranesProductoNombre");
						}

						// The image URL comes from the intent, so every row gets the same one.
						albParc.imagenUrl = getIntent().getStringExtra("imagenURL");

						if (rows.getJSONObject(i).getJSONObject("row").has("AlbaranesProductoCantidad") &&
								!rows.getJSONObject(i).getJSONObject("row").isNull("AlbaranesProductoCantidad")) {
							albParc.cantidad = rows.getJSONObject(i).getJSONObject("row").getString("AlbaranesProductoCantidad");
						}
						if (rows.getJSONObject(i).getJSONObject("row").has("AlbaranesProductoMedida") &&
								!rows.getJSONObject(i).getJSONObject("row").isNull("AlbaranesProductoMedida")) {
							albParc.medida = rows.getJSONObject(i).getJSONObject("row").getString("AlbaranesProductoMedida");
						}
						if (rows.getJSONObject(i).getJSONObject("row").has("AlbaranesProductoOrden") &&
								!rows.getJSONObject(i).getJSONObject("row").isNull("AlbaranesProductoOrden")) {
							albParc.category = rows.getJSONObject(i).getJSONObject("row").getString("AlbaranesProductoOrden");
						}

						// items is only appended to and never cleared, so a second response would
						// duplicate the rows.
						items.add(albParc);
					}

					String f_min = "", f_max = "", num_albar = "", kilos_total = "", medida = "";
					JSONObject extra = null;
					// A missing annex or extra is tolerated. The header gets empty strings, but
					// the list is still shown.
					try {
						extra = j_response.getJSONObject("results").getJSONObject("annex").getJSONObject("extra");
					} catch (JSONException e) {
						Log.e(TAG, "Error en JsonException, el error es  " + e.getMessage());
						e.printStackTrace();
					}

					if (extra != null) {
						f_min = extra.has("AlbaranesProductoCabeceraMinFecha") &&
								!extra.isNull("AlbaranesProductoCabeceraMinFecha") ? extra.getString("AlbaranesProductoCabeceraMinFecha") : "";
						f_max = extra.has("AlbaranesProductoCabeceraMaxFecha") &&
								!extra.isNull("AlbaranesProductoCabeceraMaxFecha") ? extra.getString("AlbaranesProductoCabeceraMaxFecha") : "";
						medida = extra.has("AlbaranesProductoCabeceraMedida") &&
								!extra.isNull("AlbaranesProductoCabeceraMedida") ? extra.getString("AlbaranesProductoCabeceraMedida") : "";
						num_albar = extra.has("AlbaranesProductoCabeceraAlbaranes") &&
								!extra.isNull("AlbaranesProductoCabeceraAlbaranes") ? extra.getString("AlbaranesProductoCabeceraAlbaranes") : "";
						kilos_total = extra.has("AlbaranesProductoCabeceraCantidad") &&
								!extra.isNull("AlbaranesProductoCabeceraCantidad") ? extra.getString("AlbaranesProductoCabeceraCantidad") : "";
					}

					bindHeader(f_min, f_max, num_albar, kilos_total, medida);

				}
			} catch (Exception e) {
				// A failure here skips bindHeader; the list stays hidden and the empty state is
				// shown.
				Log.e(TAG, "El error es " + e.getMessage());
				e.printStackTrace();
				llAlbaranes.setVisibility(View.GONE);
				AppUtils.appState.hideContent();
				AppUtils.appState.showEmptyState();
			}

		}
	}

	/**
	 * Captura el error de la respuesta / query
	 */
	@Override
	public void onError(RequestParams params, Exception ex) {
		// Errors are only printed, so the loading state stays on screen.
		ex.printStackTrace();
	}

	/****************************************************************************************************************************************
	 * ******************************************************** Menus *************************************************************** *
	 ****************************************************************************************************************************************/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			// The action bar home arrow acts like the back button.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
