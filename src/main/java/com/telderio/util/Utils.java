package com.telderio.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.telderio.DownloadDta;
import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.json.JsonTokens;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.controllers.AppPINController;
import com.telderio.ui.helpers.StaffMapBackUp;
import com.telderio.ui.helpers.StringUtils;
import com.telderio.ui.helpers.VSTDBHelper;
import com.telderio.ui.managers.StartupMgr;
import com.telderio.wrapper.OrganizationalGroup;
import com.telderio.wrapper.SecureText;
import com.telderio.wrapper.SecureTextContactInfo;
import com.telderio.wrapper.SecureTextDetail;
import com.telderio.wrapper.UserContactDetail;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.sqlcipher.database.SQLiteDatabase;

import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by the screens, loaders and services: dialogs, the server selection, the
 * local tables, storing downloaded secure texts, display formatting of names, numbers and dates,
 * images, and the encryption of stored voicemail audio.
 */
public class Utils {

    private static final String TAG = "Utils";

    /**
     * Java system property that, when set and non-empty, names the server address used for
     * <code>JSONServiceURL.BASE_URL</code>, <code>BASE_URL_WEB</code> and <code>BASE_URL_HELP</code>.
     */
    private static final String SERVER_PROPERTY = "telderio.server";

    /**
     * Every preference file the app writes. A device wipe or logout clears each of them
     * (<code>AppPINController.clearAllPreferences</code>). The per-e-mail help files of StartupMgr
     * are named at run time and are not listed.
     */
    public static final String[] SHARE_PREFERANCES = {
            "USER_DETAIL",
            "USERk_DETAIL",
            "OFFLINE_DOCBEAT",
            "USERNAME_DOCBEAT",
            "RULES",
            "Rules",
            "VOICEMAIL_READ",
            "LOAD_DATE",
            "VST_API",
            "QUICK_MESSAGE",
            "DOWNLOAD_FIRSTTIME_CHECK",
            "USER_STATUSES",
            "AVAILABLE",
            "UNAVAILABLE",
            "BUSY",
            "SETTING_FIRSTTIME_CHECK",
            "SETTING_FIRSTTIME_CHECKMAIN",
            "NOTIFICATION_SECURETEXT_MESSAGE",
            "LAST_SECURETEXT_MESSAGE",
            "CLIENT_SETTINGS",
            "VST_PREFERENCES",
            "PreferencesLoginUserInfo",
            "GENERAL_PREF",
            "FCM_DETAILS",
            "EMAILS_REPO"
    };

    /**
     * Number of secure texts of the running download that have been handled by
     * {@link #WriteDataToDB(JSONObject, Context)}. The download resets it before it starts and
     * saves its sync date only when it equals the server's totalItems.
     */
    public static volatile int TOTAL_MSG_WRITE = 0;

    /**
     * Stored voicemail files start with the IV of their cipher, in clear.
     */
    private static final int VOICE_IV_LENGTH = 16;

    /**
     * The transformation Crypto uses; voicemail files are encrypted with Crypto's key.
     */
    private static final String VOICE_TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private Utils() {
    }

    // =======================================
    //         Server
    // =======================================

