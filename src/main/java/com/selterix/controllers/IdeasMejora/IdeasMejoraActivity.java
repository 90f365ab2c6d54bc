/*
 * Lets a signed-in user send a free-text improvement idea to the backend. onCreate inflates the
 * layout and calls setupViews, whose button listener shows the progress bar and then calls
 * sendIdea. sendIdea posts the text, today's date and several SessionHolder values through a
 * FormsRequest, with this activity as listener. The result arrives in onResponse or onError, and
 * both hide the progress bar before telling the user. Session fields are dereferenced without null
 * checks, so SessionHolder.instance has to be filled before this screen sends.
 */
package com.selterix.controllers.IdeasMejora;

import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selterix.R;

import app.api.FormsRequest;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.core.session.SessionHolder;

import java.util.Calendar;

import org.json.JSONObject;

public class IdeasMejoraActivity extends AppCompatActivity implements NetworkListener {
    private ProgressBar progressBar;
    private EditText ideaField;
    private Button sendButton;

    private void setupViews(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Ayúdanos a mejorar");
        progressBar = (ProgressBar) findViewById(R.id.pbload);
        progressBar.setVisibility(View.INVISIBLE);
        sendButton = (Button) findViewById(R.id.btnEnviar);
        ideaField = (EditText) findViewById(R.id.edDescripcion);
        // The Done action on a plain text class gives the keyboard a Done key rather than a
        // newline key.
        ideaField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        ideaField.setRawInputType(InputType.TYPE_CLASS_TEXT);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar is shown before the request starts and is hidden again only in
                // onResponse or onError.
                progressBar.setVisibility(View.VISIBLE);
                sendIdea();
            }
        });
    }

    private void sendIdea(){
        String fecha = "";
        Calendar c = Calendar.getInstance();
        int anio = c.get(Calendar.YEAR);
        int mes = c.get(Calendar.MONTH);
        int dia = c.get(Calendar.DAY_OF_MONTH);

        // The date is built as year, two-digit month and two-digit day with no separators,
        // followed by a midnight time. Calendar.MONTH is zero-based, hence mes+1. A month index of
        // 2 becomes "03", a day of 5 becomes "05", and a day of 12 stays "12".
        fecha += anio;
        fecha+= (mes+1)>9 ? String.valueOf(mes+1): "0"+String.valueOf(mes+1);
        fecha+= (dia)>9 ? String.valueOf(dia): "0"+String.valueOf(dia);
        fecha+= " 00:00:00";

        RequestParams params = new RequestParams();
        NetworkTask request = new FormsRequest();
        SessionHolder session = SessionHolder.instance;
        params.addParam("token", session.session.user.token);
        params.addParam("idaction", "INSERT");
        // queryIds maps a query name to its server id. If the lookup yields null, the string
        // concatenation sends the text "null".
        params.addParam("idquery", ""+session.session.user.queryIds.get("SelterixIdeasMejora"));
        params.addParam("codigo", session.appState.user.code);
        params.addParam("descripcion",ideaField.getText().toString());
        params.addParam("fecha", fecha);
        // Because this activity is passed as the NetworkListener, the outcome comes back in
        // onResponse or onError.
        request.execute(params, this);
        Log.e("url", params.getUrl());
    }

    @Override
    public void onResponse(RequestParams params, Object response) {
        // Only a String response to a FormsRequest is read. Status "OK" clears the field and
        // confirms with a toast. Any other status keeps the text and shows nothing, and a JSON
        // failure shows the error toast.
        progressBar.setVisibility(View.GONE);
        if (params.isCaller(FormsRequest.class)){
            if (response instanceof String){
                try {
                    String JSONString = (String)response;
                    JSONObject object = new JSONObject(JSONString);
                    final String status = object.getString("status");
                    if (status.equals("OK")){
                        ideaField.setText("");
                        Toast.makeText(getApplicationContext(),"Mensaje enviado", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Ha ocurrido un error" , Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * A transport failure keeps the typed text, so the user can press send again.
     */
    @Override
    public void onError(RequestParams params, Exception error) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(getApplicationContext(), "Ha ocurrido un error" , Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ideas_mejora);
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The action bar's up arrow (android.R.id.home) behaves like the back button; other items get
     * the default handling.
     */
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
