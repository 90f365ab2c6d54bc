/*
 * Adapts a list of TransportistaItem records to a sticky-header list, grouping rows under headers
 * by transport type. getHeaderId maps each row's transportType to a numeric id, and getHeaderView
 * shows that row's transportType text as the header title. getView fills a newly inflated row with
 * plate, email, dni and phone. The section-index methods answer from sectionPositions and report
 * no section titles.
 */
package com.selterix.controllers.dat;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.selterix.R;

import app.model.TransportistaItem;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class VehiculoProveedorAdapter extends ArrayAdapter<TransportistaItem> implements StickyListHeadersAdapter, SectionIndexer {

    private final Context context;
    private ArrayList<TransportistaItem> vehiculos;
    private static final String TAG =  VehiculoProveedorAdapter.class.getName();
    /**
     * Start row of each section, read by getPositionForSection and getSectionForPosition.
     */
    private List<Integer> sectionPositions;

    public VehiculoProveedorAdapter(Context context, ArrayList<TransportistaItem> vehiculos){

        super(context, R.layout.li_dat_vehiculo_proveedor, vehiculos);

        this.context = context;
        this.vehiculos = vehiculos;
    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 2. Get rowView from inflater
        View rowView = inflater.inflate(R.layout.header_matricula_transportista, viewGroup, false);

        String nombreSeparador = "";

        // The header title is the raw transportType of the row at index i, not a fixed label per
        // header id.
        nombreSeparador = vehiculos.get(i).transportType;
         // 4. Set the text for textView
        ((TextView) rowView.findViewById(R.id.htvTitulo)).setText(nombreSeparador);

        return rowView;
    }

    @Override
    public long getHeaderId(int i) {
        // "Transporte asignado" maps to 0 and "Transporte externo" maps to 1. Any other type also
        // gets 0, so it falls under the same header id as assigned transport.
        switch (vehiculos.get(i).transportType) {
            case "Transporte asignado":
                return 0;
            case "Transporte externo":
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Clamps an out-of-range section index to the first or last entry before looking up its start
     * row. An empty list returns 0.
     */
    @Override
    public int getPositionForSection(int i) {
        if (sectionPositions.size() == 0) {
            return 0;
        }

        if (i >= sectionPositions.size()) {
            i = sectionPositions.size() - 1;
        } else if (i < 0) {
            i = 0;
        }

        return sectionPositions.get(i);
    }

    /**
     * Finds the first section that starts after position i and returns the one before it. If no
     * section starts after i, then i lies in the last section.
     */
    @Override
    public int getSectionForPosition(int i) {
        for (int j = 0; j < sectionPositions.size(); j++) {
            if (i < sectionPositions.get(j)) {
                return j - 1;
            }
        }
        return sectionPositions.size() - 1;
    }

    /**
     * Returns an empty array, so no section titles are exposed to a fast-scroll indexer.
     */
    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    /**
     * Inflates a new row on each call. On an exception it logs the error and returns rowView as
     * last assigned.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        try {
            // 1. Create inflater
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // 2. Get rowView from inflater
            rowView = inflater.inflate(R.layout.li_dat_vehiculo_proveedor, parent, false);

            ((TextView) rowView.findViewById(R.id.tvmatriculaTransporte)).setText(vehiculos.get(position).plate);
            ((TextView) rowView.findViewById(R.id.tvemailTransportista)).setText(vehiculos.get(position).email);
            ((TextView) rowView.findViewById(R.id.tvdniTransportista)).setText(vehiculos.get(position).dni);
            ((TextView) rowView.findViewById(R.id.tvtelefonoTransportista)).setText(vehiculos.get(position).phone);
        }catch(Exception e){

            Log.e(TAG,e.getMessage());
            e.printStackTrace();
        }
        return rowView;
    }
}
