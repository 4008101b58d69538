/*
 * Builds the SQLite schema strings, the ContentValues rows and the raw SQL query strings that the
 * app's local store uses for contacts, organization groups, staff lookups, secure texts, voice
 * messages, external user info, rules and directory groups. Every member is static and holds no
 * state: mapper methods turn a wrapper object such as a contact, group or message into
 * ContentValues whose keys match the CREATE TABLE column names, and query methods return a String
 * for a DBHelper to run. Only updateTableRowD calls into a database, handing its values to
 * DBHelper.dbCreateUpdateBind. Column names come either from JsonTokens constants or from
 * literals, and both spellings must stay equal. Values placed inside quoted literals pass through
 * escapeQuotes, while many ids and lists are spliced in raw and must already be valid SQL text.
 */
package com.telderio.util;

import android.content.ContentValues;
import android.util.Log;

import com.telderio.json.JSONServiceURL;
import com.telderio.json.JsonTokens;
import com.telderio.ui.helpers.StringUtils;
import com.telderio.wrapper.ExternalUserInfo;
import com.telderio.wrapper.OrganizationRule;
import com.telderio.wrapper.OrganizationalGroup;
import com.telderio.wrapper.SearchResponseGeneral;
import com.telderio.wrapper.SecureText;
import com.telderio.wrapper.SecureTextAttachments;
import com.telderio.wrapper.SecureTextContactInfo;
import com.telderio.wrapper.Specialties;
import com.telderio.wrapper.StaffGroupMember;
import com.telderio.wrapper.UserContactDetail;
import com.telderio.wrapper.VoiceMessage;

import java.util.ArrayList;
import java.util.Calendar;

import org.codehaus.jackson.map.util.ISO8601Utils;

public class DBQueries {

    public static final String TAG = "DBQueries";
    /**
     * ******************************************** TABLE ALL CONTACT
     * *********************************
     */
    static final String NEW_ALL_CONTACT_TABLE_QUERY = "CREATE TABLE IF NOT EXISTS AllContact ("
            + "Contact_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
            "id TEXT UNIQUE," +
            "uniqueId TEXT," +
            "firstName TEXT," +
            "lastName TEXT," +
            "title TEXT," + "name TEXT,"
            + "type TEXT,"
            + "phone TEXT,"
            + "fax TEXT,"
            + "locationDateTime TEXT,"
            + JsonTokens.IS_CONTACT + " TEXT,"
            + " thumbnailImageURI TEXT,"
            + "credentials TEXT,"
            + "statusTypeName TEXT,"
            + "specialtyAmaCode TEXT,"
            + "specialtyName TEXT, "
            + JsonTokens.DOCBEATUSER + " TEXT, "
            + "directoryDetail_type TEXT, "
            + JsonTokens.NETWORKNUMBER + " TEXT, "
            + JsonTokens.COVERINGPHY_PHYSICIAN_ZIP + " TEXT, "
            + JsonTokens.COVERINGPHY_PHYSICIAN_LASTNAME + " TEXT, "
            + JsonTokens.COVERINGPHY_PHYSICIAN_PHONE + " TEXT, "
            + JsonTokens.COVERINGPHY_PHYSICIAN_STATE + " TEXT, "
            + JsonTokens.COVERINGPHY_PHYSICIAN_ADDRESS1 + " TEXT, "
            + JsonTokens.COVERINGPHY_PHYSICIAN_TYPE + " TEXT, "
            + JsonTokens.COVERINGPHY_PHYSICIAN_STATUSTYPENAME + " TEXT, "
            + JsonTokens.COVERINGPHY_PHYSICIAN_DOCBEATNUMBER + " TEXT, "
            + JsonTokens.COVERINGPHY_PHYSICIAN_STATUSMESSAGE + " TEXT, "
            + JsonTokens.COVERINGPHY_PHYSICIAN_CITY + " TEXT, "
            + JsonTokens.COVERINGPHY_PHYSICIAN_SPECILITYNAME + " TEXT, "
            + JsonTokens.COVERINGPHY_PHYSICIAN_LOCATIONDATETIME + " TEXT, "
            + JsonTokens.COVERINGPHY_PHYSICIAN_UNIQUEID + " TEXT, "
            + JsonTokens.COVERINGPHY_PHYSICIAN_ID + " TEXT, "
            + JsonTokens.COVERINGPHY_PHYSICIAN_SPECILITYAMACODE + " TEXT, "
            + JsonTokens.COVERINGPHY_PHYSICIAN_NAME + " TEXT, "
            + JsonTokens.COVERINGPHY_PHYSICIAN_THUMBURL + " TEXT, "
            + JsonTokens.COVERINGPHY_PHYSICIAN_LONGITUDE + " TEXT, "
            + JsonTokens.COVERINGPHY_PHYSICIAN_LATITUDE + " TEXT, "
            + JsonTokens.COVERINGPHY_PHYSICIAN_FIRSTNAME + " TEXT, "
            + JsonTokens.STATUSNAME + " TEXT, "
            + JsonTokens.STATUSTYPEID + " TEXT, "
            + "statusMessage TEXT, "
            + "directory_publicKey TEXT, "
            + "directory_Type TEXT, "
            + "primaryOfficeZip TEXT, "
            + "primaryOfficeStreet1 TEXT, "
            + "primaryOfficeLon TEXT, "
            + "primaryOfficeName TEXT, "
            + "primaryOfficeState TEXT, "
            + "primaryOfficePlaceDiscrim TEXT, "
            + "primaryOfficeLat TEXT, "
            + "primaryOfficeCity TEXT, "
            + JsonTokens.FAXNUMBER + " TEXT, "
            + JsonTokens.PAGERNUMBER + " TEXT, "
            + JsonTokens.OFFICENUMBER + " TEXT, "
            + JsonTokens.OTHERPHONE1 + " TEXT, "
            + JsonTokens.OTHERPHONE2 + " TEXT, "
            + JsonTokens.CELLNUMBER + " TEXT, "
            + JsonTokens.HOMEPHONE + " TEXT, "
            + JsonTokens.PRIMARYEMAIL + " TEXT, "
            + JsonTokens.SECONDARYEMAIL + " TEXT, "
            + JsonTokens.SECONDARYOFFICE + " TEXT, "
            + JsonTokens.NPID + " TEXT, " + "directory_title TEXT, "
            + JsonTokens.DESCRIPTION + " TEXT, "
            + JsonTokens.INTERNSHIP + " TEXT, "
            + JsonTokens.STAFFDISCRIM + " TEXT, "
            + JsonTokens.TYPEFORDISPLAY + " TEXT, "
            + JsonTokens.MIDDLENAME + " TEXT, "
            + JsonTokens.FELLOWSHIP + " TEXT, "
            + JsonTokens.INFOVERIFIED + " TEXT, "
            + JsonTokens.WEBSITE + " TEXT, "
            + JsonTokens.NICKNAME + " TEXT, "
            + JsonTokens.RESIDENCY + " TEXT, "
            + JsonTokens.BOARDCERTIFICATION + " TEXT, "
            + JsonTokens.MAIDENNAME + " TEXT, "
            + JsonTokens.MEDICALSCHOOL + " TEXT, "
            + JsonTokens.PRACTICE_DESCRIPTION + " TEXT, "
            + "allContact_Flag TEXT, "
            + "organizationNames TEXT, "
            + "jobTitle TEXT, "
            + "isFavorite TEXT, "
            + "primaryOfficeStreet2 TEXT " + ");";

    /**
     * Join rows linking a contact id to a group id. The UNIQUE(id, groupId) ON CONFLICT IGNORE
     * clause turns a repeated pair into a silent no-op: inserting contact 7 into group 3 twice
     * leaves one row and raises no error, so callers can insert without checking first.
     * contact_Flag is filled by insertContactOrganizationGroup and left NULL by
     * insertIfNotExistsIntoContactOrgGroupTable.
     */
    static final String CONTACT_ORGANIZATION_GROUP_TABLE_QUERY = "CREATE TABLE IF NOT EXISTS contactOrganizationGroup ("
            + "contactOrganizationGroup_Id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "id TEXT,"
            + "groupId TEXT,"
            + "contact_Flag TEXT, UNIQUE(id, groupId) ON CONFLICT IGNORE );";

    /**
     * Sub-group rows that updateOrganizationSubGroup and getOrgIdFromOrgSubGroup address by the
     * pair (id, groupId). The schema has no UNIQUE clause, so inserting the same pair again adds a
     * second row; the lookup by pair is what tells a caller whether a row is already present.
     */
    static final String ORGANIZATION_SUB_GROUP_TABLE_QUERY = "CREATE TABLE IF NOT EXISTS OrganizationSubGroup ("
            + "OrganizationSubGroup_Id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "id TEXT,"
            + "showIcon TEXT,"
            + "iconPath TEXT,"
            + "name TEXT,"
            + "groupId TEXT);";

    /**
     * One row per staffId, enforced by UNIQUE(staffId); a second plain insert of the same staffId
     * fails unless a conflict strategy is given. userName is declared INTEGER but receives names:
     * SQLite's integer affinity only converts text that looks like a number, so a name is stored
     * unchanged as text.
     */
    static final String STAFF_MAP_QUERY = "CREATE TABLE IF NOT EXISTS StaffMap ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "staffId TEXT,"
            + "publicKey TEXT,"
            + "title TEXT,"
            + "profileId TEXT,"
            + "type TEXT,"
            + "userName INTEGER,"
            + "credentials TEXT," + "firstName TEXT," + "lastName TEXT," + "photoAvailable TEXT,"
            + "imageURI TEXT,"
            + "staffDiscrim TEXT,"
            + "nickname TEXT,"
            + "middleName TEXT,"
            + "userPresence TEXT, "
            + "maidenName TEXT, " + "UNIQUE(staffId));";

    /**
     * Local store of secure texts. Most column names come from JsonTokens constants, yet many
     * queries below name the same columns as literals (uniqueId, read, delivered, otherParty,
     * threadID, secure_to, secure_from, offline_mode, attachments, expiration), so each constant's
     * value and those literals must stay equal. The SECURETEXT_ID and SECURETEXT_UNIQUEID columns
     * are each UNIQUE, so a message can be stored only once under either key. State columns such
     * as read and delivered are TEXT, and the queries treat both '' and the four-letter text
     * 'null' as unset.
     */
    static final String SECURE_TEXTS_QUERY = "CREATE TABLE IF NOT EXISTS secureTexts ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + JsonTokens.SECURETEXT_MESSAGE + " TEXT,"
            + JsonTokens.SECURETEXT_PRIORITY + " TEXT,"
            + JsonTokens.SECURETEXT_TYPE + " INTEGER,"
            + JsonTokens.SECURETEXT_OWNER + " TEXT,"
            + JsonTokens.SECURETEXT_EXPIRATION + " TEXT,"
            + JsonTokens.SECURETEXT_SOURCE + " TEXT,"
            + JsonTokens.SECURE_TEXT_FROM + " TEXT,"
            + JsonTokens.SECURE_TEXT_TO + " TEXT,"
            + JsonTokens.SECURETEXT_CREATED + " TEXT,"
            + JsonTokens.SECURETEXT_UPDATED + " TEXT,"
            + JsonTokens.SECURETEXT_OWNERID + " INTEGER,"
            + JsonTokens.SECURETEXT_ID + " INTEGER UNIQUE,"
            + JsonTokens.SECURETEXT_UNIQUEID + " TEXT UNIQUE,"
            + JsonTokens.SECURETEXT_SENT + " TEXT,"
            + JsonTokens.SECURETEXT_SCHEDULED + " TEXT,"
            + JsonTokens.SECURETEXT_NOTIFIED + " TEXT,"
            + JsonTokens.SECURETEXT_DELIVERED + " TEXT,"
            + JsonTokens.SECURETEXT_READ + " TEXT,"
            + JsonTokens.SECURETEXT_TODELETED + " TEXT,"
            + JsonTokens.SECURETEXT_FROMDELETED + " TEXT,"
            + JsonTokens.SECURETEXT_ATTACHMENTS_ARR + " TEXT,"
            + JsonTokens.SECURETEXT_OTHERPARTY + " TEXT,"
            + JsonTokens.SECURETEXT_LATITUDE + " TEXT,"
            + JsonTokens.SECURETEXT_LONGITUDE + " TEXT,"
            + JsonTokens.MODE + " TEXT,"
            + JsonTokens.SECURETEXT_MESSAGETYPE + " TEXT,"
            + JsonTokens.SECURETEXT_EXPIRATIONSPAN + " TEXT,"
            + JsonTokens.SECURE_TEXT_THREAD_ID + " INTEGER,"
            + JsonTokens.SECURETEXT_THREAD_SUBJECT + " TEXT,"
            + JsonTokens.SECURETEXT_MCR + " TEXT,"
            + JsonTokens.SECURE_TEXT_TERMINATED + " TEXT, secureTextReplyId TEXT" + ");";

    /**
     * Organization groups, one row per groupId, which is NOT NULL and UNIQUE; the AUTOINCREMENT id
     * is separate from groupId, and every query in this class matches on groupId. parentGroupId is
     * written through JsonTokens.PARENT_GROUP_ID while getAllVoiceMessages and
     * getParentOrganizationNameOfGroup filter on the literal name, so the two must agree.
     */
    static final String ORGANIZATION_GROUP_QUERY = "CREATE TABLE IF NOT EXISTS OrganizationGroup ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "groupId TEXT NOT NULL,"
            + "groupType TEXT,"
            + "groupName TEXT,"
            + "group_attributes TEXT,"
            + "imageURL TEXT,"
            + "showIcon TEXT,"
            + "parentGroupId TEXT,"
            + JsonTokens.GRANTED_GROUP_ID + " TEXT" + ", UNIQUE(groupId));";

    /**
     * DROP_* strings remove a table together with its schema, so the matching CREATE ... IF NOT
     * EXISTS string must run again before the table is used; DELETE_* strings empty the rows and
     * keep the table. With IF EXISTS, dropping an absent table is not an error, whereas a DELETE
     * on an absent table fails with a no-such-table error.
     */
    public static final String DROP_ORGANIZATION_GROUP_TABLE_QUERY = "DROP TABLE if exists OrganizationGroup";
    public static final String DROP_ALL_CONTACT_TABLE_QUERY = "DROP TABLE if exists  AllContact";
    public static final String DELETE_ALL_CONTACT_TABLE_QUERY = "DELETE FROM  AllContact";
    public static final String DELETE_ORGANIZATION_GROUP_TABLE_QUERY = "DELETE FROM OrganizationGroup";
    public static final String DROP_STAFF_MAP_TABLE_QUERY = "DROP TABLE if exists StaffMap";
    public static final String DELETE_STAFF_MAP_TABLE_QUERY = "DELETE FROM StaffMap";
    public static final String DELETE_SECURE_TEXTS_TABLE_QUERY = "DELETE FROM secureTexts";
    public static final String DROP_SECURE_TEXTS_TABLE_QUERY = "DROP TABLE if exists secureTexts";
    public static final String DROP_DB = "DROP DATABASE docBeat.db";

