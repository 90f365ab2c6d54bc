/*
 * Renders each Asociacion as its own li_asociaciones row, reading from the same list the activity
 * fills. The first and last positions get rounded-top and footer backgrounds, the name is split
 * around a dash into name and associate fields, and code and amount fill the provider and amount
 * texts. Any exception while filling a row is logged, and the row is returned as far as it got.
 */
package com.selterix.controllers.albaranesAsociaciones;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selterix.R;
import com.selterix.controllers.albaranesSubasta.AlbaranesSubastaResumenAdapter;

import lib.base.models.Asociacion;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AsociacionesAdapter extends ArrayAdapter<Asociacion> {
    private static final String TAG = AlbaranesSubastaResumenAdapter.class.getName();
    private final Context context;
    private ArrayList<Asociacion> asociaciones;

    public AsociacionesAdapter(Context context,ArrayList<Asociacion> values) {
        // getView below inflates li_asociaciones rather than the layout given to the superclass
        // here.
        super(context, R.layout.li_albaranes_resumen, values);
        this.context = context;
        this.asociaciones = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // convertView is never reused, so each call inflates a new row.
            row = inflater.inflate(R.layout.li_asociaciones, parent, false);

            // Positions here are adapter indexes, so the list header does not count. With a single
            // item only the top style applies, because the footer branch is an else.
            if(position==0) {
                row.findViewById(R.id.clsr).setBackgroundResource(R.drawable.rectangle_row_rounded_top);
            } else if (position == asociaciones.size() - 1) {
                row.findViewById(R.id.clsr).setBackgroundResource(R.drawable.rectangle_row_footer);
                row.findViewById(R.id.view_linea).setVisibility(View.GONE);
            }

            DecimalFormat decimalFormat = new DecimalFormat("###,###.##");
            // Splitting on "-" turns "Coop Norte-Juan" into "Coop Norte" and "Juan", and any parts
            // after the second are dropped. A name with no dash fills tvNombre whole and hides
            // tvAsociado, and a null name throws into the catch.
            String[] nombres = asociaciones.get(position).name.split("-");

            if(nombres.length>1) {
                TextView tvNombre = (TextView) row.findViewById(R.id.tvNombre);
                tvNombre.setText(nombres[0]);
                TextView tvAsociado = (TextView) row.findViewById(R.id.tvAsociado);
                tvAsociado.setText(nombres[1]);
            }else{
                TextView tvNombre = (TextView) row.findViewById(R.id.tvNombre);
                tvNombre.setText(asociaciones.get(position).name);
                TextView tvAsociado = (TextView) row.findViewById(R.id.tvAsociado);
                tvAsociado.setVisibility(View.GONE);
            }

            TextView tvProveedor = (TextView) row.findViewById(R.id.tvProveedor);
            // code carries the "codigo" read by the activity.
            tvProveedor.setText(asociaciones.get(position).code);
            TextView tvImporte = (TextView) row.findViewById(R.id.tvImporte);
            // amount carries the "importe" text. It is parsed as a Double, so "1234.5" shows as
            // "1,234.5€". A non-numeric value throws, and the row is returned partly filled.
            tvImporte.setText(decimalFormat.format(Double.valueOf(asociaciones.get(position).amount)) + "€");

        }catch (Exception e){
            Log.e(TAG,e.getMessage());
            e.printStackTrace();
        }
        return row;
    }
}
