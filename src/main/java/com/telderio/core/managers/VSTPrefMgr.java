package com.telderio.core.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.telderio.json.JSONParse;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.controllers.DownloadMessagesController;
import com.telderio.ui.helpers.DUser;
import com.telderio.ui.helpers.StringUtils;
import com.telderio.ui.interfaces.IVSTConstants;
import com.telderio.util.DateUtil;
import com.telderio.util.UtilityClass;
import com.telderio.wrapper.Preferances;
import com.telderio.wrapper.UserContactDetail;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.PatternSyntaxException;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes the values the app keeps in shared preferences.
 */
public class VSTPrefMgr {
    private static final String LOGIN_USER_INFO = "LoginUserInfo";
    private static final String TAG = VSTPrefMgr.class.getSimpleName();
    /**
     * In-memory token shared by all instances. It starts empty and is filled by setUserToken or by
     * the first getUserToken.
     */
    private static String savedToken = "";

    /*====================================================================================
      V S T    P R E F E R E N C E    M A N A G E R
    ====================================================================================*/
    /**
     * Gets value of number of days to download the messages from preferences if has > 0 ,otherwise will return
     * default limit
     *
     * @param activity the activity
     * @return the download messages limit integer value
     */
    public int getDownloadMessagesLimitIntegerValue(Activity activity) {
        // The default is the second entry of DownloadMessagesController.timeValues. The limit is
        // stored as a string, so it is parsed here.
        int defaultValue = DownloadMessagesController.timeValues[1];
        int timeLimit = defaultValue;
        try {
            SharedPreferences preferenceServer = getClientSettingsPreferences(activity);
            String savedTimeLimit = preferenceServer
                    .getString("MessageDownloadTimeLimit", defaultValue + "");
            // Any parsed int is returned as is, including zero or negative values.
            timeLimit = Integer.parseInt(savedTimeLimit);
        } catch (NumberFormatException nfe) {
            VSTLogger.e(TAG, "::getSavedTimeLimit()", nfe);
            // An unparseable value is replaced on disk by the default. apply() is asynchronous,
            // but the method returns the default either way.
            updateClientSettingsPreferences(activity, "MessageDownloadTimeLimit",
                    defaultValue + "");
            VSTLogger.i(TAG, "::getSavedTimeLimit() restoring default retention time(" + defaultValue + " ).");
        }
        return timeLimit;
    }

    /**
     * Gets value of number of days to download the messages from preferences if has > 0 ,otherwise will return
     * default limit
     *
     * @param activity the activity
     * @return the String value
     */
    public String getDownloadMessagesLimitStringValue(Activity activity) {

        return getDownloadMessagesLimitIntegerValue(activity) + "";
    }

    /**
     * Gets the date, formatted as yyyy-MM-dd HH:mm:ss,
     * after subtracting download message limit days from current date.
     *
     * @param activity the activity to get application context if null
     * @return the calculated download messages limit int string value
     */
    public String getCalculatedDownloadMessagesLimitStringValue(Activity activity) {
        Date currentDate = new Date();
        int limitDays = getDownloadMessagesLimitIntegerValue(activity);
        // Joda subtracts calendar days in the default time zone and keeps the time of day.
        // Example: a limit of 7 gives the current time seven days earlier.
        Date downloadMessageLimitDate = new DateTime(currentDate).minusDays(limitDays).toDate();
        String pattern = "yyyy-MM-dd HH:mm:ss";
        // Locale.US keeps the digits and separators fixed regardless of the device locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.US);
        String date = simpleDateFormat.format(downloadMessageLimitDate);
        return date;
    }

    /**
     * Sets network number in preferences
     *
     * @param activity      the activity
     * @param networkNumber the network number
     */
    public void setNetworkNumber(Activity activity, String networkNumber) {
        SharedPreferences msgPreferances = getUserDetailPreferences();
        SharedPreferences.Editor editor = msgPreferances.edit();
        editor.putString("networkNumber", networkNumber);
        editor.commit();
    }

    /**
     * Gets the phone network number for the logged in user.
     *
     * @param activity the activity
     * @return the network number for the user
     */
    public String getNetworkNumber(Activity activity) {
        SharedPreferences msgPreferances = getUserDetailPreferences();
        return msgPreferances.getString("networkNumber", "");
    }

