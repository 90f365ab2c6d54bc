/*
 * Fills each row of a weekly price list from a PriceWeekItem, showing the week title, the weeks
 * text and two price ranges as "from€-to€", for example "1,20€-1,50€". getView reads the item at
 * position from the list kept by the constructor and hides any range whose ends are both "0,00".
 */
package com.selterix.controllers.preciosOrientativos;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selterix.R;

import farm.records.PriceWeekItem;

import java.util.ArrayList;

public class PreciosOrientativosSemanaAdapter extends ArrayAdapter<PriceWeekItem> {

    private static final String TAG =  PreciosOrientativosSemanaAdapter.class.getName();
    private final Context context;
    private ArrayList<PriceWeekItem> items;


    public PreciosOrientativosSemanaAdapter(Context context, ArrayList<PriceWeekItem> items)
    {
        super(context, R.layout.li_precios_orientativos_semana, items);
        this.context=context;
        this.items=items;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        try {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated on every call, so visibility and text start from the layout
            // defaults for each item.
            view = inflater.inflate(R.layout.li_precios_orientativos_semana, parent, false);

            ((TextView) view.findViewById(R.id.tvsemana)).setText(items.get(position).titulo);
            ((TextView) view.findViewById(R.id.tvdesde)).setText(items.get(position).semanas);
            ((TextView) view.findViewById(R.id.tvpantalla1)).setText(items.get(position).pd_part1 + "€" +"-" +items.get(position).ph_part1 + "€");
            ((TextView) view.findViewById(R.id.tvpantalla2)).setText(items.get(position).pd_part2 + "€" +"-" +items.get(position).ph_part2 + "€");

            // Only the exact text "0,00" counts as zero. INVISIBLE keeps the row layout unchanged.
            if(items.get(position).pd_part1.equals("0,00") && items.get(position).ph_part1.equals("0,00")){
                ((TextView) view.findViewById(R.id.tvpantalla1)).setVisibility(View.INVISIBLE);
                ((TextView) view.findViewById(R.id.tvuno)).setVisibility(View.INVISIBLE);

            }
            // With no second range, tvuno reads "SEMANAL". It stays hidden if the first range was
            // also zero.
            if(items.get(position).pd_part2.equals("0,00") && items.get(position).ph_part2.equals("0,00")){
                ((TextView) view.findViewById(R.id.tvpantalla2)).setVisibility(View.INVISIBLE);
                ((TextView) view.findViewById(R.id.tvdos)).setVisibility(View.INVISIBLE);
                ((TextView) view.findViewById(R.id.tvuno)).setText("SEMANAL");
            }

        }catch (Exception e ){

            // Errors are logged, and the partly filled row is still returned.
            Log.e(TAG, e.getMessage());
        }

        return view;
    }

}
