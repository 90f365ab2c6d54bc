/*
 * Turns each FacturaSuministro into a list row showing code, supplier, date and amount, plus a
 * status icon and text chosen by codigoEstado. getView builds a fresh row on every call and gives
 * the first and last rows their own backgrounds.
 */
package com.selterix.controllers.facturasSuministros;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selterix.R;

import app.core.records.FacturaSuministro;

import java.util.ArrayList;

public class FacturasSuministrosResumenAdapter extends ArrayAdapter<FacturaSuministro> {

    private final Context context;
    /**
     * The same list handed to the superclass, so the rows getView reads are whatever the activity
     * has put into that list.
     */
    private ArrayList<FacturaSuministro> facturas;

    public FacturasSuministrosResumenAdapter(Context context, ArrayList<FacturaSuministro> values){
        super(context, R.layout.li_facturas_suministros_resumen, values);
        this.context= context;
        facturas = values;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        try {
            //Se obtiene el inflador
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // convertView is overwritten, so recycled rows are never reused. It then holds the
                // new row, so the catch path returns that row partly filled if a later step
                // throws.
                View rowView = convertView = inflater.inflate(R.layout.li_facturas_suministros_resumen, parent, false);

            //Cambiar el fondo del primer y último listview
            if (position == 0) {
                // Because of the else-if, a one-item list gets only the rounded top: at position 0
                // with size 1 the footer branch is skipped and the separator line stays visible.
                rowView.findViewById(R.id.clfsr).setBackgroundResource(R.drawable.rectangle_row_rounded_top);
            } else if (position == (facturas.size() - 1)) {
                rowView.findViewById(R.id.clfsr).setBackgroundResource(R.drawable.rectangle_row_footer);
                rowView.findViewById(R.id.view_linea).setVisibility(View.GONE);
            }
                //Se hace referencia con cada uno de los datos
                TextView codigoView = (TextView) rowView.findViewById(R.id.tvFacturaSuministrosCodigo);
                codigoView.setText(facturas.get(position).codigo);

                TextView proveedorView = (TextView) rowView.findViewById(R.id.tvFacturaSuministrosProveedor);
                proveedorView.setText(facturas.get(position).proveedor);

                TextView fechaView = (TextView) rowView.findViewById(R.id.tvFacturaSuministrosFecha);
                fechaView.setText(facturas.get(position).fecha);

                TextView importeView = (TextView) rowView.findViewById(R.id.tvFacturaSuministrosImporte);
                // A null importe is formatted as "null€".
                importeView.setText(String.format("%s€", facturas.get(position).importe));


                ImageView ivestado = (ImageView) rowView.findViewById(R.id.ivestado);
                TextView tvestado = (TextView) rowView.findViewById(R.id.tvestado);

                // "0" hides the status, "1" shows the green icon with state and state date, and
                // any other code shows the orange icon with state and pending amount. A null code
                // throws here and ends in the catch.
                switch(facturas.get(position).codigoEstado) {
                    case "0":

                        ivestado.setVisibility(View.INVISIBLE);
                        tvestado.setVisibility(View.INVISIBLE);
                        break;

                    case "1":
                        ivestado.setVisibility(View.VISIBLE);
                        ivestado.setImageResource(R.drawable.ic_check_verde);
                        tvestado.setVisibility(View.VISIBLE);
                        tvestado.setText(String.format("%s %s", facturas.get(position).estado, facturas.get(position).fechaEstado));
                        break;

                    default:

                        ivestado.setVisibility(View.VISIBLE);
                        ivestado.setImageResource(R.drawable.ic_check_naranja);
                        tvestado.setVisibility(View.VISIBLE);
                        tvestado.setText(String.format("%s %s €", facturas.get(position).estado, facturas.get(position).pendienteCobro));
                        break;
                }

            return rowView;
        }catch (Exception e){
            e.printStackTrace();
        }

        return convertView;
    }

}
