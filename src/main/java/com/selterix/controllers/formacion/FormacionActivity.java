/*
 * Shows the training portal in a WebView and steers each link the user taps. On create it
 * configures the view and installs a client that handles every tapped link itself. Links ending in
 * pdf go to VerPDF with the link as the "url" extra, doc and docx links are wrapped in the Google
 * Docs embedded viewer, and every other link loads in place. The first page is chosen from the
 * signed-in user's code, read from the shared session state. The Up button walks back through the
 * WebView history before leaving the screen.
 */
package com.selterix.controllers.formacion;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.selterix.R;
import com.selterix.controllers.albaranesSubasta.AlbaranesSubastaResumenActivity;

import app.core.session.SessionHolder;
import app.core.model.AppState;

public class FormacionActivity extends AppCompatActivity {

    private static final String TAG = AlbaranesSubastaResumenActivity.class.getName();
    WebView webView;
    boolean isGoogleDocsPage = false;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colectivos_vip);

        webView = (WebView)findViewById(R.id.webviewVip);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Doc. formación");
        getSupportActionBar().setElevation(0.0F);
        //CARGAR FORMACION DESDE LA WEB
        WebSettings settings = webView.getSettings();

        // JavaScript is enabled so scripted pages such as the Google Docs viewer can render;
        // overview mode zooms wide pages out to fit the screen on first load.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setLoadWithOverviewMode(true);

        webView.setWebViewClient(new android.webkit.WebViewClient (){
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);

            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                Log.d(TAG, "onPageCommitVisible: for "+url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i("URL ultima:", url);
                // Records whether the page that just finished came from docs.google.com; the flag
                // is only read by the log line in shouldOverrideUrlLoading.
                if(url.contains("https://docs.google.com")){
                    isGoogleDocsPage = true;
                }else{
                    isGoogleDocsPage = false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(TAG, "onPageStarted: with url "+url);

            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);

            }

            @Override
            public android.webkit.WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest url) {




                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.i("URL1:", request.getUrl().toString());
                // The extension test is a plain suffix check on the whole URL. For .../guia.pdf
                // ext is "pdf" and for .../guia.docx extDoc is "docx", but a URL ending in a query
                // string such as ...pdf?v=2 matches neither. A URL shorter than four characters
                // makes these substring calls throw.
                String ext = request.getUrl().toString().substring(request.getUrl().toString().length() - 3);
                String extDoc = request.getUrl().toString().substring(request.getUrl().toString().length() - 4);
                Log.i("INFORMACION:",  ext+"-"+isGoogleDocsPage);

                if (ext.equals("pdf")) {
                    Intent i = new Intent(getApplicationContext(), VerPDF.class);
                    i.putExtra("url", request.getUrl().toString());
                    startActivity(i);

                } else  {
                    String googleDocs = "https://docs.google.com/viewer?embedded=true&url=";
                    // Only doc and docx links get the viewer prefix, so .../guia.doc loads as the
                    // viewer address followed by the raw link; any other non-PDF link loads
                    // unchanged in this WebView.
                    view.loadUrl(!ext.equals("doc") && !extDoc.equals("docx") ? request.getUrl().toString(): googleDocs+request.getUrl().toString());

                }
                // Returning true stops the WebView from loading the request itself, so every
                // tapped link takes one of the two paths above, and a PDF link leaves the current
                // page showing.
                return true;
            }

        });

        AppState.User data = SessionHolder.instance.appState.user;
        String tokenUsuario = data.code;
        String nombreUsuario = SessionHolder.instance.session.user.name;
        String codigoEmpleado;
        if(data.userType.equals("Empleado"))
            codigoEmpleado = data.code;
        else
            codigoEmpleado = data.code;

        // The centre parameter is "0" followed by characters 4 and 5 of the user code, so a code
        // "AB12345678" gives centro=034. A code shorter than six characters throws
        // StringIndexOutOfBoundsException here.
        webView.loadUrl("https://app.example/app/portal/formacion/?centro=0"+data.code.substring(4,6));

        Log.e("url", "https://app.example/app/portal/formacion/?centro=0"+data.code.substring(4,6));
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the Up button is handled here. It goes back one WebView history entry when there is
        // one, and otherwise leaves the screen through the normal back handling.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        WebView webview = (WebView)findViewById(R.id.webviewVip);
        if(webview.canGoBack())
            webview.goBack(); // if so, go back within the webview
        else
            onBackPressed() ;
        return true;
    }
}
