/*
 * Registers a carrier. onClick checks the NIF, phone and plate lengths, then sendTransportista
 * posts them with the optional email as an INSERT through FormsRequest, together with the session
 * token and provider id. On an OK status the entered values go back to the caller with result code
 * 2 and the screen closes. Any other status, or a reply that fails to parse, leaves the form open
 * without a message.
 */
package com.selterix.controllers.dat;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.api.FormsRequest;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;

import com.selterix.R;

import app.core.session.SessionHolder;

import org.json.JSONObject;

public class DatCrearTransportistaActivity	extends AppCompatActivity
										implements View.OnClickListener, NetworkListener{
	TextView etNif, etTelefono, etMatricula, etEmail;
	Button btnEnviar;

	private void initViews(){
		etNif = (TextView) findViewById(R.id.et_nif) ;
		etTelefono = (TextView) findViewById(R.id.et_telf) ;
		etMatricula = (TextView) findViewById(R.id.et_matricula) ;
		etEmail = (TextView) findViewById(R.id.et_email);
		btnEnviar = (Button) findViewById(R.id.benviar) ;
		// The activity is its own click listener, and onClick tells the sources apart by view id.
		btnEnviar.setOnClickListener(this);
	}
	
	private void setupToolbar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("CREAR TRANSPORTE");
	}
	
	private void sendTransportista(){
		RequestParams p = new RequestParams();
		NetworkTask task = new FormsRequest();
		
		p.addParam("token", SessionHolder.instance.session.user.token);
		p.addParam("idquery", ""+SessionHolder.instance.session.user.queryIds.get("SelterixDATTransportes"));
		p.addParam("idaction", "INSERT");
		// The provider id comes from the session's shared userData, not from this form.
		p.addParam("IDProveedor", SessionHolder.instance.appState.userData.idProveedor);
		p.addParam("matricula", etMatricula.getText().toString());
		p.addParam("nif", etNif.getText().toString());
		p.addParam("telefono", etTelefono.getText().toString());
		// Both branches send a mail parameter, an empty string when the field is blank, so the key
		// is always present in the request.
		if (!etEmail.getText().toString().equals("")){
			p.addParam("mail", etEmail.getText().toString());
		}else{
			p.addParam("mail", "");
		}
		task.execute(p, this);
		Log.e("url", p.getUrl());
	}

	//Volver si apreta el boton y vale la validacion
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.benviar:
								boolean valid = true;
								// Limits are NIF 1–9 characters, phone 1–15 and plate 1–7. Email
								// is not checked. If any check fails, nothing is sent and a
								// message says so.
								if (etNif.getText().toString().equals("") || etNif.getText().toString().length()>9) {
								valid = false;
								}

								if (etTelefono.getText().toString().equals("") || etTelefono.getText().toString().length()>15) {
									valid = false;
								}

								if (etMatricula.getText().toString().equals("") || etMatricula.getText().toString().length()>7) {
									valid = false;
								}

								// sendTransportista runs only when all three checks have passed.
								if (valid)
									sendTransportista();
								else
									Toast.makeText(getApplicationContext(), "Revise NIF, teléfono y matrícula", Toast.LENGTH_SHORT).show();
								break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.selterix.R.layout.activity_matricula_transportista);
		
		initViews();
		
		setupToolbar();
	}
	
	@Override
	public void onResponse(RequestParams p, Object o) {
		Log.e("response", o.toString());
		if (p.isCaller(FormsRequest.class)){
			if (o instanceof String){
				try {
					JSONObject jo = new JSONObject((String) o);
					
					// Only an exact "OK" status closes the screen. A missing status key throws and
					// is swallowed by the catch below.
					if (jo.getString("status").equals("OK")){
						Intent i = new Intent();
						i.putExtra("NIF", etNif.getText().toString());
						i.putExtra("TELF", etTelefono.getText().toString());
						i.putExtra("MATRICULA", etMatricula.getText().toString());
						// EMAIL is added only when an address was typed, so the caller has to
						// handle its absence.
						if (!etEmail.getText().toString().equals("")){
							i.putExtra("EMAIL", etEmail.getText().toString());
						}
						
						// The caller receives result code 2, not RESULT_OK, and must test for that
						// value.
						setResult(2,i);
						finish();
					
					}
					
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public void onError(RequestParams p, Exception e) {
		e.printStackTrace();
		// On a network error the form keeps its values, so the user can press send again.
		Toast.makeText(getApplicationContext(), "Ha ocurrido un error", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

}
