/*
 * Saves a list of search results into the contact table on a background thread, then reloads every
 * contact into the shared VSTDataTransporter list, optionally behind a non-cancelable progress
 * dialog and followed by an IAction callback on the UI thread.
 */
package com.telderio.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.telderio.R;
import com.telderio.ui.components.VSTDataTransporter;
import com.telderio.ui.interfaces.IAction;
import com.telderio.wrapper.SearchResponseGeneral;

import java.util.List;

public class AddToContactTask extends AsyncTask<List<SearchResponseGeneral>, Void, Void> {

	private ProgressDialog mProgressDialog;
	private Context mContext;
	private DBHelper mDatabase;
	private IAction handler;
	private boolean mShowDialog;

	public AddToContactTask(Context context, boolean showDialog, IAction handler) {
		this.mContext = context;
		this.mShowDialog = showDialog;
		this.handler = handler;
	}

	public AddToContactTask(Context context, boolean showDialog) {
		this.mContext = context;
		this.mShowDialog = showDialog;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mDatabase = DBHelper.getDatabaseObj();

		if (mShowDialog) {
			// The dialog is created from a posted Runnable, so it appears only after onPreExecute
			// returns; onPostExecute therefore checks for null before dismissing.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mProgressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.please_wait));
					mProgressDialog.setCancelable(false);
				}
			});
		}
	}

	@Override
	protected Void doInBackground(List<SearchResponseGeneral>... params) {
		if (params != null) {
			// Only the first list passed to execute is used; the contacts list is then reloaded
			// from the database so it includes the rows just added.
			List<SearchResponseGeneral> list = params[0];
			mDatabase.addToContactTable(list, null);
			VSTDataTransporter.get().setContactsList(mDatabase.getAllContacts());
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (mShowDialog && mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (handler != null) {
			handler.doAction(true);
		}

	}

}