    /**
     * Gets whether the logged in user is a premium user (phone network is active) or not.
     *
     * @param activity the activity
     * @return the boolean true if premium user, false otherwise.
     */
    public boolean isPremiumUser(Activity activity){
        String phoneNetworkNumber = getNetworkNumber(activity);
        // A number that contains the text "null" anywhere counts as no number, the same as an
        // empty one.
        return phoneNetworkNumber != null && !phoneNetworkNumber.contains("null") && phoneNetworkNumber.length() > 0;
    }

    /**
     * Gets user detail preferences(cache) that is only used to store user information after a successful
     * log in and is used by the application when the user is in online mode ie.
     * there is a valid session.
     *
     * @return user detail preferences
     */
    public static SharedPreferences getUserDetailPreferences() {
        Context ctx = UtilityClass.getAppContext();
        SharedPreferences userDetail = ctx.getSharedPreferences("USER_DETAIL", Context.MODE_PRIVATE);
        return userDetail;
    }

    /**
     * Gets offline user preferences (cache) that is used to store user information when the user logged in,
     * such as the user id and the login data.
     *
     * @return the user preferences stored when user logged in.
     */
    public static SharedPreferences getOfflineUserPreferences() {
        Context ctx = UtilityClass.getAppContext();
        SharedPreferences userDetail = ctx.getSharedPreferences("OFFLINE_DOCBEAT", Context.MODE_PRIVATE);
        return userDetail;

    }

    /**
     * Returns the logged in user  staffId.
     *
     * @param activity the activity only used to get user preferences if available
     * @return the staff id of the logged in user
     */
    public String getLoggedInUserStaffId(Activity activity) {
        String staffId = getUserDetailPreferences().getString("staffId", "");
        return staffId;
    }

    /**
     * Retrieves the user id of the logged in user from the offline user preference.
     *
     * @param activity to be provided if we need to get the context from activity. For Instance to show some message or dialog.
     * @return the user id
     */
    public String getUserId(Activity activity) {
        SharedPreferences userPreference = getOfflineUserPreferences();
        String userId = userPreference.getString("USER_DOCBEAT", "");

        return userId;
    }

    /**
     * Gets the user id from the login data stored in the offline preferences.
     *
     * @return the logged in user name from offline
     */
    public String getLoggedInUserName() {
        StringBuilder userId = new StringBuilder("");
        SharedPreferences userPreference = getOfflineUserPreferences();
        String loginResponse = userPreference.getString("OFFLINE_DOCBEAT_LOGIN_DATA", "");
        try {
            // An empty stored value makes JSONObject throw. That is caught below, and the empty
            // string is returned.
            JSONObject responseObj = new JSONObject(loginResponse);
            if (responseObj.has("response")) {
                JSONObject responseTag = responseObj.getJSONObject("response");
                if (responseTag.has("user")) {
                    JSONObject userTag = responseTag.getJSONObject("user");
                    if (userTag != null && userTag.has("userId")) {
                        // Despite the method name, the result is the userId field from the offline
                        // login data.
                        userId.append(userTag.getString("userId"));
                    }
                }
            }
        } catch (JSONException e) {
            VSTLogger.e(TAG, "::getLoggedInUserName()", e);
        }
        return userId.toString();
    }

    /**
     * Return the logged in user name. 
     *
     * @return the logged in user full name
     */
    public String getLoggedInUserName2() {
        StringBuilder userFullName = new StringBuilder("");
        UserContactDetail user = getLoggedInUserDetails();
        if (user != null) {
            // Both names must be non-empty, otherwise the result is the empty string.
            if (!TextUtils.isEmpty(user.getFirstName()) && !TextUtils.isEmpty(user.getLastName())) {
                userFullName.append(user.getFirstName()).append(" ").append(user.getLastName());
            }
        }
        return userFullName.toString();
    }

