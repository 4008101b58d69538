/*
 * Sends the caller's preference list to the user-preferences endpoint for the logged-in staff
 * member and stores the categories the server returns. onCreateLoader turns the list into a JSON
 * body and passes mMethodType through to JSONLoader unchanged. onLoadFinished parses the reply,
 * saves it through VSTPrefMgr and then gives the raw JSON to the handler. The progress dialog
 * opened in the first callback is closed in the second.
 */
package com.telderio.loaders;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.json.JSONLoader;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.interfaces.IAction;
import com.telderio.util.PreferencesUtil;
import com.telderio.wrapper.Preferances;

import java.util.List;

import org.json.JSONObject;

public class PreferencesLoader implements LoaderManager.LoaderCallbacks<JSONObject>{

	private ProgressDialog mProgressDialog;
	private boolean mShowDialog;
	private int mMethodType;
	private List<Preferances> mPreferencesList;
	private Context mContext;
	private IAction mHandler;
	
	public PreferencesLoader(Context context, List<Preferances> preferenceList, int methodType, boolean showDialog, IAction handler){
		mContext = context;
		mPreferencesList = preferenceList;
		mMethodType = methodType;
		mShowDialog = showDialog;
		mHandler = handler;
	}
	
	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
		if(mShowDialog){
			mProgressDialog = ProgressDialog.show(mContext, "", "Please wait...");
		}
		// The request URL is built from the staff id stored for the logged-in user.
		String staffId = new VSTPrefMgr().getLoggedInUserStaffId(null);
		JSONLoader jsonLoader = new JSONLoader(mContext, JSONServiceURL.getUserPreferences(staffId), 
				PreferencesUtil.createJsonFromPreferences(mPreferencesList), mMethodType, "get_contact");
		return jsonLoader;
	}

	@Override
	public void onLoadFinished(Loader<JSONObject> loader, JSONObject json) {
		// Timeouts and missing-resource replies are only logged. Neither they nor a null reply
		// touch the stored settings or the handler.
		if((json!=null && json.has("TIMEOUT")) ){
			VSTLogger.i("PreferencesLoader::onLoadFinished", "TIMEOUT");
		} else if((json!=null && json.has("FILE_NOT_FOUND"))) {
			VSTLogger.i("PreferencesLoader::onLoadFinished", "FILE_NOT_FOUND");
		} else if(json!=null) {
			JSONParse jsonParse = new JSONParse();
			List<Preferances> preferenceList = jsonParse.getPreferencesCategory(json);

			// Settings are saved before the handler runs, so the handler can already read the
			// updated values.
			new VSTPrefMgr().updateClientSettingPreferences(null, preferenceList);
			
			if(mHandler != null){
				mHandler.doAction(json);
			}
			
		}
		
		// Runs for every outcome. mProgressDialog is only assigned when mShowDialog was true, so
		// this check alone is enough.
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onLoaderReset(Loader<JSONObject> loader) {
		
	}

}
