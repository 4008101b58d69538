package com.telderio.ui.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class DWebView extends WebView {

	private boolean isDoneBtn;
	private Activity activity;

	public DWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(final Activity context) {
		this.activity = context;
		getSettings().setJavaScriptEnabled(true);
	
		setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Matching URLs are handled here and never loaded; others return false so the
				// WebView loads them. isDoneBtn lets only the first match schedule the finish.
				boolean isCompleted = (url != null && url.startsWith("wvjbscheme://"));
				if (isCompleted) {
					if (!isDoneBtn) {
						isDoneBtn = true;
						// The Handler binds to the calling thread's looper, which for this
						// callback is the UI thread.
						Handler mHandler = new Handler();
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {

								DWebView.this.activity.finish();
							}
						}, 3000);

					}
				}
				return isCompleted;
			}

		});

		getSettings().setJavaScriptEnabled(true);
		requestFocus(View.FOCUS_DOWN);
		getSettings().setSavePassword(false);

	}

}
