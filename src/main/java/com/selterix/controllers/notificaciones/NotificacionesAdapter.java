/*
 * Renders each NotificationItem into an li_notificaciones row: a two-letter capital badge from the
 * summary, then the summary, the resource id, a relative time from update and the message. getView
 * inflates a fresh row on each call. It catches any failure, logs it and returns the row with
 * whatever fields were set before the error.
 */
package com.selterix.controllers.notificaciones;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selterix.R;
import com.selterix.commons.utils.TimeUtils;

import farm.records.NotificationItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NotificacionesAdapter extends ArrayAdapter<NotificationItem>{

	private final Context context;
	/**
	 * Same list passed to super, so rows read the items the activity filled, by position.
	 */
	private ArrayList<NotificationItem> notifications;
	
	public NotificacionesAdapter(Context context, ArrayList<NotificationItem> notifications){
		super(context, R.layout.li_notificaciones, notifications);
		this.context = context;
		this.notifications = notifications;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		try {
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// convertView is always replaced by a new inflation, so no state carries over between
			// rows.
			convertView = inflater.inflate(R.layout.li_notificaciones, parent, false);
		
            TextView tvtitulocir = (TextView) convertView.findViewById(R.id.tvntitulocir);
            // Takes the first two characters of summary and uppercases them, e.g. "pedido" gives
            // "PE"; a shorter or missing summary throws and the fields below stay unset.
            tvtitulocir.setText(notifications.get(position).summary.substring(0, 2).toUpperCase());
            
            TextView tvsummary = (TextView) convertView.findViewById(R.id.tvnsummary);
            tvsummary.setText(notifications.get(position).summary);
            
            TextView tvidResource = (TextView) convertView.findViewById(R.id.tvnidresource);
            tvidResource.setText(notifications.get(position).idResource);
            
            // update must match this pattern; if parsing fails, the date and message fields stay
            // unset.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = format.parse(notifications.get(position).update);
            String ago =
                    TimeUtils.getRelativeTime(date.getTime(), getContext());
             
            TextView tvfecha = (TextView) convertView.findViewById(R.id.tvnfecha);
            tvfecha.setText(ago);
            
            TextView tvmessage = (TextView) convertView.findViewById(R.id.tvnmessage);
            tvmessage.setText(notifications.get(position).message);

	    } catch (Exception e) {
	            Log.e(NotificacionesAdapter.class.getSimpleName(), e.getMessage());
	    	}
			
			
			// Returned even after a failure, partly filled.
			return convertView;
		
	}

}
