package com.telderio.ui.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.telderio.util.DBHelper;
import com.telderio.util.SimpleCursorLoader;

public class SecureTabController extends VSTAbstrController {

	// ///////////////////////////////////////
	// CONSTANTS
	// ///////////////////////////////////////
	public static final int LOADER_CONTACT = 7536741;
	public static final int LOADER_ROUTING = 120587352;

	public static final String SECURITY_QUESTION_KEY = "security_question";

	// ///////////////////////////////////////
	// MEMBERS
	// ///////////////////////////////////////
	private DBHelper database;
	private UnreadMessagesAdapter unreadMessagesAdapter;

	private SharedPreferences userDetailPrefs;
	private String ownerId;

	private class UnreadMessagesAdapter extends CursorAdapter {

		public UnreadMessagesAdapter(Context context, Cursor c, boolean autoRequery) {
			super(context, c, autoRequery);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return null;
		}

	}

	public SecureTabController(Activity activity) {
		super(activity);

		getUserDetail();


	}

	private static class ChatSimpleLoader extends SimpleCursorLoader {
		DBHelper dbHelper;

		public ChatSimpleLoader(Activity context, DBHelper dbHelper) {
			super(context);
			this.dbHelper = dbHelper;
		}

		@Override
		public Cursor loadInBackground() {
			return dbHelper.getUnreadTextVoice();
		}
	}

	private class ChatCursorLoader implements LoaderManager.LoaderCallbacks<Cursor> {

		@Override
		public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
			return new ChatSimpleLoader(activity, database);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> arg0, Cursor data) {
			if (unreadMessagesAdapter == null) {
				unreadMessagesAdapter = new UnreadMessagesAdapter(activity, data, false);
			} else {
				unreadMessagesAdapter.swapCursor(data);
				unreadMessagesAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> arg0) {
			unreadMessagesAdapter.swapCursor(null);
		}

	}

	private void getUserDetail() {
		userDetailPrefs = activity.getSharedPreferences("USER_DETAIL", 0);
		ownerId = userDetailPrefs.getString("StaffID", "");
	}

	@Override
	public void cleanUp() {
	}

}
