package com.telderio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.loaders.UserStatusUpdateLoader;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.interfaces.IAction;
import com.telderio.ui.managers.VSTActivityLauncher;
import com.telderio.ui.securetextcontacts.AddRecipientsActivity;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.Utils;
import com.telderio.wrapper.SecureText;
import com.telderio.wrapper.Specialties;
import com.telderio.wrapper.UserContactDetail;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home content of MainActivity. It shows the logged-in user's credential and specialties, the
 * current status with the entry to change it (ActivityUserStatus, result to
 * MainActivity.STATUS_REQUESTCODE) and the current on-call (covering) physician with the entry to
 * pick another (AddRecipientsActivity, result to MainActivity.ONCALL_REQ_CODE). After a status or
 * on-call change MainActivity calls status_onCall_Loader, which sends both to the server.
 */
public class DashBoardFragment extends Fragment {
	private static final String TAG = "DashBoardFragment";
	private static final String ARG_TITLE = "TITLE";
	private static final String ARG_TOKEN = "TOKEN";

	/**
	 * Loader id of the status update; restarted on every call so each change is sent.
	 */
	private static final int STATUS_ONCALL_LOADER = 1937196101;

	/** Secure texts held by the dashboard; MainActivity clears it. */
	public List<SecureText> secureTextList;

	private String mTitle;
	private String mToken;

	private TextView tvCredential, tvSpeciality;
	private ImageView ivStatus;
	private TextView tvStatusLabel, tvStatusMessage;
	private TextView tvOnCallName;

	private String mCredential = "";
	private String mSpecialities = "";
	private String mStatusMessage = "";
	private String mStatusTypeId = "";
	private String mOnCallName = "";
	private String mOnCallStaffId = "";

	private IAction mStatusUpdateHandler;

