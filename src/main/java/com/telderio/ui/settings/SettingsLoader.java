/*
 * Requests or sends the logged-in staff member's user preferences at the user-preferences service
 * URL, and stores any JSON reply through the preference manager. The constructor builds mHandler
 * and then starts a DLoader request whose reply goes to mHandler. As LoaderManager callbacks, the
 * same exchange can also run as a JSONLoader, and onLoadFinished passes its reply to mHandler and
 * then to the three optional handlers.
 */
package com.telderio.ui.settings;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.json.JSONLoader;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.common.DLoader;
import com.telderio.ui.components.VSTFragmentActivity;
import com.telderio.ui.interfaces.IAction;
import com.telderio.ui.managers.VSTActivityMgr;
import com.telderio.util.PreferencesUtil;
import com.telderio.util.UtilityClass;
import com.telderio.wrapper.Preferances;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SettingsLoader implements LoaderManager.LoaderCallbacks<JSONObject> {
	private final static String TAG = SettingsLoader.class.getSimpleName();
	/**
	 * Used for the progress dialog and the JSONLoader; if the constructor gets null, it and
	 * mHandler fall back to the top fragment activity from VSTActivityMgr.
	 */
	private VSTFragmentActivity mActivity;
	private ProgressDialog mProgressDialog;
	private Preferances mPreferences;
	private VSTPrefMgr mPrefMgr;
	private int mMethodType;
	private String mStaffId;
	private boolean mShowDialog;
	private IAction mHandler;
	private IAction mPinHandler;
	private IAction mMessageDownloadHandler;
	private IAction mRingtoneHandler;

	public SettingsLoader(VSTFragmentActivity activity, Preferances prefs, int methodType, boolean showDialog,
						  IAction pinHandler, IAction messageDownloadHandler, IAction ringtoneHandler) {
		// Must run before startGetMethod or startPutMethod, because they pass mHandler to DLoader
		// and would otherwise pass null.
		createHandlers();
		mActivity = activity;
		if (mActivity == null) {
			mActivity = VSTActivityMgr.get().getTopFragmentActivity();
		}
		mPrefMgr = new VSTPrefMgr();
		mPreferences = prefs;
		mMethodType = methodType;
		mShowDialog = showDialog;
		mPinHandler = pinHandler;
		mMessageDownloadHandler = messageDownloadHandler;
		mRingtoneHandler = ringtoneHandler;

		mStaffId = mPrefMgr.getLoggedInUserStaffId(null);

		// 1 requests the preferences, anything else sends them
		if (mMethodType == 1) {
			startGetMethod();
		} else {
			startPutMethod();
		}
	}

	private void createHandlers() {
		// Shared reply handler for DLoader and onLoadFinished: a JSONObject reply is parsed and
		// stored, and the log names the single preference this loader sent, if there is one.
		mHandler = new IAction() {
			@Override
			public void doAction(Object object) {
				if (object != null && object instanceof JSONObject) {
					updatePreferences((JSONObject) object);
					if (mPreferences != null) {
						VSTLogger.i(TAG, "::createHandlers() " + mPreferences.getPreferenceTypeName() + "=" + mPreferences.getValue() + " Settings updated.");
					} else {
						VSTLogger.i(TAG, "::createHandlers() Settings updated.");
					}
				}
				if (null == mActivity) {
					mActivity = VSTActivityMgr.get().getTopFragmentActivity();
				}
			}
		};
	}

	private void startGetMethod() {
		new DLoader(UtilityClass.getAppContext(), JSONServiceURL.getUserPreferences(mStaffId), null, 1, "User_Preferences", mHandler);
	}

	private void startPutMethod() {
		// Wraps the one preference in a list because createJsonFromPreferences takes a list; the
		// request type passed is 0, not mMethodType.
		List<Preferances> list = new ArrayList<Preferances>(1);
		list.add(mPreferences);
		new DLoader(UtilityClass.getAppContext(), JSONServiceURL.getUserPreferences(mStaffId),
				PreferencesUtil.createJsonFromPreferences(list), 0, "User_Preferences",
				mHandler);
	}

	/**
	 * Reads the preference categories from the reply with JSONParse and gives the list to mPrefMgr
	 * to store; a null reply changes nothing.
	 */
	private void updatePreferences(final JSONObject object) {
		if (object != null) {
			final JSONParse jsonParse = new JSONParse();
			final List<Preferances> list = jsonParse.getPreferencesCategory(object);
			mPrefMgr.updateClientSettingPreferences(null, list);
		}
	}

	@Override
	public Loader<JSONObject> onCreateLoader(final int arg0, final Bundle bundle) {
		if (mShowDialog) {
			mProgressDialog = ProgressDialog.show(mActivity, "", "Please wait...");
		}
		// With no preference given, the request has no body; otherwise the body is the same
		// one-element JSON that startPutMethod sends, and mMethodType is passed unchanged.
		if (mPreferences == null) {
			return new JSONLoader(mActivity, JSONServiceURL.getUserPreferences(mStaffId),
					null, mMethodType, "User_Preferences");
		} else {
			final List<Preferances> list = new ArrayList<Preferances>(1);
			list.add(mPreferences);
			return new JSONLoader(mActivity, JSONServiceURL.getUserPreferences(mStaffId),
					PreferencesUtil.createJsonFromPreferences(list), mMethodType, "User_Preferences");
		}
	}

	@Override
	public void onLoadFinished(final Loader<JSONObject> loader,final JSONObject object) {
		// Replies with a TIMEOUT or FILE_NOT_FOUND key are only logged, and no handler runs for
		// them or for a null reply.
		if (object != null && object.has("TIMEOUT")) {
			VSTLogger.i("PreferencesLoader::onLoadFinished", "TIMEOUT");
		} else if (object != null && object.has("FILE_NOT_FOUND")) {
			VSTLogger.i("PreferencesLoader::onLoadFinished", "FILE_NOT_FOUND");
		} else if (object != null) {
			// mHandler runs first, so the preferences are stored before the pin, message-download
			// and ringtone handlers see the same reply.
			if (mHandler != null) {
				mHandler.doAction(object);
			}

			if (mPinHandler != null) {
				mPinHandler.doAction(object);
			}

			if (mMessageDownloadHandler != null) {
				mMessageDownloadHandler.doAction(object);
			}

			if (mRingtoneHandler != null) {
				mRingtoneHandler.doAction(object);
			}

		}

		// Closes the dialog from onCreateLoader for every result, including errors and null.
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<JSONObject> loader) {
		VSTLogger.d(TAG, "::onLoaderReset()");
	}
}
