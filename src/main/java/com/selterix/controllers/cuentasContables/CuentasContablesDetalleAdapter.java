/*
 * Turns each Address of the detail list into a movement row showing the concept, a reformatted
 * date and one non-zero amount. getView inflates a new row for every position and styles the first
 * and last rows as the rounded top and the footer of the card. It then reprints the stored
 * timestamp and chooses between haber and debe. Any failure while filling a row is logged, and the
 * row is returned as far as it got.
 */
package com.selterix.controllers.cuentasContables;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selterix.R;

import farm.records.Address;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Clase adaptar para la lista del movimiento de las cuentas contable de un socio
 */
public class CuentasContablesDetalleAdapter extends ArrayAdapter<Address> {
    private final Context context;
    /**
     * This is the same list the activity fills; the positions here exclude the list header, which
     * ListView offsets itself.
     */
    private ArrayList<Address> items;


    public CuentasContablesDetalleAdapter(Context context, ArrayList<Address> items) {
        super(context, R.layout.li_cuentas_contables_detalle, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh inflate on every call means the background and divider set below always
            // start from the layout defaults.
            convertView = inflater.inflate(R.layout.li_cuentas_contables_detalle, parent, false);


            if (position == 0) {
                convertView.findViewById(R.id.clcca).setBackgroundResource(R.drawable.rectangle_row_rounded_top);
            }
            // This check runs after the first-row case, so with a single movement the footer
            // background is the one kept and the divider is hidden.
            if (position == (items.size() - 1)) {
                convertView.findViewById(R.id.clcca).setBackgroundResource(R.drawable.rectangle_row_footer);
                convertView.findViewById(R.id.view_linea).setVisibility(View.GONE);
            }


            // The stored fecha must match this pattern. It is reprinted as the day, the word de,
            // the month name in the device locale and the year.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            Date d = formatter.parse((items.get(position).fecha));

            SimpleDateFormat s = new SimpleDateFormat("dd 'de' MMMM yyyy");
            String fecha = s.format(d);

            ((TextView) convertView.findViewById(R.id.tvCCNombre)).setText(org.apache.commons.lang3.text.WordUtils.capitalize(items.get(position).concepto.toLowerCase()));
            ((TextView) convertView.findViewById(R.id.tvCCCuenta)).setText(fecha);
            try {
                // Se muestra el haber si no es cero; si no, el debe
                float haber = Float.parseFloat(items.get(position).haber);
                float debe = Float.parseFloat(items.get(position).debe);
                // For haber "0" and debe "12.50" the row shows 12.50€, using the text as received;
                // when both are zero, the amount keeps its layout default.
                if (haber != 0) {
                    ((TextView) convertView.findViewById(R.id.tvCCSaldo)).setText( items.get(position).haber + "€");
                } else if (debe != 0) {
                    ((TextView) convertView.findViewById(R.id.tvCCSaldo)).setText( items.get(position).debe + "€");
                }
            } catch (Exception ex1) {
                // A missing or non-numeric amount lands here after the date and concept are
                // already set, so only the amount is left unfilled.
                Log.e("ERROR...",ex1.getMessage());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
