/*
 * Turns the Detail entries of FichajesDiarioActivity into list rows. getView inflates a fresh row
 * on every call, never reusing convertView. It picks the end-of-shift layout for code "15" and the
 * daily layout for any other code, then fills in the task and hour texts.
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

import farm.records.Detail;

import java.util.ArrayList;

/**
 * Adapter for the task entries of one day.
 */
public class FichajesDiarioAdapter extends ArrayAdapter<Detail> {

    private final Context context;
    private ArrayList<Detail> items;

    public FichajesDiarioAdapter(Context context, ArrayList<Detail> items) {
        // Resource 0 is passed because getView inflates its own layouts instead of using
        // ArrayAdapter's default view.
        super(context, 0, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A null codigo is treated as a daily row.
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Code 15 is shown as a temporary absence, except on the last row.
            if ("15".equals(items.get(position).codigo)) {
                // This layout puts the unit inside tvhoras, so hora "8" shows as "8h". The daily
                // layout writes the h into a separate tvh view instead.
                row = inflater.inflate(R.layout.li_fichajes_finjornada, parent, false);
                ((TextView) row.findViewById(R.id.tvtarea)).setText("AUSENCIA TEMPORAL");
                if (position == items.size() - 1) {
                    ((TextView) row.findViewById(R.id.tvtarea)).setText(items.get(position).tarea);
                }
                ((TextView) row.findViewById(R.id.tvhoras)).setText(String.format("%sh", items.get(position).hora));
            } else {
                row = inflater.inflate(R.layout.li_fichajes_diario, parent, false);
                ((TextView) row.findViewById(R.id.tvtarea)).setText(items.get(position).tarea);
                ((TextView) row.findViewById(R.id.tvhoras)).setText(items.get(position).hora);
                ((TextView) row.findViewById(R.id.tvh)).setText("h");
            }
        } catch (Exception error) {
            // After a failure the method returns whatever row holds at that point: convertView if
            // inflation failed, otherwise a partly filled inflated row.
            Log.e("FichajeDiarioAdapter", error.getMessage());
        }
        return row;
    }
}
