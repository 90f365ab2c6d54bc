/*
 * Renders each SubastaPrecioDia as a row showing the product name in title case, the quantity with
 * its unit, and the lowest, average and highest prices with a euro sign. getView inflates a fresh
 * row on each call. The first and last positions of productos are styled as the top and bottom of
 * a rounded block.
 */
package com.selterix.controllers.subastasPrecios;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selterix.R;

import org.apache.commons.lang3.text.WordUtils;
import farm.records.SubastaPrecioDia;

import java.util.ArrayList;

/**
 * SubastasPreciosDiaProductoAdapter tiene la función de coger el arreglo de precios por producto y dibujarlos en una lista
 * utilizando el li_subastas_precios_dia_producto como prototipo
 */
public class SubastasPreciosDiaProductoAdapter extends ArrayAdapter < SubastaPrecioDia > {

    private final Context context;
    /**
     * The same list given to the superclass; getView reads it by position and uses its size to
     * find the last row.
     */
    private ArrayList < SubastaPrecioDia > productos;


    public SubastasPreciosDiaProductoAdapter(Context context, ArrayList < SubastaPrecioDia > values) {
        super(context, R.layout.li_subastas_precios_dia_producto, values);
        this.context = context;
        this.productos = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is overwritten by the inflation below, so rows are never recycled.
        View rowView = convertView;

        try {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.li_subastas_precios_dia_producto, parent, false);

            // With three products, 0 gets the rounded top, 1 keeps the layout default, and 2 gets
            // the footer with its divider hidden. A single product takes only the top branch, so
            // it never gets the footer style.
            if (position == 0) {
                rowView.findViewById(R.id.clSubprecdia).setBackgroundResource(R.drawable.rectangle_row_rounded_top);
            } else {
                if (position == (productos.size() - 1)) {
                    rowView.findViewById(R.id.clSubprecdia).setBackgroundResource(R.drawable.rectangle_row_footer);
                    rowView.findViewById(R.id.view_linea).setVisibility(View.GONE);
                }
            }

            TextView productoTexto = (TextView) rowView.findViewById(R.id.tvSubastaPreciosDiaProducto);
            // Lowercasing, then WordUtils.capitalize, turns "TOMATE CHERRY" into "Tomate Cherry".
            String producto = productos.get(position).producto.toLowerCase();
            productoTexto.setText(WordUtils.capitalize(producto));

            TextView cantidad = (TextView) rowView.findViewById(R.id.tvSubastaPreciosDiaCantidad);
            cantidad.setText(productos.get(position).cantidad +""+ productos.get(position).medida.toLowerCase());

            TextView precioMenor = (TextView) rowView.findViewById(R.id.tvsubastaPreciosDiaPrecioMenor);
            precioMenor.setText(productos.get(position).precioMenor+"€");

            TextView precioMedio = (TextView) rowView.findViewById(R.id.tvsubastaPreciosDiaPrecioMedio);
            precioMedio.setText(productos.get(position).precioMedio+"€");

            TextView precioMayor = (TextView) rowView.findViewById(R.id.tvsubastaPreciosDiaPrecioMayor);
            precioMayor.setText(productos.get(position).precioMayor+"€");

        } catch (Exception e) {
            // A failure, such as a null producto or medida, leaves the row with only the fields
            // set before it, and that row is still returned.
            e.printStackTrace();
        }

        return rowView;
    }


}
