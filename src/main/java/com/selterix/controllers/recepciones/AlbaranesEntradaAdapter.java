/*
 * Binds each AlbaranEntrada in the list to a row showing its article, unit, quantity per
 * container, time and total quantity, and gives the last row a footer background. The list passed
 * to the constructor is both the ArrayAdapter's data and the list that getView reads, so both must
 * stay the same list. Every call inflates a new row and never reuses the recycled one. An
 * exception while filling is logged, and the row is returned as far as it was filled.
 */
package com.selterix.controllers.recepciones;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selterix.R;

import farm.records.AlbaranEntrada;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;

import java.util.ArrayList;

public class AlbaranesEntradaAdapter extends ArrayAdapter<AlbaranEntrada> {

    private final Context context;
    /**
     * Same list object as the one handed to the superclass, so getView and the base adapter's
     * count agree on positions.
     */
    private ArrayList<AlbaranEntrada> items;

    public AlbaranesEntradaAdapter(Context context, ArrayList<AlbaranEntrada> value) {
        super(context, R.layout.li_albaranes_entrada, value);

        this.context = context;
        this.items = value;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 1. Create inflater
        try {

            // attachToRoot is false so the ListView adds the row itself; the recycled convertView
            // passed in is replaced, not reused.
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.li_albaranes_entrada, parent, false);

            // A null tipoEnvase leaves the container type empty; the other fields are still filled.
            String tipoEnvase = StringUtils.lowerCase(items.get(position).articulo);
            TextView tipoEnv = ((TextView) convertView.findViewById(R.id.aetipoEnvase));
            // The text is lowercased first and then each word is capitalized, so "CAJA GRANDE"
            // becomes "Caja Grande".
            tipoEnv.setText(WordUtils.capitalize(tipoEnvase));

            // The unit is not lowercased first, so only first letters change: "kg" becomes "Kg"
            // but "KG" stays "KG".
            String unidad = items.get(position).unidadesMedida;
            ((TextView) convertView.findViewById(R.id.aeunidad)).setText(WordUtils.capitalize(unidad));

            ((TextView) convertView.findViewById(R.id.aecantidaPorEnvase)).setText(items.get(position).lineaCantidadTexto + " x " + items.get(position).mediaTexto);

            ((TextView) convertView.findViewById(R.id.aehora)).setText(items.get(position).horaTexto + "h");

            ((TextView) convertView.findViewById(R.id.aecantidad)).setText(items.get(position).cantidadTexto);

            // Si se trata de la última posición
            if (!items.isEmpty()) {
                // Only the row at size - 1 gets the footer drawable; because each row is freshly
                // inflated, every other row keeps the layout's default background.
                if (position == items.size() - 1) {
                    (convertView.findViewById(R.id.row)).setBackgroundResource(R.drawable.rectangle_row_footer);
                }
            }

        } catch (Exception e) {
            // Logging here means a bad item shows as a partly filled row instead of crashing the
            // list.
            Log.e("AlbaranesEntradaAdapter", "Error filling row at position " + position, e);
        }

        return convertView;
    }
}
