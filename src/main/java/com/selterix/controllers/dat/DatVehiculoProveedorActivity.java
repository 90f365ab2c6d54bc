/*
 * Lists the vehicles that SelterixDATTransportes returns for the session's userData.idProveedor,
 * shown through VehiculoProveedorAdapter. Both ways forward, a tap on a row or a registration
 * result, go through openDatCrear. It forwards the IdEmpresa, nifExplotacion, idUnidadProduccion
 * and codigoproducto extras this screen got, together with the carrier's NIF, phone, plate and
 * email. onCreate shows the loading fragment before setupViews sends the request, because showList
 * hides it through AppUtils.appState. A parse failure drops any partial rows and shows the empty
 * state. A status other than OK or a call to onError never reaches showList.
 */
package com.selterix.controllers.dat;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selterix.R;
import com.selterix.commons.utils.AppUtils;

import app.api.QueriesRequest;
import app.core.session.SessionHolder;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;
import app.model.TransportistaItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Lists the provider's carrier vehicles (SelterixDATTransportes query). The one picked, or one
 * registered in DatCrearTransportistaActivity, goes on to DatCrearActivity with the DAT data
 * received from DatObtenerTiposProductosActivity.
 */
public class DatVehiculoProveedorActivity extends AppCompatActivity implements NetworkListener {

    private ArrayList<TransportistaItem> vehiculos;
    private StickyListHeadersListView listView;
    private VehiculoProveedorAdapter adapter;
    private FragmentManager fragmentManager = getSupportFragmentManager();
    private LoadingFragment loadingFragment = new LoadingFragment();

    private void setupViews(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title adds the descripcion extra from the intent; if that extra is missing, the
        // title ends in the text null.
        getSupportActionBar().setTitle("DAT - " + getIntent().getStringExtra("descripcion"));
        vehiculos = new ArrayList<TransportistaItem>();
        listView = (StickyListHeadersListView) findViewById(R.id.lvdatVehiculos);
        listView.setVisibility(View.GONE);
        findViewById(R.id.bnuevoTransporte).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is the one that onActivityResult checks for.
                startActivityForResult(new Intent(DatVehiculoProveedorActivity.this, DatCrearTransportistaActivity.class), 1);
            }
        });
        loadVehiculos();
    }

    private void showLoading() {
        AppUtils.isActive = false;
        AppUtils.isEnabled = true;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fl_load, loadingFragment);
        fragmentTransaction.commit();
        AppUtils.appState = loadingFragment;
    }

    private void loadVehiculos(){
        RequestParams params = new RequestParams();
        NetworkTask request = new QueriesRequest();
        params.addParam("token", SessionHolder.instance.session.user.token);
        // The Integer id is added to an empty string, so a missing query name sends the text null.
        params.addParam("idquery", ""+SessionHolder.instance.session.user.queryIds.get("SelterixDATTransportes"));
        params.addParam("IDProveedor", SessionHolder.instance.appState.userData.idProveedor);
        request.execute(params, this, ErrorResponseHandler.instance);
    }

    /**
     * The four DAT extras pass through unchanged from this activity's intent, and the carrier's
     * values are added under the names DatCrearActivity reads. The dni argument carries the NIF
     * column or the NIF result extra.
     */
    private void openDatCrear(String dni, String telefono, String matricula, String email){
        startActivity(new Intent(this, DatCrearActivity.class)
                .putExtra("IdEmpresa", getIntent().getStringExtra("IdEmpresa"))
                .putExtra("nifExplotacion", getIntent().getStringExtra("nifExplotacion"))
                .putExtra("idUnidadProduccion", getIntent().getStringExtra("idUnidadProduccion"))
                .putExtra("codigoproducto", getIntent().getStringExtra("codigoproducto"))
                .putExtra("DNITransportista", dni)
                .putExtra("telefonoTransportista", telefono)
                .putExtra("matriculaTransportista", matricula)
                .putExtra("emailTransportista", email));
    }

    /**
     * Builds a new adapter on every call. With no vehicles the list is hidden again and no click
     * listener is set.
     */
    private void showList(){
        listView.setVisibility(View.VISIBLE);
        adapter = new VehiculoProveedorAdapter(this, vehiculos);
        listView.setAdapter(adapter);
        AppUtils.appState.hideContent();
        if (vehiculos.isEmpty()){
            listView.setVisibility(View.GONE);
            AppUtils.appState.showEmptyState();
        } else {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position is used directly as the index into vehiculos, the same list the
                    // adapter was built from. A TransportistaItem's fields default to empty
                    // strings, so a tapped vehicle never passes null extras.
                    TransportistaItem v = vehiculos.get(position);
                    openDatCrear(v.dni, v.phone, v.plate, v.email);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // DatCrearTransportistaActivity answers with result code 2 once the carrier is registered.
        if (requestCode == 1 && resultCode == 2 && data != null){
            openDatCrear(data.getStringExtra("NIF"), data.getStringExtra("TELF"), data.getStringExtra("MATRICULA"), data.getStringExtra("EMAIL"));
        }
    }

    @Override
    public void onResponse(RequestParams params, Object response) {
        if (params.isCaller(QueriesRequest.class) && response instanceof String){
            try {
                JSONObject object = new JSONObject((String) response);
                if (object.getString("status").equals("OK")){
                    JSONArray data = object.getJSONObject("results").getJSONArray("data");
                    // Cleared first, so a repeated response replaces the vehicles instead of
                    // adding them again.
                    vehiculos.clear();
                    for (int i=0;i<data.length();i++){
                        JSONObject row = data.getJSONObject(i).getJSONObject("row");
                        TransportistaItem vehiculo = new TransportistaItem();
                        if (row.has("TipoTransporte") && !row.isNull("TipoTransporte")) vehiculo.transportType = row.getString("TipoTransporte");
                        if (row.has("Matricula") && !row.isNull("Matricula")) vehiculo.plate = row.getString("Matricula");
                        if (row.has("Email") && !row.isNull("Email")) vehiculo.email = row.getString("Email");
                        if (row.has("NIF") && !row.isNull("NIF")) vehiculo.dni = row.getString("NIF");
                        if (row.has("Telefono") && !row.isNull("Telefono")) vehiculo.phone = row.getString("Telefono");
                        vehiculos.add(vehiculo);
                    }
                    showList();
                }
            } catch (Exception e){
                e.printStackTrace();
                // Drops the rows parsed before the failure, so showList shows the empty state
                // instead of a partial list.
                vehiculos.clear();
                showList();
            }
        }
    }

    @Override
    public void onError(RequestParams params, Exception error) {
        // Only logs, so the screen does not move past loading on a network error.
        error.printStackTrace();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dat_vehiculo_proveedor);
        showLoading();
        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar goes back, like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
