/*
 * Fetches one staff member's contact details from the "get_contact" web service and copies the
 * result into local state. Construction starts the work at once: an optional progress dialog, the
 * staff id taken from the bundle or the logged-in user, and a DLoader request whose callback is
 * finish. finish runs on the DLoader worker thread. Timeout and not-found markers are only logged.
 * A parsed response updates status preferences, organization rules, the stored raw JSON, and the
 * StaffMap and AllContact tables. The caller's handler then receives the parsed details, or null,
 * and the dialog is dismissed.
 */
package com.telderio.ui.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.telderio.R;
import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.loaders.UpdateOrgRulesTask;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.interfaces.IAction;
import com.telderio.ui.managers.TonesVibrationsMgr;
import com.telderio.ui.managers.VSTActivityMgr;
import com.telderio.util.DBHelper;
import com.telderio.util.DBQueries;
import com.telderio.util.UtilityClass;
import com.telderio.util.Utils;
import com.telderio.wrapper.UserContactDetail;

import org.json.JSONException;
import org.json.JSONObject;

public class DDirectoryContextTask {

	private static final String TAG = DDirectoryContextTask.class
			.getSimpleName();

	private Context mContext;
	private Context mCallerContext;
	private ProgressDialog dialog;

	private boolean showPopup;
	/**
	 * Stays null unless the response parses, and is passed to directoryDetailHandler either way.
	 */
	private UserContactDetail userDetails;
	private IAction directoryDetailHandler = null;
	private IAction DLoadFinishHandler = null;

	private SharedPreferences pref = null;
	private SharedPreferences.Editor editor = null;

	private String staffId;

	public DDirectoryContextTask(Context context, boolean showPopup,
			IAction directoryDetailHandler, Bundle data) {
		// The context argument is used only for the progress dialog and the logged-in staff id;
		// all other work below goes through the application context.
		this.mContext = UtilityClass.getAppContext();
		this.mCallerContext = context;
		this.showPopup = showPopup;
		this.userDetails = null;
		this.directoryDetailHandler = directoryDetailHandler;

		// The request is started from the constructor, so creating an instance is the only way to
		// run it.
		start(data);
	}

	private void start(Bundle data) {

		// DLoader may deliver null, which the cast passes through and finish handles as a failed
		// fetch.
		DLoadFinishHandler = new IAction() {

			@Override
			public void doAction(Object object) {
				finish((JSONObject) object);
			}
		};

		if (showPopup) {
			dialog = ProgressDialog.show(mCallerContext, "",
					mContext.getString(R.string.please_wait));

			// A cancelled dialog does not stop the request; finish still runs and updates state
			// when the response arrives.
			dialog.setCancelable(true);
		}

		// Use data bundle if available. Else, use logged in user's staff id.
		if (data != null) {
			// A bundle without "STAFF_ID" yields a null staffId, which is still passed on to build
			// the request URL.
			staffId = data.getString("STAFF_ID");
		} else {
			// Without a bundle, the caller's context must be an Activity or this cast throws
			// ClassCastException.
			staffId = new VSTPrefMgr().getLoggedInUserStaffId((Activity) mCallerContext);
		}

		VSTLogger.i(TAG, "::start() Fetching contact details for staffId=" + staffId);

		// DLoader starts its own worker thread in its constructor; the name "get_contact" makes it
		// use the helper's getContacts call.
		new DLoader(mContext, JSONServiceURL.getContactDetailURL(staffId), null,
				1, "get_contact", DLoadFinishHandler);
	}

	/**
	 * Handles the response of the "get_contact" Web API
	 * 
	 * @param object
	 */
	public void finish(JSONObject object) {

		// The "TIMEOUT" and "FILE_NOT_FOUND" keys are marker objects built by DLoader; in both
		// cases userDetails stays null.
		if (object != null && object.has("TIMEOUT")) {

			// Fetching user details timed out
			VSTLogger.e(TAG, "::finish()"
					+ " TIMEOUT staffId=" + staffId);

		} else if (object != null && object.has("FILE_NOT_FOUND")) {

			// User details not found
			VSTLogger.e(TAG, "::finish()"
					+ " FILE_NOT_FOUND staffId=" + staffId);

		} else if (object != null) {
			JSONParse parse = new JSONParse();
			// If parsing returns null, none of the updates below run, but the handler is still
			// called.
			userDetails = parse.getContactDetailList(object);

			// Update organization rules, preferences and Staff Map
			if (userDetails != null) {

				VSTLogger.i(TAG, "::finish() updating Organization rules...");
				updateUserStatusPreferences(object);
				new UpdateOrgRulesTask(userDetails).execute(null, null);
				updatePreferences(object);
				updateStaffMap(userDetails);
			}

			VSTLogger.i(TAG, "::finish()"
					+ " Downloaded contact details for staffId=" + staffId);
		}

		// Runs on the DLoader worker thread, after every branch, so the handler also hears about
		// timeouts, with null.
		if (directoryDetailHandler != null) {
			directoryDetailHandler.doAction(userDetails);
		}

		if (showPopup) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		
	}

