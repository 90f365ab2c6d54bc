/*
 * Feeds a sticky-header list of product rows grouped by week. The constructor scans the items once
 * to record where each week begins and which week number it carries, and those two parallel lists
 * back the fast-scroll index methods. getHeaderId and getHeaderView read the week straight from
 * each row, so rows that share a week share a header. getView fills one row per item from its
 * fields, loads the image with Picasso and grays the price figures when mediaValor is not
 * positive.
 */
package com.selterix.controllers.albaranesSubasta;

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

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import app.core.model.ProductoItem;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AlbaranesSubastaProductoAdapter extends ArrayAdapter<ProductoItem> implements StickyListHeadersAdapter, SectionIndexer {

    private final Context context;
    /**
     * Same list handed to ArrayAdapter; every method reads rows from it by position.
     */
    private ArrayList<ProductoItem> items;
    /**
     * Start index of each run of equal weeks, in ascending order; the first entry is always 0.
     */
    private List<Integer> sectionPositions;
    /**
     * Week number for each entry of sectionPositions, at the same index.
     */
    private List<Integer> sectionLabels;

    // Positions where a new week starts; the list is expected to be sorted by week
    private List<Integer> buildSectionPositions(){
        // The list must hold at least one item, because row 0 seeds the first week, and each
        // semana must parse as an integer. For example, weeks 10, 10, 11, 11, 11, 12 give [0, 2,
        // 5]. A week that reappears after a different one forms a second section.
        List<Integer> aux = new ArrayList<Integer>();
        int currentSemana;

        currentSemana = Integer.valueOf(this.items.get(0).semana);


        aux.add(0);

        for(int i = 1; i < this.items.size(); i++){

            if(Integer.valueOf(this.items.get(i).semana) != currentSemana){
                currentSemana = Integer.valueOf(this.items.get(i).semana);
                aux.add(i);
            }

        }

        return aux;
    }

    private List<Integer> buildSectionLabels(){
        List<Integer> aux = new ArrayList<Integer>();

        // Reads the week at each section start, so the example above yields labels [10, 11, 12].
        for(int i : this.sectionPositions){
            aux.add(Integer.valueOf(this.items.get(i).semana));
        }

        return aux;
    }

    public AlbaranesSubastaProductoAdapter(Context context, ArrayList<ProductoItem> items){
        super(context, R.layout.li_albaranes_subasta_producto, items);
        this.context = context;
        this.items = items;
        // Order matters: the labels are read at sectionPositions, so the positions must be built
        // first.
        this.sectionPositions = buildSectionPositions();
        this.sectionLabels = buildSectionLabels();
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.li_albaranes_producto_section, parent, false);

        // Header text is the localized week label plus this row's week, upper-cased as a whole.
        String text = context.getString(R.string.semana) + " " + items.get(position).semana;

        TextView semanatxt = rowView.findViewById(R.id.tvsemanaproducto);
        semanatxt.setText(text.toUpperCase());

        return rowView;
    }


    @Override
    public long getHeaderId(int position) {
        // The week number is the header id; the sticky list shows one header for each run of equal
        // ids.
        return Integer.valueOf(items.get(position).semana);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override
    public int getPositionForSection(int sectionIndex) {
        if (this.sectionPositions.size() == 0) {
            return 0;
        }

        // Out-of-range indexes are clamped. With section starts [0, 3, 7], index 5 becomes 2 and
        // returns 7, and -1 becomes 0 and returns 0.
        if (sectionIndex >= this.sectionPositions.size()) {
            sectionIndex = this.sectionPositions.size() - 1;
        } else if (sectionIndex < 0) {
            sectionIndex = 0;
        }
        return this.sectionPositions.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Finds the first section that starts after position and answers the one before it. With
        // starts [0, 3, 7], position 5 stops at 7 and returns 1, and position 9 runs off the end
        // and returns the last section, 2.
        for (int i = 0; i < this.sectionPositions.size(); i++) {
            if (position < this.sectionPositions.get(i)) {
                return i - 1;
            }
        }
        return this.sectionPositions.size() - 1;
    }

    @Override
    public Object[] getSections() {
        // Section objects are the Integer week numbers, in section order.
        return this.sectionLabels.toArray();
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // Any exception is printed, and the row is returned as filled up to that point.
        try{
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rowView = inflater.inflate(R.layout.li_albaranes_subasta_producto, parent, false);
        rowView.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_white));


            // Picasso shows R.drawable.picture if the load fails and scales the image to fit
            // inside the view.
            RequestCreator request = Picasso.with(context).load(items.get(position).imagen);
            request.error(R.drawable.picture);
            request.fit();
            request.centerInside();
            request.into((ImageView) rowView.findViewById(R.id.iv_aspimagen));

            // Reads as Albaran number/serie.
            String numAlbaran = "Albaran " + items.get(position).numero+"/"+items.get(position).serie ;


            TextView serienumerotxt = rowView.findViewById(R.id.tvaspserienumero);
            serienumerotxt.setText(numAlbaran);

            TextView fechatxt = rowView.findViewById(R.id.tvaspfecha);
            fechatxt.setText(items.get(position).fechaTexto);

            String precio = "Precio "+items.get(position).mediaTexto+ "€";
            TextView preciotxt = rowView.findViewById(R.id.tvaspprecio);
            preciotxt.setText(precio);


            TextView importetxt = rowView.findViewById(R.id.tvaspimporte);
            importetxt.setText(org.apache.commons.lang3.text.WordUtils.capitalize(items.get(position).importeTexto));

            TextView euro= rowView.findViewById(R.id.tvaseuros);
            euro.setText("€");

            TextView cantidadtxt = rowView.findViewById(R.id.tvaspcantidad);
            cantidadtxt.setText(org.apache.commons.lang3.text.WordUtils.capitalize(items.get(position).cantidad));

            TextView medidatxt = rowView.findViewById(R.id.tvaspMedida);
            medidatxt.setText(items.get(position).medida.toLowerCase());

            String stringMotivo;

            // An empty motivo clears the text and hides the whole viewmotivo block; any other
            // value is shown with the block visible.
            if (items.get(position).motivo.isEmpty()) {
                stringMotivo = "";
                TextView motivotxt = rowView.findViewById(R.id.tvaspmotivo);
                motivotxt.setText(stringMotivo);
                rowView.findViewById(R.id.viewmotivo).setVisibility(View.GONE);
            } else {
                stringMotivo = items.get(position).motivo;
                TextView motivotxt = rowView.findViewById(R.id.tvaspmotivo);
                motivotxt.setText(stringMotivo);
                rowView.findViewById(R.id.viewmotivo).setVisibility(View.VISIBLE);
            }


            // A zero or negative average grays importe, precio and the euro sign; a positive one
            // keeps the layout's colors.
            if(items.get(position).mediaValor<=0){

                int gray = context.getResources ().getColor(R.color.text_secondary_disabled);
                importetxt.setTextColor(gray);
                preciotxt.setTextColor(gray);
                euro.setTextColor(gray);

            }




        }catch (Exception e){

            e.printStackTrace();

        }
        return rowView;
    }

}
