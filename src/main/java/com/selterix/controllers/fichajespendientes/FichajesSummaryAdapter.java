package com.selterix.controllers.fichajespendientes;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selterix.R;

import farm.records.Item;

import java.util.ArrayList;

/**
 * Responsable de inflar el view y repeticion del array.
 */
public class FichajesSummaryAdapter extends ArrayAdapter<Item> {

    private ArrayList<Item> items;
    private final Context context;

    public FichajesSummaryAdapter(Context context, ArrayList<Item> items) {
        // This layout id is not used for rows, because getView inflates its own layout.
        super(context, R.layout.li_fichajes_mes, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.li_fichajes_pendientes_resumen, parent, false);

            // The first row gets a rounded top. The last row hides the divider and uses the footer
            // background. A single row is also the last, so it gets the footer.
            if(position==0){
                rowView.findViewById(R.id.row).setBackgroundResource(R.drawable.rectangle_row_rounded_top);
            }
            if(position==(items.size()-1)){
                    rowView.findViewById(R.id.view_linea).setVisibility(View.INVISIBLE);
                rowView.findViewById(R.id.row).setBackgroundResource(R.drawable.rectangle_row_footer);
            }else{
                rowView.findViewById(R.id.view_linea).setVisibility(View.VISIBLE);
            }
            ((TextView) rowView.findViewById(R.id.tvfpdia)).setText(items.get(position).dia);
            ((TextView) rowView.findViewById(R.id.tvfpfecha)).setText(items.get(position).fecha);
        } catch (Exception e) {
            Log.e("FichaPendiRAdapter", e.getMessage());
        }
        return rowView;
    }
}
