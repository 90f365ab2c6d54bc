package com.selterix.controllers.fichajespendientes;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selterix.R;

import farm.records.Task;

import java.util.ArrayList;

/**
 * Responsable de inflar el view y repeticion del array.
 */
public class FichajesDetailAdapter extends ArrayAdapter<Task> {

    private ArrayList<Task> items;
    private final Context context;

    public FichajesDetailAdapter(Context context, ArrayList<Task> items) {
        // Resource 0 is passed because getView always inflates its own layouts.
        super(context, 0, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is returned only if an exception occurs before a layout is inflated.
        // Otherwise a fresh row is inflated on every call.
        View rowView = convertView;

        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A null codigo is treated as a daily row.
            if ("15".equals(items.get(position).codigo)) {
                //Row Fin de Jornada
                rowView = inflater.inflate(R.layout.li_fichajes_finjornada, parent, false);
                ((TextView) rowView.findViewById(R.id.tvtarea)).setText("AUSENCIA TEMPORAL");
                // Rows of this kind show the fixed label, except the last row, which shows its own
                // tarea.
                if (position == (items.size() - 1)) {
                    ((TextView) rowView.findViewById(R.id.tvtarea)).setText(items.get(position).tarea);
                }
                ((TextView) rowView.findViewById(R.id.tvhoras)).setText(items.get(position).hora + "h");
            } else {
                //Row Fichaje Diario
                rowView = inflater.inflate(R.layout.li_fichajes_diario, parent, false);
                ((TextView) rowView.findViewById(R.id.tvtarea)).setText(items.get(position).tarea);
                ((TextView) rowView.findViewById(R.id.tvhoras)).setText(items.get(position).hora + "h");
            }
        } catch (Exception e) {
            Log.e("FichajeDiarioAdapter", e.getMessage());
        }
        return rowView;
    }
}
