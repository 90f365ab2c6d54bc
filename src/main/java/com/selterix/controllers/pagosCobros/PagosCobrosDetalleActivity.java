/*
 * Shows the document rows behind one payments or collections entry, with a summary header above
 * them. The screen is driven by intent extras: titulo for the title, referencia to look up the
 * query id in the session user's queryIds, proveedor for the request and the adapter, and
 * importeheader and fechaheader for the header text. onCreate installs the loading fragment as
 * AppUtils.appState, then setupViews sends a QueriesRequest. onResponse parses results.data into
 * Product objects and calls showDetails, which binds PagosCobrosDetalleAdapter and either adds the
 * header or shows the empty state.
 */
package com.selterix.controllers.pagosCobros;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selterix.R;
import com.selterix.commons.utils.AppUtils;

import farm.records.Product;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.api.QueriesRequest;
import app.core.session.SessionHolder;
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PagosCobrosDetalleActivity extends AppCompatActivity implements NetworkListener{

	private static final String TAG = PagosCobrosDetalleActivity.class.getName();
	private ListView listView;
	private FragmentManager fragmentManager;
	private LoadingFragment loadingFragment;
	private ArrayList<Product> details;
	private PagosCobrosDetalleAdapter adapter;
	
	/**
	 * Only creates the loading fragment; it is placed into fl_load later by setupLoadingFragment.
	 */
	public PagosCobrosDetalleActivity(){
        fragmentManager = getSupportFragmentManager();
        loadingFragment = new LoadingFragment();
	}
	
	private void setupViews(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is lowercased and then capitalized word by word, so "FACTURAS PENDIENTES"
        // becomes "Facturas Pendientes"; the titulo extra must be present.
        getSupportActionBar().setTitle(org.apache.commons.lang3.text.WordUtils.capitalize(getIntent().getStringExtra("titulo").toLowerCase()));
        details = new ArrayList<Product>();

        listView = (ListView) findViewById(R.id.lvpcd);
        // The list stays hidden until showDetails, so only the loading fragment is visible while
        // the request runs.
        listView.setVisibility(View.GONE);

        fetchDetails();
		
	}
	
	private void setupLoadingFragment(){
        /**Cargar loadingFragment*/
        AppUtils.isActive = false;
        AppUtils.isEnabled = true;

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fl_load, loadingFragment);
        ft.commit();

        // showDetails and the JSONException path in onResponse use AppUtils.appState, so it must
        // refer to this screen's fragment before a reply arrives.
        AppUtils.appState = loadingFragment;
	}
	
	/**
	 * Inflates header_pagos_cobros_detalle and adds it as a header with no data that cannot be
	 * selected; it is called only when details is non-empty.
	 */
	private void addHeader(){
		ViewGroup footer = (ViewGroup) getLayoutInflater().inflate(R.layout.header_pagos_cobros_detalle, listView, false);
		
		TextView tvmostrando = (TextView) footer.findViewById(R.id.tvmostrando);
		TextView tvimporte = (TextView) footer.findViewById(R.id.tvImporte);
		TextView tvfecha = (TextView) footer.findViewById(R.id.tvFechas);
		
		// Picks singular or plural: 1 row gives "Mostrando 1 documento", 3 give "Mostrando 3
		// documentos".
		if(details.size() > 1){
			tvmostrando.setText("Mostrando "+details.size()+" documentos");
		}else{
			tvmostrando.setText("Mostrando "+details.size()+" documento");
		}
		
		// The amount extra is shown as given with a euro sign appended, e.g. "120,50" becomes
		// "120,50€".
		tvimporte.setText(getIntent().getStringExtra("importeheader")+"\u20ac");
		tvfecha.setText("- Hasta el "+getIntent().getStringExtra("fechaheader"));

		
		
		listView.addHeaderView(footer, null, false);
	}
	
	private void fetchDetails(){
		RequestParams request = new RequestParams();
		NetworkTask task = new QueriesRequest();

		request.addParam("token", SessionHolder.instance.session.user.token);
		// The referencia extra is the key into queryIds, and concatenating with "" sends the
		// looked-up id as text.
		request.addParam("idquery", ""+SessionHolder.instance.session.user.queryIds.get(getIntent().getStringExtra("referencia")));
		request.addParam("proveedor", getIntent().getStringExtra("proveedor"));
        // Passing this as the listener routes the reply to onResponse or onError.
        task.execute(request, this, ErrorResponseHandler.instance);
	    Log.e(TAG, request.getUrl());
      }
	
	private void showDetails(){
		listView.setVisibility(View.VISIBLE);

		// proveedor is passed on so the adapter gets the same value that was sent with the
		// request.
		adapter = new PagosCobrosDetalleAdapter(this, details, getIntent().getStringExtra("proveedor"));
		listView.setAdapter(adapter);

		AppUtils.appState.hideContent();

		// With no rows, the empty state replaces the list and no header is added.
		if(details.isEmpty()){
			listView.setVisibility(View.GONE);
			AppUtils.appState.showEmptyState();
		}else{
			addHeader();
		}

    }

	@Override
	public void onResponse(RequestParams requestParams, Object response) {

		// Replies from other request types, and replies that are not a String, are ignored.
		if(requestParams.isCaller(QueriesRequest.class)){
			if(response instanceof String){
				try{
					
					String responseText = (String) response;
					
					JSONObject object = new JSONObject(responseText);
					// A status other than "OK" leaves the screen unchanged, with loading content
					// still showing.
					if(object.getString("status").equals("OK")){

						JSONArray jsonDetails = object.getJSONObject("results").getJSONArray("data");
						// The list is cleared first, so a repeated reply replaces the rows instead
						// of adding to them.
						details.clear();
						for(int i=0; i < jsonDetails.length(); i++){
							Product item = new Product();

							// Every element must have a "row" object; otherwise
							// a JSONException switches the screen to the empty state.
							if(jsonDetails.getJSONObject(i).getJSONObject("row").has("DetalleClienteCodigo") && !jsonDetails.getJSONObject(i).getJSONObject("row").isNull("DetalleClienteCodigo"))
								item.clienteCodigo = jsonDetails.getJSONObject(i).getJSONObject("row").getString("DetalleClienteCodigo");

							// Like the other text fields, fecha is set only when the key exists
							// and is not JSON null; otherwise the Product default stays.
							if(jsonDetails.getJSONObject(i).getJSONObject("row").has("DetalleDocumentoFecha") && !jsonDetails.getJSONObject(i).getJSONObject("row").isNull("DetalleDocumentoFecha"))
								item.fecha = jsonDetails.getJSONObject(i).getJSONObject("row").getString("DetalleDocumentoFecha");

							if(jsonDetails.getJSONObject(i).getJSONObject("row").has("DetalleDocumentoSerie") && !jsonDetails.getJSONObject(i).getJSONObject("row").isNull("DetalleDocumentoSerie"))
								item.serie = jsonDetails.getJSONObject(i).getJSONObject("row").getString("DetalleDocumentoSerie");
							
							if(jsonDetails.getJSONObject(i).getJSONObject("row").has("DetalleDocumentoImporte") && !jsonDetails.getJSONObject(i).getJSONObject("row").isNull("DetalleDocumentoImporte"))
								item.importe = jsonDetails.getJSONObject(i).getJSONObject("row").getString("DetalleDocumentoImporte");
							
							// A non-numeric value fails only this field. pendienteValor keeps its default
							// and the rest of the row is still read.
							if(jsonDetails.getJSONObject(i).getJSONObject("row").has("DetalleDocumentoPendienteValor") && !jsonDetails.getJSONObject(i).getJSONObject("row").isNull("DetalleDocumentoPendienteValor"))
                                try {
                                    item.pendienteValor = jsonDetails.getJSONObject(i).getJSONObject("row").getDouble("DetalleDocumentoPendienteValor");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
							
							// pendienteTexto is read separately from pendienteValor, so a row can
							// carry the text even when the numeric read failed.
							if(jsonDetails.getJSONObject(i).getJSONObject("row").has("DetalleDocumentoPendienteTexto") && !jsonDetails.getJSONObject(i).getJSONObject("row").isNull("DetalleDocumentoPendienteTexto"))
								item.pendienteTexto = jsonDetails.getJSONObject(i).getJSONObject("row").getString("DetalleDocumentoPendienteTexto");

							// A row is added even if none of its fields were present.
							details.add(item);
						}
						showDetails();
					}
				}catch(JSONException e){
					// A malformed structure, such as a missing results, data or row object, always
					// switches to the empty state, even if some rows were already added to
					// details.
					e.printStackTrace();
    				AppUtils.appState.hideContent();
					listView.setVisibility(View.GONE);
					AppUtils.appState.showEmptyState();
				}
				catch(Exception e){
	  				// Any other exception is only logged, and the screen stays as it was.
	  				Log.e(TAG,"El error es "+e.getMessage());
	  			}	
			}
		}
	}

	@Override
	public void onError(RequestParams requestParams, Exception error) {
		// Network errors are only printed; the loading content is not hidden.
		error.printStackTrace();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pagos_cobros_detalle);	
        setupLoadingFragment();
    	setupViews();
	}
	
	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
	    return super.onCreateOptionsMenu(menu);
	  }

	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	      case android.R.id.home: {
	        // The up arrow goes through onBackPressed, so it behaves like the back key.
	        onBackPressed();
	        return true;
	      }
	      default:
	        return super.onOptionsItemSelected(item);
	    }
	  }

}
