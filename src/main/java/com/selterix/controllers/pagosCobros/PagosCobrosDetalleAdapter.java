/*
 * Turns each Product into one row of a payments and collections detail list, showing its date,
 * series, amount, pending amount and client code. The first row gets a rounded-top background. The
 * last row gets a footer background and has no divider line. Any failure while filling a row is
 * logged, and the row is still returned.
 */
package com.selterix.controllers.pagosCobros;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selterix.R;

import farm.records.Product;

import java.util.ArrayList;

/**
 * Row positions map directly onto indices of items. That list is the same one passed to the
 * ArrayAdapter superclass, so getCount and getView agree on its size.
 */
public class PagosCobrosDetalleAdapter extends  ArrayAdapter<Product> {
        private static final String TAG = PagosCobrosDetalleAdapter.class.getName();
        private final Context context;
        private ArrayList<Product> items;

        /**
         * The _dateRange argument is accepted but not stored.
         */
        public PagosCobrosDetalleAdapter (Context _context, ArrayList<Product> _items , String _dateRange)  {
            super(_context, R.layout.li_pagos_cobros_detalle, _items);
            context = _context;
            items = _items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)  {
            View rowView = convertView;
            try {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A fresh row is inflated on every call. The background and divider changes below
                // therefore never carry over from a row that showed a different position.
                rowView = inflater.inflate(R.layout.li_pagos_cobros_detalle, parent, false);

                // Position 0 and the last position are checked separately, so a one-row list gets
                // the footer shape and hides its divider.
                if(position==0)
                    rowView.findViewById(R.id.clPCD).setBackgroundResource(R.drawable.rectangle_row_rounded_top);
                if(position == items.size() - 1) {
                    rowView.findViewById(R.id.clPCD).setBackgroundResource(R.drawable.rectangle_row_footer);
                    rowView.findViewById(R.id.view_linea).setVisibility(View.GONE);
                }

                TextView tvFecha = rowView.findViewById(R.id.tvDetalleDocumentoFecha);
                // WordUtils.capitalize uppercases the first letter of each whitespace-separated
                // word and leaves the rest as it is, so "lunes 3 marzo" becomes "Lunes 3 Marzo".
                tvFecha.setText(org.apache.commons.lang3.text.WordUtils.capitalize(items.get(position).fecha));

                TextView tvTitulo = rowView.findViewById(R.id.tvDetalleDocumentoSerie);
                tvTitulo.setText(items.get(position).serie);

                TextView tvImporte = rowView.findViewById(R.id.tvDetalleDocumentoImporte);
                // The amount is shown as the raw field with the euro sign appended; nothing here
                // formats the number.
                tvImporte.setText(items.get(position).importe + "€");

                TextView tvPendiente = rowView.findViewById(R.id.tvDetalleDocumentoPendiente);
                tvPendiente.setText(items.get(position).pendienteTexto + "€");

                // Hidden with INVISIBLE, not GONE, so the row layout keeps its space. This happens
                // only when pendienteValor is exactly 0.0.
                if(items.get(position).pendienteValor== 0.0)
                    tvPendiente.setVisibility(View.INVISIBLE);

                TextView tvProveedorCount = rowView.findViewById(R.id.tvProveedor);
                tvProveedorCount.setText(items.get(position).clienteCodigo);
            }
            catch(Exception e){
                // Because the exception is caught here, a row that fails partway is still
                // returned, with whatever fields were set before the failure.
                Log.e(TAG, e.getMessage());
                e.printStackTrace();
            }
            return rowView;
        }
}
