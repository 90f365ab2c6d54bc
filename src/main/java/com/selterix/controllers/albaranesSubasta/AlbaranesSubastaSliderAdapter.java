/*
 * Backs the header slider with one page per CabeceraResumen, showing its quantity, lowercase unit,
 * note count and date range. Each page view is inflated on demand, added to the pager and returned
 * as its own key. isViewFromObject therefore compares by identity, and destroyItem removes that
 * same view.
 */
package com.selterix.controllers.albaranesSubasta;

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

public class AlbaranesSubastaSliderAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;

    private ArrayList<CabeceraResumen> headers;

    public AlbaranesSubastaSliderAdapter(Context context, ArrayList<CabeceraResumen> headers){
        this.context = context;
        this.headers = headers;
    }

    @Override
    public int getCount(){
        // Reads the live list size, so the count follows the list it was given.
        return headers.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o){
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position){

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; addView below attaches it to the pager.
        View view = inflater.inflate(R.layout.header_albaranes_subasta_resumen_slider, null);

        TextView kilos = view.findViewById(R.id.tvalbaranesSubastakilos);
        TextView medida = view.findViewById(R.id.tvalbaranesSubastamedida);
        TextView num = view.findViewById(R.id.tvalbaranesSubastanum);
        TextView fechas = view.findViewById(R.id.tvalbaranesSubastafechass);


        kilos.setText(headers.get(position).cantidad);
        medida.setText(headers.get(position).medida.toLowerCase());
        num.setText(headers.get(position).albaranes);
       // Both dates are shown as stored strings, joined by the words Desde and al.
       fechas.setText("Desde "+headers.get(position).minFecha+" al "+headers.get(position).maxFecha);


        ((ViewPager)container).addView(view, 0);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object){
        ((ViewPager)container).removeView((View)object);
    }

}
