/*
 * Adapter that renders each Person as a list row showing its producto and an "Envases por palets"
 * line with its envasesPorPalet, with the row image hidden.
 */
package com.selterix.controllers.EnvasesLeyenda;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selterix.R;

import farm.records.Person;

import java.util.ArrayList;

public class EnvasesAdapter extends ArrayAdapter<Person> {

    private final Context context;
    private ArrayList<Person> envases;

    public EnvasesAdapter(Context context, ArrayList<Person> envases) {
        // getView inflates its own layout, so the resource id given here is not used for the rows
        // it builds.
        super(context, R.layout.li_actividad_resumen_entrada, envases);
        this.context = context;
        this.envases = envases;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call and the recycled view argument is overwritten,
            // so rows are never reused.
            view = inflater.inflate(R.layout.li_albaranes_resumen, parent, false);
            TextView nombreProducto = view.findViewById(R.id.tvalbaranproducto);
            nombreProducto.setText(envases.get(position).producto);

            TextView envasesText = view.findViewById(R.id.tvalbarandescripcion);

            // String concatenation prints a null envasesPorPalet as "null".
            String albaranText = "Envases por palets "+envases.get(position).envasesPorPalet;

            envasesText.setText(albaranText);
            ImageView albaranImagen = view.findViewById(R.id.ivalbaranimagen);
            albaranImagen.setVisibility(View.GONE);
        }catch(Exception e){

        }
        // Errors are swallowed: the result is the freshly inflated row if inflation succeeded, or
        // otherwise the recycled view passed in, which may be null.
        return view;
    }
}
