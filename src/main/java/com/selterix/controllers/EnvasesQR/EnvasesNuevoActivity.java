/*
 * A form where the user picks containers and quantities, then saves them under one QR id. On start
 * it shows the user's name and loads recent containers. Typing in the search box replaces that
 * list once 800 ms pass with no further change. Tapping a row opens a quantity panel, and
 * confirming adds the line to the pick list, merged with any line of the same id. Send issues one
 * INSERT per line, and the first reply that returns an Id opens EnvasesGeneraQRActivity and closes
 * this form.
 */
package com.selterix.controllers.EnvasesQR;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.selterix.R;
import com.selterix.controllers.EnvasesLeyenda.EnvasesLeyendaResumenActivity;

import app.api.FormsRequest;
import app.api.QueriesRequest;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.loading.ErrorResponseHandler;
import app.core.session.SessionHolder;
import farm.records.Container;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnvasesNuevoActivity extends AppCompatActivity implements NetworkListener  {
    /*Recepciones*/
    private EditText searchEdit;
    private ListView cajasList;
    private ListView retiradaList;
    private TextView socioText;
    EnvasesCajasAdapter cajasAdapter;
    EnvasesCajasAdapter retiradaAdapter;
    /**
     * Rows shown in the search list. Every OK query reply clears and refills it.
     */
    ArrayList<Container> cajas = new ArrayList<>();
    /**
     * Lines to send, each with its quantity as a decimal string. The check button adds to it and a
     * long press removes from it.
     */
    ArrayList<Container> retirada = new ArrayList<>();
    private ProgressBar progressBar;
    /**
     * The text last typed, which searchEnvases reads when the countdown fires.
     */
    String searchText = "";
    /**
     * A cancelled java.util.Timer cannot be scheduled again, so afterTextChanged creates a new one
     * for each restart.
     */
    private Timer searchTimer = new Timer();
    /**
     * True while a search is scheduled and has not yet been posted.
     */
    boolean searching = false;
    /**
     * The Id from extra.Id in the last FormsRequest reply, or empty.
     */
    private String qrId = "";
    /**
     * Unix seconds from the last saveEnvase call. It is sent as idqr and later handed to the QR
     * screen.
     */
    private Long qrTimestamp;

    /*CAJAS PANEL*/
    private ConstraintLayout cajasPanel;
    private EditText quantityEdit;
    private TextView nombreText;
    private TextView codigoText;
    private Button checkButton;
    private Button sendButton;
    private ImageView imageFoto;
    /**
     * A copy of the tapped search row. The panel gives it a quantity before it joins retirada.
     */
    Container selectedItem;
    private TextView retiraText;
    private Button clearButton;

    /**
     * Must run after setContentView, since it looks up every view before starting the
     * recent-containers request.
     */
    private void initViews() {
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setElevation(0.0F);
        this.getSupportActionBar().setTitle("Envases");
        progressBar = findViewById(R.id.pbloading);
        this.cajasList = this.findViewById(R.id.listaCajas);
        this.retiradaList = this.findViewById(R.id.listaRetirada);
        this.socioText = this.findViewById(R.id.txtSocio);

        this.cajasPanel = this.findViewById(R.id.envases_cajas_panelconstraint);
        this.checkButton = this.findViewById(R.id.btn_envases_añadirCajas_check);
        this.sendButton = this.findViewById(R.id.btnEnviar);
        this.clearButton = this.findViewById(R.id.btnClear);
        this.searchEdit =  this.findViewById(R.id.ed_Buscar);
        this.nombreText = this.findViewById(R.id.txt_envases_añadirCajas_nombre);
        this.codigoText = this.findViewById(R.id.txt_envases_añadirCajas_codigo);
        this.retiraText = this.findViewById(R.id.txtRetira);
        this.imageFoto = this.findViewById(R.id.ivacEnvaseurlFoto);
        this.quantityEdit = this.findViewById(R.id.txt_envases_añadirCajas_cantidad);
        // The adapter wraps cajas here, but it is only attached to the list when a query reply
        // arrives.
        this.cajasAdapter = new EnvasesCajasAdapter(EnvasesNuevoActivity.this,cajas);
        this.socioText.setText( SessionHolder.instance.session.user.name+" "+SessionHolder.instance.appState.userData.apellidos);
        loadRecentEnvases();
        this.cajasList.setOnItemClickListener (new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Switches to the quantity panel by hiding both lists, the label and the send
                // button, with the quantity reset to 0.
                cajasList.setVisibility(View.GONE);
                retiradaList.setVisibility(View.GONE);
                retiraText.setVisibility(View.GONE);
                sendButton.setVisibility(View.GONE);
                cajasPanel.setVisibility(View.VISIBLE);
                quantityEdit.setText("0");
                // A new Container is filled from the row instead of reusing it, so setting its
                // quantity later leaves the search row untouched.
                selectedItem = new Container();
                selectedItem.setId(cajas.get(position).getId());
                selectedItem.setName(cajas.get(position).getName());
                selectedItem.setAlias(cajas.get(position).getAlias());
                selectedItem.setCode(cajas.get(position).getCode());
                selectedItem.setPhotoUrl(cajas.get(position).getPhotoUrl());
                // An empty URL skips loading, so imageFoto keeps whatever it showed before.
                if(!selectedItem.getPhotoUrl().isEmpty()){
                    RequestCreator request = Picasso.with(getApplicationContext())
                            .load(selectedItem.getPhotoUrl());

                    request.placeholder(R.drawable.picture);
                    request.error(R.drawable.loadimage);

                    request.fit();
                    request.centerCrop();

                    request.into(imageFoto);
                }
                nombreText.setText(selectedItem.getName());
                codigoText.setText(selectedItem.getCode());

            }
        });
        this.retiradaList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Removes the line at that position and binds a new adapter so the list shows the
                // change.
                retirada.remove(position);
                retiradaAdapter = new EnvasesCajasAdapter(getApplicationContext(),retirada);
                retiradaList.setAdapter(retiradaAdapter);
                return true;
            }
        });
        this.checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cajasList.setVisibility(View.VISIBLE);
                retiradaList.setVisibility(View.VISIBLE);
                retiraText.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.VISIBLE);
                cajasPanel.setVisibility(View.GONE);

                // obtContainer is selectedItem itself, so this same object is what gets added to
                // retirada.
                Container obtContainer = selectedItem;
                try {
                    // If a line with the same id exists, its quantity is added to the typed one
                    // and the old line is removed. For example, 5 already picked plus 3 typed
                    // gives one line of 8, now at the end. Rows checked before the match set the
                    // typed value, which the match then overwrites.
                    if (retirada.size() > 0) {
                        for (int i = 0; i < retirada.size(); i++) {
                            if (retirada.get(i).getId().equals(obtContainer.getId())) {
                                String cantidad = retirada.get(i).getQuantity();
                                // parseInt throws on empty or non-numeric text, and the catch
                                // below turns that into a toast.
                                cantidad = String.valueOf(Integer.parseInt(cantidad) + Integer.parseInt(quantityEdit.getText().toString()));
                                retirada.remove(i);
                                obtContainer.setQuantity(cantidad);
                                break;
                            } else {
                                obtContainer.setQuantity(String.valueOf(Integer.parseInt(quantityEdit.getText().toString())));
                            }
                        }
                    } else {
                        obtContainer.setQuantity(String.valueOf(Integer.parseInt(quantityEdit.getText().toString())));
                    }
                }catch (Exception e){
                    // If the quantity cannot be parsed, the list stays as it was and nothing is
                    // added.
                    Log.e("ERROOR:",e.getMessage());
                    Toast.makeText(getApplicationContext(),"Introduce una cantidad válida",Toast.LENGTH_SHORT).show();
                    return;
                }
                retirada.add(obtContainer);
                // A new adapter is set instead of notifying the old one, so the list redraws from
                // the current retirada.
                retiradaAdapter = new EnvasesCajasAdapter(getApplicationContext(),retirada);
                retiradaList.setAdapter(retiradaAdapter);
                //Hide keyboard
                InputMethodManager imm = (InputMethodManager)getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(quantityEdit.getWindowToken(), 0);
            }
        });
        this.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each line becomes its own INSERT request, and every reply reaches onResponse
                // separately.
                for (Container container : retirada) {
                    Log.i("LINEA:",container.getId()+" "+container.getQuantity());
                    // Ids and quantities are parsed back to int. Each call shows the spinner and
                    // takes a new qrTimestamp.
                    saveEnvase(Integer.parseInt(container.getId()),Integer.parseInt(container.getQuantity()));
                }
            }
        });
        //Cuando haga algún input en el buscador
        this.searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchText = searchEdit.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each non-blank change restarts an 800 ms countdown. Typing "caj" quickly cancels
                // the first two timers, so only the last one searches, using searchText at that
                // moment. A blank field cancels any pending search and keeps the current list.
                if (!searchEdit.getText().toString().trim().isEmpty()) {
                    //Lanzar búsqueda
                    if (searching) {
                        searchTimer.cancel();
                    }
                    searchTimer = new Timer();
                    searching = true;
                    searchTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The timer runs on its own thread, so the request and view changes
                            // are posted to the UI thread.
                            runOnUiThread(new TimerTask() {
                                @Override
                                public void run() {
                                    searchEnvases();
                                }
                            });
                            // This flag is reset on the timer thread right after posting, possibly
                            // before the search itself runs.
                            searching = false;
                        }
                    }, 800);
                }else{
                    searchTimer.cancel();
                    searching = false;
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text passes through afterTextChanged, which cancels any pending
                // search.
                searchEdit.setText("");
            }
        });
    }
    /**
     * Sends searchText to the search query. The reply reaches onResponse as a QueriesRequest and
     * replaces cajas.
     */
    void searchEnvases(){
        progressBar.setVisibility(View.VISIBLE);
        String idQuerySearchList;
        RequestParams params = new RequestParams();
        NetworkTask request = new QueriesRequest();
        idQuerySearchList = String.valueOf(SessionHolder.instance.session.user.queryIds.get("SelterixEnvasesBuscar"));
        params.addParam ("token",SessionHolder.instance.session.user.token);
        params.addParam ("idquery", "" + idQuerySearchList);
        params.addParam("search",searchText);

        request.execute(params, this, ErrorResponseHandler.instance);
        Log.i("url:",params.getUrl());
    }
    void saveEnvase(int idEnvases,int quantity){
        progressBar.setVisibility (View.VISIBLE);
        // Whole seconds since the epoch, so lines sent within the same second share one idqr
        // value.
        qrTimestamp = System.currentTimeMillis() / 1000;
        String idInserRetired;
        RequestParams params = new RequestParams();
        NetworkTask request = new FormsRequest();
        idInserRetired = String.valueOf(SessionHolder.instance.session.user.queryIds.get("SelterixEnvasesQR"));
        params.addParam("token",SessionHolder.instance.session.user.token);
        params.addParam("idquery", "" + idInserRetired);
        params.addParam("idaction", "INSERT");
        // idproveedor links the line to the signed-in supplier, the same value
        // EnvasesQRResumenActivity uses to look for an existing QR.
        params.addParam("idproveedor", SessionHolder.instance.appState.userData.idProveedor);
        params.addParam("idqr", qrTimestamp.toString());
        params.addParam("idenvase", idEnvases);
        params.addParam("cantidad", quantity);
        request.execute (params, this, ErrorResponseHandler.instance);
        Log.i("URL:",params.getUrl());
    }
    /**
     * Loads recent containers for the user's code. The reply takes the same path as a search reply
     * and fills cajas.
     */
    void loadRecentEnvases(){
        progressBar.setVisibility (View.VISIBLE);
        String idQueryLoadRecents;
        RequestParams params = new RequestParams();
        NetworkTask request = new QueriesRequest();
        idQueryLoadRecents = String.valueOf(SessionHolder.instance.session.user.queryIds.get("SelterixEnvasesBuscarUltimos"));
        params.addParam ("codigo",SessionHolder.instance.appState.user.code);
        params.addParam ("token",SessionHolder.instance.session.user.token);
        params.addParam ("idquery", "" + idQueryLoadRecents);
        request.execute (params, this, ErrorResponseHandler.instance);
        Log.i("URL:",params.getUrl());
    }
    @Override
    public void onResponse(RequestParams requestParams, Object o) {
        progressBar.setVisibility(View.GONE);
        // Replies are told apart by request class: QueriesRequest for the two list queries and
        // FormsRequest for the inserts.
        if (requestParams.isCaller(QueriesRequest.class) && o instanceof String){
            try {
                JSONObject raiz = new JSONObject (o.toString());
                try {
                    // Only an OK status clears and rebuilds cajas, and any other status leaves the
                    // shown list as it was.
                    if (raiz.getString("status").equals("OK")) {
                        cajas.clear();
                        JSONObject res = raiz.getJSONObject("results");
                        JSONArray data = res.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject row = data.getJSONObject(i).getJSONObject("row");
                            Container obtenida = new Container();
                            obtenida.setId(row.getString("IDEnvase"));
                            obtenida.setCode(row.getString("EnvaseCodigo"));
                            obtenida.setAlias(row.getString("EnvaseAlias"));
                            obtenida.setName(row.getString("EnvaseNombre"));
                            // A missing or null photo field leaves the Container's own default
                            // photo URL in place.
                            if(row.has("EnvaseurlFoto") && !row.isNull("EnvaseurlFoto")) {
                                obtenida.setPhotoUrl(row.getString("EnvaseurlFoto"));
                            }
                            cajas.add(obtenida);
                        }
                        cajasAdapter = new EnvasesCajasAdapter(EnvasesNuevoActivity.this,cajas);
                        cajasList.setAdapter(cajasAdapter);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace ();
            }
        } else if (requestParams.isCaller(FormsRequest.class) && o instanceof String){
            // Each reply is judged on its own: qrId is only set when this reply carries extra.Id.
            qrId = "";
            try{
                JSONObject raiz = new JSONObject(o.toString());
                if (raiz.getString("status").equals("OK")){
                    JSONObject res = raiz.getJSONObject("results");
                    JSONObject extra = res.getJSONObject("extra");
                    if (extra.has("Id"))
                    {
                        Log.e("DEVUELVE2:", "dentro...");
                        qrId = extra.getString("Id");
                        Log.e("DEVUELVE3:", qrId);
                    }

                }
            } catch (Exception e){
                Log.e("ERROOR:",e.getMessage());
            }
            // The first saved line opens the QR screen once; it gets qrTimestamp, the idqr sent
            // with the insert, rather than the returned Id. NO_HISTORY keeps that screen out of
            // the back stack, and finish closes this form. A line that fails later is still told.
            if(!qrId.equals("")){
                if(!isFinishing()){
                    startActivity(new Intent(getApplicationContext(), EnvasesGeneraQRActivity.class).
                            putExtra("idQR", qrTimestamp.toString()).
                            setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
                    finish();
                }
            }else{
                Toast.makeText(getApplicationContext(),"Ocurrió un error, no se ha podido guardar",Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onError(RequestParams requestParams, Exception e) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recepciones_envases);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.envases_leyend, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();

        if(id == android.R.id.home){
            onBackPressed();
            return true;
        } else  if(id == R.id.menu_action_leyenda){
            // The legend action opens EnvasesLeyendaResumenActivity on top of this form.
            startActivity(new Intent(this,EnvasesLeyendaResumenActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
