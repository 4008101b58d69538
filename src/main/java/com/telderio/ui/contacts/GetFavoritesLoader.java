/*
 * Fetches the user's favorite contacts from the server, stores them in the contact table and
 * passes them to the handler given at construction. startLoadingFavoritesFromServer builds a fresh
 * response callback and sends the request. On a usable reply the callback parses it with
 * parseResult and hands the list on; otherwise it counts the download and marks favorites done.
 * Each path through parseResult also marks favorites done.
 */
package com.telderio.ui.contacts;

import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.common.ActivityUpgrade;
import com.telderio.ui.common.DLoader;
import com.telderio.ui.components.DDialog;
import com.telderio.ui.interfaces.IAction;
import com.telderio.util.DBHelper;
import com.telderio.util.UtilityClass;
import com.telderio.wrapper.SearchResponseGeneral;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetFavoritesLoader {
    private static final String TAG = "GetFavoritesLoader";

    private IAction handler;
    private IAction jsonHandler;

    public GetFavoritesLoader(IAction handler) {
        VSTLogger.i(TAG, "::GetFavoritesLoader()");
        this.handler = handler;
    }

    public void startLoadingFavoritesFromServer() {
        VSTLogger.i(TAG, "::startLoadingFavoritesFromServer activity=");

        // The callback reads handler, so it is rebuilt before each request.
        createHandlers();

        new DLoader(UtilityClass.getAppContext(), JSONServiceURL.getFavoritiesURL(), null, 1,
                "add_contact", this.jsonHandler);
    }

    private void createHandlers() {
        jsonHandler = new IAction() {

            @Override
            public void doAction(Object result) {
                if (result != null && result instanceof JSONObject && handler != null) {
                    VSTLogger.i(TAG, "::createHandlers() favorites downloaded.");
                    handler.doAction(parseResult((JSONObject) result));
                } else {
                    ActivityUpgrade.incrementDownloadCount();
                    DDialog.setFavoritesDone();
                    VSTLogger.e(TAG, "::createHandlers() failed to retrieve favorite contacts from the server.");
                }
            }

        };
    }

    private List<SearchResponseGeneral> parseResult(JSONObject favorites) {
        List<SearchResponseGeneral> favoriteContacts = new ArrayList<SearchResponseGeneral>();
        try {
            JSONArray data;
            // Without a contacts array, an empty list is returned and nothing is written to the
            // database.
            if (favorites != null && favorites.has("contacts")) {
                data = favorites.getJSONArray("contacts");

                for (int i = 0; i < data.length(); i++) {
                    JSONObject jsonobject = data.getJSONObject(i);
                    SearchResponseGeneral wrapper = new SearchResponseGeneral();
                    // firstName, lastName, name, id, thumbnailImageURI and type are required:
                    // getString throws when one is missing, which ends the loop.
                    wrapper.setFirstName(jsonobject.getString("firstName"));
                    wrapper.setLastName(jsonobject.getString("lastName"));
                    wrapper.setName(jsonobject.getString("name"));
                    wrapper.setId(jsonobject.getString("id"));
                    wrapper.setThumbnailImageURI(jsonobject.getString("thumbnailImageURI"));
                    // The full image URI is filled from the thumbnail field as well, and every
                    // entry is flagged as a contact.
                    wrapper.setImageURI(jsonobject.getString("thumbnailImageURI"));
                    wrapper.setIsContact("true");
                    wrapper.setType(jsonobject.getString("type"));
                    wrapper.setOrganizations(JSONParse.parseOrganizations(jsonobject));
                    if (jsonobject.has("statusTypeName"))
                        wrapper.setStatusTypeName(jsonobject.getString("statusTypeName"));
                    if (jsonobject.has("statusMessage"))
                        wrapper.setStatusMsg(jsonobject.getString("statusMessage"));
                    wrapper.setExternalUserInfoList(new JSONParse().parseExternalUserInfo(jsonobject));

                    VSTLogger.i(TAG, "::parseResult() favorite contact added to DB staffId=" + wrapper.getId());
                    favoriteContacts.add(wrapper);
                }
                DDialog.setFavoritesDone();
            } else {
                DDialog.setFavoritesDone();
                return favoriteContacts;
            }
        } catch (Exception e) {
            // Entries parsed before the failure are kept, then saved and returned below.
            VSTLogger.e(TAG, "::parseResult() exception while parsing favorite contacts.", e);
            DDialog.setFavoritesDone();
        }

        // Saves whatever was parsed, including a partial list after an exception.
        DBHelper.getInstance().addToContactTable(favoriteContacts, null);
        VSTLogger.i(TAG, "::parseResult() favorite contacts size=" + favoriteContacts.size());
        return favoriteContacts;
    }
}