    /**
     * Update user details in preferences.
     * 
     * @param activity
     * @param user
     */
    public void updateUserDetailsInPref(Activity activity,UserContactDetail user) {
        // The activity parameter is never read after this point. Only the application context is
        // used below.
        if(activity == null ){
            if (UtilityClass.getAppContext() instanceof Activity) {
                activity = (Activity) UtilityClass.getAppContext();
            }
           
        }
        Context ctx = UtilityClass.getAppContext();
        // This writes the same "USER_DETAIL" file that getUserDetailPreferences reads.
        SharedPreferences msgPreferances = ctx.getSharedPreferences("USER_DETAIL",Context.MODE_MULTI_PROCESS);
        
        SharedPreferences.Editor editor = msgPreferances.edit();
        editor.putString("FirstName", user.getFirstName());
        editor.putString("LastName", user.getLastName());
        editor.putString("UserId", user.getStaffId());
        editor.putString("Salutation", "");
        editor.putString("Title", user.getJobTitle());
        editor.putString("Credential", user.getCredentials());        
        editor.putString("Practice_Description", user.getPracticeDescription());
        editor.putString("Email", user.getPrimaryEmail());
        editor.putString("Cell_Private", user.getCellNumber());        
        editor.putString("Office_Street", user.getOffstreet());
        editor.putString("Office_Street_2", user.getOffstreet_2());
        editor.putString("Office_City", user.getOffcity());
        editor.putString("Office_State", user.getOffstate());
        editor.putString("Office_Zip", user.getOffzip());
        editor.putString("Office_Phone", user.getOffphone());
        editor.putString("Office_Fax", user.getFaxNumber());
        editor.putString("SpecialityName", "");
        editor.putString("SpecialityId", "");
        editor.putString("SpecialitySelectedNameList", "");
        editor.putString("LanguageSelectedIds", "");
        editor.putString("LanguageName", "");
        editor.putString("TrainingSchool", "");
        editor.putString("TrainingResidancy", "");
        editor.putString("TrainingFollowShip", "");

        // commit() is synchronous, so the details are on disk before the caller continues.
        editor.commit();
    }

    /**
     * Set api call time.
     *
     * @param activity the activity
     * @param key      the key
     */
    public void setApiCallTime(Activity activity, String key) {

        SharedPreferences msgPreferances = null;

        // Null activity falls back to the application context. Both paths open the same "VST_API"
        // file, which getApiCallTime always reads through the application context.
        if (activity == null) {
            Context ctx = UtilityClass.getAppContext();
            msgPreferances = ctx.getSharedPreferences("VST_API", Context.MODE_MULTI_PROCESS);
        } else {

            msgPreferances = activity.getSharedPreferences("VST_API", Context.MODE_MULTI_PROCESS);
        }

        // A null or empty key writes nothing. The value stored under the key comes from
        // DateUtil.getWebTimeStamp for that same key.
        if (key != null && !key.equalsIgnoreCase("")) {
            SharedPreferences.Editor editor = msgPreferances.edit();
            editor.putString(key, DateUtil.getWebTimeStamp(key));
            editor.commit();
        }
    }

    /**
     * Gets api call time based on the key.
     *
     * @param activity the activity
     * @param key      the key
     * @return the api call time
     */
    public String getApiCallTime(Activity activity, String key) {
        Context ctx = UtilityClass.getAppContext();
        SharedPreferences msgPreferances = ctx.getSharedPreferences("VST_API", Context.MODE_MULTI_PROCESS);

        // Returns "" when no call time has been recorded for the key.
        return msgPreferances.getString(key, "");
    }

    /**
     * Gets value of logged in user if user details are save  preferences.
     *
     * @param activity the activity
     * @return the device user
     */
    public DUser getDeviceUser(Activity activity) {

        DUser item = new DUser();

        SharedPreferences msgPreferances = getUserDetailPreferences();

        item.setFirstName(msgPreferances.getString("FirstName", ""));
        item.setLastName(msgPreferances.getString("LastName", ""));
        item.setId(msgPreferances.getString("StaffID", ""));


        return item;

    }

    /**
     * Checks if logged in user is physician or not ( based on Organizational group in the user details)
     *
     * @param activity the activity
     * @return true, if physician
     */
    public boolean isPhysician(Activity activity) {
        UserContactDetail user = getLoggedInUserDetails();
        if (user != null) {
            String orgGroup = user.getType();
            // The match is exact and case-sensitive on "PhysicianUser". With no stored user
            // details the result is false.
            if (orgGroup.equals("PhysicianUser")) {
                return true;
            }
        }
        return false;
    }


    //===========================================================================================
    /**
     * Stores current token in preferences if its not null or empty.
     *
     * @param aToken current token
     */
    public static void setToken(String aToken) {
        setUserToken(aToken);
    }

    /**
     * Null or empty tokens are ignored, so the previous token stays both on disk and in memory.
     */
    private static void setUserToken(String aToken) {
        if ((aToken != null) && aToken.length() > 0) {
            // token values are kept out of the log
            VSTLogger.i("PrefMgr::setToken", "saved Token replaced by new Token.");

            // The static copy is updated before the disk write, so getToken in this process sees
            // the new value right away.
            savedToken = aToken;

            SharedPreferences preferences = getUserDetailPreferences();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("token", aToken);
            // commit() writes synchronously, so the token is on disk when this returns.
            editor.commit();
        } else {
            VSTLogger.i("PrefMgr::setToken", "TOKEN == N/A");
        }
    }

