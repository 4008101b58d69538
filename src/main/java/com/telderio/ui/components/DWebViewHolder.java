/*
 * Hosts the signup web page in a fragment. onCreateView inflates the layout, sets the header title
 * from the arguments and wires a close button that finishes the activity. It then loads the signup
 * address for the current environment and hooks the back, forward and refresh buttons to the web
 * view. While the fragment is resumed, a broadcast receiver watches connectivity changes and API
 * error broadcasts and shows or hides an offline banner. onResume registers a fresh receiver and
 * onPause unregisters it, so the banner is updated only while the fragment is in front.
 */
package com.telderio.ui.components;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telderio.R;
import com.telderio.json.JSONServiceURL;
import com.telderio.support.SupportActivity;
import com.telderio.util.ConnectionDetector;

public class DWebViewHolder extends Fragment implements View.OnClickListener{
	private TextView tvErrorText;
	private RelativeLayout errorHolder;
	private NetworkConnection networkReceiver;
	private DWebView mWebview;
	private RelativeLayout relBottomBar;
	private TextView mTvHeader;
	private ImageView imgLeftArrow;
	private ImageView imgRightArrow;
	private ImageView imgRefresh;
	private int signupExisting = 0;

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rlVerifyHolder = (ViewGroup)inflater.inflate(R.layout.new_user_reg_layout,container, false);
		tvErrorText = (TextView) rlVerifyHolder.findViewById(R.id.txtoffline);
		errorHolder = (RelativeLayout) rlVerifyHolder.findViewById(R.id.offlineHeader);
		mTvHeader = (TextView) rlVerifyHolder.findViewById(R.id.txtHeader);
		// The fragment must be created with arguments; a missing title key leaves the header text
		// empty.
		mTvHeader.setText(getArguments().getString(SupportActivity.WEB_TITLE_NAME));
		mWebview = (DWebView) rlVerifyHolder.findViewById(R.id.new_user_reg_webview);
		imgLeftArrow = (ImageView) rlVerifyHolder.findViewById(R.id.support_bottom_left);
		imgRightArrow = (ImageView) rlVerifyHolder.findViewById(R.id.support_bottom_right);
		imgRefresh = (ImageView) rlVerifyHolder.findViewById(R.id.support_button_refresh);
		relBottomBar = (RelativeLayout) rlVerifyHolder.findViewById(R.id.support_bottom_layout);
		// This header button closes the hosting activity.
		ImageView ivCloseHeader = (ImageView) rlVerifyHolder.findViewById(R.id.viewHeaderButton);
		ivCloseHeader.setVisibility(View.VISIBLE);
		ivCloseHeader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();

			}
		});
		// init needs the activity because the web view finishes it after the completion URL.
		mWebview.init(getActivity());
		int envIndex = JSONServiceURL.getCurEnvindex();
		String weburl = "https://webapp.example/signup?_e=1";
                
                // Indexes 0, 1 and 3 pick their own host; 2 and any other index keep the default
                // address set above.
                switch (envIndex) {
                        case 0:
                                weburl = "https://dev.webapp.example/signup?_e=1";
                                break;
                        case 1:
                                weburl ="https://test.webapp.example/signup?_e=1";
                                break;
                        case 3:
                                weburl = "https://stage.webapp.example/signup?_e=1";
                                break;
                        case 2:
                                weburl = "https://webapp.example/signup?_e=1";
                                break;

		}
                
                mWebview.loadUrl(weburl);
                
		relBottomBar.setVisibility(View.VISIBLE);

		imgLeftArrow.setOnClickListener(this);
		imgRightArrow.setOnClickListener(this);
		imgRefresh.setOnClickListener(this);
		
	return rlVerifyHolder;
	}

	// register the networkReceiver
	@Override
	public void onResume() {
		super.onResume();
		registerNetworkReceiver();
	}

	// unregister the networkReceiver
	@Override
	public void onPause() {
		super.onPause();
		unregisterNetworkReceiver();
	}

	// display's the appropriate Messages
	private void displayErrorTitle(Context cntx, Intent intent) {
		// Only com.telderio.api.error broadcasts carrying ERROR_TYPE change the text. For -1 or
		// an unknown type the previous text stays, but the banner is still shown.
		if (intent != null && intent.getAction().equals("com.telderio.api.error") && intent.hasExtra("ERROR_TYPE")) {
			int errorType = intent.getIntExtra("ERROR_TYPE", -1);
			switch (errorType) {
			case -1:

				break;
			case 0:
				tvErrorText.setText(cntx.getResources().getString(R.string.no_network_error_msg));
				break;
			case 1:
				tvErrorText.setText(cntx.getResources().getString(R.string.service_call_error_msg));
				break;
			case 2:
				tvErrorText.setText(cntx.getResources().getString(R.string.ssl_certificate_error_msg));
				break;
			default:
				break;
			}
			errorHolder.setVisibility(View.VISIBLE);

		}
	}

	// Register the Receiver from Activity
	private void registerNetworkReceiver() {
		// A new receiver is made on each resume; the field points at the one made last, which
		// onPause unregisters.
		networkReceiver = new NetworkConnection();
		// Any of these four actions triggers the same connectivity check in onReceive.
		IntentFilter filter = new IntentFilter("NO_NETWORK");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction("com.telderio.api.error");


		if (getActivity() != null) {
			// From API 33 a dynamically registered receiver must declare whether other apps may
			// send to it; EXPORTED also lets broadcasts sent by other apps reach it.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
				getActivity().registerReceiver(networkReceiver, filter, Context.RECEIVER_EXPORTED);
			} else {
				getActivity().registerReceiver(networkReceiver, filter);
			}
		}

	}

	// Unregister the Receiver from Activity
	private void unregisterNetworkReceiver() {
		if (networkReceiver != null)
			getActivity().unregisterReceiver(networkReceiver);
	}

	private class NetworkConnection extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Connectivity decides the banner first; displayErrorTitle may then replace the text
			// and show the banner again for an API error broadcast, even when the device is
			// online.
			if (ConnectionDetector.isConnectingToInternet(getActivity())) {
				errorHolder.setVisibility(View.GONE);
				errorHolder.refreshDrawableState();
				errorHolder.invalidate();
			} else {
				tvErrorText.setText(context.getResources().getString(R.string.no_network_error_msg));
				errorHolder.setVisibility(View.VISIBLE);
				errorHolder.refreshDrawableState();
				errorHolder.invalidate();
			}
			displayErrorTitle(getActivity(), intent);
		}
	}

	@Override
	public void onClick(View v) {
		// Back and forward do nothing when the web view has no history in that direction.
		if (v.getId() == R.id.support_bottom_left) {
			if (mWebview.canGoBack()) {
				mWebview.goBack();
			}
		} else if (v.getId() == R.id.support_bottom_right) {
			if (mWebview.canGoForward()) {
				mWebview.goForward();

			}
		} else if (v.getId() == R.id.support_button_refresh) {

			mWebview.reload();
		}
	}
}
