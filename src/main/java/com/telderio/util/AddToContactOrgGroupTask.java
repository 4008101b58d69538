/*
 * AsyncTask meant to take lists of OrganizationalGroup; it only fetches the shared DBHelper object
 * on the UI thread before running, and its background step returns null without reading the lists.
 */
package com.telderio.util;

import android.content.Context;
import android.os.AsyncTask;

import com.telderio.wrapper.OrganizationalGroup;

import java.util.List;

public class AddToContactOrgGroupTask extends AsyncTask<List<OrganizationalGroup>, Void, Void> {

	private DBHelper mDatabase;
	private Context mContext;

	public AddToContactOrgGroupTask(Context context) {
		this.mContext = context;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mDatabase = DBHelper.getDatabaseObj();
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

	}

	@Override
	protected Void doInBackground(List<OrganizationalGroup>... params) {
		return null;
	}

}
