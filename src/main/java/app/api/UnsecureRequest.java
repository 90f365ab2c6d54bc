/*
 * Aims the task at the provider unsecure endpoint, leaving method and parameters to the caller,
 * and hands back the unparsed response.
 */
package app.api;

import app.http.NetworkTask;
import app.http.RequestParams;

public class UnsecureRequest extends NetworkTask {

    @Override
    protected void configure(RequestParams params) {
        params.setUrl("https://api.provider-platform.example/api-service/provider/unsecure");
    }

    @Override
    protected Object parseResponse(RequestParams params, String response) {

        return response;
    }
}
