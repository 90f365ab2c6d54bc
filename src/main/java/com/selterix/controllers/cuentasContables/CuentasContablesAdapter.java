/*
 * Binds each Note in the list to a row of li_cuentas_contables_socio. Each row shows the
 * word-capitalized nombre, the cuenta and the saldo with a currency sign appended. The first row
 * gets a rounded top background, and the last row gets a footer background with its divider
 * hidden.
 */
package com.selterix.controllers.cuentasContables;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selterix.R;

import farm.records.Note;

import org.apache.commons.lang3.text.WordUtils;

import java.util.ArrayList;

public class CuentasContablesAdapter extends ArrayAdapter<Note> {
	private final Context c;
	/**
	 * This is the same list that is passed to super, so a position indexes the adapter's own
	 * items.
	 */
	private ArrayList<Note> ccList;

	public CuentasContablesAdapter (Context context, ArrayList<Note> values) {
		super(context, R.layout.li_cuentas_contables_socio, values);
		this.c = context;
		ccList = values;
	}

	@Override
	public View getView (int position, View convertView, ViewGroup parent) {
		View rowView=convertView;
		try {
			LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call instead of reusing convertView, so no
			// background or hidden divider is carried over from another position.
			rowView = inflater.inflate(R.layout.li_cuentas_contables_socio, parent, false);

			// With a single item, position 0 takes the top background and the footer branch is
			// never reached.
			if (position==0){
				rowView.findViewById(R.id.clcca).setBackgroundResource(R.drawable.rectangle_row_rounded_top);
			}else{
				if (position==ccList.size()-1){
					rowView.findViewById(R.id.clcca).setBackgroundResource(R.drawable.rectangle_row_footer);
					rowView.findViewById(R.id.view_linea).setVisibility(View.GONE);
				}
			}
			((TextView)rowView.findViewById(R.id.tvCCNombre)).setText(WordUtils.capitalize(ccList.get(position).nombre.toLowerCase()));
			((TextView)rowView.findViewById(R.id.tvCCCuenta)).setText(ccList.get(position).cuenta);
			((TextView)rowView.findViewById(R.id.tvCCSaldo)).setText(ccList.get(position).saldo+"\u20ac");

		} catch (Exception e) {
			// A failure while binding, such as a null nombre, is printed, and the partly filled
			// row is still returned.
			e.printStackTrace();
		}

		return rowView;
	}
}
