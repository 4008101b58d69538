/*
 * Downloads directory members from the server in pages and stores them in the AllContact table
 * through a separate polling writer thread. The constructor starts the writer before the first
 * request, and each response goes through finish. finish collects member ids, queues the page in
 * contacts and asks getNextBunchOfContacts for the next offset. The writer takes queued pages one
 * at a time for as long as writing, isLoading or a non-empty queue keeps it alive. Once all three
 * are clear it calls done, which passes every collected id to removeContacts and then notifies the
 * caller's handler.
 */
package com.telderio.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.telderio.R;
import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.common.DLoader;
import com.telderio.ui.helpers.DJSONParser;
import com.telderio.ui.interfaces.IAction;
import com.telderio.wrapper.SearchResponseGeneral;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

/**
 * Downloads directory members page by page and writes them to the contact table.
 */
public class DAddContactsContactsController {

	private IAction DLoadFinishHandler;
	private ProgressDialog mProgressDialog;
	private boolean mShowDialog;
	private IAction contactHandler;
	private Context mContext;
	private String mStartDate;
	private int mGroupId = -1;

	/*
	 * These are related to Batch Server Call.
	 */
	private int firstResult = 0;
	/**
	 * The value -1 means the total has not been read yet; finish fills it from the first
	 * successful response only.
	 */
	private int totalResults = -1;
	private int maxResult = 500;
	/**
	 * Member ids from every page are kept across pages, so done can pass the complete set to
	 * removeContacts.
	 */
	private Vector<String> dirIds = new Vector<String>();
	/**
	 * Queue of downloaded pages: finish appends at the end and writeNext removes index 0, so pages
	 * are written in arrival order.
	 */
	private Vector<ArrayList<SearchResponseGeneral>> contacts = new Vector<ArrayList<SearchResponseGeneral>>();

	/*
	 * These are related to Batch Database Call.
	 */
	private boolean writing;
	/**
	 * Starts true so the writer thread, which is already running before the first response, keeps
	 * polling instead of calling done at once.
	 */
	private boolean isLoading = true;
	private IAction handleWrite;

	/**
	 * Instantiates a new directory member loader.
	 * 
	 * @param context
	 *            the context
	 * @param showProgress
	 *            the show progress
	 * @param startDate
	 *            the start date
	 * @param groupId
	 *            the group id
	 * @param firstResult
	 *            the first result
	 * @param maxResult
	 *            the max result
	 * @param handler
	 *            the handler
	 */
	public DAddContactsContactsController(Context context, boolean showProgress,
			String startDate, int groupId, int firstResult, int maxResult,
			IAction handler) {
		
		// The writer thread is started before start issues the first request, so it is already
		// polling when pages begin to arrive.
		startWriting();
		mContext = context;
		mShowDialog = showProgress;
		contactHandler = handler;
		mStartDate = startDate;
		this.mGroupId = groupId;
		this.firstResult = firstResult;
		this.maxResult = maxResult;
		start();

		VSTLogger.i("DirectoryMemberLoader::Ctor", "StartDate="
				+ startDate + "#GroupId=" + groupId + "#FResult="
				+ firstResult + "#MResults=" + maxResult);

	}

	public void start() {

		DLoadFinishHandler = new IAction() {
			@Override
			public void doAction(Object result) {
				finish((JSONObject) result);
			}
		};

		if (mShowDialog)
			mProgressDialog = ProgressDialog.show(mContext, "",
					mContext.getString(R.string.please_wait));

		// The startDate passed to the constructor is replaced here by the stored call time for the
		// Directory_Members key. That value is used for this page request and every later one.
		mStartDate = new VSTPrefMgr().getApiCallTime((Activity)mContext,
				"Directory_Members");

		VSTLogger.i("DirectoryMemberLoader::onCreate", "StartDate="
				+ mStartDate + "#GroupId=" + mGroupId + "#FResult="
				+ firstResult + "#MResults=" + maxResult);

		VSTLogger.i("DirectoryMemberLoader", "START CONTACTS DOWNLOADING.....");

		new DLoader(mContext, JSONServiceURL.getUserDirectoryMembers(mStartDate,
				mGroupId, firstResult, maxResult), null, 1,
				"get_user_directory_members", DLoadFinishHandler);
	}

	// Handles the result of a DLoader call for Directory Members.
	public void finish(JSONObject result) {

		// A timeout, a missing resource or a null result ends loading without queuing anything;
		// pages already queued are still written before done runs.
		if (result != null && result.has("TIMEOUT")) {

			VSTLogger.i("DirectoryMemberLoader::onFinish", "TIMEOUT");
			isLoading = false;

		} else if (result != null && result.has("FILE_NOT_FOUND")) {

			VSTLogger.i("DirectoryMemberLoader::onFinish",
					"FILE_NOT_FOUND");
			isLoading = false;

		} else if (result != null) {

			JSONParse object = new JSONParse();
			dirIds.addAll(DJSONParser.get().getDirectoryMemberIds(result));

			ArrayList<SearchResponseGeneral> contactList = (ArrayList<SearchResponseGeneral>) object
					.getUserDirectoryMembersResponse(result);

			// The total is read once, and later pages keep the first value, so every page offset
			// is measured against it.
			if (totalResults == -1)
				totalResults = DJSONParser.get().getTotalContacts(result);

			// An empty page also ends loading, which stops paging even if the offset has not yet
			// passed the total.
			if (contactList != null && contactList.size() > 0) {
				contacts.add(contactList);
				getNextBunchOfContacts();
			} else {
				isLoading = false;
			}
		} else {
			isLoading = false;
		}

		if (mShowDialog && mProgressDialog != null
				&& mProgressDialog.isShowing())
			mProgressDialog.dismiss();

	}

