/*
 * Lets the user set one of three statuses, type "1" available, "2" unavailable or "3" busy, each
 * with a stored message. Tapping a message opens ActivityAddUserStatus for that type, and its
 * result is passed straight back to this screen's caller. Tapping a label applies that status
 * here; unavailable and busy first need a silent-mode confirmation popup. Applying a status writes
 * the type and message to user-status preferences, posts them through UserStatusUpdateLoader when
 * online, then sets the result and finishes. A broadcast receiver, registered only between
 * onResume and onPause, shows or hides an offline or API error banner.
 */
package com.telderio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.loaders.UserStatusUpdateLoader;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.interfaces.IAction;
import com.telderio.ui.managers.VSTPopupLauncher;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUserStatus extends CustomFragmentActivity {

	private static final String TAG = "ActivityUserStatus";

	/**
	 * Request code for ActivityAddUserStatus; onActivityResult ignores results that carry any
	 * other code.
	 */
	private static final int STATUS_REQUEST_CODE = 12277;

	private ImageView ivBack;

	private TextView tvTitle, tvError;

	private TextView tvAvailableLabel, tvAvailable;

	private TextView tvUnavailableLabel, tvUnavailable;

	private TextView tvBusyLabel, tvBusy;

	private RelativeLayout errorMsgHolder;

	private noNetworkConnection noNetwork;

	private View.OnClickListener mBackListner, mAvailableLabelListner,
			mAvailableListner, mUnavailableLabelListner,
			mUnavailableListner, mBusyLabelListner, mBusyListner;

	private IAction mUserStatusUpdateHandler;

	/**
	 * Type "2" or "3", saved when the unavailable or busy label is tapped, so the popup handler
	 * knows which status to apply once the user confirms.
	 */
	private String mStatusLabelTypeId;

	private IAction mSilentNotificationHandler;

	private VSTPrefMgr mPrefMgr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_status);

		// Order matters: views must be found first, listeners must be created before initListeners
		// attaches them, and mPrefMgr must exist before showStatusMessages reads preferences.
		initUI();
		createHandlers();
		initListeners();
		initParameters();
		showStatusMessages();
	}

	private void initUI() {
		ivBack = (ImageView) findViewById(R.id.viewHeaderButton);
		ivBack.setVisibility(View.VISIBLE);

		tvTitle = (TextView) findViewById(R.id.txtHeader);
		tvError = (TextView) findViewById(R.id.txtoffline);
		errorMsgHolder = (RelativeLayout) findViewById(R.id.offlineHeader);

		tvAvailableLabel = (TextView) findViewById(R.id.available_title_tv);
		tvAvailable = (TextView) findViewById(R.id.available_status_tv);

		tvUnavailableLabel = (TextView) findViewById(R.id.unavailable_title_tv);
		tvUnavailable = (TextView) findViewById(R.id.unavailable_status_tv);

		tvBusyLabel = (TextView) findViewById(R.id.busy_title_tv);
		tvBusy = (TextView) findViewById(R.id.busy_status_tv);
	}

	private void createHandlers() {
		mBackListner = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backClicked();
			}
		};

		mAvailableListner = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				availableClicked();
			}
		};

		mAvailableLabelListner = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				availableLabelClicked();
			}
		};

		mUnavailableListner = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				unAvailableClicked();
			}
		};

		mUnavailableLabelListner = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				unavailableLabelClicked();
			}
		};

		mBusyListner = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				busyClicked();
			}
		};

		mBusyLabelListner = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				busyLabelClicked();
			}
		};

		mUserStatusUpdateHandler = new IAction() {

			@Override
			public void doAction(Object result) {
				if (result != null && (result instanceof String)) {
					// Splitting any String yields at least one element, so the log runs for every
					// String result; only null or non-String results skip it.
					String[] array = ((String) result).split("#!3@3!#");
					if (array != null && array.length > 0) {
						VSTLogger.i(TAG,
								"::createHandlers() user status updated to server.");
					}
				}

				// Destroying loader 1937196083 once the update completes lets the next initLoader
				// with that ID create a new loader that carries the new status, instead of reusing
				// the existing one.
				getSupportLoaderManager().destroyLoader(1937196083);
			}
		};

		mSilentNotificationHandler = new IAction() {

			@Override
			public void doAction(Object result) {
				if (result != null && (result instanceof String)) {
					String value = (String) result;
					// Only an "OK" result applies the pending status in mStatusLabelTypeId; any
					// other result leaves the status unchanged.
					if (value.equals("OK")) {
						updateBusyOrUnavailableStatus(mStatusLabelTypeId);
					}
				}
			}
		};
	}

	private void initListeners() {
		ivBack.setOnClickListener(mBackListner);
		tvAvailableLabel.setOnClickListener(mAvailableLabelListner);
		tvAvailable.setOnClickListener(mAvailableListner);
		tvUnavailableLabel.setOnClickListener(mUnavailableLabelListner);
		tvUnavailable.setOnClickListener(mUnavailableListner);
		tvBusyLabel.setOnClickListener(mBusyLabelListner);
		tvBusy.setOnClickListener(mBusyListner);
	}

	private void initParameters() {
		mPrefMgr = new VSTPrefMgr();

		tvTitle.setText(getResources().getString(R.string.screen_user_status_title));
	}

	private void showStatusMessages() {
		SharedPreferences prefs = mPrefMgr.getUserStatusPreferences(this);

		// Keys are read exactly as spelled when stored. A value that is empty, or that contains
		// the substring "null" anywhere, is treated as unset, and the set_status_msg placeholder
		// is shown instead.
		String msgAvailable = prefs.getString("Avaialbe_msg", "");
		if (msgAvailable != null && !msgAvailable.contains("null")
				&& !msgAvailable.isEmpty())
			tvAvailable.setText(msgAvailable);
		else
			tvAvailable.setText(getResources().getString(R.string.set_status_msg));

		String msgUnavailable = prefs.getString("Unavaiable_msg", "");
		if (msgUnavailable != null && !msgUnavailable.contains("null")
				&& !msgUnavailable.isEmpty())
			tvUnavailable.setText(msgUnavailable);
		else
			tvUnavailable.setText(getResources().getString(R.string.set_status_msg));

		String msgBusy = prefs.getString("Busy_msg", "");
		if (msgBusy != null && !msgBusy.contains("null")
				&& !msgBusy.isEmpty())
			tvBusy.setText(msgBusy);
		else
			tvBusy.setText(getResources().getString(R.string.set_status_msg));
	}

	private void backClicked() {
		finish();
	}

	private void availableClicked() {
		launchAddUserStatusActivity("1", "Available_templates");
	}

	private void availableLabelClicked() {
		String message = tvAvailable.getText().toString();
		// The placeholder shown for an unset message is not a real message, so it is mapped to an
		// empty string before being saved or sent.
		if (message != null && message.equals(getResources().getString(R.string.set_status_msg))) {
			message = "";
		}

		// StatusTypeId and StatusMessage hold the current status, while the per-type key keeps the
		// text shown on that row the next time the screen opens.
		updateStatusInPreferences("StatusTypeId", "1");
		updateStatusInPreferences("StatusMessage", message);

		updateStatusInPreferences("Avaialbe_msg", message);

		updateStatusToServer("1", message);

		// This sets the result and finishes, so nothing more runs on this screen once a status is
		// applied.
		updateDashboardForStatus("1", message);
	}

	private void unAvailableClicked() {
		launchAddUserStatusActivity("2", "Unavailable_templates");
	}

	private void unavailableLabelClicked() {
		mStatusLabelTypeId = "2";
		displaySilentNotificationPopup();
	}

	private void busyClicked() {
		launchAddUserStatusActivity("3", "Busy_templates");
	}

	private void busyLabelClicked() {
		mStatusLabelTypeId = "3";
		displaySilentNotificationPopup();
	}

	private void updateBusyOrUnavailableStatus(String statusLabelTypeId) {
		String message = "";
		// Any type other than "2" is treated as busy and reads the busy row's text.
		if (statusLabelTypeId != null && statusLabelTypeId.equals("2")) {
			message = tvUnavailable.getText().toString();
		} else {
			message = tvBusy.getText().toString();
		}

		if (message != null && message.equals(getResources().getString(R.string.set_status_msg))) {
			message = "";
		}

		// statusLabelTypeId must be non-null: the equals call below dereferences it without a
		// check.
		updateStatusInPreferences("StatusTypeId", statusLabelTypeId);
		updateStatusInPreferences("StatusMessage", message);

		if (statusLabelTypeId.equals("2")) {
			updateStatusInPreferences("Unavaiable_msg", message);
		} else {
			updateStatusInPreferences("Busy_msg", message);
		}

		updateStatusToServer(statusLabelTypeId, message);

		updateDashboardForStatus(statusLabelTypeId, message);
	}

	/**
	 * status names the template set that ActivityAddUserStatus is given, for example
	 * "Busy_templates" for type "3".
	 */
	private void launchAddUserStatusActivity(String id, String status) {
		Intent intent = new Intent(this, ActivityAddUserStatus.class);
		intent.putExtra("StatusTypeId", id);
		intent.putExtra("StatusType", status);
		startActivityForResult(intent, STATUS_REQUEST_CODE);
	}

	private void updateStatusToServer(String statusTypeId, String statusMessage) {
		// When offline, the update is not queued or retried: an alert points the user to Wi-Fi
		// settings, and only the local preferences reflect the change.
		if (ConnectionDetector.isConnectingToInternet(this)) {
			VSTLogger.i(TAG, "::updateStatusToServer() updating user status to server....");
			UserStatusUpdateLoader loader = new UserStatusUpdateLoader(this,
					getUserStatusJson(statusTypeId, statusMessage),
					mUserStatusUpdateHandler);
			// The loader ID is fixed. If a loader with this ID still exists, initLoader reuses it,
			// which is why the update handler destroys it on completion.
			getSupportLoaderManager().initLoader(
					1937196083, null, loader);
		} else {
			Utils.alertForWIFISettings(getString(R.string.alert_WIFIdisabled_title),
					getString(R.string.alert_WIFIdisabled_msg), this);
			VSTLogger.i(TAG,
					"::updateStatusToServer() Network unavailable. Unable to update user status to server.");
		}

	}

	private JSONObject getUserStatusJson(String statusTypeId,
			String statusMessage) {
		JSONObject data = new JSONObject();
		try {
			data.put("comment", statusMessage);
			data.put("statusTypeID", statusTypeId);

			String covPhysId = mPrefMgr.getCoveringPhysicianIDFromUserDetails();

			// The covering physician ID is added as a number, and only when it is non-empty. A
			// non-numeric value makes Long.parseLong throw NumberFormatException, which the
			// JSONException catch does not handle.
			if (covPhysId != null && covPhysId.length() > 0) {
				data.put("coveringPhysicianID", Long.parseLong(covPhysId));
			}
		} catch (JSONException e) {
			// On JSONException the fields put so far are kept, and the partly filled object is
			// still returned.
			VSTLogger.e(TAG,
					"::getUserStatusJson() Error creating user status json", e);
		}
		return data;
	}

	private void updateStatusInPreferences(String statusKey,
			String statusMessage) {
		mPrefMgr.setUserStatusPreferences(this, statusKey, statusMessage);
	}

	private void updateDashboardForStatus(String statusLabelTypeId,
			String statusMessage) {
		Intent intent = new Intent();
		intent.putExtra("StatusMessage", statusMessage);
		intent.putExtra("StatusTypeId", statusLabelTypeId);
		// The caller gets the type and message as extras. Calling finish right after means this
		// screen closes whether or not the server update has completed.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == STATUS_REQUEST_CODE) {
				String statusTypeId = data.getStringExtra("StatusTypeId");
				String statusMessage = data.getStringExtra("StatusMessage");
				// A missing message or the placeholder text becomes an empty string, matching what
				// the label taps send.
				if (statusMessage == null
						|| statusMessage.equals(getResources().getString(R.string.set_status_msg))) {
					statusMessage = "";
				}
				// This status is not saved to preferences or sent to the server here; it goes
				// straight into this screen's result.
				updateDashboardForStatus(statusTypeId, statusMessage);
			}
		}
	}

	private void displaySilentNotificationPopup() {
		VSTPopupLauncher
				.get()
				.showPopup(
						"Message",
						"Ringtones and vibrations will be disabled while in busy/unavailable state",
						new String[] { "OK" }, "Cancel",
						mSilentNotificationHandler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerNetworkReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterBroadcastReceiver();
	}

	private void registerNetworkReceiver() {
		// A new receiver is created on each resume, and onPause unregisters that same instance, so
		// the two calls must stay paired.
		noNetwork = new noNetworkConnection();
		IntentFilter filter = new IntentFilter("NO_NETWORK");
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		filter.addAction("android.net.wifi.STATE_CHANGE");
		filter.addAction("com.telderio.api.error");

		// The overload that takes an export flag is only available from API 33 (TIRAMISU), so
		// earlier versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(noNetwork, filter, RECEIVER_EXPORTED);
		} else {
			registerReceiver(noNetwork, filter);
		}
	}

	private void unregisterBroadcastReceiver() {
		if (noNetwork != null) {
			this.unregisterReceiver(noNetwork);
		}
	}

	private class noNetworkConnection extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any matching broadcast re-checks connectivity: the banner is hidden when online and
			// shown with the no-network text when offline, and displayErrorTitle may then change
			// it.
			if (ConnectionDetector.isConnectingToInternet(context)) {
				errorMsgHolder.setVisibility(View.GONE);
				errorMsgHolder.refreshDrawableState();
				errorMsgHolder.invalidate();
			} else {
				tvError.setText(context.getResources().getString(
						R.string.no_network_error_msg));
				errorMsgHolder.setVisibility(View.VISIBLE);
				errorMsgHolder.refreshDrawableState();
				errorMsgHolder.invalidate();
			}

			// This runs after the connectivity check, so an API error shows the banner even while
			// online. For example, ERROR_TYPE 1 while connected first hides the banner, then shows
			// it with the service call message.
			displayErrorTitle(context, intent);
		}
	}

	private void displayErrorTitle(Context context, Intent apiErrorIntent) {
		if (apiErrorIntent != null
				&& apiErrorIntent
						.getAction()
						.equals("com.telderio.api.error")) {
			// Without an ERROR_TYPE extra, the banner keeps whatever state the connectivity check
			// gave it.
			if (apiErrorIntent.hasExtra("ERROR_TYPE")) {
				int error_type = apiErrorIntent.getIntExtra("ERROR_TYPE", -1);
				// 0: no network, 1: service call failed, 2: SSL certificate problem
				switch (error_type) {
				case 2:
					tvError.setText(context.getResources().getString(
							R.string.ssl_certificate_error_msg));
					break;

				case 0:
					tvError.setText(context.getResources().getString(
							R.string.no_network_error_msg));
					break;

				case 1:
					tvError.setText(context.getResources().getString(
							R.string.service_call_error_msg));
					break;

				// An unknown error type keeps the current text but still makes the banner visible.
				default:
					break;
				}

				errorMsgHolder.setVisibility(View.VISIBLE);
			}
		}
	}
}
