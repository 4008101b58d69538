/*
 * Stores one directory member response in the contact table on a background thread, guarded by a
 * static flag so only one load runs at a time. start shows an optional progress dialog on the main
 * thread and launches startLoading. startLoading parses ids and contacts from the response,
 * publishes the list to VSTDataTransporter, passes the ids to removeContacts and writes the
 * contacts. It then reports true to the handler before dismissing the dialog.
 */
package com.telderio.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telderio.R;
import com.telderio.json.JSONParse;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.components.VSTDataTransporter;
import com.telderio.ui.helpers.DJSONParser;
import com.telderio.ui.helpers.VSTDBHelper;
import com.telderio.ui.interfaces.IAction;
import com.telderio.wrapper.SearchResponseGeneral;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

public class DAddToContactsTask {

	public static final int CHUNK = 30;
	public static final int SLEEP_TIME = 400;

	/**
	 * Static, so one load at a time is allowed across all instances. It is cleared when
	 * the background load finishes, or if startLoading fails.
	 */
	private static volatile boolean isLoading;
	private ProgressDialog mProgressDialog;
	private Context mContext;
	private boolean mShowDialog;
	private IAction handler;
	/**
	 * Taken from DBHelper.getDatabaseObj on each start call and used by the background thread.
	 */
	private DBHelper mDatabase;

	public DAddToContactsTask(Context context, boolean showProgress,
			IAction handler) {
		this.mContext = context;
		this.mShowDialog = showProgress;
		this.handler = handler;
	}

	/**
	 * Without a handler, the only sign of completion is the dialog being dismissed.
	 */
	public DAddToContactsTask(Context context, boolean showProgress) {
		this.mContext = context;
		this.mShowDialog = showProgress;
	}

	public void start(final JSONObject result) {

		mDatabase = DBHelper.getDatabaseObj();

		// The dialog is created through the main looper, so start may be called from a worker
		// thread; it is skipped when a load is already running.
		if (mShowDialog && result != null && !isLoading) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				
				@Override
				public void run() {
					mProgressDialog = ProgressDialog.show(mContext, "", mContext
							.getString(R.string.please_wait));
					mProgressDialog.setCancelable(false);
				}
			});
		}

		if (result != null) {

			if (!isLoading) {

				isLoading = true;

				try {

					startLoading(result);

				} catch (Exception e) {

					// Clears the flag if starting the thread throws; once the thread runs, its
					// finally block clears it.
					isLoading = false;
				}

			}

		}

	}
	
	private void startLoading(final JSONObject result) {

		// load data on a background thread
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {

				Vector<String> directoryMemberIds = DJSONParser.get()
						.getDirectoryMemberIds(result);

				JSONParse object = new JSONParse();
				ArrayList<SearchResponseGeneral> contactList = (ArrayList<SearchResponseGeneral>) object
						.getUserDirectoryMembersResponse(result);

				// The parsed list is published before anything is written, even when it is null.
				VSTDataTransporter.get().setContactsList(contactList);

				Vector<String> leftIds = DBHelper.getInstance().removeContacts(
						directoryMemberIds);

				if (leftIds != null) {
					VSTLogger
							.i(
									"ContactsController::getDirectoryMembers",
									"leftIds Size=" + leftIds.size());
				}

				if (contactList != null) {

					// addToContactTable is given a null handler, so completion is reported by the
					// handler call below.
					mDatabase.addToContactTable(contactList, null);

				}

				if (handler != null) {
					// Runs on the background thread, before the dialog dismissal is posted.
					handler.doAction(true);
				}

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					
					@Override
					public void run() {
						
						if (mShowDialog && mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							
							mProgressDialog.dismiss();
						}
						
					}
				});
				

				} finally {
					// Runs even when parsing or writing throws, so a failed load does not block
					// later calls to start.
					isLoading = false;
				}
			}
		});
		thread.start();

	}

	/**
	 * Keeps the contacts whose id appears in directoryMemberIds, in list order, using a linear
	 * scan for each contact. A null list or id vector gives an empty list. Example: contacts a, b
	 * and c with ids b and c return b and c.
	 */
	private ArrayList<SearchResponseGeneral> getOnlyNewMembers(
			List<SearchResponseGeneral> contactList,
			Vector<String> directoryMemberIds) {
		ArrayList<SearchResponseGeneral> newList = new ArrayList<SearchResponseGeneral>();

		if (contactList == null || directoryMemberIds == null) {

			return newList;
		}

		for (SearchResponseGeneral searchRes : contactList) {

			String id = searchRes.getId();

			boolean found = false;

			for (String dirId : directoryMemberIds) {

				if (id.equals(dirId)) {

					found = true;
					break;
				}
			}

			if (found)
				newList.add(searchRes);

		}

		return newList;
	}

	private boolean checkIfUserRemovedFromOrg(Vector<String> directoryMemberIds) {
		boolean isUserRemovedFromOrg = false;
		// A null or empty id vector drops the database through VSTDBHelper and returns true; any
		// non-empty vector returns false and changes nothing.
		if (directoryMemberIds == null || directoryMemberIds.size() == 0) {
			VSTDBHelper.get().dropDB();
			VSTLogger
					.i(
							"ContactsController::checkIfUserRemovedFromOrg",
							"DROP DB. CONTACTS DELETED !!! - dirIds="
									+ directoryMemberIds);
			isUserRemovedFromOrg = true;
			new Handler(Looper.getMainLooper())
					.postDelayed(new Runnable() {
						@Override
						public void run() {
						}
					}, 3000);
		}
		return isUserRemovedFromOrg;
	}
}
