/*
 * Starts type-ahead recipient searches and checks the user's directory membership for the compose
 * screen. searchContacts stores the query and, when it is non-empty, creates a
 * TypeAheadSearchRecipientsLoader that reports results to the IComposeMessage callback.
 * startDirectoryContextLoader fetches the user's directory contexts. Its callback either drops the
 * local database when no directory ids come back, or records the list that getNotAllowGroupText
 * returns. The loader is destroyed once it finishes, so the next start runs a new request.
 */
package com.telderio.ui.securetextcontacts;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.telderio.json.JSONLoader;
import com.telderio.json.JSONServiceURL;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.components.VSTFragmentActivity;
import com.telderio.ui.controllers.VSTAbstrController;
import com.telderio.ui.helpers.DJSONParser;
import com.telderio.ui.helpers.VSTDBHelper;
import com.telderio.wrapper.SearchResponseGeneral;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.annotation.Nonnull;

import org.json.JSONObject;

public class ComposeTextController extends VSTAbstrController {
	private static final String TAG = "ComposeTextController";
	private VSTFragmentActivity activity;
	private List<SearchResponseGeneral> contacts;
	private String searchText;
	private IComposeMessage composeMessage;
	/**
	 * Loader id used both to start and to destroy the directory-context request.
	 */
	private int LOADER_DIRECTORY_CONTEXT = 86122;
	private boolean isUserRemovedFromOrg;
	/**
	 * Filled from the directory-context response; keeps its initial empty vector until a load gets
	 * that far.
	 */
	public Vector<String> notAllowGroupText = new Vector<String>();
	
	public ComposeTextController(VSTFragmentActivity activity, IComposeMessage composeMessage) {
		super(activity);
		this.activity = activity;
		this.composeMessage = composeMessage;
		contacts = new ArrayList<SearchResponseGeneral>();	
	}

	@Override
	public void cleanUp() {
    }
	
	public boolean isSearcingContacts() {
		return (searchText != null) && (searchText.length() > 0);
	}
	
	/**
	 * The query is stored even when empty, which turns isSearcingContacts false. Only non-empty
	 * text starts a request, and the org id is added only when it is positive.
	 */
	public void searchContacts(String searchText, int orgId) {
		this.searchText = searchText;
		if (this.searchText != null && this.searchText.length() > 0) {
			Bundle bundle = new Bundle();
			bundle.putString("SEARCH_TEXT", searchText);
			if (orgId > 0) {
				bundle.putString("ORG_ID", Integer.toString(orgId));
			}
			new TypeAheadSearchRecipientsLoader(activity, bundle, contacts, composeMessage);
		}
	}

	/**
	 * A null or empty id list drops the local database and returns true; any id at all returns
	 * false.
	 */
	private boolean checkIfUserRemovedFromOrg(Vector<String> dirIdsList) {
		if (dirIdsList == null || dirIdsList.size() == 0) {
			VSTDBHelper.get().dropDB();
			VSTLogger.i(TAG, "::checkIfUserRemovedFromOrg() DROP DB. " +
					"CONTACTS DELETED !!! - dirIds=" + dirIdsList);
			return true;
		} else {
			return false;
		}
	}

	public boolean isUserRemovedFromOrg() {
		return isUserRemovedFromOrg;
	}

	private LoaderManager.LoaderCallbacks<JSONObject> getDirectoryContext = new LoaderManager.LoaderCallbacks<JSONObject>() {
		@Override
		public Loader<JSONObject> onCreateLoader(int arg0, Bundle arg1) {
			VSTLogger.i(TAG, "::getDirectoryContext::onCreateLoader()");
			return new JSONLoader(activity, JSONServiceURL.getDirectoryContexts(), null,
					1, "get_user_directory_contexts");
		}

		@Override
		public void onLoadFinished(@Nonnull Loader<JSONObject> arg0, JSONObject json) {
			// A null, "FILE_NOT_FOUND" or "TIMEOUT" response leaves both the flag and
			// notAllowGroupText unchanged.
			if( json != null && !json.has("FILE_NOT_FOUND") && !json.has("TIMEOUT")) {
				Vector<String> dirIds = DJSONParser.get().getDirectoryIds(json);
				isUserRemovedFromOrg = checkIfUserRemovedFromOrg(dirIds);
				VSTLogger.i(TAG, "::getDirectoryContexts::onLoadFinished() isUserRemovedFromOrg="
					+ isUserRemovedFromOrg );
				if (isUserRemovedFromOrg) {
					// Returning early means a removed user's notAllowGroupText is not refreshed.
					activity.getSupportLoaderManager().destroyLoader(LOADER_DIRECTORY_CONTEXT);
					return;
				}
				notAllowGroupText = DJSONParser.get().notAllowGroupText(json);
			}
			// Destroying lets the next initLoader with the same id create a new request instead of
			// reusing the finished loader.
			activity.getSupportLoaderManager().destroyLoader(LOADER_DIRECTORY_CONTEXT);
		}

		@Override
		public void onLoaderReset(@Nonnull Loader<JSONObject> arg0) {
		}
	};

	public void startDirectoryContextLoader() {
		activity.getSupportLoaderManager().initLoader(LOADER_DIRECTORY_CONTEXT, null, getDirectoryContext);
	}

	public Vector<String> getNotAllowGroupText(){
		return notAllowGroupText;
	}
}