	private void updatePreferences(JSONObject jsonObject) {

		pref = UtilityClass.getAppContext().getSharedPreferences("USER_DETAIL", Context.MODE_MULTI_PROCESS);
		editor = pref.edit();
		// Keeps the whole raw response, not the parsed details; apply writes it to disk
		// asynchronously.
		editor.putString("DETAILS_PERSONAL", jsonObject.toString());
		editor.apply();
	}

	private void updateStaffMap(final UserContactDetail userDetails) {

    	try {

    		VSTLogger.i(TAG, "::updateStaffMap() updating staff map...");

    		// The database writes run on their own named thread, so finish does not wait for them.
    		Thread openDB = new Thread(new Runnable() {

    			@Override
    			public void run() {

    				if (userDetails == null) {
    					return;
    				}

    				//ignore anonymous user details
    				if (userDetails.isAnonymousUser()) {
    					return;
    				}

    				DBHelper dbHelper = DBHelper.getDatabaseObj();

    				/*Update in Staff Map,present in StaffMap Table or not*/
    				if(dbHelper.checkStaffId(userDetails.getStaffId(), "StaffMap", "staffId")){
    					userDetails.getStaffId();
    					DBQueries.updateStaffMapProfile(userDetails);
    				}else{
    					DBQueries.updateStaffMapProfile(userDetails);
    				}

    				/*Update in All Contact*/
    				if (dbHelper.checkStaffId(userDetails.getStaffId(), "AllContact", "id")) {

    					dbHelper.dbCreateUpdateBind(
    							DBQueries.updateContactDetails(userDetails, "false", "Y"),
    							"AllContact", "id=?",
    							new String[] { userDetails.getStaffId() });

    				} else {
    					dbHelper.dbCreateInsertBind(DBQueries.insertContactDetails(userDetails), "AllContact");
    				}

    				VSTLogger.i(TAG, "::updateStaffMap()"
    						+ " updated database for the user="
    						+ userDetails.getStaffId());
    			}			

    		}, "UpdateStaffMap Thread");

    		openDB.start();

    	} catch (Exception e) {
    		VSTLogger.e(TAG, "::updateStaffMap()", e);
    	}
    }

	/**
	 * The method parses user status from get_contact JSON object
	 * received as parameter and populates preferences
	 * 
	 * @param responseJSONObject
	 */
	private void updateUserStatusPreferences(JSONObject responseJSONObject) {

		// Retrieve user status from JSON object
		int statusTypeId = 1;
		String statusMessage = "";

		try {

			if (responseJSONObject != null
					&& responseJSONObject.has("directoryDetail")) {
				JSONObject directoryDetail = responseJSONObject.getJSONObject("directoryDetail");
				if (directoryDetail != null && directoryDetail.has("status")) {
					JSONObject statusObject = directoryDetail.getJSONObject("status");

					if (statusObject != null) {
						statusMessage = statusObject.has("statusMessage") ? statusObject.getString("statusMessage") : "";

						// Retrieve status type id. Status type id must be a valid number.
						// If not, default to available by setting it to 1.
						if (statusObject.has("statusTypeId")) {
							try {
								statusTypeId = statusObject.getInt("statusTypeId");
							} catch (NumberFormatException e) {

								// Invalid StatusTypeId, default to Available i.e. 1
								VSTLogger.e(TAG, "::updateUserStatusPreferences()"
										+ " Invalid StatusTypeId. Resetting user status to available.", e);
								statusTypeId = 1;
							}

						} else {

							// Invalid StatusTypeId, default to Available i.e. 1
							VSTLogger.e(TAG, "::updateUserStatusPreferences()"
									+ " Invalid StatusTypeId. Setting the user status to available.");
							statusTypeId = 1;
						}

						if (!TextUtils.isEmpty(Integer.toString(statusTypeId))) {
							// The status is saved first because the next call reads availability
							// back from the preferences it writes.
							Utils.saveUserStatus(VSTActivityMgr.get().getVSTTopActivity(),
									statusMessage, Integer.toString(statusTypeId));

							TonesVibrationsMgr.get().setUserStatusAvailable(new VSTPrefMgr().isUserStatusAvailable());

							VSTLogger.i(TAG, "::updateUserStatusPreferences()"
									+ " user status stored in preferences."
									+ " statusTypeId=" + statusTypeId
									+ " statusMessage=" + statusMessage);
						}
					}
				}
			}
		} catch (JSONException e) {
			// Any JSONException in the lookups above, such as "status" not being an object, ends
			// here and resets the status to "1" with an empty message.
			VSTLogger.e(TAG, "::updateUserStatusPreferences()"
					+ " failed to retrieve user status", e);

			Utils.saveUserStatus(VSTActivityMgr.get().getVSTTopActivity(), "", "1");
			// This code runs on the DLoader worker thread, so the toast is posted to the main
			// looper.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, "Default", Toast.LENGTH_LONG).show();
				}
			});

			TonesVibrationsMgr.get().setUserStatusAvailable(true);
			VSTLogger.i(TAG, "::updateUserStatusPreferences()"
					+ " setting default user status to available");
		}
	}
}
