/*
 * Callback pair NetworkTask calls with the request's params and its result or exception.
 */
package app.http;

public interface NetworkListener {
		
	public void onResponse(RequestParams params, Object result);
	public void onError(RequestParams params, Exception error);
	
}
