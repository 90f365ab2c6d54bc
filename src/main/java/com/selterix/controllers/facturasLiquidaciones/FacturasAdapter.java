/*
 * Binds a list of InvoiceSummary records to rows of the li_facturas_liquidaciones layout. getView
 * builds each row from the item at its position. The first and last rows get the rounded-top and
 * footer backgrounds. Four text fields show code, supplier, date and amount, and the statusCode
 * string picks one of three looks for the status icon and text. The list passed to the constructor
 * is held both by ArrayAdapter and by the items field that getView reads, so both see the same
 * list object.
 */
package com.selterix.controllers.facturasLiquidaciones;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selterix.R;

import farm.records.InvoiceSummary;

import java.util.ArrayList;

public class FacturasAdapter extends ArrayAdapter<InvoiceSummary> {

    private final static String TAG = FacturasAdapter.class.getName();
    private final Context context;
    /**
     * The same list handed to super; getView indexes it directly, so its size decides which row is
     * last.
     */
    private ArrayList<InvoiceSummary> items;

    public FacturasAdapter(Context context, ArrayList<InvoiceSummary> items) {
        super(context, R.layout.li_facturas_liquidaciones, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A new row is inflated on every call instead of reusing convertView, so the
            // background and visibility changes below never carry over from another item.
            convertView = inflater.inflate(R.layout.li_facturas_liquidaciones, parent, false);

            // A one-item list is also the last row, so it gets the footer style and hides its
            // divider.
            if (position == 0)
                convertView.findViewById(R.id.clFLR).setBackgroundResource(R.drawable.rectangle_row_rounded_top);
            // With three items, position 2 is last: it gets the footer background, and its divider
            // view is set to GONE so it takes no space.
            if (position == items.size() - 1) {
                convertView.findViewById(R.id.clFLR).setBackgroundResource(R.drawable.rectangle_row_footer);
                convertView.findViewById(R.id.view_linea).setVisibility(View.GONE);
            }


            ((TextView) convertView.findViewById(R.id.tvFacturasResumenCodigo)).setText(items.get(position).code);
            ((TextView) convertView.findViewById(R.id.tvFacturasResumenProveedor)).setText(items.get(position).supplier);
            ((TextView) convertView.findViewById(R.id.tvFacturasResumenFecha)).setText(items.get(position).date);
            ((TextView) convertView.findViewById(R.id.tvFacturasResumenImporte)).setText(items.get(position).amount + "€");

            final ImageView paid = (ImageView) convertView.findViewById(R.id.ivestado);
            final TextView estado = (TextView) convertView.findViewById(R.id.tvestado);

            // "0" hides the status; "1" shows a green check with the description and payment date.
            // Any other value shows the orange icon and pending-amount text.
            switch (items.get(position).statusCode) {
                case "0" :      paid.setVisibility(View.INVISIBLE);
                                estado.setVisibility(View.INVISIBLE);
                    break;
                case "1" :      paid.setVisibility(View.VISIBLE);
                                paid.setImageResource(R.drawable.ic_check_verde);
                                estado.setVisibility(View.VISIBLE);
                                estado.setText(String.format("%s %s", items.get(position).status, items.get(position).statusDate));
                    break;
                default:        paid.setVisibility(View.VISIBLE);
                                paid.setImageResource(R.drawable.ic_check_naranja);
                                estado.setVisibility(View.VISIBLE);
                                estado.setText(String.format("%s %s €", items.get(position).status, items.get(position).pending));
                    break;
            }

        } catch (Exception e) {
            // The exception is logged and the row is still returned, partly filled if the failure
            // came after inflation; if inflation itself failed, the incoming convertView is
            // returned.
            Log.e(TAG, String.valueOf(e.getMessage()), e);
        }
        return convertView;
    }
}
