/*
 * Fetches the rows of one query, chosen by looking up referencia in the session's query ids, and
 * lists each row as its key: value lines. onCreate puts the loading fragment in place before
 * setupViews sends the request, because showList later calls hideContent or showEmptyState on the
 * AppUtils.appState that showLoading set. The answer comes back in onResponse, which rebuilds
 * filas and passes it to showList. A status other than OK, a parse failure or a call to onError
 * never reaches showList.
 */
package com.selterix.controllers.acuerdoNatursur;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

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

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the rows of its menu query (SelterixNatursurAcuerdo here), each row as its "key: value"
 * lines.
 */
public class AcuerdoActivity extends AppCompatActivity implements NetworkListener {

    /**
     * Protected, so a subclass can set its own title and query key; referencia is the name looked
     * up in queryIds.
     */
    protected String titulo = "Acuerdo";
    protected String referencia = "SelterixNatursurAcuerdo";
    private ArrayList<String> filas;
    private ListView listView;
    private FragmentManager fragmentManager = getSupportFragmentManager();
    private LoadingFragment loadingFragment = new LoadingFragment();

    /**
     * The list stays hidden until showList. filas must exist before the request goes out, because
     * onResponse clears and fills it.
     */
    private void setupViews(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(titulo);
        filas = new ArrayList<String>();
        listView = (ListView) findViewById(R.id.lvacuerdo);
        listView.setVisibility(View.GONE);
        loadAcuerdo();
    }

    /**
     * Clears AppUtils.isActive, sets isEnabled and puts the loading fragment into fl_load. It also
     * becomes AppUtils.appState, the object that showList later tells to hide itself or to show
     * the empty state.
     */
    private void showLoading() {
        AppUtils.isActive = false;
        AppUtils.isEnabled = true;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fl_load, loadingFragment);
        fragmentTransaction.commit();
        AppUtils.appState = loadingFragment;
    }

    private void loadAcuerdo(){
        RequestParams params = new RequestParams();
        NetworkTask request = new QueriesRequest();
        params.addParam("token", SessionHolder.instance.session.user.token);
        // queryIds.get returns an Integer, and adding it to an empty string sends its digits. If
        // the key is missing from the map, it sends the text null.
        params.addParam("idquery", ""+SessionHolder.instance.session.user.queryIds.get(referencia));
        request.execute(params, this, ErrorResponseHandler.instance);
    }

    private void showList(){
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, filas));
        AppUtils.appState.hideContent();
        // An empty result hides the list again and shows the empty state instead of a blank list.
        if (filas.isEmpty()){
            listView.setVisibility(View.GONE);
            AppUtils.appState.showEmptyState();
        }
    }

    @Override
    public void onResponse(RequestParams params, Object response) {
        // Only String responses from QueriesRequest are handled. Anything else is ignored.
        if (params.isCaller(QueriesRequest.class) && response instanceof String){
            try {
                JSONObject object = new JSONObject((String) response);
                if (object.getString("status").equals("OK")){
                    JSONArray data = object.getJSONObject("results").getJSONArray("data");
                    // Cleared first, so a repeated response replaces the rows instead of adding
                    // them a second time.
                    filas.clear();
                    for (int i=0;i<data.length();i++){
                        JSONObject row = data.getJSONObject(i).getJSONObject("row");
                        String fila = "";
                        // Each row becomes one string: its pairs in the order row.keys() gives
                        // them, one per line. For example, a row with Campo A and Valor 1 gives
                        // "Campo: A", a line break, then "Valor: 1".
                        for (Iterator<String> keys = row.keys(); keys.hasNext();){
                            String key = keys.next();
                            // The line break goes in only once fila is non-empty, so the first
                            // pair starts the string with no leading break.
                            fila += (fila.equals("") ? "" : "\n") + key + ": " + row.getString(key);
                        }
                        filas.add(fila);
                    }
                    showList();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(RequestParams params, Exception error) {
        error.printStackTrace();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acuerdo);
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
