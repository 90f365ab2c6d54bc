/*
 * Runs one HTTP request through a Volley queue shared by every task and reports the outcome to up
 * to two listeners. A subclass supplies configure, which fills in URL, method and parameters, and
 * parseResponse, which turns the response text into the result object. execute stores params and
 * listeners, lets configure run, builds a multipart, form-POST or GET request from the params, and
 * queues it. Parsed results reach notifyResult; parse failures and network errors reach
 * notifyError.
 */
package app.http;

import android.net.Uri;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selterix.controllers.application.AppDelegate;

import app.http.multipart.MultipartRequest;

import java.util.HashMap;
import java.util.Map;

public abstract class NetworkTask {
	
	/**
	 * Built once at class load from the application context, so all task instances share this
	 * queue and its cache.
	 */
	private static RequestQueue requestQueue = Volley.newRequestQueue(AppDelegate.getAppContext());

	/**
	 * These fields are read when Volley delivers, not when execute runs, so a second execute on
	 * the same instance before the first finishes sends the first reply to the newer params and
	 * listeners.
	 */
	private RequestParams params;
	private NetworkListener successListener;
	private NetworkListener errorListener;
	protected abstract Object parseResponse(RequestParams params, String response);
	protected abstract void configure(RequestParams params);

	/**
	 * Each non-null listener gets onError, including the one passed as successListener.
	 */
	private void notifyError(Exception error) {
		if(this.successListener != null) this.successListener.onError(this.params,
				error);
		if(this.errorListener != null) this.errorListener.onError(this.params, error);
	}

	/**
	 * Same fan-out as notifyError: each non-null listener gets onResponse with the stored params.
	 */
	private void notifyResult(Object result) {
        if(this.successListener != null){
            Log.e("DEVUELVE1",result.toString());
            this.successListener.onResponse(this.params, result);
        }
		if(this.errorListener != null) this.errorListener.onResponse(this.params, result);
	}

	public void execute(RequestParams params, NetworkListener successListener) {
		this.execute(params, successListener, null);
	}

    public void execute(RequestParams params, NetworkListener successListener, NetworkListener errorListener) {

        requestQueue.getCache().clear(); // drops cached responses before each request

        // Tags params with this task's class so a shared listener can tell replies apart through
        // isCaller.
        params.setCaller(this);
        this.params = params;

        this.successListener = successListener;
        this.errorListener = errorListener;

        // Runs after the caller's params are stored and before the request is built, so it can add
        // to or override them, as PostsRequest does.
        this.configure(params);

        Response.Listener resultListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try { //Aqui es donde parseas la respuesta cuando la conexion ha ido bien
                    // An exception from parseResponse or from a listener's onResponse lands in the
                    // catch, so a throwing listener also gets onError.
                    Object result = parseResponse(params, response);
                    notifyResult(result);
                } catch (Exception e) {
                    notifyError(e);
                }
            }
        };
        Response.ErrorListener volleyErrorListener = new Response.ErrorListener() { //Aqui cualquier otro error (timeout etc..)
            @Override
            public void onErrorResponse(VolleyError error) {
                notifyError(error);
            }
        };

        Request<String> req = null;

        // Any file parameter forces a multipart POST whatever params.method says; string params
        // travel as text parts beside the files.
        if(params.getFileParams().size() > 0){ //Metodo Multipart

            req = new MultipartRequest(Request.Method.POST, params.getUrl(), resultListener,volleyErrorListener){

                @Override
                protected Map<String, FilePart> getFileParts() {

                    Map<String, FilePart> filePartMap = new HashMap<String, FilePart>();

                    for(Map.Entry<String,byte[]> fileMap : params.getFileParams().entrySet()){
                        // Each file part uses its map key as both field name and file name.
                        filePartMap.put(fileMap.getKey(), new FilePart(fileMap.getKey(),fileMap.getValue()));
                    }

                    return filePartMap;
                }

                @Override
                protected Map<String, String> getParams() {
                    return params.getStringParams();
                }
            };
        }else{
            if(params.method == Request.Method.POST){
                req = new StringRequest(Request.Method.POST, params.getUrl(),resultListener,volleyErrorListener){

                    @Override
                    protected Map<String, String> getParams() {

                        return params.getStringParams();
                    }
                };

            }else if(params.method == Request.Method.GET){

                // Keys and values are URL encoded when appended, and order follows the map's
                // iteration.
                String url = params.getUrl();
                boolean first = true;

                for(Map.Entry<String,String> sMap : params.getStringParams().entrySet()){
                    if(first){
                        // With params a=1 and b=x y the URL gains ?a=1&b=x%20y: the first pair
                        // gets ?, later ones &.
                        url += "?" + Uri.encode(sMap.getKey()) + "=" + Uri.encode(sMap.getValue());
                        first = false;
                    }else{
                        url += "&" + Uri.encode(sMap.getKey()) + "=" + Uri.encode(sMap.getValue());
                    }
                }

                params.setUrl(url);

                req = new StringRequest(Request.Method.GET, params.getUrl(),resultListener, volleyErrorListener);
            }
        }


        // 30-second initial timeout and one retry; DefaultRetryPolicy adds the timeout times the
        // 1.0 multiplier, so the retry waits 60 seconds.
        req.setRetryPolicy(new DefaultRetryPolicy(30000,
                1,
                1.0f));

        requestQueue.add(req);
    }

}
