/*
 * Renders each Customer from the auction-dates query as a row showing its fechaTexto. Beneath that
 * goes text built from fechaValor by TimeUtils.getRelativeTimeWithWeeks. Rows are inflated fresh
 * on every call. The first and last positions of fechas get the top and footer backgrounds, and
 * the last also loses its divider line.
 */
package com.selterix.controllers.subastasPrecios;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selterix.R;
import com.selterix.commons.utils.TimeUtils;

import farm.records.Customer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * SubastasPreciosFechasAdapter tiene la función de coger el arreglo de fechas de subastas y dibujarlas en una lista
 * utilizando el li_subastas_precios como prototipo
 */
public class SubastasPreciosFechasAdapter extends ArrayAdapter < Customer > {

    private final Context context;
    private ArrayList < Customer > fechas;


    public SubastasPreciosFechasAdapter(Context context, ArrayList < Customer > values) {
        super(context, R.layout.li_subastas_precios, values);
        this.context = context;
        this.fechas = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is overwritten by the inflation below, so recycled rows are not reused.
        View rowView = convertView;

        try {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.li_subastas_precios, parent, false);

            // Positions count dates only, not the activity's header: with two dates, 0 gets the
            // top and 1 the footer, while a single date takes only the top style.
            if (position == 0) {
                rowView.findViewById(R.id.clSubprec).setBackgroundResource(R.drawable.rectangle_row_rounded_top);
            } else {
                if (position == (fechas.size() - 1)) {
                    rowView.findViewById(R.id.clSubprec).setBackgroundResource(R.drawable.rectangle_row_footer);
                    rowView.findViewById(R.id.view_linea).setVisibility(View.GONE);
                }
            }

            TextView fechaTexto = (TextView) rowView.findViewById(R.id.tvsubastaPreciosFechaTexto);
            fechaTexto.setText(fechas.get(position).fechaTexto);

            // fechaValor must match "yyyy-MM-dd HH:mm:ss". A parse failure is caught and leaves the
            // value text as inflated.
            long fechaValor = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(fechas.get(position).fechaValor).getTime();
            // The parse uses the default time zone, and getContext() returns the context given to
            // the superclass.
            String fechaSubastasPrecios = TimeUtils.getRelativeTimeWithWeeks(fechaValor, getContext());
            TextView fechaTextoValor = (TextView) rowView.findViewById(R.id.tvsubastaPreciosFechaValor);
            fechaTextoValor.setText(fechaSubastasPrecios);

        } catch (Exception e) {
            // The row is returned even after a failure, because it was inflated before any field
            // was read.
            e.printStackTrace();
        }

        return rowView;
    }


}
