/*
 * Binds Worker records to list rows that show three text fields: entregaTexto, retiraTexto and
 * fecha. Each call inflates a fresh row and styles it by position: the first row gets a rounded
 * top, and the last gets a footer background with its divider hidden. Any exception while building
 * a row is logged. The row built so far is returned, or convertView if inflation itself failed.
 */
package com.selterix.controllers.gestionEnvases;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selterix.R;

import farm.records.Worker;

import java.util.ArrayList;

public class GestionEnvasesExtractoAdapter extends ArrayAdapter<Worker> {
    private static final String TAG = GestionEnvasesExtractoAdapter.class.getName();
    private final Context context;
    /**
     * Read for the size check that picks the last row and for each row's texts.
     */
    private ArrayList<Worker> items;

    public GestionEnvasesExtractoAdapter(Context context, ArrayList<Worker> items) {
        super(context, R.layout.li_gestion_envases_extracto, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Kept only as the fallback return value. It is replaced by a freshly inflated row, so no
        // styling from a recycled row carries over.
        View rowView = convertView;

        try {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.li_gestion_envases_extracto, parent, false);

            // A single item is also the last, so that row gets the footer styling.
            if (position == 0) {
                rowView.findViewById(R.id.clgee).setBackgroundResource(R.drawable.rectangle_row_rounded_top);
            }
            if (position == items.size() - 1) {
                rowView.findViewById(R.id.clgee).setBackgroundResource(R.drawable.rectangle_row_footer);
                rowView.findViewById(R.id.view_linea).setVisibility(View.GONE);
            }

            ((TextView) rowView.findViewById(R.id.tvgeeEntregaTexto)).setText(items.get(position).entregaTexto);
            ((TextView) rowView.findViewById(R.id.tvgeeRetiraTexto)).setText(items.get(position).retiraTexto);
            ((TextView) rowView.findViewById(R.id.tvgeeFecha)).setText(items.get(position).fecha);

        } catch (Exception e){
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }

        return rowView;
    }
}
