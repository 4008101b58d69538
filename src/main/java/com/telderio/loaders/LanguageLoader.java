/*
 * Fetches the language list from the server through a JSONLoader and hands the parsed Languages
 * list to an IAction, optionally behind a cancelable progress dialog. onCreateLoader opens the
 * dialog and builds the request. onLoadFinished parses the reply and closes that same dialog, so
 * the two callbacks share the dialog field.
 */
package com.telderio.loaders;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.telderio.R;
import com.telderio.json.JSONLoader;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.ui.interfaces.IAction;
import com.telderio.wrapper.Languages;

import java.util.List;

import org.json.JSONObject;

public class LanguageLoader implements LoaderManager.LoaderCallbacks<JSONObject>{
	private ProgressDialog dialog;
	private Context mContext;
	private IAction handler;
	private boolean showPopup;

	public LanguageLoader(Context context, boolean showDialog, JSONObject jsonObject, IAction action){
		mContext = context;
		showPopup = showDialog;
		handler = action;
	}

	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
		if(showPopup){
            dialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.please_wait));
            dialog.setCancelable(true);
		}
		return new JSONLoader(mContext, JSONServiceURL.getLangugesURL(), null, 1, "get_specility");
	}

	@Override
	public void onLoadFinished(Loader<JSONObject> loader, JSONObject json) {
		// A reply carrying a TIMEOUT or FILE_NOT_FOUND key produces no handler call, and so does a
		// null reply. Only a plain reply is parsed and delivered.
		if((json!=null && json.has("TIMEOUT")) ){

		} else if((json!=null && json.has("FILE_NOT_FOUND"))) {
			
		} else if(json!=null) {
			JSONParse jsonParse = new JSONParse();
			List<Languages> languageList = jsonParse.getLanguages(json);
			if(null != handler){
				handler.doAction(languageList);
			}
		}
		
		// Runs after every outcome, including errors and a null reply, so the dialog closes
		// whether or not the handler fired.
		if(showPopup && dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}

	@Override
	public void onLoaderReset(Loader<JSONObject> arg0) {
	}

}
