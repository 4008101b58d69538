/*
 * Deletes a secure-text conversation thread from the local database on a background thread and, if
 * that succeeds, broadcasts DELETED_CONVERSATION with the thread id.
 */
package com.telderio.loaders;

import android.content.Intent;
import android.os.AsyncTask;

import com.telderio.logs.VSTLogger;
import com.telderio.ui.helpers.StringUtils;
import com.telderio.util.DBHelper;
import com.telderio.util.UtilityClass;

/**
 * 
 * Process to delete the conversation from the database
 *
 *
 */
public class DeleteConversationTask extends AsyncTask<String, Void, String> {
	private static final String TAG = DeleteConversationTask.class.getSimpleName();
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected String doInBackground(String... params) {
		// params[0] is the thread id. It is returned on success and "" on any exception, and
		// onPostExecute uses that return value to decide whether to broadcast.
		try {
			DBHelper.getInstance().deleteSecureTextThread(params[0]);
			VSTLogger.i(TAG, "::doInBackground() conversation=" + params[0] + " has been deleted.");
		} catch (Exception e) {
			VSTLogger.e(TAG, "::doInBackground() failed to delete a conversation=" + params[0], e);
			return "";
		}
		
		return params[0];
	}
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		//send broadcast for a deleted conversation
		broadcastDeletedConversation(result);
	}
	
	private void broadcastDeletedConversation(String threadId) {
		// An empty result marks a failed delete, so no broadcast is sent; receivers read the id
		// under "THREAD_ID".
		if (StringUtils.isNotEmpty(threadId)) {
			Intent intent = new Intent();
			intent.putExtra("THREAD_ID", threadId);
			intent.setAction("DELETED_CONVERSATION");
			UtilityClass.getAppContext().sendBroadcast(intent);
		}
	}

}
