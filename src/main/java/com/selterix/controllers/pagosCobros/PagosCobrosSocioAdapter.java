/*
 * Shows Transaction rows in a sticky-header list with one header per run of equal tipoValor. The
 * constructor computes once where each run starts and that run's integer tipoValor, and these back
 * the SectionIndexer methods. getHeaderId returns the parsed tipoValor so the header library
 * groups rows, and getHeaderView labels each group with tipoTexto. getView fills the category, the
 * amount and a date line, and on the last row of each run it sums that run's importeValor into a
 * footer when totales holds a Counter with the same value. The section lists reflect the items
 * given to the constructor and are never rebuilt.
 */
package com.selterix.controllers.pagosCobros;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selterix.R;

import farm.records.Counter;
import farm.records.Transaction;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Rows of Transaction grouped by tipoValor, with one sticky header per run of equal tipoValor and a
 * totals footer on the last row of each run.
 */
public class PagosCobrosSocioAdapter extends ArrayAdapter<Transaction> implements StickyListHeadersAdapter, SectionIndexer {


    private final Context context;
    private ArrayList<Transaction> items;
    private ArrayList<Counter> totales;
    private List<Integer> sectionStarts;
    private List<Integer> sectionTitles;
    /**
     * Running sum shared across getView calls; it is zeroed before each footer sum, so no other
     * row's amount leaks in.
     */
    private double total = 0;
    /**
     * Grouping plus exactly two decimals: 1234.5 becomes 1,234.50 with English symbols, and 0.5
     * becomes .50 because the integer part is optional.
     */
    private DecimalFormat formatter = new DecimalFormat("###,###.00");


    public PagosCobrosSocioAdapter(Context context,
                                       ArrayList<Transaction> items, ArrayList<Counter> totales){
        super(context, R.layout.li_pendiente_facturar, items);
        this.context = context;
        this.items = items;
        // Must run before buildSectionTitles, which reads sectionStarts. Both need a non-empty
        // items list whose tipoValor values parse as integers, or the constructor throws.
        sectionStarts = buildSectionStarts();
        sectionTitles = buildSectionTitles();
        this.totales = totales;


    }



    /**
     * Index of each row whose tipoValor differs from the row before, so items should arrive sorted by
     * tipoValor: values 1,1,2,2,1 give starts [0,2,4] and titles [1,2,1].
     */
    private List<Integer> buildSectionStarts() {
        List<Integer> list = new ArrayList<>();
        int init = Integer.valueOf(items.get(0).tipoValor);

        list.add(0);

        for (int i = 1; i < items.size(); i++) {
            // Comparing an Integer with the int init unboxes it, so tipoValor strings compare by
            // number and "1" and "01" stay in one run.
            if (Integer.valueOf(items.get(i).tipoValor) != init) {
                list.add(i);
                init = Integer.valueOf(items.get(i).tipoValor);
            }
        }

        return list;
    }



    /**
     * One entry per section start, holding that row's parsed tipoValor, which getSections hands to
     * the index.
     */
    private List<Integer> buildSectionTitles(){
        List<Integer> list = new ArrayList<>();

        for (int i = 0; i < sectionStarts.size(); i++) {
            list.add(Integer.valueOf(items.get(sectionStarts.get(i)).tipoValor));
        }

        return list;
    }





    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); convertView = inflater.inflate(R.layout.li_pagos_cobros_socio_section, parent, false);

        // The header text comes from whichever position is asked for, so rows sharing a tipoValor
        // are expected to share tipoTexto.
        String text = items.get(position).tipoTexto;


        ((TextView)convertView.findViewById(R.id.tvTipoTexto)).setText(text);
           return convertView;
    }

    @Override
    public long getHeaderId(int position) {

        // Rows sharing a tipoValor share this id and so one header.
        return Integer.valueOf(items.get(position).tipoValor);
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

        // Out-of-range sections are clamped: with starts [0,2,4], section 7 gives row 4 and
        // section -1 gives row 0.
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

        // Finds the first start beyond position and returns the section before it: with starts
        // [0,2,4], position 3 stops at start 4 and returns section 1, while position 5 falls
        // through to section 2.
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
            convertView = inflater.inflate(R.layout.li_pagos_cobros_socio, parent, false);


            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_white));

            ((TextView)convertView.findViewById(R.id.tvpcsCategoria)).
                    setText(items.get(position).categoria);

            ((TextView)convertView.findViewById(R.id.tvpcsPagosCobrosImporteTexto)).
                    setText(items.get(position).importeTexto + "€");

            ((TextView)convertView.findViewById(R.id.tvpcsPagosCobrosFecha)).
                    setText("Hasta el " + items.get(position).fecha);


            // The footer goes on the last row of a run, and short-circuiting keeps position+1 from
            // being read on the final row.
            if(position == items.size()-1 || !(items.get(position).tipoValor.equals(items.get(position+1).tipoValor))){
                ((LinearLayout)convertView.findViewById(R.id.lltotales)).setVisibility(View.VISIBLE);
                // total is summed afresh over the rows of this group, however often rows are bound.
                total = 0;
                // Walks back from the footer row while tipoValor matches: amounts 10 and 20.5 in
                // one run give a total of 30.5, shown as 30.50.
                for (int j = position; j >= 0 && items.get(j).tipoValor.equals(items.get(position).tipoValor); j--) {
                    total = total + items.get(j).importeValor;
                }
                boolean flag = true;
                for (int i = 0; i < totales.size() && flag; i++) {
                    // The first Counter whose value equals the row tipoValor wins; with no match the
                    // footer keeps its layout text.
                    if(items.get(position).tipoValor.equals(totales.get(i).value)) {
                        ((TextView)convertView.findViewById(R.id.tvtotal)).
                                setText(formatter.format(total));
                        total = 0;
                        flag = false;
                    }
                }
            }
            else
                ((LinearLayout)convertView.findViewById(R.id.lltotales)).setVisibility(View.GONE);



        }catch (Exception e){
            // Errors are only printed, and the row is returned as far as it was bound.
            e.printStackTrace();
        }
        return convertView;
    }
}
