/*
 * Renders one summary row per Location: the capitalised name, the identifier and the balance in
 * euros. Each call inflates a fresh row and gives the first and last positions the card's top and
 * footer backgrounds. It hides the identifier when that field is empty, and exceptions while
 * filling the row are logged while the row is still returned.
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

import farm.records.Location;

import java.util.ArrayList;

/**
 * Clase adaptar para la lista del resumen de cuentas contables de un socio.
 */
public class CuentasContablesResumenAdapter extends ArrayAdapter<Location> {
    private static final String TAG = CuentasContablesResumenAdapter.class.getName();
    private final Context context;
    private ArrayList<Location> items;


    public CuentasContablesResumenAdapter(Context context, ArrayList<Location> items) {
        // The list passed in is the activity's own items, so the count ArrayAdapter reports
        // matches the positions read here.
        super(context, R.layout.li_cuentas_contables_resumen, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.li_cuentas_contables_resumen, parent, false);

            if (position == 0) {
                convertView.findViewById(R.id.clccr).setBackgroundResource(R.drawable.rectangle_row_rounded_top);
            }
            // With a single socio both checks match, and the footer background, applied second, is
            // the one kept.
            if (position == (items.size() - 1)) {
                convertView.findViewById(R.id.clccr).setBackgroundResource(R.drawable.rectangle_row_footer);
                convertView.findViewById(R.id.view_linea).setVisibility(View.GONE);
            }
            ((TextView) convertView.findViewById(R.id.tvCCSociosNombre)).setText(org.apache.commons.lang3.text.WordUtils.capitalize(items.get(position).nombre.toLowerCase()));
            ((TextView) convertView.findViewById(R.id.tvCCSociosIdentificador)).setText(items.get(position).identificador);
            // An empty identificador hides its TextView so that it takes no space in the row.
            if (items.get(position).identificador.isEmpty()){
                ((TextView) convertView.findViewById(R.id.tvCCSociosIdentificador)).setVisibility(View.GONE);
            }
            ((TextView) convertView.findViewById(R.id.tvCCSociosSaldo)).setText(items.get(position).saldo + "€");

        } catch (Exception e) {
            // A failure leaves any field not yet set at its layout value.
            Log.e(TAG,e.getMessage());
            e.printStackTrace();
        }
        return convertView;
    }

}
