/*
 * Adapts a list of FincaItem records to rows of the li_dat_listado_fincas layout, showing each
 * item's nombreFinca and descripcionUnidadProduccion in two text views.
 */
package com.selterix.controllers.dat;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.FincaItem;

import com.selterix.R;

import java.util.ArrayList;

public class FincaListAdapter extends ArrayAdapter<FincaItem> {
    private final Context context;
    private ArrayList<FincaItem> fincas;
    private static final String TAG =  FincaListAdapter.class.getName();

    public FincaListAdapter(Context context, ArrayList<FincaItem> fincas){

        super(context, R.layout.li_dat_listado_fincas, fincas);

        this.context = context;
        this.fincas = fincas;
    }

    /**
     * Inflates a new row on every call rather than reusing convertView. Any exception is logged
     * and rowView is returned as it stands: convertView if inflation had not yet happened, or the
     * partly filled row otherwise.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        try {
            // 1. Create inflater
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // 2. Get rowView from inflater
            rowView = inflater.inflate(R.layout.li_dat_listado_fincas, parent, false);

            // 3. Get the text views from the rowView
            TextView tvNombreFinca = (TextView) rowView.findViewById(R.id.tvNombreFinca);
            TextView tvDuP = (TextView) rowView.findViewById(R.id.tvDescripcionUnidadProduccion);

            // 4. Set the text for textView

            tvNombreFinca.setText(fincas.get(position).nombreFinca);
            // Both values are read from the same position, which indexes the fincas list passed to
            // the constructor.
            tvDuP.setText(fincas.get(position).descripcionUnidadProduccion);

        }catch(Exception e){

            Log.e(TAG,e.getMessage());
            e.printStackTrace();
        }
        return rowView;
    }
}
