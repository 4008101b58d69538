/*
 * Sends a user status change to the status-update endpoint behind a cancelable progress dialog and
 * reports the status the server returns. The reply's message and status type id are joined into
 * one string with the separator #!3@3!#. A receiver needs that separator to recover the two parts;
 * for example, message Busy with type 2 becomes Busy#!3@3!#2.
 */
package com.telderio.loaders;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.telderio.R;
import com.telderio.json.JSONLoader;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.ui.interfaces.IAction;
import com.telderio.wrapper.SetStatus;

import org.json.JSONObject;

public class UserStatusUpdateLoader implements LoaderManager.LoaderCallbacks<JSONObject>{
	private ProgressDialog progressDialog;
	private Activity mActivity;
	private JSONObject mJson;
	private IAction mHandler;
	
	public UserStatusUpdateLoader(Activity activity, JSONObject json, IAction handler){
		mActivity=activity;
		mJson = json;
		mHandler = handler;
	}

	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
		// A dialog opens for every load, which needs a live Activity, and onLoadFinished closes it
		// after any outcome.
		progressDialog = ProgressDialog.show(mActivity, "", mActivity.getString(R.string.please_wait));
		progressDialog.setCancelable(true);
		return new JSONLoader(mActivity,JSONServiceURL.statusUpdate(), mJson, 0, "get_contact");
	}

	@Override
	public void onLoadFinished(Loader<JSONObject> loader, JSONObject json) {
		JSONParse jsonParse = new JSONParse();
		// A timeout and a missing resource both show the same timeout message. A null reply shows
		// nothing.
		if((json!=null && json.has("TIMEOUT")) ){
			Toast.makeText(mActivity, mActivity.getString(R.string.timeout_ErrorMsg), Toast.LENGTH_SHORT).show();
		}else if((json!=null && json.has("FILE_NOT_FOUND"))) {
			Toast.makeText(mActivity, mActivity.getString(R.string.timeout_ErrorMsg), Toast.LENGTH_SHORT).show();
		}else if(json!=null){
			SetStatus status = jsonParse.setStatus(json).getStatus();
			// A reply without a parsed status leaves the handler uncalled.
			if(null != status){
				if(null != mHandler){
					mHandler.doAction(status.getStatusMessage()+"#!3@3!#"+status.getStatusTypeId());
				}
			}
		}
		if(progressDialog!=null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
	
	@Override
	public void onLoaderReset(Loader<JSONObject> arg0) {
		
	}
}
