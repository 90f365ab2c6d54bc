/*
 * Carries one request's URL, Volley method code, string and file parameters, and the class of the
 * task that sent it. NetworkTask reads the maps to build the request; every URL set passes through
 * backendUrl.
 */
package app.http;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class RequestParams {
	
	private String url = "";
	/**
	 * 1 is Volley's Request.Method.POST, so params stay POST unless configure or the caller
	 * changes it.
	 */
	public int method = 1;

	private Class<? extends NetworkTask> callerClass;
	
	private final Map<String, String> stringParams = new HashMap<String, String>();
	private final Map<String, byte[]> fileParams = new HashMap<String, byte[]>();


	public Map<String, byte[]> getFileParams() {
		return fileParams;
	}

	/**
	 * JPEG at quality 80; a null bitmap or failed compression is swallowed and adds nothing, and
	 * empty output is not stored.
	 */
	public void addImage(String key, Bitmap bitmap) {
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();

			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
			byte[] fileBytes = stream.toByteArray();

			if(fileBytes != null && fileBytes.length > 0){
				this.fileParams.put(key, fileBytes);
			}
		}catch(Exception ex){

		}
	}

	public void setCaller(NetworkTask caller) {
		this.callerClass = caller.getClass();
	}
	
	public boolean isCaller(Class classToCompare) {
		return this.callerClass == classToCompare;
	}
	
	public Map<String, String> getStringParams() {
		return stringParams;
	}
	
	/**
	 * Null values are dropped; others become strings, e.g. 5 becomes "5"; a repeated key replaces
	 * the earlier value.
	 */
	public void addParam(String key, Object value) {
		try {
			if (value != null) {
				this.stringParams.put(key, String.valueOf(value));
			}
		} catch (Exception e) {

		}
	}
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String newUrl) {
		this.url = backendUrl(newUrl);
	}

	/**
	 * With the system property selterix.backend set (such as http://127.0.0.1:8080), the scheme and
	 * host of a backend URL are replaced by it; unset, the URL stays as written.
	 */
	public static String backendUrl(String url) {
		String backend = System.getProperty("selterix.backend");
		return backend == null ? url : url.replaceFirst("^https?://[^/]+", backend);
	}
}
