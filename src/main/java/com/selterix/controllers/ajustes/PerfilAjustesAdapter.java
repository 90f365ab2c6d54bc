/*
 * Shows the user's partner entries, each with a name, a code and a switch, and keeps their
 * selection in session state. A tap flips the `selected` flag on the matching session entry and
 * rebuilds the comma-separated `proveedores` string from every selected id. It then sends that
 * string in a query and persists the session. The adapter is its own network listener: the query
 * reply's `id_sujeto` values are joined into the session's `socioIds`. At least one entry always
 * remains selected after a tap.
 */
package com.selterix.controllers.ajustes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.selterix.R;

import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.api.QueriesRequest;
import app.loading.ErrorResponseHandler;

import app.core.model.Proveedor;
import app.core.session.SessionHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PerfilAjustesAdapter extends ArrayAdapter<Proveedor> implements NetworkListener {

    /**
     * Rows are drawn from this list, while `toggleSelection` reads and writes the session's
     * `socios` list by the same position, so both lists must share order for a tap to change the
     * row it shows.
     */
    private ArrayList<Proveedor> socios;
    private final Context context;

    public PerfilAjustesAdapter(Context context, ArrayList<Proveedor> socios) {
        super(context, R.layout.li_perfil, socios);
        this.context =  context;
        this.socios = socios;
    }

    /**
     * Counts selected entries in the session list; an empty list gives 0.
     */
    private int countSeleccion(){
        int cont = 0;

        for(int i = 0; i< SessionHolder.instance.data.user.socios.size(); i++){
            if(SessionHolder.instance.data.user.socios.get(i).selected){
                cont++;
            }
        }

        return cont;
    }
    /**
     * Sends the token, the query id stored under "SelterixProveedoresIdSujeto" and the current
     * `proveedores` string. The reply comes back through `onResponse` on this adapter.
     */
    private void sendProveedores() {
        RequestParams params = new RequestParams();
        NetworkTask task = new QueriesRequest();
        params.addParam("token", SessionHolder.instance.session.user.token);
        params.addParam("idquery", ""+SessionHolder.instance.session.user.queryIds.get("SelterixProveedoresIdSujeto"));
        params.addParam("proveedores", SessionHolder.instance.data.user.proveedores);
        Log.e("URL ", params.getUrl());
        task.execute(params,this, ErrorResponseHandler.instance);
    }
    /**
     * A selected entry is cleared only if more than one is selected; any other tap sets it. For
     * example, with two selected, tapping one clears it; tapping the remaining one finds a count
     * of 1 and leaves it on.
     */
    private void toggleSelection(int pos, SwitchCompat sc){

        if((SessionHolder.instance.data.user.socios.get(pos).selected) && (countSeleccion()>1)){
            SessionHolder.instance.data.user.socios.get(pos).selected=false;
        }else{
            SessionHolder.instance.data.user.socios.get(pos).selected=true;
        }

        // The string is rebuilt and the request sent before `save()`, so the persisted session
        // holds both the new flags and the matching string.
        saveSelection();
        SessionHolder.instance.save();
        //Actualizamos todos los iconos
        notifyDataSetChanged();
    }
    /**
     * Joins the ids of selected entries in list order; selected ids 12 and 40 give "12,40". The
     * result is then sent right away.
     */
    private void saveSelection() {
        SessionHolder.instance.data.user.proveedores = "";
        Boolean first=true;
        for(int i = 0; i< SessionHolder.instance.data.user.socios.size(); i++){
            if(SessionHolder.instance.data.user.socios.get(i).selected) {
                Log.e("PROVEEDOR:", SessionHolder.instance.data.user.socios.get(i).id);
                if(first){
                    SessionHolder.instance.data.user.proveedores = String.valueOf(SessionHolder.instance.data.user.socios.get(i).id);

                    first=false;
                }else{
                    SessionHolder.instance.data.user.proveedores +=  ","+String.valueOf(SessionHolder.instance.data.user.socios.get(i).id);
                }
            }
        }
        sendProveedores();

    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View getView(int position, View view, ViewGroup parent) {
        // Final so the listeners capture this row's index.
        final int pos=position;
        try {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.li_perfil, parent, false);
            view.setBackgroundColor(ContextCompat.getColor(context,R.color.bg_white));

            TextView tvSociosCodigo = (TextView) view.findViewById(R.id.tvnombresocio);
            tvSociosCodigo.setText(org.apache.commons.lang3.text.WordUtils.capitalize(socios.get(position).name.toLowerCase()));

            TextView tvSociosNombre = (TextView) view.findViewById(R.id.tvproveedorcodigo);
            tvSociosNombre.setText(socios.get(position).code);

            // The last row hides its separator line.
            if(position==socios.size()-1)
                view.findViewById(R.id.view_linea_socios).setVisibility(View.INVISIBLE);

            // Final so the click listeners can pass this switch to `toggleSelection`.
            final SwitchCompat sc=(SwitchCompat) view.findViewById(R.id.sc_switchselect);
            // The initial state comes from the adapter's own item, not the session list.
            sc.setChecked(socios.get(position).selected);
            sc.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View view, MotionEvent event)
                {
                    // Returning true on `ACTION_MOVE` consumes drag events, so the thumb cannot be
                    // slid. Plain taps still reach the click listener, which does the toggle.
                    return (event.getActionMasked() == MotionEvent.ACTION_MOVE);
                }
            });
            // The switch and the row both route to the same toggle, so either tap flips the flag
            // once and redraws the list.
            sc.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View view)
                                        {
                                            toggleSelection(pos,sc);
                                        }
                                    }
            );
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelection(pos,sc);
                }
            });
        }catch (Exception e){

        }

        return view;
    }

    @Override
    public void onResponse(RequestParams requestParams, Object o) {
        // Only replies to a `QueriesRequest` are handled here.
        if(requestParams.isCaller(QueriesRequest.class)) {
            if (o instanceof String) {
                try {
                    String response = (String) o;
                    JSONObject jObject = new JSONObject(response);

                    // Any status other than "OK" is ignored, leaving the previous `socioIds` in
                    // place.
                    if (jObject.getString("status").equals("OK")) {
                        String socioIds = "";
                        JSONObject results = jObject.getJSONObject("results");
                        JSONArray data = results.getJSONArray("data");
                        boolean first = true;
                        for (int i = 0; i < data.length(); i++) {
                            Log.e("DEVUELVE 4", "DENTRO...");
                            // Rows whose `id_sujeto` is missing or null are skipped, so ids 7,
                            // null and 9 give "7,9".
                            if(( data.getJSONObject(i).getJSONObject("row").has("id_sujeto"))&& !(data.getJSONObject(i).getJSONObject("row").isNull("id_sujeto"))) {

                                if(first){
                                    socioIds = data.getJSONObject(i).getJSONObject("row").getString("id_sujeto");
                                    first=false;
                                }else{
                                    socioIds += "," +data.getJSONObject(i).getJSONObject("row").getString("id_sujeto");
                                }

                            }


                        }
                        // On an "OK" reply this overwrites the stored value, even when no row
                        // supplied an id.
                        SessionHolder.instance.data.user.socioIds = socioIds;
                    }
                } catch (Exception e) {
                    // A malformed reply is only logged; `socioIds` keeps its earlier value.
                    Log.e("PerfilAjustesAdapter", "Error leyendo la respuesta de proveedores", e);
                }
            }
        }
    }

    @Override
    public void onError(RequestParams requestParams, Exception e) {

    }
}
