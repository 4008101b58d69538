/*
 * Runs one staff search per instance through the support LoaderManager and delivers the results to
 * the contacts tab. The constructor gives each search a new loader id and stores it in both the
 * static lastLoaderId and the instance's curLoaderId. An older search that finishes after a newer
 * one started therefore has its result dropped. Offline, no request is made and only local
 * favorites are shown. onLoadFinished parses the reply, shares it with the presence helper,
 * records its size in the static contactsSize, shows it with the local favorite matches, and then
 * destroys the loader.
 */
package com.telderio.ui.contacts;

import android.os.Bundle;
import android.util.Log;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.telderio.json.JSONLoader;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.components.VSTFragmentActivity;
import com.telderio.ui.helpers.DJSONParser;
import com.telderio.ui.managers.UserPresenceHelper;
import com.telderio.util.ConnectionDetector;
import com.telderio.wrapper.SearchResponseGeneral;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchContactsLoader {
    private static final String TAG = "SearchContactsLoader";
    /**
     * Size of the last delivered search result, read through getLastSearchContactsSize; 0 until a
     * search finishes.
     */
    private static int contactsSize;

    /**
     * Static counter advanced by every connected constructor; initLoader reuses an existing loader
     * with the same id, so a new id makes every search send a new request.
     */
    private static int LOADER_SEARCH_CONTACTS = 7566199;
    private static int lastLoaderId;

    private int curLoaderId;

    private List<SearchResponseGeneral> favorites;
    private VSTFragmentActivity activity;
    private ContactsTabController controller;
    private IContacts iContacts;

    public SearchContactsLoader(VSTFragmentActivity act, IContacts contactsTab, ContactsTabController controller, Bundle args,
            List<SearchResponseGeneral> favorites) {
        Log.i(TAG, "::SearchContactLoader()");

        this.activity = act;
        this.favorites = favorites;
        this.controller = controller;
        this.iContacts = contactsTab;

        if (ConnectionDetector.isConnectingToInternet(act)) {
            // The modulo keeps the id non-negative: from Integer.MAX_VALUE - 1 the next id is
            // MAX_VALUE % MAX_VALUE = 0, so the counter never reaches MAX_VALUE and overflows.
            LOADER_SEARCH_CONTACTS = (LOADER_SEARCH_CONTACTS + 1) % Integer.MAX_VALUE;
            curLoaderId = lastLoaderId = LOADER_SEARCH_CONTACTS;
            act.getSupportLoaderManager().initLoader(LOADER_SEARCH_CONTACTS, args, searchContacts);
        } else {
            contactsTab.showFavorites(controller.searchLocalFavorites(), false);
        }
    }

    /**
     * URL-encodes the search text as UTF-8 and asks for the first 100 matches, adding an orgId
     * filter only when one is given; returns null if encoding fails.
     */
    private String buildRequest(String search, String orgId) {
        String url = null;
        try {
            if (orgId != null) {
                url = JSONServiceURL.BASE_URL + "/search/staff/simple?q=" + URLEncoder.encode(search, "UTF-8")
                        + "&firstResult=0&maxResults=100&orgId=" + orgId;
            } else {
                url = JSONServiceURL.BASE_URL + "/search/staff/simple?q=" + URLEncoder.encode(search, "UTF-8")
                        + "&firstResult=0&maxResults=100";
            }
        } catch (UnsupportedEncodingException e1) {
            VSTLogger.e(TAG, "::buildRequest()", e1);
        }
        return url;
    }

    private LoaderManager.LoaderCallbacks<JSONObject> searchContacts = new LoaderManager.LoaderCallbacks<JSONObject>() {

        @Override
        public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
            // The caller's bundle must carry SEARCH_TEXT; ORG_ID may be absent, which gives an
            // unfiltered search.
            String search = args.getString("SEARCH_TEXT");
            String orgId = args.getString("ORG_ID");

            VSTLogger.i(TAG, "::searchContacts()::onCreateLoader() search=" + search + " orgId=" + orgId);

            return new JSONLoader(activity, buildRequest(search, orgId), null, 1,
                    "get_user_directory_contexts");
        }

        @Override
        public void onLoadFinished(Loader<JSONObject> loader, JSONObject result) {
            // Only the most recent search updates the screen; stale results are discarded.
            if (curLoaderId == lastLoaderId) {
                List<SearchResponseGeneral> contacts = new ArrayList<SearchResponseGeneral>();

                // A null reply is shown as an empty result list.
                if (result != null)
                    contacts = parseResult(result);

                UserPresenceHelper.get().setContacts(contacts);

                List<SearchResponseGeneral> favContacts = controller.searchLocalFavorites();
                contactsSize = contacts.size();

                int favSize = favContacts.size();

                VSTLogger.i(TAG, "::searchContacts()::onLoadFinished() contacts size=" + contactsSize + " favorites size=" + favSize);

                // Example: 37 results with 5 favorites set the maximum to 37, and 150 results set
                // it to 100. 0 results, or a count equal to the favorites count, leave it
                // unchanged.
                if (contactsSize > 0 && contactsSize < 100 && contactsSize != favSize) {
                    new SearchResponseGeneral().setMaxResultSearchContacts(contactsSize);
                } else if (contactsSize >= 100) {
                    new SearchResponseGeneral().setMaxResultSearchContacts(100);
                }

                int totalContactsCount = DJSONParser.get().getTotalContactsCount(result);
                // The split-pane flag is set when the server reports more than 100 matches in
                // total, more than this request could return.
                iContacts.showContacts(contacts, false, totalContactsCount > 0 && totalContactsCount > 100);
                iContacts.showFavorites(favContacts, false);
            }

            // Destroyed for stale and current loaders alike, so finished ids do not stay
            // registered with the manager.
            activity.getSupportLoaderManager().destroyLoader(curLoaderId);
        }

        @Override
        public void onLoaderReset(Loader<JSONObject> loader) {

        }

    };

    /**
     * Reads searchResults.results; firstName, lastName, name, id and thumbnailImageURI are
     * required and the other fields optional. A missing required field or a bad structure stops
     * parsing, and the entries read so far are returned.
     */
    private List<SearchResponseGeneral> parseResult(JSONObject result) {
        List<SearchResponseGeneral> data = new ArrayList<SearchResponseGeneral>();

        try {

            result = result.getJSONObject("searchResults");
            JSONArray result2 = result.getJSONArray("results");

            for (int i = 0; i < result2.length(); i++) {
                JSONObject jsonobject = result2.getJSONObject(i);
                SearchResponseGeneral wrapper = new SearchResponseGeneral();

                wrapper.setFirstName(jsonobject.getString("firstName"));
                wrapper.setLastName(jsonobject.getString("lastName"));
                wrapper.setName(jsonobject.getString("name"));
                wrapper.setId(jsonobject.getString("id"));
                wrapper.setThumbnailImageURI(jsonobject.getString("thumbnailImageURI"));
                wrapper.setImageURI(jsonobject.getString("thumbnailImageURI"));

                if (jsonobject.has("statusTypeName"))
                    wrapper.setStatusTypeName(jsonobject.getString("statusTypeName"));

                if (jsonobject.has("type"))
                    wrapper.setType(jsonobject.getString("type"));

                if (jsonobject.has("isContact")) {
                    wrapper.setIsContact(jsonobject.getString("isContact"));
                }
                if (jsonobject.has("statusMessage")) {
                    wrapper.setStatusMsg((jsonobject.getString("statusMessage")));
                }
                wrapper.setOrganizations(JSONParse.parseOrganizations(jsonobject));
                data.add(wrapper);
            }
        } catch (Exception e) {
            VSTLogger.e(TAG, "::parseResult()", e);
        }
        return data;
    }

    public static int getLastSearchContactsSize() {
        return contactsSize;
    }
}
