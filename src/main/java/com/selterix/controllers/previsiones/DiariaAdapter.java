/*
 * Lists daily forecast Activity records and routes taps on them. getView fills the texts from
 * items but decides which fields to hide from AppState.dias at the same index. A tap on the row or
 * on its send button goes through onItemClicked. That method either opens a call dialog for locked
 * days, or stores the day in AppState.diaSeleccionado and opens the next screen, chosen by how
 * many providers the session user has. The dialog's message text is also the number that its call
 * button dials.
 */
package com.selterix.controllers.previsiones;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.selterix.R;
import com.selterix.commons.utils.AppUtils;
import com.selterix.controllers.application.AppDelegate;

import farm.records.Activity;
import farm.records.AppState;
import app.core.session.SessionHolder;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class DiariaAdapter extends ArrayAdapter<Activity> {

	private final Context context;

	private ArrayList<Activity> items;

	public DiariaAdapter(Context context, ArrayList<Activity> items) {
		super(context, R.layout.li_previsiones_diarias, items);
		this.context = context;
		this.items = items;
	}

	/**
	 * view is the tapped row. It is used only for its Context when starting the next screen.
	 */
	private void onItemClicked(int position, View view) {
		Context caller;
		Intent targetActivity;
		// Only "1" locks a day, and locked days never navigate. articuloBio "1" picks the allowed
		// text; anything else picks the denied text.
		if (items.get(position).telefono.equals("1")){
			boolean puedeLlamar = false;
			if (items.get(position).articuloBio.equals("1"))
				puedeLlamar = true;
			showCallDialog(puedeLlamar);

		} else {
			// The tapped position is stored in AppState.diaSeleccionado before the next screen starts, so
			// that screen can read it.
			AppState.diaSeleccionado = position;

			// proveedores is a comma-separated list. "A,B" yields two sections and opens the
			// per-partner screen. A single code, or an empty string, yields one section and opens
			// the quantity screen directly.
			String[] secciones = SessionHolder.instance.data.user.proveedores.split(",");
			if (secciones.length > 1) {
				caller = view.getContext();
				targetActivity = new Intent(view.getContext(), PrevisionesDiariasSociosActivity.class);
			} else {
				caller = view.getContext();
				targetActivity = new Intent(view.getContext(), PrevisionesCantidadActivity.class);
			}
			caller.startActivity(targetActivity);

		}
	}

	/**
	 * The message shown is the session's allowed or denied text. finalTexto carries that same
	 * string into the listener, where it becomes the tel: number to dial.
	 */
	private void showCallDialog(boolean puede) {
		String texto = "";
		if (puede){
			texto = SessionHolder.instance.session.user.texts.allowedText;
		} else {
			texto = SessionHolder.instance.session.user.texts.deniedText;
		}

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
		alertDialog.setTitle("Cambia tu previsión");
		alertDialog.setMessage(texto);
		alertDialog.setNegativeButton("Cancelar", null);

		final String finalTexto = texto;
		// The positive button's label is built with Html.fromHtml so that it shows in the given
		// font colour.
		alertDialog.setPositiveButton(Html.fromHtml("<font color='#FF2600'>LLamar</font>"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				final String number = finalTexto;

				// With CALL_PHONE granted, the call starts at once from this tap.
				if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE)
						== PackageManager.PERMISSION_GRANTED) {
					try {
						Intent intent = new Intent(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + number));
						// FLAG_ACTIVITY_NEW_TASK is needed because the call is started from the
						// application context rather than from an activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						AppDelegate.getAppContext().startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Without the permission, this tap only requests CALL_PHONE with request code
					// 0 and places no call.
					ActivityCompat.requestPermissions(AppDelegate.getCurrentActivity(),
							new String[]{Manifest.permission.CALL_PHONE}, 0);
				}
			}
		});
		alertDialog.create().show();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		try {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call. Because rowView is final, both click
			// listeners capture this row together with its own position.
			final View rowView = inflater.inflate(R.layout.li_previsiones_diarias,
					parent, false);
			convertView = rowView;
			TextView tvprevisiondia = (TextView) rowView.findViewById(R.id.tvprevisiondia);
			tvprevisiondia.setText(items.get(position).dia);

			TextView tvprevisionfecha = (TextView) rowView.findViewById(R.id.tvprevisionfecha);
			tvprevisionfecha.setText(items.get(position).fecha);



			// The visibility checks read AppState.dias while the texts read items. Both
			// must line up index by index, or the wrong row shows and hides fields.
			if(AppUtils.isNullOrEmpty(AppState.dias.get(position).horario)) {
				TextView tvprevisionhorario = (TextView) rowView.findViewById(R.id.tvprevisionhorario);
				tvprevisionhorario.setVisibility(View.GONE);
			}
			else {
				TextView tvprevisionhorario = (TextView) rowView.findViewById(R.id.tvprevisionhorario);
				tvprevisionhorario.setText(items.get(position).horario);
			}

		if(AppUtils.isNullOrEmpty(AppState.dias.get(position).cantidadTotal)) {
			TextView tvtotal = (TextView)rowView.findViewById(R.id.tvprevisiontotal);
			tvtotal.setVisibility(View.GONE);
		}
		else {
			// Total text must be numeric text. "12500" shows as "Total previsión 12,500 kg".
			DecimalFormat decimales = new DecimalFormat("###,###.##");
			// cantidadTotal must parse as a double, or Double.valueOf throws into the catch and
			// the row stays partly bound.
			String valor = decimales.format(Double.valueOf(items.get(position).cantidadTotal));
			TextView tvtotal = (TextView)rowView.findViewById(R.id.tvprevisiontotal);
			tvtotal.setText("Total previsión " + valor + " kg");
		}



		// When both quantity and unit are present, they are shown and the send button is hidden,
		// so only days without a forecast keep that button. Otherwise cl_cantidad goes INVISIBLE
		// and keeps its space.
		if (!(AppUtils.isNullOrEmpty(AppState.dias.get(position).forecastQuantity)) && (!(AppUtils.isNullOrEmpty(AppState.dias.get(position).unidadesMedida)))){
				DecimalFormat decimales = new DecimalFormat("###,###.##");
				// The pattern keeps at most two decimals, so 1234.5 shows as 1,234.5 and 10.126
				// shows as 10.13.
				String val = decimales.format(Double.valueOf(items.get(position).forecastQuantity));
				TextView tvpdcantidad = (TextView) rowView.findViewById(R.id.tvpdcantidad);
				tvpdcantidad.setText(val);

				TextView tvpdmedida = (TextView) rowView.findViewById(R.id.tvpdmedida);
				tvpdmedida.setText(items.get(position).unidadesMedida);

				Button bpd_enviar = (Button)rowView.findViewById(R.id.bpd_enviar);
				bpd_enviar.setVisibility(View.GONE);

			}else {
				ConstraintLayout cl_cantidad = (ConstraintLayout)rowView.findViewById(R.id.cl_cantidad);
				cl_cantidad.setVisibility(View.INVISIBLE);
			}

			if(AppUtils.isNullOrEmpty(AppState.dias.get(position).associationName)) {
				TextView tvasociacionnombre = (TextView) rowView.findViewById(R.id.tvasociacionnombre);
				tvasociacionnombre.setVisibility(View.GONE);
			}
			else {

				TextView tvasociacionnombre = (TextView) rowView.findViewById(R.id.tvasociacionnombre);
				tvasociacionnombre.setText(items.get(position).associationName);
			}


			// The row and the send button both call onItemClicked, so either tap leads to the same
			// dialog or screen.
			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClicked(position, rowView);
				}
			});


			Button bpd_enviar = (Button)rowView.findViewById(R.id.bpd_enviar);
			bpd_enviar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClicked(position, rowView);
				}
			});

			return rowView;

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only after an exception. It returns the row as far as it was bound, or the
		// incoming view if inflation failed.
		return convertView;
	}

}
