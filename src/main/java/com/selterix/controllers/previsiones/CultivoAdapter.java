/*
 * Builds one row per crop forecast showing the protocol, the farm code and name, the cultivated
 * area with its planting day and month, the expected production with its unit, and a coloured
 * percentage badge of forecast against production. The row image comes from the article currently
 * selected in AppState, not from the forecast record, so rows bound while one article is selected
 * share the same picture. Any exception during binding is printed, and the row built so far is
 * returned.
 */
package com.selterix.controllers.previsiones;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selterix.R;

import farm.records.AppState;
import farm.records.CropForecast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class CultivoAdapter extends ArrayAdapter<CropForecast> {
    private final Context context;

    private ArrayList<CropForecast> items;

    private static Random randomNumber = new Random();

    public CultivoAdapter(Context context, ArrayList<CropForecast> items) {
        super(context, R.layout.li_previsiones_cultivos, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.li_previsiones_cultivos, parent, false);
            convertView = rowView;
            TextView tvprotocolo = (TextView) rowView.findViewById(R.id.tvProtocolo);
            tvprotocolo.setText(items.get(position).getProtocol());

            TextView tvtipotallo = (TextView) rowView.findViewById(R.id.tvCantidad);
            TextView tvcultivado = (TextView) rowView.findViewById(R.id.tvCultivado);
            TextView tvfinca = (TextView) rowView.findViewById(R.id.tvFinca);
            TextView tvporcentaje = (TextView) rowView.findViewById(R.id.tvPorcentaje);

            // Farm names over 20 characters use 14sp text, and all others use 16sp. A null name
            // throws here, and binding stops in the catch.
            if (items.get(position).getFarmName().length() > 20) {
                tvfinca.setTextSize(14);
            } else {
                tvfinca.setTextSize(16);
            }
            String nombreFinca = items.get(position).getFarmName();
            tvfinca.setText("Finca " + items.get(position).getFarmCode() + " (" + nombreFinca + ")");

            // The ###,### pattern drops decimals and groups thousands, so 12500 shows as 12,500 in
            // a locale that groups with commas, and 1234.6 rounds to 1,235.
            DecimalFormat decimales = new DecimalFormat("###,###");
            Date date;
            // The planting date must match yyyy-MM-dd HH:mm:ss.SSS, or parse throws into the
            // catch. It is shown again as the day number, "de" and the full month name in the
            // device's default locale.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(items.get(position).getPlantingDate());
            SimpleDateFormat sdf = new SimpleDateFormat("dd 'de' MMMM");
            String sFechaParse = sdf.format(date);
            String cantidadcultivada = "Cultivado " + decimales.format(items.get(position).getCultivated()) + " m²";
            tvcultivado.setText(cantidadcultivada + " / " + sFechaParse);

            String cantidaprevision = "Producción " + decimales.format(items.get(position).getQuantity()) + " " + items.get(position).getUnit();
            tvtipotallo.setText(cantidaprevision);

            // The badge is computed only for a positive forecast. A null or zero forecast shows 0%
            // on the layout's default background.
            if (items.get(position).getForecastQuantity() != null && items.get(position).getForecastQuantity().intValue() > 0) {
                // Integer division truncates before Math.round sees the value. A forecast of 450
                // against a quantity of 1000 gives 45000/1000 = 45, an orange badge. A forecast of
                // 1200 against 1000 gives 120%, shown green. A zero quantity throws
                // ArithmeticException into the catch.
                int porcentaje = Math.round((items.get(position).getForecastQuantity().intValue() * 100) / (items.get(position).getQuantity().intValue()));

                // The bands are: below 34 is red, 34 to 66 is orange, and 67 and above is light
                // green.
                if (porcentaje < 34) {
                    tvporcentaje.setBackgroundResource(R.drawable.border_redondeado_porcentaje_rojo);
                } else if (porcentaje < 67) {
                    tvporcentaje.setBackgroundResource(R.drawable.border_redondeado_porcentaje_naranja);
                } else {
                    tvporcentaje.setBackgroundResource(R.drawable.border_redondeado_porcentaje_verde_claro);
                }

                tvporcentaje.setText(porcentaje + "%");
            } else {
                tvporcentaje.setText("0%");
            }

            // Picasso shows R.drawable.picture if the load fails. fit plus centerInside scales the
            // image to the ImageView's measured bounds without cropping.
            RequestCreator request = Picasso.with(getContext()).load(AppState.articulos.get(AppState.articuloSeleccionado).getDescription());
            request.error(R.drawable.picture);
            request.fit();
            request.centerInside();
            request.into((ImageView) rowView.findViewById(R.id.ivImagen));

            return rowView;
            
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after an exception. It returns the partly bound row if inflation succeeded,
        // or else the incoming view.
        return convertView;
    }

}
