/*
 * Lists per-partner forecast Movement records, each row showing name, code, formatted quantity and
 * unit. Tapping a row opens PrevisionesCantidadActivity and passes the row index as the int extra
 * "position". DiariaAdapter, by contrast, hands its index over through AppState.diaSeleccionado.
 * If binding fails, the exception is printed and the row as bound so far is returned.
 */
package com.selterix.controllers.previsiones;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selterix.R;

import farm.records.Movement;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SociosAdapter extends ArrayAdapter<Movement> {
	private final Context context;
	private ArrayList<Movement> items;

	public SociosAdapter(Context context, ArrayList<Movement> items) {
		super(context, R.layout.li_previsiones_diarias_socios, items);
		this.context = context;
		this.items = items;
	}

	/**
	 * The index refers to the order of this adapter's items. The row's own Context starts the next
	 * screen.
	 */
	private void onItemClicked(final int position, final View view) {
		Intent cantidades = new Intent(view.getContext(), PrevisionesCantidadActivity.class);
		cantidades.putExtra("position",position);
		view.getContext().startActivity(cantidades);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		try {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each call inflates a new row and holds it in a final variable, so the click listener
			// can pass that exact row back.
			final View rowView = inflater.inflate(R.layout.li_previsiones_diarias_socios,
					parent, false);
			convertView = rowView;



			TextView txtNomSocio = (TextView) rowView.findViewById(R.id.txtNomSocio);
			txtNomSocio.setText(items.get(position).nombreProveedor);

			TextView txtCodSocio = (TextView) rowView.findViewById(R.id.txtCodSocio);
			txtCodSocio.setText(items.get(position).codigoProveedor);

			// Quantity must be numeric text, so "2500" shows as "2,500". Non-numeric text throws, and
			// the catch returns the partly bound row.
			DecimalFormat decimales = new DecimalFormat("###,###.##");
			String valor = decimales.format(Double.valueOf(items.get(position).cantidad));
			TextView tvpdcantidad = (TextView) rowView.findViewById(R.id.tvpdcantidad);
			tvpdcantidad.setText(valor);

			TextView tvpdmedida = (TextView) rowView.findViewById(R.id.tvpdmedida);
			tvpdmedida.setText(items.get(position).unidadesMedida);


			// Each row's listener keeps the position it was bound with, so a tap always reports
			// the index shown.
			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClicked(position, rowView);
				}
			});

				return rowView;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

}
