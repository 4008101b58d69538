/*
 * Loads one staff member's directory details from the server and passes the result to local stores
 * and a callback. onCreateLoader takes the staff id from the "STAFF_ID" argument, or falls back to
 * the logged-in user. onLoadFinished parses the reply, starts UpdateOrgRulesTask, upserts the
 * StaffMap and AllContact tables, and hands the parsed details to the handler. When the fetched id
 * is the logged-in user's, the raw JSON and the status fields are also saved to preferences.
 */
package com.telderio.loaders;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.telderio.R;
import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.json.JSONLoader;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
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

public class DirectoryDetailsLoader implements LoaderManager.LoaderCallbacks<JSONObject> {

	/**
	 * Created in onCreateLoader only when showPopup is set, and dismissed in onLoadFinished.
	 */
	private ProgressDialog dialog;
	private boolean showPopup;
	private IAction directoryDetailHandler;
	private Context mContext;
	private static final String TAG = DirectoryDetailsLoader.class.getSimpleName();
	private UserContactDetail userDetails;
	/**
	 * Id requested by the last onCreateLoader; onLoadFinished compares it with the logged-in user
	 * to decide whether preferences are written.
	 */
	private String staffId;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;


	public DirectoryDetailsLoader(Context context,  boolean showpopup, IAction handler) {
		mContext = context;
		showPopup = showpopup;
		userDetails = null;
		directoryDetailHandler = handler;
	}

	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
		if (showPopup) {
			dialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.please_wait));
			dialog.setCancelable(true);
		}
		// Without args, mContext must be an Activity, because it is cast for the logged-in staff
		// id lookup.
		if (args != null) {
			staffId = args.getString("STAFF_ID");
		} else {
			staffId = new VSTPrefMgr().getLoggedInUserStaffId((Activity) mContext);
		}

		VSTLogger.i(TAG, "::onCreateLoader() Fetching contact details of staffId="+staffId);
		return new JSONLoader(mContext, JSONServiceURL.getContactDetailURL(staffId), null, 1, "get_contact");
	}

	@Override
	public void onLoadFinished(Loader<JSONObject> loader, JSONObject jsonObject) {
        // A TIMEOUT or FILE_NOT_FOUND key is only logged, and a null reply or a parse that returns
        // null does nothing more. The handler is therefore called only with successfully parsed
        // details.
        if(jsonObject !=null && jsonObject.has("TIMEOUT")){
			VSTLogger.e(TAG, "::onLoadFinished() Timeout exception.");
		}else if(jsonObject !=null && jsonObject.has("FILE_NOT_FOUND")){
			VSTLogger.e(TAG, "::onLoadFinished() File not found exception.");
		}else if (jsonObject != null) {
            userDetails = new JSONParse().getContactDetailList(jsonObject);
            if (userDetails != null) {
                UpdateOrgRulesTask orgRulesTask = new UpdateOrgRulesTask(userDetails);
                orgRulesTask.execute(null, null);
                String userId = new VSTPrefMgr().getLoggedInUserStaffId(VSTActivityMgr.get().getVSTTopActivity());
                // Preferences change only for the logged-in user's own record; viewing another
                // member's details leaves the saved status untouched.
                if (userId != null && !userId.isEmpty() && userId.equals(staffId)) {
                    updatePreferences(jsonObject);
                    updateUserStatusPreferences(jsonObject);
                }
                updateStaffMap(userDetails);

                if (directoryDetailHandler != null) {
                    directoryDetailHandler.doAction(userDetails);
                }

            }
        }
		
		if(showPopup){
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<JSONObject> loader) {
		
	}
	
	private void updatePreferences(JSONObject jsonObject){
		// The whole reply is stored as one string under DETAILS_PERSONAL in the USER_DETAIL file;
		// apply() writes it to disk asynchronously.
		pref = UtilityClass.getAppContext().getSharedPreferences("USER_DETAIL",Context.MODE_MULTI_PROCESS);
		editor = pref.edit();
		editor.putString("DETAILS_PERSONAL", jsonObject.toString());
		editor.apply();
	}
	
	/**
	 * Reads directoryDetail.status from the reply, defaulting a missing statusMessage to "" and a
	 * missing statusTypeId to 1. For example, {"statusMessage":"In clinic"} alone is saved as ("In
	 * clinic","1"), with an error logged for the missing type.
	 */
	private void updateUserStatusPreferences(JSONObject jsonObject){
    	try {
			if(jsonObject != null && jsonObject.has("directoryDetail")) {
				JSONObject jDirectory = jsonObject.getJSONObject("directoryDetail");
				if(jDirectory != null && jDirectory.has("status")){
					JSONObject jStatus = jDirectory.getJSONObject("status");

					if(jStatus != null){
						String userStatus = "";
                    	int userStatusTypeId = 1;
						if(jStatus.has("statusMessage")){
							userStatus = jStatus.getString("statusMessage");
						}

                        if(jStatus.has("statusTypeId")) {
                            try {
                                userStatusTypeId = jStatus.getInt("statusTypeId");
                            } catch ( NumberFormatException nfe) {
                                VSTLogger.e(TAG,"::updateUserStatusPreferences() Invalid StatusTypeId. Resetting user status to available.", nfe);
                            }
                        }else{
                            VSTLogger.e(TAG,"::updateUserStatusPreferences() Invalid StatusTypeId. Setting the user status to available.");
                        }

                        if(!TextUtils.isEmpty(Integer.toString(userStatusTypeId))){
                            // After saving, availability is read back through VSTPrefMgr and
                            // pushed to TonesVibrationsMgr.
                            Utils.saveUserStatus(VSTActivityMgr.get().getVSTTopActivity(), userStatus, Integer.toString(userStatusTypeId));
                            TonesVibrationsMgr.get().setUserStatusAvailable(new VSTPrefMgr().isUserStatusAvailable());
                            
							VSTLogger.i(TAG, "::updateUserStatusPreferences() user status stored in the preferences.");
                        }else{
                            VSTLogger.e(TAG, "::updateUserStatusPreferences() user status not found. Status Object="+jStatus.toString());
                        }
						
					}
				}
			}
		} catch (JSONException e) {
			// Any JSONException from the lookups above ends here. It resets the status to message
			// "" and type "1", shows a "Default" toast and marks the user available.
			VSTLogger.e(TAG,"::updateUserStatusPreferences() failed to retrieve user status",e);
			Utils.saveUserStatus(VSTActivityMgr.get().getVSTTopActivity(), "", "1");
			Toast.makeText(mContext, "Default", Toast.LENGTH_LONG).show();
			TonesVibrationsMgr.get().setUserStatusAvailable(true);
			VSTLogger.i(TAG,"::updateUserStatusPreferences() setting default user status to available");
		}
    }

	/**
	 * Upserts the contact into two tables keyed by the same staff id: StaffMap by column staffId,
	 * then AllContact by column id. Each table is updated when a row exists and inserted into
	 * otherwise, and null or anonymous details are skipped.
	 */
	private void updateStaffMap(UserContactDetail contactDetail) {
		if (contactDetail == null || contactDetail.isAnonymousUser()) {
			return;
		}
		DBHelper mInstance = DBHelper.getDatabaseObj();
		boolean exists = mInstance.checkStaffId(contactDetail.getStaffId(), "StaffMap", "staffId");
		VSTLogger.i("StaffMap", TAG + "::updateStaffMap() id=" + contactDetail.getStaffId() + " Name="+contactDetail.getFirstName()+" "+contactDetail.getLastName()+" statusTypeName="+contactDetail.getStatusName()+" statusMsg="+contactDetail.getStatusMessage());
		if (exists) {
			//Update profile
			String id = contactDetail.getStaffId();
			String whereClause = "staffId=?";
			String[] whereArgs = new String[]{id};
			// StaffMap gets the same updateStaffMapProfile values for both update and insert, and
			// the where clause limits the update to this staff id's row.
			mInstance.dbCreateUpdateBind(DBQueries.updateStaffMapProfile(contactDetail), "StaffMap", whereClause, whereArgs);
		} else {
			mInstance.dbCreateInsertBind(DBQueries.updateStaffMapProfile(contactDetail), "StaffMap");
		}
		boolean isContactExist = mInstance.checkStaffId(contactDetail.getStaffId(), "AllContact", "id");
		if (isContactExist) {
			//Update AllContact details
			String id = contactDetail.getStaffId();
			String whereClause = "id=?";
			String[] whereArgs = new String[]{id};
			// Existing AllContact rows are updated with the fixed flag arguments "false" and "Y",
			// while new rows are built by insertContactDetails.
			mInstance.dbCreateUpdateBind(DBQueries.updateContactDetails(contactDetail, "false", "Y"), "AllContact", whereClause, whereArgs);
		} else {
			mInstance.dbCreateInsertBind(DBQueries.insertContactDetails(contactDetail), "AllContact");
		}
	}
	
}
