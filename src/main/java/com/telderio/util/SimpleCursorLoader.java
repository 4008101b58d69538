package com.telderio.util;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.AsyncTaskLoader;

/**
 * Base loader for a Cursor that does not come from a ContentProvider. Subclasses implement
 * {@link #loadInBackground()}; this class keeps the last cursor, delivers it again when loading
 * restarts, and closes cursors that are replaced or no longer needed.
 */
public abstract class SimpleCursorLoader extends AsyncTaskLoader<Cursor> {
	private Cursor mCursor;

	public SimpleCursorLoader(Context context) {
		super(context);
	}

	/**
	 * Runs on a worker thread and returns the cursor to deliver.
	 */
	@Override
	public abstract Cursor loadInBackground();

	/**
	 * Runs on the main thread. The previous cursor is closed once the new one has been delivered.
	 */
	@Override
	public void deliverResult(Cursor cursor) {
		if (isReset()) {
			// The loader was reset while loading, so nobody takes this cursor.
			if (cursor != null) {
				cursor.close();
			}
			return;
		}
		Cursor oldCursor = mCursor;
		mCursor = cursor;

		if (isStarted()) {
			super.deliverResult(cursor);
		}

		if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
			oldCursor.close();
		}
	}

	/**
	 * Delivers the kept cursor at once, and loads again when there is none or the content
	 * changed meanwhile.
	 */
	@Override
	protected void onStartLoading() {
		if (mCursor != null) {
			deliverResult(mCursor);
		}
		if (takeContentChanged() || mCursor == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void onCanceled(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		mCursor = null;
	}
}
