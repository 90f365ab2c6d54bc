/*
 * Builds each calibre row from scratch on every getView call and fills in the calibre name, its
 * percentage, the pending and settled quantities, an average price and the total quantity, with
 * the lower-cased unit appended. The percentage base is read from the static
 * ClasificacionesProductoActivity.annexRows list, so that list must hold the chosen index before
 * rows are drawn. Rows whose calibre is exactly "DESTRIO" lose their pending, settled and average
 * blocks and get a red percentage badge and a circle icon. Any exception while binding is printed,
 * and the row is returned with whatever was set up to that point.
 */
package com.selterix.controllers.clasificaciones;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selterix.R;

import farm.records.StockEntry;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * One row per calibre StockEntry. The constructor's position picks the row of
 * ClasificacionesProductoActivity.annexRows whose total and sinClasificar form the percentage base.
 * Inside getView, this.position is that index, while the bare position is the list row.
 */
public class CalibreAdapter extends ArrayAdapter<StockEntry> {


    /**
     * Same list handed to the superclass; getView reads each entry from it by the list row
     * position.
     */
    private ArrayList<StockEntry> items;
    /**
     * Index into ClasificacionesProductoActivity.annexRows, fixed for the adapter's lifetime.
     */
    private int position;
    private final Context hostContext;
    /**
     * Always two decimals with grouping, e.g. 31.25 gives "31.25" and 2.5 gives "2.50"; separators
     * follow the default locale.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("###,##0.00");
    /**
     * At most two decimals with trailing zeros dropped, e.g. 12.50 gives "12.5" and 40.0 gives
     * "40".
     */
    private DecimalFormat quantityFormat = new DecimalFormat("###,###.##");
    /**
     * No decimals; DecimalFormat's default half-even rounding turns 1234.5 into "1,234" and 1235.5
     * into "1,236".
     */
    private DecimalFormat integerFormat = new DecimalFormat("###,###");

    public CalibreAdapter(Context context, ArrayList<StockEntry> items, int position) {
        super(context, R.layout.li_clasificaciones_producto, items);
        this.hostContext = context;
        this.items = items;
        this.position = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is replaced by a newly inflated row every time, so recycled views are never
        // reused; if inflation itself throws, the catch returns the incoming convertView, which
        // may be null.
        try {
            LayoutInflater inflater = (LayoutInflater) hostContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.li_clasificaciones_producto, parent, false);

            TextView tvCalibre = (TextView) convertView.findViewById(R.id.tvMuestreoProductoCalibre);
            tvCalibre.setText("Calibre " + items.get(position).calibre);

            // Share of this calibre over the product's total minus the excluded amount
            if (Double.valueOf(ClasificacionesProductoActivity.annexRows.get(this.position).total) > 0) {
                // Example: cantidadProducto 250, total 1000 and sinClasificar 200 give 250*100/800
                // = 31.25. When total equals sinClasificar the double division yields Infinity or
                // NaN, and the check below leaves the percentage text unset.
                Double porcentaje = ((items.get(position).cantidadProducto * 100) / (Double.valueOf(ClasificacionesProductoActivity.annexRows.get(this.position).total) - ClasificacionesProductoActivity.annexRows.get(this.position).sinClasificar));
                if (!porcentaje.isInfinite() && !porcentaje.isNaN()) {
                    ((TextView) convertView.findViewById(R.id.tvcalibrePorcentaje)).setText(String.valueOf(this.decimalFormat.format(porcentaje) + "%"));
                }
            }

            // Pending and settled amounts are whole numbers with the unit glued on, e.g. 1500 and
            // "KG" show "1,500kg".
            String valor = integerFormat.format(items.get(position).noFacturado);
            ((TextView) convertView.findViewById(R.id.tvMuestreoPendientes)).setText(valor + items.get(position).medida.toLowerCase());
            ((TextView) convertView.findViewById(R.id.tvMuestreoLiquidados)).setText(integerFormat.format(items.get(position).facturado) + items.get(position).medida.toLowerCase());

            // The average price is importe/facturado, e.g. 500/200 shows "2.50€". A zero,
            // negative, NaN or infinite result shows "0.00€" with the value and its label in grey.
            Double mpmedia = 0.0;
            if(items.get(position).facturado > 0){
                mpmedia = Double.valueOf(items.get(position).importe)/Double.valueOf(items.get(position).facturado);
                ((TextView) convertView.findViewById(R.id.tvmpmediaCantidad)).setText(this.decimalFormat.format(mpmedia) + "€");
            }
            // Reached with mpmedia still 0.0 whenever facturado is zero or negative, so those rows
            // always take the grey branch.
            if(mpmedia <= 0 || mpmedia.isNaN() || mpmedia.isInfinite()){
                mpmedia = 0.00;
                ((TextView) convertView.findViewById(R.id.tvmpmediaCantidad)).setText(this.decimalFormat.format(mpmedia) + "€");
                ((TextView) convertView.findViewById(R.id.tvmpmediaCantidad)).setTextColor(Color.parseColor("#FFD7D7D7"));
                ((TextView) convertView.findViewById(R.id.tvmediaa)).setTextColor(Color.parseColor("#FFD7D7D7"));

            }

            TextView tvcantidad = (TextView) convertView.findViewById(R.id.tvMuestreoCantidadTotal);
            tvcantidad.setText(quantityFormat.format(items.get(position).cantidadProducto));

            ((TextView) convertView.findViewById(R.id.tvmedidamp)).setText(items.get(position).medida.toLowerCase());

            // Case-sensitive match; a null calibre throws here and the catch returns the row with
            // its other fields already filled.
            if (items.get(position).calibre.equals("DESTRIO")) {
                convertView.findViewById(R.id.llmppendiente).setVisibility(View.GONE);
                convertView.findViewById(R.id.llmpliquidado).setVisibility(View.GONE);
                convertView.findViewById(R.id.llmpmedia).setVisibility(View.GONE);
                ((TextView) convertView.findViewById(R.id.tvcalibrePorcentaje)).setBackgroundResource(R.drawable.border_redondeado_porcentaje_rojo);
                ((TextView) convertView.findViewById(R.id.tvcalibrePorcentaje)).setTextColor(Color.parseColor("#FFFFFF"));
                // setCompoundDrawables draws with the drawable's current bounds, so setBounds
                // below is required or the icon has no size.
                Drawable destrio = getContext().getResources().getDrawable(R.drawable.circle_destrio);
                // getDimension converts the dp16 resource to pixels, and the cast truncates any
                // fraction.
                int width = (int) hostContext.getResources().getDimension(R.dimen.dp16);
                int height = (int) hostContext.getResources().getDimension(R.dimen.dp16);
                destrio.setBounds(0, 0, width, height);
                tvcantidad.setCompoundDrawables(destrio, null, null, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns the freshly inflated row, or a partially filled one if binding threw part way
        // through.
        return convertView;
    }
}
