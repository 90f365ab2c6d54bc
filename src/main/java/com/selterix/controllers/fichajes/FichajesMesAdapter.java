/*
 * Turns the DayRecord entries of FichajesMesActivity into rows showing weekday, date text, hours
 * and minutes. getView inflates li_fichajes_mes anew on every call instead of reusing convertView.
 * It gives the first row a rounded-top background and the last row a footer background.
 */
package com.selterix.controllers.fichajes;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selterix.R;

import app.core.records.DayRecord;

import java.util.ArrayList;

/**
 * Adapter for the day entries of one month.
 */
public class FichajesMesAdapter extends ArrayAdapter<DayRecord> {

    private final Context context;
    private ArrayList<DayRecord> items;

    public FichajesMesAdapter(Context context, ArrayList<DayRecord> items) {
        // Rows actually come from getView below, which inflates this same layout itself.
        super(context, R.layout.li_fichajes_mes, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.li_fichajes_mes, parent, false);
            // A list with a single day gets the footer background, because that day is also the
            // last.
            if (position == 0) {
                // Rows between the first and the last keep the background defined in the layout.
                row.findViewById(R.id.row).setBackgroundResource(R.drawable.rectangle_row_rounded_top);
            }
            if (position == items.size() - 1) {
                row.findViewById(R.id.row).setBackgroundResource(R.drawable.rectangle_row_footer);
            }
            ((TextView) row.findViewById(R.id.tvFichajesMesDiaSemana)).setText(items.get(position).weekDay);
            ((TextView) row.findViewById(R.id.tvFichajesMesFechaTexto)).setText(items.get(position).dateText);
            ((TextView) row.findViewById(R.id.tvFichajesMesHoras)).setText(items.get(position).hours);
            ((TextView) row.findViewById(R.id.tvFichajesMesMinutos)).setText(items.get(position).minutes);
        } catch (Exception error) {
            // After a failure the method returns convertView if inflation failed, or the inflated
            // row filled only as far as it got.
            Log.e("FichajesMesAdapter", error.getMessage());
        }
        return row;
    }
}
