/*
 * Posts the caller's JSON to the status-update endpoint. When the reply parses to contact details,
 * it spreads them locally: it starts UpdateOrgRulesTask, caches the reply in the user-detail
 * preferences and upserts the StaffMap row. The handler is called after every load, including
 * errors, so callers must accept a null argument.
 */
package com.telderio.loaders;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.json.JSONLoader;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.interfaces.IAction;
import com.telderio.util.DBHelper;
import com.telderio.util.DBQueries;
import com.telderio.util.UtilityClass;
import com.telderio.wrapper.UserContactDetail;

import org.json.JSONObject;

public class UpdateUserProfilePicLoader implements LoaderManager.LoaderCallbacks<JSONObject>{
	
	private UserContactDetail userDetails ;	
	private JSONObject jsonObj;
	private Context mContext;
	private IAction handler;
	private boolean showPopup;
	
	private static final String TAG = UpdateUserProfilePicLoader.class.getSimpleName();
	private SharedPreferences pref;

	public UpdateUserProfilePicLoader(Context context, boolean showDialog,
            JSONObject jsonObject, IAction action){
		// The application context is used regardless of the context passed in, so the loader holds
		// no Activity reference and never shows a dialog.
		mContext = UtilityClass.getAppContext();
		showPopup = showDialog;
		userDetails = null;
		handler = action;
		jsonObj = jsonObject;
	}

	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
		return new JSONLoader(mContext,JSONServiceURL.statusUpdate(), jsonObj, 0,"get_contact");
	}

	

	@Override
	public void onLoadFinished(Loader<JSONObject> loader, JSONObject json) {
		if((json!=null && json.has("TIMEOUT")) ){
			VSTLogger.e(TAG, "::onLoadFinished() Timeout exception");
		}else if((json!=null && json.has("FILE_NOT_FOUND"))) {
			VSTLogger.e(TAG, "::onLoadFinished() File not found exception");
		}else if(json!=null) {
			JSONParse jsonParse = new JSONParse();
			// The parsed details are kept in a field, so a later failed load on the same instance
			// hands the handler the details from the previous success.
			userDetails = jsonParse.getContactDetailList(json);
			if (userDetails != null) {
				// The org-rules task runs on its own background thread. It may still be running
				// when the writes below finish and the handler is called.
				new UpdateOrgRulesTask(userDetails).execute(null,null);
				updatePreferences(json);
				updateStaffMap(userDetails);
			}
		}
		if (handler != null) {
			handler.doAction(userDetails);
		}
	}
	
	private void updatePreferences(JSONObject json){
		// apply writes asynchronously, so this call returns before the value reaches disk.
		VSTPrefMgr.getUserDetailPreferences().edit().putString("DETAILS_PERSONAL", json.toString()).apply();
	}

	/**
	 * Upserts by staffId. An existing StaffMap row is updated through a bound staffId=? clause;
	 * otherwise the same values are inserted as a new row.
	 */
	private void updateStaffMap(UserContactDetail details) {
		DBHelper dbHelper = DBHelper.getDatabaseObj();
		Boolean staffIdExists;

		staffIdExists = dbHelper.checkStaffId(details.getStaffId(), "StaffMap", "staffId");

		if (staffIdExists) {
			String[] staffVal = new String[1];
			staffVal[0] = details.getStaffId();
			dbHelper.dbCreateUpdateBind(
					DBQueries.updateStaffMapProfile(details), "StaffMap",
					"staffId=?", staffVal);
		} else {
			dbHelper.dbCreateInsertBind(
					DBQueries.updateStaffMapProfile(details), "StaffMap");
		}

	}

	@Override
	public void onLoaderReset(Loader<JSONObject> arg0) {
		
	}

}
