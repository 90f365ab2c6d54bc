/*
 * Fills one list row per product classification summary. Each getView call inflates a fresh row
 * and copies the record's image, name, totals, price, pending, settled and average fields into it.
 * Images load asynchronously through Picasso. The price and average sections hide or grey out when
 * their numeric value is not positive.
 */
package com.selterix.controllers.clasificaciones;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selterix.R;

import farm.records.ClasificacionResumen;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ClasificacionesResumenAdapter extends ArrayAdapter<ClasificacionResumen> {
	private final Context context;
	private ArrayList<ClasificacionResumen> items;

	public ClasificacionesResumenAdapter(Context context, ArrayList<ClasificacionResumen> items) {
		super(context, R.layout.li_clasificaciones_resumen, items);
		DecimalFormat formatDec = new DecimalFormat("###,###.##");
		DecimalFormat formatInt = new DecimalFormat("###,###");
		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// If inflation throws, the catch below leaves this as the recycled convertView, which may
		// be null, and that is what gets returned.
		View rowView = convertView;

		try {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call, so each view starts from the layout's defaults
			// and the grey-out below needs no reset branch.
			rowView = inflater.inflate(R.layout.li_clasificaciones_resumen, parent, false);

			//IMAGEN PRODUCTO

			if (!items.get(position).imagen.isEmpty()) {
				// Only reached for a non-empty image string. Picasso shows the picture drawable on
				// error and scales the image to fit the view without cropping.
				RequestCreator request = Picasso
						.with(getContext())
						.load(items.get(position).imagen);
				request.error(R.drawable.picture);
				request.fit();
				request.centerInside();
				request.into((ImageView) rowView.findViewById(R.id.ivMuestreoImagen));
			}

			//NOMBRE PRODUCTO

			String product = items.get(position).producto.toLowerCase();
			// Lowercasing and then capitalizing each space-separated word turns "PATATA NUEVA"
			// into "Patata Nueva". The StringUtils pass only ensures the first character is upper
			// case.
			String param = org.apache.commons.lang3.text.WordUtils.capitalize(product);
			String capitalized = org.apache.commons.lang3.StringUtils.capitalize(param);

			((TextView) rowView.findViewById(R.id.tvMuestreoProducto)).setText(capitalized);

			//CANTIDAD TOTAL

			((TextView) rowView.findViewById(R.id.tvMuestreoCantidadTotal)).setText(items.get(position).cantidadTotalTexto);

			//UNIDADES DE MEDIDA TOTAL

			((TextView) rowView.findViewById(R.id.tvMuestreoUnidadesMedida)).setText(items.get(position).unidadMedida.toLowerCase());

			//PRECIO

			if(items.get(position).precioValor <= 0){
				((TextView) rowView.findViewById(R.id.tvMuestreoPrecio)).setVisibility(View.INVISIBLE);
				((TextView) rowView.findViewById(R.id.tvmrliq)).setVisibility(View.INVISIBLE);
				((TextView) rowView.findViewById(R.id.tvmreuros)).setVisibility(View.INVISIBLE);
			}else{
				((TextView) rowView.findViewById(R.id.tvmrliq)).setVisibility(View.VISIBLE);
				((TextView) rowView.findViewById(R.id.tvmreuros)).setVisibility(View.VISIBLE);
				((TextView) rowView.findViewById(R.id.tvMuestreoPrecio)).setVisibility(View.VISIBLE);
				((TextView) rowView.findViewById(R.id.tvMuestreoPrecio)).setText(items.get(position).precioTexto);
			}

			//PENDIENTE DE LIQUIDAR

			((TextView) rowView.findViewById(R.id.tvMuestreoPendientes)).setText(items.get(position).sinFacturarTexto);

			//UNIDADES DE MEDIDA PENDIENTE DE LIQUIDAR

			((TextView) rowView.findViewById(R.id.tvMuestreoUnidadesMedida2)).setText(items.get(position).unidadMedida.toLowerCase());

			//LIQUIDADO

			((TextView) rowView.findViewById(R.id.tvMuestreoLiquidados)).setText(items.get(position).facturadoTexto);

			//UNIDADES DE MEDIDA LIQUIDADO

			((TextView) rowView.findViewById(R.id.tvMuestreoUnidadesMedida3)).setText(items.get(position).unidadMedida.toLowerCase());

			//MEDIA

			((TextView) rowView.findViewById(R.id.tvmuestreomediaCantidad)).setText(items.get(position).precioMedioTexto);

			// A zero or negative average greys the amount, its label and its unit. A positive
			// average keeps the layout's text color.
			if(items.get(position).precioMedioValor <=0.0) {
				((TextView) rowView.findViewById(R.id.tvmuestreomediaCantidad)).setTextColor(Color.parseColor("#FFD7D7D7"));
				((TextView) rowView.findViewById(R.id.tvmedia)).setTextColor(Color.parseColor("#FFD7D7D7"));
				((TextView) rowView.findViewById(R.id.tvmediaUnidad)).setTextColor(Color.parseColor("#FFD7D7D7"));
			}
		} catch(Exception e){
			// Any failure while binding is only logged, for example a null string field. The row
			// is returned as far as it was filled.
			e.printStackTrace();
		}

		return rowView;
	}

}
