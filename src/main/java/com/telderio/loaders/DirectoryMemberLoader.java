/*
 * Fetches a page of directory members for a group through a JSONLoader and copies them into the
 * local contact store. In onCreateLoader, Bundle arguments can override the group and paging
 * values, and the start date is always read from the stored API call time. onLoadFinished parses
 * the members, starts AddToContactTask for a non-empty list and passes the raw response to the
 * handler. A breadcrumb string in each callback records in the log which branches ran.
 */
package com.telderio.loaders;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.telderio.R;
import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.json.JSONLoader;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.interfaces.IAction;
import com.telderio.util.AddToContactTask;
import com.telderio.wrapper.SearchResponseGeneral;
import com.telderio.wrapper.UserContactDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Loader to handle fetch user directory member
 *
 *
 */
public class DirectoryMemberLoader implements LoaderManager.LoaderCallbacks<JSONObject> {

	/**
	 * Overwritten in every onCreateLoader from the stored "Directory_Members" call time, so the
	 * constructor value is only logged.
	 */
	private String mStartDate;
	private int mGroupId;
	private int mFirstResult;
	private int mMaxResult;
	private boolean mShowDialog;
	private Context mContext;
	private IAction handler;
	private ProgressDialog mProgressDialog;

	public DirectoryMemberLoader(Context context, boolean showDialog, String startDate, int groupId,
			int firstResult, int maxResult, IAction requestor){
		mContext = context;
		mShowDialog = showDialog;
		handler = requestor;
		mStartDate = startDate;
		mGroupId = groupId;
		mFirstResult = firstResult;
		mMaxResult = maxResult;
		VSTLogger.i("DirectoryMemberLoader::Ctor", "StartDate="+startDate+"#GroupId="+groupId+"#FResult="+firstResult+"#MResults="+maxResult);
	}
	/* (non-Javadoc)
	 * @see androidx.loader.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
	 */
	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
		// Used only for the log: "1" when the dialog is shown, then "2345" when args are present.
		// Both give "12345" and neither gives "".
		String path = "";
		String url = null;
		if (mShowDialog) {
			mProgressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.please_wait));
		 	path = "1";
		}
		
		if (args != null) {
			path += "2";
			// With args, a missing GROUP_ID becomes -1 and a missing MAX_RESULTS becomes 500
			// rather than the constructor values, while a missing FIRST_RESULT keeps the current
			// value.
			mGroupId = args.getInt("GROUP_ID", -1);
			path += "3";
			mFirstResult  = args.getInt("FIRST_RESULT", mFirstResult);
			path += "4";
			mMaxResult = args.getInt("MAX_RESULTS", 500);
			path += "5";
		}

		VSTPrefMgr vstprefmr = new VSTPrefMgr();
		// mContext must be an Activity because of this cast.
		mStartDate = vstprefmr.getApiCallTime((Activity) mContext, "Directory_Members");
		
		VSTLogger.i("DirectoryMemberLoader::onCreate", "Path="+path+"StartDate="+mStartDate+"#GroupId="+mGroupId+"#FResult="+mFirstResult+"#MResults="+mMaxResult);
		url = JSONServiceURL.getUserDirectoryMembers(mStartDate, mGroupId, mFirstResult, mMaxResult);
		return new JSONLoader(mContext, url, null, 1,
				"get_user_directory_members");
	}

	/* (non-Javadoc)
	 * @see androidx.loader.app.LoaderManager.LoaderCallbacks#onLoadFinished(androidx.loader.content.Loader, java.lang.Object)
	 */
	@Override
	public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
		String strPath = "";
		if(data !=null && data.has("TIMEOUT")){
			VSTLogger.i("DirectoryMemberLoader::onFinish", "TIMEOUT");
		}else if(data !=null && data.has("FILE_NOT_FOUND")){
			VSTLogger.i("DirectoryMemberLoader::onFinish", "FILE_NOT_FOUND");
		}else if (data != null) {
            JSONParse jParse = new JSONParse();
            List<SearchResponseGeneral> userDirectoryMembers = new ArrayList<SearchResponseGeneral>();
            userDirectoryMembers = jParse.getUserDirectoryMembersResponse(data);

            // Only a non-null, non-empty parsed list is copied into the contact store.
            if(userDirectoryMembers != null && userDirectoryMembers.size() > 0){
            	strPath += "1-2-";
        		strPath += "3-("+userDirectoryMembers.size()+")-";
        		//Add to contact DB for records
        		AddToContactTask contactTask = new AddToContactTask(mContext, false);
				// Runs on the shared thread pool executor, so the copy does not wait behind
				// AsyncTasks started with the serial execute().
				contactTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userDirectoryMembers);
            }else{
            	strPath += "1-2-";
            }
            strPath += "4-";
            if ((handler != null)) {
            	strPath +="5-";
				// The handler gets the raw JSON response, not the parsed list.
				handler.doAction(data);
            }
            // For example, three members with a handler log "1-2-3-(3)-4-5-", while an empty list
            // with no handler logs "1-2-4-".
            VSTLogger.i("DirectoryMemberLoader::onFinish", "Path="+strPath);
        }
        // The dialog is dismissed for every result, including error keys and a null reply.
        if (mShowDialog) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}

	}

	/* (non-Javadoc)
	 * @see androidx.loader.app.LoaderManager.LoaderCallbacks#onLoaderReset(androidx.loader.content.Loader)
	 */
	@Override
	public void onLoaderReset(Loader<JSONObject> loader) {

	}
	
	/**
	 * Callback shape for delivering a list of SearchResponseGeneral contacts.
	 */
	public interface ContactInterface{
		public void getContactList(ArrayList<SearchResponseGeneral> contacts);
	}

}
