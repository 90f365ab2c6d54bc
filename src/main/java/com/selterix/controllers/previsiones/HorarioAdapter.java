/*
 * Adapts Area records the way AsociacionAdapter adapts Treatment records, using the same row
 * layout: each row shows the area's name, and the last row hides its divider.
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

import farm.records.Area;

import java.util.ArrayList;

public class HorarioAdapter extends ArrayAdapter<Area> {
    private final Context context;
    private ArrayList<Area> items;
    /**
     * The tag comes from PrevisionesHorarioActivity, so this adapter's errors are logged under
     * that class name.
     */
    private static final String TAG = PrevisionesHorarioActivity.class.getName();

    public HorarioAdapter(Context context, ArrayList<Area> items) {
        super(context, R.layout.li_previsiones_horario_asociacion, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try{
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.li_previsiones_horario_asociacion,
                    parent, false);
            convertView = rowView;

            // size()-1 selects the final row. INVISIBLE hides the line but keeps its space.
            if (position == items.size()-1){
                rowView.findViewById(R.id.view_linea_horario_asocacion).setVisibility(View.INVISIBLE);
            }
            TextView tvprevisiondia = (TextView) rowView.findViewById(R.id.tvhorario_asociacion);
            tvprevisiondia.setText(items.get(position).getName());
            return rowView;
        }catch (Exception e){
            Log.e(TAG, "El error es " + e.getMessage());
        }
        // Fallback after an exception: the new row if inflation finished, or else the caller's
        // convertView.
        return convertView;
    }
}
