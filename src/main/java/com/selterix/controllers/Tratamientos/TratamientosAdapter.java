/*
 * Backs a sticky-header list of treatment records, grouping rows by their "confirmado" value and
 * filling each row with product, farm, a reformatted date and a remote image loaded by Picasso.
 * getHeaderId supplies the group key, getHeaderView labels the group and getView builds the row
 * body, while the SectionIndexer methods map between list positions and the section starts kept in
 * sectionPositions.
 */
package com.selterix.controllers.Tratamientos;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.selterix.R;
import com.selterix.controllers.suministros.SuministrosListFragment;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import farm.records.Tratamiento;

import org.apache.commons.lang3.text.WordUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class TratamientosAdapter extends ArrayAdapter<Tratamiento> implements StickyListHeadersAdapter, SectionIndexer {

    private final Context context;
    private static final String LOG_TAG = SuministrosListFragment.class.getName();
    private ArrayList<Tratamiento> items;


    /**
     * Starting list position of each section, in ascending order as getSectionForPosition's scan
     * expects; sectionTitles holds the labels that getSections returns.
     */
    private List<Integer> sectionPositions;
    private List<Integer> sectionTitles;

    public TratamientosAdapter(Context context, ArrayList<Tratamiento> items) {
        super(context, R.layout.li_tratamientos, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // A new header view is inflated on every call and convertView is not reused.
        convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.li_pendiente_facturar_semanas_section, parent, false);
        TextView tv = (TextView) convertView.findViewById(R.id.tvplsemana);

        // Any value other than exactly "1" falls under "SIN CONFIRMAR".
        String title = items.get(position).confirmado.equals("1") ? "CONFIRMADOS" : "SIN CONFIRMAR";

        tv.setText(title);
        return convertView;
    }

    @Override
    public long getHeaderId(int i) {
        // Parses the string, so rows with the same numeric "confirmado" share one header; a
        // non-numeric value throws NumberFormatException.
        return Integer.valueOf(items.get(i).confirmado);
    }

    @Override
    public int getPositionForSection(int section) {
        if (sectionPositions.size() == 0) { return 0; }
        // Out-of-range indexes are clamped to the first or last section.
        if (section >= sectionPositions.size()) {
            section = sectionPositions.size() - 1;
        } else if (section < 0) {
            section = 0;
        }
        return sectionPositions.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the section just before the first one that starts after position: with starts
        // [0, 5, 9], position 7 stops at index 2 and returns 1, and position 12 passes them all
        // and returns 2.
        for (int i = 0; i < sectionPositions.size(); i++) {
            if (position < sectionPositions.get(i)) {
                return i - 1;
            }
        }
        return sectionPositions.size() - 1;
    }

    @Override
    public Object[] getSections() {
        return sectionTitles.toArray();
    }



    @Override
    public View getView(int position, View row, ViewGroup parent) {

        try{
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.li_tratamientos, parent, false);

            TextView tvproducto = (TextView) row.findViewById(R.id.tvtitleprod);
            tvproducto.setText(items.get(position).producto);

            TextView tvfinca = (TextView) row.findViewById(R.id.tvFinca);
            tvfinca.setText(items.get(position).finca);

            // The stored date must match "yyyy-MM-dd HH:mm:ss.SSS"; if parsing fails, the catch
            // below logs it and the row comes back with only product and farm set.
            Date fecha1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(items.get(position).fecha);
            String showDateString = new SimpleDateFormat("EEEE, dd MMMM yyyy").format(fecha1);

            TextView tvfecha = (TextView) row.findViewById(R.id.tvFecha);
            // capitalize upper-cases the first letter of each word of the weekday and month names
            // produced by the default locale.
            tvfecha.setText(WordUtils.capitalize(showDateString));

            ImageView imCover = (ImageView) row.findViewById(R.id.imIMG);
            RequestCreator ir = Picasso.with(context).load(items.get(position).imagen);
            ir.placeholder(R.drawable.picture);
            ir.fit();
            ir.centerCrop();
            ir.into(imCover);

        }catch (Exception e){
            Log.e(LOG_TAG, e.getMessage());
            e.printStackTrace();
        }
        return row;
    }




}