    public static final String DELETE_MATCH_TABLE_QUERY = "DELETE FROM MatchContact";
    public static final String DROP_MATCH_TABLE_QUERY = "DROP TABLE if exists MatchContact";
    public static final String DELETE_LANGUAGE_TABLE_QUERY = "DELETE FROM LanguageDetails";
    public static final String DROP_LANGUAGE_TABLE_QUERY = "DROP TABLE if exists LanguageDetails";
    public static final String DELETE_SPECIALITY_TABLE_QUERY = "DELETE FROM SpecialityDetails";
    public static final String DROP_SPECIALITY_TABLE_QUERY = "DROP TABLE if exists SpecialityDetails";
    public static final String DELETE_CONTACT_ADDRESSES_TABLE_QUERY = "DELETE FROM ContactAddresses";
    /**
     * Contact addresses keyed by contactAddressId through UNIQUE(contactAddressId), with any
     * number of rows allowed per staffId.
     */
    static final String CONTACT_ADDRESSES_QUERY = "CREATE TABLE IF NOT EXISTS ContactAddresses (id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "staffId TEXT," +
            "contactTypeName TEXT," +
            "contactTypeId TEXT," +
            "contactString TEXT," +
            "isPreferred TEXT," +
            "contactAddressId TEXT, UNIQUE(contactAddressId));";
    public static final String DROP_CONTACT_ADDRESSES_TABLE_QUERY = "DROP TABLE if exists ContactAddresses";
    public static final String DELETE_CONTACT_ORGANIZATION_GROUP_TABLE_QUERY = "DELETE FROM contactOrganizationGroup";
    public static final String DELETE_ORGANIZATION_SUB_GROUP_QUERY = "DELETE FROM OrganizationSubGroup";
    public static final String DELETE_VOICE_TABLE_QUERY = "DELETE FROM VoiceMessage";
    public static final String DROP_VOICE_TABLE_QUERY = "DROP TABLE if exists VoiceMessage";
    /**
     * Voice messages keyed by messageId through UNIQUE(messageId), beside the local voiceMessageId
     * row key. Every column is TEXT, including sentDate, duration, opened and read;
     * insertVoiceMessage stores sentDate as an ISO-8601 string, and the unread voice queries
     * compare opened with the text 'false'.
     */
    static final String VOICE_TABLE_QUERY = "CREATE TABLE IF NOT EXISTS VoiceMessage ("
            + "voiceMessageId INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "messageId TEXT,"
            + "messageType TEXT,"
            + "content TEXT,"
            + "sentDate TEXT,"
            + "priority TEXT,"
            + "opened TEXT,"
            + "to_id TEXT,"
            + "to_contactType TEXT,"
            + "to_contactAddress TEXT,"
            + "to_name TEXT,"
            + "from_id TEXT,"
            + "from_contactType TEXT,"
            + "from_contactAddress TEXT,"
            + "from_name TEXT,"
            + "scheduledDelivery TEXT,"
            + "read TEXT,"
            + "duration TEXT,"
            + "soundClipId TEXT," + "format TEXT," + "  UNIQUE ( messageId));";


    public static final String DROP_CONTACT_ORGANIZATION_GROUP_TABLE_QUERY = "DROP TABLE if exists contactOrganizationGroup";
    public static final String DROP_ORGANIZATION_SUB_GROUP_TABLE_QUERY = "DROP TABLE IF EXISTS OrganizationSubGroup";
    /**
     * External user info per staff member. UNIQUE(externalUserInfoId, staffId) allows one record
     * per pair. Every column except the row key, externalUserInfoId and groupId is NOT NULL, so
     * insertExternalUserInfo must be given an object whose getters return non-null values, or the
     * insert fails with a constraint error.
     */
    static final String CREATE_TABLE_EXTERNAL_USER_INFO = "CREATE TABLE IF NOT EXISTS ExternalUserInfo ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "externalUserInfoId INTEGER,"
            + "groupId INTEGER,"
            + "messagingStateUpdated TEXT NOT NULL,"
            + "voiceStateUpdated TEXT NOT NULL,"
            + "created TEXT NOT NULL,"
            + "updated TEXT NOT NULL,"
            + "voiceNumber TEXT NOT NULL,"
            + "voiceState TEXT NOT NULL,"
            + "externalUserId\t TEXT NOT NULL,"
            + "messagingState TEXT NOT NULL,"
            + "onPremTextUserState TEXT NOT NULL,"
            + "groupName TEXT NOT NULL,"
            + "staffId TEXT NOT NULL, UNIQUE( externalUserInfoId, staffId) )";
    public static final String DROP_EXTERNAL_USER_INFO_TABLE_QUERY = "DROP TABLE IF EXISTS ExternalUserInfo";
    public static final String DELETE_EXTERNAL_USER_INFO_TABLE_QUERY = "DELETE FROM ExternalUserInfo";
    public static final String DELETE_DIRECTORY_CONTEXT_TABLE_QUERY = "DELETE FROM DIRECTORY_CONTEXT";
    public static final String DROP_DIRECTORY_CONTEXT_TABLE_QUERY = "DROP TABLE IF EXISTS DIRECTORY_CONTEXT";
    /**
     * Organization rules holding at most one ruleValue per (ruleType, groupId) pair, enforced by
     * UNIQUE. selectOrganizationRule, updateOrganizationRule and insertOrganizationRule all
     * address a row by that same pair.
     */
    static final String CREATE_TABLE_ORG_RULES = "CREATE TABLE IF NOT EXISTS rules ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "ruleType TEXT NOT NULL, "
            + "ruleValue TEXT NOT NULL, "
            + "groupId TEXT NOT NULL, UNIQUE(ruleType,groupId) )";
    public static final String DELETE_ORG_RULES_TABLE_QUERY = "DELETE FROM rules";
    public static final String DROP_ORG_RULES_TABLE_QUERY = "DROP TABLE IF EXISTS rules";
    /****************************************************
     * DIRECTORY GROUPS TABLE
     ***************************************************/
    static final String CREATE_TABLE_DIRECTORY_GROUPS = "CREATE TABLE IF NOT EXISTS DIRECTORY_GROUPS"
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, groupId TEXT NOT NULL"
            + ", UNIQUE(groupId) " + ")";
    /**
     * DIRECTORY_GROUPS and DIRECTORY_CONTEXT share one shape, a list of distinct groupIds, each
     * NOT NULL and UNIQUE. DIRECTORY_CONTEXT is joined by getAllOrgGroups and
     * getOrganizationNamesFromStaffIds, so only groups listed there appear in their results.
     */
    public static final String DROP_DIRECTORY_GROUPS_TABLE_QUERY = "DROP TABLE IF EXISTS DIRECTORY_GROUPS";
    static final String DELETE_DIRECTORY_GROUPS_TABLE_QUERY = "DELETE FROM DIRECTORY_GROUPS";
    /****************************************************
     * DIRECTORY CONTEXT TABLE
     ***************************************************/
    static final String CREATE_TABLE_DIRECTORY_CONTEXT = "CREATE TABLE IF NOT EXISTS DIRECTORY_CONTEXT"
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, groupId TEXT NOT NULL"
            + ", UNIQUE(groupId) " + ")";
    /**
     * Matches rows whose expiration is set and already past by SQLite's clock, which
     * datetime('now') reads in UTC. For an expiration one hour ago the test is true; for NULL it
     * is false. A non-null value that datetime() cannot parse yields NULL, so the comparison is
     * not true, and such a row counts neither as expired here nor as live in ExpirationFilter.
     */
    private static final String ExpiredFilter = " ((expiration is not null) and (datetime('now')>datetime(expiration))) ";
    /**
     * Complement used by most reads: a row passes when expiration is NULL or still in the future.
     * Both filters compare datetime() results, so expiration must be stored in a form SQLite's
     * date functions parse, such as ISO-8601. The text 'null' is non-null and unparseable, so a
     * row holding it fails both filters.
     */
    private static final String ExpirationFilter = " ((expiration is null) or (datetime('now')<datetime(expiration))) ";

    /**
     * The argument is placed unquoted after groupId=, with no escaping, so it must already be a
     * numeric literal or a quoted SQL string. A value of 12 gives WHERE groupId=12, which matches
     * the stored text '12' because SQLite applies the column's TEXT affinity to the number before
     * comparing.
     */
    public static String getGroupId(String query) {
        String queryString = "SELECT groupId FROM OrganizationGroup WHERE groupId=" + query;
        return queryString;
    }

    /**
     * Removes one AllContact row by its text id; the value is escaped and quoted, so an id
     * containing an apostrophe still matches literally.
     */
    static String deleteContact(String id) {
        String queryString = "DELETE FROM AllContact WHERE id='" + escapeQuotes(id) + "'";
        return queryString;
    }

    /**
     * Same shape as deleteContact, applied to the MatchContact table.
     */
    static String deleteFromMatach(String id) {
        String queryString = "DELETE FROM MatchContact WHERE id='" + escapeQuotes(id) + "'";
        return queryString;
    }

    /**
     * ******************************************** ALL CONTACT TABLE
     * *********************************
     */
    public static ContentValues insertContact(SearchResponseGeneral data) {
        // Maps a search result into a complete AllContact row for a first insert. It includes id,
        // the UNIQUE key of that table, which updateContact leaves out because its values are
        // applied to a row already chosen by the caller. allContact_Flag always starts as 'false'.
        // credentials, specialtyAmaCode and specialtyName are trimmed, so those three getters must
        // not return null, or this method throws NullPointerException.
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", data.getId());
        contentValues.put("uniqueId", data.getUniqueId());
        contentValues.put("firstName", data.getFirstName());
        contentValues.put("lastName", data.getLastName());
        contentValues.put("title", data.getTitle());
        contentValues.put("name", data.getName());
        contentValues.put("type", data.getType());
        contentValues.put("phone", data.getPhNumber());
        contentValues.put("fax", data.getFaxNumber());
        contentValues.put("locationDateTime",
                data.getLocationDateTime());
        contentValues.put(JsonTokens.IS_CONTACT, data.getIsContact());
        String imageUrl = data.getThumbnailImageURI();

        contentValues.put("organizationNames", data.getOrganizationNamesWithComma());

        // The thumbnail is stored only when it is non-null, not blank and does not contain the
        // text null anywhere, so a value of 'null' is dropped. When it is skipped, the key is
        // absent from the values rather than set to NULL.
        if (imageUrl != null && !imageUrl.trim().equalsIgnoreCase("")
                && !imageUrl.contains("null")) {
            // A URL containing JSONServiceURL.BASE_URL is cut down to the rest, so BASE_URL
            // followed by a path p is stored as just p; String.replace removes every occurrence,
            // not only a leading one.
            if (imageUrl.contains(JSONServiceURL.BASE_URL)) {
                imageUrl = imageUrl.replace(JSONServiceURL.BASE_URL, "");
            }
            contentValues.put("thumbnailImageURI", imageUrl);
        }
        contentValues.put("credentials", data.getCredentials().trim());
        contentValues.put("statusTypeName",
                data.getStatusTypeName());
        contentValues.put(JsonTokens.NETWORKNUMBER,
                data.getDocBeatNumber());
        contentValues.put("statusMessage",
                data.getStatusMsg());
        contentValues.put("specialtyAmaCode",
                data.getSpecialtyAmaCode().trim());
        contentValues.put("specialtyName", data.getSpecilityName().trim());
        contentValues.put("allContact_Flag", "false");
        contentValues.put("jobTitle", data.getJobTitle());
        return contentValues;
    }

