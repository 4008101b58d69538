/*
 * Shows a web page in a WebView below a header with a close button, with a progress dialog during
 * page loads and an offline banner. onCreate sets up a WebView client that shows the dialog when a
 * page starts and dismisses it when the page finishes. It also registers noNetworkConnection for
 * the local "NO_NETWORK" action, and onDestroy unregisters it. Utils.saveTimeOnStop runs at
 * creation and again on each onStop.
 */
package com.telderio;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telderio.util.ConnectionDetector;
import com.telderio.util.Utils;

public class FeedbackActivity extends MasterMenuScreenCustomActivity {

	private View mainView;
	private WebView mWebviewForFeedBack;
	ProgressDialog mProgressDialog;
	private RelativeLayout relativeOffline;
	private noNetworkConnection noNetwork;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with no parent because setContentView attaches it below; keeping mainView lets
		// its child views be looked up before that call.
		mainView = LayoutInflater.from(FeedbackActivity.this).inflate(R.layout.feedback_layout, null);
		ImageView btnClose = (ImageView) mainView.findViewById(R.id.viewHeaderButton);
		btnClose.setVisibility(View.VISIBLE);
		btnClose.setOnClickListener(closeScreenListener);
		Utils.saveTimeOnStop(this);
		setContentView(mainView); 

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Please Wait...");
		mWebviewForFeedBack = (WebView) mainView.findViewById(R.id.feedback_webview);
		mWebviewForFeedBack.setWebViewClient(new MyWebViewClient());
		mWebviewForFeedBack.getSettings().setJavaScriptEnabled(true);
		mWebviewForFeedBack.requestFocus(View.FOCUS_DOWN);
		// Stops the WebView from offering to store passwords typed into the page.
		mWebviewForFeedBack.getSettings().setSavePassword(false);
		mWebviewForFeedBack.loadUrl("https://getsatisfaction.com/example");
		relativeOffline = (RelativeLayout) mainView.findViewById(R.id.offlineHeader);
		noNetwork = new noNetworkConnection();
		IntentFilter noNetworkfilter = new IntentFilter("NO_NETWORK");
		// Registered through LocalBroadcastManager, so only broadcasts sent inside the app reach
		// it; the matching unregister is in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(noNetwork, noNetworkfilter);
		// Looked up on the activity itself, which finds the view only because setContentView has
		// already run.
		TextView txtHeader=(TextView)findViewById(R.id.txtHeaderName);
		txtHeader.setText("Feedback");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Utils.saveTimeOnStop(this);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(noNetwork);
		super.onDestroy();
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Defers to the default, which returns false so the WebView loads every link itself.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Any Exception or Error from showing the dialog is only logged, so a page event that
			// comes late cannot crash the activity.
			try {
				mProgressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Same guard as onPageStarted, here for dismissing the dialog.
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		}
	}

	private class noNetworkConnection extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast carries no state of its own; connectivity is checked again each time,
			// so the banner follows the current state in either direction.
			if (ConnectionDetector.isConnectingToInternet(FeedbackActivity.this)) {
				relativeOffline.setVisibility(View.GONE);
				relativeOffline.refreshDrawableState();
				relativeOffline.invalidate();
			} else {
				relativeOffline.setVisibility(View.VISIBLE);
				relativeOffline.refreshDrawableState();
				relativeOffline.invalidate();
			}
		}
	}
}