    //===========================================================================================
    /**
     * Returns token in preferences or saved in memory if available.
     *
     * @return token
     */
    public static String getToken() {
        return  getUserToken();
    }

    private static String getUserToken() {
        String retToken = "";

        // retrieves the current token from disk or if no preference set yet, returns saved static memory token.
        SharedPreferences preferences = getUserDetailPreferences();
        // The stored preference wins. The in-memory copy is only the fallback for when no "token"
        // key exists yet.
        retToken = preferences.getString("token", savedToken);

        // update statically saved token if it is still empty.
        if (savedToken == null || savedToken.trim().isEmpty())
            savedToken = retToken;

        return retToken;
    }

    private static String formatTokenForLog(String aToken, boolean aIsPrefToken) {
        String formattedToken = aIsPrefToken ? "<PrefToken" : "<SavedToken";

        if (aToken == null) {
            formattedToken += "=null>";
        } else if (aToken.trim().isEmpty()) {
            formattedToken += "=N/A";
        } else {
            // only the last 20 characters are shown
            final int length = aToken.length();
            if (length > 20) {
                formattedToken = formattedToken + "=" + aToken.substring(length - 20) + ">";
            } else {
                formattedToken = formattedToken + "=" + aToken + ">";
            }
        }

        return formattedToken;
    }


    /**
     * Sets the token expiration in user preferences
     *
     * @param aTokenExp token expiration
     */
    public static void setTokenExpiration(String aTokenExp) {
        VSTLogger.i("PrefMgr::setTokenExp", aTokenExp);

        SharedPreferences preferences = getUserDetailPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("tokenExpiration", aTokenExp);
        editor.commit();
    }

    /**
     * Gets token expiration from preferences.
     *
     * @return token expiration
     */
    public static String getTokenExpiration() {
        SharedPreferences preferences = getUserDetailPreferences();

        return preferences.getString("tokenExpiration", "");
    }

    public void setAllowAnonymousText( Activity activity, boolean allowed ) {
        SharedPreferences preferences = getUserDetailPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("allowAnonymousText", allowed);
        // apply() is asynchronous, unlike the commit() used for the token and user detail writes.
        editor.apply();
    }

    /**
     * Returns if has locally cached text to anonymous user permission.
     *
     * @param activity the activity
     * @return the boolean
     */
    public boolean isAllowedToTextAnonymousUser(Activity activity){
        SharedPreferences preferences = getUserDetailPreferences();
        // With nothing stored, texting anonymous users is allowed by default.
        return preferences.getBoolean("allowAnonymousText", true);
    }

    /**
     * Gets the logged in user details stored in the user detail preferences.
     *
     * @return the logged in user details
     */
    public UserContactDetail getLoggedInUserDetails() {
        SharedPreferences msgPreferences = getUserDetailPreferences();
        if (msgPreferences != null) {
            // The result is null when the key is absent, the value is empty, the JSON fails to
            // parse, or the parser returns null.
            if (msgPreferences.contains("DETAILS_PERSONAL")) {
                String loginUserDetail = msgPreferences.getString("DETAILS_PERSONAL", "");
                try {
                    if (loginUserDetail != null && loginUserDetail.length() > 0) {
                        JSONObject loginUserObject = new JSONObject(loginUserDetail);
                        JSONParse parser = new JSONParse();
                        UserContactDetail loginUserDetails = parser.getContactDetailList(loginUserObject);
                        if (loginUserDetails != null) {
                            return loginUserDetails;
                        }
                    }
                } catch (JSONException e) {
                    VSTLogger.e(TAG, "::getLoggedInUserDetails() ", e);
                }
            }
        }
        return null;
    }

    /**
     * Gets the covering physician id from user details preferences
     *
     * @return the covering physician id
     */
    public String getCoveringPhysicianIDFromUserDetails() {
        SharedPreferences msgPreferences = getUserDetailPreferences();
        String coveringPhysId = msgPreferences.getString("CoveringPhysicianID", "");
        return coveringPhysId;
    }
    
