/*
 * Requests blog posts by GET and returns the response text without parsing.
 */
package app.api.press;

import com.android.volley.Request;

import app.http.NetworkTask;
import app.http.RequestParams;

public class PostsRequest extends NetworkTask {

    @Override
    protected void configure(RequestParams params) {
        params.method = Request.Method.GET;
        params.setUrl("http://blog.news-portal.example/wp-json/posts");
        // Uri.encode turns this key into filter%5Border%5D in the query string NetworkTask builds.
        params.addParam("filter[order]","desc");
    }

    @Override
    protected Object parseResponse(RequestParams params, String response) {

        return response;
    }
}
