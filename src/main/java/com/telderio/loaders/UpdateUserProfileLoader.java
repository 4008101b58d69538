/*
 * Sends profile changes for the current user to the profile endpoint and passes the server's
 * parsed reply string to an IAction. onCreateLoader optionally opens a progress dialog on the UI
 * thread and builds the request from the stored user id and the JSON given to the constructor.
 * onLoadFinished parses the reply and closes the dialog. Two private helpers cache profile JSON in
 * shared preferences and insert or update the matching StaffMap row.
 */
package com.telderio.loaders;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.telderio.R;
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

public class UpdateUserProfileLoader implements LoaderManager.LoaderCallbacks<JSONObject>{

	private ProgressDialog dialog;	
	private UserContactDetail userDetails ;	
	private JSONObject jsonObj;
	private Context mContext;
	private IAction handler;
	private boolean showPopup;
	
	private static final String TAG = UpdateUserProfileLoader.class.getSimpleName();
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;

	public UpdateUserProfileLoader(Context context, boolean showDialog,
            JSONObject jsonObject, IAction action){
		mContext = context;
		showPopup = showDialog;
		userDetails = null;
		handler = action;
		jsonObj = jsonObject;
	}

	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
		// The dialog needs an Activity both to reach its UI thread and to own the window, so a
		// non-Activity context gets no dialog.
		if (showPopup && mContext instanceof Activity) {

			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// dialog is assigned only when this posted Runnable runs, so it can still be
					// null when onLoadFinished checks it.
					dialog = ProgressDialog.show(mContext, "",mContext.getString(R.string.please_wait));
					dialog.setCancelable(true);
				}
			});
		}
		String userId = new VSTPrefMgr().getUserId(mContext instanceof Activity ? (Activity) mContext : null);
		// 0 is passed through to JSONLoader as its method type, with the constructor's profile
		// JSON as the body.
		return new JSONLoader(mContext,JSONServiceURL.ProfileURL(userId), jsonObj, 0,"get_updateProfile");
	}

	

	@Override
	public void onLoadFinished(Loader<JSONObject> loader, JSONObject json) {
		if((json!=null && json.has("TIMEOUT")) ){
			VSTLogger.e(TAG, "::onLoadFinished() Timeout exception");
		}else if((json!=null && json.has("FILE_NOT_FOUND"))) {
			VSTLogger.e(TAG, "::onLoadFinished() File not found exception");
		}else if(json != null){
			String string=null;
			JSONParse jsonParse = new JSONParse();
			
			// The handler receives whatever getUserProfile returns, which may be null. Error
			// replies and a null reply never reach the handler.
			string = jsonParse.getUserProfile(json);
			
			if (string != null) {
				if (string.contains("OK")) {
				}
			}
			if (handler != null) {
				handler.doAction(string);
			}
		}
		
		if(showPopup && dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
	
	/**
	 * Saves the whole JSON under DETAILS_PERSONAL in the USER_DETAIL preferences file. commit
	 * writes synchronously, so the value is stored by the time this returns.
	 */
	private void updatePreferences(JSONObject json){
		pref = UtilityClass.getAppContext().getSharedPreferences(
				"USER_DETAIL", Context.MODE_MULTI_PROCESS);
		editor = pref.edit();
		
		// set data
		editor.putString("DETAILS_PERSONAL", json.toString());
		editor.commit();
	}

	/**
	 * Upserts by staffId. An existing StaffMap row is updated through a bound staffId=? clause;
	 * otherwise the same column values are inserted as a new row.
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
