/*
 * Gathers app-wide helper routines behind one lazily created singleton obtained through get().
 * changeSubject reads pending new participants from VSTDataTransporter, builds a "multi:"
 * recipient string through addNewUsers and getUserGroupIds, and clears the pending state.
 * subjectAPI then posts the change on a worker thread and returns to the main looper to refresh
 * SecureTextChatActivity. Contact and message lists are read from the SQLCipher database opened by
 * DBHelper, with fixed cursor column positions mapped onto SearchResponseGeneral and SecureText
 * objects. The remaining methods parse prefixed id strings, validate email and phone input,
 * convert other wrappers to SearchResponseGeneral, and throttle data fetches through the shared
 * lastDataFetchTime.
 */
package com.telderio.ui.helpers;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Patterns;
import android.widget.EditText;

import com.telderio.json.JSONHelper;
import com.telderio.json.JSONServiceURL;
import com.telderio.json.JsonTokens;
import com.telderio.logs.VSTLogger;
import com.telderio.securetext.SecureTextChatActivity;
import com.telderio.ui.components.VSTDataTransporter;
import com.telderio.ui.interfaces.IAction;
import com.telderio.ui.managers.UserPresenceHelper;
import com.telderio.ui.managers.VSTPopupLauncher;
import com.telderio.util.DBHelper;
import com.telderio.util.UtilityClass;
import com.telderio.wrapper.OrganizationalGroup;
import com.telderio.wrapper.SearchResponseGeneral;
import com.telderio.wrapper.SecureText;
import com.telderio.wrapper.SecureTextAttachments;
import com.telderio.wrapper.SecureTextContactInfo;
import com.telderio.wrapper.StaffGroupMember;
import com.telderio.wrapper.UserContactDetail;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

/**
 * This class provides helper methods to be use by any class
 *
 */
public class VSTHelper {

    /**
     * Separator between the two halves of each entry in the string parsed by parseMCRResponses; it
     * is escaped with a backslash there so split matches its first character literally.
     */
    public static final String MCR_RESPONSE = "@12wb@";
    /**
     * Separator between whole entries in that string; parseMCRResponses splits on it before
     * splitting each entry on MCR_RESPONSE.
     */
    public static final String MCR_ID = "#73gk#";
    /**
     * Filled by get() on its first call; the private constructor keeps other classes from creating
     * further instances.
     */
    private static VSTHelper instance;

    /**
     * Time in milliseconds of the last fetch allowed by canFetchData or recorded by setLastTime;
     * starting at 0 means the first check passes.
     */
    private long lastDataFetchTime = 0;
    /**
     * Minimum gap of 30,000 ms (30 seconds) that canFetchData requires between fetches.
     */
    private final long DATA_FETCH_TIME_LIMIT = 30 * 1000;

    /**
     * Default constructor
     */
    private VSTHelper() {
        //Empty. To explicitly prevent initialization of this class.
    }

    /**
     * Gets the only instance of this class.
     *
     * @return VSTHelper Instance of VSTHelper.
     */
    public static VSTHelper get() {
        if (null == instance) {
            instance = new VSTHelper();
        }
        return instance;
    }

