/*
 * Renders one settings row per campaign, each showing the capitalised name, a start–end period and
 * a radio button. The selection lives in session state, so every `getView` call recomputes which
 * radio is checked. Tapping the radio or anywhere on the row stores that row's index and refreshes
 * all rows. It then calls `CampanaAjustesActivity.setDefaultDates()`.
 */
package com.selterix.controllers.ajustes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selterix.R;

import app.core.model.CampaignData;
import app.core.session.SessionHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Each row shows one campaign with a radio button. The checked row is the index stored in
 * SessionHolder userData.selectedCampaignIndex, not anything kept in this adapter.
 */
public class CampanaAjustesAdapter extends ArrayAdapter<CampaignData> {

    /**
     * The same list is handed to the superclass, so the size and item lookups here match what
     * `ArrayAdapter` reports as the row count.
     */
    private ArrayList<CampaignData> campanas;
    private final Context context;

    public CampanaAjustesAdapter(Context context, ArrayList<CampaignData> campanas) {
        super(context, R.layout.li_ajustes_campana, campanas);
        this.context =  context;
        this.campanas = campanas;
    }
    /**
     * `notifyDataSetChanged` makes every visible row run `getView` again, so the previously
     * checked radio is rendered unchecked on the next pass.
     */
    private void selectPosition(int pos) {
        //indicamos la posición seleccionada
        SessionHolder.instance.appState.userData.selectedCampaignIndex=pos;
        //Actualizamos todos los iconos
        notifyDataSetChanged();
    }
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Final copy so the click listeners below capture this row's index.
        final int pos=position;
        try {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated on every call and the recycled view is ignored, so no
            // checked state or hidden divider carries over from another position.
            view = inflater.inflate(R.layout.li_ajustes_campana, parent, false);
            view.setBackgroundColor(ContextCompat.getColor(context,R.color.bg_white));
            // The last row hides its separator line.
            if(position==campanas.size()-1)
                view.findViewById(R.id.view_linea_campana).setVisibility(View.INVISIBLE);

            TextView tvCampanaTitulo = (TextView) view.findViewById(R.id.tvajcampanatitulo);
            // The name is lowercased and then each space-separated word gets an initial capital,
            // so an all-caps name such as "CAMPAÑA VERANO" becomes "Campaña Verano".
            tvCampanaTitulo.setText(org.apache.commons.lang3.text.WordUtils.capitalize(campanas.get(position).name.toLowerCase()));

            String from=campanas.get(position).startDate;
            // The date text must be in `yyyyMMdd` form. It is printed as the day number plus the
            // full month name in the default locale. A parse failure jumps to the catch below and
            // returns the row with only its title set.
            Date date = new SimpleDateFormat("yyyyMMdd").parse(from);
            String fromFormat = new SimpleDateFormat("d MMMM").format(date);

            String to=campanas.get(position).endDate;
            Date datet = new SimpleDateFormat("yyyyMMdd").parse(to);
            String toFormat = new SimpleDateFormat("d MMMM").format(datet);

            // Both formatted dates fill the two placeholders of the period string resource.
            String periodo = context.getString(R.string.del_x_al_x, fromFormat, toFormat);
            TextView tvCampanaSubtitulo = (TextView) view.findViewById(R.id.tvajcampanasubtitulo);
            tvCampanaSubtitulo.setText(periodo);

            RadioButton rbCampana = (RadioButton) view.findViewById(R.id.rbajcampanaradio);
            rbCampana.setChecked(position==SessionHolder.instance.appState.userData.selectedCampaignIndex?true:false);

            rbCampana.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPosition(pos);
                    // This runs after `selectPosition`, so it is invoked once the new index is
                    // already in session.
                    CampanaAjustesActivity.setDefaultDates();
                }
            });

            // The whole row gives the same result as tapping the radio itself.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPosition(pos);
                    CampanaAjustesActivity.setDefaultDates();
                }
            });
        }catch (Exception e){

        }

        // If inflation itself threw, this is the view passed in by the list, possibly null.
        return view;
    }
}
