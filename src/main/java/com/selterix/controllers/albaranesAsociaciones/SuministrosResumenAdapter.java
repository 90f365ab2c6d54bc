/*
 * Renders Albaran records as li_suministros rows: the first and last rows are styled, the code
 * shows as numero/serie, and the date and cantidad fill their fields, with cantidad formatted as a
 * currency amount. The provider field is hidden. Failures while filling a row are logged, and the
 * partly filled row is returned.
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

import farm.records.Albaran;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SuministrosResumenAdapter extends ArrayAdapter<Albaran> {
    private static final String TAG = AlbaranesSubastaResumenAdapter.class.getName();
    private final Context context;
    private ArrayList<Albaran> albaranes;

    public SuministrosResumenAdapter(Context context,ArrayList<Albaran> values) {
        super(context, R.layout.li_albaranes_resumen, values);
        this.context = context;
        this.albaranes = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each call inflates a fresh row, and convertView is not recycled.
            row = inflater.inflate(R.layout.li_suministros, parent, false);

            DecimalFormat decimalFormat = new DecimalFormat("###,###.##");

            // Adapter index 0 gets the rounded top, and the last index gets the footer with its
            // divider hidden. A one-item list gets only the top style.
            if(position==0) {
                row.findViewById(R.id.clsr).setBackgroundResource(R.drawable.rectangle_row_rounded_top);
            } else if (position == albaranes.size() - 1) {
                row.findViewById(R.id.clsr).setBackgroundResource(R.drawable.rectangle_row_footer);
                row.findViewById(R.id.view_linea).setVisibility(View.GONE);
            }

            TextView tvCodigo = (TextView) row.findViewById(R.id.tvCodigo);
            // The two values are joined with a slash, so numero 15 and serie "A" show as "15/A".
            tvCodigo.setText(albaranes.get(position).numero + "/" + albaranes.get(position).serie);
            TextView tvProveedor = (TextView) row.findViewById(R.id.tvProveedor);
            // INVISIBLE keeps the field's space in the row layout, unlike GONE.
            tvProveedor.setVisibility(View.INVISIBLE);
            TextView tvFecha = (TextView) row.findViewById(R.id.tvFecha);
            tvFecha.setText(albaranes.get(position).fecha);
            TextView tvImporte = (TextView) row.findViewById(R.id.tvImporte);
            // cantidad is parsed as a Float. A null or non-numeric value throws. The catch logs it
            // and returns the row partly filled.
            tvImporte.setText(decimalFormat.format(Float.valueOf(albaranes.get(position).cantidad)) + "€");

        }catch (Exception e){
            Log.e(TAG,e.getMessage());
            e.printStackTrace();
        }
        return row;
    }
}
