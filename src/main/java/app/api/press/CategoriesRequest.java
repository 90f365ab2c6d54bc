/*
 * Fetches blog category terms with a forced GET, so any string params become a query string; the
 * JSON text is returned unparsed.
 */
package app.api.press;

import com.android.volley.Request;

import app.http.NetworkTask;
import app.http.RequestParams;

public class CategoriesRequest extends NetworkTask {

    @Override
    protected void configure(RequestParams params) {
        params.method = Request.Method.GET;
        params.setUrl("http://blog.news-portal.example/wp-json/taxonomies/category/terms");
    }

    @Override
    protected Object parseResponse(RequestParams params, String response) {

        return response;
    }
}
