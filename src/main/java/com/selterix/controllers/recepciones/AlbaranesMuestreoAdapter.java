/*
 * Binds classified delivery-note lines to rows whose layout depends on the mode string fixed at
 * construction. "CLASIFICADO" uses the classified layout, while "VALORADO" and "FACTURADO" use the
 * valued layout and also show an average price, importe divided by pesovalor. After the layout is
 * chosen, the calibre, percentage, quantity, unit and destrio marker are filled the same way for
 * every mode. The last row gets a footer background, and any exception is logged and the row
 * returned as far as it was filled.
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

import farm.records.AlbaranClasificado;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AlbaranesMuestreoAdapter extends ArrayAdapter<AlbaranClasificado> {

    private final Context context;
    private ArrayList<AlbaranClasificado> items;
    /**
     * Read on every getView call to pick the layout; it is never changed after construction.
     */
    private String mode;

    /**
     * Grouping separators, at least one integer digit and exactly two decimals, so 1234.5 prints
     * as "1,234.50" with the default locale's separator symbols.
     */
    private DecimalFormat format = new DecimalFormat("###,##0.00");

    public AlbaranesMuestreoAdapter(Context context, ArrayList<AlbaranClasificado> value, String m){
        super(context, R.layout.li_albaranes_clasificado, value);

        this.context = context;
        this.items = value;
        this.mode = m;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 1. Create inflater
        try {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            switch (mode) {
                case "CLASIFICADO":
                        convertView = inflater.inflate(R.layout.li_albaranes_clasificado, parent, false);
                    break;
                case "VALORADO":
                case "FACTURADO":
                    convertView = inflater.inflate(R.layout.li_albaranes_facturado_valorado, parent, false);
                    // Boxed Double so isNaN and isInfinite can be called; it starts at 0.0 so a
                    // row with no kilos fails the later check and hides the label.
                    Double media = 0.0;
                    TextView tvmediaa = (TextView) convertView.findViewById(R.id.tvmediaa);
                    double total = items.get(position).importe;
                    double kilos = items.get(position).pesovalor;

                    // The kilos > 0 guard keeps the division from running on zero or negative
                    // weight. Example: importe 150.0 and pesovalor 300.0 give 0.5, shown as
                    // "0.50€".
                    if(kilos>0){
                        media =  (total/kilos) ;
                        tvmediaa.setText(format.format(media) + "€");
                    }

                    // The price label stays visible only when the average is positive and finite
                    // and the line is not destrio "1"; in every other case it is removed with
                    // GONE, even if text was already set.
                    if(media > 0 && !media.isNaN() && !media.isInfinite() && !items.get(position).destrio.equals("1") ) {


                    } else {
                        tvmediaa.setVisibility(View.GONE);
                    }
                    break;
            }

            ((TextView) convertView.findViewById(R.id.amcalibre)).setText(items.get(position).calibre);
            ((TextView) convertView.findViewById(R.id.amporcentaje)).setText(items.get(position).porcentajetexto);
            ((TextView) convertView.findViewById(R.id.amcantidad)).setText(items.get(position).cantidad);

            ((TextView) convertView.findViewById(R.id.amunidad)).setText(items.get(position).unidades);

            // INVISIBLE rather than GONE keeps the marker's space, so rows with and without
            // destrio line up.
            if(items.get(position).destrio.equals("1")){
                convertView.findViewById(R.id.amdestrio).setVisibility(View.VISIBLE);
            } else {

                convertView.findViewById(R.id.amdestrio).setVisibility(View.INVISIBLE);
            }

            // Si se trata de la última posición
            if(!items.isEmpty()) {
                // Footer background only on the final position; other rows are newly inflated and
                // keep the default background.
                if (position == items.size() - 1) {
                    (convertView.findViewById(R.id.row)).setBackgroundResource(R.drawable.rectangle_row_footer);
                }
            }

        } catch (Exception e){
            // The exception is logged and the row is returned as far as it was filled.
            Log.e("AlbaranesMuestreoAdapte", e.getMessage());
        }

        return convertView;
    }
}
