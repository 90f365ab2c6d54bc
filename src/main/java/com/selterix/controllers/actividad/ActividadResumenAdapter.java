/*
 * Builds each row of the activity summary list from an ActividadRecord, choosing the row layout by
 * the record's estado. getView maps estado to a code and inflates the layout for that code on
 * every call. It then fills date, quantity, percentage or amount fields according to the code,
 * loads the record's image with Picasso when there is one, and sets the article name. The list it
 * reads is the same ArrayList the activity fills, so positions match that list's indexes. Any
 * exception while binding is printed, and whatever convertView holds at that point is returned.
 */
package com.selterix.controllers.actividad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selterix.R;

import com.app.models.ActividadRecord;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import org.apache.commons.lang3.text.WordUtils;

import java.util.ArrayList;

public class ActividadResumenAdapter extends ArrayAdapter<ActividadRecord> {
    private final Context context;
    /**
     * Same instance as the superclass's backing list; getView reads records from it directly.
     */
    private ArrayList<ActividadRecord> activities;

    public ActividadResumenAdapter(Context context, ArrayList<ActividadRecord> values) {
        // The entrada layout given to the superclass does not inflate rows here, because getView
        // picks and inflates its own layout without calling the superclass.
        super(context, R.layout.li_actividad_resumen_entrada, values);
        this.context = context;
        this.activities = values;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public View getView(int position, View convertView, ViewGroup parent) {

        // One try covers the whole row, so a failed lookup or setText anywhere below, such as a
        // view id missing from the chosen layout, stops binding at that point.
        try {

            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // -1 marks an unknown state: default layout, no detail fields filled
            int istat = -1;
            // ENTRADA and ENTRADO get different codes but share one layout and the same binding.
            // Codes 3 and 4 likewise share a layout and differ only in which date they show.
            switch (activities.get(position).estado) {
                case "ENTRADA":
                    istat = 1;
                    break;
                case "ENTRADO":
                    istat = 0;
                    break;
                case "CLASIFICADO":
                    istat = 2;
                    break;
                case "VALORADO":
                    istat = 3;
                    break;
                case "FACTURADO":
                    istat = 4;
                    break;
            }
            // convertView is always overwritten, so a recycled row is never reused and each call
            // inflates a new one.
            switch (istat) {
                case 0:
                case 1:
                    convertView = inflater.inflate(R.layout.li_actividad_resumen_entrada, parent, false);
                    break;
                case 2:
                    convertView = inflater.inflate(R.layout.li_actividad_resumen_clasificado, parent, false);
                    break;
                case 3:
                    convertView = inflater.inflate(R.layout.li_actividad_resumen_valorado_facturado, parent, false);
                    break;
                case 4:
                    convertView = inflater.inflate(R.layout.li_actividad_resumen_valorado_facturado, parent, false);
                    break;
                default:
                    convertView = inflater.inflate(R.layout.li_actividad_resumen_entrada, parent, false);
                    break;
            }

            switch (istat){
                // Entry rows show the entry date, the quantity and the unit in lower case.
                case 0:
                case 1:
                    ((TextView) convertView.findViewById(R.id.tvfecha))
                            .setText(activities.get(position).fechaEntrada);
                    ((TextView) convertView.findViewById(R.id.tvActividadCantidadTexto))
                            .setText(activities.get(position).cantidadTexto);
                    ((TextView) convertView.findViewById(R.id.tvActividadMedida))
                            .setText(activities.get(position).medida.toLowerCase());
                    // The percentage line appears only for values strictly between 0 and 100. For
                    // example, porcentajeValor 40 with porcentajeTexto 40, cantidadTotalTexto 500,
                    // medida KG and bultosTexto 12 shows 40% and "de 500kg      12 envases". At 0
                    // or 100, the percentage view turns INVISIBLE and keeps its space, and only
                    // the container count is shown.
                    if (activities.get(position).porcentajeValor > 0 && activities.get(position).porcentajeValor < 100) {
                        ((TextView) convertView.findViewById(R.id.tvActividadPorcentajeTexto))
                                .setText(activities.get(position).porcentajeTexto + "%");
                        ((TextView) convertView.findViewById(R.id.tvActividadBultosTexto))
                                .setText("de " + activities.get(position).cantidadTotalTexto
                                        + activities.get(position).medida.toLowerCase()
                                        + "      " + activities.get(position).bultosTexto + " envases");
                    } else {
                        ((TextView) convertView.findViewById(R.id.tvActividadPorcentajeTexto))
                                .setVisibility(View.INVISIBLE);
                        ((TextView) convertView.findViewById(R.id.tvActividadBultosTexto))
                                .setText("" + activities.get(position).bultosTexto + " envases");
                    }
                    break;
                // Classified rows show the classification date and use a second quantity view for
                // the total.
                case 2:
                    ((TextView) convertView.findViewById(R.id.tvfecha))
                            .setText(activities.get(position).fechaClasificado);
                    ((TextView) convertView.findViewById(R.id.tvActividadCantidadTexto1))
                            .setText(activities.get(position).cantidadTexto);
                    ((TextView) convertView.findViewById(R.id.tvActividadMedida))
                            .setText(activities.get(position).medida.toLowerCase());
                    // This is the same 0 to 100 test as for entry rows. Here, though, the total
                    // view is set to GONE outside the range and gives up its space, while the
                    // percentage view only becomes invisible.
                    if (activities.get(position).porcentajeValor > 0 && activities.get(position).porcentajeValor < 100) {
                        ((TextView) convertView.findViewById(R.id.tvActividadPorcentajeTexto))
                                .setText(activities.get(position).porcentajeTexto + "%");
                        ((TextView) convertView.findViewById(R.id.tvActividadCantidadTexto2))
                                .setText("de " + activities.get(position).cantidadTotalTexto
                                        + activities.get(position).medida.toLowerCase());
                    } else {
                        ((TextView) convertView.findViewById(R.id.tvActividadPorcentajeTexto))
                                .setVisibility(View.INVISIBLE);
                        ((TextView) convertView.findViewById(R.id.tvActividadCantidadTexto2))
                                .setVisibility(View.GONE);
                    }
                    break;
                // The row is labelled with the state's own text, lower-cased and passed through
                // WordUtils.capitalize, because valorado and facturado share this layout.
                case 3:
                    ((TextView) convertView.findViewById(R.id.tvtipo))
                            .setText(WordUtils.capitalize(activities.get(position).estado.toLowerCase()));
                    ((TextView) convertView.findViewById(R.id.tvfecha))
                            .setText(activities.get(position).fechaValorado);
                    ((TextView) convertView.findViewById(R.id.tvActividadImporteTexto))
                            .setText(activities.get(position).importeTexto);
                    ((TextView) convertView.findViewById(R.id.tvActividadCantidadTexto))
                            .setText("de " + activities.get(position).cantidadTexto
                                    + activities.get(position).medida.toLowerCase());
                    break;
                // Identical to case 3 except that the date comes from fechaFacturado. In both
                // cases the quantity line starts with de and joins cantidadTexto and the
                // lower-cased medida with no space, so 300 and KG give "de 300kg".
                case 4:
                    ((TextView) convertView.findViewById(R.id.tvtipo))
                            .setText(WordUtils.capitalize(activities.get(position).estado.toLowerCase()));
                    ((TextView) convertView.findViewById(R.id.tvfecha))
                            .setText(activities.get(position).fechaFacturado);
                    ((TextView) convertView.findViewById(R.id.tvActividadImporteTexto))
                            .setText(activities.get(position).importeTexto);
                    ((TextView) convertView.findViewById(R.id.tvActividadCantidadTexto))
                            .setText("de " + activities.get(position).cantidadTexto
                                    + activities.get(position).medida.toLowerCase());
                    break;
            }

            // Only a non-empty imagen starts a load; an empty one leaves the ImageView as the
            // freshly inflated layout defines it. The image is scaled to fit inside the view and
            // centred, and R.drawable.picture is shown if loading fails.
            if (!activities.get(position).imagen.isEmpty()) {
                RequestCreator request = Picasso.with(getContext()).load(activities.get(position).imagen);
                request.error(R.drawable.picture);
                request.fit();
                request.centerInside();
                request.into((ImageView) convertView.findViewById(R.id.ivimagen));

            }
            ((TextView) convertView.findViewById(R.id.tvActividadArticuloNombre))
                    .setText(activities.get(position).articuloNombre);
        } catch (Exception e) {
            // A failure partway through binding leaves the remaining views as they were inflated
            // and is only printed.
            e.printStackTrace();
        }



        // Return the completed view to render on screen
        return convertView;
    }
}
