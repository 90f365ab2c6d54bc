/*
 * Supplies a ViewPager with one header page per CabeceraResumen, showing quantity, measure,
 * receipt count and a date range. instantiateItem inflates and fills a page and adds it to the
 * pager. destroyItem removes that page, and isViewFromObject matches because the page view itself
 * serves as the key object. Both methods cast the container, so it must be a ViewPager.
 */
package com.selterix.controllers.recepciones;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selterix.R;

import farm.records.CabeceraResumen;

import java.util.ArrayList;

/**
 * @brief Adaptador del slider con las cabeceras del resumen de recepciones
 *
 */

public class AlbaranesResumenSliderAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<CabeceraResumen> items;
    /**
     * Reassigned on each instantiateItem call rather than once in the constructor.
     */
    private LayoutInflater inflater;

    public AlbaranesResumenSliderAdapter(Context context, ArrayList<CabeceraResumen> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        return v == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout root's params are not resolved against the pager.
        View view = inflater.inflate(R.layout.header_albaran_resumen_slider, null);

        TextView kilos = view.findViewById(R.id.tvalbaraneskilos);
        TextView medida = view.findViewById(R.id.tvalbaranesmedida);
        TextView num = view.findViewById(R.id.tvalbaranesnum);
        TextView fechass = view.findViewById(R.id.tvalbaranesfechass);

        kilos.setText(items.get(position).cantidad);
        // A null medida throws a NullPointerException here.
        medida.setText(items.get(position).medida.toLowerCase());
        num.setText(items.get(position).albaranes);
        // Null dates appear as the text "null", for example "Desde null al null".
        fechass.setText("Desde " + items.get(position).minFecha + " al " + items.get(position).maxFecha);

        ((ViewPager) container).addView(view, 0);

        // This same view is the key that isViewFromObject and destroyItem receive.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object obj) {
        ((ViewPager) container).removeView((View) obj);
    }

}
