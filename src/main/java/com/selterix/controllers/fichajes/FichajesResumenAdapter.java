/*
 * Shows a header row followed by one row per Vehicle in a RecyclerView, so any adapter position p
 * above zero maps to items[p - 1]. getItemViewType marks position 0 as the header and position 1
 * as the first data row. onCreateViewHolder inflates either the header layout or the shared row
 * layout, and onBindViewHolder fills the header from the three constructor strings or a row from
 * its Vehicle. A row click goes from ItemViewHolder to openMonth, which starts FichajesMesActivity
 * with that row's values as extras.
 */
package com.selterix.controllers.fichajes;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selterix.R;
import com.selterix.commons.utils.CircleProgressBarView;

import farm.records.Vehicle;

import java.util.ArrayList;

/**
 * Responsable de inflar el view y repeticion del array.
 */
public class FichajesResumenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Position 1 has its own type although it uses the same layout as TYPE_ITEM. RecyclerView
     * recycles holders only within one type, so the bar colour set for position 1 stays on a
     * TYPE_FIRST_ITEM holder and never reaches a later row.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FIRST_ITEM = 2;
    /**
     * The caller's list is stored as given, not copied. Binding and openMonth both index it at
     * position minus one.
     */
    private ArrayList<Vehicle> items;
    private Context context;
    private String headerTask, headerHours, headerDay;

    FichajesResumenAdapter(Context context, ArrayList<Vehicle> items, RecyclerView recvwResumen, String headerDay, String headerTask, String headerHours) {
        this.context = context;
        this.items = items;
        this.headerDay = headerDay;
        this.headerTask = headerTask;
        this.headerHours = headerHours;
    }

    @Override
    public int getItemCount() {
        // One extra slot is added for the header: three vehicles give four positions, and an empty
        // list still gives one position, the header alone.
        return (items.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else if (position == 1) {
            return TYPE_FIRST_ITEM;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Row holders read items[position - 1], so position 1 binds the first vehicle and position
        // 4 the fourth.
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).hoursText.setText(items.get(position - 1).horasTexto);
            ((ItemViewHolder) holder).monthText.setText(items.get(position - 1).mesTexto);
            // Scales horas so that 160 maps to 360: "80" gives 360 * 80 / 160 = 180. Multiplying
            // first keeps integer division from losing precision, though "1" still gives 2. Text
            // that is not a number throws NumberFormatException.
            int esfuerzoWork = 360 * Integer.valueOf(items.get(position - 1).horas) / 160;
            ((ItemViewHolder) holder).progressBar.setProgress(esfuerzoWork);

            // Only the first data row's holder gets the bg_destrio colour.
            if(position==1){
                ((ItemViewHolder) holder).progressBar.setBarColor(context.getResources().getColor(R.color.bg_destrio));
            }
        } else if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).taskView.setText(headerTask);
            ((HeaderViewHolder) holder).hoursView.setText(headerHours);
            ((HeaderViewHolder) holder).dayView.setText(headerDay);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM || viewType == TYPE_FIRST_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_fichajes_resumen, parent, false);
            ItemViewHolder viewHolder = new ItemViewHolder(view);
            return viewHolder;
        }
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_fichajes_resumen, parent, false);
            HeaderViewHolder viewHolder = new HeaderViewHolder(view);
            return viewHolder;
        }
        // Only reached for view types other than TYPE_ITEM, TYPE_FIRST_ITEM and TYPE_HEADER, which
        // getItemViewType never returns.
        return null;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView monthText, hoursText;
        CircleProgressBarView progressBar;

        public ItemViewHolder(View view) {
            super(view);
            hoursText = (TextView) view.findViewById(R.id.tvfrHorasTexto);
            monthText = (TextView) view.findViewById(R.id.tvfrMesTexto);
            progressBar = (CircleProgressBarView) view.findViewById(R.id.circleProgressBar);
            // The whole row is the click target.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition counts the header, so openMonth subtracts one, the same way
            // onBindViewHolder does.
            openMonth(v, getAdapterPosition());
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView taskView, hoursView, dayView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            taskView = (TextView) itemView.findViewById(R.id.hfrtvtarea);
            hoursView = (TextView) itemView.findViewById(R.id.tvhfrhora);
            dayView = (TextView) itemView.findViewById(R.id.hfrdia);
        }
    }

    /**
     * Opens FichajesMesActivity for the tapped row, passing its mes, mesTexto and horasTexto as extras.
     * position must be at least 1.
     */
    public void openMonth(View view, int position) {
        view.getContext().startActivity(new Intent(view.getContext(), FichajesMesActivity.class)
                .putExtra("fichajesResumenMes", items.get(position - 1).mes)
                .putExtra("fichajesResumenMesTexto", items.get(position - 1).mesTexto)
                .putExtra("fichajesResumenHorasTexto", items.get(position - 1).horasTexto)
        );
    }
}
