/*
 * Turns each SuministroDetalle in the given list into one row of the li_suministros_detalle
 * layout. Each row shows the article name, the quantity times the price, the VAT text and the
 * amount, with a euro sign after the price line and after the amount.
 */
package com.selterix.controllers.suministros;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selterix.R;

import app.common.model.SuministroDetalle;

import java.util.ArrayList;

public class SuministrosDetalleAdapter extends ArrayAdapter<SuministroDetalle> {
    private final Context context;
    private ArrayList<SuministroDetalle> items;

    public SuministrosDetalleAdapter(Context context, ArrayList<SuministroDetalle> items) {
        super(context, R.layout.li_suministros_detalle, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        try {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated on every call, so convertView is returned only when getting
            // the inflater or inflating the layout fails.
            rowView = inflater.inflate(R.layout.li_suministros_detalle,
                    parent, false);
            ((TextView)rowView.findViewById(R.id.tvarticulonombre)).setText(items.get(position).nombre);
            ((TextView)rowView.findViewById(R.id.tvcantidadprecio)).setText(String.format("%s ud. x %s", items.get(position).cantidad,  items.get(position).precio) + "€");
            ((TextView)rowView.findViewById(R.id.tviva)).setText(items.get(position).ivaTexto);
            ((TextView)rowView.findViewById(R.id.tvImporte)).setText(items.get(position).importeTexto + "€");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rowView;
    }

}
