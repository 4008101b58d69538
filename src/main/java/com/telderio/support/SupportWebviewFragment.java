/*
 * Shows a single web page whose address and header title come from the fragment arguments, with a
 * progress dialog during each page load and a bottom bar for back, forward and refresh. When the
 * title is "CometD Messaging", it exposes a DocBeatWebAppInterface to page scripts as "Android",
 * replaces the user agent and hides the bottom bar. In that mode its WebViewClient opens links to
 * other hosts outside the app. Between onResume and onPause a receiver shows or hides an error
 * header, the same way the support screen does.
 */
package com.telderio.support;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.telderio.DocBeatWebAppInterface;
import com.telderio.R;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.Utils;

public class SupportWebviewFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * progress dialog
	 */
	ProgressDialog mProgressDialog;
	/**
	 * Webview object 
	 */
	WebView mWebview;
	/** Header text */
	TextView mTvHeader;
	/** left arrow button image*/
	ImageView imgLeftArrow;
	/** Right arrow button image*/
	ImageView imgRightArrow;
	/** Refresh button image */
	ImageView imgRefresh;

	/**
	 * Visible for ordinary pages and hidden in bridge mode.
	 */
	RelativeLayout relBottomBar;

	/**
	 * A new instance on every onResume; the one from the latest onResume is unregistered in
	 * onPause.
	 */
	private NetworkConnection networkReceiver;
	private RelativeLayout errorHolder;
	private TextView tvErrorText;
	/** Set while page scripts can reach the app as "Android". */
	private boolean bridgeExposed;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ViewGroup viewsupport = (ViewGroup) inflater.inflate(R.layout.support_webview_layout, container, false);
		tvErrorText = (TextView) viewsupport.findViewById(R.id.txtoffline);
		errorHolder = (RelativeLayout) viewsupport.findViewById(R.id.offlineHeader);
		mTvHeader = (TextView)viewsupport.findViewById(R.id.txtHeader);
		// The fragment requires arguments with a non-null title before its view is created, since
		// the title is also compared below.
		mTvHeader.setText(getArguments().getString(SupportActivity.WEB_TITLE_NAME));
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(getResources().getString(R.string.please_wait));
		mWebview = (WebView)viewsupport.findViewById(R.id.support_webview);
		imgLeftArrow = (ImageView)viewsupport.findViewById(R.id.support_bottom_left);
		imgRightArrow = (ImageView)viewsupport.findViewById(R.id.support_bottom_right);
		imgRefresh = (ImageView)viewsupport.findViewById(R.id.support_button_refresh);
		relBottomBar = (RelativeLayout)viewsupport.findViewById(R.id.support_bottom_layout);

		ImageView ivCloseHeader=(ImageView)viewsupport.findViewById(R.id.viewHeaderButton);
		ivCloseHeader.setVisibility(View.VISIBLE);
		ivCloseHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing pops this fragment's back-stack entry when there is one, and otherwise
				// falls back to the activity's Back handling.
				FragmentManager fm = getFragmentManager();
				if (fm != null && fm.getBackStackEntryCount() > 0) { 
					fm.popBackStack();
				} else {
					getActivity().onBackPressed();
				}
			}
		});
		mWebview.getSettings().setJavaScriptEnabled(true);
		// The title is compared ignoring case, so "cometd messaging" also turns on the bridge.
		if (getArguments().getString(SupportActivity.WEB_TITLE_NAME).equalsIgnoreCase("CometD Messaging")) {
			final DocBeatWebAppInterface webappObj =  new DocBeatWebAppInterface(getActivity());
			// The user agent becomes whatever string Utils.getVersionCode returns, instead of the
			// WebView default.
			mWebview.getSettings().setUserAgentString(Utils.getVersionCode(getActivity()));
			mWebview.addJavascriptInterface(webappObj, "Android");
			bridgeExposed = true;
			relBottomBar.setVisibility(View.GONE);
		} else {
			mWebview.requestFocus(View.FOCUS_DOWN);
			// Ordinary pages also take focus and have password saving turned off.
			mWebview.getSettings().setSavePassword(false);
			relBottomBar.setVisibility(View.VISIBLE);
		}
		mWebview.loadUrl(getArguments().getString(SupportActivity.WEB_URL));
		mWebview.setWebViewClient(new MyWebViewClient());
		imgLeftArrow.setOnClickListener(this);
		imgRightArrow.setOnClickListener(this);;
		imgRefresh.setOnClickListener(this);;
		return viewsupport;
	}

	@Override
	public void onResume() {
		super.onResume();
		registerNetworkReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterNetworkReceiver();
	}

	/**
	 * Same logic as the activity's receiver, but it updates this fragment's own error header.
	 */
	private class NetworkConnection extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!ConnectionDetector.isConnectingToInternet(getActivity())) {
				tvErrorText.setText(context.getResources().getString(R.string.no_network_error_msg));
				errorHolder.setVisibility(View.VISIBLE);
				errorHolder.refreshDrawableState();
				errorHolder.invalidate();
			}
			else {
				errorHolder.setVisibility(View.GONE);
				errorHolder.refreshDrawableState();
				errorHolder.invalidate();
			}
			// Runs last, so an API error's text and visibility override the connectivity result.
			displayErrorTitle(getActivity(), intent);
		}
	}

	private void displayErrorTitle(Context context, Intent intent)
	{
		// ERROR_TYPE 0, 1 and 2 select the no-network, service-call and SSL texts; any other value
		// keeps the text but shows the header.
		if(intent != null && intent.getAction().equals("com.telderio.api.error"))
		{
			if (intent.hasExtra("ERROR_TYPE")) {
				int errorType = intent.getIntExtra("ERROR_TYPE", -1);

				switch (errorType)
				{
					case 0:
						tvErrorText.setText(context.getResources().getString(R.string.no_network_error_msg));
						break;
					case 1:
						tvErrorText.setText(context.getResources().getString(R.string.service_call_error_msg));
						break;
					case 2:
						tvErrorText.setText(context.getResources().getString(R.string.ssl_certificate_error_msg));
						break;
					default:
						break;
				}
				errorHolder.setVisibility(View.VISIBLE);
			}
		}

	}

	private void registerNetworkReceiver()
	{
		// no network availability broadcast
		networkReceiver = new NetworkConnection();
		IntentFilter filterNetworkChange = new IntentFilter("NO_NETWORK");
		filterNetworkChange.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filterNetworkChange.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filterNetworkChange.addAction("com.telderio.api.error");
		// Android 13 and later require an explicit export flag for runtime receivers of non-system
		// actions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(networkReceiver, filterNetworkChange, Context.RECEIVER_EXPORTED);
		}
		else {
			getActivity().registerReceiver(networkReceiver, filterNetworkChange);
		}
	}

	private void unregisterNetworkReceiver()
	{
		if(networkReceiver != null)
		{
			// Null only before the first onResume.
			getActivity().unregisterReceiver(networkReceiver);
		}
	}
	private class MyWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			// Links are loaded in this same WebView, except that while scripts can reach the app
			// as "Android", a link to another host opens in the browser. Returning true tells the
			// WebView the load was handled here.
			if (bridgeExposed && !TextUtils.equals(Uri.parse(url).getHost(),
					Uri.parse(getArguments().getString(SupportActivity.WEB_URL)).getHost())) {
				// For example, when the page was loaded from a.example, a link to b.example goes
				// to an outside ACTION_VIEW handler. TextUtils.equals treats two null hosts as
				// equal, so two host-less URLs stay inside.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
			// Loading the URL here and returning true keeps navigation inside this WebView instead
			// of handing it to another app.
			mWebview.loadUrl(url);
            
			return true;
		}
		@Override
		public void onPageStarted(WebView view, String url,
				Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Shown on every page start, including redirects and in-page navigations that fire
			// this callback.
			if(mProgressDialog != null)
				mProgressDialog.show();
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The isShowing check avoids dismissing a dialog that was never shown or is already
			// gone.
			if(mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
		}
	}
	@Override
	public void onClick(View v) {
		// One listener serves all three bottom-bar buttons and tells them apart by view id.
		switch (v.getId()) {
		case R.id.support_bottom_left:
			onPrevBtnClicked();
			break;
		case R.id.support_bottom_right:
			onNextBtnClicked();
			break;
		case R.id.support_button_refresh:
			onRefreshClicked();
			break;
		default:
			break;
		}
	}
	/**
	 * This method is called on clicking the Previous button for WebView
	 */
	private void onPrevBtnClicked()
	{
		// Does nothing on the first page of the history.
		if (mWebview.canGoBack())
		{
			mWebview.goBack();
		}
	}
	/**
	 * This method is called on clicking the Forward button for WebView
	 */
	private void onNextBtnClicked()
	{
		if (mWebview.canGoForward())
		{
			mWebview.goForward();
		}
	}
	/**
	 * This method is called on clicking the Refresh button for WebView
	 */
	private void onRefreshClicked()
	{
		// Reloads the current page, which runs onPageStarted again and so shows the progress
		// dialog.
		mWebview.reload();
	}
}
