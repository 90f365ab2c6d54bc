/*
 * Shows the web page named by the URL extra in a WebView, with the Titulo extra as the action bar
 * title. JavaScript is enabled, and the page opens zoomed out to fit the screen width.
 */
package com.selterix.controllers.ajustes;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.selterix.R;

/**
 * Shows the web page of the "URL" extra under the "Titulo" extra as title.
 */
public class WebViewActivity extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        webView = (WebView) findViewById(R.id.webview);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("Titulo"));

        // webview
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Overview mode loads the page zoomed out, so its full width fits the view.
        webSettings.setLoadWithOverviewMode(true);

        webView.loadUrl(getIntent().getStringExtra("URL"));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow in the action bar goes back, like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
