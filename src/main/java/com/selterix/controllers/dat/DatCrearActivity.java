/*
 * Collects entry date, exit date, quantity and notes for a DAT. It merges them with farm and
 * carrier details from the launching Intent and posts them as one JSON item. Tapping a date field
 * opens a picker that writes dd/MM/yyyy text. The send button checks the three required fields,
 * then buildAndSendDat serialises an ItemList with Gson into jsonDat, and sendRequest posts it
 * through QueriesRequest. Replies arrive in onResponse or onError; once a reply parses as JSON,
 * DatResumenActivity is opened.
 */
package com.selterix.controllers.dat;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.api.QueriesRequest;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.model.Item;
import app.model.ItemList;

import com.selterix.R;

import app.core.session.SessionHolder;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatCrearActivity extends AppCompatActivity implements NetworkListener {
	private Button btnEnviar;
	private EditText etFechaEntrada, etFechaSalida, etCantidad, etObservaciones;
	private ProgressBar pbLoad;
	/**
	 * Carries the serialised ItemList from buildAndSendDat to sendRequest; it stays empty until
	 * the first send.
	 */
	private String jsonDat ="";
	
	private void initViews(){
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("CREAR DAT");
		etCantidad = (EditText) findViewById(R.id.et_cantidad);
		etFechaEntrada = (EditText) findViewById(R.id.et_fechaEnt);
		etFechaSalida = (EditText) findViewById(R.id.et_fechaSal);
		etObservaciones = (EditText) findViewById(R.id.et_observaciones);
		btnEnviar = (Button) findViewById(R.id.benviar);
		pbLoad = (ProgressBar) findViewById(R.id.pbload2);

		pbLoad.setVisibility(View.INVISIBLE);
		btnEnviar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The bar is shown before validation, so the empty-field branch must hide it
				// again. On the send branch only onError hides it, because onResponse leaves it
				// visible.
				pbLoad.setVisibility(View.VISIBLE);
				// Only emptiness is checked here. Unparseable date text is not rejected; it falls
				// back to the current time in buildAndSendDat.
				if(etFechaEntrada.getText().toString().equals("") || etFechaSalida.getText().toString().equals("") || etCantidad.getText().toString().equals("")) {
					pbLoad.setVisibility(View.INVISIBLE);
					Toast.makeText(getApplicationContext(), "Rellene fecha de entrada, fecha de salida y cantidad", Toast.LENGTH_SHORT).show();
				}else{
					buildAndSendDat();
				}


			}
		});

		etFechaEntrada.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				showDatePicker(etFechaEntrada);
			}
		});

		etFechaSalida.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				showDatePicker(etFechaSalida);
			}
		});
	}

	private void showDatePicker(final EditText field) { // Get Current Date
		// The picker opens preset to today's date.
		final Calendar c = Calendar.getInstance();
		int mDay= c.get(Calendar.DAY_OF_MONTH);
		int mMonth= c.get(Calendar.MONTH);
		int mYear = c.get(Calendar.YEAR);

		DatePickerDialog datePickerDialog = new DatePickerDialog(DatCrearActivity.this,
				new DatePickerDialog.OnDateSetListener(){
					@Override
					public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based, hence the +1, and day and month are
						// zero-padded. For example, dayOfMonth 5 and monthOfYear 2 give "05/03/"
						// followed by the year.
						field.setText((dayOfMonth<10?"0"+dayOfMonth:dayOfMonth) + "/"
								+ ((monthOfYear + 1)<10?"0"+(monthOfYear + 1):(monthOfYear + 1)) + "/" + year);
					}
				}, mYear, mMonth, mDay);


		datePickerDialog.show();



	}
	
	/**
	 * Sends the jsonDat field, so it must already be assigned. String concatenation turns a
	 * missing "SelterixDATCrear" query id into the text "null".
	 */
	private void sendRequest(){
		RequestParams p = new RequestParams();
		NetworkTask task = new QueriesRequest();
		
		p.addParam("token", SessionHolder.instance.session.user.token);
		p.addParam("idquery", ""+SessionHolder.instance.session.user.queryIds.get("SelterixDATCrear"));
		p.addParam("empresaId", getIntent().getStringExtra("IdEmpresa"));
		p.addParam("jsonDAT", jsonDat);
		
		
		task.execute(p, this);
		Log.e("url", p.getUrl());
	}
	
	private void buildAndSendDat(){
		// Both default to the current time, which is kept only when the matching parse throws.
		Date fechaEntrada = new Date();
		Date fechaSalida = new Date();
		try{
			// fechaEntrada takes the entry field at 08:00:00 and fechaSalida takes the exit field
			// at 22:00:00. If a parse throws, that value and any after it keep the current time.
			SimpleDateFormat parser = new SimpleDateFormat("dd/MM/yyyy HHmmss");
			fechaEntrada = parser.parse(etFechaEntrada.getText().toString() +" 080000");
			fechaSalida = parser.parse(etFechaSalida.getText().toString() +" 220000");
		}catch (Exception e){
			
		}

		ItemList itemList = new ItemList();

		String nifExplotacion = getIntent().getStringExtra("nifExplotacion");
		String idUnidadProduccion = getIntent().getStringExtra("idUnidadProduccion");
		
		// The Z is a quoted literal and both formatters use the default time zone, so the text
		// repeats the parsed clock time. For example, entry "05/03/" plus year Y becomes
		// "Y-03-05T08:00:00Z".
		SimpleDateFormat spf= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		String dateFechaSalida = spf.format(fechaSalida);
		
		SimpleDateFormat spf2= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		String dateFechaEntrada = spf2.format(fechaEntrada);
		
		String emailTransportista = getIntent().getStringExtra("emailTransportista");
		String matriculaTransportista = getIntent().getStringExtra("matriculaTransportista");
		String nifTransportista = getIntent().getStringExtra("DNITransportista");
		String telTransportista = getIntent().getStringExtra("telefonoTransportista");
		
		String observaciones = etObservaciones.getText().toString();
		
		// The list always carries exactly one Item.
		itemList.items = new ArrayList<Item>();
		Item i = new Item();
		String cantidad = etCantidad.getText().toString();
		
		String idtipoProd = getIntent().getStringExtra("codigoproducto");
		i.nifExplotacion = nifExplotacion;
		i.idUnidadProduccion = idUnidadProduccion;
		i.fechaSalida = dateFechaSalida;
		i.fechaEntrada = dateFechaEntrada;
		i.emailTransportista = emailTransportista;
		i.matriculaTransportista = matriculaTransportista;
		i.nifTransportista = nifTransportista;
		i.telTransportista = telTransportista;
		i.observaciones = observaciones;
		i.cantidad = cantidad;
		i.idtipoProd = idtipoProd;
		itemList.items.add(i);

		// By default Gson omits null fields, so a missing Intent extra drops that key from jsonDat
		// instead of sending null.
		Gson gson = new Gson();
		jsonDat = gson.toJson(itemList);
		
		Log.e("json" , jsonDat);
		// This call must follow the assignment above, because sendRequest reads the jsonDat field.
		sendRequest();
		
	}

	@Override
	public void onError(RequestParams p, Exception e) {
		e.printStackTrace();
		pbLoad.setVisibility(View.INVISIBLE);
		Toast.makeText(getApplicationContext(), "Ha ocurrido un error", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResponse(RequestParams p, Object o) {
		// Replies that do not come from QueriesRequest, or are not strings, are ignored without
		// any message.
		if (p.isCaller(QueriesRequest.class)){
			if (o instanceof String) {
				try {
					Log.e("response", (String)o);

					JSONObject jo = new JSONObject((String)o);

					if (jo.getString("status").equals("OK")){
						// A missing results, annex or serie key throws JSONException. That skips
						// navigation and shows the error toast instead.
						JSONArray anexos = jo.getJSONObject("results").getJSONObject("annex").getJSONArray("serie");
						for (int i=0;i<anexos.length();i++){
							// Only the annex with reference "SelterixDATAnexoCrear" is read, and
							// its extra is only logged.
							if (anexos.getJSONObject(i).getString("reference").equals("SelterixDATAnexoCrear")){
								try {
								Log.e("response2",anexos.getJSONObject(i).getString("extra"));

								}catch (Exception e){
									Toast.makeText(getApplicationContext(), "Ha ocurrido un error", Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}
							}
						}
					}else{
						Toast.makeText(getApplicationContext(), "Ha ocurrido un error", Toast.LENGTH_SHORT).show();
					}

					// The summary screen is opened whatever the status was
					Intent i = new Intent(getApplicationContext(), DatResumenActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// With FLAG_ACTIVITY_CLEAR_TOP, if DatResumenActivity is already in the task,
					// the activities above it, this one included, are removed from the back stack.
					startActivity(i);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "Ha ocurrido un error", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "Ha ocurrido un error", Toast.LENGTH_SHORT).show();
				}
				
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dat_crear);
		
		// initViews looks up views, so it must run after setContentView.
		initViews();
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