    // Builds a SharedPreferences instance from the correct context.
    private SharedPreferences getQuickMessagePreferences(Activity activity) {
        // Null activity falls back to the application context. Both paths open the same named
        // file.
        if (activity == null) {
            return UtilityClass.getAppContext().getSharedPreferences("QUICK_MESSAGE", Context.MODE_PRIVATE);
        } else {
            return activity.getSharedPreferences("QUICK_MESSAGE", Context.MODE_PRIVATE);
        }
    }

    /**
     * Gets list of quick messages from preferences
     *
     * @param activity the activity
     * @return the quick messages from preferences if available otherwise the default ones set into
     * <code>IVSTConstants.QUICK_MESSAGES_LIST</code>.
     */
    public String[] getQuickMessagesFromPreferences(Activity activity) {
        String[] quickMsgsArray = null;
        String quickMessages = getQuickMessagePreferences(activity).getString("QUICK_MESSAGE", "");
        // No quick messages saved yet: store and return the default ones.

        if (TextUtils.isEmpty(quickMessages)) {
            // On first read the defaults are stored and the same constant array is returned, so
            // callers must not modify it.
            quickMsgsArray = IVSTConstants.QUICK_MESSAGES_LIST;
            setQuickMessagesInPreferences(activity, quickMsgsArray, null);
        } else {
            try {
                // String.split drops trailing empty strings. "a#!5@5!#b" gives ["a","b"], and a
                // value that is only the divider gives an empty array, which the guard below turns
                // into a new empty array.
                quickMsgsArray = quickMessages.split("#!5@5!#");
            } catch (PatternSyntaxException e) {
                VSTLogger.e(TAG, "::getQuickMessagesFromPreferences()", e);
            }
        }
        // Guarantees a non-null array, so callers can iterate without a null check.
        if (quickMsgsArray == null || quickMsgsArray.length <= 0) {
            quickMsgsArray = new String[]{};
        }
        return quickMsgsArray;
    }

    /**
     * Sets list of quick messages in preferences, skipping duplicates and appending the new message
     * if it is not already present.
     *
     * @param activity         the activity
     * @param providedMessages the quick messages from preferences
     * @param newMsg           the message to append, may be empty
     */
    public void setQuickMessagesInPreferences(Activity activity, String[] providedMessages, String newMsg) {
        // With a null or empty array nothing is written, even when newMsg is set.
        if (providedMessages != null && providedMessages.length > 0) {
            SharedPreferences quickMsgPrefs = getQuickMessagePreferences(activity);
            SharedPreferences.Editor editor = quickMsgPrefs.edit();
            StringBuilder quickMessages = new StringBuilder();

            // Duplicates are dropped and the first occurrence keeps its place. Provided messages
            // are compared untrimmed, while newMsg is trimmed before its check.
            Set<String> uniqueQuickMessages = new HashSet<String>();
            for (String message : providedMessages) {
                if (!uniqueQuickMessages.contains(message)) {
                    uniqueQuickMessages.add(message);
                    quickMessages.append(message).append("#!5@5!#");
                }
            }
            int length = quickMessages.length();
            if (length > 0) {
                // drop the trailing divider
                quickMessages.replace(length - 7, length, "");
            }
            // newMsg is only checked against the provided messages and goes last, after its own
            // divider.
            if (!TextUtils.isEmpty(newMsg)) {
                String quickMessageIs = newMsg.trim();
                if (!uniqueQuickMessages.contains(quickMessageIs)) {
                    quickMessages.append("#!5@5!#").append(quickMessageIs);
                }
            }
            editor.putString("QUICK_MESSAGE", quickMessages.toString());
            editor.apply();
        }
    }

    /**
     * Returns the logged in user status preferences. The first time they are read the default
     * status templates are stored in them.
     *
     * @param activity to be provided if we need to get the context from activity.
     *                 For Instance to show some message or dialog.
     * @return the user status preferences
     */
    public SharedPreferences getUserStatusPreferences(Activity activity) {
        SharedPreferences statusPreferances;
        // Null activity falls back to the application context for the same "USER_STATUSES" file.
        if (activity == null) {
            statusPreferances = UtilityClass.getAppContext().getSharedPreferences("USER_STATUSES",
                    Context.MODE_PRIVATE);
        } else {
            statusPreferances = activity.getSharedPreferences("USER_STATUSES",
                    Context.MODE_PRIVATE);
        }
        // The flag is false until templates are seeded. Every status read or write passes through
        // here, so the defaults are written once per preferences file, before the first access
        // returns.
        boolean firstTimeLogin = statusPreferances.getBoolean("FIRST_TIME_LOGIN", false);
        if (!firstTimeLogin) {
            setUserStatusTemplates(statusPreferances);
        }
        return statusPreferances;
    }

