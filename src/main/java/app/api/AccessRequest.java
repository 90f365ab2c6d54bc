/*
 * Sets the provider access endpoint URL, keeps whatever HTTP method the params carry, and passes
 * the response text through unparsed.
 */
package app.api;

import app.http.NetworkTask;
import app.http.RequestParams;

public class AccessRequest extends NetworkTask {

    @Override
    protected void configure(RequestParams params) {
        params.setUrl("https://api.provider-platform.example/api-service/provider/access");
    }

    @Override
    protected Object parseResponse(RequestParams params, String response) {

        return response;
    }
}
