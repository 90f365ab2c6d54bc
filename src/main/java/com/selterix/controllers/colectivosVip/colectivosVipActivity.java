/*
 * Shows an external benefits site in a WebView, signing the user in through a single-sign-on URL
 * built from session data. The WebViewClient keeps navigation in the WebView, except for one host
 * that opens in an external viewer. When a page asks for files, the WebChromeClient stores its
 * callback and opens an image picker with request code 1. onActivityResult then passes the picked
 * URIs to handleFileChooserResult, which answers and clears the callback.
 */
package com.selterix.controllers.colectivosVip;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.selterix.R;
import com.selterix.commons.utils.AppUtils;

import app.core.session.SessionHolder;

public class colectivosVipActivity extends AppCompatActivity {

	WebView webView;
	ValueCallback<Uri> fileUploadCallback;
	ValueCallback<Uri[]> filePathCallback;

	@TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
	private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
		// Ignores results for other request codes, and results when no page request is waiting.
		if (requestCode != 1 || filePathCallback == null) {
			return;
		}

		// Stays null on cancel; passing null tells the WebView the chooser ended with no files.
		Uri[] results = null;

		// Check that the response is a good one
		if (resultCode == RESULT_OK) {
			if (intent != null) {
				String dataString = intent.getDataString();
				ClipData clipData = intent.getClipData();
				// A multi-select arrives as ClipData, so three picked images give a three-element
				// array in pick order.
				if (clipData != null) {
					results = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						results[i] = item.getUri();
					}
				}
				// A data string, when present, replaces any ClipData array, so the result becomes
				// that single URI.
				if (dataString != null) {
					results = new Uri[]{Uri.parse(dataString)};
				}
			}
		}
		// Each chooser request is answered once. Nulling the field stops a later result from
		// answering it again.
		filePathCallback.onReceiveValue(results);
		filePathCallback = null;
	}

	private String buildSsoUrl() {
		SessionHolder sessionHolder = SessionHolder.instance;
		// Socio users send proveedorNif as sso_token, and every other user type sends
		// trabajadorDni.
		String token = sessionHolder.appState.user.userType.equals("Socio") ? sessionHolder.appState.userData.proveedorNif : sessionHolder.appState.userData.trabajadorDni;
		String lastname = sessionHolder.appState.userData.apellidos;
		String firstname = sessionHolder.session.user.name;
		String ssoToken = sessionHolder.session.user.ssoToken;

		String timestamp = String.valueOf(System.currentTimeMillis());
		String partialData = "sso_token=" + token + "&sso_timestamp=" + timestamp;
		String secret = "YOUR_SSO_SECRET";
		// The MD5 is taken over the token and timestamp pair with the secret appended, such as
		// "sso_token=A1&sso_timestamp=123&secret=…". Only the hash goes into the URL, never the
		// secret.
		String ssoHash = AppUtils.md5(partialData + "&secret=" + secret);
		String postData = partialData
				+ "&sso_hash=" + ssoHash
				+ "&sso_name=" + Uri.encode(firstname)
				+ "&sso_surname=" + Uri.encode(lastname);
		// Name and surname are already URI-encoded, so this replace only escapes spaces left in
		// the token part.
		String url = "https://benefits-portal.example/?"+postData.replace(" ", "%20");

		return url;
	}

	private void openImageChooser() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode != 1) {
			return;
		}
		// The array callback takes precedence. The single-URI callback gets intent.getData(), or
		// null when the pick was cancelled or no intent came back.
		if (fileUploadCallback != null || filePathCallback != null) {
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();

			if (filePathCallback != null) {
				handleFileChooserResult(requestCode, resultCode, intent);
			} else if (fileUploadCallback != null) {
				fileUploadCallback.onReceiveValue(result);
				fileUploadCallback = null;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_colectivos_vip);

		webView = (WebView) findViewById(R.id.webviewVip);
		ConstraintLayout myLayout = findViewById(R.id.webview_frame);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Colectivos VIP");

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setLoadWithOverviewMode(true);
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			// File access stays on, but file: pages may not read other files or other origins.
			webSettings.setAllowUniversalAccessFromFileURLs(false);
			webSettings.setAllowFileAccessFromFileURLs(false);
		}

		CookieManager cookieManager = CookieManager.getInstance();
		// Drops leftover session cookies before the new sign-in URL is loaded.
		cookieManager.removeSessionCookie();

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.i("URL ultima:", url);
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.i("ERROR1:", failingUrl);
			}

			@TargetApi(android.os.Build.VERSION_CODES.M)
			@Override
			public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
				// Redirect to deprecated method, so you can use it in all SDK versions
				Log.i("ERROR2:", rerr.toString());

				// Forwards the newer error callback to the older signature so both paths log the
				// failing URL.
				onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only URLs containing this host string open outside the app. All others load in
				// this WebView, and returning true skips the default handling.
				if (url.contains("https://m.facebook.com")) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);
					return true;
				}
				view.loadUrl(url);
				return true;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
			}

			// For Lollipop 5.0+ Devices
			public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				// Stored on the activity so onActivityResult can answer it after the picker
				// returns.
				colectivosVipActivity.this.filePathCallback = filePathCallback;
				openImageChooser();

				return true;
			}
		});

		webView.loadUrl(buildSsoUrl());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
