/*
 * Loads the URL from the embededVideoUrl extra into a full-screen WebView with JavaScript, file
 * access and an app cache. A progress bar takes the page's place while each load runs, and the
 * page comes back when the load finishes.
 */
package com.cysanex.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cysanex.R;

public class FullscreenWebViewActivity extends Activity {

	WebView webView;

	ProgressBar progressBar;

	@SuppressLint("SetJavaScriptEnabled")
	@Override

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen_web_view);

		webView = (WebView) findViewById(R.id.fullScreenWebView);

		progressBar = (ProgressBar) findViewById(R.id.fullScreenWebProgressBar);

		webView.getSettings();

		webView.getSettings().setAppCacheMaxSize(5 * 1024 * 1024); // 5MB

		// The cache lives in the app's cache directory, and LOAD_DEFAULT follows normal HTTP
		// caching rules.
		webView.getSettings().setAppCachePath(getCacheDir().getAbsolutePath());

		webView.getSettings().setAllowFileAccess(true);

		webView.getSettings().setAppCacheEnabled(true);

		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		// With this client set, followed links load inside this WebView, and each load drives the
		// progress bar.
		webView.setWebViewClient(new SingleWebViewClient());

		String Url = getIntent().getStringExtra("embededVideoUrl");

		webView.loadUrl(Url);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.fullscreen_web_view, menu);
		return true;
	}

	public class SingleWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			progressBar.setVisibility(View.VISIBLE);

			// GONE also frees the WebView's layout space, so only the progress bar shows until
			// onPageFinished restores the page.
			webView.setVisibility(View.GONE);

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			progressBar.setVisibility(View.GONE);

			webView.setVisibility(View.VISIBLE);

			super.onPageFinished(view, url);
		}

	}
}
