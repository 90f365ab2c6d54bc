package com.selterix.controllers.facturasSuministros;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selterix.R;

import app.core.records.AlbaranResumen;

import java.util.ArrayList;

/**
 * Rows for AlbaranResumen records. The first row gets a rounded top, and the last row gets a footer
 * with no separator line.
 */
public class SuministrosAdapter extends ArrayAdapter<AlbaranResumen>{
    private static final String TAG = SuministrosAdapter.class.getName();
    private ArrayList<AlbaranResumen> suministros;
    private final Context context;

    public SuministrosAdapter(Context context, ArrayList<AlbaranResumen> values){
        super(context, R.layout.li_suministros, values);
        this.context= context;
        suministros = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        try{
            //Se obtiene el inflador
            LayoutInflater inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call, and convertView is not reused.
            View rowView = convertView = inflater.inflate(R.layout.li_suministros, parent, false);

            //Cambiar el fondo del primer y último listview
            if(position==0){
                // A single item is also the last, so the footer style below applies to it.
                rowView.findViewById(R.id.clsr).setBackgroundResource(R.drawable.rectangle_row_rounded_top);
            }
            if(position == (suministros.size()-1)){
                rowView.findViewById(R.id.clsr).setBackgroundResource(R.drawable.rectangle_row_footer);
                rowView.findViewById(R.id.view_linea).setVisibility(View.GONE);
            }

            //Se referencia en cada una de las vistas la información del suministro
            TextView codigoView = (TextView) rowView.findViewById(R.id.tvCodigo);
            // For example, serie "A" and numero "15" show "A/15".
            codigoView.setText(suministros.get(position).serie +"/"+suministros.get(position).numero);

            TextView proveedorView = (TextView) rowView.findViewById(R.id.tvProveedor);
            proveedorView.setText(suministros.get(position).proveedor);

            TextView fechaView = (TextView) rowView.findViewById(R.id.tvFecha);
            fechaView.setText(suministros.get(position).fecha);

            TextView importeView = (TextView) rowView.findViewById(R.id.tvImporte);
            importeView.setText(suministros.get(position).importe+"€");


            return rowView;
        }catch (Exception e){
            Log.e(TAG,e.getMessage());
            e.printStackTrace();
        }

        // Reached only after an exception. It holds the freshly inflated row if inflation
        // succeeded, otherwise the view passed in.
        return convertView;
    }


}
