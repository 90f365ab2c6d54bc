/*
 * Binds each notice Category to a freshly inflated row showing the warehouse name from the
 * session, the capitalized date and the message. Binding errors are printed and the view is
 * returned as far as it got.
 */
package com.selterix.controllers.trabajadoresAvisos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selterix.R;

import app.core.session.SessionHolder;
import org.apache.commons.lang3.text.WordUtils;
import farm.records.Category;

import java.util.ArrayList;

public class TrabajadoresAvisoAdapter extends ArrayAdapter<Category> {

    private final Context context;
    private ArrayList<Category> items;

    public TrabajadoresAvisoAdapter(Context context, ArrayList<Category> list) {
        super(context, R.layout.li_trabajadores_aviso, list);
        this.context = context;
        this.items = list;
    }

    @Override
    public View getView(int p_int, View view, ViewGroup parent) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.li_trabajadores_aviso, parent, false);

            ((TextView)view.findViewById(R.id.tv_nombreAlmacen)).setText(SessionHolder.instance.appState.userData.almacenNombre);

            ((TextView)view.findViewById(R.id.tvAvisoFecha)).setText(WordUtils.capitalize(items.get(p_int).fecha));

            ((TextView)view.findViewById(R.id.tv_AvisoMensaje)).setText(items.get(p_int).mensaje);

        } catch (Exception exception){
            exception.printStackTrace();
        }
        return view;
    }
}
