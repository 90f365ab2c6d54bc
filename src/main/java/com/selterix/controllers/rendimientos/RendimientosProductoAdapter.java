/*
 * Draws each Purchase as a li_rendimiento_producto row showing period, total quantity, measure and
 * average price. The three average-price views are greyed out when the price value is zero or
 * less. The activity passes in the same list object it later refills.
 */
package com.selterix.controllers.rendimientos;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selterix.R;

import farm.records.Purchase;

import java.util.ArrayList;

public class RendimientosProductoAdapter extends ArrayAdapter<Purchase> {
    private static final String TAG = RendimientosResumenAdapter.class.getName();
    private final Context context;
    private ArrayList<Purchase> rows;

    public RendimientosProductoAdapter(Context context, ArrayList<Purchase> itemsArrayList) {
        super(context, R.layout.li_rendimiento_producto, itemsArrayList);
        this.context = context;
        this.rows = itemsArrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            // 1. Create inflater
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Each call inflates a fresh row and never reuses convertView. A colour set for one
            // row therefore cannot carry over to another.
            convertView = inflater.inflate(R.layout.li_rendimiento_producto, parent, false);

            ((TextView) convertView.findViewById(R.id.tvrpRendimientoProductoPeriodo)).setText(rows.get(position).period);
            ((TextView) convertView.findViewById(R.id.tvprRendimientosProductoCantidadTOTAL)).setText(rows.get(position).totalQuantityText);
            ((TextView) convertView.findViewById(R.id.tvrpRendimientosProductoUM)).setText(rows.get(position).measure);
            ((TextView) convertView.findViewById(R.id.tvprmedia)).setText(rows.get(position).averagePriceText);
            // A value of 0 or -1.5 turns the price title, euro sign and price views to the
            // text_secondary_disabled colour. A value of 1.5 keeps the layout's colours.
            if (rows.get(position).averagePriceValue <= 0) {
                int red = context.getResources().getColor(R.color.text_secondary_disabled);
                ((TextView) convertView.findViewById(R.id.tvrpmediatitle)).setTextColor(red);
                ((TextView) convertView.findViewById(R.id.tvprmediaeuro)).setTextColor(red);
                ((TextView) convertView.findViewById(R.id.tvprmedia)).setTextColor(red);
            }
        } catch (Exception e) {
            // After an error the method returns whatever convertView holds: the partly filled new
            // row, or the caller's view if inflation itself failed.
            Log.e(TAG, e.getMessage());
        }

        return convertView;
    }
}
