/*
 * Lets the user pick available, busy or unavailable, each shown as a title and a message text.
 * Tapping a message text opens a StatusMessagesFragment for that status. Tapping a title sends the
 * status to the server through a loader, then returns the message and the status type id to the
 * calling activity as a result and finishes it. Saved messages are read from shared preferences
 * into the texts when the view is built. A broadcast receiver registered in onResume and removed
 * in onPause shows or hides an offline banner and the text of API errors.
 */
package com.telderio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.telderio.json.JSONLoader;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.Utils;
import com.telderio.wrapper.SetStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class SetStatusMessageFragment extends Fragment implements View.OnClickListener {

	private TextView statusAvailableTv, statusBusyTv, statusUnavailableTv, titleAvailableTv, titleBusyTv, titleUnavailableTv, errorTv;
	/**
	 * Created anew on every onResume and removed in onPause, so at most one registration is live
	 * at a time.
	 */
	private noNetworkConnection noNetwork;
	private ImageView btnBack;
	private RelativeLayout relativeOffline;
	/**
	 * Set by the title handlers just before startStatusLoader. setMessage reads them when the
	 * loader is created, so they must be assigned first.
	 */
	private String setMessage1;
	private int statusType;
	
	/**
	 * A new set status message fragment on each call, so no views outlive their activity.
	 */
	public static SetStatusMessageFragment newInstance() {
		return new SetStatusMessageFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.set_status_message, container, false);

		// initUI must run before initParams because it assigns the views that initParams attaches
		// listeners to.
		view = initUI(view);
		initParams();

		final ImageView btnBack = (ImageView) view.findViewById(R.id.viewHeaderButton);
		btnBack.setVisibility(View.VISIBLE);
		// Replaces the listener that initParams put on the same view. A tap on back therefore
		// finishes the activity, since onClick has no branch for this id.
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		setStatusMessage();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		registerNetworkReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterBroadcastReceiver();
	}

	
	private View initUI(View view) {

		TextView txtHeader = (TextView) view.findViewById(R.id.txtHeader);
		txtHeader.setText("Set Status");
		statusAvailableTv = (TextView) view.findViewById(R.id.available_status_tv);
		statusBusyTv = (TextView) view.findViewById(R.id.busy_status_tv);
		statusUnavailableTv = (TextView) view.findViewById(R.id.unavailable_status_tv);
		titleAvailableTv = (TextView) view.findViewById(R.id.available_title_tv);
		titleBusyTv = (TextView) view.findViewById(R.id.busy_title_tv);
		titleUnavailableTv = (TextView) view.findViewById(R.id.unavailable_title_tv);
		relativeOffline = (RelativeLayout) view.findViewById(R.id.offlineHeader);
		errorTv = (TextView) view.findViewById(R.id.txtoffline);
		btnBack = (ImageView) view.findViewById(R.id.viewHeaderButton);
		btnBack.setVisibility(View.VISIBLE);
		return view;
	}

	private void initParams() {
		statusAvailableTv.setOnClickListener(this);
		statusBusyTv.setOnClickListener(this);
		statusUnavailableTv.setOnClickListener(this);
		titleAvailableTv.setOnClickListener(this);
		titleBusyTv.setOnClickListener(this);
		titleUnavailableTv.setOnClickListener(this);
		btnBack.setOnClickListener(this);

	}

	/**
	 * Text equal to set_status_msg, ignoring case, counts as "no message", so the editor opens
	 * with an empty message. Otherwise the current text is passed on.
	 */
	private void onAvailableStatusClicked() {
		String statusMsg = statusAvailableTv.getText().toString();
		if (!statusMsg.equalsIgnoreCase(getString(R.string.set_status_msg))) {
			setStatus("available", statusMsg);
		} else {
			setStatus("available", "");
		}
	}

	private void onBusyStatusClicked() {
		String statusMsg = statusBusyTv.getText().toString();
		if (!statusMsg.equalsIgnoreCase(getString(R.string.set_status_msg))) {
			setStatus("busy", statusMsg);
		} else {
			setStatus("busy", "");
		}

	}

	private void onUnAvailableStatusClicked() {
		String statusMsg = statusUnavailableTv.getText().toString();
		if (!statusMsg.equalsIgnoreCase(getString(R.string.set_status_msg))) {
			setStatus("unavailable", statusMsg);
		} else {
			setStatus("unavailable", "");
		}

	}

	private void onAvailableTitleClicked() {
		// The type ids sent are 1 for available, 3 for busy and 2 for unavailable, as set in these
		// three handlers.
		statusType=1;
		setMessage1 = statusAvailableTv.getText().toString();
		// While the text is still set_status_msg, tapping the title does nothing.
		if(!setMessage1.equalsIgnoreCase(getString(R.string.set_status_msg))){
		startStatusLoader(setMessage1,""+statusType);
		
		}
	}

	private void onBusyTitleClicked() {
		statusType=3;
		setMessage1 = statusBusyTv.getText().toString();
		if(!setMessage1.equalsIgnoreCase(getString(R.string.set_status_msg))){
		startStatusLoader(setMessage1,""+statusType);
		}

	}

	private void onUnAvailableTitleClicked() {
		statusType=2;
		setMessage1 = statusUnavailableTv.getText().toString();
		if(!setMessage1.equalsIgnoreCase(getString(R.string.set_status_msg))){
		startStatusLoader(setMessage1,""+statusType);
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.available_status_tv) {
			onAvailableStatusClicked();
		} else if (id == R.id.busy_status_tv) {
			onBusyStatusClicked();
		} else if (id == R.id.unavailable_status_tv) {
			onUnAvailableStatusClicked();
		} else if (id == R.id.available_title_tv) {
			onAvailableTitleClicked();
		} else if (id == R.id.busy_title_tv) {
			onBusyTitleClicked();
		} else if (id == R.id.unavailable_title_tv) {
			onUnAvailableTitleClicked();
		}
	}

	public void setStatus(String status, String msg) {
		StatusMessagesFragment fragment = StatusMessagesFragment.newInstance(status, msg);

		// Each tap adds one more fragment over relativeSetStatus. commitAllowingStateLoss avoids
		// an exception when the activity state has already been saved.
		getFragmentManager().beginTransaction().add(R.id.relativeSetStatus, fragment, "SET_STATUS")
				.commitAllowingStateLoss();
	}

	/**
	 * Start API call for setting status message
	 * 
	 * @param statusMsgText
	 */
	 public void startStatusLoader(final String statusMsgText, final String statusID) {
		if (ConnectionDetector.isConnectingToInternet(getActivity())) {
			// initLoader reuses a live loader with this id, and onLoadFinished destroys it so that
			// the next tap makes a new request.
			getActivity().getSupportLoaderManager().initLoader(121045632, null, statusMessageLoader);
		} else {
			Utils.alertForWIFISettings(getString(R.string.alert_WIFIdisabled_title), getString(R.string.alert_WIFIdisabled_msg),
					getActivity());
			// With no connection, the activity still gets the chosen message and type as its
			// result and finishes, without any server call.
			sendStatusMessageIntent(statusMsgText,statusID);
		}
	} 

	private LoaderManager.LoaderCallbacks<JSONObject> statusMessageLoader = new LoaderManager.LoaderCallbacks<JSONObject>() {
		private ProgressDialog progressDialog;

		@Override
		public Loader<JSONObject> onCreateLoader(int id, Bundle state) {
			progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.please_wait));
			progressDialog.setCancelable(true);
			// The request body is built from the setMessage1 and statusType fields, not from the
			// startStatusLoader arguments.
			JSONObject statusMessageObject = setMessage();
			return new JSONLoader(getActivity(), JSONServiceURL.statusUpdate(), statusMessageObject, 0,
					"get_contact");
		}

		@Override
		public void onLoadFinished(Loader<JSONObject> load, JSONObject result) {

			JSONParse jsonParse = new JSONParse();

			if (result != null && result.has("TIMEOUT")) {
				Toast.makeText(getActivity(), getString(R.string.timeout_ErrorMsg), Toast.LENGTH_SHORT).show();
			} else if (result != null && result.has("FILE_NOT_FOUND")) {
				Toast.makeText(getActivity(), getString(R.string.timeout_ErrorMsg), Toast.LENGTH_SHORT).show();
			} else if (result != null) {
				
				// On success the message and the type id come from the parsed server reply, not
				// from the local fields. sendStatusMessageIntent then finishes the activity.
				SetStatus statusMessage = jsonParse.setStatus(result).getStatus();
				String message = statusMessage.getStatusMessage();
				progressDialog.dismiss();
				getActivity().getSupportLoaderManager().destroyLoader(121045632);

					sendStatusMessageIntent(message,String.valueOf(statusMessage.getStatusTypeId()));

			}
			// Error branches only show a toast, so the progress dialog is closed here and the
			// screen stays open. Destroying the loader a second time after success finds no
			// loader.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			getActivity().getSupportLoaderManager().destroyLoader(121045632);
			
		}

		@Override
		public void onLoaderReset(Loader<JSONObject> load) {

		}
	};

	private void sendStatusMessageIntent(String statusMsgText, String statusID) {
		Intent intent = new Intent();
		intent.putExtra("MESSAGE", statusMsgText);
		intent.putExtra("STATUS_TYPE",statusID);

		// The bare call's result is discarded and has no effect.
		getActivity();
		// The caller receives RESULT_OK with the extras MESSAGE, the text, and STATUS_TYPE, the
		// type id as a string.
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void setStatusMessage() {
		SharedPreferences spAvailable = getActivity().getSharedPreferences("AVAILABLE", Context.MODE_PRIVATE);
		// An empty stored value keeps the layout's text. For available, the stored text "null" is
		// also skipped.
		if (!spAvailable.getString("SET_AVAILABLE_MSG", "").equalsIgnoreCase("")) {
			String msg = spAvailable.getString("SET_AVAILABLE_MSG", "");
			if(!msg.equalsIgnoreCase("null")){
				statusAvailableTv.setText(msg);
			}
		}
		SharedPreferences spBusy = getActivity().getSharedPreferences("BUSY", Context.MODE_PRIVATE);
		if (!spBusy.getString("SET_BUSY_MSG", "").equalsIgnoreCase("")){
			statusBusyTv.setText(spBusy.getString("SET_BUSY_MSG", ""));
		}
		SharedPreferences spUnAvailable = getActivity().getSharedPreferences("UNAVAILABLE", Context.MODE_PRIVATE);
		if (!spUnAvailable.getString("SET_UNAVAILABLE_MSG", "").equalsIgnoreCase("")){
			statusUnavailableTv.setText(spUnAvailable.getString("SET_UNAVAILABLE_MSG", ""));
		}
	}
	public JSONObject setMessage() {
		JSONObject msg = new JSONObject();
		try {
			msg.put("comment", setMessage1);
			// statusTypeID is sent as a number, for example 3 for busy, while the result intent
			// carries it as a string.
			msg.put("statusTypeID", statusType);
			String coveringPhysicianID = getActivity().getSharedPreferences("USER_DETAIL", Context.MODE_PRIVATE).getString(
					"CoveringPhysicianID", "");
			// The covering physician id is sent as a long only when the stored string is
			// non-empty, and it is left out otherwise.
			if (coveringPhysicianID.length() > 0) {
				msg.put("coveringPhysicianID", Long.parseLong(coveringPhysicianID));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg;
	}

	// Register receiver for internet disconnection
	private void registerNetworkReceiver() {
		noNetwork = new noNetworkConnection();
		// register receiver for network error
		IntentFilter networkFaiIntentFilter = new IntentFilter("NO_NETWORK");
		networkFaiIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		networkFaiIntentFilter.addAction("android.net.wifi.STATE_CHANGE");
		networkFaiIntentFilter.addAction("com.telderio.api.error");

		if (getActivity() != null) {
			// From SDK 33 on, the overload with an exported flag is used. Older versions use the
			// two-argument form.
			if (android.os.Build.VERSION.SDK_INT >= 33) {
				getActivity().registerReceiver(noNetwork, networkFaiIntentFilter,
	                    Context.RECEIVER_EXPORTED);
			}else{
				getActivity().registerReceiver(noNetwork, networkFaiIntentFilter);
			}
		}
	}

	// Receives network state and API error broadcasts
	private class noNetworkConnection extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The banner first follows the connectivity state. displayErrorTitle may then show it
			// again for an API error even while connected.
			if (ConnectionDetector.isConnectingToInternet(context)) {

				relativeOffline.setVisibility(View.GONE);
				relativeOffline.refreshDrawableState();
				relativeOffline.invalidate();

			} else {
				errorTv.setText(context.getResources().getString(R.string.no_network_error_msg));
				relativeOffline.setVisibility(View.VISIBLE);
				relativeOffline.refreshDrawableState();
				relativeOffline.invalidate();
			}
			displayErrorTitle(context, intent);
		}

	}

	// Show the error text matching the broadcast error type
	private void displayErrorTitle(Context context, Intent intent) {
		if (intent != null && intent.getAction() != null && intent.getAction().equals("com.telderio.api.error")) {
			if (intent.hasExtra("ERROR_TYPE")) {
				int errorType = intent.getIntExtra("ERROR_TYPE", -1);
				// Error type 0 means no network, 1 means service call error and 2 means SSL
				// certificate error. Any other value keeps the current text but still shows the
				// banner.
				switch (errorType) {
				case 0:
					errorTv.setText(context.getResources().getString(R.string.no_network_error_msg));
					break;
				case 2:
					errorTv.setText(context.getResources().getString(R.string.ssl_certificate_error_msg));
					break;
				case 1:
					errorTv.setText(context.getResources().getString(R.string.service_call_error_msg));
					break;
				}
				relativeOffline.setVisibility(View.VISIBLE);
			}
		}
	}

	// Unregister receiver for internet disconnection lister
	private void unregisterBroadcastReceiver() {
		// Skipped if no receiver was created or the fragment is no longer attached to an activity.
		if (noNetwork != null && getActivity() != null)
			getActivity().unregisterReceiver(noNetwork);
	}
}
