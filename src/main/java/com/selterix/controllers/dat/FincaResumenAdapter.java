/*
 * Binds the Credentials list given at construction to an ArrayAdapter, which supplies the count
 * and item lookup. Only getView is overridden, and it fills the two text views of each row.
 */
package com.selterix.controllers.dat;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.Credentials;

import com.selterix.R;

import java.util.ArrayList;

/**
 * Shows Credentials items in the same row layout and view ids as the finca list, reading their
 * username and password fields.
 */
public class FincaResumenAdapter extends ArrayAdapter<Credentials> {

    private final Context context;
    /**
     * This is the same list handed to the superclass, so the positions getView receives match
     * getCount.
     */
    private ArrayList<Credentials> fincas;
    private static final String TAG =  FincaResumenAdapter.class.getName();

    public FincaResumenAdapter(Context context, ArrayList<Credentials> fincas){

        super(context, R.layout.li_dat_listado_fincas, fincas);

        this.context = context;
        this.fincas = fincas;
    }

    /**
     * Creates a new view each time instead of recycling convertView. On any exception the error is
     * logged and rowView is returned, which is still convertView if the inflate had not completed,
     * or a partly filled row otherwise.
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
            TextView tvDescripcionUnidadProduccion = (TextView) rowView.findViewById(R.id.tvDescripcionUnidadProduccion);

            tvNombreFinca.setText(fincas.get(position).username);
            tvDescripcionUnidadProduccion.setText(fincas.get(position).password);
        }catch(Exception e){

            Log.e(TAG,e.getMessage());
            e.printStackTrace();
        }

        return rowView;
    }

}
