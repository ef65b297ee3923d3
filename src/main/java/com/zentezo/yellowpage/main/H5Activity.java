/*
 * Builds a vertical layout in code, with a title bar above a WebView that fills the rest of the
 * screen. It loads the url extra, and Back steps through the page history before the screen
 * closes.
 */
package com.zentezo.yellowpage.main;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.zentezo.yellowpage.view.CustomActionBar;

/**
 * Shows a yellow-page web page: the "url" extra in a WebView under a bar titled with "title".
 * Links open in the same view.
 */
public class H5Activity extends Activity {
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		CustomActionBar bar = new CustomActionBar(this);
		bar.setTextTitle(getIntent().getStringExtra("title"));
		root.addView(bar);
		webView = new WebView(this);
		// JavaScript is enabled, so scripts on any loaded page run.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		setContentView(root);
		String url = getIntent().getStringExtra("url");
		// Without a url extra the WebView stays blank and no error is shown.
		if (url != null) webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		// Back goes one page back while history exists. After following two links, two presses
		// return to the first page and a third closes the activity.
		if (webView.canGoBack()) webView.goBack();
		else super.onBackPressed();
	}
}
