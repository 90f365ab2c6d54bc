/*
 * Fills each row of a price summary list from a PriceSummaryItem, showing the product image, the
 * product name, the week title and two price ranges. getView reads the item at position from the
 * list kept by the constructor. It styles the first and last rows and hides a price range when
 * both of its ends are "0,00".
 */
package com.selterix.controllers.preciosOrientativos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selterix.R;

import farm.records.PriceSummaryItem;
import com.squareup.picasso.Picasso;
import org.apache.commons.lang3.text.WordUtils;

import java.util.ArrayList;

public class PreciosOrientativosResumenAdapter extends ArrayAdapter<PriceSummaryItem> {

    private final Context context;
    private ArrayList<PriceSummaryItem> items;


    public PreciosOrientativosResumenAdapter(Context context, ArrayList<PriceSummaryItem> items)
    {
        super(context, R.layout.li_precios_orientativos_resumen , items);
        this.context=context;
        this.items=items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Every call inflates a fresh row, so each row starts from the layout defaults and the
            // hide and relabel steps below never carry over to another item.
            convertView = inflater.inflate(R.layout.li_precios_orientativos_resumen, parent, false);
            // A list with one item is also the last row, so it gets the footer background and
            // hides its divider.
            if (position == 0) {
                convertView.findViewById(R.id.clpo).setBackgroundResource(R.drawable.rectangle_row_rounded_top);
            }
            if (position == items.size() - 1) {
                convertView.findViewById(R.id.clpo).setBackgroundResource(R.drawable.rectangle_row_footer);
                convertView.findViewById(R.id.view_linea).setVisibility(View.GONE);
            }

            // No image is requested for an empty URL, so the ImageView keeps its layout default. A
            // URL that fails to load shows R.drawable.picture instead.
            if (!items.get(position).imageUrl.isEmpty()) {
                Picasso.with(getContext()).load(items.get(position).imageUrl).error(R.drawable.picture).fit().centerInside().into((ImageView) convertView.findViewById(R.id.ivpoimagen));
            }

            ((TextView) convertView.findViewById(R.id.tvpoproducto)).setText(WordUtils.capitalize(items.get(position).producto.toLowerCase()));
            ((TextView) convertView.findViewById(R.id.tvposemana)).setText(items.get(position).titulo);
            ((TextView) convertView.findViewById(R.id.tvpantalla1)).setText(items.get(position).pd_part1 + "€" +"-" +items.get(position).ph_part1 +"€");
            ((TextView) convertView.findViewById(R.id.tvpantalla2)).setText(items.get(position).pd_part2 + "€" +"-" +items.get(position).ph_part2 + "€" );

            // Only the exact text "0,00" at both ends hides the range, so "0.00" or "0" still
            // shows. INVISIBLE keeps the space, so the row keeps its height.
            if(items.get(position).pd_part1.equals("0,00") && items.get(position).ph_part1.equals("0,00")){
                ((TextView) convertView.findViewById(R.id.tvpantalla1)).setVisibility(View.INVISIBLE);
                ((TextView) convertView.findViewById(R.id.tvuno)).setVisibility(View.INVISIBLE);

            }
            // When the second range is zero, tvuno is relabelled "SEMANAL". If the first range was
            // zero too, tvuno was hidden above and stays hidden.
            if(items.get(position).pd_part2.equals("0,00") && items.get(position).ph_part2.equals("0,00")){
                ((TextView) convertView.findViewById(R.id.tvpantalla2)).setVisibility(View.INVISIBLE);
                ((TextView) convertView.findViewById(R.id.tvdos)).setVisibility(View.INVISIBLE);
                ((TextView) convertView.findViewById(R.id.tvuno)).setText("SEMANAL");
            }

        }catch (Exception e ){
            // A failure, such as a null field or a position past the list end, is printed, and the
            // row is still returned as filled so far.
            e.printStackTrace();

        }

        return convertView;
    }
}
