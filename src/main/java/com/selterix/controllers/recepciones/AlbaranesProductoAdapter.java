/*
 * Shows delivery notes per product, grouped under sticky week headers and indexed by week for fast
 * scrolling. The constructor scans the list once to record where each run of equal semana values
 * starts, then reads the week numbers at those starts as section labels. This order matters,
 * because the labels are read from the positions. getHeaderId returns the week number, so
 * consecutive rows of the same week share a header. getView fills each row with the image, state
 * and number, date, weight, percentage, farm and a state icon.
 */
package com.selterix.controllers.recepciones;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selterix.R;
import com.selterix.commons.utils.AppUtils;

import farm.records.AlbaranProducto;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AlbaranesProductoAdapter extends ArrayAdapter<AlbaranProducto> implements StickyListHeadersAdapter, SectionIndexer {

    private final Context context;
    private ArrayList<AlbaranProducto> items;
    /**
     * Start index of each run of equal weeks, in list order; its first element is 0.
     */
    private List<Integer> sectionPositions;
    /**
     * Week number for each entry in sectionPositions, at the same index.
     */
    private List<Integer> sectionLabels;

    public AlbaranesProductoAdapter(Context context, ArrayList<AlbaranProducto> value){
        super(context, R.layout.li_albaranes_producto, value);

        this.context = context;
        this.items = value;

        this.sectionPositions = computeSectionPositions();
        this.sectionLabels = computeSectionLabels();
    }

    /**
     * The list must be non-empty, because the first item is read before the loop. Example: weeks
     * ["12","12","13","13","13","14"] give [0, 2, 5]. A week that appears again after a different
     * one starts a new section.
     */
    private List<Integer> computeSectionPositions() {

        List<Integer> positions = new ArrayList<>();
        int lastSection = Integer.valueOf(items.get(0).semana);
        positions.add(0);
        for (int i = 1; i < items.size(); i++) {
            // The boxed Integer is unboxed against the int, so numbers are compared by value and
            // "07" equals "7".
            if (Integer.valueOf(items.get(i).semana) != lastSection) {
                lastSection = Integer.valueOf(items.get(i).semana);
                positions.add(i);
            }
        }
        return positions;
    }

    /**
     * Must run after sectionPositions is assigned; for starts [0, 2, 5] in the example above it
     * yields [12, 13, 14].
     */
    private List<Integer> computeSectionLabels() {
        List<Integer> sectionLabels = new ArrayList<>();
        for (int i = 0; i < sectionPositions.size(); i++) {
            sectionLabels.add(Integer.valueOf(items.get(sectionPositions.get(i)).semana));
        }
        return sectionLabels;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new header view is inflated on each call instead of reusing convertView.
        convertView = inflater.inflate(R.layout.li_albaranes_producto_section, parent, false);

        // The "semana" string and the week number, upper-cased as a whole, for example the label
        // followed by " 13".
        String header = context.getString(R.string.semana) + " " + items.get(position).semana;
        ((TextView) convertView.findViewById(R.id.tvsemanaproducto)).setText(header.toUpperCase());

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows whose semana parses to the same number share one header; a semana that is not a
        // number throws NumberFormatException here.
        return Integer.valueOf(items.get(position).semana);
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
        // The constructor always adds position 0, so this branch is reached only if
        // sectionPositions is emptied later.
        if (sectionPositions.size() == 0) {
            return 0;
        }

        // Out-of-range sections are clamped: with starts [0, 2, 5], section 7 maps to index 2 and
        // returns 5, and section -1 maps to index 0 and returns 0.
        if (section >= sectionPositions.size()) {
            section = sectionPositions.size() - 1;
        } else if (section < 0) {
            section = 0;
        }
        return sectionPositions.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        for (int i = 0; i < sectionPositions.size(); i++) {
            if (position < sectionPositions.get(i)) {
                return i - 1;
            }
        }
        return sectionPositions.size() - 1;
    }

    @Override
    public Object[] getSections() {
        // Section labels are the Integer week numbers, in list order.
        return sectionLabels.toArray();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 1. Create inflater
        try {

            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.li_albaranes_producto, parent, false);

            // The white background is set in code on every row.
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_white));

            // Imagen
            RequestCreator request = Picasso.with(context)
                    .load(items.get(position).imagen);
            request.placeholder(R.drawable.picture);
            request.fit();
            request.centerCrop();
            request.into(((ImageView) convertView.findViewById(R.id.ivapimagen)));

            String albaranNum = items.get(position).numero;
            ((TextView) convertView.findViewById(R.id.tvapalbarannum)).setText(StringUtils.capitalize(items.get(position).estado.toLowerCase())+ " " + albaranNum );

            ((TextView) convertView.findViewById(R.id.tvapfecha)).setText(WordUtils.capitalize(items.get(position).fecha)); //Fecha
            ((TextView) convertView.findViewById(R.id.tvappeso)).setText(WordUtils.capitalize(items.get(position).cantidad));
            ((TextView) convertView.findViewById(R.id.tvappesoMedida)).setText(WordUtils.capitalize(items.get(position).medida));

            // A null or empty porcentaje stays 0; text that is not an integer throws, and the row
            // is returned as far as it was filled.
            int porcentaje = 0;
            if (!AppUtils.isNullOrEmpty(items.get(position).porcentaje))
                porcentaje = Integer.valueOf(items.get(position).porcentaje);

            // Only 1 to 99 is shown, for example "45%"; 0 or 100 hides both the value and tvapmed,
            // and INVISIBLE keeps their space.
            if ((porcentaje > 0) && (porcentaje < 100)) {
                String porcentajeStr = String.valueOf(porcentaje) + "%";
                ((TextView) convertView.findViewById(R.id.tvapporcentaje)).setText(porcentajeStr);
            } else {
                ((TextView) convertView.findViewById(R.id.tvapporcentaje)).setVisibility(View.INVISIBLE);
                ((TextView) convertView.findViewById(R.id.tvapmed)).setVisibility(View.INVISIBLE);
            }


            // A fincaMostrar of "0" removes the farm line entirely instead of leaving blank space.
            if (items.get(position).fincaMostrar.equals("0")) {
                ((TextView) convertView.findViewById(R.id.tvapfinca)).setVisibility(View.GONE);
            } else
                ((TextView) convertView.findViewById(R.id.tvapfinca)).setText("Finca " + items.get(position).finca); //Nombre de la finca

            ImageView ivpcconfirmado = (ImageView) convertView.findViewById(R.id.ivpcconfirmado);
            String mode = items.get(position).estado;
            // Orange check for CLASIFICADO, green check for VALORADO and FACTURADO. Any other
            // state falls from default into the ENTRADA case, which removes the icon.
            switch (mode) {
                case "CLASIFICADO":
                    ivpcconfirmado.setVisibility(View.VISIBLE);
                    ivpcconfirmado.setImageResource(R.drawable.ic_check_naranja);

                    break;
                case "VALORADO":
                    ivpcconfirmado.setVisibility(View.VISIBLE);
                    ivpcconfirmado.setImageResource(R.drawable.ic_check_verde);
                    break;

                case "FACTURADO":
                    ivpcconfirmado.setVisibility(View.VISIBLE);
                    ivpcconfirmado.setImageResource(R.drawable.ic_check_verde);
                    break;

                default:
                case "ENTRADA":
                    ivpcconfirmado.setVisibility(View.GONE);
                    break;
            }

        }
        catch (Exception ex){
            // The stack trace is printed and the row is returned as far as it was filled.
            ex.printStackTrace();
        }
        return convertView;
    }
}
