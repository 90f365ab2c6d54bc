/*
 * Adapts a list of Event records into rows for a sticky-header list that also supports fast-scroll
 * section indexing. Consecutive events are grouped by their capacity value: the constructor scans
 * the list once to record where each run starts and which capacity it carries.
 * getPositionForSection, getSectionForPosition and getSections answer from those two cached lists.
 * getHeaderView labels each group from the capacity, while getView fills a new row with product,
 * plate, locator, status icon and a formatted date or date range.
 */
package com.selterix.controllers.dat;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.selterix.R;

import app.model.Event;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class DatResumenAdapter extends ArrayAdapter<Event> implements StickyListHeadersAdapter, SectionIndexer {
    private final Context context;
    private ArrayList<Event> resumenes;
    private static final String TAG =  DatResumenAdapter.class.getName();
    /**
     * Start index of each run of equal capacity values; filled once in the constructor and never
     * recomputed, so later changes to the backing list are not reflected here.
     */
    private List<Integer> sectionPositions;
    /**
     * Capacity of each run, parallel to sectionPositions: entry k is the capacity of the row at
     * sectionPositions.get(k).
     */
    private List<Integer> sectionTitles;

    public DatResumenAdapter(Context context, ArrayList<Event> resumenes){

        super(context, R.layout.li_dat_obtener_ep, resumenes);

        this.context = context;
        this.resumenes = resumenes;

        sectionPositions = computeSectionPositions();
        // Must run after sectionPositions is assigned, because the titles are read at those
        // positions.
        sectionTitles = computeSectionTitles();
    }

    /**
     * Walks the list once, comparing each capacity with the current run's value and recording the
     * index where it changes. Example: capacities 1,1,2,2,1 give positions 0,2,4, because a
     * capacity that reappears later opens a new run. An empty list yields an empty result.
     */
    private List<Integer> computeSectionPositions() {
        List<Integer> sectionPositions = new ArrayList<Integer>();
        Integer n = null;
        if (resumenes.size()>0)n = resumenes.get(0).capacity;
        if (n != null) {
            sectionPositions.add(0);
            Integer c;
            for (int i = 1; i < resumenes.size(); i++) {
                c = resumenes.get(i).capacity;
                // Compares int values rather than Integer references, so equal capacities above
                // the small-integer cache still count as the same run.
                if (c.intValue() != n.intValue()) {
                    n = c;
                    sectionPositions.add(i);
                }
            }
        }
        return sectionPositions;
    }

    /**
     * Example: positions 0,2,4 over capacities 1,1,2,2,1 give titles 1,2,1.
     */
    private List<Integer> computeSectionTitles() {
        List<Integer> sectionTitles = new ArrayList<Integer>();
        for (int i = 0; i < sectionPositions.size(); i++) {
            sectionTitles.add(resumenes.get(sectionPositions.get(i)).capacity);
        }

        return sectionTitles;
    }

    /**
     * Inflates a new header view on every call, ignoring convertView, and labels it from the
     * capacity of the row at position.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 2. Get rowView from inflater
        View rowView = inflater.inflate(R.layout.li_pendiente_facturar_semanas_section, parent, false);

        // Capacity 1 labels the group Porte and 2 labels it Periodo; any other value leaves only
        // the prefix, so after upper-casing the header reads DAT PORTE, DAT PERIODO or just DAT.
        String nombreSeparador = "DAT ";
        if (resumenes.get(position).capacity == 1){
            nombreSeparador = "DAT " + "Porte";
        }else if (resumenes.get(position).capacity == 2){
            nombreSeparador ="DAT " + "Periodo";
        }

        // 3. Get the text view from the rowView
        TextView textView = (TextView) rowView
                .findViewById(R.id.tvplsemana);

        // 4. Set the text for textView
        textView.setText(nombreSeparador.toUpperCase());
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Converts 40 density-independent pixels to physical pixels; at density 2.0 the header
        // text is 80 px tall, at 1.5 it is 60 px.
        int height = Math.round(40f*metrics.density);

        textView.setHeight(height);

        return rowView;
    }


    @Override
    public long getHeaderId(int position) {
        // The capacity is the header id, so adjacent rows with the same capacity share one header,
        // matching the runs recorded in sectionPositions.
        return Integer.valueOf(resumenes.get(position).capacity);
    }


    @Override
    public int getCount() {
        return resumenes.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Maps a section index to its first row, clamping out-of-range indexes to the first or last
     * section. With starts 0,2,4, section 7 becomes 2 and returns row 4. With no sections it
     * returns 0.
     */
    @Override
    public int getPositionForSection(int section) {
        if (sectionPositions.size() == 0) {
            return 0;
        }

        if (section >= sectionPositions.size()) {
            section = sectionPositions.size() - 1;
        } else if (section < 0) {
            section = 0;
        }

        return sectionPositions.get(section);
    }

    /**
     * Returns the last section whose start is at or before the position, by finding the first
     * start beyond it and stepping back one. With starts 0,2,4, position 3 stops at index 2 and
     * returns 1, while position 5 passes every start and returns 2. With no sections, or a
     * negative position, the result is -1.
     */
    @Override
    public int getSectionForPosition(int position) {
        for (int i = 0; i < sectionPositions.size(); i++) {
            if (position < sectionPositions.get(i)) {
                return i - 1;
            }
        }
        return sectionPositions.size() - 1;
    }

    /**
     * The section objects are the boxed capacity values from sectionTitles, in list order.
     */
    @Override
    public Object[] getSections() {
        return sectionTitles.toArray();
    }


    /**
     * Inflates a new row on every call instead of reusing convertView. If anything throws, the
     * error is logged and rowView is returned as it stands: still convertView if inflation had not
     * happened, otherwise the partly filled row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        try {
            // 1. Create inflater
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            String txtFecha ="";
            rowView = inflater.inflate(R.layout.li_dat_resumen2, parent, false);
            // Hides the divider on the last row only.
            if(position == (resumenes.size() -1)) rowView.findViewById(R.id.view_linea).setVisibility(View.GONE);
            TextView txtProducto = (TextView) rowView.findViewById(R.id.txtProducto);
            ImageView estado =  rowView.findViewById(R.id.ivestado);
            TextView txtLocalizador = (TextView) rowView.findViewById(R.id.txtLocalizador);
            TextView txtMatricula = (TextView) rowView.findViewById(R.id.txtMatricula);
            TextView txtEstado = (TextView) rowView.findViewById(R.id.txtEstado);
            TextView txtFechas = (TextView) rowView.findViewById(R.id.txtFecha);


            txtProducto.setText(resumenes.get(position).product);
            txtMatricula.setText(resumenes.get(position).plate);

            //Set localizador
            if(!resumenes.get(position).locator.equals("")){
                txtLocalizador.setText(resumenes.get(position).locator);
            }else{
                txtLocalizador.setText("");
            }
            //Set Estado
            if(!resumenes.get(position).locator.equals("")) {
                // With a locator, CREADO or RECIBIDO show the green check and any other status
                // shows the orange one.
                if(resumenes.get(position).status.equals("CREADO") ||resumenes.get(position).status.equals("RECIBIDO")) {
                    estado.setImageResource(R.drawable.ic_check_verde);
                } else {
                    estado.setImageResource(R.drawable.ic_check_naranja);
                }
            } else{
                // INVISIBLE rather than GONE keeps the icon's space reserved in the row when there
                // is no locator.
                estado.setVisibility(View.INVISIBLE);
            }

            // An empty status leaves whatever text the layout defines in txtEstado.
            if(!resumenes.get(position).status.equals("")){
                txtEstado.setText(resumenes.get(position).status);
            }

            if(resumenes.get(position).date != null){
                // The pattern puts a literal de between the day and the full month name. Month
                // names follow the device's default locale, since no locale is passed.
                DateFormat dateFormat = new SimpleDateFormat("dd 'de' MMMM yyyy");
                txtFecha = dateFormat.format(resumenes.get(position).date);
            }else{
                // Without a single date, a non-empty startDate produces a range joined by " - ".
                // If both are missing, the date text stays empty.
                if(!resumenes.get(position).startDate.equals("")){
                    DateFormat dateFormat = new SimpleDateFormat("dd 'de' MMMM yyyy");
                    txtFecha = dateFormat.format(resumenes.get(position).startDate);
                    txtFecha += " - " + new SimpleDateFormat("dd 'de' MMMM yyyy").format(resumenes.get(position).endDate);
                }
            }

            txtFechas.setText(txtFecha);
        }catch(Exception e){

            Log.e(TAG,e.getMessage());
            e.printStackTrace();
        }

        return rowView;
    }

}
