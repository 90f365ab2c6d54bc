/*
 * Shows a list of Lot records as rows, each with its name in capitalized words and an image loaded
 * from the lot's description value. Tapping a row writes its position to the shared static
 * AppState.articuloSeleccionado and then starts PrevisionesDiariasActivity, so that screen can use
 * the stored index.
 */
package com.selterix.controllers.previsiones;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selterix.R;

import farm.records.AppState;
import farm.records.Lot;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import org.apache.commons.lang3.text.WordUtils;

import java.util.ArrayList;

public class PrevisionesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Lot> items;
    private Context context;

    PrevisionesAdapter(Context context, ArrayList<Lot> items, RecyclerView recyclerView) {

        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof PrevisionesViewHolder) {
            PrevisionesViewHolder productoViewHolder = (PrevisionesViewHolder) holder;

            // The name is lower-cased first so capitalize only raises the first letter of each
            // word, e.g. "MAIZ BLANCO" becomes "Maiz Blanco"; a null name would throw here.
            productoViewHolder.textView.setText(WordUtils.capitalize(this.items.get(i).getNombre().toLowerCase()));
            // The description is used as the image address; if loading fails the picture drawable
            // is shown, and fit plus centerInside scale the image down to the view bounds while
            // keeping all of it visible.
            RequestCreator request = Picasso.with(this.context).load(this.items.get(i).getDescription());
            request.error(R.drawable.picture);
            request.fit();
            request.centerInside();
            request.into(productoViewHolder.imageView);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.li_previsiones_resumen, viewGroup, false);

        return new PrevisionesViewHolder(itemView);

    }


    private class PrevisionesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView imageView;
        TextView textView;

        public PrevisionesViewHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.ivprevisionesarticulo);
            textView = v.findViewById(R.id.tvprevisionesarticulo);
            // The whole row view is the click target, so taps anywhere on it reach onClick.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout change is
            // pending, and that value is passed on as is.
            openDetail(view, getAdapterPosition());
        }
    }

    public void openDetail(View view, final int position) {
        // The index is stored before the activity starts, so it is already set when the new screen
        // is created.
        AppState.articuloSeleccionado = position;
        Intent intent = new Intent(view.getContext(), PrevisionesDiariasActivity.class);
        view.getContext().startActivity(intent);
    }
}
