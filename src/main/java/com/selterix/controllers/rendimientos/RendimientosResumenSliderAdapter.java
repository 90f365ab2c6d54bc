/*
 * Builds one ViewPager page per Contact in items, each summarising the deliveries that
 * RendimientosResumenActivity.yieldsByFarm keeps under that contact's email key. instantiateItem
 * filters that list to the entries whose unit equals the contact's name. It sums their quantity
 * and amount, and finds the latest delivery date, starting from the date held in the contact's
 * phone field. Each page's view is also its key object, which destroyItem removes and
 * isViewFromObject compares by identity. If the map has no list for an email, the lookup throws,
 * the error is logged and the page is still added.
 */
package com.selterix.controllers.rendimientos;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selterix.R;
import com.selterix.commons.utils.PostfixTextView;

import app.model.Contact;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Pager adapter with one page per Contact. Each page shows the totals for one unit of measure (the
 * item's name) over the deliveries stored under the item's email key in
 * RendimientosResumenActivity.yieldsByFarm.
 */
public class RendimientosResumenSliderAdapter extends PagerAdapter {


    private static final String logTag = "com.selterix.controllers.rendimientos.c";

    /**
     * Stored by reference, not copied; getCount and every page lookup read this same list.
     */
    private ArrayList < Contact > items;
    /**
     * Reassigned from the stored context on every instantiateItem call.
     */
    private LayoutInflater inflater;
    private Context context;
    /**
     * The pattern groups thousands and drops decimals, using the default locale's separators, and
     * DecimalFormat rounds half-even: 1234.6 becomes "1,235" under an English locale.
     */
    DecimalFormat numberFormat = new DecimalFormat("###,###");


    public RendimientosResumenSliderAdapter(Context context, ArrayList < Contact > mitems) {
        this.context = context;
        items = mitems;
    }

    /**
     * object is the view that instantiateItem returned, so it can be removed directly.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Remove loaded item from layout
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        // Return item count
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Load item
        String cantidadVal = "";
        String unidadMedidaVal = "";
        String importeVal = "";
        String arfechaHastaVal = "";

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; it is attached to the pager only after all texts are filled.
        View view = inflater.inflate(R.layout.header_rendimientos_resumen_slider, null);

        try{

            TextView cantidad = (TextView) view.findViewById(R.id.tvcantidadd);
            TextView unidadMedida = (TextView) view.findViewById(R.id.tvunidadmedidaaa);
            TextView importe = (PostfixTextView) view.findViewById(R.id.tvimportee);
            TextView arfechaHasta = (TextView) view.findViewById(R.id.tvarfechaHasta);

            // Debe calcular los valores totales de cantidad e importe para la unidad de medida, esa unidad y finca, y la última entrega

            Log.e("resumenfinca", items.get(position).email);

            double cantidadDbl=0;
            double importeDbl=0;

            // The same filter is used by all three loops: only entries whose unit equals the
            // contact's name count, and the list is fetched from the map again on each step.
            for(int i=0; i<RendimientosResumenActivity.yieldsByFarm.get(items.get(position).email).size(); i++){
                if(RendimientosResumenActivity.yieldsByFarm.get(items.get(position).email).get(i).unit.equals(items.get(position).name)){
                    cantidadDbl = cantidadDbl+RendimientosResumenActivity.yieldsByFarm.get(items.get(position).email).get(i).totalQuantityValue;
                }
            }
            cantidadVal=numberFormat.format(cantidadDbl);
            cantidad.setText(cantidadVal);

            for(int i=0; i<RendimientosResumenActivity.yieldsByFarm.get(items.get(position).email).size(); i++){
                if(RendimientosResumenActivity.yieldsByFarm.get(items.get(position).email).get(i).unit.equals(items.get(position).name)){
                    importeDbl = importeDbl+RendimientosResumenActivity.yieldsByFarm.get(items.get(position).email).get(i).amountValue;
                }
            }
            // Example: matching amounts 50.5 and 30 sum to 80.5, which half-even rounding shows as
            // "80".
            importeVal=numberFormat.format(importeDbl);
            importe.setText(importeVal);

            unidadMedidaVal=items.get(position).name.toLowerCase();
            unidadMedida.setText(unidadMedidaVal);

            // The contact's phone field must hold a dd/MM/yyyy date; that date is the starting
            // point, and only a strictly later matching delivery date replaces it.
            Date ultimafecha = new SimpleDateFormat("dd/MM/yyyy").parse(items.get(position).phone);

            for(int i=0; i<RendimientosResumenActivity.yieldsByFarm.get(items.get(position).email).size(); i++){
                if(RendimientosResumenActivity.yieldsByFarm.get(items.get(position).email).get(i).unit.equals(items.get(position).name)){
                    Date comparedate = new SimpleDateFormat("dd/MM/yyyy").parse(RendimientosResumenActivity.yieldsByFarm.get(items.get(position).email).get(i).date);
                    if(comparedate.after(ultimafecha)){
                        ultimafecha=comparedate;
                    }
                }
            }
            // Only the latest date is formatted back, as "Hasta el " followed by dd/MM/yyyy.
            arfechaHastaVal=String.format("Hasta el %s",new SimpleDateFormat("dd/MM/yyyy").format(ultimafecha));

            arfechaHasta.setText(arfechaHastaVal);
        } catch (Exception e) {
            // A failure (missing map entry, unparsable date) stops the filling at that step: texts
            // set before it stay, the rest keep the layout's values.
            Log.e(logTag, e.getMessage());
            e.printStackTrace();
        }
        // Add item to layout
        ((ViewPager) container).addView(view, 0);

        return view;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so reference equality is
        // enough.
        return view == object;
    }

}
