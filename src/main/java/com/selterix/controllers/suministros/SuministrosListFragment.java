/*
 * Builds one row of the li_suministros layout for each Albaran, showing its number, supplier, date
 * and total with a euro sign. The row's position chooses its background: the first row gets a
 * rounded top and the last row gets a footer with its divider line hidden. The adapter keeps the
 * same list it was given, so items added to that list appear when the list is drawn again.
 */
package com.selterix.controllers.suministros;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selterix.R;

import farm.records.Albaran;

import java.util.ArrayList;

public class SuministrosListFragment extends ArrayAdapter<Albaran> {
    private static final String TAG = SuministrosListFragment.class.getName();
    private final Context context;
    private ArrayList<Albaran> items;

    public SuministrosListFragment(Context context, ArrayList<Albaran> items) {
        super(context, R.layout.li_suministros, items);
        this.context = context;
        this.items = items;
     }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       View rowView = convertView;
       try {
           LayoutInflater inflater = (LayoutInflater) context
                   .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           rowView = inflater.inflate(R.layout.li_suministros,
                   parent, false);
           // With a single row, position 0 is also the last position, so only the top background
           // applies and the divider line stays visible.
           if(position == 0) {
               rowView.findViewById(R.id.clsr).setBackgroundResource(R.drawable.rectangle_row_rounded_top);
           } else if(position == items.size()-1) {
               rowView.findViewById(R.id.clsr).setBackgroundResource(R.drawable.rectangle_row_footer);
               rowView.findViewById(R.id.view_linea).setVisibility(View.GONE);
           }
           ((TextView)rowView.findViewById(R.id.tvCodigo)).setText(items.get(position).numero);
           ((TextView)rowView.findViewById(R.id.tvProveedor)).setText(items.get(position).proveedor);
           ((TextView)rowView.findViewById(R.id.tvFecha)).setText(items.get(position).fecha);
           ((TextView)rowView.findViewById(R.id.tvImporte)).setText(items.get(position).total + "€");
       }
       catch (Exception e){
           Log.e(TAG, e.getMessage());
           e.printStackTrace();
       }
        return rowView;
    }


}
