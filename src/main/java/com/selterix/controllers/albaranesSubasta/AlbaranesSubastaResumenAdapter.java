/*
 * Renders one summary row per AlbaranesSubastaItem: the product image, the capitalized product
 * name, and a line giving the note count with a singular or plural label, then the quantity and
 * its unit. Any exception while building a row is printed, and the partly filled row is returned.
 */
package com.selterix.controllers.albaranesSubasta;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selterix.R;

import app.core.model.AlbaranesSubastaItem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class AlbaranesSubastaResumenAdapter extends ArrayAdapter<AlbaranesSubastaItem> {
    private final Context context;
    private ArrayList<AlbaranesSubastaItem> albaranes;

    public AlbaranesSubastaResumenAdapter(Context context,
                                        ArrayList<AlbaranesSubastaItem> aux) {
        super(context, R.layout.li_albaranes_resumen, aux);
        this.context = context;
        this.albaranes = aux;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        try{
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rowView = inflater.inflate(R.layout.li_albaranes_resumen, parent, false);
        RequestCreator request = Picasso.with(getContext()).load(albaranes.get(position).imagen);
        request.error(R.drawable.picture);
        request.fit();
        request.centerInside();
        request.into((ImageView) rowView.findViewById(R.id.ivalbaranimagen));


        TextView articulo = rowView.findViewById(R.id.tvalbaranproducto);
        articulo.setText(org.apache.commons.lang3.text.WordUtils.capitalize(albaranes.get(position).producto.toLowerCase()));

        // albaranes is a numeric string; a count above 1 gets the plural label, and 1 or less gets
        // the singular.
        int numAlbaranes= Integer.valueOf(albaranes.get(position).albaranes);
        String album;
        if(numAlbaranes>1) {
            album=context.getString(R.string.albaranes);
        }else
            album=context.getString(R.string.albaran);

        String valor=numAlbaranes+ " " +album;

        DecimalFormat df = new DecimalFormat("0");
        df.setRoundingMode(RoundingMode.FLOOR);
        // Dots are stripped before parsing, so 12.345 becomes 12345. The FLOOR-mode integer format
        // yields the same digits, and NumberFormat regroups them for the device locale. For
        // example, albaranes 3, cantidad 12.345 and medida KG give 3, the plural label, then
        // 12,345kg in an English locale, with no space before the unit.
        String result = df.format(Integer.valueOf(albaranes.get(position).cantidad.replace(".", "")));

        String descripcion= valor + " " + NumberFormat.getInstance().format(Integer.parseInt(result))+ albaranes.get(position).medida.toLowerCase();

        TextView textoPedidoCarrito = rowView.findViewById(R.id.tvalbarandescripcion);
        // capitalize uppercases the first letter of each space-separated word.
        textoPedidoCarrito.setText(org.apache.commons.lang3.text.WordUtils.capitalize(descripcion));

    }catch (Exception e){
        e.printStackTrace();
    }
      return rowView;
    }

}
