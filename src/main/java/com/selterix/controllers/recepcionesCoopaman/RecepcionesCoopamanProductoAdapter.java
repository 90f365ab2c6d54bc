/*
 * Lists AlbaranProducto items under category headers. getView builds each product row and loads
 * its image with Picasso, while getHeaderView and getHeaderId give rows their category header and
 * the SectionIndexer methods translate between positions and sections. The constructor scans the
 * list once into sectionPositions, the start index of each run of equal category, and
 * sectionLabels, that run's category. The indexer methods only read these two lists, and nothing
 * in the class recomputes them.
 */
package com.selterix.controllers.recepcionesCoopaman;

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

import farm.records.AlbaranProducto;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class RecepcionesCoopamanProductoAdapter extends ArrayAdapter<AlbaranProducto> implements StickyListHeadersAdapter, SectionIndexer {

    private final Context context;
    private ArrayList<AlbaranProducto> productos;
    private List<Integer> sectionPositions;
    private List<Integer> sectionLabels;

    public RecepcionesCoopamanProductoAdapter(Context context, ArrayList<AlbaranProducto> productos) {
        super(context, R.layout.li_albaranes_producto, productos);
        this.context = context;
        this.productos = productos;
        // sectionPositions must be filled before computeSectionLabels runs, because the labels are
        // read at those positions; swapping the two lines would hit a null list.
        this.sectionPositions = computeSectionPositions();
        this.sectionLabels = computeSectionLabels();
    }

    // Cada cambio de categoría abre una nueva sección
    private List<Integer> computeSectionPositions() {

        List<Integer> positions = new ArrayList<>();
        if (productos.isEmpty()) {
            return positions;
        }
        // Example: categories 3,3,5,5,5,3 give positions [0, 2, 5]. The first item always opens a
        // section, and the later 3 opens a new one because only a change from the previous item
        // counts.
        int category = Integer.valueOf(productos.get(0).category);
        positions.add(0);
        for (int i = 1; i < productos.size(); i++) {
            if (Integer.valueOf(productos.get(i).category) != category) {
                category = Integer.valueOf(productos.get(i).category);
                positions.add(i);
            }
        }
        return positions;
    }

    private List<Integer> computeSectionLabels() {
        List<Integer> labels = new ArrayList<>();
        // With positions [0, 2, 5] over categories 3,3,5,5,5,3 this yields labels [3, 5, 3], one
        // per section and in the same order.
        for (int i = 0; i < sectionPositions.size(); i++) {
            labels.add(Integer.valueOf(productos.get(sectionPositions.get(i)).category));
        }
        return labels;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.li_albaranes_producto_section,
                parent, false);
        String header = context.getString(R.string.categoria) + " " + productos.get(position).category;
        ((TextView) view.findViewById(R.id.tvsemanaproducto)).setText(header.toUpperCase());
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the numeric category, so rows in one run share an id and a header, in
        // line with the runs recorded in sectionPositions.
        return Integer.valueOf(productos.get(position).category);
    }

    @Override
    public int getCount() {
        return productos.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sectionPositions.size() == 0) {
            return 0;
        }
        // Out-of-range section indexes are clamped: with positions [0, 2, 5], index 7 gives 5 and
        // index -1 gives 0.
        if (sectionIndex >= sectionPositions.size()) {
            sectionIndex = sectionPositions.size() - 1;
        } else if (sectionIndex < 0) {
            sectionIndex = 0;
        }
        return sectionPositions.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Scans for the first section that starts after position and returns the one before it.
        // With [0, 2, 5], position 3 stops at i = 2 and returns 1, and position 6 passes every
        // start and returns 2. An empty list returns -1.
        for (int i = 0; i < sectionPositions.size(); i++) {
            if (position < sectionPositions.get(i)) {
                return i - 1;
            }
        }
        return sectionPositions.size() - 1;
    }

    @Override
    public Object[] getSections() {
        return sectionLabels.toArray();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The name is lowercased with only its first letter capitalized ("TOMATE CHERRY" becomes
        // "Tomate cherry"), and the quantity and unit get each word capitalized. The date,
        // percentage, med and finca views are hidden but keep their space, and the confirmed icon
        // is removed from the layout.
        try {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.li_recepcionescoopaman_producto,
                    parent,
                    false);
            //Fondo de la view en blanco
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_white));


            // error shows the picture drawable if loading fails, and fit with centerInside scales
            // the image to the ImageView's measured size without cropping.
            RequestCreator request = Picasso.with(context).load(productos.get(position).imagenUrl);
            request.error(R.drawable.picture);
            request.fit();
            request.centerInside();
            request.into((ImageView) convertView.findViewById(R.id.ivapimagen));

            ((TextView) convertView.findViewById(R.id.tvapalbarannum)).setText(org.apache.commons.lang3.StringUtils.capitalize(productos.get(position).nombre.toLowerCase()));

            ((TextView) convertView.findViewById(R.id.tvapfecha)).setVisibility(View.INVISIBLE);

            ((TextView) convertView.findViewById(R.id.tvappeso)).setText(org.apache.commons.lang3.text.WordUtils.capitalize(productos.get(position).cantidad));

            ((TextView) convertView.findViewById(R.id.tvappesoMedida)).setText(org.apache.commons.lang3.text.WordUtils.capitalize(productos.get(position).medida));

            ((TextView) convertView.findViewById(R.id.tvapporcentaje)).setVisibility(View.INVISIBLE);

            ((TextView) convertView.findViewById(R.id.tvapmed)).setVisibility(View.INVISIBLE);

            ((TextView) convertView.findViewById(R.id.tvapfinca)).setVisibility(View.INVISIBLE);
            ((ImageView) convertView.findViewById(R.id.ivpcconfirmado)).setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }
}