    /**
     * Returns user statuses or also all the templates to insert, update into preferences.
     *
     * @param activity the activity
     * @return the user status preference editor for the user statuses of the logged in user.
     */
    private SharedPreferences.Editor getUserStatusPreferenceEditor(Activity activity) {
        // Going through getUserStatusPreferences means even a write triggers the one-time template
        // seeding.
        return getUserStatusPreferences(activity).edit();
    }

    /**
     * Sets initial status templates for available, unavailable and busy when user 
     * visits status update screen first time for logged in user.
     *
     * @param statusPreferances the status preferances
     */
    private void setUserStatusTemplates(SharedPreferences statusPreferances) {
        SharedPreferences.Editor editor = statusPreferances.edit();

        editor.putString("Available_templates",
                StringUtils.getStringFromStringArray(IVSTConstants.AVAIALBLE_TEMPLATES,
                        "#!3@3!#"));
        editor.putString("Unavailable_templates",
                StringUtils.getStringFromStringArray(IVSTConstants.UNAVAILABLE_TEMPLATES,
                        "#!3@3!#"));
        editor.putString("Busy_templates",
                StringUtils.getStringFromStringArray(IVSTConstants.BUSY_TEMPLATES,
                        "#!3@3!#"));
        editor.putBoolean("FIRST_TIME_LOGIN", true);

        // apply() updates the in-memory preferences at once, so the caller's next read already
        // sees the seeded templates.
        editor.apply();
    }

