/*
 * Marks or unmarks a contact or group as a favorite on the server through a JSONLoader, then
 * mirrors a successful result locally. onCreateLoader picks the group or contact URL and the add
 * or remove mode from the constructor flags. onLoadFinished updates local records, broadcasts
 * FAVORITES_CHANGED and calls the handler. The optional progress dialog opened in onCreateLoader
 * is dismissed, and the loader destroyed, once the result arrives.
 */
package com.telderio.loaders;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.telderio.R;
import com.telderio.json.JSONLoader;
import com.telderio.json.JSONServiceURL;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.interfaces.IAction;

import org.json.JSONObject;

public class AddRemoveFavoriteContactLoader implements LoaderManager.LoaderCallbacks<JSONObject> {

	private Activity activity;
	private String mContactId;
	private boolean isFavorite;
	private ProgressDialog mProgressDialog;
	private IAction handler;
	private boolean showDialog;
	private static final String TAG = AddRemoveFavoriteContactLoader.class.getSimpleName();
	private boolean isGroup;


	public AddRemoveFavoriteContactLoader(Activity activity, String contactId, boolean fav,boolean showdialog,IAction handler, boolean isGroup) {
		this.activity = activity;
		this.mContactId = contactId;
		this.isFavorite = fav;
		this.handler = handler;
		this.showDialog = showdialog;
		this.isGroup = isGroup;
	}

	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
		if(showDialog){
			mProgressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.please_wait));
			mProgressDialog.setCancelable(true);
		}
		// The flags only choose arguments: the group or contact URL for mContactId, and mode 0
		// with tag "add_contact" when adding versus 3 with "remove_contact" when removing.
		if(isFavorite){
			//Add group to favorites
			if (isGroup) {
				return new JSONLoader(activity, JSONServiceURL.getAddRemoveFavoriteGroupURL(mContactId), null, 0, "add_contact");
			}
			//Add contact to favorites
			return new JSONLoader(activity, JSONServiceURL.getAddRemoveFavoriteContactURL(mContactId), null, 0, "add_contact");
		}else{
			if(isGroup){
				return new JSONLoader(activity, JSONServiceURL.getAddRemoveFavoriteGroupURL(mContactId), null, 3, "remove_contact");
			}
			return new JSONLoader(activity, JSONServiceURL.getAddRemoveFavoriteContactURL(mContactId), null, 3, "remove_contact");
		}

	}

	@Override
	public void onLoadFinished(Loader<JSONObject> loader, JSONObject jsonObject) {
        // Set only for a non-null reply with neither a TIMEOUT nor a FILE_NOT_FOUND key; a null
        // reply or either error key skips the local update, the broadcast and the handler.
        boolean changed = false;
        if(jsonObject !=null && jsonObject.has("TIMEOUT")){
			VSTLogger.e(TAG, "::onLoadFinished() id=" + mContactId + " isGroup=" + isGroup + " response=" + jsonObject);
		}else if(jsonObject !=null && jsonObject.has("FILE_NOT_FOUND")){
			VSTLogger.e(TAG, "::onLoadFinished() FILE_NOT_FOUND id=" + mContactId + " isGroup=" + isGroup + " response=" + jsonObject);
		}else if (jsonObject !=null) {
			VSTLogger.i(TAG, "::onLoadFinished() isGroup=" + isGroup + " staffId=" + mContactId +" favorite="+isFavorite);
			changed = true;
			//Adding call to update local records to mark their favorite value
			UpdateFavoriteContactTask favoriteContactTask = new UpdateFavoriteContactTask(activity, mContactId, isFavorite);
			favoriteContactTask.execute();
			//send broadcast
			Intent mIntent = new Intent("FAVORITES_CHANGED");
			// Receivers read the id under "ID" and the requested favorite state under
			// "IS_Favorite".
			mIntent.putExtra("ID", mContactId);
			mIntent.putExtra("IS_Favorite", isFavorite);
			activity.sendBroadcast(mIntent);
		}

		// Runs only when the server made the change, and passes the new favorite state.
		if(handler != null && changed){
			handler.doAction(isFavorite);
		}

		// The dialog is dismissed whatever the outcome. The loader is then destroyed under the
		// fixed id 120586805, which requires activity to be a FragmentActivity and the loader to
		// have been started under that same id.
		if(showDialog){
			if(mProgressDialog != null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
		}
		((FragmentActivity)activity).getSupportLoaderManager().destroyLoader(120586805);
	}

	@Override
	public void onLoaderReset(Loader<JSONObject> loader) {
		
	}

	/**
	 * Replaces the callback that onLoadFinished uses; with a null handler no callback is made.
	 */
	public void setHandler(IAction handler) {
		this.handler = handler;
	}
	
}
