/*
 * Adapts a list of Contact records to rows of the li_dat_obtener_ep layout. Each row is inflated
 * anew and shows the contact's name and phone.
 */
package com.selterix.controllers.dat;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.Contact;

import com.selterix.R;

import java.util.ArrayList;

public class NombreNifAdapter extends ArrayAdapter<Contact> {

    private final Context context;
    private ArrayList<Contact> personas;
    private static final String TAG =  NombreNifAdapter.class.getName();

    public NombreNifAdapter(Context context, ArrayList<Contact> personas){

        super(context, R.layout.li_dat_obtener_ep, personas);

        this.context = context;
        this.personas = personas;
    }

    /**
     * Builds a new row per call and ignores convertView. An exception is logged and rowView is
     * returned as last assigned, so the caller may receive convertView or a partly filled row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        try {
            // 1. Create inflater
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // 2. Get rowView from inflater
            rowView = inflater.inflate(R.layout.li_dat_obtener_ep, parent, false);

            // 3. Get the text views from the rowView
            TextView nombrepersona = (TextView) rowView.findViewById(R.id.tvNombre);
            TextView NIFpersona = (TextView) rowView.findViewById(R.id.tvNIF);

            // 4. Set the text for textView

            nombrepersona.setText(personas.get(position).name);
            // The tvNIF view receives the contact's phone field.
            NIFpersona.setText(personas.get(position).phone);

        }catch(Exception e){

            Log.e(TAG,e.getMessage());
            e.printStackTrace();
        }
        return rowView;
    }
}
