/*
 * Downloads the user directory in pages of 200 and streams each page to contactHandler. The
 * constructor sends the first request, and loadNextContactsBlock asks start for later pages as the
 * shown list grows. finish advances startResult, reports a larger server total through
 * contactsCountHandler, and resets the paging once every contact is fetched. The static isLoading
 * flag lets at most one request run across all instances; start sets it and finish clears it at
 * its end.
 */
package com.telderio.ui.contacts;

import android.util.Pair;

import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.common.DLoader;
import com.telderio.ui.components.VSTFragmentActivity;
import com.telderio.ui.helpers.DJSONParser;
import com.telderio.ui.interfaces.IAction;
import com.telderio.wrapper.SearchResponseGeneral;

import java.util.List;

import org.json.JSONObject;

/**
 * Helper class to load contacts from the server.
 */
public class GetContactsLoader {
    private final int CONTACTS_BLOCK = 200;
    private static final String TAG = "GetContactsLoader";

    private VSTFragmentActivity act;
    /**
     * Last directory-members call time read from preferences, sent with every page request.
     */
    private String startDate;
    private int totalResults;
    private int startResult;
    private int selectedOrgFilter;

    private IAction effectiveHandler;
    private IAction contactHandler;
    private IAction contactsCountHandler;

    /**
     * Static, so it is shared by every instance. While any request is in flight, new loaders send
     * no first request and start calls return early.
     */
    private static boolean isLoading;

    GetContactsLoader(VSTFragmentActivity act, IAction contactHandler, IAction contactsCountHandler, int selectedOrgFilter) {
        VSTLogger.i(TAG, "::GetContactsLoader() startResult=" + startResult + " totalResults=" + totalResults + " isLoading="
                + isLoading);

        this.act = act;
        this.contactHandler = contactHandler;
        this.contactsCountHandler = contactsCountHandler;
        this.selectedOrgFilter = selectedOrgFilter;

        createHandlers();

        startDate = new VSTPrefMgr().getApiCallTime(act, "Directory_Members");

        // In a fresh instance totalResults and startResult are both 0, so only isLoading can stop
        // the first request here. The activity and handlers are set either way, so a later start
        // has them.
        if ((totalResults > 0 && startResult >= totalResults) || isLoading)
            return;

        start(true);
    }

    private void createHandlers() {
        effectiveHandler = new IAction() {

            @Override
            public void doAction(Object result) {
                finish((JSONObject) result);
            }

        };
    }

    public void start(boolean firstTime) {
        VSTLogger.i(TAG, "::start() isFirstCall=" + firstTime + " startResult=" + startResult + " totalResults=" + totalResults
                + " isLoading=" + isLoading);

        // Later pages stop once startResult has reached totalResults; after finish resets both to
        // 0 this check still blocks them (0 >= 0), so only a first-time call can begin a new pass.
        if ((!firstTime && startResult >= totalResults) || isLoading)
            return;

        isLoading = true;
        int srcOrg;
        // Filter 0 stands for all organizations and is sent as -1; any other value is sent as the
        // org id.
        if (selectedOrgFilter == 0)
            srcOrg = -1;
        else
            srcOrg = selectedOrgFilter;

        VSTLogger.i(TAG, "::start() downloading contacts startDate=" + startDate + " startResult=" + startResult + " blockSize="
                + CONTACTS_BLOCK + " isFirstCall=" + firstTime);

        new DLoader(act, JSONServiceURL.getUserDirectoryMembers(startDate, srcOrg, startResult, CONTACTS_BLOCK), null,
                1, "get_user_directory_members", effectiveHandler);
    }

    public void finish(JSONObject result) {
        int total = 0;

        // A timeout, a missing file or a null result only clears isLoading; startResult is
        // unchanged, so the next start asks for the same offset again.
        if (result != null && result.has("TIMEOUT")) {
            VSTLogger.e(TAG, "::onFinish() TIMEOUT");
        } else if (result != null && result.has("FILE_NOT_FOUND")) {
            VSTLogger.e(TAG, "::onFinish() FILE_NOT_FOUND");
        } else if (result != null) {
            total = DJSONParser.get().getTotalContacts(result);
            if (startResult == 0 && total > 0) {
                VSTLogger.i(TAG, "::finish() Total Contacts=" + total);
            }
            // The count callback fires only when the server total grows, and it receives the new
            // total after it is stored.
            if (totalResults < total)
                contactsCountHandler.doAction(totalResults = total);

            List<SearchResponseGeneral> contacts = new JSONParse().getUserDirectoryMembersResponse(result);

            if (contacts != null) {
                startResult += contacts.size();
                Pair<List<SearchResponseGeneral>, Boolean> resultData;
                // The flag marks a page within 50 of the end. Example: a total of 430 gives false
                // after the first block (200 < 380) and true after the third (430 >= 380).
                if (startResult >= totalResults - 50)
                    resultData = new Pair<List<SearchResponseGeneral>, Boolean>(contacts, true);
                else
                    resultData = new Pair<List<SearchResponseGeneral>, Boolean>(contacts, false);

                contactHandler.doAction(resultData);

                VSTLogger.i(TAG, "::finish() " + contacts.size() + " contacts has been downloaded. Updating contact list.");
            }

            // With every contact fetched, both counters go back to 0.
            if (startResult >= totalResults) {
                VSTLogger.i(TAG, "::finish() startResult=" + startResult + " totalResult=" + totalResults);
                totalResults = startResult = 0;
            }
        }

        isLoading = false;
        VSTLogger.i(TAG, "::finish() startResult=" + startResult + " totalResults=" + totalResults + " isLoading=" + isLoading);
    }

    public void loadNextContactsBlock(int autoCompleteSize) {
        // Requests the next page when the shown list holds more than 100 entries and more than
        // startResult - 300. Example: with 600 contacts loaded, a size of 301 triggers a request
        // and 250 does not.
        if (autoCompleteSize > 100 && autoCompleteSize > startResult - CONTACTS_BLOCK - 100)
            start(false);
    }
}
