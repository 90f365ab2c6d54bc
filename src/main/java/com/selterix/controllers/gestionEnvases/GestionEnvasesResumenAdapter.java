/*
 * Binds Invoice summary records to list rows showing producto, codigo and the entrega, retira and
 * saldo texts. Each call inflates a new row, gives the first row a rounded top and the last a
 * footer with no divider, and greys the balance when saldo is zero. Errors while building a row
 * are logged. The partly built row is returned, or convertView if inflation failed.
 */
package com.selterix.controllers.gestionEnvases;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selterix.R;

import farm.records.Invoice;

import java.util.ArrayList;

public class GestionEnvasesResumenAdapter extends ArrayAdapter<Invoice> {
    private static final String TAG = GestionEnvasesResumenAdapter.class.getName();
    private final Context context;
    /**
     * Read for the last-row check and all row texts. position indexes this list directly, so a
     * list header does not shift it.
     */
    private ArrayList<Invoice> items;

    public GestionEnvasesResumenAdapter(Context context, ArrayList<Invoice> items) {
        super(context, R.layout.li_gestion_envases_resumen, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        try {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row per call means the grey balance colour never needs resetting for rows with
            // a non-zero saldo.
            rowView = inflater.inflate(R.layout.li_gestion_envases_resumen, parent, false);

            // A one-item list is also the last row, so it gets the footer and no divider.
            if (position == 0) {
                rowView.findViewById(R.id.clger).setBackgroundResource(R.drawable.rectangle_row_rounded_top);
            }
            // With a one-item list, this footer background replaces the rounded top set just
            // above.
            if (position == items.size() - 1) {
                rowView.findViewById(R.id.clger).setBackgroundResource(R.drawable.rectangle_row_footer);
                rowView.findViewById(R.id.view_linea).setVisibility(View.GONE);
            }

            ((TextView) rowView.findViewById(R.id.tvgerProducto)).setText(items.get(position).producto);
            ((TextView) rowView.findViewById(R.id.tvgerCodigo)).setText(items.get(position).codigo);
            ((TextView) rowView.findViewById(R.id.tvgerEntregaTexto)).setText(items.get(position).entregaTexto);
            ((TextView) rowView.findViewById(R.id.tvgerRetiraTexto)).setText(items.get(position).retiraTexto);
            ((TextView) rowView.findViewById(R.id.tvgerSaldoTexto)).setText(items.get(position).saldoTexto);

            // Grey out rows with a zero balance
            if (items.get(position).saldo == 0){
                ((TextView) rowView.findViewById(R.id.tvgerSaldoTexto)).setTextColor(Color.parseColor("#FFD7D7D7"));
                ((TextView) rowView.findViewById(R.id.tvgertitulosal)).setTextColor(Color.parseColor("#FFD7D7D7"));
            }

        } catch (Exception e){
            // Any failure, such as a view id missing from the layout, is caught here so one bad
            // row does not stop the list from drawing.
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }

        return rowView;
    }
}