	/**
	 * Gets the next bunch of contacts.
	 */
	public void getNextBunchOfContacts() {

		// Example with maxResult 500 and totalResults 1200: offsets 500 and 1000 are requested,
		// then 1500 exceeds 1200 and loading ends. When the total equals an offset, as with 1000
		// of 1000, one more request is made, and its empty page ends loading in finish.
		firstResult += maxResult;

		if (firstResult <= totalResults) {

			Log.d("DIMO", ">> " + firstResult);

			VSTLogger.i("DirectoryMemberLoader::getNext", "#FResult="
					+ firstResult + " OF " + totalResults + " #MResults="
					+ maxResult + " #Downloding Range=" + firstResult
					+ " TO " + (firstResult + maxResult));

			new DLoader(
					mContext,
					JSONServiceURL.getUserDirectoryMembers(mStartDate,
							mGroupId, firstResult, maxResult), null, 1,
					"get_user_directory_members",
					DLoadFinishHandler);

		} else {

			isLoading = false;
			VSTLogger.i("DirectoryMemberLoader", "CONTACTS DOWNLOADING FINISHED !!!");

			VSTLogger.i("DirectoryMemberLoader::getNext-END",
					"#FResult=" + firstResult + " OF " + totalResults
							+ " #MResults=" + maxResult
							+ " #Downloding Range=" + firstResult + " TO "
							+ (firstResult + maxResult));
		}
	}

	private void startWriting() {

		handleWrite = new IAction() {

			@Override
			public void doAction(Object object) {

				// Clearing writing lets the polling loop hand over the next queued page.
				writing = false;

			}
		};

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {

				// The loop exits only when no page is queued, no write is in progress and loading
				// has ended; each pass sleeps five seconds before checking for work.
				while (contacts.size() > 0 || writing || isLoading) {
					try {

						Thread.sleep(5000);
						// TODO Unsychronised access to field.
						if (!writing && contacts.size() > 0) {

							// writing is set before the write thread starts, so a later pass
							// cannot start a second page until handleWrite clears it.
							writing = true;
							// TODO Unsychronised access to method.
							writeNext();
						}
					} catch (InterruptedException e) {

					}
				}

				done();
			}
		});
		t.start();

	}

	private void writeNext() {

		// The head page is removed from the queue and then written, so pages are stored one at a
		// time in arrival order.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				// TODO Unsychronised access to field.
				addtoContactTable(contacts.remove(0), handleWrite);
				// TODO Unsychronised access to method.

			}
		});
		t.start();
	}

	private void done() {
		
		// Every id collected across all pages is passed at once, after the last page has been
		// written; the returned vector is only logged.
		Vector<String> leftIds = DBHelper.getInstance().removeContacts(dirIds);
		if (leftIds != null)
			VSTLogger.i("ContactsController::getDirectoryMembers",
					"leftIds Size=" + leftIds.size());

		if (contactHandler != null) {
			// The caller's handler receives null, so no contact data is passed back.
			contactHandler.doAction(null);
		}
	}

	private void addtoContactTable(List<SearchResponseGeneral> searchResponse,
			IAction handler) {

		// A null page skips the database but still reaches the handler below, so writing is
		// cleared either way.
		if (searchResponse != null) {

			DBHelper database = DBHelper.getInstance();
			SQLiteDatabase db = database.openDatabase();

			try {
				// A failure to begin the transaction is ignored, and the rows are still written.
				db.beginTransaction();
			} catch (Exception e) {

			}
			for (int i = 0; i < searchResponse.size(); i++) {
				SearchResponseGeneral responseGeneral = searchResponse.get(i);

				// Check AllContact table for record with id, if not found
				// insert else update
				if (!database.checkAllContact(responseGeneral.getId())) {
					// Ids without an AllContact row are inserted.
					db.insert("AllContact",
							null, DBQueries.insertContact(responseGeneral));

				} else {
					String where = "id=?";
					String whereArgs[] = { responseGeneral.getId() };

					// Existing rows are matched by id and updated with the Y flag passed to
					// updateContact.
					db.update("AllContact",
							DBQueries.updateContact(responseGeneral,
									"Y"), where, whereArgs);
				}
			}

			try {
				// Commit, end and close share one try, so an exception in one step skips the steps
				// after it without being reported.
				db.setTransactionSuccessful();
				db.endTransaction();
				database.closeDatabase();
			} catch (Exception e) {

			}

		}

		if (handler != null)
			handler.doAction(null);

	}

}
