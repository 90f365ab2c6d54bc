/*
 * Lists the fincas of every selected socio for a DAT and forwards the chosen one to
 * DatObtenerTiposProductosActivity. onCreate shows a loading fragment, then loadExplotaciones
 * sends one QueriesRequest per selected identifier. Each OK reply appends its FincaItem rows to
 * the shared fincas list and raises contadorPeticiones. When that count equals the number of
 * identifiers, populateList attaches the adapter, hides the loading state, and shows either the
 * empty state or a header with a click handler. AppUtils.appState holds the loading fragment that
 * these later steps drive.
 */
package com.selterix.controllers.dat;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.api.QueriesRequest;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;
import app.model.FincaItem;

import com.selterix.R;
import com.selterix.commons.utils.AppUtils;

import app.core.session.SessionHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatListadoFincasActivity extends AppCompatActivity implements NetworkListener{
	private static final String TAG = DatListadoFincasActivity.class.getName();
	private ArrayList<FincaItem> fincas;
	private FincaListAdapter adapter;
	private ListView listView;
	private FragmentManager fragmentManager = getSupportFragmentManager();
	private LoadingFragment loadingFragment = new LoadingFragment();
	/**
	 * Filled once in loadExplotaciones; its size is the number of OK replies populateList waits
	 * for.
	 */
	private List<String> identificadores= new ArrayList<>();
	/**
	 * Counts OK replies.
	 */
	private int contadorPeticiones = 0;

		private void loadExplotaciones(){
			
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle("DAT - "+getIntent().getStringExtra("Nombre"));
	
			fincas = new ArrayList<FincaItem>();
			listView = (ListView)findViewById(R.id.lvDatlistadoFincas);
			listView.setVisibility(View.GONE);
			
			// Only socios flagged selected contribute an identifier. With none selected, no
			// request is sent and the loading fragment stays on screen.
			for(int i=0;i<SessionHolder.instance.data.user.socios.size();i++){
				if(SessionHolder.instance.data.user.socios.get(i).selected){
					identificadores.add(SessionHolder.instance.data.user.socios.get(i).identifier);
				}
			}

			// fincas was just created, so this leaves it empty. Rows are added only in onResponse.
			fincas.clear();

			for(int i=0;i<identificadores.size();i++){
				Log.e("DAT IDEN", "-> "+ identificadores.get(i));
				requestFincas(identificadores.get(i));
			}

	}

	private void showLoading(){
		AppUtils.isActive = false;
		AppUtils.isEnabled = true;

		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.fl_load, loadingFragment);
		ft.commit();

		// populateList and the JSON error branch read AppUtils.appState, so this must be set
		// before any reply arrives. onCreate calls showLoading first for that reason.
		AppUtils.appState = loadingFragment;

	}
	
	private void addHeader(){
		// Reuses a generic header layout. The point view and the amount and date headings are
		// hidden, leaving only the prompt text.
		View headerView = getLayoutInflater().inflate(R.layout.header_generico_facturas_suministros, listView, false);
		headerView.setBackgroundColor(getResources().getColor(R.color.gris_unoo));

		
		View vi = headerView.findViewById(R.id.viPto);
		vi.setVisibility(View.GONE);
		TextView htvTotalFacturas = (TextView)headerView.findViewById(R.id.htvTotalFacturas);
		htvTotalFacturas.setTextColor(getResources().getColor(R.color.bg_white));
		htvTotalFacturas.setText("Selecciona la finca");
		
		TextView htvCabeceraImporte = (TextView) headerView.findViewById(R.id.htvCabeceraImporte);
		htvCabeceraImporte.setVisibility(View.GONE);
		TextView htvCabeceraFechas = (TextView) headerView.findViewById(R.id.htvCabeceraFechas);
		htvCabeceraFechas.setVisibility(View.GONE);
		
		// The header is added as not selectable, so taps on it do not reach the item listener, but
		// it still takes list position 0.
		listView.addHeaderView(headerView, null, false);
	}
			
	private void requestFincas(String identificador){
		RequestParams p = new RequestParams();
		NetworkTask task = new QueriesRequest();
		
		p.addParam("token", SessionHolder.instance.session.user.token);
		p.addParam("idquery", ""+SessionHolder.instance.session.user.queryIds.get("SelterixDATListadoFincas"));
		p.addParam("empresaId", getIntent().getStringExtra("IdEmpresa"));
		// onResponse reads explotacionNif back through getStringParams to tag each finca with the
		// identifier whose request produced it.
		p.addParam("explotacionNif", identificador);

		// Unlike the other requests here, this task also receives ErrorResponseHandler.instance.
		task.execute(p, this, ErrorResponseHandler.instance);
		Log.e("url", p.getUrl());
	}
	
	private void populateList() {
		listView.setVisibility(View.VISIBLE);

		adapter = new FincaListAdapter(DatListadoFincasActivity.this, fincas);
		listView.setAdapter(adapter);
		AppUtils.appState.hideContent();

		// An empty result, even after every reply has arrived, shows the empty state and attaches
		// no header or listener.
		if(fincas.isEmpty()){
			listView.setVisibility(View.GONE);
			AppUtils.appState.showEmptyState();
		}else{
			addHeader();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The header occupies the first position
					int id2 = position-1;
						// For example, tapping the first finca gives position 1 and id2 0. The
						// chosen finca's ids travel on with the company and name extras.
						startActivity(new Intent(getApplicationContext(), DatObtenerTiposProductosActivity.class)
						.putExtra("IdEmpresa", getIntent().getStringExtra("IdEmpresa"))
						.putExtra("nifExplotacion", fincas.get(id2).nifExplotacion)
						.putExtra("Nombre", getIntent().getStringExtra("Nombre"))
						.putExtra("nombreFinca", fincas.get(id2).nombreFinca)
						.putExtra("idUnidadProduccion", fincas.get(id2).idUnidadProduccion)
						.putExtra("idFinca", fincas.get(id2).idFinca));
						
					Log.e("nifexplotacion", fincas.get(id2).nifExplotacion);
				}
			});

		}
	}

	@Override
	public void onResponse(RequestParams p, Object o) {
		if (p.isCaller(QueriesRequest.class)){
			if (o instanceof String) {
				try {
					JSONObject jo = new JSONObject((String)o);
					if (jo.getString("status").equals("OK")){
						JSONArray anexos = jo.getJSONObject("results").getJSONObject("annex").getJSONArray("serie");
						for (int i=0;i<anexos.length();i++){
							if (anexos.getJSONObject(i).getString("reference").equals("SelterixDATAnexoListadoFincas")){
								// If the extra string is not a JSON array, responseExtra stays
								// null. That annex then adds no rows, yet the reply is still
								// counted below.
								JSONArray responseExtra=null;
								
								try {
								responseExtra = new JSONArray(anexos.getJSONObject(i).getString("extra"));
								}catch(Exception e){
									e.printStackTrace();
								}
								if (responseExtra!=null){
									for (int i1=0;i1<responseExtra.length();i1++){
											FincaItem f = new FincaItem();
											// Each key is copied only when present and not JSON
											// null; otherwise the FincaItem field keeps its
											// default.
											if (responseExtra.getJSONObject(i1).has("IdUnidadProduccion") && !responseExtra.getJSONObject(i1).isNull("IdUnidadProduccion")){
												f.idUnidadProduccion = responseExtra.getJSONObject(i1).getString("IdUnidadProduccion");
											}
											
											if (responseExtra.getJSONObject(i1).has("DescripcionUnidadProduccion") && !responseExtra.getJSONObject(i1).isNull("DescripcionUnidadProduccion")){
												f.descripcionUnidadProduccion = responseExtra.getJSONObject(i1).getString("DescripcionUnidadProduccion");
											}
											
											if (responseExtra.getJSONObject(i1).has("IdFinca") && !responseExtra.getJSONObject(i1).isNull("IdFinca")){
												f.idFinca = responseExtra.getJSONObject(i1).getString("IdFinca");
											}

											if (responseExtra.getJSONObject(i1).has("NombreFinca") && !responseExtra.getJSONObject(i1).isNull("NombreFinca")){
												f.nombreFinca = responseExtra.getJSONObject(i1).getString("NombreFinca");
											}
											
											// The same finca returned under two identifiers
											// becomes two separate rows.
											f.nifExplotacion = p.getStringParams().get("explotacionNif");
												
												fincas.add(f);
									}
								}
							}
						}
						// The count rises once per OK reply, however many annexes or rows it held.
						contadorPeticiones++;
						Log.e("contadorPeticiones", "" + contadorPeticiones);
						Log.e("listaIndentificador", "" + identificadores.size());

						// The list is shown once every identifier has answered
						if ( contadorPeticiones == identificadores.size()){
							Log.e("ok", "bien");
							populateList();
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A JSONException in any single reply hides the content and shows the empty
					// state, even while other requests are still pending.
					AppUtils.appState.hideContent();
					listView.setVisibility(View.GONE);
					AppUtils.appState.showEmptyState();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "El error es "+e.getMessage());
				}
			}
		}
		
	}

	@Override
	public void onError(RequestParams p, Exception e) {
		e.printStackTrace();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.selterix.R.layout.activity_dat_listado_fincas);
		
		// The loading fragment must be in place before loadExplotaciones starts the requests whose
		// replies use AppUtils.appState.
		showLoading();
		loadExplotaciones();

	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The toolbar's up arrow behaves exactly like Back.
			onBackPressed();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
