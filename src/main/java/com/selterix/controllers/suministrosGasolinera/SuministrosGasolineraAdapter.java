/*
 * Turns each Warehouse record of a list into one supply row with its number, supplier, date and
 * amount followed by a euro sign. The first row gets a rounded top, and the last row gets a footer
 * background with its divider line hidden. Every call inflates a fresh row, and any exception
 * while binding is logged and printed before the view is returned.
 */
package com.selterix.controllers.suministrosGasolinera;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selterix.R;

import farm.records.Warehouse;

import java.util.ArrayList;

public class SuministrosGasolineraAdapter extends ArrayAdapter<Warehouse> {

    private static final String TAG = SuministrosGasolineraAdapter.class.getName();

    private final Context context;

    private ArrayList<Warehouse> items;

    public SuministrosGasolineraAdapter(Context context, ArrayList<Warehouse> list) {
        super(context, R.layout.li_suministros, list);
        this.context = context;
        // The adapter keeps the caller's list itself, so getView indexes the same records the
        // activity fills.
        this.items = list;
    }

    @Override
    public View getView(int p_int, View view, ViewGroup parent) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Recycled views are never reused, because backgrounds and the divider are only set at
            // the edge positions and never reset, so a recycled row could keep footer styling at
            // another position.
            view = inflater.inflate(R.layout.li_suministros, parent, false);

            // Positions exclude the list header. A single row is also the last, so it gets the
            // footer style.
            if (p_int == 0)
                view.findViewById(R.id.clsr).setBackgroundResource(R.drawable.rectangle_row_rounded_top);
            // With three items only position 2 matches, since size minus one is 2.
            if (p_int==(items.size()-1)) {
                view.findViewById(R.id.clsr).setBackgroundResource(R.drawable.rectangle_row_footer);
                view.findViewById(R.id.view_linea).setVisibility(View.GONE);
            }

            ((TextView)view.findViewById(R.id.tvCodigo)).setText(items.get(p_int).numero);
            ((TextView)view.findViewById(R.id.tvProveedor)).setText(items.get(p_int).proveedor);
            ((TextView)view.findViewById(R.id.tvFecha)).setText(items.get(p_int).fecha);
            ((TextView)view.findViewById(R.id.tvImporte)).setText(items.get(p_int).totalTexto + "€");

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
        return view;
    }
}
