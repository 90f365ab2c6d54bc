/*
 * Supplies one swipeable header page per classification header record to a ViewPager. Each page
 * shows the total, amount, pending and settled quantities with the lower-cased unit, plus a title
 * built from fechaHasta. The inflated View is itself the page key: instantiateItem returns it,
 * isViewFromObject matches by identity, and destroyItem removes that same view.
 */
package com.selterix.controllers.clasificaciones;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.selterix.R;

import farm.records.ClasificacionCabecera;

import java.util.ArrayList;

public class ClasificacionesResumenSliderAdapter extends androidx.viewpager.widget.PagerAdapter {
	private ArrayList<ClasificacionCabecera> items;
	private Context context;
	private LayoutInflater inflater;


	/**
	 * Holds the list by reference, and getCount reads its size on every call, so changes to the
	 * list reach the pager only after notifyDataSetChanged.
	 */
	public ClasificacionesResumenSliderAdapter(Context context, ArrayList<ClasificacionCabecera> items) {
		this.context = context;
		this.items = items;
	}

	// Whether the page view belongs to the given key object
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	// Number of pages
	@Override
	public int getCount() {
		return items.size();
	}

	// Creates and adds the page for the given position
	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated without a parent; the page is attached to the pager by addView below.
		View v = inflater.inflate(R.layout.header_clasificaciones_resumen_slider, null);

		TextView totalCantidad = (TextView) v.findViewById(R.id.tvMuestreoCabeceraTotal1);
		TextView totalImporte = (TextView) v.findViewById(R.id.tvMuestreCabeceraImporte);
		TextView pendienteLiquidarCantidad = (TextView) v.findViewById(R.id.tvMuestreoCabeceraPendientes1);
		TextView liquidadoCantidad = (TextView) v.findViewById(R.id.tvMuestreoCabeceraLiquidados1);
		TextView title = (TextView) v.findViewById(R.id.tvtitlefecha);
		TextView pendienteciento = (TextView) v.findViewById(R.id.tvmuestreopendientemedida);
		TextView liquidadociento = (TextView) v.findViewById(R.id.tvmuestreoliquidadomedida);
		TextView totalciento = (TextView) v.findViewById(R.id.tvmuestreomedidatotal);
		TextView euros = (TextView) v.findViewById(R.id.tvtitleeuros);

		totalCantidad.setText(items.get(position).total);
		totalciento.setText(items.get(position).unidadMedida.toLowerCase());

		// Only an empty string or exactly "0" hides the amount and its euro label with GONE, so a
		// value such as "0,00" is still shown.
		if(items.get(position).importe.isEmpty() || items.get(position).importe.equals("0")){
			totalImporte.setVisibility(View.GONE);
			euros.setVisibility(View.GONE);
		}else{
			totalImporte.setText(items.get(position).importe);
		}

		pendienteLiquidarCantidad.setText(items.get(position).noFacturado);
		pendienteciento.setText(items.get(position).unidadMedida.toLowerCase());
		liquidadoCantidad.setText(items.get(position).facturado);
		liquidadociento.setText(items.get(position).unidadMedida.toLowerCase());
		title.setText("Hasta el "+items.get(position).fechaHasta);


		((ViewPager) container).addView(v, 0);

		// The returned view becomes the key that isViewFromObject compares against and that
		// destroyItem receives back.
		return v;
	}

	// Removes the page view from the pager
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
}
