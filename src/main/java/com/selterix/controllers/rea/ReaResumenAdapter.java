/*
 * Binds each ReaResumenItem to a row of the summary list. getView fills in the name, code, type
 * and three titles, then the base, IVA and total texts, each followed by the item's unit. It greys
 * out an amount whose numeric value is 0.
 */
package com.selterix.controllers.rea;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selterix.R;

import app.core.records.ReaResumenItem;
import org.apache.commons.lang3.text.WordUtils;

import java.util.ArrayList;

public class ReaResumenAdapter extends ArrayAdapter<ReaResumenItem> {
    private static final String TAG = ReaResumenAdapter.class.getName();
    private final Context context;
    /**
     * This is the list the activity fills, and positions index straight into it.
     */
    private ArrayList<ReaResumenItem> items;

    //Data Source
    public ReaResumenAdapter(Context context, ArrayList<ReaResumenItem> items) {

        // Elemento principal
        super(context, R.layout.li_pagos_cobros_resumen, items);

        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try{
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call, and the incoming convertView is replaced rather
            // than reused.
            convertView = inflater.inflate(R.layout.li_rea_resumen, parent, false);
            // Datos principales
            TextView tvRearNC = (TextView) convertView.findViewById(R.id.tvRearNombreCompleto);
            // The name is lowercased, then each word is capitalised: NORTH ZONE becomes North
            // Zone. A null fullName throws here and jumps to the catch.
            tvRearNC.setText(WordUtils.capitalize(items.get(position).fullName.toLowerCase()));
            TextView tvRearC = (TextView) convertView.findViewById(R.id.tvRearCodigo);
            tvRearC.setText(items.get(position).code);
            TextView tvRearT = (TextView) convertView.findViewById(R.id.tvRearTipo);
            tvRearT.setText(items.get(position).type);
            TextView tvRearBT = (TextView) convertView.findViewById(R.id.tvRearTituloBI);
            tvRearBT.setText(items.get(position).titleBase);
            TextView tvRearIT = (TextView) convertView.findViewById(R.id.tvRearTituloI);
            tvRearIT.setText(items.get(position).titleIva);
            TextView tvRearTT = (TextView) convertView.findViewById(R.id.tvRearTituloT);
            tvRearTT.setText(items.get(position).titleTotal);
            TextView tvRearBI = (TextView) convertView.findViewById(R.id.tvRearBaseImponibleTexto);
            tvRearBI.setText(items.get(position).baseText + items.get(position).unit);
            // Zero amounts are drawn in light grey. The colour is only ever set, never reset, and
            // each row starts from a fresh inflate.
            if ( items.get(position).baseValue == 0 ) {
                ((TextView)convertView.findViewById(R.id.tvRearBaseImponibleTexto)).setTextColor(Color.parseColor("#FFD7D7D7"));
            }
            TextView tvRearIVA = (TextView) convertView.findViewById(R.id.tvRearIVATexto);
            tvRearIVA.setText(items.get(position).ivaText + items.get(position).unit);
            if ( items.get(position).ivaValue == 0 ) {
                ((TextView)convertView.findViewById(R.id.tvRearIVATexto)).setTextColor(Color.parseColor("#FFD7D7D7"));
            }
            TextView tvRearTotal = (TextView) convertView.findViewById(R.id.tvRearTotalTexto);
            tvRearTotal.setText(items.get(position).totalText + items.get(position).unit);
            if ( items.get(position).totalValue == 0 ) {
                ((TextView)convertView.findViewById(R.id.tvRearTotalTexto)).setTextColor(Color.parseColor("#FFD7D7D7"));
            }
        } catch ( Exception e ) {
            // Any failure is logged, and the row is returned filled only as far as it got.
            Log.e(TAG,e.getMessage());
            e.printStackTrace();
        }
        return convertView;
    }
}
