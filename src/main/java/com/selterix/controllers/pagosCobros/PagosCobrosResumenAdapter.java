/*
 * Binds each Shipment to a li_pagos_cobros_resumen row that shows the provider name, the
 * identifier, and the payment and charge texts with a euro sign. The first row gets a rounded-top
 * background, and the last row gets a footer background with its divider hidden. An amount text
 * turns light grey when its numeric value is exactly zero. The provider name is lower-cased and
 * then capitalised word by word, and a null name shows as empty. Any exception during binding is
 * logged, and the partly filled row is still returned.
 */
package com.selterix.controllers.pagosCobros;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selterix.R;

import farm.records.Shipment;

import java.util.ArrayList;

public class PagosCobrosResumenAdapter extends ArrayAdapter<Shipment> {



private static final String TAG = PagosCobrosResumenAdapter.class.getName();
    private final Context context;
    private ArrayList<Shipment> items;



    public PagosCobrosResumenAdapter(Context context,
                               ArrayList<Shipment> items){
        // The same list backs ArrayAdapter's count, so the positions passed to getView index items
        // directly.
        super(context, R.layout.li_pagos_cobros_resumen, items);
        this.context = context;
        this.items = items;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try{
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call and any recycled convertView is discarded, so
            // backgrounds, hidden dividers and grey text set for another position never carry
            // over.
            convertView = inflater.inflate(R.layout.li_pagos_cobros_resumen, parent, false);


            // Position 0 and the last position are checked separately, so a one-row list gets
            // the footer shape and hides its divider.
            if(position == 0) {

                convertView.findViewById(R.id.clpcr).setBackgroundResource(R.drawable.rectangle_row_rounded_top);
            }
            if(position == items.size()-1) {// last positions

                convertView.findViewById(R.id.clpcr).setBackgroundResource(R.drawable.rectangle_row_footer);
                convertView.findViewById(R.id.view_linea).setVisibility(View.GONE);
            }

            ((TextView)convertView.findViewById(R.id.tvpcrDocumentoPagoProveedorNombre)).
                    setText(items.get(position).proveedorNombre == null ? "" : org.apache.commons.lang3.text.WordUtils.capitalize(items.get(position).proveedorNombre.toLowerCase()));

            ((TextView)convertView.findViewById(R.id.tvpcrDocumentoPagoProveedorCodigo)).
                    setText(items.get(position).identificador);

            ((TextView)convertView.findViewById(R.id.tvprDocumentoPagoImporteTotalTexto)).
                    setText(items.get(position).pagoTexto + "€");

            // The grey colour follows pagoValor, not the pagoTexto shown above.
            if(items.get(position).pagoValor == 0.00){
                ((TextView)convertView.findViewById(R.id.tvprDocumentoPagoImporteTotalTexto)).setTextColor(Color.parseColor("#FFD7D7D7"));
                }

            ((TextView)convertView.findViewById(R.id.tvpcrDocumentoCobroImporteTotalTexto)).
                    setText(items.get(position).cobroTexto + "€");

            // Likewise this colour follows cobroValor, not the cobroTexto.
            if(items.get(position).cobroValor == 0.00){
                ((TextView)convertView.findViewById(R.id.tvpcrDocumentoCobroImporteTotalTexto)).setTextColor(Color.parseColor("#FFD7D7D7"));
            }

        }catch (Exception e){
            // Any failure leaves the row with whatever was set before it.
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
        // If inflation itself failed, convertView is still the argument passed in, which may be
        // null or a recycled row.
        return convertView;
    }
}
