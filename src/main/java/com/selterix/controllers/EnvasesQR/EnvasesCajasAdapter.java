/*
 * Builds one row per container in a list. Each call inflates a new row from li_envases_cajas and
 * fills it with the item's quantity, name, code with an optional alias, and a photo loaded through
 * Picasso.
 */
package com.selterix.controllers.EnvasesQR;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selterix.R;

import farm.records.Container;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class EnvasesCajasAdapter extends ArrayAdapter<Container> {
    private final Context context;
    private List<Container> items;

    public EnvasesCajasAdapter(Context context, List<Container> items) {
        super(context, R.layout.li_envases_cajas, items);
        this.context=context;
        this.items = items;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try{
            // A new row is inflated on every call, so the convertView passed in is never reused.
            // Rows are read from the list reference kept in the constructor.
            convertView = ((LayoutInflater)this.context.getSystemService (Context.LAYOUT_INFLATER_SERVICE)).inflate (R.layout.li_envases_cajas, parent, false);
            Container item = items.get(position);
            // With no quantity, the count text is hidden rather than left blank. Rows built from
            // query replies never set a quantity.
            if(item.getQuantity()!=null) {
                ((TextView) convertView.findViewById(R.id.txt_envases_caja_cantidad)).setText (item.getQuantity());
            }else{
                ((TextView) convertView.findViewById(R.id.txt_envases_caja_cantidad)).setVisibility(View.GONE);
            }
            TextView name = convertView.findViewById(R.id.txt_envases_caja_nombre);
            TextView codigos = convertView.findViewById(R.id.txt_envases_caja_codigos);

            name.setText(item.getName());
            // For example, code A12 with alias Caja grande shows "A12 - Caja grande", while a null
            // or empty alias shows just "A12".
            codigos.setText(item.getAlias()!=null && !item.getAlias().isEmpty() ?
                    item.getCode()+" - "+item.getAlias() : item.getCode());
            try{
                // An empty URL skips the request and keeps the layout's own image. A failed load
                // shows loadimage, and anything thrown here is printed without losing the rest of
                // the row.
                if(!item.getPhotoUrl().isEmpty()){
                    RequestCreator request = Picasso.with(getContext())
                            .load(item.getPhotoUrl());

                    request.placeholder(R.drawable.picture);
                    request.error(R.drawable.loadimage);

                    request.fit();
                    request.centerCrop();

                    request.into((ImageView) convertView.findViewById(R.id.ivecEnvaseurlFoto));
                }
            } catch (Exception error){
                error.printStackTrace();
            }
        }catch (Exception ex){ }
        return  convertView;
    }



}
