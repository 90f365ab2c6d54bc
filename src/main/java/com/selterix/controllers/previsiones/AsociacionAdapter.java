/*
 * Adapts a list of Treatment records for a list view, binding each record's name into a row and
 * hiding the divider under the last row. The list is held by reference by both the field and the
 * ArrayAdapter base, so the last-row check in getView follows that list's size at bind time.
 */
package com.selterix.controllers.previsiones;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selterix.R;

import farm.records.Treatment;

import java.util.ArrayList;

/**
 * Shows each association's name in the row layout it shares with HorarioAdapter. A new row is
 * inflated on every call, and convertView is not reused.
 */
public class AsociacionAdapter extends ArrayAdapter<Treatment> {
    private final Context context;
    private ArrayList<Treatment> items;
    private static final String TAG = AsociacionAdapter.class.getName();

    public AsociacionAdapter(Context context, ArrayList<Treatment> items) {
        super(context, R.layout.li_previsiones_horario_asociacion, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.li_previsiones_horario_asociacion,
                    parent, false);
            convertView = rowView;
            // Only the final index hides the divider, and INVISIBLE still keeps the divider's
            // space in the layout.
            if (position == items.size()-1){
                rowView.findViewById(R.id.view_linea_horario_asocacion).setVisibility(View.INVISIBLE);
            }

            TextView tvprevisiondia = (TextView) rowView.findViewById(R.id.tvhorario_asociacion);
            tvprevisiondia.setText(items.get(position).getNombre());
            return rowView;
        }catch (Exception e){
            Log.e(TAG,"El error es " + e.getMessage());
        }
        // Reached only after an exception. convertView is the new row if inflation succeeded;
        // otherwise it is the view the list passed in, which may be null.
        return convertView;
    }
}
