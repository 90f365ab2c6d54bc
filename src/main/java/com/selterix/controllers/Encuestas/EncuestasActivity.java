/*
 * Shows a survey page in a WebView for the signed-in user. onCreate sets up the WebView and its
 * client, then opens the survey portal with the session token, user code, name and surname as
 * query parameters. When a QueriesRequest answer arrives, onResponse reads the first returned row
 * into the encuesta link. It then either loads that link's Url or shows a no-more-surveys page,
 * depending on whether the session's answered-survey list already holds its Id.
 */
package com.selterix.controllers.Encuestas;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.selterix.R;
import com.selterix.controllers.albaranesSubasta.AlbaranesSubastaResumenActivity;

import app.api.QueriesRequest;
import app.http.NetworkListener;
import app.http.RequestParams;
import farm.records.Link;
import app.core.session.SessionHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class EncuestasActivity extends AppCompatActivity implements NetworkListener {

    /**
     * The log tag takes the class name of AlbaranesSubastaResumenActivity, so entries logged under
     * TAG from this screen carry that name.
     */
    private static final String TAG = AlbaranesSubastaResumenActivity.class.getName();

    WebView webView;
    /**
     * Created in onCreate and filled field by field in onResponse; a field that is absent or null
     * in the response keeps its previous value.
     */
    Link encuesta;

    @Override
    public void onResponse(RequestParams requestParams, Object o) {
        // Only string payloads from a QueriesRequest are handled; other callers or payload types
        // are ignored.
        if (requestParams.isCaller(QueriesRequest.class) && o instanceof String) {

            try {
                JSONObject respbody = new JSONObject((String) o);
                String status = respbody.getString("status");
                // Any status other than OK leaves the WebView showing whatever it already had.
                if (status.equals("OK")) {
                    // Only the first row of data is read; an empty array makes getJSONObject(0)
                    // throw, which lands in the catch and shows the no-surveys page.
                    JSONArray resp = respbody.getJSONObject("results").getJSONArray("data");
                    // A field is copied only when its key exists and is not JSON null, so a row
                    // with Url null leaves encuesta.url as it was.
                    if (resp.getJSONObject(0).getJSONObject("row").has("Id") && !resp.getJSONObject(0).getJSONObject("row").isNull("Id")) {
                        encuesta.id = resp.getJSONObject(0).getJSONObject("row").getString("Id");
                    }
                    if (resp.getJSONObject(0).getJSONObject("row").has("Nombre") && !resp.getJSONObject(0).getJSONObject("row").isNull("Nombre")) {
                        encuesta.nombre = resp.getJSONObject(0).getJSONObject("row").getString("Nombre");
                    }
                    if (resp.getJSONObject(0).getJSONObject("row").has("Url") && !resp.getJSONObject(0).getJSONObject("row").isNull("Url")) {
                        Log.i("DATOSS1:",resp.getJSONObject(0).getJSONObject("row").getString("Url"));
                        encuesta.url = resp.getJSONObject(0).getJSONObject("row").getString("Url");
                    }

                    Log.i("DATOSS:", ""+SessionHolder.instance.session.state.surveys.size());
                    // Only show the survey if the user has not answered it yet
                    if (encuesta.id != null && !SessionHolder.instance.session.state.surveys.contains(encuesta.id)) {
                        webView.loadUrl(encuesta.url);
                    } else {
                        // Reached when no Id was found or the Id is already in the session's
                        // surveys list.
                        String summary = "<html><body><br><center>No hay mas encuestas.</center></body></html>";
                        webView.loadData(summary, "text/html; charset=utf-8", "utf-8");
                    }
                }

            }catch (Exception e){
                // Any failure in the block, such as a missing results or data key, replaces the
                // page with a no-surveys notice.
                String summary = "<html><body><br><center>No hay encuestas.</center></body></html>";
                webView.loadData(summary, "text/html; charset=utf-8", "utf-8");
                Log.e(TAG, "El error es " + e.getMessage());
            }
        }
    }

    @Override
    public void onError(RequestParams requestParams, Exception e) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen reuses the VIP layout, whose webviewVip WebView hosts the survey.
        setContentView(R.layout.activity_colectivos_vip);
        encuesta = new Link();
        webView = findViewById(R.id.webviewVip);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Ayudanos a mejorar");
        getSupportActionBar().setElevation(0);


        WebSettings webSettings = webView.getSettings();
        // JavaScript has to be on, or the javascript: URL that onPageFinished injects will not
        // run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                Log.d(TAG, "onLoadResource: " + url);
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                Log.d(TAG, "onPageCommitVisible: for " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The injected script calls window.HTMLOUT.processHTML with the markup of the
                // whole html element, so it has an effect only when something defines HTMLOUT on
                // the page's window.
                Log.i("URL ultima:",url);
                // Hands the loaded page's HTML to the JavaScript interface
                webView.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(TAG, "onPageStarted: with url "+url);
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                Log.d(TAG, "onScaleChanged: " + encuesta.url);
                super.onScaleChanged(view, oldScale, newScale);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Defers to the default, so the WebView fetches each resource itself.
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.i("URL1:",request.getUrl().toString());
                String link = request.getUrl().toString();
                // Every link, whatever its host, is loaded back into this same WebView; returning
                // true skips default handling, so no outside browser opens.
                view.loadUrl(link);
                return true;
            }

        });

        // The name comes from session.user, while the surname and code come from appState, so both
        // holders must be filled before this screen opens.
        String nombre = SessionHolder.instance.session.user.name;
        String apellidos = SessionHolder.instance.appState.userData.apellidos;
        String usuario;

        // Both branches assign the same user code, so usuario does not depend on userType; equals
        // is called on userType, so that value must be non-null.
        if(SessionHolder.instance.appState.user.userType.equals("Empleado")) {
            usuario = SessionHolder.instance.appState.user.code;
        }else{
            usuario = SessionHolder.instance.appState.user.code;
        }

        // Code, name and surname go through Uri.encode, while the token is appended as it is; for
        // example, nombre "José Luis" becomes Jos%C3%A9%20Luis.
        webView.loadUrl("https://app.encuestas-host.example/app/portal/Encuestas/?token="+SessionHolder.instance.session.user.token+"&codusuario="+Uri.encode(usuario)+"&nombre="+Uri.encode(nombre)+"&apellidos="+Uri.encode(apellidos));
        // Logs the same address without the token and without encoding.
        Log.e("url","https://app.encuestas-host.example/app/portal/Encuestas/?codusuario="+usuario+"&nombre="+nombre+"&apellidos="+apellidos);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow acts like the system back button.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
