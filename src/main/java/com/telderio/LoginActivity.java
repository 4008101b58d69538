/*
 * Opens the web sign-up page in a WebView with JavaScript enabled and exposes a
 * DocBeatWebAppInterface to that page's scripts under the name Android.
 */
package com.telderio;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.telderio.json.JSONServiceURL;
import com.telderio.ui.components.VSTFragmentActivity;

public class LoginActivity extends VSTFragmentActivity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The no-title request must come before setContentView, which adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.login);
		
		init();
	}

	private void init() {
		Context ctx = this;
		WebView mWebView;
		DocBeatWebAppInterface iface = new DocBeatWebAppInterface(ctx);

		mWebView = (WebView) LoginActivity.this.findViewById(R.id.loginwebview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(JSONServiceURL.BASE_URL_WEB + "/signup");

		mWebView.addJavascriptInterface(iface, "Android");
	}

}
