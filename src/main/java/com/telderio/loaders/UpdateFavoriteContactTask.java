/*
 * Writes one staff member's favorite flag to the local database on a background thread. The value
 * DBHelper returns reaches onPostExecute, which does nothing with it, so callers get no completion
 * signal.
 */
package com.telderio.loaders;

import android.content.Context;
import android.os.AsyncTask;

import com.telderio.util.DBHelper;

public class UpdateFavoriteContactTask extends AsyncTask<Void, Object, Object>{
	
	private String mStaffId;
	private boolean isFavorite;
	
	public UpdateFavoriteContactTask(Context context, String staffId, boolean favoriteContact){
		mStaffId = staffId;
		isFavorite = favoriteContact;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected Object doInBackground(Void... arg0) {
		return DBHelper.getInstance().updateFavoriteContact(mStaffId, isFavorite);
	}
	
	@Override
	protected void onPostExecute(Object result) {
	}

}