	/**
	 * @param title
	 *            name of the screen, kept in the arguments
	 * @param token
	 *            session token of the logged-in user, kept in the arguments
	 */
	public static DashBoardFragment newInstance(String title, String token) {
		DashBoardFragment fragment = new DashBoardFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_TOKEN, token);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mTitle = getArguments().getString(ARG_TITLE);
			mToken = getArguments().getString(ARG_TOKEN);
		}
		VSTLogger.i(TAG, "::onCreate() title=" + mTitle + " token received=" + !TextUtils.isEmpty(mToken));

		// The server reply carries the stored status as "message#!3@3!#typeId".
		mStatusUpdateHandler = new IAction() {
			@Override
			public void doAction(Object result) {
				if (result instanceof String) {
					String[] array = ((String) result).split("#!3@3!#");
					if (array.length == 2) {
						VSTLogger.i(TAG, "::status_onCall_Loader() status and on-call updated to server.");
						statusMsg(array[0], array[1]);
					}
				}
				getLoaderManager().destroyLoader(STATUS_ONCALL_LOADER);
			}
		};

		loadUserDetails();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.dashboard, container, false);

		tvCredential = (TextView) root.findViewById(R.id.txtCredentialDash);
		tvSpeciality = (TextView) root.findViewById(R.id.txtSpecilityDash);

		RelativeLayout statusHolder = (RelativeLayout) root.findViewById(R.id.relativeLayoutStatusMsg);
		ivStatus = (ImageView) root.findViewById(R.id.imageViewStatus);
		tvStatusLabel = (TextView) root.findViewById(R.id.statusTitle);
		tvStatusMessage = (TextView) root.findViewById(R.id.txtStatusUser);
		statusHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onStatusClicked();
			}
		});

		tvOnCallName = (TextView) root.findViewById(R.id.txtNameOnCall);
		tvOnCallName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOnCallClicked();
			}
		});

		showIdentity();
		showStatus();
		showOnCall();
		return root;
	}

	/**
	 * Reads the logged-in user's credential, specialties, status and covering physician from the
	 * stored user details (USER_DETAIL DETAILS_PERSONAL).
	 */
	private void loadUserDetails() {
		UserContactDetail details = new VSTPrefMgr().getLoggedInUserDetails();
		if (details == null) {
			mCredential = valueOrEmpty(VSTPrefMgr.getUserDetailPreferences().getString("Credential", ""));
			return;
		}
		mCredential = valueOrEmpty(details.getCredentials());
		StringBuilder specialities = new StringBuilder();
		if (details.getSpecialties() != null) {
			for (Specialties specialty : details.getSpecialties()) {
				String name = valueOrEmpty(specialty.getSpecialtyName());
				if (name.length() > 0) {
					if (specialities.length() > 0) {
						specialities.append(", ");
					}
					specialities.append(name);
				}
			}
		}
		mSpecialities = specialities.toString();

		mStatusTypeId = valueOrEmpty(details.getStatusTypeId());
		mStatusMessage = valueOrEmpty(details.getStatusMessage());

		mOnCallStaffId = valueOrEmpty(details.getCpId());
		mOnCallName = valueOrEmpty(details.getCpName());
		if (mOnCallName.length() == 0) {
			mOnCallName = (valueOrEmpty(details.getCpFirstName()) + " " + valueOrEmpty(details.getCpLastName())).trim();
		}
	}

	private void showIdentity() {
		tvCredential.setText(mCredential);
		tvSpeciality.setText(mSpecialities);
	}

	/**
	 * Shows the current status. An empty message shows the set_status_msg hint.
	 */
	private void showStatus() {
		if (tvStatusMessage == null || !isAdded()) {
			return;
		}
		String message = valueOrEmpty(mStatusMessage);
		if (message.length() == 0) {
			tvStatusMessage.setText(getString(R.string.set_status_msg));
		} else {
			tvStatusMessage.setText(message);
		}

		if ("1".equals(mStatusTypeId)) {
			ivStatus.setImageResource(R.drawable.status_available);
			tvStatusLabel.setText(getString(R.string.label_status_available));
		} else if ("3".equals(mStatusTypeId)) {
			ivStatus.setImageResource(R.drawable.status_busy);
			tvStatusLabel.setText(getString(R.string.label_status_busy));
		} else {
			ivStatus.setImageResource(R.drawable.status_unavailable);
			tvStatusLabel.setText(getString(R.string.label_status_unavailable));
		}
	}

	private void showOnCall() {
		if (tvOnCallName != null) {
			tvOnCallName.setText(valueOrEmpty(mOnCallName));
		}
	}

	/**
	 * Opens the status screen. It is started from the activity, so that
	 * MainActivity.onActivityResult receives the new status.
	 */
	private void onStatusClicked() {
		Activity activity = getActivity();
		if (activity != null) {
			Intent intent = new Intent(activity, ActivityUserStatus.class);
			VSTActivityLauncher.get().startActivityForResult(activity, intent, MainActivity.STATUS_REQUESTCODE);
		}
	}

	/**
	 * Opens the contact picker (AddRecipientsActivity) for the on-call physician. It is started
	 * from the activity, so that MainActivity.onActivityResult receives STAFFID and NAME.
	 */
	private void onOnCallClicked() {
		Activity activity = getActivity();
		if (activity != null) {
			Intent intent = new Intent(activity, AddRecipientsActivity.class);
			VSTActivityLauncher.get().startActivityForResult(activity, intent, MainActivity.ONCALL_REQ_CODE);
		}
	}

	/**
	 * Shows a new status.
	 *
	 * @param msg
	 *            status message, may be empty
	 * @param type
	 *            status type id: "1" available, "2" unavailable, "3" busy
	 */
	public void statusMsg(String msg, String type) {
		mStatusMessage = valueOrEmpty(msg);
		if (!TextUtils.isEmpty(type)) {
			mStatusTypeId = type;
		}
		showStatus();

		if (getActivity() instanceof MainActivity) {
			try {
				((MainActivity) getActivity()).updateUserPresence(Integer.parseInt(mStatusTypeId));
			} catch (NumberFormatException e) {
				VSTLogger.e(TAG, "::statusMsg() statusTypeId=" + mStatusTypeId, e);
			}
		}
	}

	/**
	 * Shows a new on-call (covering) physician.
	 *
	 * @param name
	 *            display name of the physician
	 * @param id
	 *            staff id of the physician
	 */
	public void setOnCallDoctor(String name, String id) {
		mOnCallName = valueOrEmpty(name);
		mOnCallStaffId = valueOrEmpty(id);
		showOnCall();
	}

	/**
	 * Sends the shown status and on-call (covering) physician to the server: PUT
	 * /v3/user/status.json. The reply's status is shown.
	 */
	public void status_onCall_Loader() {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		if (!ConnectionDetector.isConnectingToInternet(activity)) {
			Utils.alertForWIFISettings(getString(R.string.alert_WIFIdisabled_title),
					getString(R.string.alert_WIFIdisabled_msg), activity);
			return;
		}

		JSONObject data = new JSONObject();
		try {
			data.put("comment", valueOrEmpty(mStatusMessage));
			data.put("statusTypeID", mStatusTypeId);
			// The shown on-call physician; USER_DETAIL CoveringPhysicianID when none is shown.
			String coveringId = mOnCallStaffId;
			if (TextUtils.isEmpty(coveringId)) {
				coveringId = new VSTPrefMgr().getCoveringPhysicianIDFromUserDetails();
			}
			if (!TextUtils.isEmpty(coveringId)) {
				data.put("coveringPhysicianID", Long.parseLong(coveringId));
			}
		} catch (JSONException | NumberFormatException e) {
			VSTLogger.e(TAG, "::status_onCall_Loader() Error creating user status json", e);
		}

		VSTLogger.i(TAG, "::status_onCall_Loader() updating status and on-call to server.");
		getLoaderManager().restartLoader(STATUS_ONCALL_LOADER, null,
				new UserStatusUpdateLoader(activity, data, mStatusUpdateHandler));
	}

	private static String valueOrEmpty(String value) {
		if (value == null || value.equalsIgnoreCase("null")) {
			return "";
		}
		return value.trim();
	}

}
