/*
 * Keeps a local table that maps staff ids to display names, filled from the "staffMap" object of a
 * JSON response and read back by id. addStaffMembers parses the response into id/name pairs and
 * inserts each id not yet stored. When an insert reports that the table is missing, it creates the
 * table on the spot. getStaffName looks up a single name. The one instance comes from get(), and
 * all access goes through the DBHelper database.
 */
package com.telderio.ui.helpers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Pair;

import com.telderio.R;
import com.telderio.logs.VSTLogger;
import com.telderio.util.DBHelper;
import com.telderio.util.UtilityClass;

import java.util.Iterator;
import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

public class StaffMapBackUp {

    //Staff_Id	Staff_Name
    private static final String TAG = StaffMapBackUp.class.getSimpleName();

    private final String STAFF_MAP_TABLE_BACK_UP = "StaffMapBackUp";
    private final String STAFF_ID = "staff_id";
    private final String STAFF_NAME = "staff_name";

    private static StaffMapBackUp instance;

    /**
     * Base query shared by the existence check, the name lookup and the count; its columns come
     * back in table order: id, staff_id, staff_name.
     */
    private final String SELECT_QUERY_STAFF_DETAILS = "SELECT * FROM " + STAFF_MAP_TABLE_BACK_UP;

    /**
     * Create staffMap table if not created.
     */
    public void createTable() {

        // The unique constraint covers the pair of id and name. addStaffMembers separately skips
        // any id already present, so an id keeps the name stored first.
        String query = "CREATE TABLE IF NOT EXISTS " + STAFF_MAP_TABLE_BACK_UP + "(" +
                //Columns list
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                //Staff ID
                STAFF_ID + " TEXT NOT NULL, " +
                //Staff Name
                STAFF_NAME + " TEXT NOT NULL, "
                +
                // Unique combination
                "UNIQUE(" + STAFF_ID +
                "," + STAFF_NAME +
                ")" + ")";

        // Failures are logged and swallowed, so callers cannot tell whether the table exists
        // afterwards.
        try {
            //creating the staff map table
            DBHelper.getDatabaseObj().dbCreateInsert(query);
            VSTLogger.i(TAG, "::createTable() " + STAFF_MAP_TABLE_BACK_UP
                    + "  created.");

        } catch (Exception e) {
            VSTLogger.e(TAG, "::createTable()", e);
        }
    }

    private StaffMapBackUp() {
    }

    /**
     * @return the shared StaffMapBackUp instance
     */
    public static StaffMapBackUp get() {
        // Creates the instance on the first call and returns the same object on later calls.
        if (instance == null) {
            instance = new StaffMapBackUp();
        }
        return instance;
    }

    /**
     * Stores the staff entries of the response's staffMap that are not saved yet.
     */
    public void addStaffMembers(JSONObject jSONResponse) {
        if (jSONResponse == null) {
            return;
        }

        SQLiteDatabase sqLiteDatabase = DBHelper.getInstance().openDatabase();
        // Parsing happens before any insert. A response without "staffMap" yields an empty list,
        // and then only the final count is logged.
        Vector<Pair<String, String>> staffItems = parseStaffUser(jSONResponse);

        // A database object that exists but is closed is replaced by a writable one, opened with
        // the password from the app resources; this check is skipped when openDatabase returned
        // null.
        if (sqLiteDatabase != null && !sqLiteDatabase.isOpen()) {
            sqLiteDatabase =
            DBHelper.getInstance().getWritableDatabase(
                    UtilityClass.getAppContext().getString(R.string.database_password));
        }

		/*
         * Iterating through each staffItem and adding them one by
		 * one. Check for existance is done in checkStaffExistsAlready()
		 */
        for (Pair<String, String> staffItem : staffItems) {
            try {
                ContentValues rowValue = new ContentValues();
                // Column Staff ID
                rowValue.put(STAFF_ID, staffItem.first);
                // Column Staff Name
                rowValue.put(STAFF_NAME, staffItem.second);

                // checking if same staff details exists
                if (!checkStaffExistsAlready(sqLiteDatabase, staffItem.first)) {
                    long result = sqLiteDatabase.insert(STAFF_MAP_TABLE_BACK_UP,
                            "", rowValue);
                    VSTLogger.i(TAG, "::addStaffMember() staffId:"
                            + staffItem.first + " status=" + result);
                }

            } catch (Exception e) {
                VSTLogger.e(TAG,
                        "::addStaffMembers() staffId=" + staffItem.first, e);
                // If the table does not exist yet, create it
                if (e.getMessage() != null && e.getMessage().contains("no such table")) {
                    createTable();
                    // The table is new, so the current entry is saved here
                    ContentValues rowValue = new ContentValues();
                    rowValue.put(STAFF_ID, staffItem.first);
                    rowValue.put(STAFF_NAME, staffItem.second);
                    long result = sqLiteDatabase.insert(STAFF_MAP_TABLE_BACK_UP,
                            "", rowValue);
                    VSTLogger.i(TAG, "::addStaffMember() staffId:"
                            + staffItem.first + " status=" + result);
                }
            }
        }
        // getStaffCount returns 0 when the database is null or closed.
        int total = getStaffCount(sqLiteDatabase);
        VSTLogger.i(TAG,
                "::addStaffMembers() Total Staffs saved=" + total);
    }

