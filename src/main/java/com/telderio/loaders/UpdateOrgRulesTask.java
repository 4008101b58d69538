/*
 * Stores a contact's organizational groups and their rules in the local database and derives two
 * client settings from those rules: whether anonymous text is allowed, and the high-priority tone
 * time limit. The constructor reads the saved login response and extracts the logged-in staff id
 * from it. doInBackground then replaces all stored groups. For the logged-in user's own record
 * only, it also stores each group's rules, sets the expiration rules and computes the two
 * settings, using isAnonymousTextAllowed and getStaffIdFromJson as helpers.
 */
package com.telderio.loaders;

import android.content.Context;
import android.os.AsyncTask;

import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.controllers.ExpirationController;
import com.telderio.ui.helpers.StringUtils;
import com.telderio.ui.managers.TonesVibrationsMgr;
import com.telderio.util.DBHelper;
import com.telderio.util.UtilityClass;
import com.telderio.wrapper.OrganizationRule;
import com.telderio.wrapper.OrganizationalGroup;
import com.telderio.wrapper.UserContactDetail;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateOrgRulesTask extends AsyncTask<Object, Void, Void> {

    private UserContactDetail mContactDetails;
    private DBHelper mDBHelper;
    /**
     * Starts true and can only turn false. Once any group's rules disallow anonymous text, later
     * groups are no longer checked.
     */
    private boolean allowAnonymousText;
    /**
     * Empty when no login data is saved or the data cannot be parsed. In that case no rules are
     * stored and only the groups are replaced.
     */
    private String loggedInUserStaffId;
    private String loginResponse;

    private static final String TAG = "UpdateOrgRulesTask";

    public UpdateOrgRulesTask(UserContactDetail contactDetail) {
        VSTLogger.i(TAG, "::UpdateOrgRulesTask()");

        mContactDetails = contactDetail;
        mDBHelper = DBHelper.getInstance();
        loggedInUserStaffId = "";
        allowAnonymousText = true;

        // Read in the constructor on the calling thread, so the staff id is fixed before
        // doInBackground starts.
        loginResponse = UtilityClass.getAppContext().getSharedPreferences
                ("OFFLINE_DOCBEAT",
                        Context.MODE_PRIVATE)
                .getString("OFFLINE_DOCBEAT_LOGIN_DATA", null);
        loggedInUserStaffId = getStaffIdFromJson(loginResponse);
    }

    @Override
    protected Void doInBackground(Object... arg0) {
        VSTLogger.i(TAG, "::doInBackground()");

        // An anonymous contact, a null contact or an empty group list leaves the database and both
        // settings untouched.
        if (mContactDetails != null && !mContactDetails.isAnonymousUser()) {
            List<OrganizationalGroup> orgGroups = mContactDetails.getOrganizationalGroups();
            if (orgGroups != null && orgGroups.size() > 0) {
                mDBHelper.removeGroups(); // Remove all records before inserting

                mDBHelper.insertOrUpdateOrganizationGroups(orgGroups);

                // 30 is both the starting value and the fallback, and a rule can only lower it.
                int highPriorityToneLength = 30;

                for (OrganizationalGroup organizationalGroup : orgGroups) {
                    List<OrganizationRule> orgRules = organizationalGroup.getOrg_rules();

                    String groupUniqueId = organizationalGroup.getGroupId();

                    if (orgRules != null && orgRules.size() > 0) {
                        if (StringUtils.isNotEmpty(loggedInUserStaffId)) {
                            // Rules are saved and settings derived only when the contact is the
                            // logged-in user. For any other contact only the groups are replaced,
                            // yet both settings are still written below with their defaults of
                            // true and 30.
                            if (mContactDetails.getStaffId().equals(loggedInUserStaffId)) {
                                for (OrganizationRule rule : orgRules) {
                                    if (rule != null && rule.getRuleType() != null &&
                                            rule.getRuleType().equalsIgnoreCase("highNotificationLength")) {
                                        try {
                                            int length = Integer.parseInt(rule.getRuleValue());
                                            // Keeps the smallest value across all groups. For
                                            // example, rules of 45 and 12 give 12, while a lone 45
                                            // leaves 30 because only smaller values replace it. A
                                            // value that is not an integer is logged and skipped.
                                            if (length < highPriorityToneLength)
                                                highPriorityToneLength = length;
                                        } catch (Exception ex) {
                                            VSTLogger.e(TAG, ex.getMessage());
                                        }
                                    }
                                }

                                // Receives the whole group list, not just this group, and runs
                                // once for each group that has rules.
                                ExpirationController.get().setExpirationRules(orgGroups);

                                // Update org rules for any changed
                                mDBHelper.insertUpdateOrganizationRules(orgRules, groupUniqueId);
                                mDBHelper.insertDirectoryGroups(orgRules, groupUniqueId);

                                // Once the flag is false, this check is skipped for the remaining
                                // groups.
                                if (allowAnonymousText) {
                                    allowAnonymousText = isAnonymousTextAllowed(orgRules);
                                }
                            }
                        }
                    }
                }

                new VSTPrefMgr().setAllowAnonymousText(null, allowAnonymousText);

                // A negative rule such as -5 would have won the minimum above, so it is reset to
                // the 30 default here.
                if (highPriorityToneLength < 0)
                    highPriorityToneLength = 30;

                TonesVibrationsMgr.get().setHighPriorityServerTimeLimit(highPriorityToneLength);

                VSTLogger.i(TAG, "::doInBackground() Organization rules " +
                        "added. Organization Count=" + orgGroups.size()
                        + " allowAnonymousText=" + allowAnonymousText
                        + " High Priority Tone Length=" + highPriorityToneLength);
            }
        }
        return null;
    }

    /**
     * Walks response.user.staffId in the saved login JSON. A missing level at any depth, a null or
     * empty input, or malformed JSON yields an empty string.
     */
    private String getStaffIdFromJson(String loginResponse) {
        if (StringUtils.isNotEmpty(loginResponse)) {


            try {
                JSONObject loginResponseJson = new JSONObject(loginResponse);
                if (loginResponseJson.has("response")) {
                    JSONObject responseObj = loginResponseJson.getJSONObject("response");

                    if (responseObj != null && responseObj.has("user")) {
                        JSONObject userObj = responseObj.getJSONObject("user");

                        if (userObj != null && userObj.has("staffId")) {
                            return userObj.getString("staffId");
                        }
                    }
                }

            } catch (JSONException e) {
                VSTLogger.e(TAG, "::getStaffIdFromJson()", e);
            }
        }
        return "";
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        VSTLogger.i(TAG, "::onPostExecute()");
    }



    /**
     * Only the first rule whose type is exactly allowAnonymousText counts; the match is
     * case-sensitive, unlike the tone-length rule. Boolean.parseBoolean treats any value other
     * than true, in any letter case, as false. When no such rule exists, the answer is allowed.
     */
    private boolean isAnonymousTextAllowed(List<OrganizationRule> rules) {
        boolean allowed = true;

        if (rules != null && rules.size() > 0) {
            for (OrganizationRule rule : rules) {
                if (rule != null && rule.getRuleType() != null &&
                        rule.getRuleType().equals("allowAnonymousText")) {
                    allowed = Boolean.parseBoolean(rule.getRuleValue());
                    break;
                }
            }
        }
        return allowed;
    }


}