    /**
     * Points the app at its server. When the Java system property <code>telderio.server</code> is
     * set and non-empty, all three base URLs and the support status URL take its value; then
     * <code>JSONServiceURL.setServer(context)</code> keeps a non-empty BASE_URL, and otherwise
     * picks the environment stored in prefs RULES/Server_Index.
     *
     * @param context the context used to store the selection and send the change broadcast
     */
    public static void setSelectedServer(Context context) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null && server.trim().length() > 0) {
            server = server.trim();
            JSONServiceURL.BASE_URL = server;
            JSONServiceURL.BASE_URL_WEB = server;
            JSONServiceURL.BASE_URL_HELP = server;
            JSONServiceURL.SUPPORT_MSG_URL = server + "/status.json";
            VSTLogger.i(TAG, "::setSelectedServer() server from property " + SERVER_PROPERTY + "=" + server);
        }
        JSONServiceURL.setServer(context);
    }

    /**
     * Returns the index of the stored server environment (prefs RULES/Server_Index), or -1 when
     * none has been stored yet.
     */
    public static int getSelectedServer(Context context) {
        Context ctx = context != null ? context : UtilityClass.getAppContext();
        return ctx.getSharedPreferences("RULES", Context.MODE_PRIVATE).getInt("Server_Index", -1);
    }

    /**
     * Returns the app's version code as text, sent as the User-Agent of some requests.
     */
    public static String getVersionCode(Context context) {
        return String.valueOf(StartupMgr.get().getVersionCode());
    }

    // =======================================
    //         Dialogs
    // =======================================

    /**
     * Tells the user the network is unavailable and offers the Wi-Fi settings.
     */
    public static void alertForWIFISettings(final String title, final String message, final Activity activity) {
        showWifiDialog(title, message, activity, false);
    }

    /**
     * As {@link #alertForWIFISettings(String, String, Activity)}, for screens that cannot work
     * offline: whichever button is chosen, the screen is closed.
     */
    public static void alertForWIFISettingsFinish(final String title, final String message, final Activity activity) {
        showWifiDialog(title, message, activity, true);
    }

    private static void showWifiDialog(final String title, final String message, final Activity activity,
                                       final boolean finishActivity) {
        if (!canShowDialog(activity)) {
            VSTLogger.i(TAG, "::showWifiDialog() no visible activity for: " + message);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!canShowDialog(activity)) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setCancelable(!finishActivity);
                builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        } catch (Exception e) {
                            VSTLogger.e(TAG, "::showWifiDialog() unable to open Wi-Fi settings", e);
                        }
                        if (finishActivity) {
                            activity.finish();
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (finishActivity) {
                            activity.finish();
                        }
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Tells the user the server could not handle the request.
     */
    public static void alertForServerError(final String title, final String message, final Activity activity) {
        showMessageDialog(title, message, activity, false);
    }

    /**
     * Shows a message with an OK button.
     */
    public static void alertDialog(final String message, final Activity activity) {
        showMessageDialog(null, message, activity, false);
    }

    /**
     * Shows a message with an OK button that also closes the screen.
     */
    public static void alertDialogFinish(final String message, final Activity activity) {
        showMessageDialog(null, message, activity, true);
    }

    private static void showMessageDialog(final String title, final String message, final Activity activity,
                                          final boolean finishActivity) {
        if (!canShowDialog(activity)) {
            VSTLogger.i(TAG, "::showMessageDialog() no visible activity for: " + message);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!canShowDialog(activity)) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                if (!TextUtils.isEmpty(title)) {
                    builder.setTitle(title);
                }
                builder.setMessage(message);
                builder.setCancelable(!finishActivity);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (finishActivity) {
                            activity.finish();
                        }
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Shows a dialog with the given title (none when null), message and two buttons.
     */
    public static void customDialog(final String title, final String message,
                                    final String positiveLabel, final DialogInterface.OnClickListener positiveListener,
                                    final String negativeLabel, final DialogInterface.OnClickListener negativeListener,
                                    final Activity activity) {
        if (!canShowDialog(activity)) {
            VSTLogger.i(TAG, "::customDialog() no visible activity for: " + message);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!canShowDialog(activity)) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                if (!TextUtils.isEmpty(title)) {
                    builder.setTitle(title);
                }
                builder.setMessage(message);
                builder.setPositiveButton(positiveLabel, positiveListener);
                builder.setNegativeButton(negativeLabel, negativeListener);
                builder.show();
            }
        });
    }

    private static boolean canShowDialog(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    // =======================================
    //         App state
    // =======================================

    /**
     * Records the moment the user was last seen on a screen, from which the PIN lock measures
     * inactivity. Only counts once the user is logged in (mode 22), as the screens' own onPause
     * does.
     */
    public static void saveTimeOnStop(Activity activity) {
        if (activity != null && StartupMgr.get().getMode() == 22) {
            AppPINController.get().onPause(activity);
        }
    }

    /**
     * Stores the user's status message and status type id (1 available, 2 unavailable, 3 busy) in
     * prefs USER_STATUSES and USER_DETAIL.
     */
    public static void saveUserStatus(Activity activity, String statusMessage, String statusTypeId) {
        VSTPrefMgr prefMgr = new VSTPrefMgr();
        prefMgr.setUserStatusPreferences(activity, "StatusMessage", statusMessage);
        prefMgr.setUserStatusPreferences(activity, "StatusTypeId", statusTypeId);

        Context context = activity != null ? activity : UtilityClass.getAppContext();
        context.getSharedPreferences("USER_DETAIL", Context.MODE_MULTI_PROCESS).edit()
                .putString("StatusMessage", statusMessage)
                .putString("StatusTypeId", statusTypeId)
                .apply();
    }

    /**
     * True while the secure-text download service (DownloadDta) is running.
     */
    @SuppressWarnings("deprecation")
    public static boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) UtilityClass.getAppContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
            if (services != null) {
                for (ActivityManager.RunningServiceInfo service : services) {
                    if (DownloadDta.class.getName().equals(service.service.getClassName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when the app is exempt from battery optimisation.
     */
    public static boolean isAppWhitelisted() {
        Context context = UtilityClass.getAppContext();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /**
     * Returns the notification sound to play as a URI string: a stored URI is returned as it is,
     * and a tone name is taken as one of the app's raw resources.
     */
    public static String getSelectedSound(Context context, String sound) {
        if (sound.contains("://")) {
            return sound;
        }
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/raw/" + sound;
    }

    // =======================================
    //         Database
    // =======================================

    /**
     * Creates the app's tables that do not exist yet, on the given database (which may be the one
     * DBHelper.onCreate is building). A closed database is reopened through the helper.
     *
     * @param db             the database
     * @param dbHelper       the helper that opened it
     * @param closeDatabase  whether to close the helper's database afterwards
     * @return true when every table exists
     */
    public static boolean checkDb_CreateTable(SQLiteDatabase db, DBHelper dbHelper, boolean closeDatabase) {
        if (db == null || !db.isOpen()) {
            db = dbHelper.openDatabase();
        }
        if (db == null) {
            VSTLogger.e(TAG, "::checkDb_CreateTable() no database.");
            return false;
        }

        String[] queries = {
                DBQueries.NEW_ALL_CONTACT_TABLE_QUERY,
                DBQueries.CONTACT_ORGANIZATION_GROUP_TABLE_QUERY,
                DBQueries.ORGANIZATION_SUB_GROUP_TABLE_QUERY,
                DBQueries.STAFF_MAP_QUERY,
                DBQueries.SECURE_TEXTS_QUERY,
                DBQueries.ORGANIZATION_GROUP_QUERY,
                DBQueries.CONTACT_ADDRESSES_QUERY,
                DBQueries.VOICE_TABLE_QUERY,
                DBQueries.CREATE_TABLE_EXTERNAL_USER_INFO,
                DBQueries.CREATE_TABLE_ORG_RULES,
                DBQueries.CREATE_TABLE_DIRECTORY_GROUPS,
                DBQueries.CREATE_TABLE_DIRECTORY_CONTEXT,
                // Matched contacts are only ever deleted by id (DBHelper.removeFromMatchContact).
                "CREATE TABLE IF NOT EXISTS " + JsonTokens.MATCH_TABLE
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT UNIQUE)"
        };

        boolean created = true;
        for (String query : queries) {
            try {
                db.execSQL(query);
            } catch (Exception e) {
                created = false;
                VSTLogger.e(TAG, "::checkDb_CreateTable() failed: " + query, e);
            }
        }

        if (closeDatabase) {
            dbHelper.closeDatabase();
        }
        return created;
    }

    /**
     * Stores one page of the secure-text download (a reply holding "texts") in the secureTexts
     * table, inserting new texts and updating known ones by uniqueId, and records their
     * participants in StaffMap. Adds the page's handled texts to {@link #TOTAL_MSG_WRITE}; texts
     * the parser drops for having neither text nor attachments count as handled.
     *
     * @param json    the server reply
     * @param context the context
     */
    public static synchronized void WriteDataToDB(JSONObject json, Context context) {
        if (json == null) {
            return;
        }
        SQLiteDatabase.loadLibs(context != null ? context : UtilityClass.getAppContext());

        SecureTextDetail detail = new JSONParse().getSecureText(json);
        ArrayList<SecureText> texts = detail != null ? detail.getSecureTxt() : null;
        if (texts == null) {
            VSTLogger.i(TAG, "::WriteDataToDB() no secure texts in the reply.");
            return;
        }

        int itemCount = texts.size();
        try {
            JSONArray items = json.getJSONObject(JsonTokens.SECURETEXT).getJSONArray(JsonTokens.SECURETEXT_ITEMARRAY);
            itemCount = items.length();
        } catch (JSONException e) {
            VSTLogger.e(TAG, "::WriteDataToDB() no item array", e);
        }

        DBHelper dbHelper = DBHelper.getDatabaseObj();
        SQLiteDatabase db = dbHelper.openDatabase();
        int handled = 0;
        try {
            checkDb_CreateTable(db, dbHelper, false);
            for (SecureText secureText : texts) {
                try {
                    if (dbHelper.checkSecureIdPresentStatus(secureText)) {
                        DBQueries.updateTableRowD(dbHelper, secureText);
                    } else {
                        ContentValues values = DBQueries.insertSecureTextQueryWithAttchment(secureText,
                                new ArrayList<String>(), "SEND");
                        dbHelper.dbCreateInsertBind(values, "secureTexts");
                    }
                    VSTDBHelper.get().doStaffMap(secureText, dbHelper, db);
                    handled++;
                } catch (Exception e) {
                    VSTLogger.e(TAG, "::WriteDataToDB() failed to store uniqueId=" + secureText.getUniqueId(), e);
                }
            }
        } finally {
            dbHelper.closeDatabase();
        }

        TOTAL_MSG_WRITE += handled + Math.max(0, itemCount - texts.size());
        VSTLogger.i(TAG, "::WriteDataToDB() stored=" + handled + " items=" + itemCount
                + " TOTAL_MSG_WRITE=" + TOTAL_MSG_WRITE);
    }

    /**
     * Returns the start of the message retention period (see
     * <code>DateUtil.getSecureTextsTime()</code>) as a quoted SQL literal, to compare with the
     * created and sentDate columns.
     */
    public static String getMessageDownloadTime() {
        return "'" + DateUtil.getSecureTextsTime() + "'";
    }

    /**
     * Returns the header of a multi-party conversation: the names of its participants other than
     * the owner, separated by ", ".
     *
     * @param otherParty the conversation's party, e.g. "multi:12|34|sms:5551234567"
     * @param owner      the staff id of the logged-in user
     * @param dbHelper   the database helper
     */
    public static String getmultiHeaderNames(String otherParty, String owner, DBHelper dbHelper) {
        if (TextUtils.isEmpty(otherParty)) {
            return "";
        }
        if (dbHelper == null) {
            dbHelper = DBHelper.getDatabaseObj();
        }

        Vector<String> names = new Vector<String>();
        for (String id : dbHelper.getUserIds(otherParty)) {
            id = id.trim();
            if (id.length() == 0 || id.equals(owner)) {
                continue;
            }
            String name;
            if (id.startsWith("sms")) {
                name = getDisplaySmsContactName(id);
            } else if (id.startsWith("email")) {
                name = getDisplayEmail(id);
            } else if (id.startsWith("group")) {
                name = dbHelper.getOrganizationGroupName(id.substring(id.indexOf(":") + 1)).trim();
            } else {
                SecureTextContactInfo info = dbHelper.getStaffMapDetails(id);
                name = StringUtils.getContactUserFullName(info.getFirstName(), info.getLastName(),
                        info.getTitle(), info.getCredentials()).trim();
                if (name.length() == 0) {
                    name = StaffMapBackUp.get().getStaffName(id, 0);
                }
            }
            if (!TextUtils.isEmpty(name) && !names.contains(name)) {
                names.add(name);
            }
        }
        return VectorUtil.getString(names);
    }

    // =======================================
    //         Organizations and contacts
    // =======================================

    /**
     * True for a top-level organization: group type "0" without a parent group.
     */
    public static boolean isParentOrganization(OrganizationalGroup group) {
        if (group == null) {
            return false;
        }
        String parentId = group.getParentGroupId();
        return "0".equals(trim(group.getGroupType()))
                && (TextUtils.isEmpty(parentId) || "0".equals(parentId.trim()));
    }

    /**
     * Returns the names of the parent organizations in the list, separated by ", ".
     */
    public static String getParentOrganizationNames(List<OrganizationalGroup> groups) {
        Vector<String> names = new Vector<String>();
        if (groups != null) {
            for (OrganizationalGroup group : groups) {
                if (isParentOrganization(group)) {
                    addName(names, group.getGroupName());
                }
            }
        }
        return VectorUtil.getString(names);
    }

    /**
     * Returns the parent organizations of all the contact's groups, separated by ", ". A group
     * that is not a parent organization is followed up its parentGroupId chain in the
     * OrganizationGroup table. Reads the database: call it off the main thread.
     */
    public static String getAllParentOrgnizationNames(UserContactDetail contactDetail) {
        Vector<String> names = new Vector<String>();
        if (contactDetail == null || contactDetail.getOrganizationalGroups() == null) {
            return "";
        }
        DBHelper dbHelper = DBHelper.getInstance();
        for (OrganizationalGroup group : contactDetail.getOrganizationalGroups()) {
            OrganizationalGroup current = group;
            // The depth guard stops on a parent chain that loops.
            for (int depth = 0; current != null && !isParentOrganization(current) && depth < 10; depth++) {
                String parentId = trim(current.getParentGroupId());
                if (parentId.length() == 0 || "0".equals(parentId)) {
                    current = null;
                } else {
                    current = dbHelper.getOrganizationGroup(parentId);
                    if (TextUtils.isEmpty(current.getGroupId())) {
                        current = null;
                    }
                }
            }
            if (current != null && isParentOrganization(current)) {
                addName(names, current.getGroupName());
            }
        }
        return VectorUtil.getString(names);
    }

    private static void addName(Vector<String> names, String name) {
        if (StringUtils.isNotEmpty(name) && !names.contains(name.trim())) {
            names.add(name.trim());
        }
    }

    /**
     * Returns "Title First Last, Credentials", leaving out empty parts.
     */
    public static String getCompleteContactName(String title, String firstName, String lastName, String credentials) {
        return StringUtils.getContactUserFullName(firstName, lastName, title, credentials).trim();
    }

    /**
     * Returns the presence code drawn around a photo: 1 available, 3 busy, 4 group, 2 anything
     * else.
     *
     * @param statusTypeName the status, e.g. "Available"
     * @param type           the contact type; a group type gives 4
     */
    public static int getStatusTypeId(String statusTypeName, String type) {
        if (isContactGroup(type)) {
            return 4;
        }
        if (statusTypeName != null) {
            if (statusTypeName.equalsIgnoreCase("available")) {
                return 1;
            } else if (statusTypeName.equalsIgnoreCase("busy")) {
                return 3;
            } else if (statusTypeName.contains("Group")) {
                return 4;
            }
        }
        return 2;
    }

    /**
     * True for any group contact type (InternalGroup, OrganizationalGroup, ExternalGroup ...).
     */
    public static boolean isContactGroup(String type) {
        return type != null && type.toLowerCase(Locale.ENGLISH).contains("group");
    }

    /**
     * True for the ExternalGroup contact type.
     */
    public static boolean isContactExternalGroup(String type) {
        return JsonTokens.CONTACT_TYPE_EXTERNAL_GROUP.equalsIgnoreCase(type);
    }

    /**
     * Returns the array's values as strings.
     */
    public static String[] convertJsonArrayToStringArray(JSONArray array) {
        if (array == null) {
            return new String[0];
        }
        String[] values = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            values[i] = array.optString(i);
        }
        return values;
    }

    /**
     * Returns the map's entries ordered by their values' natural order, in a LinkedHashMap so the
     * order is kept when iterating.
     */
    public static <K, V extends Comparable<? super V>> HashMap<K, V> sortByValues(Map<K, V> map) {
        List<Map.Entry<K, V>> entries = new ArrayList<Map.Entry<K, V>>(map.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<K, V>>() {
            @Override
            public int compare(Map.Entry<K, V> first, Map.Entry<K, V> second) {
                return first.getValue().compareTo(second.getValue());
            }
        });
        LinkedHashMap<K, V> sorted = new LinkedHashMap<K, V>();
        for (Map.Entry<K, V> entry : entries) {
            sorted.put(entry.getKey(), entry.getValue());
        }
        return sorted;
    }

    // =======================================
    //         Display formatting
    // =======================================

    /**
     * Formats a phone number the US way, "(555) 123-4567". A number that cannot be read as a US
     * number is returned as it is; null, "" and "null" give "".
     */
    public static String convertToUSPhoneNumberFormat(String number) {
        if (number == null) {
            return "";
        }
        String trimmed = number.trim();
        if (trimmed.length() == 0 || trimmed.equalsIgnoreCase("null")) {
            return "";
        }
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(trimmed, "US");
            if (phoneNumber.getCountryCode() == 1) {
                return phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            }
            return phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (NumberParseException e) {
            VSTLogger.i(TAG, "::convertToUSPhoneNumberFormat() not a phone number: " + trimmed);
            return trimmed;
        }
    }

    /**
     * Returns the number of an "sms:5551234567" party, US formatted.
     */
    public static String getDisplaySmsContactName(String smsId) {
        return convertToUSPhoneNumberFormat(stripPrefix(smsId));
    }

    /**
     * Returns the address of an "email:name@host" party.
     */
    public static String getDisplayEmail(String emailId) {
        return stripPrefix(emailId);
    }

    private static String stripPrefix(String id) {
        if (id == null) {
            return "";
        }
        return id.substring(id.indexOf(":") + 1).trim();
    }

    /**
     * Returns the list time of a message: the time for today ("3:05 PM"), "Yesterday", or the
     * date ("5/1/24"). An unreadable timestamp gives "".
     *
     * @param timestamp an ISO 8601 time, e.g. "2024-05-01T15:05:00Z"
     */
    public static String getDisplayDate(String timestamp) {
        Date date = parseDate(timestamp);
        if (date == null) {
            return "";
        }
        if (DateUtil.isToday(date)) {
            return DateUtil.formatShortTime(date);
        }
        if (DateUtil.isToday(new Date(date.getTime() + 24L * 60 * 60 * 1000))) {
            return "Yesterday";
        }
        return DateUtil.formatShortDate(date);
    }

    /**
     * Returns the time of a chat bubble: the time for today, otherwise date and time
     * ("5/1/24 3:05 PM"). An unreadable timestamp gives "".
     */
    public static String getDisplayDateTime(String timestamp) {
        Date date = parseDate(timestamp);
        if (date == null) {
            return "";
        }
        if (DateUtil.isToday(date)) {
            return DateUtil.formatShortTime(date);
        }
        return DateUtil.formatShortDate(date) + " " + DateUtil.formatShortTime(date);
    }

    private static Date parseDate(String timestamp) {
        if (!StringUtils.isNotEmpty(timestamp)) {
            return null;
        }
        try {
            return ISODateTimeFormat.dateTimeParser().parseDateTime(timestamp.trim()).toDate();
        } catch (IllegalArgumentException e) {
            VSTLogger.e(TAG, "::parseDate() unreadable time: " + timestamp);
            return null;
        }
    }

    /**
     * Formats a duration in seconds as "mm:ss" ("h:mm:ss" from one hour). Returns null when the
     * value is empty or not a number.
     */
    public static String getTimeFromSeconds(String seconds) {
        if (!StringUtils.isNotEmpty(seconds)) {
            return null;
        }
        long total;
        try {
            total = Math.round(Double.parseDouble(seconds.trim()));
        } catch (NumberFormatException e) {
            VSTLogger.e(TAG, "::getTimeFromSeconds() not a number: " + seconds);
            return null;
        }
        if (total < 0) {
            return null;
        }
        long hours = total / 3600;
        long minutes = (total % 3600) / 60;
        long secs = total % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    /**
     * True while the expiration lies in the future.
     */
    public static boolean isExpiration(Date expiration) {
        return expiration != null && expiration.getTime() > System.currentTimeMillis();
    }

    /**
     * Returns the time left until an expiration ("yyyy-MM-dd'T'HH:mm:ss'Z'", UTC) in
     * milliseconds, as the expiry countdown timer takes it; 0 once it has passed or when it cannot
     * be read.
     */
    public static long getTodayTimeinSeconds(String expiration) {
        Date date = DateUtil.parseXmlDateTime_UTC(expiration);
        if (date == null) {
            date = parseDate(expiration);
        }
        if (date == null) {
            return 0;
        }
        return Math.max(0, date.getTime() - System.currentTimeMillis());
    }

    /**
     * True when the text has a message or at least one attachment.
     */
    public static boolean isMessageNotEmpty(SecureText secureText) {
        if (secureText == null) {
            return false;
        }
        return StringUtils.isNotEmpty(secureText.getMessage())
                || (secureText.getSecureTxtAttachment() != null && !secureText.getSecureTxtAttachment().isEmpty());
    }

    // =======================================
    //         Images and streams
    // =======================================

    /**
     * Returns the bitmap rotated (and mirrored where needed) upright. The value is either an
     * EXIF orientation (0 to 8, ExifInterface.ORIENTATION_*) or an angle in degrees (90, 180,
     * 270); the two ranges do not overlap.
     */
    public static Bitmap RotateBitmap(Bitmap source, int orientation) {
        if (source == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        if (orientation >= ExifInterface.ORIENTATION_UNDEFINED && orientation <= ExifInterface.ORIENTATION_ROTATE_270) {
            switch (orientation) {
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    matrix.setScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.setRotate(180);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    matrix.setRotate(180);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    matrix.setRotate(90);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.setRotate(90);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    matrix.setRotate(-90);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.setRotate(-90);
                    break;
                default:
                    return source;
            }
        } else {
            matrix.setRotate(orientation);
        }
        try {
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            VSTLogger.e(TAG, "::RotateBitmap() out of memory", e);
            return source;
        }
    }

    /**
     * Returns the power-of-two sample size that decodes an image of the measured size
     * (<code>options.outWidth/outHeight</code>) to at least the requested size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Copies the input to the output; neither is closed.
     */
    public static void CopyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
        }
        output.flush();
    }

    // =======================================
    //         Encryption
    // =======================================

    /**
     * Initializes Crypto for this process, unless already done. The user's PIN (prefs
     * OFFLINE_DOCBEAT) is the password; Crypto adds a random salt.
     */
    public static synchronized void initializeCrypto() {
        if (Crypto.isInitialized()) {
            return;
        }
        SharedPreferences offline = UtilityClass.getAppContext()
                .getSharedPreferences("OFFLINE_DOCBEAT", Context.MODE_MULTI_PROCESS);
        String password = offline.getString("USER_DOCBEAT_PIN", "");
        if (TextUtils.isEmpty(password)) {
            password = UUID.randomUUID().toString();
        }
        Crypto.initialize(password);
        VSTLogger.i(TAG, "::initializeCrypto() initialized=" + Crypto.isInitialized());
    }

    /**
     * Returns a cipher that encrypts a downloaded voicemail with Crypto's key and transformation
     * and a fresh IV, or null when Crypto cannot be initialized.
     */
    public static Cipher initEcipher() {
        initializeCrypto();
        if (!Crypto.isInitialized()) {
            VSTLogger.e(TAG, "::initEcipher() Crypto is not initialized.");
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(VOICE_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Crypto.getCipherKey().getKey(), "AES"));
            return cipher;
        } catch (GeneralSecurityException e) {
            VSTLogger.e(TAG, "::initEcipher()", e);
            return null;
        }
    }

    /**
     * Writes the input encrypted with the cipher from {@link #initEcipher()} to the output: the
     * cipher's IV, then the encrypted bytes. Neither stream is closed.
     */
    public static void encrypt(InputStream input, OutputStream output, Cipher ecipher) throws IOException {
        if (ecipher == null || ecipher.getIV() == null || ecipher.getIV().length != VOICE_IV_LENGTH) {
            throw new IOException("No voicemail cipher");
        }
        output.write(ecipher.getIV());
        byte[] buffer = new byte[8192];
        int count;
        while ((count = input.read(buffer)) != -1) {
            byte[] encrypted = ecipher.update(buffer, 0, count);
            if (encrypted != null) {
                output.write(encrypted);
            }
        }
        try {
            output.write(ecipher.doFinal());
        } catch (GeneralSecurityException e) {
            throw new IOException("Unable to encrypt voicemail", e);
        }
        output.flush();
    }

    /**
     * Decrypts a voicemail stored by {@link #encrypt(InputStream, OutputStream, Cipher)} to the
     * output, then closes both streams. Returns false when the file cannot be decrypted, e.g. it
     * was stored under an earlier process's key.
     */
    public static boolean decrypt(InputStream input, OutputStream output) {
        try {
            initializeCrypto();
            if (!Crypto.isInitialized()) {
                VSTLogger.e(TAG, "::decrypt() Crypto is not initialized.");
                return false;
            }
            byte[] iv = new byte[VOICE_IV_LENGTH];
            int read = 0;
            while (read < iv.length) {
                int count = input.read(iv, read, iv.length - read);
                if (count == -1) {
                    VSTLogger.e(TAG, "::decrypt() the file is too short.");
                    return false;
                }
                read += count;
            }
            Cipher cipher = Cipher.getInstance(VOICE_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Crypto.getCipherKey().getKey(), "AES"),
                    new IvParameterSpec(iv));
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                byte[] decrypted = cipher.update(buffer, 0, count);
                if (decrypted != null) {
                    output.write(decrypted);
                }
            }
            output.write(cipher.doFinal());
            output.flush();
            return true;
        } catch (IOException | GeneralSecurityException e) {
            VSTLogger.e(TAG, "::decrypt() unable to decrypt the voicemail", e);
            return false;
        } finally {
            closeQuietly(input);
            closeQuietly(output);
        }
    }

    public static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                VSTLogger.e(TAG, "::closeQuietly()", e);
            }
        }
    }

    private static String trim(String value) {
        return value == null ? "" : value.trim();
    }
}
