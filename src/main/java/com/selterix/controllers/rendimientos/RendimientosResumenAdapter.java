/*
 * Draws each YieldSummary as a li_rendimientos_resumen row. A row shows an image loaded with
 * Picasso, the product name, quantity with unit, amount, area, yield per kilogram and in euros,
 * and a date range. Each figure whose numeric value is zero or less is drawn in a fixed light
 * colour. Rows whose farm is exactly "SIN FINCA" show that text as their title and hide the area,
 * dates and kilogram yield. The euro yield in those rows is made invisible but still keeps its
 * space. Each row is built from a freshly inflated view, so styling never leaks between positions.
 */
package com.selterix.controllers.rendimientos;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selterix.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import farm.records.YieldSummary;
import org.apache.commons.lang3.text.WordUtils;

import java.util.ArrayList;

public class RendimientosResumenAdapter extends ArrayAdapter<YieldSummary> {

    private static final String TAG = RendimientosResumenAdapter.class.getName();

    private final Context context;
    private ArrayList<YieldSummary> rows;

    public RendimientosResumenAdapter(Context context, ArrayList<YieldSummary> itemsArrayList) {

        super(context, R.layout.li_rendimientos_resumen, itemsArrayList);

        this.context = context;
        this.rows = itemsArrayList;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.li_rendimientos_resumen, parent, false);

            // An empty image string skips loading, and the layout's own drawable stays. A null
            // image makes isEmpty throw, which the catch below only logs.
            if (!rows.get(position).image.isEmpty()) {
                RequestCreator request = Picasso.with(getContext()).load(rows.get(position).image);
                // The picture drawable is shown if the load fails. fit and centerInside scale the
                // image to the ImageView's bounds without cropping.
                request.error(R.drawable.picture);
                request.fit();
                request.centerInside();
                request.into((ImageView) convertView.findViewById(R.id.rrivimagen));
            }

            ((TextView) convertView.findViewById(R.id.rrtvRendimientosresumenProducto)).setText(WordUtils.capitalize(rows.get(position).product.toLowerCase()));
            ((TextView) convertView.findViewById(R.id.rrtvrendimientosResumenCantidadTotalTexto)).setText(rows.get(position).totalQuantityText + " " + rows.get(position).unit.toLowerCase() + "  -");
            // Each figure is greyed on its own numeric value, so one row can mix normal and greyed
            // texts.
            if (rows.get(position).totalQuantityValue <= 0) {
                ((TextView) convertView.findViewById(R.id.rrtvrendimientosResumenCantidadTotalTexto)).setTextColor(Color.parseColor("#FFD7D7D7"));
            }

            ((TextView) convertView.findViewById(R.id.rrtvrendimientosresumenImporteTexto)).setText(rows.get(position).amountText);
            if (rows.get(position).amountValue <= 0) {
                ((TextView) convertView.findViewById(R.id.rrtvrendimientosresumenImporteTexto)).setTextColor(Color.parseColor("#FFD7D7D7"));
            }

            ((TextView) convertView.findViewById(R.id.rrtvrendimientosResumenSuperficie)).setText(rows.get(position).area);
            ((TextView) convertView.findViewById(R.id.rrtvRendimientoResumenrendimientoKGTexto1)).setText(rows.get(position).yieldKgText + "  -");
            if (rows.get(position).yieldKgValue <= 0) {
                ((TextView) convertView.findViewById(R.id.rrtvRendimientoResumenrendimientoKGTexto1)).setTextColor(Color.parseColor("#FFD7D7D7"));
            }

            ((TextView) convertView.findViewById(R.id.rrtvrendimientoResumenRendimientoEurosTexto)).setText(rows.get(position).yieldEurosText);
            if (rows.get(position).yieldEurosValue <= 0) {
                ((TextView) convertView.findViewById(R.id.rrtvrendimientoResumenRendimientoEurosTexto)).setTextColor(Color.parseColor("#FFD7D7D7"));
            }

            ((TextView) convertView.findViewById(R.id.rrtvfechainiciofin)).setText(rows.get(position).startDate + " / " + rows.get(position).endDate);
            // The match is exact and case-sensitive, so "Sin finca", which the detail screen uses,
            // would not trigger this branch.
            if (rows.get(position).farm.equals("SIN FINCA")) {
                ((TextView) convertView.findViewById(R.id.rrtvtitulocultivado)).setText(rows.get(position).farm);
                ((TextView) convertView.findViewById(R.id.rrtvrendimientosResumenSuperficie)).setVisibility(View.GONE);
                ((TextView) convertView.findViewById(R.id.rrtvfechainiciofin)).setVisibility(View.GONE);
                ((TextView) convertView.findViewById(R.id.rrtvRendimientoResumenrendimientoKGTexto1)).setVisibility(View.GONE);
                ((TextView) convertView.findViewById(R.id.rrtvrendimientoResumenRendimientoEurosTexto)).setVisibility(View.INVISIBLE);
            }

        } catch (Exception e) {
            // Errors are only logged, and the partly filled row is still returned, so the list
            // keeps one view per position.
            Log.e(TAG, e.getMessage());
        }

        return convertView;
    }
}
