/*
 * Runs a favorite-flag update query for one staff id behind a non-cancelable progress dialog,
 * taking the flag from the first Boolean passed to execute.
 */
package com.telderio.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.telderio.R;

import net.sqlcipher.Cursor;

public class AddToFavoriteTask extends AsyncTask<Boolean, Object, Object> {

	private ProgressDialog mProgressDialog;
	private Context mContext;
	private String mStaffId;

	public AddToFavoriteTask(Context context, String staffId) {
		this.mContext = context;
		this.mStaffId = staffId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.please_wait));
		mProgressDialog.setCancelable(false);
	}

	@Override
	protected Object doInBackground(Boolean... params) {
		Cursor cursor = DBHelper.getInstance().openDatabase()
				.rawQuery(DBQueries.dbUpdateContactForFavorite(mStaffId, params[0]), null);
		// Returns the first column of the first row as a String when the query yields rows,
		// otherwise Boolean false; onPostExecute ignores either value and only dismisses the
		// dialog.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			String value = cursor.getString(0);
			cursor.close();
			return value;
		}
		cursor.close();
		return false;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
