/*
 * Points the task at the provider notifications endpoint without touching the method, and returns
 * the response body unchanged as the result object.
 */
package app.api;

import app.http.NetworkTask;
import app.http.RequestParams;

public class NotificationsRequest extends NetworkTask {

    @Override
    protected void configure(RequestParams params) {
        params.setUrl("https://api.provider-platform.example/api-service/provider/notifications");
    }

    @Override
    protected Object parseResponse(RequestParams params, String response) {

        return response;
    }
}
