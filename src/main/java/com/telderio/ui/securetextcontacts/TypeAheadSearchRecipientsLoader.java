/*
 * Runs one staff search request per instance and hands the parsed results to an IComposeMessage
 * callback. The constructor takes a new loader id from a static counter shared by all instances
 * and starts the loader at once, so creating the object is what triggers the search. When a load
 * finishes, only the most recently created instance delivers results, which drops responses from
 * searches the user has typed past. parseResult turns the response into SearchResponseGeneral
 * objects.
 */
package com.telderio.ui.securetextcontacts;

import android.net.Uri;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.telderio.json.JSONLoader;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.ui.components.VSTFragmentActivity;
import com.telderio.wrapper.SearchResponseGeneral;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TypeAheadSearchRecipientsLoader {
	/**
	 * Static, so every instance advances the same counter and each search gets a distinct id.
	 */
	private static int LOADER_SEARCH_CONTACTS = 7566199;
	/**
	 * Id of the newest instance; older instances compare against it to find out they are stale.
	 */
	private static int lastLoaderId = 0;
	private VSTFragmentActivity activity;
	private int curLoaderId;
	IComposeMessage composeMessage;
	private List<SearchResponseGeneral> favorites;
	
	public TypeAheadSearchRecipientsLoader(VSTFragmentActivity activity, Bundle bundle, List<SearchResponseGeneral> favorites, IComposeMessage composeMessage) {
		this.activity = activity;
		this.favorites = favorites;
		this.composeMessage = composeMessage;
		// Two quick searches get 7566200 and then 7566201. If the first finishes later, its id no
		// longer equals lastLoaderId and its result is discarded.
		LOADER_SEARCH_CONTACTS = (LOADER_SEARCH_CONTACTS + 1) % Integer.MAX_VALUE;
		lastLoaderId = LOADER_SEARCH_CONTACTS;
		curLoaderId = LOADER_SEARCH_CONTACTS;
		activity.getSupportLoaderManager().initLoader(curLoaderId, bundle, searchContacts);
	}
	
	/**
	 * Asks for the first 100 matches; orgId is appended only when the bundle carried one.
	 */
	private String buildRequest(String searchString, String orgId) {
		String request;
		if (orgId != null) {
			request = JSONServiceURL.BASE_URL + "/search/staff/simple?q="
					+ Uri.encode(searchString) + "&firstResult=0&maxResults=100&orgId=" + orgId;
		} else {
			request = JSONServiceURL.BASE_URL + "/search/staff/simple?q="
					+ Uri.encode(searchString) + "&firstResult=0&maxResults=100";
		}

		return request;
	}

	private LoaderManager.LoaderCallbacks<JSONObject> searchContacts = new LoaderManager.LoaderCallbacks<JSONObject>() {
		@Override
		public Loader<JSONObject> onCreateLoader(int arg0, Bundle bundle) {
			String searchText = bundle.getString("SEARCH_TEXT");
			String orgId = bundle.getString("ORG_ID");
			return new JSONLoader(activity, buildRequest(searchText, orgId), null,
					1, "get_user_directory_contexts");
		}
		@Override
		public void onLoadFinished(Loader<JSONObject> arg0, JSONObject json) {
			if (curLoaderId == lastLoaderId) {
				// With no response, the list given to the constructor is passed on instead of
				// search results.
				List<SearchResponseGeneral> result = favorites; 
				if (json != null) {
					result = parseResult(json);
				} 
				composeMessage.proccessData(result);
			}
			// Destroyed whether or not its result was used, so finished loaders do not pile up
			// under their distinct ids.
			activity.getSupportLoaderManager().destroyLoader(curLoaderId);
		}

		@Override
		public void onLoaderReset(Loader<JSONObject> arg0) {
		}
	};


	/**
	 * getString throws on a missing key, and the catch ends parsing. The list therefore holds only
	 * the entries read before the first incomplete one: if the third lacks "lastName", two are
	 * returned. A missing "searchResults" gives an empty list. Every status message is set to
	 * "Available".
	 */
	private List<SearchResponseGeneral> parseResult(JSONObject json) {
		List<SearchResponseGeneral> resList = new ArrayList<SearchResponseGeneral>();
		try {
			JSONObject searchresults = json.getJSONObject("searchResults");  
			JSONArray result = searchresults.getJSONArray("results");		
			for (int i = 0; i < result.length(); i++) {
				JSONObject obj = result.getJSONObject(i);
				SearchResponseGeneral genObj = new SearchResponseGeneral();
				genObj.setFirstName(obj.getString("firstName"));
				genObj.setLastName(obj.getString("lastName"));
				genObj.setName(obj.getString("name"));
				genObj.setId(obj.getString("id"));
				genObj.setThumbnailImageURI(obj.getString("thumbnailImageURI"));
				genObj.setImageURI(obj.getString("thumbnailImageURI"));
				genObj.setOrganizations(JSONParse.parseOrganizations(obj));
				genObj.setStatusMsg("Available");
				if (obj.has("statusTypeName")) {
					genObj.setStatusTypeName(obj.getString("statusTypeName"));
				}
				if (obj.has("type")) {
					genObj.setType(obj.getString("type"));
				}
				resList.add(genObj);
			}
		} catch (Exception e) {
		}
		
		return resList;
	}
}
