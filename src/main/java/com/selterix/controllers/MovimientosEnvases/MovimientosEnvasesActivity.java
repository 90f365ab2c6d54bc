/*
 * Shows the signed-in user's container movements inside a WebView. onCreate sets up the action
 * bar, enables JavaScript and file access on the view, and loads a portal page whose query string
 * carries the user code from the shared SessionHolder. The page supplies all the content, so the
 * activity keeps no other state. It uses the activity_colectivos_vip layout and finds its WebView
 * as webviewVip.
 */
package com.selterix.controllers.MovimientosEnvases;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.selterix.R;

import app.core.session.SessionHolder;

public class MovimientosEnvasesActivity extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colectivos_vip);

        webView = (WebView) findViewById(R.id.webviewVip);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Movimientos de envases");
        getSupportActionBar().setElevation(0);

        // webview
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        // Overview mode opens the page zoomed out so its width fits the view.
        webSettings.setLoadWithOverviewMode(true);

        SessionHolder sessionHolder = SessionHolder.instance;
        // The codigo parameter, taken from appState.user.code, is the only thing that selects
        // which user's data the page shows.
        webView.loadUrl("https://portal.example/app/socios/leerEnvases/?codigo="+sessionHolder.appState.user.code);
        Log.e("URL:", "https://portal.example/app/socios/leerEnvases/?codigo="+sessionHolder.appState.user.code);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The up arrow acts as back; other items use the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
