/*
 * Shows PendingItem rows in a sticky-header list with one header per week, keyed on the integer
 * value of week. The constructor records where each week's run starts and its week number for the
 * fast-scroll index, while getHeaderId and getHeaderView group the rows and label each group. Each
 * row loads an image through Picasso and shows product, quantity and measure. The last row of each
 * week reveals a footer filled from the first Tag in totales whose semana equals that week. Rows
 * must arrive sorted by week, because a week that recurs later starts a new section.
 */
package com.selterix.controllers.pendienteFacturar;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selterix.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.core.records.PendingItem;
import farm.records.Tag;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class PendienteFacturarAdapter extends ArrayAdapter<PendingItem> implements StickyListHeadersAdapter, SectionIndexer {


    private final Context context;
    private ArrayList<PendingItem> items;
    private ArrayList<Tag> totales;
    private List<Integer> sectionStarts;
    private List<Integer> sectionTitles;

    public PendienteFacturarAdapter(Context context,
                                       ArrayList<PendingItem> items, ArrayList<Tag> totales){
        super(context, R.layout.li_pendiente_facturar, items);
        this.context = context;
        this.items = items;
        // Order matters: the titles read the starts, and both parse week as an integer from a
        // non-empty list, throwing otherwise.
        sectionStarts = buildSectionStarts();
        sectionTitles = buildSectionTitles();
        this.totales = totales;


    }



    private List<Integer> buildSectionStarts() {
        List<Integer> list = new ArrayList<>();
        int init = Integer.valueOf(items.get(0).week);

        list.add(0);

        for (int i = 1; i < items.size(); i++) {
            // Weeks compare numerically after unboxing, so "5" and "05" do not start a new
            // section.
            if (Integer.valueOf(items.get(i).week) != init) {
                list.add(i);
                init = Integer.valueOf(items.get(i).week);
            }
        }

        return list;
    }



    private List<Integer> buildSectionTitles(){
        List<Integer> list = new ArrayList<>();

        for (int i = 0; i < sectionStarts.size(); i++) {
            list.add(Integer.valueOf(items.get(sectionStarts.get(i)).week));
        }

        return list;
    }





    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); convertView = inflater.inflate(R.layout.li_pendiente_facturar_semanas_section, parent, false);

        // The header joins the semana string, a space and the row's week, and the whole text is
        // then upper-cased.
        String text = context.getString(R.string.semana) + " " +
                items.get(position).week;

            ((TextView)convertView.findViewById(R.id.tvplsemana)).setText(text.toUpperCase());
           return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The parsed week is the header id, so rows sharing a week share one sticky header; a
        // non-integer week throws here outside any catch.
        return Integer.valueOf(items.get(position).week);
    }




    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getPositionForSection(int section) {

        // Clamps section into range, so with a single section every request returns row 0.
        if(sectionStarts.size() == 0){
            return 0;
        } if ( section >= sectionStarts.size()) {
            section = sectionStarts.size() -1;
        } else if(section < 0) {
            section = 0;
        }
        return sectionStarts.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {

        // Returns the section before the first start beyond position; positions past the last
        // start map to the final section.
        for (int i = 0; i < sectionStarts.size(); i++) {
            if ( position < sectionStarts.get(i)) {
                return i - 1;
            }
        }
        return sectionStarts.size() -1;
    }

    @Override
    public Object[] getSections() {
        return sectionTitles.toArray();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try{

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.li_pendiente_facturar, parent, false);


            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_white));

            // Picasso loads the row's image, shows the picture drawable if loading fails, and
            // scales the image to fit inside the ImageView's measured bounds.
            RequestCreator request = Picasso.with(context).load(items.get(position).image);
            request.error(R.drawable.picture);
            request.fit();
            request.centerInside();
            // Product and measure are lower-cased below, so a null in either throws into the catch
            // and leaves the row with what was already set, including the image request.
            request.into((ImageView)convertView.findViewById(R.id.ivplimagen));

            ((TextView)convertView.findViewById(R.id.tvplproducto)).
                    setText(org.apache.commons.lang3.text.WordUtils.capitalize(items.get(position).product.toLowerCase()));

            ((TextView)convertView.findViewById(R.id.tvplcantidad)).
                    setText(items.get(position).quantity);

            ((TextView)convertView.findViewById(R.id.tvplunidadMedida)).
                    setText(items.get(position).measure.toLowerCase());

            // The footer appears only on a week's last row, and position+1 is read only when a
            // next row exists.
            if(position == items.size()-1 || !(items.get(position).week.equals(items.get(position+1).week))){
                ((LinearLayout)convertView.findViewById(R.id.lltotales)).setVisibility(View.VISIBLE);
                boolean flag = true;
                for (int i = 0; i < totales.size() && flag; i++) {
                    // tag.semana carries the week and the first matching Tag fills the footer; with no
                    // match the footer stays visible with its layout text.
                    if(items.get(position).week.equals(totales.get(i).semana)) {
                        ((TextView)convertView.findViewById(R.id.cantidad)).
                                setText(totales.get(i).cantidadTexto);
                        ((TextView)convertView.findViewById(R.id.unidadMedida)).
                                setText(totales.get(i).medida.toLowerCase());
                        // Stops at the first Tag for the week, so a duplicate week in totales is
                        // never shown.
                        flag = false;
                    }
                }
            }
            else
                ((LinearLayout)convertView.findViewById(R.id.lltotales)).setVisibility(View.GONE);



        }catch (Exception e){
            Log.e("PendienteLiqAdapter", e.getMessage());
            e.printStackTrace();
        }
        return convertView;
    }
}