    /**
     * Reports the SSID only while the supplicant state maps to CONNECTED or OBTAINING_IPADDR; when
     * Wi-Fi is off, when the connection info is null, or in any other state it returns the
     * placeholder "SSID-Unknown".
     */
    public String getWiFiName() {
        WifiManager mWifiManager = (WifiManager) UtilityClass.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager.isWifiEnabled() == true) {
            WifiInfo wiFiInfo = mWifiManager.getConnectionInfo();
            if (wiFiInfo == null) {
                return "SSID-Unknown";
            }
            // Translates the low-level supplicant state into a NetworkInfo detailed state so the
            // connection phase can be compared.
            NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(wiFiInfo.getSupplicantState());
            if (detailedState == NetworkInfo.DetailedState.CONNECTED || detailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                return wiFiInfo.getSSID();
            } else {
                return "SSID-Unknown";
            }
        }
        return "SSID-Unknown";
    }

    /**
     * Returns a status text rather than a boolean: "Online" when an active network exists and
     * reports connected, otherwise "Not online", including when there is no active network at all.
     */
    public String isOnline() {
        ConnectivityManager cm = (ConnectivityManager) UtilityClass.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (isConnected) {
            return "Online";
        }
        return "Not online";
    }

    /**
     * Builds the JSON body for the subject endpoint from only the parts that changed, then sends
     * it on a new thread so the network call stays off the caller's thread. recipientURI is added
     * only when addNewUsers is true and subject only when isSubChanged is true.
     */
    private void subjectAPI(final SecureText singleThreadSecureText, final boolean addNewUsers, String ParticipantsArray, final JSONHelper jsonHelper, final SecureTextChatActivity activity, final UserContactDetail userDetail, boolean isSubChanged) {

        // The query asks for api=2; the same value 2 is passed to jsonHelper.changeSubject as its
        // last argument.
        String urlString = JSONServiceURL.BASE_URL + "/st/thread/subject.json?api=2";
        final JSONObject jparam = new JSONObject();
        singleThreadSecureText.getThreadId();
        try {
            if (singleThreadSecureText != null) {
                jparam.put("threadId", singleThreadSecureText.getThreadId());
            }
            if (addNewUsers) {
                jparam.put("recipientURI", ParticipantsArray);
            }
            if (isSubChanged) {
                jparam.put("subject", SecureTextChatActivity.getNewSubject());
            }
            // Worker thread for the request; UI work is posted back to the main looper because
            // views may only be touched from the main thread.
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        Pair<Integer, String> response = jsonHelper.changeSubject(urlString, jparam, 2);
                        if (response != null) {
                            int responseCode = response.first;
                            // Only a response code of 200 counts as success; other codes show the
                            // error popup, while a null response ends the thread without any
                            // popup.
                            if (responseCode == 200) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On success the activity is refreshed, the pending
                                        // subject is reset through setNewSubject, and the contact
                                        // details are updated with the addNewUsers flag.
                                        activity.createSTActivity();
                                        SecureTextChatActivity.setNewSubject();
                                        activity.updateContactDetails(userDetail, addNewUsers);
                                    }
                                });
                            } else {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // show generic error dialog
                                        VSTPopupLauncher.get().showPopup("Example Messenger", "An error occurred while updating the information. Please check your network connection and try again.", null, "OK", null);
                                    }
                                });
                            }
                        }
                    } catch (Exception ex) {
                        // Any exception from the request lands here: it is logged under the
                        // subjectAPI tag and the same generic error popup is requested.
                        VSTLogger.e("SecureTextChatActivity::subjectAPI() - try", ex.getMessage());
                        // show generic error dialog
                        VSTPopupLauncher.get().showPopup("Example Messenger", "An error occurred while updating the information. Please check your network connection and try again.", null, "OK", null);
                    }

                }

            });
            thread.start();
        } catch (Exception ex) {
            // Catches failures while building the JSON body; in that case nothing is sent and no
            // popup is shown.
            VSTLogger.e("SecureTextChatActivity::subjectAPI() - try", ex.getMessage());
        }
    }

    /**
     * Entry point for saving chat edits. It sends the request only when new participants are
     * pending in VSTDataTransporter or the activity reports a subject change; otherwise it does
     * nothing.
     */
    public void changeSubject(final SecureTextChatActivity context, final SecureText singleThreadSecureText, String ParticipantsArray, final UserContactDetail userDetail, UserPresenceHelper userPrHelper, JSONHelper jsonHelper) {

        Vector<String> newAddedUsers = VSTDataTransporter.get().getNewAddedUsers();

        // A null pending list and an empty one both mean no users were added.
        boolean addNewUsers = (newAddedUsers != null && newAddedUsers.size() > 0) ? true : false;
        final boolean isSubChanged = SecureTextChatActivity.toChangeSubject();
        boolean isSubjectChanged = addNewUsers || isSubChanged;

        if (isSubjectChanged) {
            if (addNewUsers) {
                // The incoming ParticipantsArray is replaced entirely, since addNewUsers rebuilds
                // the string from the screen's participant list rather than appending to it.
                ParticipantsArray = addNewUsers(ParticipantsArray, userPrHelper);
            }
            // Reset New users
            VSTDataTransporter.get().resetNewAddedUsers();
            VSTDataTransporter.get().resetPickedSecureTextContacts();
            subjectAPI(singleThreadSecureText, addNewUsers, ParticipantsArray, jsonHelper, context, userDetail, isSubChanged);
        }
    }

    private String addNewUsers(String ParticipantsArray, UserPresenceHelper userPrHelper) {
        Vector<String> allUserIds = new Vector<String>();
        Vector<String> allGroupIds = new Vector<String>();
        Vector<String> allEmailIds = new Vector<String>();
        Vector<String> allSMSIds = new Vector<String>();

        getUserGroupIds(allUserIds, allGroupIds, allEmailIds, allSMSIds, userPrHelper);

        // Overwrites the parameter, so its incoming value is never read.
        ParticipantsArray = "multi:";
        int allUserIdsSize = allUserIds.size();
        for (int i = 0; i < allUserIdsSize; i++) {
            ParticipantsArray += allUserIds.elementAt(i);
            if ((i + 1) < allUserIdsSize) {
                ParticipantsArray += "|";
            }
        }

        int allGroupIdsSize = allGroupIds.size();
        for (int i = 0; i < allGroupIdsSize; i++) {
            // A string still equal to the bare prefix means no earlier entry exists, so no leading
            // '|' is written; this lets any category start the list when the ones before it are
            // empty.
            if (ParticipantsArray.equals("multi:")) {
                ParticipantsArray += "group:" + allGroupIds.elementAt(i);
            } else {
                ParticipantsArray += "|group:" + allGroupIds.elementAt(i);
            }
        }

        int emailIdsSize = allEmailIds.size();
        for (int i = 0; i < emailIdsSize; i++) {
            if (ParticipantsArray.equals("multi:")) {
                ParticipantsArray += "email:" + allEmailIds.elementAt(i);
            } else {
                ParticipantsArray += "|email:" + allEmailIds.elementAt(i);
            }
        }

        int SMSIdsSize = allSMSIds.size();
        for (int i = 0; i < SMSIdsSize; i++) {
            if (ParticipantsArray.equals("multi:")) {
                ParticipantsArray += "sms:" + allSMSIds.elementAt(i);
            } else {
                ParticipantsArray += "|sms:" + allSMSIds.elementAt(i);
            }
        }

        return ParticipantsArray;
    }

    /**
     * Sorts each id from the participant screen into one of the four output vectors, with the text
     * up to the first ':' removed by getId_Sms_Email. Groups are checked first (a "group" prefix
     * or userPrHelper.isGroup), then email, then phone, and anything left counts as a user id.
     */
    private void getUserGroupIds(Vector<String> allUserIds, Vector<String> allGroupIds, Vector<String> allEmailIds, Vector<String> allSMSIds, UserPresenceHelper userPrHelper) {
        Vector<String> participantVector = VSTDataTransporter.get().getParticipantsIDsASPScreen();
        for (int i = 0; i < participantVector.size(); i++) {
            String currentUserORGroup = participantVector.elementAt(i);
            // The checks run on the full string, prefix included, while only the stripped value is
            // stored.
            if (currentUserORGroup.startsWith("group") || userPrHelper.isGroup(currentUserORGroup)) {
                allGroupIds.add(getId_Sms_Email(currentUserORGroup));
            } else {
                //Email Id
                if (VSTDataTransporter.get().isValidEmailAddress(currentUserORGroup)) {
                    allEmailIds.add(getId_Sms_Email(currentUserORGroup));
                }
                //Phone Number
                else if (VSTDataTransporter.get().isValidPhoneNumber(currentUserORGroup)) {
                    allSMSIds.add(getId_Sms_Email(currentUserORGroup));
                } else {
                    allUserIds.add(getId_Sms_Email(currentUserORGroup));
                }
            }
        }
    }

    /**
     * True when str differs from the activity's current subject ignoring case, so a change only in
     * letter case is not treated as a change.
     */
    public boolean isSubjectChanged(String str) {
        return !(SecureTextChatActivity.getSubject().equalsIgnoreCase(str));
    }

    /**
     * Removes only the space character; tabs, newlines and other whitespace are kept, so "a b\tc"
     * becomes "ab\tc".
     */
    private String trimAllWhiteSpaces(String str) {
        StringBuilder s = new StringBuilder();
        Character c;
        for (int i = 0; i < str.length(); i++) {
            c = str.charAt(i);
            if (!(c == ' ')) {
                s.append(c);
            }
        }
        return s.toString();
    }

    /**
     * Turns a string of entries separated by MCR_ID, each holding two parts separated by
     * MCR_RESPONSE, into pairs in the same order; "A"+MCR_RESPONSE+"B"+MCR_ID+"C"+MCR_RESPONSE+"D"
     * gives (A,B) then (C,D).
     */
    public Vector<Pair<String, String>> parseMCRResponses(String responses) {
        Vector<Pair<String, String>> arr = new Vector<Pair<String, String>>();
        String str[] = responses.split("\\" + MCR_ID);
        if (str != null) {
            for (int j = 0; j < str.length; j++) {
                String[] allStrings = str[j].split("\\" + MCR_RESPONSE);
                arr.add(new Pair<String, String>(allStrings[0], allStrings[1]));
            }
        }
        return arr;
    }

    /**
     * Ids starting with "group" are returned whole as a single-item list; anything else has its
     * text up to the first ':' removed and is split on '|', so "multi:a|b" gives [a, b].
     */
    public List<String> getUserIds(String ids) {
        if (ids.startsWith("group")) {
            return Arrays.asList(ids);
        }

        String userIds = getId_Sms_Email(ids);
        // The pipe is escaped because split takes a regex, and a bare '|' would match the empty
        // string between every character.
        String[] ur = userIds.split("\\|");
        return Arrays.asList(ur);
    }

    public String getId_Sms_Email(String s) {
        int firstIndex = s.indexOf(":") + 1;
        int lastIndex = s.length();
        return s.substring(firstIndex, lastIndex);
    }

    /**
     * Works like getId_Sms_Email for any delimiter: it returns the text starting one character
     * after the delimiter's first occurrence, or the whole string if the delimiter is absent.
     */
    public String getFromDelimiter(String delimiter, String str) {
        int firstIndex = str.indexOf(delimiter) + 1;
        int lastIndex = str.length();
        return str.substring(firstIndex, lastIndex);
    }

    /**
     * Cuts the string at the first '-' found after the '@', or at the first '-' anywhere when
     * there is no '@' or it sits at position 0. For "a@b-x", temp is "b-x" with the dash at index
     * 1, so the result is substring(0, 3) = "a@b". A dash directly after '@' or at the very start
     * leaves the string unchanged.
     */
    public String clearHashCodeFromEmail(String email) {
        int atTheRateIndex = email.indexOf("@");
        if (atTheRateIndex > 0) {
            String temp = email.substring(atTheRateIndex + 1, email.length());
            int index = temp.indexOf("-");
            if (index > 0) {
                return email.substring(0, index + atTheRateIndex + 1);
            }
        } else {
            int index = email.indexOf("-");
            if (index > 0) {
                return email.substring(0, index);
            }
        }
        return email;
    }

    /**
     * Parses with libphonenumber using "US" as the default region, so numbers without a '+'
     * country code are read as US numbers; parse failures are printed and give false.
     */
    public boolean isValidPhoneNumber(String phone) {
        final PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        final String isoCode = "US";
        try {
            final PhoneNumber phoneNumber = util.parse(phone, isoCode);
            return util.isValidNumber(phoneNumber);
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Null gives false; otherwise the whole string must match the platform's
     * Patterns.EMAIL_ADDRESS.
     */
    public boolean isValidEmailAddress(String email) {
        if (email == null) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /***
     * Helper method to check if a message is to be shown as system generated message. It can be either of two cases:
     *      - If source is system
     *      - If message type == 6
     * @param secureText
     * @return True if it's a system generated message. False otherwise.
     */
    public boolean isSystemGeneratedMessage(SecureText secureText) {
        boolean isSystemGeneratedMessage = false;
        if (secureText != null) {
            String source = secureText.getSource();
            String type = secureText.getType();
            // Source is compared ignoring case, but type only as the exact text "6".
            if ((!TextUtils.isEmpty(source)
                    && source.equalsIgnoreCase("system")) ||
                    ((type != null) && type.equals("6"))
                    ) {
                isSystemGeneratedMessage = true;
            }
        }
        return isSystemGeneratedMessage;
    }

    /**
     * Selects rows whose IS_CONTACT column holds the text 'true'; the query has no ORDER BY, so
     * row order is whatever the database returns.
     */
    private synchronized void getFavorites(List<SearchResponseGeneral> array, SQLiteDatabase mdb) {
        String commnd_Favorites = "SELECT * FROM AllContact WHERE " + JsonTokens.IS_CONTACT + "='true'";
        Cursor allFavorites = mdb.rawQuery(commnd_Favorites, null);
        fillData(array, allFavorites);
    }

    /**
     * Matches any type containing "group"; SQLite's LIKE ignores ASCII case by default, and
     * lastName is sorted with the default binary collation, unlike getContacts.
     */
    private synchronized void getGroups(List<SearchResponseGeneral> array, SQLiteDatabase mdb) {
        Cursor allGroups;
        String commnd_Groups = "SELECT * FROM AllContact WHERE type LIKE '%group%' ORDER BY lastName ASC;";
        allGroups = mdb.rawQuery(commnd_Groups, null);
        fillData(array, allGroups);

    }

    public synchronized void getContacts(List<SearchResponseGeneral> array, SQLiteDatabase mdb) {
        // NOCASE makes the lastName sort ignore ASCII letter case.
        String commnd_Contacts = "SELECT * FROM AllContact WHERE type LIKE '%user%' ORDER BY lastName COLLATE NOCASE;";
        Cursor allContact = mdb.rawQuery(commnd_Contacts, null);
        fillData(array, allContact);

    }

    /**
     * Appends favorites, then groups, then users into one list, so a row marked as a contact whose
     * type contains "user" is listed twice.
     */
    private synchronized List<SearchResponseGeneral> getAllContacts() {
        List<SearchResponseGeneral> array = new ArrayList<SearchResponseGeneral>();
        SQLiteDatabase mdb = DBHelper.getInstance().openDatabase();
        getFavorites(array, mdb);
        getGroups(array, mdb);
        getContacts(array, mdb);
        return array;
    }

    /**
     * Maps each row by fixed column positions (id at 1, names at 3, 4 and 6, type at 7, and so on
     * up to organization at 80), so any change to the AllContact column order must be mirrored
     * here. The thumbnail URI is set to the same value as the image URI.
     */
    private void fillData(List<SearchResponseGeneral> array, Cursor allContact) {
        // An empty result skips the loop but still reaches the close below.
        if (allContact != null && allContact.getCount() > 0) {
            allContact.moveToFirst();
            while (!allContact.isAfterLast()) {
                SearchResponseGeneral item = new SearchResponseGeneral();
                item.setId(allContact.getString(1));
                item.setFirstName(allContact.getString(3));
                item.setLastName(allContact.getString(4));
                item.setName(allContact.getString(6));
                item.setType(allContact.getString(7));
                item.setIsContact(allContact.getString(11));
                String avatarImageURI = allContact.getString(12);
                item.setImageURI(avatarImageURI);
                item.setThumbnailImageURI(item.getImageURI());
                item.setStatusTypeName(allContact.getString(14));
                item.setStatusMsg(allContact.getString(42));
                item.setOrganizationName(allContact.getString(80));
                item.setTitle(allContact.getString(5));
                item.setCredentials(allContact.getString(13));
                array.add(item);
                allContact.moveToNext();
            }
        }
        // The cursor is closed here, so callers must not use it afterwards; the isClosed check
        // avoids closing it twice.
        if (allContact != null && !allContact.isClosed()) {
            allContact.close();
        }
    }

    /**
     * Records now as the last fetch without checking the limit, so a canFetchData call within the
     * next 30 seconds returns false.
     */
    public void setLastTime() {
        this.lastDataFetchTime = System.currentTimeMillis();
    }

    /**
     * Returns true and restarts the window only when more than 30 seconds have passed; exactly
     * 30,000 ms is still too soon. After a fetch at 0 ms, a check at 30,001 ms passes, while a
     * check at 20,000 ms fails and leaves the stored time unchanged.
     */
    public boolean canFetchData() {
        long time = System.currentTimeMillis();
        if (time - lastDataFetchTime > DATA_FETCH_TIME_LIMIT) {
            lastDataFetchTime = time;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Loads every stored message whose threadSubject equals title, binding the value as a query
     * argument, and maps fixed column positions onto SecureText; columns 0 and 9 are not read.
     */
    public synchronized List<SecureText> getAllChatingMessages(String title) {
        List<SecureText> array = new ArrayList<SecureText>();
        String commnd_AllChatting;
        SQLiteDatabase mdb = DBHelper.getInstance().openDatabase();
        commnd_AllChatting = "select * from secureTexts where threadSubject=? ";
        // String.valueOf turns a null title into the text "null" instead of passing null.
        Cursor allChatting = mdb.rawQuery(commnd_AllChatting, new String[]{String.valueOf(title)});

        if (allChatting != null) {
            allChatting.moveToFirst();
            while (!allChatting.isAfterLast()) {
                ArrayList<SecureTextAttachments> secureTxtAttachment = new ArrayList<SecureTextAttachments>();
                SecureText sTxt = new SecureText();
                sTxt.setMessage(allChatting.getString(1));
                sTxt.setPriority(allChatting.getString(2));
                sTxt.setType(allChatting.getString(3));
                sTxt.setOwner(allChatting.getString(4));
                sTxt.setExpiration(allChatting.getString(5));
                sTxt.setSource(allChatting.getString(6));
                sTxt.setFrom(allChatting.getString(7));
                sTxt.setTo(allChatting.getString(8));
                sTxt.setUpdated(allChatting.getString(10));
                sTxt.setSecureTextOwnerId(allChatting.getString(11));
                sTxt.setSecureTextId(allChatting.getString(12));
                sTxt.setUniqueId(allChatting.getString(13));
                sTxt.setSent(allChatting.getString(14));
                String scheduled = allChatting.getString(15);
                // A null or empty scheduled value is stored as "", so later code always sees a
                // non-null string.
                if (TextUtils.isEmpty(scheduled)) {
                    scheduled = "";
                }
                sTxt.setScheduled(scheduled);
                sTxt.setNotified(allChatting.getString(16));
                sTxt.setDelivered(allChatting.getString(17));
                sTxt.setRead(allChatting.getString(18));
                sTxt.setToDeleted(allChatting.getString(19));
                sTxt.setFromDeleted(allChatting.getString(20));
                sTxt.setThreadSubject(allChatting.getString(29));
                // Set MCR and Terminated flag from database.
                sTxt.setMcr(allChatting.getString(30));
                sTxt.setTerminated(allChatting.getString(31));
                // Column 21 holds attachment names separated by commas, and each becomes one
                // SecureTextAttachments with only its filename. An empty value still yields one
                // entry with an empty name, because split returns the original string when there
                // is no match.
                String multipleAttachments = allChatting.getString(21);
                String[] attahmentsURI = multipleAttachments.split(",");
                if (attahmentsURI != null && attahmentsURI.length > 0) {
                    for (int j = 0; j < attahmentsURI.length; j++) {
                        SecureTextAttachments stAtt = new SecureTextAttachments();
                        stAtt.setFilename(attahmentsURI[j]);
                        secureTxtAttachment.add(stAtt);
                    }
                }
                sTxt.setSecureTxtAttachment(secureTxtAttachment);
                sTxt.setOtherParty(allChatting.getString(22));
                sTxt.setMetaDataLatitude(allChatting.getString(23));
                sTxt.setMetaDataLongitude(allChatting.getString(24));
                sTxt.setMode(allChatting.getString(25));
                sTxt.setMessageType(allChatting.getString(26));
                sTxt.setExpirationSpan(allChatting.getString(27));
                sTxt.setThreadId(allChatting.getString(28));
				sTxt.setSecureTextReplyId(allChatting.getString(32));
                array.add(sTxt);
                allChatting.moveToNext();
            }
        }
        allChatting.close();
        return array;
    }

    /**
     * Runs getAllContacts on the shared thread pool, so several loads can overlap instead of
     * queueing on AsyncTask's serial default executor.
     */
    public void getAllContactsAsyncTask(IAction handler) {
        (new DGetContactsTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, handler);
    }

    /**
     * Keeps the handler from doInBackground so that onPostExecute, which runs on the main thread,
     * can pass it the result; with a null handler the result is dropped.
     */
    private class DGetContactsTask extends AsyncTask<IAction, Void, List<SearchResponseGeneral>> {
        private IAction mHandler;

        @Override
        protected List<SearchResponseGeneral> doInBackground(IAction... params) {
            this.mHandler = params[0];
            return VSTHelper.this.getAllContacts();
        }

        @Override
        protected void onPostExecute(List<SearchResponseGeneral> searchResponseGenerals) {
            super.onPostExecute(searchResponseGenerals);
            if (mHandler != null) {
                mHandler.doAction(searchResponseGenerals);
            }
        }
    }

    /**
     * Strips the text up to the first ':' from each '|'-separated part and joins the parts again
     * with '|'; "email:a|sms:5|u1" gives "a|5|u1". Null input gives an empty string.
     */
    public String proccessIDs(String parts){
        String IDs="";
        if(parts!=null){
            // The pipe is escaped because split takes a regex.
            String[] ids = parts.split("\\" + "|");
            if(ids!=null){
                StringBuilder sb = new StringBuilder();
                for(int i=0;i<ids.length;i++){
                    sb.append(getId_Sms_Email(ids[i]));
                    if(i<(ids.length-1)){
                        sb.append("|");
                    }
                }
                IDs = sb.toString();
            }
        }
        return IDs;
    }

    /**
     * Copies the member's fields into a new SearchResponseGeneral. A null member gives an empty
     * object rather than null, and the member's image URI goes only into the thumbnail field.
     */
    public SearchResponseGeneral convertStaffGroupToSRG(StaffGroupMember staffGroupMember){
        SearchResponseGeneral srg = new SearchResponseGeneral();
        if(staffGroupMember!=null) {
            srg.setId(staffGroupMember.getId());
            srg.setFirstName(staffGroupMember.getFirstName());
            srg.setLastName(staffGroupMember.getLastName());
            srg.setName(staffGroupMember.getName());
            srg.setThumbnailImageURI(staffGroupMember.getImageUri());
            srg.setOrganizationName(staffGroupMember.getParentOrganization());
            srg.setStatusTypeName(staffGroupMember.getStatusTypeName());
            srg.setType(staffGroupMember.getType());
            srg.setStatusMsg(staffGroupMember.getStatusMessage());
            srg.setAnonymous(staffGroupMember.isAnonymous());
        }
        return srg;
    }

    /**
     * Resolves the contact id through DBHelper.getUserIds and keeps only the first id. When the
     * type is missing or empty, a staff id starting with "group" in any case sets type "Group" and
     * flag "G"; otherwise the type stays unset.
     */
    public SearchResponseGeneral convertContactInfoToSRG(SecureTextContactInfo secureTextContactInfo){
        SearchResponseGeneral srg = new SearchResponseGeneral();
        if(secureTextContactInfo!=null) {
            List<String> ids = DBHelper.getInstance().getUserIds(secureTextContactInfo.getId());
            srg.setId(ids.get(0));
            srg.setFirstName(secureTextContactInfo.getFirstName());
            srg.setLastName(secureTextContactInfo.getLastName());
            srg.setName(secureTextContactInfo.getName());
            srg.setThumbnailImageURI(secureTextContactInfo.getImageURI());
            srg.setStatusTypeName(secureTextContactInfo.getStatusTypeName());
            srg.setStatusMsg(secureTextContactInfo.getStatusMsg());
            String type = secureTextContactInfo.getType();
            if(type == null || type.isEmpty()){
                String staffId = secureTextContactInfo.getStaffId();
                if(staffId!=null && staffId.toLowerCase().startsWith("group")){
                    type = "Group";
                    srg.setType(type);
                    srg.setFlag("G");
                }
            }
            else{
                srg.setType(type);
            }
        }
        return srg;
    }

    /**
     * Uses the group name as both first name and display name; a null group gives an empty object.
     */
    public SearchResponseGeneral convertOrgGroupToSRG(OrganizationalGroup organizationalGroup){
        SearchResponseGeneral srg = new SearchResponseGeneral();
        if(organizationalGroup!=null) {
            srg.setId(organizationalGroup.getGroupId());
            srg.setFirstName(organizationalGroup.getGroupName());
            srg.setName(organizationalGroup.getGroupName());
            srg.setThumbnailImageURI(organizationalGroup.getGroupImageUrl());
            srg.setType(organizationalGroup.getGroupType());
        }
        return srg;
    }

    /***
     * Checks, ignoring case, whether the device manufacturer is Samsung.
     */
    public boolean isSamsungDevice(){
        return Build.MANUFACTURER.equalsIgnoreCase("samsung");
    }

    /***
     * This method will disable any type of suggestions on the given text field for all Samsung devices.
     * @param messages Text field for which suggestions are to be disabled.
     */
    public void disableSuggestionsForSamsungAndNougat(EditText messages){
        // Applies only when isSamsungDevice is true. setInputType replaces the whole input type,
        // so any class or flags set on the field earlier are dropped in favour of no-suggestions
        // plus the visible-password variation.
        if(isSamsungDevice()) {
            messages.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            VSTLogger.i(TAG, "::disableSuggestionsForSamsungAndNougat() disabled suggestions and visible password on keyboard.");
        }
    }

    /**
     * Log tag for the suggestion-disabling method's info message.
     */
    private static final String TAG = "VSTHelper";
}
