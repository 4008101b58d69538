/*
 * Loads the PIN reset page from the web base URL in a WebView with JavaScript turned on. Any
 * navigation to a URL that does not contain "reset" wipes the device through AppPINController and
 * closes the screen.
 */
package com.telderio;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telderio.json.JSONServiceURL;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.components.VSTPinActivity;
import com.telderio.ui.controllers.AppPINController;

public class ForgotPinScreen extends VSTPinActivity{
	private static final String TAG = "ForgotPinScreen";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		VSTLogger.i(TAG,"::ForgotPinScreen()");
		// Called before super.onCreate and setContentView, because window features must be
		// requested before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_pin_screen);

		WebView webview = (WebView) findViewById(R.id.forgot_pin_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl(JSONServiceURL.BASE_URL_WEB + "/a/pin/reset");

		webview.setWebViewClient(new WebViewClient() {
			// Leaving the reset flow wipes the device and closes the screen
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// For example, a URL ending in "/a/pin/reset/done" stays, while one ending in
				// "/login" triggers the wipe; a null URL does neither.
				if (url!= null && !url.contains("reset")) {
					AppPINController.get().wipeDevice(ForgotPinScreen.this);
					finish();
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
