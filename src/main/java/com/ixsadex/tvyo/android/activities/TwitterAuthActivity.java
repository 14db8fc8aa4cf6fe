package com.ixsadex.tvyo.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.analytics.easytracking.TrackedFragmentActivity;

public class TwitterAuthActivity extends TrackedFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_twitter_auth);
		Intent intent = getIntent();
		// Expects extras with a URL string; an intent without extras throws here.
		String url = (String) intent.getExtras().get("URL");
		WebView webview = (WebView) findViewById(R.id.webview);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = false;
				if (url.contains("oauth://t4jsample")) {
					Uri uri = Uri.parse(url);
					String verifier = uri.getQueryParameter("oauth_verifier");
					intent.putExtra("oauth_verifier", verifier);
					setResult(RESULT_OK, intent);
					finish();
					// Returning true stops the WebView from loading the callback address. Other
					// addresses return false and load normally.
					result = true;
				}
				return result;
			}
		});
		webview.loadUrl(url);
	}

}