    /**
     * Builds the values applied to an existing AllContact row. It leaves out id, so the caller's
     * WHERE clause picks the row, and it leaves out isContact and jobTitle, so an update with
     * these values does not write those columns. allContact_Flag comes from the caller instead of
     * the fixed 'false' of insertContact. Only specialtyName is trimmed here, so getSpecilityName
     * must not return null.
     */
    public static ContentValues updateContact(SearchResponseGeneral data, String allcontactFlag) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("uniqueId", data.getUniqueId());
        contentValues.put("firstName", data.getFirstName());
        contentValues.put("lastName", data.getLastName());
        contentValues.put("title", data.getTitle());
        contentValues.put("name", data.getName());
        contentValues.put("organizationNames", data.getOrganizationNamesWithComma());
        contentValues.put("type", data.getType());
        contentValues.put("phone", data.getPhNumber());
        contentValues.put("fax", data.getFaxNumber());
        contentValues.put("locationDateTime",
                data.getLocationDateTime());
        String imageUrl = data.getThumbnailImageURI();
        if (imageUrl != null && !imageUrl.trim().equalsIgnoreCase("")
                && !imageUrl.contains("null")) {
            if (imageUrl.contains(JSONServiceURL.BASE_URL)) {
                imageUrl = imageUrl.replace(JSONServiceURL.BASE_URL, "");
            }
            contentValues.put("thumbnailImageURI", imageUrl);
        }
        contentValues.put(JsonTokens.NETWORKNUMBER, data.getDocBeatNumber());
        contentValues.put("credentials", data.getCredentials());
        contentValues.put("statusTypeName", data.getStatusTypeName());
        contentValues.put("specialtyAmaCode", data.getSpecialtyAmaCode());
        contentValues.put("specialtyName", data.getSpecilityName().trim());
        contentValues.put("allContact_Flag", allcontactFlag);
        contentValues.put("statusMessage", data.getStatusMsg());
        return contentValues;
    }

    /**
     * Converts a {@link StaffGroupMember} into {@link ContentValues}.
     */
    static ContentValues insertGroupContact(StaffGroupMember data) {
        // Maps a group member into a new AllContact row and marks it isFavorite 'NO';
        // updateContactAsFavorite later sets that column to 'YES'. Unlike insertContact, nothing
        // is trimmed and neither allContact_Flag nor isContact is put, so an insert leaves both
        // NULL. The thumbnail follows the same keep-or-skip and BASE_URL-stripping rule as
        // insertContact.
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", data.getId());
        contentValues.put("uniqueId", data.getUniqueId());
        contentValues.put("firstName", data.getFirstName());
        contentValues.put("lastName", data.getLastName());
        contentValues.put("title", data.getTitle());
        contentValues.put("name", data.getName());
        contentValues.put("type", data.getType());
        contentValues.put("phone", data.getPhone());
        contentValues.put("fax", data.getFax());
        contentValues.put("locationDateTime",
                data.getLocationDateTime());

        String imageUrl = data.getImageUri();
        if (imageUrl != null && !imageUrl.trim().equalsIgnoreCase("")
                && !imageUrl.contains("null")) {
            if (imageUrl.contains(JSONServiceURL.BASE_URL)) {
                imageUrl = imageUrl.replace(JSONServiceURL.BASE_URL, "");
            }
            contentValues.put("thumbnailImageURI", imageUrl);
        }
        contentValues.put("credentials", data.getCredentials());
        contentValues.put("statusTypeName",
                data.getStatusTypeName());
        contentValues.put("statusMessage",
                data.getStatusMessage());
        contentValues.put("specialtyAmaCode",
                data.getSpecialtyAmaCode());
        contentValues.put("specialtyName",
                data.getSpecilityName());
        contentValues.put("isFavorite", "NO");
        return contentValues;
    }

    /**
     * Same fields as insertGroupContact minus id and isFavorite, so an update built from these
     * values never writes the favorite column back to 'NO'. The thumbnail branch also logs the raw
     * URL at debug level before BASE_URL is stripped.
     */
    static ContentValues updateGroupContact(StaffGroupMember data) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("uniqueId", data.getUniqueId());
        contentValues.put("firstName", data.getFirstName());
        contentValues.put("lastName", data.getLastName());
        contentValues.put("title", data.getTitle());
        contentValues.put("name", data.getName());
        contentValues.put("type", data.getType());
        contentValues.put("phone", data.getPhone());
        contentValues.put("fax", data.getFax());
        contentValues.put("locationDateTime",
                data.getLocationDateTime());
        String imageUrl = data.getImageUri();
        if (imageUrl != null && !imageUrl.trim().equalsIgnoreCase("")
                && !imageUrl.contains("null")) {
            Log.d("DBQueries", "updateGroupContact() " + imageUrl);
            if (imageUrl.contains(JSONServiceURL.BASE_URL)) {
                imageUrl = imageUrl.replace(JSONServiceURL.BASE_URL, "");
            }
            contentValues.put("thumbnailImageURI", imageUrl);
        }
        contentValues.put("credentials",
                data.getCredentials());
        contentValues.put("statusTypeName",
                data.getStatusTypeName());

        contentValues.put("specialtyAmaCode",
                data.getSpecialtyAmaCode());
        contentValues.put("specialtyName",
                data.getSpecilityName());
        contentValues.put("statusMessage",
                data.getStatusMessage());
        return contentValues;
    }

    /**
     * Converts the {@link UserContactDetail} object into {@link ContentValues} for the AllContact table.
     */
    public static ContentValues insertContactDetails(UserContactDetail data) {
        // Builds a new AllContact row from a full user profile. name is composed by
        // Utils.getCompleteContactName from title, first name, last name and credentials, whereas
        // updateContactDetails stores first and last name joined by a space. phone takes the cell
        // number here but the office number in updateContactDetails.
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", data.getStaffId());
        contentValues.put("firstName", data.getFirstName());
        contentValues.put("lastName", data.getLastName());
        contentValues.put("title", data.getTitle());

        // Full Name of Contact
        contentValues.put(
                "name",
                Utils.getCompleteContactName(data.getTitle(),
                        data.getFirstName(), data.getLastName(),
                        data.getCredentials()));

        contentValues.put("type", data.getType());
        contentValues.put("phone", data.getCellNumber());
        contentValues.put("fax", data.getFaxNumber());

        String imageUrl = data.getImageURI();
        if (imageUrl != null && !imageUrl.trim().equalsIgnoreCase("")
                && !imageUrl.contains("null")) {
            if (imageUrl.contains(JSONServiceURL.BASE_URL)) {
                imageUrl = imageUrl.replace(JSONServiceURL.BASE_URL, "");
            }
            contentValues.put("thumbnailImageURI", imageUrl);
        }
        contentValues.put("credentials", data.getCredentials());
        contentValues.put(JsonTokens.NETWORKNUMBER,
                data.getNetworkNumber());
        contentValues.put("statusMessage",
                data.getStatusMessage());
        contentValues.put(JsonTokens.STATUSNAME,
                data.getStatusName());
        // Handling Multiple/Single Specialist
        StringBuilder specialistNames = new StringBuilder();
        StringBuilder sAMACodes = new StringBuilder();

        ArrayList<Specialties> listSpeciality = data.getSpecialties();

        // Specialties are flattened into two parallel comma-joined strings in list order: entries
        // (Cardiology, 11) and (Surgery, 22) give specialtyName 'Cardiology,Surgery' and
        // specialtyAmaCode '11,22'. A null or empty list stores two empty strings, not NULL.
        if (listSpeciality != null && !listSpeciality.isEmpty()) {
            Specialties dbSpeciality;
            int specialityCount = listSpeciality.size();
            for (int i = 0; i < specialityCount; i++) {
                dbSpeciality = listSpeciality.get(i);
                specialistNames.append(dbSpeciality.getSpecialties());
                sAMACodes.append(dbSpeciality.getAmaCode());
                // The separator goes only between entries, so a single entry produces no trailing
                // comma.
                if (i + 1 != specialityCount) {
                    specialistNames.append(",");
                    sAMACodes.append(",");
                }
            }
        }
        contentValues.put("specialtyAmaCode", sAMACodes.toString());
        contentValues.put("specialtyName", specialistNames.toString());
        contentValues.put("allContact_Flag", "false");
        contentValues.put("jobTitle", data.getJobTitle());
        return contentValues;
    }

    /**
     * Builds the fullest AllContact row in this class: names, status, specialties, the covering
     * physician columns, directory and primary office details and every phone, email and profile
     * text column. allContact_Flag takes the caller's existingFlag. Like insertContactDetails it
     * includes id, so the same values can serve an insert or an update.
     */
    public static ContentValues updateContactDetails(UserContactDetail data, String directoryGroupId, String existingFlag) {
        StringBuilder specialistNames = new StringBuilder();
        StringBuilder sAMACodes = new StringBuilder();

        ArrayList<Specialties> specialtiesList = data.getSpecialties();

        if (specialtiesList != null && !specialtiesList.isEmpty()) {
            Specialties specialties;
            int specialtyCount = specialtiesList.size();
            // With one entry the name and code are only trimmed and kept whole, even if they
            // contain commas. With several entries, each is split on commas, the parts that
            // StringUtils.isNotEmpty rejects are skipped, and the rest are trimmed and rejoined:
            // entries ('Cardiology, Surgery', '11, 22') and ('Pediatrics', '33') give
            // 'Cardiology,Surgery,Pediatrics' and '11,22,33'. Both getters are dereferenced, so
            // neither may return null.
            if (specialtyCount == 1) {
                specialties = specialtiesList.get(0);
                specialistNames.append(specialties.getSpecialties().trim());
                sAMACodes.append(specialties.getAmaCode().trim());
            } else {
                String names[], codes[];

                for (int i = 0; i < specialtyCount; i++) {

                    specialties = specialtiesList.get(i);
                    names = specialties.getSpecialties().split(",");
                    codes = specialties.getAmaCode().split(",");

                    for (String name : names) {
                        if (StringUtils.isNotEmpty(name)) {
                            // A comma is put in front only once the builder already holds text, so
                            // the joined string has no leading or doubled separator.
                            specialistNames.append(specialistNames.length() > 0 ? "," : "").append(name.trim());
                        }
                    }
                    for (String code : codes) {
                        if (StringUtils.isNotEmpty(code)) {
                            sAMACodes.append(sAMACodes.length() > 0 ? "," : "").append(code.trim());
                        }
                    }
                }
            }
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("id", data.getStaffId());
        contentValues.put("firstName", data.getFirstName());
        contentValues.put("lastName", data.getLastName());
        contentValues.put("title", data.getTitle());
        // The stored name is first and last name joined by one space; a null part appears as the
        // word null, since Java string concatenation renders null that way.
        contentValues.put("name", data.getFirstName() + " " + data.getLastName());
        contentValues.put("type", data.getType());
        contentValues.put("phone", data.getOfficeNumber());
        contentValues.put("fax", data.getFaxNumber());
        String imageURL = data.getThumbnailImageURI();

        // The thumbnail and the covering physician thumbnail use the same keep-or-skip test as the
        // other mappers, but here BASE_URL is kept in the stored value.
        if (imageURL != null && !imageURL.trim().equalsIgnoreCase("")
                && !imageURL.contains("null")) {
            contentValues.put("thumbnailImageURI", imageURL);
        }

        contentValues.put("credentials", data.getCredentials());
        contentValues.put(JsonTokens.STATUSNAME, data.getStatusName());
        contentValues.put("statusMessage", data.getStatusMessage());
        contentValues.put("specialtyAmaCode", sAMACodes.toString());
        contentValues.put("specialtyName", specialistNames.toString());
        contentValues.put("allContact_Flag", existingFlag);
        contentValues.put(JsonTokens.DOCBEATUSER, data.getDocBeatUser());
        contentValues.put("directoryDetail_type", data.getType());
        contentValues.put(JsonTokens.COVERINGPHY_PHYSICIAN_ID, data.getCpId());
        contentValues.put(JsonTokens.COVERINGPHY_PHYSICIAN_FIRSTNAME, data.getCpFirstName());
        contentValues.put(JsonTokens.COVERINGPHY_PHYSICIAN_LASTNAME, data.getCpLastName());
        contentValues.put(JsonTokens.COVERINGPHY_PHYSICIAN_NAME, data.getCpName());
        contentValues.put(JsonTokens.COVERINGPHY_PHYSICIAN_ADDRESS1, data.getCpAddress1());
        contentValues.put(JsonTokens.COVERINGPHY_PHYSICIAN_ZIP, data.getCpZip());
        contentValues.put(JsonTokens.COVERINGPHY_PHYSICIAN_STATE, data.getCpState());
        contentValues.put(JsonTokens.COVERINGPHY_PHYSICIAN_CITY, data.getCpCity());
        contentValues.put(JsonTokens.COVERINGPHY_PHYSICIAN_PHONE, data.getCpPhone());

        String cpImageUrl = data.getCpThumbnailImageURI();
        if (cpImageUrl != null && !cpImageUrl.trim().equalsIgnoreCase("")
                && !cpImageUrl.contains("null")) {
            contentValues.put(JsonTokens.COVERINGPHY_PHYSICIAN_THUMBURL, cpImageUrl);
        }
        contentValues.put(JsonTokens.COVERINGPHY_PHYSICIAN_LOCATIONDATETIME,
                data.getCpLocationDateTime());
        contentValues.put(JsonTokens.COVERINGPHY_PHYSICIAN_LATITUDE, data.getCpLatitude());
        contentValues.put(JsonTokens.COVERINGPHY_PHYSICIAN_LONGITUDE, data.getCpLongitude());
        contentValues.put(JsonTokens.COVERINGPHY_PHYSICIAN_TYPE, data.getCpType());
        contentValues.put(JsonTokens.COVERINGPHY_PHYSICIAN_STATUSTYPENAME, data.getCpStatusTypeName());
        contentValues.put(JsonTokens.COVERINGPHY_PHYSICIAN_DOCBEATNUMBER, data.getCpDocbeatNumber());
        contentValues.put(JsonTokens.COVERINGPHY_PHYSICIAN_STATUSMESSAGE,
                data.getCpStatusMessage());
        contentValues.put(JsonTokens.COVERINGPHY_PHYSICIAN_SPECILITYNAME,
                data.getCpSpecialtyName());
        contentValues.put(JsonTokens.COVERINGPHY_PHYSICIAN_SPECILITYAMACODE,
                data.getCpSpecialityAlmaCode());
        contentValues.put(JsonTokens.COVERINGPHY_PHYSICIAN_UNIQUEID,
                data.getCpUniqueId());
        // networkNumber is put only when it is non-null, does not contain 'null' and is not empty;
        // otherwise the key is left out of the values instead of being set.
        if (data.getNetworkNumber() != null && !data.getNetworkNumber().contains("null")
                && data.getNetworkNumber().length() > 0) {
            contentValues.put(JsonTokens.NETWORKNUMBER, data.getNetworkNumber());
        }
        contentValues.put(JsonTokens.STATUSTYPEID, data.getStatusTypeId());

        // Directory details

        contentValues.put("directory_publicKey", data.getDirectoryPublicKey());
        contentValues.put("directory_Type", data.getDirectoryType());
        contentValues.put("primaryOfficeZip", data.getOffzip());
        contentValues.put("primaryOfficeStreet1", data.getOffstreet());
        contentValues.put("primaryOfficeStreet2", data.getOffstreet_2());
        contentValues.put("primaryOfficeLon", data.getOfflongitude());
        contentValues.put("primaryOfficeName", data.getOffname());
        contentValues.put("primaryOfficeState", data.getOffstate());
        contentValues.put("primaryOfficePlaceDiscrim", data.getOffplaceDiscrim());
        contentValues.put("primaryOfficeLat", data.getOfflatitude());
        contentValues.put("primaryOfficeCity", data.getOffcity());
        contentValues.put(JsonTokens.FAXNUMBER, data.getFaxNumber());
        contentValues.put(JsonTokens.PAGERNUMBER, data.getPagerNumber());
        contentValues.put(JsonTokens.OFFICENUMBER, data.getOfficeNumber());
        contentValues.put(JsonTokens.OTHERPHONE1, data.getOtherPhone1());
        contentValues.put(JsonTokens.OTHERPHONE2, data.getOtherPhone2());
        contentValues.put(JsonTokens.CELLNUMBER, data.getCellNumber());
        contentValues.put(JsonTokens.HOMEPHONE, data.getHomePhone());
        contentValues.put(JsonTokens.PRIMARYEMAIL, data.getPrimaryEmail());
        contentValues.put(JsonTokens.SECONDARYEMAIL, data.getSecondaryEmail());
        contentValues.put(JsonTokens.SECONDARYOFFICE, data.getSecondaryOffice());
        contentValues.put(JsonTokens.NPID, data.getNpid());
        contentValues.put("directory_title", data.getTitle());
        contentValues.put(JsonTokens.DESCRIPTION, data.getDescription());
        contentValues.put(JsonTokens.INTERNSHIP, data.getInternship());
        contentValues.put(JsonTokens.STAFFDISCRIM, data.getStaffDiscrim());
        contentValues.put(JsonTokens.TYPEFORDISPLAY, data.getTypeForDisplay());
        contentValues.put(JsonTokens.MIDDLENAME, data.getMiddleName());
        contentValues.put(JsonTokens.FELLOWSHIP, data.getFellowship());
        contentValues.put(JsonTokens.INFOVERIFIED, data.getInfoVerified());
        contentValues.put(JsonTokens.WEBSITE, data.getWebsite());
        contentValues.put(JsonTokens.NICKNAME, data.getNickname());
        contentValues.put(JsonTokens.RESIDENCY, data.getResidency());
        contentValues.put(JsonTokens.BOARDCERTIFICATION, data.getBoardCertification());
        contentValues.put(JsonTokens.MAIDENNAME, data.getMaidenName());
        contentValues.put(JsonTokens.MEDICALSCHOOL, data.getMedicalSchool());
        contentValues.put(JsonTokens.PRACTICE_DESCRIPTION, data.getPracticeDescription());
        return contentValues;
    }

    /**
     * Link row between a contact and a group: contactId goes to id and groupId to groupId. A
     * repeated pair is dropped by the table's ON CONFLICT IGNORE clause. The debug log prints both
     * ids.
     */
    static ContentValues insertContactOrganizationGroup(String groupId, String contactId,
                                                        int contact_Flag) {
        Log.d("DBHelper", "INSERT 950 COG ID=" + contactId + " OrgId=" + groupId);
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", contactId);
        contentValues.put("groupId", groupId);
        contentValues.put("contact_Flag", contact_Flag);
        return contentValues;
    }

    /**
     * <p>Builds the values of a row of the OrganizationSubGroup table.</p>
     *
     * @return the {@link ContentValues} to pass to {@link DBHelper#dbCreateUpdateBind(ContentValues, String, String, String[])}
     */
    static ContentValues insertOrganizationSubGroup(
            String contactId,
            String showIcon,
            String iconPath,
            String name,
            String groupId) {
        // Direct mapping of the arguments; contactId is stored in the id column, which
        // updateOrganizationSubGroup and getOrgIdFromOrgSubGroup match together with groupId.
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", contactId);
        contentValues.put("showIcon",
                showIcon);
        contentValues.put("iconPath",
                iconPath);
        contentValues.put("name", name);
        contentValues.put("groupId", groupId);
        return contentValues;
    }

    /**
     * @return the query String that updates a row of the OrganizationSubGroup table
     */
    static String updateOrganizationSubGroup(String contactId,
                                             String showIcon,
                                             String iconPath,
                                             String name,
                                             String groupId) {

        // Rewrites showIcon, iconPath and name of the rows matching both id and groupId. Each
        // value is escaped before it is put between single quotes, so A'B is written as 'A''B'. A
        // null argument becomes the text 'null', not SQL NULL.
        StringBuilder sb = new StringBuilder();

        sb.append("UPDATE ").append("OrganizationSubGroup");
        sb.append(" SET ");
        sb.append("showIcon='").append(escapeQuotes(showIcon)).append("', ");
        sb.append("iconPath='").append(escapeQuotes(iconPath)).append("', ");
        sb.append("name='").append(escapeQuotes(name)).append("'");
        sb.append(" WHERE ")
                .append("id='").append(escapeQuotes(contactId)).append("'");
        sb.append(" AND ")
                .append("groupId='").append(escapeQuotes(groupId)).append("'");

        return sb.toString();
    }

    /**
     * *********************************** SECURE TEXTS TABLE
     * ***********************************
     */
    public static void updateTableRowD(DBHelper dbDocBeat, SecureText secureText) {

        // Update Values
        ContentValues values = updateTableRow(secureText);

        // Writes a secure text's state fields onto the local row with the same unique id. The
        // values from updateTableRow go to DBHelper.dbCreateUpdateBind with the template
        // uniqueId=? and the id bound as an argument, not spliced into the SQL. The message body,
        // sender, recipients and attachments are not among those values, so an update from here
        // leaves them as stored.
        StringBuilder sb = new StringBuilder();
        sb.append(JsonTokens.SECURETEXT_UNIQUEID + "=?");

        // Execute DB Operation Creating Update String
        dbDocBeat.dbCreateUpdateBind(values, "secureTexts",
                sb.toString(), new String[]{secureText.getUniqueId()});
    }

    /**
     * Collects the timestamps, delivery, read and delete marks, type, location, other party,
     * thread id and subject, mcr, termination flag and reply id. uniqueId is not in the set, so it
     * stays unchanged and remains the key that updateTableRowD matches on.
     */
    private static ContentValues updateTableRow(SecureText secureText) {
        ContentValues values = new ContentValues();
        values.put(JsonTokens.SECURETEXT_UPDATED,
                secureText.getUpdated());
        values.put(JsonTokens.SECURETEXT_DELIVERED,
                secureText.getDelivered());
        values.put(JsonTokens.SECURETEXT_READ, secureText.getRead());
        values.put(JsonTokens.SECURETEXT_TODELETED,
                secureText.getToDeleted());
        values.put(JsonTokens.SECURETEXT_CREATED,
                secureText.getCreated());
        values.put(JsonTokens.SECURETEXT_SENT, secureText.getSent());
        values.put(JsonTokens.SECURETEXT_EXPIRATION,
                secureText.getExpiration());
        values.put(JsonTokens.SECURETEXT_TYPE, secureText.getType());
        values.put(JsonTokens.SECURETEXT_LATITUDE,
                secureText.getMetaDataLatitude());
        values.put(JsonTokens.SECURETEXT_LONGITUDE,
                secureText.getMetaDataLongitude());
        values.put(JsonTokens.SECURETEXT_FROMDELETED,
                secureText.getFromDeleted());
        values.put(JsonTokens.SECURETEXT_OTHERPARTY,
                secureText.getOtherParty());
        values.put(JsonTokens.SECURE_TEXT_THREAD_ID,
                secureText.getThreadId());
        values.put(JsonTokens.SECURETEXT_THREAD_SUBJECT,
                secureText.getThreadSubject());
        values.put(JsonTokens.SECURETEXT_NOTIFIED,
                secureText.getNotified());
        values.put(JsonTokens.SECURETEXT_MCR, secureText.getMcr());
        values.put(JsonTokens.SECURE_TEXT_TERMINATED,
                secureText.isTerminated());
        values.put("secureTextReplyId",
                secureText.getSecureTextReplyId());
        return values;
    }

    /**
     * Builds a full secure-text row and flattens its attachments into comma-joined file names:
     * files a.jpg and b.pdf give 'a.jpg,b.pdf', one file gives its name alone, and a null or empty
     * list gives ''. Neither uniqueId nor the expiration span is written, so the target row is
     * chosen by the caller's WHERE clause.
     */
    static ContentValues updateOfflineMessage(SecureText dbSecureText) {
        StringBuilder attachmentsBtr = new StringBuilder();
        ArrayList<SecureTextAttachments> secureTxtAttachment = dbSecureText
                .getSecureTxtAttachment();
        if (secureTxtAttachment != null) {
            int attachmentsSize = secureTxtAttachment.size();
            if (attachmentsSize > 0) {
                if (attachmentsSize == 1) {
                    attachmentsBtr.append(secureTxtAttachment.get(0)
                            .getFilename());
                } else {
                    for (int i = 0; i < attachmentsSize; i++) {
                        attachmentsBtr.append(secureTxtAttachment.get(i)
                                .getFilename());
                        if (i + 1 != attachmentsSize) {
                            attachmentsBtr.append(",");
                        }
                    }
                }
            }
        }
        ContentValues values = new ContentValues();
        values.put(JsonTokens.SECURETEXT_MESSAGE,
                dbSecureText.getMessage());
        values.put(JsonTokens.SECURETEXT_PRIORITY,
                dbSecureText.getPriority());

        values.put(JsonTokens.SECURETEXT_OWNER,
                dbSecureText.getOwner());

        values.put(JsonTokens.SECURETEXT_EXPIRATION,
                dbSecureText.getExpiration());
        values.put(JsonTokens.SECURETEXT_SOURCE,
                dbSecureText.getSource());
        values.put(JsonTokens.SECURE_TEXT_FROM, dbSecureText.getFrom());
        values.put(JsonTokens.SECURE_TEXT_TO,
                dbSecureText.getTo());
        values.put(JsonTokens.SECURETEXT_CREATED,
                dbSecureText.getCreated());
        values.put(JsonTokens.SECURETEXT_OTHERPARTY,
                dbSecureText.getOtherParty());
        values.put(JsonTokens.SECURETEXT_SENT,
                dbSecureText.getSent());
        values.put(JsonTokens.SECURETEXT_SCHEDULED,
                dbSecureText.getScheduled());
        values.put(JsonTokens.SECURETEXT_NOTIFIED,
                dbSecureText.getNotified());
        values.put(JsonTokens.SECURETEXT_FROMDELETED,
                dbSecureText.getFromDeleted());
        values.put(JsonTokens.SECURETEXT_OWNERID,
                dbSecureText.getSecureTextOwnerId());
        values.put(JsonTokens.SECURETEXT_ID, dbSecureText.getSecureTextId());
        values.put(JsonTokens.SECURETEXT_ATTACHMENTS_ARR,
                attachmentsBtr.toString());
        values.put(JsonTokens.MODE, dbSecureText.getMode());

        values.put(JsonTokens.SECURETEXT_UPDATED,
                dbSecureText.getUpdated());
        values.put(JsonTokens.SECURETEXT_DELIVERED,
                dbSecureText.getDelivered());
        values.put(JsonTokens.SECURETEXT_READ,
                dbSecureText.getRead());
        values.put(JsonTokens.SECURETEXT_TODELETED,
                dbSecureText.getToDeleted());
        values.put(JsonTokens.SECURETEXT_TYPE, dbSecureText.getType());
        values.put(JsonTokens.SECURETEXT_LATITUDE,
                dbSecureText.getMetaDataLatitude());
        values.put(JsonTokens.SECURETEXT_LONGITUDE,
                dbSecureText.getMetaDataLongitude());
        values.put(JsonTokens.SECURETEXT_MESSAGETYPE,
                dbSecureText.getMessageType());
        values.put(JsonTokens.SECURETEXT_TYPE, dbSecureText.getType());
        values.put(JsonTokens.SECURE_TEXT_THREAD_ID,
                dbSecureText.getThreadId());
        values.put(JsonTokens.SECURETEXT_THREAD_SUBJECT,
                dbSecureText.getThreadSubject());
        values.put(JsonTokens.SECURETEXT_MCR, dbSecureText.getMcr());
        values.put(JsonTokens.SECURE_TEXT_TERMINATED,
                dbSecureText.isTerminated());
        values.put("secureTextReplyId",
                dbSecureText.getSecureTextReplyId());
        return values;
    }

    /**
     * Builds the full row for inserting a secure text, including uniqueId and expiration span. The
     * attachments column has three cases: when the message has attachments and no list is given,
     * it joins the attachments' file names; when the message has attachments and the list is
     * non-empty, it joins the list's strings instead; when the message has no attachments, it
     * stays '' even if the list has entries. Attachments x.png and y.png with list [p1, p2] store
     * 'p1,p2'.
     */
    public static ContentValues insertSecureTextQueryWithAttchment(
            SecureText dbSecureText, ArrayList<String> list, String offlineMode) {
        String attchedFileName = "";
        StringBuilder tmpAttcehments = new StringBuilder();

        ArrayList<SecureTextAttachments> secureTxtAttachment = dbSecureText
                .getSecureTxtAttachment();
        // list is tested for null here. When this test fails while the message does have
        // attachments, list must be non-null and non-empty, which is why the next branch can call
        // list.size() without a null check.
        if (secureTxtAttachment != null && !secureTxtAttachment.isEmpty()
                && (list == null || list.size() == 0)) {
            int attachmentsSize = secureTxtAttachment.size();

            if (attachmentsSize == 1) {
                tmpAttcehments.append(secureTxtAttachment.get(0).getFilename());
            } else {
                for (int i = 0; i < attachmentsSize; i++) {
                    tmpAttcehments.append(secureTxtAttachment.get(i).getFilename());
                    if (i + 1 != attachmentsSize) {
                        tmpAttcehments.append(",");
                    }
                }
            }
            attchedFileName = tmpAttcehments.toString();
        } else if (secureTxtAttachment != null && !secureTxtAttachment.isEmpty()
                && list.size() > 0) {
            int size = list.size();
            if (size == 1) {
                attchedFileName = list.get(0);
            } else {
                for (int i = 0; i < size; i++) {
                    tmpAttcehments.append(list.get(i));
                    if (i + 1 != size) {
                        tmpAttcehments.append(",");
                    }
                }
                attchedFileName = tmpAttcehments.toString();
            }

        }

        ContentValues values = new ContentValues();
        values.put(JsonTokens.SECURETEXT_MESSAGE,
                dbSecureText.getMessage());
        values.put(JsonTokens.SECURETEXT_PRIORITY,
                dbSecureText.getPriority());
        values.put(JsonTokens.SECURETEXT_TYPE, dbSecureText.getType());
        values.put(JsonTokens.SECURETEXT_OWNER,
                dbSecureText.getOwner());
        values.put(JsonTokens.SECURETEXT_EXPIRATION,
                dbSecureText.getExpiration());
        values.put(JsonTokens.SECURETEXT_SOURCE,
                dbSecureText.getSource());
        values.put(JsonTokens.SECURE_TEXT_FROM, dbSecureText.getFrom());
        values.put(JsonTokens.SECURE_TEXT_TO, dbSecureText.getTo());
        values.put(JsonTokens.SECURETEXT_CREATED,
                dbSecureText.getCreated());
        values.put(JsonTokens.SECURETEXT_UPDATED,
                dbSecureText.getUpdated());
        values.put(JsonTokens.SECURETEXT_OWNERID,
                dbSecureText.getSecureTextOwnerId());
        values.put(JsonTokens.SECURETEXT_ID, dbSecureText.getSecureTextId());
        values.put(JsonTokens.SECURETEXT_UNIQUEID,
                dbSecureText.getUniqueId());
        values.put(JsonTokens.SECURETEXT_SENT,
                dbSecureText.getSent());
        values.put(JsonTokens.SECURETEXT_SCHEDULED,
                dbSecureText.getScheduled());
        values.put(JsonTokens.SECURETEXT_NOTIFIED,
                dbSecureText.getNotified());
        values.put(JsonTokens.SECURETEXT_DELIVERED,
                dbSecureText.getDelivered());
        values.put(JsonTokens.SECURETEXT_READ, dbSecureText.getRead());
        values.put(JsonTokens.SECURETEXT_TODELETED,
                dbSecureText.getToDeleted());
        values.put(JsonTokens.SECURETEXT_FROMDELETED,
                dbSecureText.getFromDeleted());
        values.put(JsonTokens.SECURETEXT_ATTACHMENTS_ARR,
                attchedFileName);
        values.put(JsonTokens.SECURETEXT_OTHERPARTY,
                dbSecureText.getOtherParty());
        values.put(JsonTokens.SECURETEXT_LATITUDE,
                dbSecureText.getMetaDataLatitude());
        values.put(JsonTokens.SECURETEXT_LONGITUDE,
                dbSecureText.getMetaDataLongitude());
        // mode is taken from offlineMode, not from the message. The offline queries below select
        // rows whose offline_mode equals 'OFFLINE_SEND', so JsonTokens.MODE must name that column.
        values.put(JsonTokens.MODE, offlineMode);
        values.put(JsonTokens.SECURETEXT_MESSAGETYPE,
                dbSecureText.getMessageType());
        values.put(JsonTokens.SECURETEXT_EXPIRATIONSPAN,
                dbSecureText.getExpirationSpan());
        values.put(JsonTokens.SECURE_TEXT_THREAD_ID,
                dbSecureText.getThreadId());
        values.put(JsonTokens.SECURETEXT_THREAD_SUBJECT,
                dbSecureText.getThreadSubject());
        values.put(JsonTokens.SECURETEXT_MCR, dbSecureText.getMcr());
        values.put(JsonTokens.SECURE_TEXT_TERMINATED,
                dbSecureText.isTerminated());
        values.put("secureTextReplyId",
                dbSecureText.getSecureTextReplyId());
        return values;
    }

    /**
     * *********************************************** STAFFMAP TABLE
     * *************************************
     */
    public static ContentValues insertStaffMap(SecureTextContactInfo data) {
        // Maps a contact's messaging info into a StaffMap row keyed by staffId. userPresence is
        // put only when the status type name is non-empty; otherwise the key is left out of the
        // values rather than set to an empty string.
        ContentValues contentValues = new ContentValues();
        contentValues.put("staffId", data.getStaffId());
        contentValues.put("publicKey", data.getPublicKey());
        contentValues.put("title", data.getTitle());
        contentValues.put("profileId", data.getProfileId());
        contentValues.put("type", data.getType());
        contentValues.put("userName", data.getUserName());
        contentValues.put("credentials", data.getCredentials());
        contentValues.put("firstName", data.getFirstName());
        contentValues.put("lastName", data.getLastName());
        contentValues.put("photoAvailable", data.isPhotoAvailable());
        contentValues.put("imageURI", data.getImageURI());
        contentValues.put("staffDiscrim", data.getStaffDiscrim());
        contentValues.put("nickname", data.getNickname());
        contentValues.put("middleName", data.getMiddleName());
        if (StringUtils.isNotEmpty(data.getStatusTypeName())) {
            contentValues.put("userPresence",
                    data.getStatusTypeName());
        }
        contentValues.put("maidenName", data.getMaidenName());
        return contentValues;
    }

    /**
     * Minimal StaffMap row holding only the id and the two names; every other column stays NULL
     * when this is inserted.
     */
    public static ContentValues insertStaffMapOffline(String id, String firstName,
                                                      String lastName) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("staffId", id);
        contentValues.put("firstName", firstName);
        contentValues.put("lastName", lastName);
        return contentValues;
    }

    /**
     * Refreshes a StaffMap row from a full profile. userName receives the full name composed by
     * StringUtils.getContactUserFullName from title, first name, last name and credentials.
     * publicKey, profileId and photoAvailable are not written. userPresence is put only when the
     * status name is non-empty.
     */
    public static ContentValues updateStaffMapProfile(UserContactDetail data) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("staffId", data.getStaffId());
        contentValues.put("title", data.getTitle());
        contentValues.put("type", data.getType());
        contentValues.put(
                "userName",
                StringUtils.getContactUserFullName(data.getTitle(),
                        data.getFirstName(), data.getLastName(),
                        data.getCredentials()));
        contentValues.put("credentials",
                data.getCredentials());
        contentValues.put("firstName",
                data.getFirstName());
        contentValues.put("lastName",
                data.getLastName());
        contentValues.put("imageURI", data.getImageURI());
        contentValues.put("staffDiscrim",
                data.getStaffDiscrim());
        contentValues.put("nickname", data.getNickname());
        contentValues.put("middleName",
                data.getMiddleName());
        if (StringUtils.isNotEmpty(data.getStatusName())) {
            contentValues.put("userPresence",
                    data.getStatusName());
        }
        contentValues.put("maidenName", data.getMaidenName());
        return contentValues;
    }

    /**
     * Placeholder StaffMap row for a non-staff address. For ids starting with email, sms, group or
     * multi, userName and lastName receive the text after the first colon; every other text column
     * is set to ''.
     */
    public static ContentValues insertStaffMapEmailSms(String staffId) {
        String name = "";
        if (staffId.startsWith("email") || staffId.startsWith("sms") || staffId.startsWith("group") || staffId.startsWith("multi")) {
            // indexOf returns -1 when there is no colon, so start becomes 0 and the whole id is
            // used: 'sms:abc' gives 'abc'. Any other prefix leaves name as ''. The prefix test is
            // case-sensitive, and a null staffId throws NullPointerException.
            int start = staffId.indexOf(":") + 1;
            name = staffId.substring(start, staffId.length());
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("staffId", staffId);
        contentValues.put("publicKey", "");
        contentValues.put("title", "");
        contentValues.put("profileId", "");
        contentValues.put("userName", name);
        contentValues.put("credentials", "");
        contentValues.put("firstName", "");
        contentValues.put("lastName", name);
        contentValues.put("photoAvailable", "");
        contentValues.put("imageURI", "");
        contentValues.put("staffDiscrim", "");
        contentValues.put("nickname", "");
        contentValues.put("middleName", "");
        contentValues.put("maidenName", "");
        return contentValues;
    }

    /**
     * Sets read to readTime on the text with this uniqueId. Both values are escaped and quoted; a
     * null readTime is written as the text 'null', which the unread queries count as unread.
     */
    public static String updateUniqueId(String uniqueID, String readTime) {
        String query = "update secureTexts set read" + "='" + escapeQuotes(readTime) + "' where "
                + "uniqueId='" + escapeQuotes(uniqueID) + "'";
        return query;
    }

    /**
     * Same pattern for the delivered column; DeliverUniqueId and getSecureTextForDelivery count
     * 'null' and '' as not delivered.
     */
    public static String updateUniqueIdDelivered(String uniqueID,
                                                 String deliveredTime) {
        String query = "update secureTexts set delivered"
                + "='" + escapeQuotes(deliveredTime) + "' where "
                + "uniqueId='" + escapeQuotes(uniqueID) + "'";
        return query;
    }

    /**
     * Sets read and delivered in one UPDATE statement, so both columns change together for the row
     * with this uniqueId.
     */
    public static String updateDeliverReadStatus(String uniqueID,
                                                 String readTime, String deliveredTime) {
        String query = "update secureTexts set read"
                + "='" + escapeQuotes(readTime) + "' , "
                + "delivered='" + escapeQuotes(deliveredTime)
                + "' where uniqueId='"
                + escapeQuotes(uniqueID) + "'";
        return query;
    }

    /**
     * Unread texts created after the download cutoff: types 1 and 6 are excluded, read must be the
     * text 'null' or '', rows whose owner equals otherParty are skipped, and ExpirationFilter
     * applies. The cutoff from Utils.getMessageDownloadTime is spliced in without quotes, so its
     * text must already be a valid SQL value.
     */
    public static String getUnreadMessageNew() {
        String downloadDate = Utils.getMessageDownloadTime();
        String query = DBQueries.selectSecureTextQuery()
                + " where type!=1 and type!=6 and (read='null' or read='') and owner!=otherParty AND created > "
                + downloadDate
                + " and "
                + ExpirationFilter;
        return query;
    }

    /**
     * Unread texts of one thread, with ExpirationFilter but without the type 6 check, the owner
     * check or the cutoff. The read test is in parentheses because AND binds tighter than OR;
     * without them, any unexpired row with read='' would match whatever its thread.
     */
    public static String getUnreadMessage(String threadID) {
        String query = DBQueries.selectSecureTextQuery()
                + " where threadID='"
                + escapeQuotes(threadID)
                + "'"
                + " and type!=1 and (read='null' OR read='') and "
                + ExpirationFilter;
        return query;
    }

    /**
     * Shared projection for the unread queries, listing the secureTexts columns explicitly and
     * ending with secureTextReplyId; mcr and the termination flag are not selected. Cursor
     * positions follow this order, so adding a column in the middle shifts every later index for a
     * caller that reads by position.
     */
    private static String selectSecureTextQuery() {
        StringBuilder query = new StringBuilder();
        query.append("SELECT " + JsonTokens.SECURETEXT_MESSAGE + ",");
        query.append(JsonTokens.SECURETEXT_PRIORITY + ",");
        query.append(JsonTokens.SECURETEXT_TYPE + ",");
        query.append(JsonTokens.SECURETEXT_OWNER + ",");
        query.append(JsonTokens.SECURETEXT_EXPIRATION + ",");
        query.append(JsonTokens.SECURETEXT_SOURCE + ",");
        query.append(JsonTokens.SECURE_TEXT_FROM + ",");
        query.append(JsonTokens.SECURE_TEXT_TO + ",");

        query.append(JsonTokens.SECURETEXT_CREATED + ",");
        query.append(JsonTokens.SECURETEXT_UPDATED + ",");
        query.append(JsonTokens.SECURETEXT_OWNERID + ",");
        query.append(JsonTokens.SECURETEXT_ID + ",");
        query.append(JsonTokens.SECURETEXT_UNIQUEID + ",");
        query.append(JsonTokens.SECURETEXT_SENT + ",");
        query.append(JsonTokens.SECURETEXT_SCHEDULED + ",");
        query.append(JsonTokens.SECURETEXT_NOTIFIED + ",");
        query.append(JsonTokens.SECURETEXT_DELIVERED + ",");
        query.append(JsonTokens.SECURETEXT_READ + ",");
        query.append(JsonTokens.SECURETEXT_TODELETED + ",");
        query.append(JsonTokens.SECURETEXT_FROMDELETED + ",");
        query.append(JsonTokens.SECURETEXT_ATTACHMENTS_ARR + ",");
        query.append(JsonTokens.SECURETEXT_OTHERPARTY + ",");
        query.append(JsonTokens.SECURETEXT_LATITUDE + ",");
        query.append(JsonTokens.SECURETEXT_LONGITUDE + ",");
        query.append(JsonTokens.MODE + ",");
        query.append(JsonTokens.SECURETEXT_MESSAGETYPE + ",");
        query.append(JsonTokens.SECURETEXT_EXPIRATIONSPAN + ",");
        query.append(JsonTokens.SECURE_TEXT_THREAD_ID + ",");
        query.append(JsonTokens.SECURETEXT_THREAD_SUBJECT + ",");
        query.append(" secureTextReplyId");
        query.append(" FROM secureTexts");
        return query.toString();
    }

    /**
     * Sets the opened text of one voice message; the unread voice queries count a message only
     * while opened is exactly the text 'false'.
     */
    public static String updateSingleVoiceMessage(String messageID, String opened) {
        StringBuilder query = new StringBuilder();
        query.append("UPDATE VoiceMessage SET opened='"
                + escapeQuotes(opened) + "' WHERE messageId='"
                + escapeQuotes(messageID) + "'");
        return query.toString();
    }

    /**
     * Builds the values of the {@link VoiceMessage} got from the server for
     * the VoiceMessage table.
     *
     * @param voiceMessage the object which needs to inserted into the
     *                     VoiceMessage table
     */
    public static ContentValues insertVoiceMessage(VoiceMessage voiceMessage) {
        // Date object sent from server is not in Date format. Its Milliseconds.
        Calendar cal = Calendar.getInstance();
        // Long.parseLong throws NumberFormatException for a null, empty or non-numeric sent date,
        // so such a message fails before any values are built.
        cal.setTimeInMillis(Long.parseLong(voiceMessage.getVoiceSentDate()));
        // ISO8601Utils.format writes the instant in UTC with seconds precision, in the form
        // yyyy-MM-ddTHH:mm:ssZ; this is the sentDate string that the sentDate > cutoff comparisons
        // in the queries test.
        String sentDateAsTimeStamp = ISO8601Utils.format(cal.getTime());

        ContentValues values = new ContentValues();
        values.put("messageId",
                voiceMessage.getVoiceMessageId());
        values.put("messageType",
                voiceMessage.getVoiceMessageType());
        values.put("content",
                voiceMessage.getVoiceContent());
        values.put("sentDate", sentDateAsTimeStamp);
        values.put("priority",
                voiceMessage.getVoicePriority());
        values.put("opened",
                voiceMessage.getVoiceOpened());
        // getVoiceMessageTo and getVoiceMessageFrom are each dereferenced four times, so both must
        // be non-null. voiceMessageId is not set and is assigned by AUTOINCREMENT on insert.
        values.put("to_id", voiceMessage
                .getVoiceMessageTo().getFromToId());
        values.put("to_contactType", voiceMessage
                .getVoiceMessageTo().getFromToContactType());
        values.put("to_contactAddress", voiceMessage
                .getVoiceMessageTo().getFromToContactAddress());
        values.put("to_name", voiceMessage
                .getVoiceMessageTo().getFromToName());
        values.put("from_id", voiceMessage
                .getVoiceMessageFrom().getFromToId());
        values.put("from_contactType", voiceMessage
                .getVoiceMessageFrom().getFromToContactType());
        values.put("from_contactAddress", voiceMessage
                .getVoiceMessageFrom().getFromToContactAddress());
        values.put("from_name", voiceMessage
                .getVoiceMessageFrom().getFromToName());
        values.put("duration",
                voiceMessage.getVoiceAudioDuration());
        values.put("soundClipId",
                voiceMessage.getVoiceAudio_soundClipID());
        values.put("read",
                voiceMessage.getVoiceRead());
        return values;
    }

    /**
     * Counts voice messages from one sender after the download cutoff; the id and the cutoff are
     * both spliced unquoted, so the id must be a number or an already quoted string.
     */
    static String getVoiceMessagesCount(String id) {
        String downloadDate = Utils.getMessageDownloadTime();
        String queryString = "SELECT count(*) FROM VoiceMessage WHERE from_id=" + id
                + " " + "AND sentDate > " + downloadDate;
        return queryString;
    }

    /**
     * Converts an {@link OrganizationalGroup} object into {@link ContentValues}
     * for the OrganizationGroup table.
     *
     * @param data The organization group whose attributes will be converted into a
     *             {@link ContentValues} for database insertion.
     * @return the {@link ContentValues} to pass to {@link DBHelper#dbCreateUpdateBind(ContentValues, String, String, String[])}
     */
    public static ContentValues insertOrganizationGroups(OrganizationalGroup data) {
        // parentGroupId and the granted group id are put only when non-null and non-empty, so an
        // empty value leaves the column NULL on insert; a NULL parentGroupId never equals '0', so
        // such a group is not matched by the parentGroupId='0' test in getAllVoiceMessages.
        ContentValues contentValues = new ContentValues();
        contentValues.put("groupId", data.getGroupId());
        contentValues.put("groupType",
                data.getGroupType());
        contentValues.put("groupName",
                data.getGroupName());
        contentValues.put("imageURL", data.getGroupImageUrl());
        contentValues.put("group_attributes", data.getAttributes());
        contentValues.put("showIcon", data.getGroupShowIcon());
        if (data.getParentGroupId() != null && !data.getParentGroupId().equalsIgnoreCase("")) {
            contentValues.put(JsonTokens.PARENT_GROUP_ID, data.getParentGroupId());
        }
        if (data.getGrantedGroupId() != null && !data.getGrantedGroupId().equalsIgnoreCase("")) {
            contentValues.put(JsonTokens.GRANTED_GROUP_ID, data.getGrantedGroupId());
        }
        return contentValues;
    }

    /**
     * <p>Builds the values that update a row of the OrganizationGroup table.</p>
     *
     * @return the {@link ContentValues} to pass to {@link DBHelper#dbCreateUpdateBind(ContentValues, String, String, String[])}
     */
    static ContentValues updateOrganizationGroup(
            OrganizationalGroup dbOrganizationGroup) {

        // Update values that always rewrite groupName but change groupType, imageURL and
        // parentGroupId only when non-empty, so an incoming record without those fields does not
        // blank the stored ones. The granted group id and group_attributes are not written;
        // updateOrganizationGroupParams differs by writing the granted id and not groupType.
        ContentValues contentValues = new ContentValues();
        contentValues.put("groupName", dbOrganizationGroup.getGroupName());
        if (StringUtils.isNotEmpty(dbOrganizationGroup.getGroupType())) {
            contentValues.put("groupType", dbOrganizationGroup.getGroupType());
        }
        if (StringUtils.isNotEmpty(dbOrganizationGroup.getGroupImageUrl())) {
            contentValues.put("imageURL", dbOrganizationGroup.getGroupImageUrl());
        }
        if (StringUtils.isNotEmpty(dbOrganizationGroup.getParentGroupId())) {
            contentValues.put(JsonTokens.PARENT_GROUP_ID, dbOrganizationGroup.getParentGroupId());
        }
        return contentValues;
    }

    /**
     * Same conditional pattern as updateOrganizationGroup: groupName always, imageURL, granted
     * group id and parentGroupId only when non-empty.
     */
    public static ContentValues updateOrganizationGroupParams(
            OrganizationalGroup data) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("groupName", data.getGroupName());
        if (StringUtils.isNotEmpty(data.getGroupImageUrl())) {
            contentValues.put("imageURL", data.getGroupImageUrl());
        }
        if (StringUtils.isNotEmpty(data.getGrantedGroupId())) {
            contentValues.put(JsonTokens.GRANTED_GROUP_ID, data.getGrantedGroupId());
        }
        if (StringUtils.isNotEmpty(data.getParentGroupId())) {
            contentValues.put(JsonTokens.PARENT_GROUP_ID, data.getParentGroupId());
        }
        return contentValues;
    }

    /**
     * Reads id, the isContact favorite flag, name and uniqueId of one contact. id is spliced
     * unquoted; a numeric literal such as 42 still matches the stored text '42' because SQLite
     * applies the column's TEXT affinity before comparing.
     */
    public static String isContactFavorite(String id) {
        String queryString = "SELECT id, "
                + JsonTokens.IS_CONTACT + ", "
                + "name, "
                + "uniqueId FROM AllContact WHERE id=" + id;
        return queryString;
    }

    /**
     * <p>Builds the query that updates the favorite status of a contact in the AllContact table.</p>
     *
     * @param id       the id of the {@link com.telderio.wrapper.SearchResponseGeneral} model whose favorite status needs
     *                 to be changed
     * @param favorite true is a contact has been selected as favorite else set to false
     * @return the update query
     */
    static String dbUpdateContactForFavorite(String id, boolean favorite) {
        // Writes the Java boolean as the text 'true' or 'false' into the isContact column, which
        // getFavoriteContacts tests for 'true'. id is spliced unquoted, as in isContactFavorite.
        StringBuilder query = new StringBuilder();
        query.append("UPDATE ").append("AllContact");
        query.append(" SET ").append(JsonTokens.IS_CONTACT).append("='").append(favorite).append("'");
        query.append(" WHERE ").append("id").append("=").append(id);
        return query.toString();
    }

    /**
     * Lists each group name together with the contact id for the contacts in staffIds, limited to
     * groups present in DIRECTORY_CONTEXT. The argument sits between one pair of quotes without
     * escaping, so a list must carry its own inner separators: 12','34 yields IN('12','34'), while
     * 12,34 yields IN('12,34'), a single value.
     */
    static String getOrganizationNamesFromStaffIds(String staffIds) {

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT og.groupName, cog.id");
        sb.append(" FROM OrganizationGroup og ");

        sb.append(" JOIN contactOrganizationGroup cog");

        sb.append(" ON og.groupId=cog.groupId");
        sb.append(" AND ");
        sb.append("cog.id");
        sb.append(" IN(");
        sb.append("'")
                .append(staffIds)
                .append("'");
        sb.append(") ");

        sb.append("JOIN DIRECTORY_CONTEXT dc ON dc.groupId=cog.groupId");

        return sb.toString();
    }

    /**
     * Union of two voice lists after downloadDate. The first joins staff senders to their groups
     * and keeps rows whose group has groupType '0' and parentGroupId '0'; since those tests are in
     * WHERE, only staff messages whose sender has such a group row remain. The second adds
     * messages with from_contactType 'voice'. UNION removes identical rows, and the final ORDER BY
     * sorts the combined result newest first.
     */
    static String getAllVoiceMessages(String downloadDate) {
        String queryString1 = "SELECT vt.*, og.groupName FROM VoiceMessage vt "
                + " LEFT JOIN contactOrganizationGroup cog "
                + " ON vt.from_id=cog.id"
                + " LEFT JOIN OrganizationGroup og "
                + " ON og.groupId=cog.groupId"
                + " WHERE "
                + " og.groupType='0' "
                + " AND og.parentGroupId='0'"
                + " AND from_contactType='staff'"
                + " AND vt.sentDate > "
                + downloadDate;

        // Selecting '' keeps the column count equal to the first SELECT, as UNION requires; the
        // result column takes the name groupName from the first SELECT.
        String queryString2 = "SELECT vt.*, '' FROM VoiceMessage vt "
                + " WHERE from_contactType='voice'"
                + " AND vt.sentDate > "
                + downloadDate;
        String finaQuery = queryString1 + " UNION " + queryString2 + " "
                + "ORDER BY sentDate DESC";
        return finaQuery;
    }

    /**
     * messageId is spliced unquoted; a numeric literal still matches the stored text because of
     * the column's TEXT affinity.
     */
    static String selectNonStaffVoiceMessage(String id) {
        String queryString = "SELECT *  FROM VoiceMessage WHERE messageId=" + id;
        return queryString;
    }

    /**
     * Joins one voice message to its sender's AllContact row and groups, adding display name,
     * favorite flag, thumbnail, status, status message and network number. All joins are inner, so
     * no row comes back unless the sender exists in AllContact and belongs to at least one group;
     * a sender in several groups yields one row per group.
     */
    static String selectStaffVoiceMessage(String id) {
        String query1 = "SELECT v.*, c.name, c." + JsonTokens.IS_CONTACT + ", "
                + " c." + JsonTokens.THUMBNAIL_URI + ", "
                + "c.statusTypeName, "
                + "c.statusMessage, "
                + "c.networkNumber, " + " "
                + "og.groupName FROM VoiceMessage"
                + " v JOIN AllContact"
                + " c ON v.from_id = c.id"
                + " JOIN contactOrganizationGroup cog "
                + " ON c.id = cog.id"
                + " JOIN OrganizationGroup og "
                + " ON cog.groupId=og.groupId"
                + " WHERE v.messageId=" + id;

        return query1;
    }

    /**
     * Selects the rule for one (ruleType, groupId) pair; the UNIQUE constraint on that pair means
     * at most one row.
     */
    static String selectOrganizationRule(String ruleType, String id) {
        StringBuilder query = new StringBuilder()
                .append("SELECT * FROM rules")
                .append(" WHERE ruleType='")
                .append(escapeQuotes(ruleType))
                .append("' AND groupId='")
                .append(escapeQuotes(id))
                .append("'");

        return query.toString();
    }

    /**
     * The group id comes from the caller, not from the rule object, so the same rule can be stored
     * under several groups.
     */
    static ContentValues insertOrganizationRule(OrganizationRule rule, String id) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ruleType", rule.getRuleType());
        contentValues.put("ruleValue", rule.getRuleValue());
        contentValues.put("groupId", id);
        return contentValues;
    }

    /**
     * Changes the value of the rule identified by ruleType and groupId; when no such row exists
     * the update affects nothing and inserts nothing.
     */
    static String updateOrganizationRule(String ruleType,
                                         String ruleValue,
                                         String groupId) {
        StringBuilder query = new StringBuilder();
        query.append("UPDATE rules");
        query.append(" SET ");
        query.append("ruleValue='").append(escapeQuotes(ruleValue)).append("'");
        query.append(" WHERE ");
        query.append("ruleType='").append(escapeQuotes(ruleType)).append("'");
        query.append(" AND ");
        query.append("groupId='").append(escapeQuotes(groupId)).append("'");
        return query.toString();
    }

    /**
     * Returns the DIRECTORY_GROUPS row for groupId, escaped and quoted; an empty result means the
     * group is not listed.
     */
    static String selectDirectoryGroup(String ignore, String groupId) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM DIRECTORY_GROUPS")
                .append(" WHERE groupId='")
                .append(escapeQuotes(groupId))
                .append("'");

        return query.toString();
    }

    /**
     * Same lookup against DIRECTORY_CONTEXT.
     */
    static String selectDirectoryContext(String id) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM DIRECTORY_CONTEXT")
                .append(" WHERE groupId='")
                .append(escapeQuotes(id))
                .append("'");
        return query.toString();
    }

    /**
     * One-column row; UNIQUE(groupId) rejects a repeated id unless the insert names a conflict
     * strategy.
     */
    static ContentValues insertDirectoryGroup(String groupId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("groupId", groupId);
        return contentValues;
    }

    /**
     * Same one-column row for DIRECTORY_CONTEXT, with the same UNIQUE rule.
     */
    static ContentValues insertDirectoryContext(String groupId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("groupId", groupId);
        return contentValues;
    }

    /**
     * Members of one group from AllContact in a fixed eleven-column shape: ContactType, id, name,
     * an empty address placeholder, status, status message, thumbnail, first name, last name,
     * favorite flag and a constant Flag of 'C'. The group id is a long spliced into the join
     * condition, and rows sort by last name ignoring letter case.
     */
    static String selectGroupContactDetails(long id) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT");
        sb.append(" c.type as ContactType, ");
        sb.append("c.id, ");
        sb.append("c.name, ");
        sb.append("''").append(", "); // address
        sb.append("c.statusTypeName");
        sb.append(", ");
        sb.append("c.statusMessage, ");
        sb.append("c.thumbnailImageURI");
        sb.append(", ");
        sb.append("c.firstName, ");
        sb.append("c.LastName, ");
        sb.append("c.isContact, ");
        sb.append("'C'").append(" ").append("as").append(" ").append("Flag");
        sb.append(" FROM ");
        sb.append("contactOrganizationGroup cog JOIN ");
        // With an inner join, putting the group test in the ON clause filters exactly as a WHERE
        // clause would.
        sb.append("AllContact c ON cog.id = c.id AND cog.groupId=")
                .append(id);
        sb.append(" ORDER BY ");
        sb.append("lastName COLLATE NOCASE");
        return sb.toString();
    }

    /**
     * Same statement as dbUpdateContactForFavorite: the boolean becomes the text 'true' or
     * 'false', and contactId is spliced unquoted.
     */
    static String updateFavoriteContact(String contactId, boolean displayFavorite) {

        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE ");
        sb.append("AllContact");
        sb.append(" SET ");
        sb.append(JsonTokens.IS_CONTACT + "='").append(displayFavorite).append("'");
        sb.append(" WHERE ");
        sb.append("id=").append(contactId);

        return sb.toString();
    }

    /**
     * Ids of the groups whose granted group column equals the given number.
     */
    static String getOrganizationAssociatedIds(int id) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT groupId FROM OrganizationGroup");
        query.append(" WHERE ");
        query.append(JsonTokens.GRANTED_GROUP_ID + "=").append(id);
        return query.toString();
    }

    /**
     * name is a comma-separated list of group ids spliced raw into IN (...); DISTINCT returns a
     * contact that belongs to several of those groups only once, so '3','5' lists each member of
     * group 3 or 5 once.
     */
    static String getStaffIdsFromOrganizations(String name) {

        StringBuilder query = new StringBuilder();
        query.append("SELECT distinct(id) FROM contactOrganizationGroup")
                .append(" WHERE groupId IN (")
                .append(name).append(")");
        return query.toString();
    }

    /**
     * externalId is an int; staffId is spliced unquoted and matches the TEXT column through
     * SQLite's affinity rules when it is numeric.
     */
    static String isExternalUserInfoExists(int externalId, String staffId) {
        String query = "SELECT * FROM ExternalUserInfo"
                + " WHERE externalUserInfoId=" + externalId
                + " AND staffId=" + staffId;
        return query;
    }

    /**
     * All external info rows of one staff member; staffId is spliced unquoted.
     */
    static String getExternalUserInofsFromStaffId(String staffId) {
        String query = "SELECT * FROM ExternalUserInfo WHERE staffId=" + staffId;
        return query;

    }

    /**
     * With isInsert true, externalUserInfoId is included for a new row; with false it is left out,
     * so an update keeps the stored key column and the row is chosen by the caller's WHERE clause.
     */
    static ContentValues insertExternalUserInfo(ExternalUserInfo external, String staffId, boolean isInsert) {
        ContentValues contentValues = new ContentValues();
        if (isInsert) {
            contentValues.put("externalUserInfoId", external.getExternalUserInfoId());
        }
        contentValues.put("groupId", external.getGroupId());
        contentValues.put("messagingStateUpdated", external.getMessagingStateUpdated());
        contentValues.put("voiceStateUpdated", external.getVoiceStateUpdated());
        contentValues.put("created", external.getCreated());
        contentValues.put("updated", external.getUpdated());
        contentValues.put("voiceNumber", external.getVoiceNumber());
        contentValues.put("voiceState", external.getVoiceState());
        contentValues.put("externalUserId\t", external.getExternalUserId());
        contentValues.put("messagingState", external.getMessagingState());
        contentValues.put("onPremTextUserState", external.getOnPremTextUserState());
        contentValues.put("groupName", external.getGroupName());
        contentValues.put("staffId", staffId);
        return contentValues;
    }

    /**
     * Names of every group the contact id belongs to, through contactOrganizationGroup under the
     * alias dc. The JOIN has no ON clause and is narrowed by the WHERE equality on groupId, which
     * returns the same rows as an inner join on that column.
     */
    static String getParentOrgOfSubGroup(long contactId) {

        StringBuilder query = new StringBuilder();
        query.append("SELECT ")
                .append("og.groupName")
                .append(" FROM ")
                .append("OrganizationGroup as og")
                .append(" JOIN ")
                .append("contactOrganizationGroup as dc")
                .append(" WHERE ")
                .append("dc.id=" + contactId)
                .append(" AND ")
                .append("dc.groupId = ")
                .append("og.groupId");
        return query.toString();

    }

    /**
     * Texts after downloadDate other than type 6, one row per threadId, with threads ordered by
     * their highest secureTextId. Which row of each thread supplies the columns of SELECT * is
     * left to SQLite.
     */
    static String getTextsWithNoSysMsgs(String downloadDate) {
        String query = "SELECT * FROM secureTexts"
                + " WHERE created > "
                + downloadDate + " AND type != 6 "
                + "GROUP BY threadId ORDER BY max(secureTextId)";
        return query;
    }

    /**
     * Returns the id only when the (id, groupId) link exists, so an empty result means the contact
     * is not in that group.
     */
    static String getStaffIdFromContactOrgGroup(String id, String groupId) {
        String queryString = "SELECT id FROM contactOrganizationGroup WHERE groupId='" + escapeQuotes(groupId)
                + "' AND id='" + escapeQuotes(id) + "'";
        return queryString;
    }

    /**
     * <p>Gets the voice message sender name from the VoiceMessage table.</p>
     *
     * @param mId the voice message ID
     * @return the query string
     */
    static String getVoiceMsgSenderName(String mId) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT from_name");
        query.append(" FROM VoiceMessage");
        query.append(" WHERE messageId='").append(escapeQuotes(mId)).append("'");

        return query.toString();
    }

    /**
     * One inbox list of unread texts and unopened voice messages after the download cutoff. Both
     * halves yield twelve columns in the same order because UNION pairs columns by position; the
     * names come from the text half, so a voice row's messageId lands in messageId, its read
     * column in type and its voiceMessageId in the uniqueId column.
     */
    static String getUnreadTextAndVoiceMessages() {
        String downloadDate = Utils.getMessageDownloadTime();

        StringBuilder query = new StringBuilder();

        // Text Messages
        query.append("SELECT _id, s.[message], s.[created], s.[read], s.[otherParty], s.[messageType],");
        query.append(" s.[secureTextOwnerId] as messageId, s.[type], s.[uniqueId] as uniqueId, ");
        // orderDate for texts: a type above 1 uses scheduled when it is set, otherwise created.
        // The voice half puts sentDate in the same position, so both kinds sort on one column.
        query.append(getOrderedMessageCondition());
        query.append(", '' as duration, s.[priority] FROM secureTexts s");
        // read may hold SQL NULL, the text 'null' or ''; only the last two count as unread here,
        // and a row whose read is SQL NULL is not returned, since NULL='null' is not true.
        query.append(" WHERE  s.[type]!=1 AND  (s.read='null' or s.[read]='')");
        query.append(" AND s.[owner]!=s.[otherParty]");
        query.append(" AND s.[created] > ").append(downloadDate);

        // UNION rather than UNION ALL also removes rows that are identical across all twelve
        // columns.
        query.append(" UNION ");

        // Voice Messages
        query.append(" SELECT VoiceMessage.voiceMessageId AS _id, VoiceMessage.content AS message,");
        query.append(" VoiceMessage.[sentDate] AS created, VoiceMessage.[opened] AS read,");
        query.append(" VoiceMessage.[from_id] as otherParty, VoiceMessage.[messageType],");
        query.append(" VoiceMessage.[messageId], VoiceMessage.[read] as type,");
        query.append(" VoiceMessage.[VoiceMessageId] as secureTextId,");
        query.append(" VoiceMessage.[sentDate] as orderDate,");
        query.append(" VoiceMessage.[duration] as duration,");
        query.append(" VoiceMessage.[priority]");
        query.append(" FROM [VoiceMessage]");
        query.append(" WHERE VoiceMessage.[sentDate] > ").append(downloadDate);
        // A voice message counts as unread only while opened is exactly the text 'false'.
        query.append(" AND [VoiceMessage].[opened]='false'");

        query.append(" ORDER BY orderDate DESC, VoiceMessage.[sentDate] DESC");
        return query.toString();
    }

    /**
     * Marks a contact as favorite.
     *
     * @param staffId the id of the contact
     * @return the query string
     */
    static String updateContactAsFavorite(String staffId) {
        // Sets isFavorite to 'YES' for one contact. The WHERE names ID, which matches the id
        // column because SQLite identifiers are case-insensitive. This flag is separate from the
        // isContact 'true'/'false' value that getFavoriteContacts filters on.
        StringBuilder query = new StringBuilder();
        query.append("UPDATE AllContact");
        query.append(" SET ");
        query.append("isFavorite").append("='").append("YES").append("'");
        query.append(" WHERE ");
        query.append("ID").append("='").append(escapeQuotes(staffId)).append("'");
        return query.toString();
    }

    /**
     * <p>Deletes a secure text from the secureTexts table based
     * on the unique id.</p>
     *
     * @param uId the unique id of the secure text to be deleted
     * @return the query String
     */
    static String deleteSecureText(String uId) {

        StringBuilder query = new StringBuilder();
        query.append("DELETE FROM secureTexts");
        query.append(" WHERE uniqueId='").append(escapeQuotes(uId)).append("'");

        return query.toString();
    }

    /**
     * <p>Deletes the {@link com.telderio.wrapper.SecureText} messages of a thread.</p>
     *
     * @param threadId the thread ID of the conversation
     * @return the query string
     */
    static String deleteConversation(String threadId) {

        // Every text whose threadID equals threadId is removed in one statement, so the whole
        // conversation goes at once.
        StringBuilder query = new StringBuilder();
        query.append("DELETE FROM secureTexts");
        query.append(" WHERE threadID='").append(escapeQuotes(threadId)).append("'");

        return query.toString();
    }

    /**
     * Creates a query to delete a message from the voice messages table from
     * the SQLite database.
     *
     * @param mId the voice message ID
     * @return the query string
     */
    static String deleteVoiceMessage(String mId) {
        StringBuilder query = new StringBuilder();
        query.append("DELETE FROM VoiceMessage");
        query.append(" WHERE messageId='").append(escapeQuotes(mId)).append("'");

        return query.toString();
    }

    /**
     * Query for selecting the favorite {@link com.telderio.wrapper.SearchResponseGeneral} objects.
     *
     * @return the query String used for retrieving data from the AllContact table
     */
    static String getFavoriteContacts() {

        // Selects seventeen listed columns of contacts whose isContact equals 'true' in any letter
        // case, since COLLATE NOCASE also lets 'TRUE' match. isFavorite is returned but plays no
        // part in the filter.
        StringBuilder query = new StringBuilder();
        query.append("SELECT");
        query.append(" ");
        query.append("id, uniqueId, firstName, lastName, title, name, type, phone, fax, locationDateTime, ");
        query.append("isContact, thumbnailImageURI, credentials, statusTypeName, isFavorite, ");
        query.append("organizationNames, jobTitle");

        query.append(" FROM ");
        query.append("AllContact");

        query.append(" WHERE ");
        query.append(JsonTokens.IS_CONTACT + "='true'").append(" ");
        query.append("COLLATE").append(" ").append("NOCASE");

        return query.toString();
    }

    /**
     * Distinct specialtyName strings of a group's members, skipping '' and the text 'null'; an SQL
     * NULL also drops out, since NULL!='null' is not true. Because specialtyName can hold a
     * comma-joined list, 'Cardiology,Surgery' and 'Cardiology' come back as two separate values.
     */
    static String getSpecialitiesFromGroup(String name) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT distinct specialtyName")
                .append(" FROM AllContact WHERE ")
                .append("specialtyName!='null'")
                .append(" AND specialtyName!=''")
                .append(" AND id IN( ")
                .append("SELECT id FROM contactOrganizationGroup WHERE ")
                .append("groupId='").append(escapeQuotes(name)).append("')");
        return query.toString();
    }

    /**
     * Every contact except one; id is spliced unquoted.
     */
    static String getAllContactsExcept(String id) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM AllContact");
        query.append(" WHERE ").append("id != " + id);
        return query.toString();
    }

    /**
     * This and the single-key lookups that follow (getOrganizationGroup, getSecureText,
     * getStaffMap, getVoiceMessage) escape and quote their key, so a key containing an apostrophe
     * is matched literally.
     */
    static String getContact(String id) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM AllContact");
        query.append(" WHERE ").append("id='" + escapeQuotes(id) + "'");
        return query.toString();

    }

    public static String getOrganizationGroup(String orgId) {
        String query = "SELECT * FROM OrganizationGroup WHERE groupId='" + escapeQuotes(orgId) + "'";
        return query;
    }

    public static String getSecureText(String uniqueId) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM secureTexts");
        query.append(" WHERE ").append("uniqueId='" + escapeQuotes(uniqueId) + "'");
        return query.toString();
    }

    public static String getStaffMap(String name) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM StaffMap");
        query.append(" WHERE ").append("staffId='" + escapeQuotes(name) + "'");
        return query.toString();
    }

    static String getVoiceMessage(String id) {
        String queryString = "SELECT * FROM VoiceMessage WHERE " + " messageId='" + escapeQuotes(id) + "'";
        return queryString;
    }

    /**
     * Returns the id when an OrganizationSubGroup row exists for the (id, groupId) pair; an empty
     * result means none does.
     */
    static String getOrgIdFromOrgSubGroup(String id, String groupId) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT id FROM OrganizationSubGroup WHERE id='" + escapeQuotes(id) + "' AND groupId='" + escapeQuotes(groupId) + "'");
        return query.toString();
    }

    /**
     * Returns the contact only when isContact is exactly lower-case 'true'; unlike
     * getFavoriteContacts there is no COLLATE NOCASE, so 'TRUE' does not match.
     */
    static String getFavoriteContact(String staffId) {

        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM AllContact");
        query.append(" WHERE ").append("id='" + escapeQuotes(staffId) + "'");
        query.append(" AND ").append("isContact='true'");
        return query.toString();
    }

    /**
     * isDeliverReciept is spliced unquoted as the type value, so it must be a number such as 1.
     */
    static String getSecureTexts(String uniqueId, String isDeliverReciept) {

        StringBuilder query = new StringBuilder();

        query.append("SELECT * FROM secureTexts");
        query.append(" WHERE ").append("uniqueId='" + escapeQuotes(uniqueId) + "'");
        query.append(" AND ").append("type=" + isDeliverReciept);

        return query.toString();
    }

    /**
     * max over a TEXT column compares strings, which orders timestamps in time order only when
     * they share one fixed-width format such as ISO-8601. On an empty table the single result row
     * holds NULL.
     */
    static String getLastMessageCreatedDate() {
        return "SELECT  max(created) as created FROM secureTexts";
    }

    /**
     * Same as getLastMessageCreatedDate, over the updated column.
     */
    static String getLastMessageUpdatedDate() {
        return "SELECT  max(updated) as updated FROM secureTexts";
    }

    /**
     * One row per threadID among unexpired texts created after the download cutoff; which message
     * of a thread supplies the columns is left to SQLite.
     */
    static String getSecureTextConversations() {
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM secureTexts");
        query.append(" WHERE created > " + Utils.getMessageDownloadTime());
        query.append(" AND " + ExpirationFilter).append(" GROUP BY threadID");
        return query.toString();
    }

    /**
     * Threads whose otherParty contains the given text anywhere, excluding type 6. The %...%
     * pattern matches substrings, so 12 also matches 112 and 120, and LIKE ignores case for ASCII
     * letters in SQLite.
     */
    static String getSecureTextConversationsOfUser(String otherParty) {

        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM secureTexts");
        query.append(" WHERE ").append("otherParty like '%" + escapeQuotes(otherParty) + "%'");
        query.append(" AND ").append("type != 6");
        query.append(" GROUP BY threadID");
        return query.toString();
    }

    /**
     * Returns the text only while it is undelivered (delivered 'null' or '') and not of type 1; an
     * empty result means it is delivered, of type 1 or not stored.
     */
    static String getDeliveredStatus(String uniqueId) {

        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM secureTexts");
        query.append(" WHERE ").append("(delivered='null' OR delivered=''" + " )");
        query.append(" AND type!=1");
        query.append(" AND uniqueId='" + escapeQuotes(uniqueId) + "'");

        return query.toString();
    }

    /**
     * Counts voice messages after the download cutoff whose opened is exactly the text 'false'.
     */
    static String getUnreadVoiceMessageCount() {
        String downloadDate = Utils.getMessageDownloadTime();
        StringBuilder query = new StringBuilder();
        query.append("SELECT count(*) FROM ");
        query.append("VoiceMessage");
        query.append(" WHERE ");
        query.append("opened='false'");
        query.append(" AND sentDate > " + downloadDate);

        return query.toString();
    }

    /**
     * Distinct (secure_to, secure_from) pairs among texts marked OFFLINE_SEND that are still
     * unread, have a recipient other than the text 'null' and are not addressed to the given id.
     */
    static String getOfflineUnSentSecureTexts(String uniqueId) {
        String query = "SELECT distinct secure_to,secure_from" +
                " FROM secureTexts WHERE " +
                "secure_to!='" + escapeQuotes(uniqueId) + "'" + " AND " +
                "secure_to!='null'" + " AND  read='null' AND offline_mode='OFFLINE_SEND'" + " ORDER BY _id DESC";
        return query;
    }

    /**
     * Newest offline text sent to or from one party. The OR is in parentheses so it is evaluated
     * before the offline_mode AND, and ORDER BY _id DESC with LIMIT 1 keeps only the row with the
     * highest local id. == is SQLite's alternate spelling of =.
     */
    static String getOfflineUnSentSecureTextsWithLimit(String singleUniqueId) {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT * FROM ");
        builder.append("secureTexts");
        builder.append(" WHERE ");
        builder.append("(secure_to=" + "'" + escapeQuotes(singleUniqueId) + "'").append(" OR ");
        builder.append("secure_from=" + "'" + escapeQuotes(singleUniqueId) + "')");
        builder.append(" AND offline_mode==" + "'" + "OFFLINE_SEND'");
        builder.append(" ORDER BY _id DESC");
        builder.append(" LIMIT" + " 1");
        return builder.toString();
    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal.
    private static String escapeQuotes(String value) {
        // A'B becomes A''B, which SQLite reads back as A'B inside a quoted literal. null returns
        // null, and once concatenated the query holds the text 'null', so a null key matches rows
        // storing that four-letter text.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Unread texts of type '2' whose message contains searchString, unexpired and after the
     * cutoff, newest orderDate first. orderByString is inserted raw as an extra select column and
     * must yield a column named orderDate, because the table has none and the ORDER BY needs it.
     * The search text is quote-escaped, but % and _ inside it still act as LIKE wildcards.
     */
    static String getUnreadSecureTextsBasedOnSearch(String orderByString, String searchString) {
        String search = escapeQuotes(searchString);
        String query = "SELECT * , " + orderByString + " FROM secureTexts WHERE " +
                "type='2'" +
                " AND  read='" + "null'" +
                " AND " + ExpirationFilter +
                " AND (message like '%" + search + "%'" + " OR "
                + "message like '" + search + "%'" + " OR "
                + "message like '%" + search + "'" + " OR "
                + "message like '" + search + "'" + ")" + " AND "
                + "created > " + Utils.getMessageDownloadTime() + " ORDER BY orderDate DESC";
        return query;
    }

    /**
     * Same search over texts marked OFFLINE_SEND whose secure_to differs from ownerId;
     * orderByString must again provide orderDate.
     */
    static String getUnsentSecureTextsBasedOnSearch(String orderByString, String searchString, String ownerId) {
        String search = escapeQuotes(searchString);
        String query = "SELECT * , " + orderByString + " FROM secureTexts WHERE " +
                "secure_to!='" + escapeQuotes(ownerId) + "'" +
                " AND offline_mode=" + "'" + "OFFLINE_SEND'" +
                " AND " + ExpirationFilter +
                " AND (message like '%" + search + "%'" + " OR "
                + "message like '" + search + "%'" + " OR "
                + "message like '%" + search + "'" + " OR "
                + "message like '" + search + "'" + ")" + " and "
                + "created > " + Utils.getMessageDownloadTime() + " ORDER BY orderDate DESC";
        return query;
    }

    /**
     * Same search over all unexpired texts after the cutoff whose otherParty differs from owner.
     */
    static String getSecureTextsBasedOnSearch(String orderByString, String searchString) {
        String search = escapeQuotes(searchString);
        String query = "SELECT * , " + orderByString + " FROM secureTexts" +
                " WHERE " +
                "otherParty!=owner" +
                " AND " + ExpirationFilter +
                " AND (message like '%" + search + "%'" + " OR "
                + "message like '" + search + "%'" + " OR "
                + "message like '%" + search + "'" + " OR "
                + "message like '" + search + "'" + ")" +
                " AND created > " + Utils.getMessageDownloadTime() +
                " ORDER BY orderDate DESC";


        return query;
    }

    /**
     * All unexpired texts whose otherParty equals ownerId, oldest orderDate first. groupBYString
     * is inserted raw as an extra select column and must provide orderDate for the ORDER BY; the
     * query has no GROUP BY.
     */
    static String getSecureTextsOfRecipients(String groupBYString, String ownerId) {
        String query = "SELECT * , " + groupBYString + " FROM secureTexts WHERE " +
                "(otherParty='" + escapeQuotes(ownerId) + "') AND " + ExpirationFilter + " ORDER BY orderDate ASC";
        return query;
    }

    /**
     * All unexpired texts of one thread in order of the sent column; orderByString only adds a
     * computed column and does not affect the sort.
     */
    static String getSecureTextConversations(String orderByString, String sId) {
        String query = "SELECT * , " + orderByString + " FROM secureTexts WHERE " +
                "(threadID='" + escapeQuotes(sId) + "')" + " AND " + ExpirationFilter +
                " ORDER BY sent ASC";
        return query;
    }

    /**
     * Every sub-group row stored under one parent groupId.
     */
    static String getSubGroups(String groupId) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM OrganizationSubGroup");
        query.append(" WHERE groupId='").append(escapeQuotes(groupId)).append("'");
        return query.toString();
    }

    // Contact in Speciality
    static String getContactsOfGroupWithSpeciality(String speciality, String id) {
        // Members of a group whose specialtyName equals speciality exactly; a contact stored with
        // the joined list 'Cardiology,Surgery' is not returned for 'Cardiology'.
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM ");
        query.append("AllContact");
        query.append(" WHERE ");
        query.append(" specialtyName= '" + escapeQuotes(speciality) + "'");
        query.append(" AND ");
        query.append("id IN " + "(");
        query.append("SELECT id FROM ");
        query.append("contactOrganizationGroup");
        query.append(" WHERE groupId");
        query.append("= '").append(escapeQuotes(id));
        query.append("'").append(")");
        return query.toString();
    }

    /**
     * groupType is compared with the number 0, and parentgroupId is matched against staffId
     * spliced raw inside IN(...), so the argument must be a ready SQL list such as '3','5'. The
     * lower-case g still names parentGroupId because SQLite identifiers are case-insensitive.
     */
    static String getParentOrganizationNameOfGroup(String staffId) {
        String query = "SELECT groupName" +
                " FROM OrganizationGroup" +
                " WHERE groupType=" + "0" +
                " AND parentgroupId IN" + "(" + staffId + ")";
        return query;
    }

    /**
     * Generic existence check: tableName and columnName go into the SQL as given and only checkId
     * is escaped and quoted, so the first two must be identifiers fixed in code.
     */
    static String checkIfIdExists(String tableName, String columnName, String checkId) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM ").append(tableName);
        query.append(" WHERE ").append(columnName).append("='").append(escapeQuotes(checkId)).append("'");

        return query.toString();
    }

    /**
     * Generic lookup for tables with an id column plus a group column, such as
     * contactOrganizationGroup or OrganizationSubGroup; table and groupIdColumn are inserted
     * unescaped.
     */
    static String getFromTable(String table, String groupIdColumn, String groupId, String staffId) {

        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM ").append(table);
        query.append(" WHERE ").append("id='").append(escapeQuotes(staffId)).append("'");
        query.append(" AND ").append(groupIdColumn + "='").append(escapeQuotes(groupId)).append("'");
        return query.toString();
    }

    /**
     * Latest unread text per otherParty containing the given text, excluding types 1 and 6. The
     * inner query finds each party's newest created value, and the outer join matches on created
     * alone, so any other text with that exact timestamp is also returned.
     */
    static String getUnreadSecureTextConversationsOfUser(String otherParty) {
        return "SELECT * FROM secureTexts s JOIN(SELECT otherParty, type, read, max(created) as created FROM secureTexts WHERE otherParty like '%"
                + escapeQuotes(otherParty)
                + "%' AND read='null' AND type!=1 AND type!=6 GROUP BY otherParty )m ON m.created = s.created ORDER BY created DESC";
    }

    /**
     * Names of the groups whose ids appear in name, a ready comma-separated SQL list inserted raw.
     */
    static String getGroupNamesOfOrganization(String name) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT groupName").append(" FROM ");
        query.append("OrganizationGroup");
        query.append(" WHERE ");
        query.append("groupId IN (");
        query.append(name).append(")");
        return query.toString();
    }

    /**
     * All contacts linked to groupId through contactOrganizationGroup; the IN subquery returns
     * each contact row once.
     */
    static String getContactsFromOrganization(String groupId) {
        String query = "SELECT * FROM AllContact" +
                " WHERE id" +
                " IN" + "(" + "SELECT id" +
                " FROM contactOrganizationGroup" +
                " WHERE groupId" +
                "= " + "'" + escapeQuotes(groupId) + "'" + ")";

        return query;
    }

    /**
     * Same quoting as getOrganizationNamesFromStaffIds: the argument sits unescaped inside one
     * pair of quotes, so several ids need the caller's own ',' separators, for example 12','34.
     */
    static String getAllContactsHavingStaffIds(String staffIds) {

        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM ");
        query.append("AllContact");
        query.append(" WHERE ");
        query.append("id");
        query.append(" IN ").append("(");
        query.append("'");
        query.append(staffIds);
        query.append("'").append(")");

        return query.toString();
    }

    /**
     * uniqueId is UNIQUE in secureTexts, so this and the next two single-column lookups return at
     * most one row.
     */
    public static String getReceiversOfSecureText(String uniqueId) {
        String query = "SELECT secure_to" +
                " FROM secureTexts" +
                " WHERE uniqueId=" + "'" + escapeQuotes(uniqueId) + "'";
        return query;
    }

    public static String getOtherPartyOfSecureText(String uniqueId) {
        String query = "SELECT otherParty" +
                " FROM secureTexts" +
                " WHERE uniqueId=" + "'" + escapeQuotes(uniqueId) + "'";
        return query;
    }

    public static String getSenderOfSecureText(String uniqueId) {
        String query = "SELECT secure_from" +
                " FROM secureTexts" +
                " WHERE uniqueId=" + "'" + escapeQuotes(uniqueId) + "'";
        return query;
    }

    /**
     * emptySecureTexts is a ready list of quoted unique ids, inserted raw into IN (...); an empty
     * string gives IN() and deletes nothing.
     */
    static String deleteEmptySecureTexts(String emptySecureTexts) {
        String query = "DELETE FROM secureTexts WHERE uniqueId" +
                " IN" + "(" + emptySecureTexts + ")";
        return query;
    }

    /**
     * Adds the (staffId, groupId) link only when no such row exists, using INSERT ... SELECT ...
     * WHERE NOT EXISTS; contact_Flag is not set and stays NULL. The table's ON CONFLICT IGNORE
     * clause would also drop a duplicate, so the statement succeeds either way.
     */
    static String insertIfNotExistsIntoContactOrgGroupTable(String groupId, String staffId) {
        String query = "INSERT INTO contactOrganizationGroup"
                + "(id , groupId)" + " SELECT "
                + "'" + escapeQuotes(staffId) + "'" + ", "
                + "'" + escapeQuotes(groupId) + "'"
                + " WHERE NOT EXISTS"
                + "("
                + "SELECT 1 FROM contactOrganizationGroup WHERE "
                + "id=" + "'" + escapeQuotes(staffId) + "'" + " AND "
                + "groupId=" + "'" + escapeQuotes(groupId) + "'"
                + ")";
        return query;
    }

    /**
     * uniqueIds of texts still undelivered and unread, not of type 1, whose owner differs from
     * otherParty; getSecureTextForDelivery applies the same condition but returns whole rows.
     */
    static String DeliverUniqueId() {

        StringBuilder query = new StringBuilder();
        query.append("SELECT uniqueId");
        query.append(" FROM secureTexts");
        query.append(" where ");
        String where = "((delivered='null' OR delivered='') AND type!=1 AND (read='null' OR read='') AND owner!=otherParty)";
        query.append(where);
        return query.toString();
    }

    /**
     * Removes every text matching ExpiredFilter; rows with no expiration or an unparseable one are
     * kept.
     */
    static String deleteExpiredSecureTexts() {

        String query = "DELETE FROM secureTexts" +
                " WHERE " + ExpiredFilter;
        return query;
    }

    static String getAllContacts() {
        String query = "SELECT * FROM AllContact";
        return query;
    }

    /**
     * Sorts contacts by their type text in SQLite's default binary order.
     */
    static String getAllContactsOrderByType() {
        String query = "SELECT * FROM AllContact ORDER BY type";
        return query;
    }

    static String getAllGroups() {
        String query = "SELECT * FROM OrganizationGroup";
        return query;
    }

    /**
     * Newest text for each otherParty, joined back on both party and created time and skipping
     * rows where the party equals the owner, combined by UNION with every voice message in the
     * same eight-column order. A voice row's voiceMessageId fills the _id position and its read
     * column the type position.
     */
    static String getAllMessages() {
        String query = "SELECT " +
                "s.[_id]," +
                " s.[message]," +
                " s.[created]," +
                " s.[read]," +
                " s.[otherParty]," +
                " s.[messageType]," +
                " s.[secureTextOwnerId] as messageId," +
                " s.[type]" +
                " FROM secureTexts s" +
                " JOIN" + "(SELECT otherParty," +
                " max(created) as created" +
                " FROM secureTexts" +
                " GROUP BY otherParty)" +
                "m ON m.otherParty=s.otherParty" +
                " AND m.created = s.created" +
                " AND m.otherParty != s.owner" +
                "  " +

                "UNION " +

                " SELECT " +

                "VoiceMessage.voiceMessageId as id, " +

                "VoiceMessage.content as message, " +

                "VoiceMessage.[sentDate] as created, " +

                "VoiceMessage.[opened] as read, " +

                "VoiceMessage.[from_id] as otherParty, " +

                "VoiceMessage.[messageType], " +

                "VoiceMessage.[messageId], " +

                "VoiceMessage.[read] as type" +

                " FROM [VoiceMessage]" +

                " ORDER BY s.created DESC, VoiceMessage.[sentDate] DESC";
        return query;
    }

    /**
     * Organization groups also listed in DIRECTORY_CONTEXT, sorted by groupName; SELECT * returns
     * columns of both tables, so groupId appears twice in each result row.
     */
    static String getAllOrgGroups() {

        String query = "SELECT * FROM OrganizationGroup"
                + " og JOIN DIRECTORY_CONTEXT dc" +
                " WHERE og.groupId=dc.groupId" +
                " ORDER BY groupName";
        return query;
    }

    static String getAllSecureTexts() {
        String query = "SELECT * FROM" + " " +
                "secureTexts";
        return query;
    }

    /**
     * Texts whose offline_mode equals exactly 'OFFLINE_SEND', the value
     * insertSecureTextQueryWithAttchment writes from its offlineMode argument when a caller passes
     * it.
     */
    static String getOfflineSecureTexts() {
        String query = "SELECT * FROM" + " " +
                "secureTexts" + " " +
                "WHERE" + " " +
                "offline_mode" +
                "==" + "'OFFLINE_SEND'";
        return query;
    }

    /**
     * Type above 1 uses scheduled when it is not SQL NULL, otherwise created; type 0 or 1 uses
     * created. A type 2 text with scheduled S and created C sorts by S. A scheduled value stored
     * as the text 'null' is not NULL, so ifnull keeps that text.
     */
    private static String getOrderedMessageCondition() {
        StringBuilder condition = new StringBuilder();
        condition.append("CASE ")
                .append("WHEN s.[type] > 1 THEN ")
                .append("ifnull(s.[scheduled], s.[created])")
                .append(" ")
                .append("else s.[created] END")
                .append(" AS ").append("orderDate");
        return condition.toString();
    }

    /**
     * Attachment lists of expired texts. Because it uses the same ExpiredFilter as
     * deleteExpiredSecureTexts, running it first returns the attachment names of the rows that
     * deletion then removes, as long as no expiration passes between the two calls.
     */
    static String getSecureTextAttachments() {
        StringBuilder query = new StringBuilder();
        query.append("SELECT " + "attachments");
        query.append(" FROM secureTexts");
        query.append(" WHERE ");
        query.append("(" + "attachments" + " is not null)");
        query.append(" and ").append(ExpiredFilter);
        return query.toString();
    }

    static String getSecureTextForDelivery() {
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM secureTexts");
        query.append(" where ");
        String where = "((delivered='null' OR delivered='') AND type!=1 AND (read='null' OR read='') AND owner!=otherParty)";
        query.append(where);
        return query.toString();
    }

    /**
     * Newest unread created time per otherParty, excluding types 1 and 6, joined back on created
     * alone and sorted newest first; texts sharing that timestamp with another party's latest also
     * appear.
     */
    static String getUnreadSecureTextConversations() {
        return "SELECT * FROM secureTexts s JOIN(SELECT otherParty, type, read, max(created) as created FROM secureTexts WHERE read='null' AND type!=1 AND type!=6 GROUP BY otherParty )m ON m.created = s.created ORDER BY created DESC";
    }

    static String getVoiceMessages() {
        return "SELECT * FROM VoiceMessage";
    }

}
