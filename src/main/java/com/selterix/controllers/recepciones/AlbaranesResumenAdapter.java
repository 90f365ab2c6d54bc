/*
 * Builds the rows of a receipts summary list, one row per Parcel, showing its image, product name
 * and a description. Each getView call inflates a new row, starts an image load with Picasso, and
 * writes the product name and a line made of the receipt count, the quantity and the measure. If
 * any step throws, the exception is only printed. The row is then returned as far as it was
 * filled, or convertView is returned if inflation itself failed.
 */
package com.selterix.controllers.recepciones;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selterix.R;

import farm.records.Parcel;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.apache.commons.lang3.text.WordUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * @brief Adaptador de la vista resumen de albaranes
 *
 */
public class AlbaranesResumenAdapter extends ArrayAdapter<Parcel> {

    /**
     * This is the same list given to super, and getView reads positions straight from it, so it
     * must match the adapter's contents.
     */
    private ArrayList<Parcel> items;
    private final Context context;

    public AlbaranesResumenAdapter(Context context, ArrayList<Parcel> values) {
        super(context, R.layout.li_albaranes_resumen, values);
        this.context = context;
        this.items = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        try {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call, so convertView is not reused. It is returned
            // only when this line throws.
            rowView = inflater.inflate(R.layout.li_albaranes_resumen, parent, false);

            Log.e("IMAGEN", items.get(position).getImagen() + " POSICION:" + position + " TAMAÑO:" + items.size());
            ImageView imageView = rowView.findViewById(R.id.ivalbaranimagen);
            // The load runs asynchronously. error shows the placeholder drawable if it fails, and
            // fit with centerInside scales the image to fit inside the ImageView without cropping.
            RequestCreator picture = Picasso.with(getContext()).load(items.get(position).getImagen());
            picture.error(R.drawable.picture);
            picture.fit();
            picture.centerInside();
            picture.into(imageView);

            TextView product = rowView.findViewById(R.id.tvalbaranproducto);
            product.setText(WordUtils.capitalize(items.get(position).getProducto().toLowerCase()));

            String rNumberText;
            // getNumeroAlbaranes must parse as an integer. Only counts above one take the plural, so 0
            // reads "0 recepción".
            int rNumber = Integer.valueOf(items.get(position).getNumeroAlbaranes());

            if (rNumber > 1) {
                rNumberText = rNumber + " recepciones";
            } else {
                rNumberText = rNumber + " recepción";
            }

            String qtText = "0";
            // Dots are removed before parsing, so "1.250" becomes 1250. Any other non-digit makes
            // Integer.valueOf throw, and the row ends in the catch.
            DecimalFormat decimalFormat = new DecimalFormat(qtText);
            decimalFormat.setRoundingMode(RoundingMode.FLOOR);
            String number = decimalFormat
                    .format(Integer.valueOf(items.get(position).getCantidad().replace(".", "")));

            // Uses the default-locale grouping. For example, 3 receipts with "1.250" and "KG" give
            // "3 recepciones 1,250kg" in an English locale, and capitalize then makes it "3
            // Recepciones 1,250kg".
            NumberFormat format = NumberFormat.getInstance();

            // The measure is appended right after the number, with no space between them.
            qtText = rNumberText + " " + format.format(Integer.parseInt(number)) + items.get(position).getMedida().toLowerCase();

            TextView description = rowView.findViewById(R.id.tvalbarandescripcion);
            description.setText(WordUtils.capitalize(qtText));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rowView;
    }

}