    /**
     * Checking if the staff data exists already
     *
     * @param sqLiteDatabase
     * @param staffId
     * @return
     */
    private boolean checkStaffExistsAlready(SQLiteDatabase sqLiteDatabase,
                                            String staffId) {

        boolean exists = false;
        // A null or empty id is reported as absent, so the caller goes on to insert it.
        if (TextUtils.isEmpty(staffId)) {
            return exists;
        }

        // sqlEscapeString turns the id into a quoted SQL literal, so quotes inside an id do not
        // end the string early.
        String query = SELECT_QUERY_STAFF_DETAILS + " WHERE "
                + STAFF_ID + "="
                + DatabaseUtils.sqlEscapeString(staffId);

        Cursor staffCursor = sqLiteDatabase.rawQuery(query, null);
        if (staffCursor != null) {
            if (staffCursor.getCount() > 0) {
                exists = true;
            }
            staffCursor.close();
        }
        return exists;
    }


    /**
     * Returns the stored name of the staff, or a loading text when no staff id is given.
     */
    public String getStaffName(String staffId, int callerTag) {
        // An empty id gives a placeholder that includes the caller tag. An id that is not stored
        // gives "".
        if (TextUtils.isEmpty(staffId)) {
            return "Loading..." + callerTag;
        }
        String staffName = "";
        String query = "";
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = DBHelper.getInstance().openDatabase();

            query = SELECT_QUERY_STAFF_DETAILS + " WHERE "
                    + STAFF_ID + "="
                    + DatabaseUtils.sqlEscapeString(staffId);

            cursor = sqLiteDatabase.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Column 2 is staff_name, after the id and staff_id columns declared in
                    // createTable.
                    staffName = cursor.getString(2);
                }
                cursor.close();
            }
        } catch (Exception e) {
            VSTLogger.e(TAG, "::getStaffName()", e);
        }

        return staffName;
    }

    /**
     * @param jSONResponse
     * @return Vector<Pair<String, String>>
     */
    private Vector<Pair<String, String>> parseStaffUser(JSONObject jSONResponse) {
        Vector<Pair<String, String>> parsedStaffData = new Vector<Pair<String, String>>();

        if (jSONResponse == null || !jSONResponse.has("staffMap")) {
            return parsedStaffData;
        }
        try {
            // JSON parsing Staff data
            JSONObject staffMapJson = jSONResponse.getJSONObject("staffMap");
            // Keys are copied into a list first and then looked up one by one.
            Iterator<?> keys = staffMapJson.keys();
            Vector<String> keyVector = new Vector<String>();
            while (keys.hasNext()) {
                keyVector.add((String) keys.next());
            }

            for (int i = 0; i < keyVector.size(); i++) {
                String staffId = keyVector.elementAt(i);
                Pair<String, String> staffData;

                // Keys starting with "group" map to a plain string, which is used as the name.
                // Every other key maps to an object whose firstName and lastName are joined with a
                // space; for example firstName "A" and lastName "B" give "A B".
                if (staffId.startsWith("group")) {
                    staffData = new Pair<String, String>(staffId,
                            staffMapJson.getString(staffId));
                } else {
                    JSONObject staffUser = staffMapJson
                            .getJSONObject(keyVector.elementAt(i));
                    String staffName = "";

                    // Without firstName the name is "". If firstName is present but lastName is
                    // not, getString throws and the catch below ends parsing; pairs collected
                    // before that are still returned.
                    if (staffUser.has("firstName")) {
                        String firstName = staffUser.getString("firstName");
                        String lastName = staffUser.getString("lastName");
                        staffName = firstName + " " + lastName;
                    }
                    staffData = new Pair<String, String>(staffId, staffName);
                }

                parsedStaffData.add(staffData);
            }

        } catch (Exception e) {
            VSTLogger.e(TAG, "::parseStaffUser()", e);
        }

        return parsedStaffData;
    }

    /**
     * Getting the count of staff details stored in table
     *
     * @param sqLiteDatabase
     * @return int
     */
    private int getStaffCount(SQLiteDatabase sqLiteDatabase) {
        if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) {
            return 0;
        }
        // Counts by loading every row through the base query.
        Cursor cursor = sqLiteDatabase.rawQuery(SELECT_QUERY_STAFF_DETAILS, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }



}
