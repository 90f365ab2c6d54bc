/*
 * Loads the signed-in user's notifications from the server and shows them in a tappable list.
 * onCreate first places a LoadingFragment in fl_load and publishes it as AppUtils.appState, then
 * setupViews creates the empty notifications list and sends a NotificationsRequest. The reply
 * comes back through onResponse, which parses the JSON into NotificationItem objects appended to
 * that shared list and calls showNotifications. showNotifications binds the list to
 * NotificacionesAdapter, hides the loading content and either shows the empty state or makes each
 * row open SchedulerLauncher.
 */
package com.selterix.controllers.notificaciones;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selterix.R;
import com.selterix.commons.utils.AppUtils;

import farm.records.NotificationItem;
import app.http.NetworkListener;
import app.http.NetworkTask;
import app.http.RequestParams;
import app.api.NotificationsRequest;
import app.core.session.SessionHolder;
import app.loading.ErrorResponseHandler;
import app.loading.LoadingFragment;
import app.loading.SchedulerLauncher;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificacionesActivity extends AppCompatActivity implements
		NetworkListener{

	private static final String TAG = NotificacionesActivity.class.getName();
	private ListView listView;
	private FragmentManager fragmentManager;
	private LoadingFragment loadingFragment;
	private ArrayList<NotificationItem> notifications;
	private NotificacionesAdapter adapter;
    
    /**
     * Only creates the loading fragment here; setupLoadingFragment places it later, once the
     * layout with fl_load exists.
     */
    public NotificacionesActivity(){
        fragmentManager = getSupportFragmentManager();
        loadingFragment = new LoadingFragment();
	}

    private void setupViews(){
       getSupportActionBar().setDisplayHomeAsUpEnabled(true);
       getSupportActionBar().setTitle("Notificaciones");

       // The list starts empty before the request goes out, so onResponse has somewhere to append
       // and the empty check in showNotifications is meaningful.
       notifications = new ArrayList<NotificationItem>();
       listView = (ListView) findViewById(R.id.lvnotificaciones);

       fetchNotifications();
     }

    private void setupLoadingFragment(){
        /**Cargar loadingFragment*/
        AppUtils.isActive = false;
        AppUtils.isEnabled = true;

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fl_load, loadingFragment);
        ft.commit();
        // showNotifications and the error path of onResponse call hideContent and showEmptyState
        // on AppUtils.appState, so it has to point at this screen's fragment before any response
        // arrives.
        AppUtils.appState = loadingFragment;
	}

	private void fetchNotifications(){
		RequestParams request = new RequestParams();
		NetworkTask task = new NotificationsRequest();
		request.addParam("token", SessionHolder.instance.session.user.token);
		// Only the first page, of at most 25 items, is requested here.
		request.addParam("page", 0);
		request.addParam("pagesize", 25);

        // Passing this as the listener routes the reply to onResponse or onError on this activity.
        task.execute(request, this, ErrorResponseHandler.instance);
      }

	private void showNotifications(){
		listView.setVisibility(View.VISIBLE);

		// The adapter wraps the same list instance that onResponse filled, so it reads items
		// without copying them.
		adapter = new NotificacionesAdapter(this, notifications);
		listView.setAdapter(adapter);
		
		// Loading content is hidden in both branches; the empty check only decides between the
		// list and the empty-state view.
		AppUtils.appState.hideContent();

		if(notifications.isEmpty()){
			listView.setVisibility(View.GONE);
			AppUtils.appState.showEmptyState();
		}else{
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override 
				public void onItemClick(AdapterView<?> av, View v, int pos, 
						long id) { 
					try{
						// Positions match list indexes directly because no header view is added
						// here, so tapping row 0 launches with the first item's reference,
						// resource and idResource; any exception is printed and the list stays
						// open.
						SchedulerLauncher.launchScheduler(notifications.get(pos).reference, notifications.get(pos).resource, notifications.get(pos).idResource);
				  	} catch (Exception e){
				  	e.printStackTrace();
				  }
				}
			});
		}
    }

    @Override
    public 	void onResponse (RequestParams requestParams, Object response){
    	// Replies from other request types, and replies that are not a String, are ignored.
    	if(requestParams.isCaller(NotificationsRequest.class)){
    		if(response instanceof String){

    			try {
    				
    				String responseText = (String) response;
    				
					JSONObject object = new JSONObject(responseText);
					// A status other than "OK" leaves the screen as it was, with the loading
					// content still showing.
					if(object.getString("status").equals("OK")){
						JSONArray jsonNotificaciones = object.getJSONObject("results").getJSONArray("notifications");

						// Each field is copied only when the key is present and not JSON null, so
						// {"summary":"Pedido","update":null} sets summary and leaves update at the
						// NotificationItem default.
						for(int i=0; i < jsonNotificaciones.length(); i++){
							NotificationItem item = new NotificationItem();
							if(jsonNotificaciones.getJSONObject(i).has("resource") && !jsonNotificaciones.getJSONObject(i).isNull("resource"))
								item.resource = jsonNotificaciones.getJSONObject(i).getString("resource");
							if(jsonNotificaciones.getJSONObject(i).has("id_resource") && !jsonNotificaciones.getJSONObject(i).isNull("id_resource")){
								item.idResource = jsonNotificaciones.getJSONObject(i).getString("id_resource");
							}
							if(jsonNotificaciones.getJSONObject(i).has("username") && !jsonNotificaciones.getJSONObject(i).isNull("username")){
								jsonNotificaciones.getJSONObject(i).getString("username");
							}
							if(jsonNotificaciones.getJSONObject(i).has("reference") && !jsonNotificaciones.getJSONObject(i).isNull("reference"))
								item.reference = jsonNotificaciones.getJSONObject(i).getString("reference");
							if(jsonNotificaciones.getJSONObject(i).has("summary") && !jsonNotificaciones.getJSONObject(i).isNull("summary")){
								item.summary = jsonNotificaciones.getJSONObject(i).getString("summary");
							}
							if(jsonNotificaciones.getJSONObject(i).has("message") && !jsonNotificaciones.getJSONObject(i).isNull("message")){
								item.message = jsonNotificaciones.getJSONObject(i).getString("message");
							}
							if(jsonNotificaciones.getJSONObject(i).has("review") && !jsonNotificaciones.getJSONObject(i).isNull("review")){
								jsonNotificaciones.getJSONObject(i).getString("review");
							}
							if(jsonNotificaciones.getJSONObject(i).has("update") && !jsonNotificaciones.getJSONObject(i).isNull("update"))
								item.update = jsonNotificaciones.getJSONObject(i).getString("update");
							// Items are appended without clearing the list first.
							notifications.add(item);

						}
						showNotifications();
					}
    			} catch (Exception e) {
    				// Any parse failure, such as a missing status or results key, hides the
    				// loading content; the empty state is shown only if no item was added before
    				// the failure.
    				AppUtils.appState.hideContent();
    				if(notifications.isEmpty()){
    					listView.setVisibility(View.GONE);
    					AppUtils.appState.showEmptyState();
    				}
    				Log.e(TAG,"El error es "+e.getMessage());
    			}
    		}
    	}

    }
 
    @Override
    public void onError (RequestParams requestParams, Exception error){
    	
    }

    @Override
	public void onBackPressed(){
    	// handleExit runs before the default back handling, and the home button reaches this
    	// method too.
    	SchedulerLauncher.handleExit();
    	super.onBackPressed();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notificaciones);
    	setupLoadingFragment();
        setupViews();
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
              // Sending the up arrow through onBackPressed makes it behave exactly like the back
              // key, including handleExit.
              onBackPressed();
             return true;
            } default:
              return super.onOptionsItemSelected(item);
        }
    }

}