    /**
     * Sets the user statuses new value in specified key. There are three keys which sets the
     * templates for each respective status.
     *
     * @param activity the activity
     * @param key      the key e.g, (Available_templates, Busy_templates, Unavailable_templates)
     * @param value    the string values for specific statuses
     */
    public void setUserStatusPreferences(Activity activity, String key, String value) {
        SharedPreferences.Editor editor = getUserStatusPreferenceEditor(activity);
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Add new status template in preferences from status oriented Activities.
     *
     * @param activity  the activity to get from preferences.
     * @param statusKey the status key : available templates, busy templates or unavailable templates.
     * @param status    the new status
     */
    public void addUserStatusInPreferences(Activity activity, String statusKey, String status) {
        SharedPreferences preferences = getUserStatusPreferences(activity);
        StringBuilder statuses = new StringBuilder();
        String oldValue = preferences.getString(statusKey, "");
        statuses.append(oldValue);
        // An empty old value stores the status alone. An empty status leaves the old value
        // unchanged. Example: "A" plus "B" stores "A#!3@3!#B". No duplicate check is made.
        if (statuses.length() > 0 && status.length() > 0) {
            statuses.append("#!3@3!#").append(status);
        } else {
            // old value is empty probably the first ever status is inserted.
            statuses.append(status);
        }
        SharedPreferences.Editor editor = getUserStatusPreferenceEditor(activity);
        editor.putString(statusKey, statuses.toString());
        editor.apply();

    }

    /**
     * Delete the status template from preferences, e.g., in QuickStatus screen user want to delete a quick status.
     *
     * @param activity         the activity
     * @param statusType       the status type e.g, (Available, Busy, Unavailable) value returned from key StatusType.
     * @param statusToBeDelete the status to be delete.
     */
    public void deleteStatusTemplateFromUserStatusPreferences(Activity activity,
                                                              String statusType,
                                                              String statusToBeDelete) {
        SharedPreferences preferences = getUserStatusPreferences(activity);
        String oldValues = preferences.getString(statusType, "");

        String[] statuses = StringUtils.getStringArrayFromString(oldValues, "#!3@3!#");
        StringBuilder updatedStatuses = new StringBuilder();
        // The match is exact and case-sensitive, and every equal entry is removed, not just the
        // first.
        for (String status : statuses) {
            if (!status.equals(statusToBeDelete)) {
                updatedStatuses.append(status).append("#!3@3!#");
            }
        }
        //      removes the extra trailing divider --> #!3@3!#
        if (updatedStatuses.length() > 0) {
            updatedStatuses.replace(updatedStatuses.length() - 7,
                    updatedStatuses.length(), "");
        }
        setUserStatusPreferences(activity, statusType, updatedStatuses.toString());
    }

    /**
     * Returns the user status type e.g. Available, Busy, Unavailable.
     *
     * @param activity the activity
     * @return the user status type as a String.
     */
    public String getUserStatusType(Activity activity) {
        SharedPreferences statusPreferances = getUserStatusPreferences(activity);
        String statusType = statusPreferances.getString("StatusType", "");
        return statusType;
    }

    /**
     * Returns the user status type id, "2" if none is saved.
     *
     * @param activity the activity
     * @return the user status type id as a String.
     */
    public String getUserStatusTypeId(Activity activity) {
        SharedPreferences statusPreferances = getUserStatusPreferences(activity);
        // With nothing saved, the type id defaults to "2".
        String statusTypeId = statusPreferances.getString("StatusTypeId", String.valueOf(2));
        return statusTypeId;
    }

    /**
     * Checks whether the user status is available or not; 
     * the check is done if the user is available to receive messages or not.
     *
     * @return true, if user status is available.
     */
    public boolean isUserStatusAvailable() {
        String userStatusAvailable = getUserStatusPreferences(null).getString(
                "StatusTypeId", "");
        // Only the exact id "1" counts as available. A missing value is treated as not available.
        return !TextUtils.isEmpty(userStatusAvailable) && userStatusAvailable.equals("1");
    }

    /**
     * Gets the client settings preferences.
     *
     * @param activity to be provided if we need to get the context from activity.
     *                 For Instance to show some message or dialog.
     * @return the client settings preferences
     */
    public SharedPreferences getClientSettingsPreferences(Activity activity) {
        // Null activity falls back to the application context. Both paths open the same
        // "CLIENT_SETTINGS" file.
        if (activity == null) {
            return UtilityClass.getAppContext().getSharedPreferences("CLIENT_SETTINGS", Context.MODE_PRIVATE);
        } else {
            return activity.getSharedPreferences("CLIENT_SETTINGS", Context.MODE_PRIVATE);
        }
    }

    /**
     * Updates client settings preferences.
     *
     * @param activity the activity
     * @param key      the key e.g. MessageDownloadTimeLimit
     * @param value    the value to be updated.
     */
    public void updateClientSettingsPreferences(Activity activity, String key, String value) {
        SharedPreferences preferable = getClientSettingsPreferences(activity);
        SharedPreferences.Editor editor = preferable.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Updates the client settings preferences. This method takes PreferenceType and its value from provided <code>Preferances</code>
     *
     * @param activity    the activity
     * @param preferences the preference type name and value to store
     */
    private void updateClientSettingsPreferences(Activity activity, Preferances preferences) {
        // Each entry is stored under its preference type name, so a later entry with the same name
        // overwrites an earlier one.
        if (preferences != null) {
            SharedPreferences preferable = getClientSettingsPreferences(activity);
            SharedPreferences.Editor edtr = preferable.edit();
            edtr.putString(preferences.getPreferenceTypeName(), preferences.getValue());
            edtr.apply();
        }
    }

    /**
     * Update client setting preferences.
     *
     * @param activity the activity
     * @param prefs    the preferences to store
     */
    public void updateClientSettingPreferences(Activity activity, List<Preferances> prefs) {
        // Null or empty lists write nothing. Each entry gets its own editor and apply().
        if (prefs != null && prefs.size() > 0) {
            for (int i = 0; i < prefs.size(); i++) {
                updateClientSettingsPreferences(activity, prefs.get(i));
            }
        }
    }

    /**
     * Returns the preferences that hold the login user information.
     *
     * @return the preferences holding login user information
     */
    private SharedPreferences getLoginUserInfoPreferences(){
        SharedPreferences userInfoPreference = UtilityClass.getAppContext().getSharedPreferences("PreferencesLoginUserInfo", Context.MODE_PRIVATE);
        return userInfoPreference;
    }

    /**
     * Saves the login user information in preferences.
     *
     * @param loginResponse the login response which contains the necessary information
     */
    public void saveLoginUserInfoInPref(String loginResponse){
        // A null or empty response leaves any previously saved login info in place.
        if(loginResponse != null && !loginResponse.isEmpty()){
            SharedPreferences loginInfoPref = getLoginUserInfoPreferences();
            SharedPreferences.Editor edt = loginInfoPref.edit();
            edt.putString(LOGIN_USER_INFO, loginResponse);
            edt.apply();
            VSTLogger.i(TAG, "::saveLoginUserInfoInPref() login user info saved into preferences.");
        }else{
            VSTLogger.e(TAG, "::saveLoginUserInfoInPref() login user info is empty.");
        }
    }

    /**
     * Gets the saved login user information.
     *
     * @return the login information as a String.
     */
    public String getLoginUserInfoFromPref(){
        SharedPreferences loginInfoPref = getLoginUserInfoPreferences();
        // Returns "" when no login info has been saved.
        String loginUserInfo = loginInfoPref.getString(LOGIN_USER_INFO, "");
        return loginUserInfo;
    }

    /**
     * Set updates the account locked preference.
     *
     * @param aLocked the indicator of whether the account is locked or not
     */
    public static void setUserAccountLocked(boolean aLocked) {
        final SharedPreferences preference = getUserDetailPreferences();
        preference.edit().putBoolean("USER_ACCOUNT_LOCKED", aLocked).apply();
    }

    /**
     * Returns whether the user account is locked or not.
     *
     * @return the locked indicator
     */
    public static boolean getUserAccountLocked() {
        // Reads as not locked until a value has been stored.
        return getUserDetailPreferences().getBoolean("USER_ACCOUNT_LOCKED", false);
    }

    /**
     * Returns the preferences instance used to store  Registered Firebase cloud messaging token.
     *
     * @return the preferences instance 
     */
    private static SharedPreferences getFcmSharedPreferences() {
        Context ctx = UtilityClass.getAppContext();
        SharedPreferences userDetail = ctx.getSharedPreferences("FCM_DETAILS", Context.MODE_PRIVATE);
        return userDetail;
    }
    /**
     * Saves the firebase message token in sharedpreferences.
     *
     * @param token the token provided by the FCM server when the registration is successful.
     */
    public static void setFcmToken(String token){
        // An empty token is not stored, and any previously saved token is kept.
        if(!TextUtils.isEmpty(token)){
            VSTLogger.i(TAG, "::setFcmToken() saved.");
            SharedPreferences.Editor editor = getFcmSharedPreferences().edit();
            editor.putString("FCM_REGISTERED_TOKEN", token);
            editor.apply();
        }else{
            VSTLogger.i(TAG, "::setFcmToken() failed to save Empty registration FCM token.");
        }
    }

    /**
     * Deletes cloud messaging registration token.
     */
    public static void deleteFcmToken(){
        SharedPreferences.Editor editor = getFcmSharedPreferences().edit();
        // After removal, getFcmToken returns "". The crashlytics registration flag in the same
        // file is left unchanged.
        editor.remove("FCM_REGISTERED_TOKEN").apply();
        VSTLogger.i(TAG, "::setFcmToken() FCM token deleted.");
    }


    /**
     * Gets the Registered firebase token which is received from FCM server.
     *
     * @return the FCM registered token
     */
    public static String getFcmToken(){
        String fcmToken = getFcmSharedPreferences().getString("FCM_REGISTERED_TOKEN", "");
        return fcmToken;
    }

    /**
     * Saves whether cloud messaging registration was reported to crashlytics.
     * @param fcmRegistered
     */
    public void setUserRegisteredToFcmCrashlytics(boolean fcmRegistered){
        SharedPreferences.Editor editor = getFcmSharedPreferences().edit();
        editor.putBoolean("FCM_CRASHLAYTICS_REGISTERED", fcmRegistered);
        editor.apply();
    }

    /**
     * Indicates whether the user is registered to crashlytics to receive cloud messages.
     * @return true, if user is registered to receive push messages
     */
    public boolean isUserRegisteredToFcmCrashlytics(){
        // Reads as not registered until a value has been stored.
        return getFcmSharedPreferences().getBoolean("FCM_CRASHLAYTICS_REGISTERED", false);
    }

    private static SharedPreferences getVSTPreferences() {
        Context ctx = UtilityClass.getAppContext();
        SharedPreferences vstSharedPreferences = ctx.getSharedPreferences("VST_PREFERENCES", Context.MODE_PRIVATE);
        return vstSharedPreferences;
    }

    /**
     * Checks and return if VST app whitelisted screen has been shown.
     *
     * @return The status
     */
    public static boolean hasVSTAppWhitelistScreenShown(){
        // Reads as not shown until the flag has been set.
        return getVSTPreferences().getBoolean("HAS_APP_WHITELISTED_SCREEN_SHOWN", false);
    }

    /**
     * Update the preference for VST app whitelisted screen shown
     *
     * @param status
     */
    public static void setVSTAppWhitelistScreenShown(boolean status) {
        getVSTPreferences().edit().putBoolean(
                "HAS_APP_WHITELISTED_SCREEN_SHOWN", status).apply();
    }
}
