/*
 * Sets only the provider queries endpoint URL; the response string is delivered to listeners as
 * is, with no parsing.
 */
package app.api;

import app.http.NetworkTask;
import app.http.RequestParams;

public class QueriesRequest extends NetworkTask {

    @Override
    protected void configure(RequestParams params) {
        params.setUrl("https://api.provider-platform.example/api-service/provider/queries");
    }

    @Override
    protected Object parseResponse(RequestParams params, String response) {

        return response;
    }
}
