/*
 * Binds each AlbaranProducto in the list given to the constructor to one li_albaranes_coopaman row
 * for a list view. getView reads the item at the requested position and writes its albaranId,
 * cantidad, fecha and finca into the row's text views on a white background, with the finca
 * prefixed by "Parcela ".
 */
package com.selterix.controllers.recepcionesCoopaman;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selterix.R;

import farm.records.AlbaranProducto;

import java.util.ArrayList;

public class AlbaranesCoopamanAdapter extends ArrayAdapter<AlbaranProducto> {

    private final Context context;
    private ArrayList<AlbaranProducto> albaranes;

    public AlbaranesCoopamanAdapter(Context context, ArrayList<AlbaranProducto> albaranes) {
        super(context, R.layout.li_albaranes_coopaman, albaranes)
        ;
        this.context = context;
        this.albaranes = albaranes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // A new row is inflated on every call and any recycled convertView is discarded, so
            // nothing carries over between positions; attachToRoot false leaves adding the row to
            // the list itself.
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.li_albaranes_coopaman,
                    parent,
                    false);

            //Fondo de la view en blanco
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_white));

            ((TextView) convertView.findViewById(R.id.tvapalbarannum)).setText(albaranes.get(position).albaranId);
            ((TextView) convertView.findViewById(R.id.tvapmed)).setText(albaranes.get(position).cantidad);
            ((TextView) convertView.findViewById(R.id.tvapfecha)).setText(albaranes.get(position).fecha);
            ((TextView) convertView.findViewById(R.id.tvappeso)).setText("Parcela " + albaranes.get(position).finca);
        }catch (Exception e){

        }

        return convertView;
    }
}
