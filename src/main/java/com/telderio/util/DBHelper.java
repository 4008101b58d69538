/*
 * Provides the app's single SQLCipher database helper: a lazily created singleton opens the
 * encrypted database with a password read from string resources, and a reference counter lets
 * nested callers share one handle. Write helpers run raw SQL or ContentValues inserts and updates
 * against tables such as AllContact, StaffMap, OrganizationGroup, contactOrganizationGroup,
 * secureTexts and ExternalUserInfo. Read helpers run queries built by DBQueries and map cursor
 * columns by position into wrapper objects such as SecureText, SearchResponseGeneral,
 * StaffGroupMember and VoiceMessage. Conversation readers choose a display name from the
 * other-party id's prefix (sms, email, group, multi or a plain staff id), mostly through
 * getStaffMapDetails, which looks in StaffMap first and then in AllContact. Bulk sync methods such
 * as addToContactTable and insertUpdateOrganizationGroups chain several of these helpers and can
 * then notify an IAction callback.
 */
package com.telderio.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;
import android.util.Log;

import com.telderio.R;
import com.telderio.json.JSONServiceURL;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.common.ActivityUpgrade;
import com.telderio.ui.helpers.StaffMapBackUp;
import com.telderio.ui.helpers.StringUtils;
import com.telderio.ui.helpers.VSTHelper;
import com.telderio.ui.interfaces.IAction;
import com.telderio.ui.managers.UserPresenceHelper;
import com.telderio.wrapper.ExternalUserInfo;
import com.telderio.wrapper.OrganizationRule;
import com.telderio.wrapper.OrganizationalGroup;
import com.telderio.wrapper.OrginationalGroupStaff;
import com.telderio.wrapper.SearchResponseGeneral;
import com.telderio.wrapper.SecureText;
import com.telderio.wrapper.SecureTextAttachments;
import com.telderio.wrapper.SecureTextContactInfo;
import com.telderio.wrapper.StaffGroupMember;
import com.telderio.wrapper.StaffSubGroupList;
import com.telderio.wrapper.UserContactDetail;
import com.telderio.wrapper.VoiceMessage;
import com.telderio.wrapper.VoiceMessageContactInfo;
import com.telderio.wrapper.VoiceMessageFromTo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

import org.joda.time.DateTime;

/**
 * The Class DBHelper.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String TAG = "DBHelper";

	/**
	 * Shared handle returned by openDatabase. It is static and public, so it outlives any single
	 * call, and openDatabase reassigns it only when it performs an actual open, such as when the
	 * open counter goes from 0 to 1.
	 */
	public static SQLiteDatabase db;

	public static final String DATABASE_NAME = "docBeat.db";
	/**
	 * Raising this number makes the open helper call onUpgrade on the next getWritableDatabase. In
	 * this class, onUpgrade launches an upgrade screen and makes no table changes itself.
	 */
	private static final int DATABASE_VERSION = 29;

	private Cursor cursor, cursorToName;

	/**
	 * The one helper instance, created by getDatabaseObj or getInstance. openDatabase,
	 * getParentOrganizationName and the Utils calls that receive a helper reach it through this
	 * field.
	 */
	private static DBHelper eventsData = null;

	/**
	 * Counts openDatabase calls not yet matched by closeDatabase. Only the 0-to-1 step opens the
	 * file and only the 1-to-0 step closes it, so nested calls share one handle.
	 */
	private AtomicInteger mOpenCounter = new AtomicInteger();

	/**
	 * Instantiates a new dB helper.
	 */
	private DBHelper() {

		// Private, so the two static getters below are the only way to obtain an instance. The
		// application context comes from UtilityClass, and a null cursor factory selects the
		// default cursors.
		super(UtilityClass.getAppContext(), DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Gets the database obj.
	 * 
	 * @return the database obj
	 */
	public static synchronized DBHelper getDatabaseObj() {
		// Lazily builds the singleton. The static synchronized modifier makes two threads calling
		// at once get the same instance rather than two helpers over one file.
		if (eventsData == null) {
			eventsData = new DBHelper();
		}
		return eventsData;
	}

	/**
	 * Gets the instance.
	 * 
	 * @return the instance
	 */
	public static synchronized DBHelper getInstance() {
		// Same lazy singleton as getDatabaseObj. The only difference is a log entry when this call
		// is the one that creates the instance.
		if (eventsData == null) {
			eventsData = new DBHelper();
			VSTLogger.i("DBHelper::getInstance()", "Re-initializing of DBHelper");
		}
		return eventsData;
	}

	/**
	 * Open database.
	 * 
	 * @return the sQ lite database
	 */
	public synchronized SQLiteDatabase openDatabase() {
		try {
			// Only the first outstanding caller opens the file. For example, the counter goes 0→1
			// and the database opens; a nested call takes it 1→2 and just returns the existing db.
			if (mOpenCounter.incrementAndGet() == 1) {
				// SQLCipher's native libraries must be loaded before any encrypted database can be
				// opened, so this runs before getWritableDatabase.
				SQLiteDatabase.loadLibs(UtilityClass.getAppContext());
				// Opening with the password from the string resource decrypts the file.
				// SQLiteOpenHelper also runs onCreate or onUpgrade at this point if the file is
				// new or its stored version differs from DATABASE_VERSION.
				db = eventsData.getWritableDatabase(UtilityClass.getAppContext().getString(R.string.database_password));
				// Turns off the handle's internal locking. The synchronized modifiers on this
				// class's methods are what serialize callers that go through them.
				db.setLockingEnabled(false);
			}
		} catch (Throwable e) {
			// Any Throwable from loading or opening is logged rather than thrown. The method then
			// falls through and returns whatever the static db currently holds.
			VSTLogger.e(TAG, "::openDatabase()", e);
			if (eventsData == null) {
				SQLiteDatabase.loadLibs(UtilityClass.getAppContext());
				db = eventsData.getWritableDatabase(UtilityClass.getAppContext().getString(R.string.database_password));
				db.setLockingEnabled(false);
			}
		}
		// Nested callers receive the same static handle the first caller opened.
		return db;
	}

	/**
	 * Close database.
	 */
	public synchronized void closeDatabase() {
		// The handle closes only when the last outstanding open is released. For example, two
		// opens followed by one close leave the counter at 1 and the database open.
		if (mOpenCounter.decrementAndGet() == 0) {
			db.close();
		}
	}

	/**
	 * dbCreateInsert is a method used to create and insert for all table. *
	 */
	public synchronized void dbCreateInsert(String query) {
		// Runs one arbitrary SQL statement inside an open/close pair. Beyond inserts, it also
		// serves as the update path in addSubgroupTable and updateVoiceMessage.
		SQLiteDatabase db = openDatabase();
		if (db != null && db.isOpen()) {
			try {
				db.execSQL(query);
			} catch (Exception e) {
				// A failing statement is logged at debug level and swallowed, so callers get no
				// signal that nothing was written. closeDatabase still runs afterwards.
				VSTLogger.d(TAG, "::dbCreateInsert()", e);
			}
			// Sits inside the isOpen check, so it balances the openDatabase above only when a
			// usable handle was returned.
			closeDatabase();
		}
	}

	/**
	 * Updates the record based on the arguments passed.
	 * 
	 * @param values
	 * @param tableName
	 * @param whereClause
	 * @param whereArgs
	 */
	public synchronized void dbCreateUpdateBind(ContentValues values, String tableName, String whereClause, String[] whereArgs) {
		// Updates rows of tableName matching whereClause. Each "?" in the clause is bound, in
		// order, to the next element of whereArgs. An exception from update is not caught here and
		// reaches the caller.
		SQLiteDatabase sql = openDatabase();
		if (sql != null && sql.isOpen()) {
			sql.update(tableName, values, whereClause, whereArgs);
			closeDatabase();
		}
	}

	/** 
	 * Updates the record based on the query passed.
	 * 
	 * @param query
	 */
	public synchronized void dbCreateUpdateBind(String query) {
		// Overload that runs a complete UPDATE statement string. Like the ContentValues version,
		// it does not catch errors.
		SQLiteDatabase sql = openDatabase();
		if (sql != null && sql.isOpen()) {
			sql.execSQL(query);
			closeDatabase();
		}
	}

	/**
	 * dbCreateInsertBind is a method used to create and insert for all table.
	 * *
	 */
	public synchronized void dbCreateInsertBind(ContentValues values, String tableName) {
		// Inserts one ContentValues row. The secureTexts table is routed to
		// processSecureTextTable, which only differs in logging a failed insert at error rather
		// than debug level.
		SQLiteDatabase db = openDatabase();

		if (tableName != null && tableName.equals("secureTexts")) {
			processSecureTextTable(db, values, tableName);
		} else {
			// insert reports a failure such as a constraint violation by returning -1 instead of
			// throwing, so this comparison is the only failure check on this path.
			long result = db.insert(tableName, null, values);
			if (result == -1) {
				VSTLogger.d(TAG, " Insert failed on " + tableName);
			}
		}
		// Runs for both branches and balances the openDatabase at the top.
		closeDatabase();
	}

	/**
	 * Process secure text table.
	 * 
	 * @param db
	 *            the db
	 * @param values
	 *            the values
	 * @param tableName
	 *            the table name
	 */
	private synchronized void processSecureTextTable(SQLiteDatabase db, ContentValues values, String tableName) {
		// Same insert as the generic branch of dbCreateInsertBind. It receives the caller's
		// already-open handle and does not open or close the database itself.
		long result = db.insert(tableName, null, values);
		if (result == -1) {
			VSTLogger.e(TAG, " Insert failed on " + tableName);
		}
	}

	/**
	 * get Last secure text id
	 */
	public String getLastSecTxtId() {
		// Returns column 13 of the last row, in the order DBQueries.getAllSecureTexts produces. It
		// returns "" when the table is empty or no cursor is returned.
		String secureTextId = "";
		SQLiteDatabase db = openDatabase();
		int count = 0;

		Cursor cursor = db.rawQuery(DBQueries.getAllSecureTexts(), null);

		if (cursor != null) {
			count = cursor.getCount();

			if (count > 0) {
				// Positions on the last row. For example, with 5 rows it moves to position 4.
				cursor.moveToPosition(count - 1);
				secureTextId = cursor.getString(13);
			}
			cursor.close();
		}
		closeDatabase();
		return secureTextId;
	}

	/**
	 * dbInsertUnsentMsg is a method used to insert Unsent SecureText in to
	 * DataBase
	 */

	public synchronized void dbInsertUnsentMsg(ContentValues values, String tableName) {
		// insertOrThrow raises on a constraint failure instead of returning -1. The exception is
		// logged at info level, and the close below sits outside the try, so it runs either way.
		try {
			SQLiteDatabase db = openDatabase();
			db.insertOrThrow(tableName, null, values);
		} catch (Exception e) {
			VSTLogger.i(TAG, "::dbInsertUnsentMsg()", e);
		}
		closeDatabase();
	}

	/**
	 * DB Favorite contact.
	 * 
	 * @param staffId
	 *            the staff id
	 */
	public synchronized void dbUpdateContact_AsFavorite(String staffId) {
		// Marks a contact as favourite by running the UPDATE that
		// DBQueries.updateContactAsFavorite builds for staffId, inside an open/close pair.
		// Exceptions are not caught.
		SQLiteDatabase db = openDatabase();
		String updateQuery = DBQueries.updateContactAsFavorite(staffId);
		db.execSQL(updateQuery);
		closeDatabase();
	}

	/**
	 * Delete secure text row.
	 * 
	 * @param secureTextId
	 *            the secure text id
	 */
	public synchronized void deleteSecureTextRow(String secureTextId) {
		// Deletes the secure text(s) selected by the DELETE that DBQueries.deleteSecureText
		// builds, then releases the handle.
		SQLiteDatabase db = openDatabase();
		String deleteQuery = DBQueries.deleteSecureText(secureTextId);
		db.execSQL(deleteQuery);
		closeDatabase();
	}

	/**
	 * Delete SecureText conversation.
	 * 
	 * @param threadId
	 *            the thread id
	 */
	public synchronized void deleteSecureTextThread(String threadId) {
		// Removes a whole conversation with the statement DBQueries.deleteConversation builds for
		// threadId.
		SQLiteDatabase db = openDatabase();
		db.execSQL(DBQueries.deleteConversation(threadId));
		closeDatabase();
	}

	/**
	 * Delete voice messages from table
	 * 
	 * @param voiceMailId
	 *            the voiceMailId
	 */
	public synchronized void deleteVoiceMailRow(String voiceMailId) {
		// Deletes the voicemail row(s) that DBQueries.deleteVoiceMessage selects.
		SQLiteDatabase db = openDatabase();
		db.execSQL(DBQueries.deleteVoiceMessage(voiceMailId));
		closeDatabase();
	}

	/**
	 * Get all Favourite contact.
	 * 
	 * @return the all favourite
	 */
	public synchronized List<SearchResponseGeneral> getAllFavourite() {
		// Maps every favourite row into a SearchResponseGeneral. In this query's layout the id is
		// at column 0, whereas the AllContact readers below start at column 1.
		SQLiteDatabase db = openDatabase();
		int CursorCount = 0;
		// The list starts empty with capacity 0, so callers get an empty list, not null, when
		// there are no rows or no cursor.
		List<SearchResponseGeneral> listAllStaff = new ArrayList<SearchResponseGeneral>(0);

		String sql = DBQueries.getFavoriteContacts();
		Cursor cursor = db.rawQuery(sql, null);

		if (cursor != null) {
			CursorCount = cursor.getCount();
			if (CursorCount > 0) {
				listAllStaff = new ArrayList<SearchResponseGeneral>(CursorCount);
				// traverse all records
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					SearchResponseGeneral searchResponse = new SearchResponseGeneral();
					searchResponse.setId(cursor.getString(0));
					searchResponse.setUniqueId(cursor.getString(1));
					searchResponse.setFirstName(cursor.getString(2));
					searchResponse.setLastName(cursor.getString(3));
					searchResponse.setTitle(cursor.getString(4));
					searchResponse.setName(cursor.getString(5));
					searchResponse.setType(cursor.getString(6));
					searchResponse.setPhNumber(cursor.getString(7));
					searchResponse.setFaxNumber(cursor.getString(8));
					searchResponse.setLocationDateTime(cursor.getString(9));
					searchResponse.setIsContact(cursor.getString(10));
					searchResponse.setThumbnailImageURI(cursor.getString(11));
					searchResponse.setCredentials(cursor.getString(12));
					searchResponse.setStatusTypeName(cursor.getString(13));
					// Job title comes from column 16. Columns 14 and 15 of this query are not
					// read.
					searchResponse.setJobTitle(cursor.getString(16));
					listAllStaff.add(searchResponse);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return listAllStaff;
	}

	/**
	 * Get the specialities of a group.
	 * 
	 * @return the specialities
	 */
	public synchronized List<String> getSpecilityFromGroup(String GroupId) {
		// Collects column 0 of each row as one speciality string for the given group, trimming
		// surrounding whitespace from each value. It returns an empty list when nothing matches.
		SQLiteDatabase db = openDatabase();
		int CursorCount = 0;
		List<String> listSpeciality = new ArrayList<String>(0);

		String sql = DBQueries.getSpecialitiesFromGroup(GroupId);
		Cursor cursor = db.rawQuery(sql, null);

		if (cursor != null) {
			CursorCount = cursor.getCount();
			if (CursorCount > 0) {
				listSpeciality = new ArrayList<String>(CursorCount);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					listSpeciality.add(cursor.getString(0).trim());
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return listSpeciality;
	}

	/**
	 * Get all contact.
	 * 
	 * @return the all contact
	 */
	public synchronized List<SearchResponseGeneral> getAllContact(String PPID) {
		// Lists every stored contact except the one with id PPID. This AllContact layout leaves
		// column 0 unread, starts fields at column 1, and keeps the status message at 42 and the
		// job title at 81.
		SQLiteDatabase db = openDatabase();
		int CursorCount = 0;
		List<SearchResponseGeneral> listAllStaff = new ArrayList<SearchResponseGeneral>(0);

		String sql = DBQueries.getAllContactsExcept(PPID);
		Cursor cursor = db.rawQuery(sql, null);
		// Both this condition and the inner CursorCount check require at least one row, so the
		// mapping loop runs only for a non-empty result.
		if (cursor != null && cursor.getCount() > 0) {
			CursorCount = cursor.getCount();
			if (CursorCount > 0) {
				listAllStaff = new ArrayList<SearchResponseGeneral>(CursorCount);
				// traverse all records
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					SearchResponseGeneral searchResponse = new SearchResponseGeneral();
					searchResponse.setId(cursor.getString(1));
					searchResponse.setUniqueId(cursor.getString(2));
					searchResponse.setFirstName(cursor.getString(3));
					searchResponse.setLastName(cursor.getString(4));
					searchResponse.setTitle(cursor.getString(5));
					searchResponse.setName(cursor.getString(6));
					searchResponse.setType(cursor.getString(7));
					searchResponse.setPhNumber(cursor.getString(8));
					searchResponse.setFaxNumber(cursor.getString(9));
					searchResponse.setLocationDateTime(cursor.getString(10));
					searchResponse.setIsContact(cursor.getString(11));
					searchResponse.setThumbnailImageURI(cursor.getString(12));
					searchResponse.setCredentials(cursor.getString(13));
					searchResponse.setStatusTypeName(cursor.getString(14));
					searchResponse.setStatusMsg(cursor.getString(42));
					searchResponse.setSpecialtyAmaCode(cursor.getString(15));
					searchResponse.setSpecilityName(cursor.getString(16));
					searchResponse.setJobTitle(cursor.getString(81));
					listAllStaff.add(searchResponse);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return listAllStaff;
	}

	/**
	 * Get all contact details.
	 * 
	 * @return the all contact
	 */
	public synchronized SearchResponseGeneral getContactDetail(String PPID) {
		// Looks up one contact by id. When several rows match, the last one is used. It returns
		// null when nothing matches, so callers must check the result before use.
		SQLiteDatabase db = openDatabase();
		int CursorCount = 0;
		SearchResponseGeneral searchResponse = null;

		String sql = DBQueries.getContact(PPID);
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			CursorCount = cursor.getCount();
			if (CursorCount > 0) {
				// Jumps to the last row. For example, 3 matches give position 2.
				cursor.moveToPosition(CursorCount - 1);
				searchResponse = new SearchResponseGeneral();
				searchResponse.setId(cursor.getString(1));
				searchResponse.setUniqueId(cursor.getString(2));
				searchResponse.setFirstName(cursor.getString(3));
				searchResponse.setLastName(cursor.getString(4));
				searchResponse.setTitle(cursor.getString(5));
				searchResponse.setName(cursor.getString(6));
				searchResponse.setType(cursor.getString(7));
				searchResponse.setPhNumber(cursor.getString(8));
				searchResponse.setFaxNumber(cursor.getString(9));
				searchResponse.setLocationDateTime(cursor.getString(10));
				searchResponse.setIsContact(cursor.getString(11));
				searchResponse.setThumbnailImageURI(cursor.getString(12));
				searchResponse.setCredentials(cursor.getString(13));
				searchResponse.setStatusTypeName(cursor.getString(14));
				searchResponse.setStatusMsg(cursor.getString(42));
				searchResponse.setSpecialtyAmaCode(cursor.getString(15));
				searchResponse.setSpecilityName(cursor.getString(16));
				searchResponse.setJobTitle(cursor.getString(81));
			}
			cursor.close();
		}
		return searchResponse;
	}

	/**
	 * Get all group list.
	 * 
	 * @return the all group list
	 */
	public synchronized List<OrganizationalGroup> getOrganizationGroup() {
		// Loads every organization group, including the granted group id from column 8. Row order
		// is whatever DBQueries.getAllGroups specifies.
		SQLiteDatabase db = openDatabase();
		int CursorCount = 0;
		List<OrganizationalGroup> listAllGroupList = new ArrayList<OrganizationalGroup>(0);
		String query = DBQueries.getAllGroups();
		Cursor cursor = db.rawQuery(query, null);

		if (cursor != null) {
			CursorCount = cursor.getCount();
			if (CursorCount > 0) {
				listAllGroupList = new ArrayList<OrganizationalGroup>(CursorCount);
				// traverse all records
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					OrganizationalGroup organizationalGroup = new OrganizationalGroup();
					organizationalGroup.setGroupId(cursor.getString(1));
					organizationalGroup.setGroupType(cursor.getString(2));
					organizationalGroup.setGroupName(cursor.getString(3));
					organizationalGroup.setAttributes(cursor.getString(4));
					organizationalGroup.setGroupImageUrl(cursor.getString(5));
					organizationalGroup.setGroupShowIcon(cursor.getString(6));
					organizationalGroup.setParentGroupId(cursor.getString(7));
					organizationalGroup.setGrantedGroupId(cursor.getString(8));
					listAllGroupList.add(organizationalGroup);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return listAllGroupList;
	}

	/**
	 * Get a single organization group.
	 * 
	 * @return the organization group
	 */
	public synchronized OrganizationalGroup getOrganizationGroup(String OrganizationGroup_Id) {
		// Looks up one group. Unlike getContactDetail it returns a fresh, empty
		// OrganizationalGroup instead of null when the id is unknown. Column 8 (granted group id)
		// is not read here.
		SQLiteDatabase db = openDatabase();
		int CursorCount = 0;
		OrganizationalGroup organizationalGroup = new OrganizationalGroup();
		String query = DBQueries.getOrganizationGroup(OrganizationGroup_Id);
		Cursor cursor = db.rawQuery(query, null);

		if (cursor != null) {
			CursorCount = cursor.getCount();
			if (CursorCount > 0) {
				// When several rows match, the last one wins.
				cursor.moveToPosition(CursorCount - 1);
				organizationalGroup.setGroupId(cursor.getString(1));
				organizationalGroup.setGroupType(cursor.getString(2));
				organizationalGroup.setGroupName(cursor.getString(3));
				organizationalGroup.setAttributes(cursor.getString(4));
				organizationalGroup.setGroupImageUrl(cursor.getString(5));
				organizationalGroup.setGroupShowIcon(cursor.getString(6));
				organizationalGroup.setParentGroupId(cursor.getString(7));
			}
			cursor.close();
		}
		return organizationalGroup;
	}

	/**
	 * DB favorite contact delete.
	 * 
	 * @param Ppid
	 *            the staff id
	 */
	public synchronized void favoriteContact_Delete(String Ppid) {
		// Runs the DELETE that DBQueries.deleteContact builds for Ppid.
		SQLiteDatabase db = openDatabase();
		String deleteQuery = DBQueries.deleteContact(Ppid);
		db.execSQL(deleteQuery);
	}

	/**
	 * Deleted from matched contact
	 */
	public void removeFromMatchContact(String Ppid) {
		// Runs the DELETE built by DBQueries.deleteFromMatach. Only android.database.SQLException
		// is caught here; any other exception type reaches the caller.
		SQLiteDatabase db;
		try {
			db = openDatabase();
			String deleteQuery = DBQueries.deleteFromMatach(Ppid);
			db.execSQL(deleteQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Check Secure id exists or not in DB Table
	 * 
	 * @param secureText
	 * @return
	 */
	public synchronized boolean checkSecureIdPresentStatus(SecureText secureText) {
		// Reports whether a message with this secureText's uniqueId is already stored: true as
		// soon as the lookup returns one row. secureText must be non-null, because getUniqueId
		// runs before the try.
		boolean present_Status = false;
		int cursorCnt = 0;
		String uniqueId = secureText.getUniqueId();

		try {
			SQLiteDatabase db = openDatabase();
			Cursor c = null;
			c = db.rawQuery(DBQueries.getSecureText(uniqueId), null);
			if (c != null) {
				cursorCnt = c.getCount();
				if (cursorCnt > 0) {
					present_Status = true;
				}
				c.close();
			}
		} catch (SQLiteException exception) {
			// A SQLCipher SQLiteException during the lookup is logged, and the method then reports
			// false, as if the message were absent.
			VSTLogger.e(TAG, "::checkSecureIdPresentStatus()", exception);
		}
		return present_Status;
	}

	/**
	 * Check Staff id is present or not in DB.
	 * 
	 * @param staffId
	 *            the staff id
	 * @return the boolean
	 */
	public synchronized boolean checkStaffIdPresentStatus(String staffId) {
		// True when the StaffMap query for staffId returns any row.
		boolean present_Status = false;
		int cursorCnt = 0;
		Cursor c = null;
		c = openDatabase().rawQuery(DBQueries.getStaffMap(staffId), null);
		if (c != null) {
			cursorCnt = c.getCount();
			if (cursorCnt > 0) {
				present_Status = true;
			}
			c.close();
		}
		return present_Status;
	}

	/**
	 * check contact is available in contact list
	 * 
	 * @return true when available and false when not available
	 */
	public synchronized boolean checkAllContact(String staffID) {
		// True when AllContact holds a row for staffID. addSingleContactToTable uses this to
		// choose between insert and update.
		boolean present_Status = false;
		int cursorCnt = 0;
		Cursor c = null;

		String query = DBQueries.getContact(staffID);
		c = openDatabase().rawQuery(query, null);
		if (c != null) {
			cursorCnt = c.getCount();
			if (cursorCnt > 0) {
				present_Status = true;
			}
			c.close();
		}
		return present_Status;
	}

	/**
	 * check Voice message is available in list
	 * 
	 * @return the true when not available and false when available
	 */
	public synchronized boolean checkVoiceMessage(String staffID) {
		// The flag is set when a row is found and negated on return. For example, one matching row
		// returns false and zero rows return true.
		boolean present_Status = false;
		int cursorCnt = 0;
		Cursor c = null;

		String query = DBQueries.getVoiceMessage(staffID);
		c = openDatabase().rawQuery(query, null);
		if (c != null) {
			cursorCnt = c.getCount();
			if (cursorCnt > 0) {
				present_Status = true;
			}
			c.close();
		}
		return !present_Status;
	}

	/**
	 * Get voice message details
	 * 
	 * @param BroadcastId
	 *            the id of text to be get
	 */
	public synchronized VoiceMessage getVoiceMessageDetail(String BroadcastId) {

		// Builds a VoiceMessage from the last matching row. Columns 7–10 hold the To party and
		// 11–14 the From party. An unknown id yields an empty VoiceMessage, not null.
		int cursorCnt = 0;
		VoiceMessage voiceMessage = new VoiceMessage();
		Cursor c = null;
		c = openDatabase().rawQuery(DBQueries.getVoiceMessage(BroadcastId), null);
		if (c != null) {
			cursorCnt = c.getCount();
			if (cursorCnt > 0) {
				c.moveToPosition(cursorCnt - 1);

				voiceMessage.setVoiceMessageId(c.getString(1));
				voiceMessage.setVoiceMessageType(c.getString(2));
				voiceMessage.setVoiceContent(c.getString(3));
				voiceMessage.setVoiceSentDate(c.getString(4));
				voiceMessage.setVoicePriority(c.getString(5));
				voiceMessage.setVoiceOpened(c.getString(6));

				// From To object
				VoiceMessageFromTo voiceMessageTo = new VoiceMessageFromTo();
				voiceMessageTo.setFromToId(c.getString(7));
				voiceMessageTo.setFromToContactType(c.getString(8));
				voiceMessageTo.setFromToContactAddress(c.getString(9));
				voiceMessageTo.setFromToName(c.getString(10));
				voiceMessage.setVoiceMessageTo(voiceMessageTo);

				VoiceMessageFromTo voiceMessageFrom = new VoiceMessageFromTo();
				voiceMessageFrom.setFromToId(c.getString(11));
				voiceMessageFrom.setFromToContactType(c.getString(12));
				voiceMessageFrom.setFromToContactAddress(c.getString(13));
				voiceMessageFrom.setFromToName(c.getString(14));
				voiceMessage.setVoiceMessageFrom(voiceMessageFrom);

				voiceMessage.setVoiceScheduledDelivery(c.getString(15));
				voiceMessage.setVoiceAudioDuration(c.getString(16));
				voiceMessage.setVoiceAudio_soundClipID(c.getString(17));
				voiceMessage.setVoiceAudio_Format(c.getString(18));
			}
			c.close();
		}
		return voiceMessage;
	}

	/**
	 * Check sub group present or not.
	 * 
	 * @param STAFF_ID
	 *            the pPID
	 * @param groupId
	 *            the groupId
	 * @return the boolean
	 */
	private synchronized boolean checkSubGroup(String STAFF_ID, String groupId) {
		// True when OrganizationSubGroup already holds this sub-member under groupId.
		// addSubgroupTable uses this to choose insert or update.
		boolean present_Status = false;
		int cursorCnt = 0;
		Cursor c = null;
		c = openDatabase().rawQuery(DBQueries.getOrgIdFromOrgSubGroup(STAFF_ID, groupId), null);
		if (c != null) {
			cursorCnt = c.getCount();
			if (cursorCnt > 0) {
				present_Status = true;
			}
			c.close();
		}
		return present_Status;
	}

	/**
	 * check_FavoriteContact exists or not?
	 * 
	 * @param pPID
	 * 
	 * @return the exists or not?
	 */
	public synchronized boolean checkFavoriteContact(String pPID) {
		// True when the favourite-contact query for pPID returns any row.
		boolean present_Status = false;
		int cursorCnt = 0;
		Cursor c = null;
		c = openDatabase().rawQuery(DBQueries.getFavoriteContact(pPID), null);
		if (c != null) {
			cursorCnt = c.getCount();
			if (cursorCnt > 0) {
				present_Status = true;
			}
			c.close();
		}
		return present_Status;
	}

	/**
	 * Get Secure text list.
	 * 
	 * @param query
	 *            the query
	 * @return the secure texts
	 */
	public synchronized List<SecureText> getSecureTexts(String query) {
		// Runs a caller-supplied SELECT. Its layout starts with the message at column 0, one
		// position lower than the other secure-text readers. Column 28 is skipped, and the reply
		// id is read from column 29.
		SQLiteDatabase db = openDatabase();
		int cursorCount = 0;
		List<SecureText> listSecuretxt = new ArrayList<SecureText>(0);
		Cursor cursor = db.rawQuery(query, null);

		if (cursor != null) {
			cursorCount = cursor.getCount();
			if (cursorCount > 0) {
				listSecuretxt = new ArrayList<SecureText>(cursorCount);
				// traverse all records
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					SecureText secureText = new SecureText();
					secureText.setMessage(cursor.getString(0));
					secureText.setPriority(cursor.getString(1));
					secureText.setType(cursor.getString(2));
					secureText.setOwner(cursor.getString(3));
					secureText.setExpiration(cursor.getString(4));
					secureText.setSource(cursor.getString(5));
					secureText.setFrom(cursor.getString(6));
					secureText.setTo(cursor.getString(7));
					secureText.setCreated(cursor.getString(8));
					secureText.setUpdated(cursor.getString(9));
					secureText.setSecureTextOwnerId(cursor.getString(10));
					secureText.setSecureTextId(cursor.getString(11));
					secureText.setUniqueId(cursor.getString(12));
					secureText.setSent(cursor.getString(13));

					String scheduled = cursor.getString(14);
					// A NULL or empty scheduled column becomes "", so the scheduled field is never
					// null for rows read here.
					if (TextUtils.isEmpty(scheduled)) {
						scheduled = "";
					}
					secureText.setScheduled(scheduled);

					secureText.setNotified(cursor.getString(15));
					secureText.setDelivered(cursor.getString(16));
					secureText.setRead(cursor.getString(17));
					secureText.setToDeleted(cursor.getString(18));
					secureText.setFromDeleted(cursor.getString(19));

					// Get the attachments Data
					String attachmentsData = cursor.getString(20);
					// The attachments column holds comma-separated file names. For example,
					// "a.jpg,b.pdf" gives two attachment objects, and an empty or NULL column
					// gives an empty list.
					String[] keyVals = TextUtils.isEmpty(attachmentsData) ? new String[0] : attachmentsData.split(",");
					int size = keyVals.length;

					ArrayList<SecureTextAttachments> conversationAttachments = new ArrayList<SecureTextAttachments>(
							size);
					if (size > 0) {
						for (String attach : keyVals) {
							SecureTextAttachments secAttach = new SecureTextAttachments();
							secAttach.setFilename(attach);
							conversationAttachments.add(secAttach);
						}
					}

					secureText.setSecureTxtAttachment(conversationAttachments);
					secureText.setOtherParty(cursor.getString(21));
					secureText.setMetaDataLatitude(cursor.getString(22));
					secureText.setMetaDataLongitude(cursor.getString(23));
					secureText.setMode(cursor.getString(24));
					secureText.setMessageType(cursor.getString(25));
					secureText.setExpirationSpan(cursor.getString(26));
					secureText.setThreadId(cursor.getString(27));
					secureText.setSecureTextReplyId(cursor.getString(29));

					listSecuretxt.add(secureText);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return listSecuretxt;
	}

	/**
	 * Get Single Secure text.
	 * 
	 * @param partyId
	 *            the party id
	 * @param message
	 *            the message
	 * @return the secure text
	 */
	public synchronized SecureText getSingleSecureText(String partyId, String message) {

		// Finds the last row whose party and message match. This layout starts at column 1, as
		// most readers here do, and takes the reply id from column 32. With no match it returns an
		// empty SecureText.
		int cursorCount = 0;
		SecureText secureText = new SecureText();
		Cursor cur = openDatabase().rawQuery(DBQueries.getSecureTexts(partyId, message), null);

		if (cur != null && cur.getCount() > 0) {
			cursorCount = cur.getCount();

			if (cursorCount > 0) {

				cur.moveToPosition(cursorCount - 1);

				secureText.setMessage(cur.getString(1));
				secureText.setPriority(cur.getString(2));
				secureText.setType(cur.getString(3));
				secureText.setOwner(cur.getString(4));
				secureText.setExpiration(cur.getString(5));
				secureText.setSource(cur.getString(6));
				secureText.setFrom(cur.getString(7));
				secureText.setTo(cur.getString(8));
				secureText.setCreated(cur.getString(9));
				secureText.setUpdated(cur.getString(10));
				secureText.setSecureTextOwnerId(cur.getString(11));
				secureText.setSecureTextId(cur.getString(12));
				secureText.setUniqueId(cur.getString(13));
				secureText.setSent(cur.getString(14));

				String scheduled = cur.getString(15);
				if (TextUtils.isEmpty(scheduled)) {
					scheduled = "";
				}
				secureText.setScheduled(scheduled);

				secureText.setNotified(cur.getString(16));
				secureText.setDelivered(cur.getString(17));
				secureText.setRead(cur.getString(18));
				secureText.setToDeleted(cur.getString(19));
				secureText.setFromDeleted(cur.getString(20));

				// Get the attachments Data
				String attachments = cur.getString(21);
				// Unlike getSecureTexts, an empty attachments column leaves the attachment list at
				// the SecureText default instead of setting an empty list.
				if (!TextUtils.isEmpty(attachments)) {
					String[] keyVals = attachments.split(",");
					int size = keyVals.length;

					ArrayList<SecureTextAttachments> conversationAttachments = new ArrayList<SecureTextAttachments>(size);
					if (size > 0) {
						for (String attach : keyVals) {
							SecureTextAttachments secAttach = new SecureTextAttachments();
							secAttach.setFilename(attach);
							conversationAttachments.add(secAttach);
						}
					}

					secureText.setSecureTxtAttachment(conversationAttachments);
				}
				secureText.setOtherParty(cur.getString(22));
				secureText.setMetaDataLatitude(cur.getString(23));
				secureText.setMetaDataLongitude(cur.getString(24));
				secureText.setMode(cur.getString(25));
				secureText.setMessageType(cur.getString(26));
				secureText.setExpirationSpan(cur.getString(27));
				secureText.setThreadId(cur.getString(28));
				secureText.setSecureTextReplyId(cur.getString(32));
			}
			cur.close();
		}
		return secureText;
	}

	/**
	 * Gets the staff name from staff id.
	 * 
	 * @param staffId
	 *            the staff id
	 * @return the staff name from staff id
	 */
	private String getStaffNameFromStaffId(String staffId) {
		// Resolves a display name for an id through getStaffMapDetails. If that yields no first
		// name, it asks UserPresenceHelper, then StaffMapBackUp. The name is then built with
		// StringUtils from first name, last name, title and credentials. An empty id gives "".
		if (!TextUtils.isEmpty(staffId)) {
			SecureTextContactInfo stctxtInfo = getStaffMapDetails(staffId);
			if (TextUtils.isEmpty(stctxtInfo.getFirstName())) {
				// Drops the first six characters of the id before the presence lookup, e.g.
				// "group:42" becomes "42", so ids must be at least six characters long.
				String name = UserPresenceHelper.get().getFullName(staffId.substring(6));
				if (TextUtils.isEmpty(name)) {
					name = StaffMapBackUp.get().getStaffName(staffId, 1);
				}
				stctxtInfo.setName(name);
				stctxtInfo.setFirstName(name);
			}

			return StringUtils.getContactUserFullName(stctxtInfo.getFirstName(), stctxtInfo.getLastName(),
					stctxtInfo.getTitle(), stctxtInfo.getCredentials());
		}
		return "";
	}

	/**
	 * Get Secure text conversations.
	 * 
	 * @param userId_Name
	 *            the user id, or null for all users
	 * @return the secure texts
	 */
	@SuppressWarnings("unchecked")
	public synchronized List<SecureText> getSecureTextChatingUserTest(String userId_Name) {
		// Maps every conversation row to a SecureText with a resolved display name. A null
		// userId_Name selects all conversations; otherwise only that user's. From and To are
		// always copied straight from columns 7 and 8.
		List<SecureText> listSecuretxt = new ArrayList<SecureText>(0);
		SQLiteDatabase db = openDatabase();
		try {
			String query = null;
			if (userId_Name == null) {
				query = DBQueries.getSecureTextConversations();
			} else {
				query = DBQueries.getSecureTextConversationsOfUser(userId_Name);
			}
			Cursor cursor = db.rawQuery(query, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					// traverse all records
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {

						String partyId = cursor.getString(22);
						SecureText secureText = new SecureText();

						// Type "2" rows whose message type (column 26) and recipient (column 8)
						// both start with "group" are named through getStaffNameFromStaffId. Every
						// other row goes through the same prefix dispatch as the non-type-2
						// branch.
						if (cursor.getString(3).equalsIgnoreCase("2")) {
							if (cursor.getString(26).startsWith("group") && cursor.getString(8).startsWith("group")) {
								secureText.setFrom(cursor.getString(7));
								secureText.setTo(cursor.getString(8));
								String staffName = getStaffNameFromStaffId(partyId);
								secureText.setName(staffName);
							} else {
								secureText.setFrom(cursor.getString(7));
								secureText.setTo(cursor.getString(8));
								// Name choice by the other-party prefix: sms/email ids show the
								// raw recipient column; group ids use getStaffNameFromStaffId;
								// multi ids use Utils.getmultiHeaderNames with the owner column;
								// any other id is treated as a staff id.
								if (partyId.startsWith("sms") || partyId.startsWith("email")) {
									secureText.setName(cursor.getString(8));
								} else if (partyId.startsWith("group")) {
									String staffName = getStaffNameFromStaffId(partyId);
									secureText.setName(staffName);
								} else if (partyId.startsWith("multi")) {
									secureText.setName(Utils.getmultiHeaderNames(partyId, cursor.getString(4),
											eventsData));
								} else {
									// Staff ids take their full name and image from
									// getStaffMapDetails. When the built name is empty,
									// StaffMapBackUp supplies one.
									SecureTextContactInfo stctxtInfo = getStaffMapDetails(partyId);
									String name = StringUtils.getContactUserFullName(stctxtInfo.getTitle(),
											stctxtInfo.getFirstName(), stctxtInfo.getLastName(),
											stctxtInfo.getCredentials());
									if (TextUtils.isEmpty(name)) {
										name = StaffMapBackUp.get().getStaffName(partyId, 7);
									}
									secureText.setName(name);
									secureText.setImageUrl(stctxtInfo.getImageURI());
								}
							}
						} else {
							secureText.setFrom(cursor.getString(7));
							secureText.setTo(cursor.getString(8));
							if (partyId.startsWith("sms") || partyId.startsWith("email")) {
								secureText.setName(cursor.getString(8));
							} else if (partyId.startsWith("group")) {
								String staffName = getStaffNameFromStaffId(partyId);
								secureText.setName(staffName);
							} else if (partyId.startsWith("multi")) {
								secureText.setName(Utils.getmultiHeaderNames(partyId, cursor.getString(4), eventsData));
							} else {
								SecureTextContactInfo stctxtInfo = getStaffMapDetails(partyId);
								String name = StringUtils.getContactUserFullName(stctxtInfo.getTitle(),
										stctxtInfo.getFirstName(), stctxtInfo.getLastName(), stctxtInfo.getCredentials());
								if (TextUtils.isEmpty(name)) {
									name = StaffMapBackUp.get().getStaffName(partyId, 7);
								}
								secureText.setName(name);
								secureText.setImageUrl(stctxtInfo.getImageURI());
							}
						}

						secureText.setMessage(cursor.getString(1));
						secureText.setPriority(cursor.getString(2));
						secureText.setType(cursor.getString(3));
						secureText.setOwner(cursor.getString(4));
						secureText.setExpiration(cursor.getString(5));
						secureText.setSource(cursor.getString(6));
						secureText.setCreated(cursor.getString(9));
						// updated is only overwritten when the column is non-empty, so a NULL or
						// empty value leaves the SecureText default in place.
						if (!TextUtils.isEmpty(cursor.getString(10))) {
							secureText.setUpdated(cursor.getString(10));
						}
						secureText.setSecureTextOwnerId(cursor.getString(11));
						secureText.setSecureTextId(cursor.getString(12));
						secureText.setUniqueId(cursor.getString(13));
						secureText.setSent(cursor.getString(14));

						String scheduled = cursor.getString(15);
						if (TextUtils.isEmpty(scheduled)) {
							scheduled = "";
						}
						secureText.setScheduled(scheduled);
						secureText.setNotified(cursor.getString(16));
						secureText.setDelivered(cursor.getString(17));
						secureText.setRead(cursor.getString(18));
						secureText.setToDeleted(cursor.getString(19));
						secureText.setFromDeleted(cursor.getString(20));
						// Thread subject, mcr and terminated come from columns 29–31. Of the
						// readers here, only this method, getAllChatingMessages and
						// getSecureTextChatingUserTestNoSysMsgs load mcr and terminated.
						secureText.setThreadSubject(cursor.getString(29));
						secureText.setMcr(cursor.getString(30));
						secureText.setTerminated(cursor.getString(31));

						// Get the attachments Data
						ArrayList<SecureTextAttachments> conversationAttachment = new ArrayList<SecureTextAttachments>();

						String attachmentsData = cursor.getString(21);
						String[] attachment = TextUtils.isEmpty(attachmentsData) ? new String[0] : attachmentsData.split(",");

						if (attachment.length > 0) {
							for (String attach : attachment) {
								SecureTextAttachments secAttach = new SecureTextAttachments();
								secAttach.setFilename(attach);
								conversationAttachment.add(secAttach);
							}
						}

						secureText.setSecureTxtAttachment(conversationAttachment);
						secureText.setOtherParty(cursor.getString(22));
						secureText.setMetaDataLatitude(cursor.getString(23));
						secureText.setMetaDataLongitude(cursor.getString(24));
						secureText.setMode(cursor.getString(25));
						secureText.setMessageType(cursor.getString(26));
						secureText.setExpirationSpan(cursor.getString(27));
						secureText.setThreadId(cursor.getString(28));
						// Runs a further query per row to fetch the other party's organization
						// names, already sorted. Each name is wrapped in an OrganizationalGroup
						// that carries only the name.
						Vector<String> organizationsList = getOrganizationsNamesFromUserId(secureText.getOtherParty());
						List<OrganizationalGroup> organizationGroupList = new Vector<OrganizationalGroup>();
						OrganizationalGroup organizationalGroup;
						for (String organizationsName : organizationsList) {
							organizationalGroup = new OrganizationalGroup();
							organizationalGroup.setGroupName(organizationsName);
							organizationGroupList.add(organizationalGroup);
						}
						secureText.setOrganizataionGroupList(organizationGroupList);
						secureText.setSecureTextReplyId(cursor.getString(32));

						listSecuretxt.add(secureText);

						cursor.moveToNext();
					}
				}
				cursor.close();
			}
		} catch (Exception ex) {
			// An exception stops the loop. Rows mapped before it are still returned, and the error
			// is logged.
			VSTLogger.e(TAG, "::getSecureTextChatingUserTest()", ex);
		}
		return listSecuretxt;
	}

	/**
	 * Gets the latest unread secure text of each conversation.
	 * 
	 * @param userId_Name
	 *            the user id_ name
	 * @return the unread secure texts
	 */
	public synchronized List<SecureText> getSecureTextChattingUserNewTest(String userId_Name) {
		// Returns one SecureText per other party from the unread query, taking the first row the
		// query yields for each party. For example, rows for parties A, A, B give A's first row
		// and B's row.
		List<SecureText> listSecuretxt = new ArrayList<SecureText>(0);
		List<String> checkingList = new ArrayList<String>(0);
		String partyId;

		String query = null;
		if (userId_Name == null) {
			query = DBQueries.getUnreadSecureTextConversations();
		} else {
			query = DBQueries.getUnreadSecureTextConversationsOfUser(userId_Name);
		}

		Cursor cursor = openDatabase().rawQuery(query, null);

		if (cursor != null) {
			int cursorCount = cursor.getCount();
			if (cursorCount > 0) {
				listSecuretxt = new ArrayList<SecureText>(cursorCount);
				// traverse all records
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// Column 22 is the other party. It is both the de-duplication key and the
					// prefix that selects the name lookup.
					partyId = cursor.getString(22);
					// only the first row per party is taken
					if (checkingList.contains(partyId)) {
						cursor.moveToNext();
					} else {
						SecureText secureText = new SecureText();
						// For type "2" rows outside the group case, From and To are swapped here
						// (From = column 8, To = column 7), and sms/email names come from column
						// 7. Other types keep columns 7 and 8 in their natural roles.
						if (cursor.getString(3).equalsIgnoreCase("2")) {
							// This group check needs column 26 to equal "group" ignoring case, not
							// merely start with it. Rows in this case get no name.
							if (cursor.getString(26).equalsIgnoreCase("group")
									&& cursor.getString(8).startsWith("group")) {
								secureText.setFrom(cursor.getString(7));
								secureText.setTo(cursor.getString(8));
							} else {
								secureText.setFrom(cursor.getString(8));
								secureText.setTo(cursor.getString(7));
								if (partyId.startsWith("sms") || partyId.startsWith("email")) {
									secureText.setName(cursor.getString(7));
								} else if (partyId.startsWith("group")) {
									secureText.setName(getStaffMapDetails(cursor.getString(22)).getFirstName());
								} else if (partyId.startsWith("multi")) {
									secureText.setName(Utils.getmultiHeaderNames(partyId, cursor.getString(4),
											eventsData));
								} else {
									// The name is built from the staff map: "Ann" + "Lee" gives
									// "Ann Lee", last name alone gives "Lee". If the result is
									// blank, StaffMapBackUp supplies the name.
									SecureTextContactInfo stctxtInfo = getStaffMapDetails(partyId);
									String nickName = "";
									if (StringUtils.isNotEmpty(stctxtInfo.getFirstName())) {
										nickName = stctxtInfo.getFirstName();
									}
									if (StringUtils.isNotEmpty(stctxtInfo.getLastName())) {
										if (StringUtils.isNotEmpty(stctxtInfo.getFirstName())) {
											nickName += " " + stctxtInfo.getLastName();
										} else {
											nickName = stctxtInfo.getLastName();
										}
									}

									if (nickName.trim().length() > 0) {
										secureText.setName(nickName);
									} else {
										secureText.setName(StaffMapBackUp.get().getStaffName(partyId, 4));
									}
									secureText.setImageUrl(stctxtInfo.getImageURI());
								}
							}
						} else {
							secureText.setFrom(cursor.getString(7));
							secureText.setTo(cursor.getString(8));
							if (partyId.startsWith("sms") || partyId.startsWith("email")) {
								secureText.setName(cursor.getString(8));
							} else if (partyId.startsWith("group")) {
								secureText.setName(getStaffMapDetails(cursor.getString(22)).getFirstName());
							} else if (partyId.startsWith("multi")) {
								secureText.setName(Utils.getmultiHeaderNames(partyId, cursor.getString(4), eventsData));
							} else {
								SecureTextContactInfo stctxtInfo = getStaffMapDetails(partyId);
								String nickName = "";
								if (StringUtils.isNotEmpty(stctxtInfo.getFirstName())) {
									nickName = stctxtInfo.getFirstName();
								}
								if (StringUtils.isNotEmpty(stctxtInfo.getLastName())) {
									if (StringUtils.isNotEmpty(stctxtInfo.getFirstName())) {
										nickName += " " + stctxtInfo.getLastName();
									} else {
										nickName = stctxtInfo.getLastName();
									}
								}

								if (nickName.trim().length() > 0) {
									secureText.setName(nickName);
								} else {
									secureText.setName(StaffMapBackUp.get().getStaffName(partyId, 5));
								}
								secureText.setImageUrl(stctxtInfo.getImageURI());
							}
						}

						secureText.setMessage(cursor.getString(1));
						secureText.setPriority(cursor.getString(2));
						secureText.setType(cursor.getString(3));
						secureText.setOwner(cursor.getString(4));
						secureText.setExpiration(cursor.getString(5));
						secureText.setSource(cursor.getString(6));
						secureText.setCreated(cursor.getString(9));
						secureText.setUpdated(cursor.getString(10));
						secureText.setSecureTextOwnerId(cursor.getString(11));
						secureText.setSecureTextId(cursor.getString(12));
						secureText.setUniqueId(cursor.getString(13));
						secureText.setSent(cursor.getString(14));

						String scheduled = cursor.getString(15);
						if (TextUtils.isEmpty(scheduled)) {
							scheduled = "";
						}
						secureText.setScheduled(scheduled);

						secureText.setNotified(cursor.getString(16));
						secureText.setDelivered(cursor.getString(17));
						secureText.setRead(cursor.getString(18));
						secureText.setToDeleted(cursor.getString(19));
						secureText.setFromDeleted(cursor.getString(20));
						secureText.setThreadSubject(cursor.getString(29));

						// Get the attachments Data
						String attachmnets = cursor.getString(21);
						if (!TextUtils.isEmpty(attachmnets)) {
							String[] keyVals = attachmnets.split(",");
							int size = keyVals.length;
							if (size > 0) {
								ArrayList<SecureTextAttachments> conversationAttachments = new ArrayList<SecureTextAttachments>(
										size);
								for (String attach : keyVals) {
									SecureTextAttachments secAttach = new SecureTextAttachments();
									secAttach.setFilename(attach);
									conversationAttachments.add(secAttach);
								}
								secureText.setSecureTxtAttachment(conversationAttachments);
							}
						}

						secureText.setOtherParty(cursor.getString(22));
						secureText.setMetaDataLatitude(cursor.getString(23));
						secureText.setMetaDataLongitude(cursor.getString(24));
						secureText.setMode(cursor.getString(25));
						secureText.setMessageType(cursor.getString(26));
						secureText.setExpirationSpan(cursor.getString(27));
						secureText.setThreadId(cursor.getString(28));
						// The organization list is only set when the other party has at least one
						// organization name; otherwise the SecureText default stays.
						Vector<String> organizationsList = getOrganizationsNamesFromUserId(secureText.getOtherParty());
						if (organizationsList.size() > 0) {
							List<OrganizationalGroup> organizationGroupList = new Vector<OrganizationalGroup>(
									organizationsList.size());
							OrganizationalGroup organizationalGroup;
							for (String organizationsName : organizationsList) {
								organizationalGroup = new OrganizationalGroup();
								organizationalGroup.setGroupName(organizationsName);
								organizationGroupList.add(organizationalGroup);
							}
							secureText.setOrganizataionGroupList(organizationGroupList);
						}

						secureText.setSecureTextReplyId(cursor.getString(32));

						listSecuretxt.add(secureText);

						// The party is recorded only after its row is added, so later rows for the
						// same party are skipped at the top of the loop.
						checkingList.add(partyId);

						cursor.moveToNext();
					}
				}
			}
			cursor.close();
		}
		return listSecuretxt;
	}

	/**
	 * Get Secure Texts to be sent.
	 * 
	 * @return the Unsent secure texts
	 */
	public synchronized List<SecureText> getUnSentMessages() {
		// Maps every row of the offline (unsent) query, with no display-name lookup. Columns
		// follow the standard layout starting at 1, with the thread subject at 29 and the reply id
		// at 32.
		SQLiteDatabase db = openDatabase();
		int cursorCount = 0;
		List<SecureText> listSecuretxt = new ArrayList<SecureText>(0);

		String query = DBQueries.getOfflineSecureTexts();
		Cursor cursor = db.rawQuery(query, null);
		if (cursor != null) {
			cursorCount = cursor.getCount();

			if (cursorCount > 0) {
				cursor.moveToFirst();
				// traverse all records

				while (!cursor.isAfterLast()) {
					SecureText secureText = new SecureText();
					secureText.setMessage(cursor.getString(1));
					secureText.setPriority(cursor.getString(2));
					secureText.setType(cursor.getString(3));
					secureText.setOwner(cursor.getString(4));
					secureText.setExpiration(cursor.getString(5));
					secureText.setSource(cursor.getString(6));
					secureText.setFrom(cursor.getString(7));
					secureText.setTo(cursor.getString(8));
					secureText.setCreated(cursor.getString(9));
					secureText.setUpdated(cursor.getString(10));
					secureText.setSecureTextOwnerId(cursor.getString(11));
					secureText.setSecureTextId(cursor.getString(12));
					secureText.setUniqueId(cursor.getString(13));
					secureText.setSent(cursor.getString(14));

					String scheduled = cursor.getString(15);
					if (TextUtils.isEmpty(scheduled)) {
						scheduled = "";
					}
					secureText.setScheduled(scheduled);

					secureText.setNotified(cursor.getString(16));
					secureText.setDelivered(cursor.getString(17));
					secureText.setRead(cursor.getString(18));
					secureText.setToDeleted(cursor.getString(19));
					secureText.setFromDeleted(cursor.getString(20));
					secureText.setThreadSubject(cursor.getString(29));

					// Get the attachments Data
					String attachmnets = cursor.getString(21);
					if (!TextUtils.isEmpty(attachmnets)) {
						String[] keyVals = attachmnets.split(",");
						int size = keyVals.length;
						ArrayList<SecureTextAttachments> conversationAttachments = new ArrayList<SecureTextAttachments>(
								size);
						if (size > 0) {
							for (String attach : keyVals) {
								SecureTextAttachments secAttach = new SecureTextAttachments();
								secAttach.setFilename(attach);
								conversationAttachments.add(secAttach);
							}
						}
						secureText.setSecureTxtAttachment(conversationAttachments);
					}

					secureText.setOtherParty(cursor.getString(22));
					secureText.setMetaDataLatitude(cursor.getString(23));
					secureText.setMetaDataLongitude(cursor.getString(24));
					secureText.setMode(cursor.getString(25));
					secureText.setMessageType(cursor.getString(26));
					secureText.setExpirationSpan(cursor.getString(27));
					secureText.setThreadId(cursor.getString(28));
					secureText.setSecureTextReplyId(cursor.getString(32));

					listSecuretxt.add(secureText);
					cursor.moveToNext();
				}
			}

			cursor.close();
		}
		return listSecuretxt;
	}

	/**
	 * Gets the last message created date.
	 * 
	 * @return the last message created date.
	 */
	public String getLastMessageCreatedDate() {
		// Returns column 0 of the first row of the last-created-date query, or "" when it yields
		// no row.
		SQLiteDatabase db = openDatabase();
		String lastDate = "";
		Cursor cursor = null;
		String query = DBQueries.getLastMessageCreatedDate();
		cursor = db.rawQuery(query, null);

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				lastDate = cursor.getString(0);
			}
			cursor.close();
		}
		return lastDate;
	}

	/**
	 * Gets the last message updated date.
	 * 
	 * @return the last message updated date.
	 */
	public synchronized String getLastMessageUpdatedDate() {
		// Same pattern as getLastMessageCreatedDate, for the last-updated date.
		String lastDate = "";
		int cursorcount = 0;
		Cursor cursor = openDatabase().rawQuery(DBQueries.getLastMessageUpdatedDate(), null);

		if (cursor != null) {
			cursorcount = cursor.getCount();
			if (cursorcount > 0) {
				cursor.moveToFirst();
				lastDate = cursor.getString(0);
			}
			cursor.close();
		}
		return lastDate;
	}

	/**
	 * Gets the un delivered unique ids of messages.
	 * 
	 * @return the un delivered unique ids of messages
	 */
	public synchronized Vector<String> getUnDeliveredUniqueIdsOfMessages() {
		// Collects column 0 of every row returned by DBQueries.DeliverUniqueId. The vector is
		// empty, not null, when there are none.
		int cursorcount = 0;
		Vector<String> unDeliveredUniqueIds = new Vector<String>(0);
		Cursor cursor = openDatabase().rawQuery(DBQueries.DeliverUniqueId(), null);

		if (cursor != null) {
			cursorcount = cursor.getCount();
			if (cursorcount > 0) {
				unDeliveredUniqueIds = new Vector<String>(cursorcount);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					unDeliveredUniqueIds.add(cursor.getString(0));
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return unDeliveredUniqueIds;
	}

	/**
	 * Get SecureText for delivery.
	 * 
	 * @return the secure texts for delivery
	 */
	public synchronized List<SecureText> getSecureTextsForDelivery() {
		// Maps every row selected by the delivery query, using the same column layout as
		// getUnSentMessages but without a thread subject.
		int cursorcount = 0;
		List<SecureText> listSecureTxt = new ArrayList<SecureText>(0);
		Cursor cursor = openDatabase().rawQuery(DBQueries.getSecureTextForDelivery(), null);

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursorcount = cursor.getCount();
				listSecureTxt = new ArrayList<SecureText>(cursorcount);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					SecureText secureText = new SecureText();
					secureText.setMessage(cursor.getString(1));
					secureText.setPriority(cursor.getString(2));
					secureText.setType(cursor.getString(3));
					secureText.setOwner(cursor.getString(4));
					secureText.setExpiration(cursor.getString(5));
					secureText.setSource(cursor.getString(6));
					secureText.setFrom(cursor.getString(7));
					secureText.setTo(cursor.getString(8));
					secureText.setCreated(cursor.getString(9));
					secureText.setUpdated(cursor.getString(10));
					secureText.setSecureTextOwnerId(cursor.getString(11));
					secureText.setSecureTextId(cursor.getString(12));
					secureText.setUniqueId(cursor.getString(13));
					secureText.setSent(cursor.getString(14));

					String scheduled = cursor.getString(15);
					if (TextUtils.isEmpty(scheduled)) {
						scheduled = "";
					}
					secureText.setScheduled(scheduled);

					secureText.setNotified(cursor.getString(16));
					secureText.setDelivered(cursor.getString(17));
					secureText.setRead(cursor.getString(18));
					secureText.setToDeleted(cursor.getString(19));
					secureText.setFromDeleted(cursor.getString(20));

					// Get the attachments Data
					String attachmnets = cursor.getString(21);
					if (!TextUtils.isEmpty(attachmnets)) {
						String[] keyVals = attachmnets.split(",");
						int size = keyVals.length;
						ArrayList<SecureTextAttachments> conversationAttachments = new ArrayList<SecureTextAttachments>(
								size);
						if (size > 0) {
							for (String attach : keyVals) {
								SecureTextAttachments secAttach = new SecureTextAttachments();
								secAttach.setFilename(attach);
								conversationAttachments.add(secAttach);
							}
						}
						secureText.setSecureTxtAttachment(conversationAttachments);
					}

					secureText.setOtherParty(cursor.getString(22));
					secureText.setMetaDataLatitude(cursor.getString(23));
					secureText.setMetaDataLongitude(cursor.getString(24));
					secureText.setMode(cursor.getString(25));
					secureText.setMessageType(cursor.getString(26));
					secureText.setExpirationSpan(cursor.getString(27));
					secureText.setThreadId(cursor.getString(28));
					secureText.setSecureTextReplyId(cursor.getString(32));

					listSecureTxt.add(secureText);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return listSecureTxt;
	}

	/**
	 * Checks the secure text delivery status.
	 * 
	 * @param query
	 *            the query
	 * @return true, if successful
	 */
	public synchronized boolean checkDeliveryStatus(String query) {
		// The string argument is handed to DBQueries.getDeliveredStatus to build the SELECT. The
		// result is true when that query returns any row.
		boolean status = false;
		int cursorCnt = 0;
		Cursor cursor = openDatabase().rawQuery(DBQueries.getDeliveredStatus(query), null);

		if (cursor != null) {
			cursorCnt = cursor.getCount();
			if (cursorCnt > 0) {
				status = true;
			}
			cursor.close();
		}
		return status;
	}

	/**
	 * get the unread voice message count
	 */
	public int getUnreadVoiceMailCount() {
		// Reads the unread voicemail count from column 0 of the query's first row. It returns 0
		// when no row comes back.
		int cursorCount = 0;
		SQLiteDatabase db = openDatabase();
		Cursor cursor = db.rawQuery(DBQueries.getUnreadVoiceMessageCount(), null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				cursorCount = cursor.getInt(0);
			}
			cursor.close();
		}
		return cursorCount;
	}

	/**
	 * Get Message respect to Unique Id.
	 * 
	 * @return the secure texts
	 */
	public synchronized SecureText getUniqueIdMessages(String uniqueID) {
		// Loads the last row stored under uniqueID, or an empty SecureText when none exists.
		int cursorCount = 0;
		SecureText secureText = new SecureText();
		Cursor cursor = openDatabase().rawQuery(DBQueries.getSecureText(uniqueID), null);
		if (cursor != null) {
			cursorCount = cursor.getCount();
			if (cursorCount > 0) {
				cursor.moveToPosition(cursorCount - 1);
				secureText.setMessage(cursor.getString(1));
				secureText.setPriority(cursor.getString(2));
				secureText.setType(cursor.getString(3));
				secureText.setOwner(cursor.getString(4));
				secureText.setExpiration(cursor.getString(5));
				secureText.setSource(cursor.getString(6));
				secureText.setFrom(cursor.getString(7));
				secureText.setTo(cursor.getString(8));
				secureText.setCreated(cursor.getString(9));
				secureText.setUpdated(cursor.getString(10));
				secureText.setSecureTextOwnerId(cursor.getString(11));
				secureText.setSecureTextId(cursor.getString(12));
				secureText.setUniqueId(cursor.getString(13));
				secureText.setSent(cursor.getString(14));

				String scheduled = cursor.getString(15);
				if (TextUtils.isEmpty(scheduled)) {
					scheduled = "";
				}
				secureText.setScheduled(scheduled);

				secureText.setNotified(cursor.getString(16));
				secureText.setDelivered(cursor.getString(17));
				secureText.setRead(cursor.getString(18));
				secureText.setToDeleted(cursor.getString(19));
				secureText.setFromDeleted(cursor.getString(20));

				// Get the attachments Data
				String attachments = cursor.getString(21);
				if (!TextUtils.isEmpty(attachments)) {
					String[] keyVals = attachments.split(",");
					int size = keyVals.length;
					ArrayList<SecureTextAttachments> conversationAttachments = new ArrayList<SecureTextAttachments>(
							size);
					if (size > 0) {
						for (String attach : keyVals) {
							SecureTextAttachments secAttach = new SecureTextAttachments();
							secAttach.setFilename(attach);
							conversationAttachments.add(secAttach);
						}
					}
					secureText.setSecureTxtAttachment(conversationAttachments);
				}

				secureText.setOtherParty(cursor.getString(22));
				secureText.setMetaDataLatitude(cursor.getString(23));
				secureText.setMetaDataLongitude(cursor.getString(24));
				secureText.setMode(cursor.getString(25));
				secureText.setMessageType(cursor.getString(26));
				secureText.setExpirationSpan(cursor.getString(27));
				secureText.setThreadId(cursor.getString(28));
				secureText.setSecureTextReplyId(cursor.getString(32));
			}
			cursor.close();
		}
		return secureText;
	}

	/**
	 * Get Unsent Messages
	 * 
	 * @return the secure texts
	 */
	public synchronized List<SecureText> getSecureTextChatingUserUnSent(String userId_Name) {
		// Runs a two-level lookup. The outer query yields one key per row in column 0. For each
		// key, a second query's first row becomes one SecureText, so the result holds at most one
		// entry per key.
		List<SecureText> listSecuretxt = new ArrayList<SecureText>(0);
		SQLiteDatabase db = openDatabase();

		String query = DBQueries.getOfflineUnSentSecureTexts(userId_Name);

		Cursor cursor = db.rawQuery(query, null);
		if (cursor != null) {

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Cursor cursor2 = null;

					String query2 = DBQueries.getOfflineUnSentSecureTextsWithLimit(cursor.getString(0));
					cursor2 = db.rawQuery(query2, null);

					if (cursor2 != null) {
						if (cursor2.getCount() > 0) {
							cursor2.moveToFirst();
							SecureText secureText2 = new SecureText();

							// An empty other-party id leaves the name unset. For sms/email ids the
							// name is the sender column 7.
							String partyId = cursor2.getString(22);

							if (!TextUtils.isEmpty(partyId)) {
								if (partyId.startsWith("sms") || partyId.startsWith("email")) {
									secureText2.setName(cursor2.getString(7));
								} else if (partyId.startsWith("group")) {
									secureText2.setName(getStaffMapDetails(partyId).getFirstName());
								} else if (partyId.startsWith("multi")) {
									secureText2.setName(Utils.getmultiHeaderNames(partyId, cursor2.getString(4),
											eventsData));
								} else {
									SecureTextContactInfo stctxtInfo = getStaffMapDetails(partyId);
									secureText2.setName(StringUtils.getContactUserFullName(stctxtInfo.getTitle(),
											stctxtInfo.getFirstName(), stctxtInfo.getLastName(),
											stctxtInfo.getCredentials()));
									secureText2.setImageUrl(stctxtInfo.getImageURI());
								}
							}

							secureText2.setMessage(cursor2.getString(1));
							secureText2.setPriority(cursor2.getString(2));
							secureText2.setType(cursor2.getString(3));
							secureText2.setOwner(cursor2.getString(4));
							secureText2.setExpiration(cursor2.getString(5));
							secureText2.setSource(cursor2.getString(6));
							secureText2.setFrom(cursor2.getString(7));
							secureText2.setTo(cursor2.getString(8));
							secureText2.setCreated(cursor2.getString(9));
							secureText2.setUpdated(cursor2.getString(10));
							secureText2.setSecureTextOwnerId(cursor2.getString(11));
							secureText2.setSecureTextId(cursor2.getString(12));
							secureText2.setUniqueId(cursor2.getString(13));
							secureText2.setSent(cursor2.getString(14));

							String scheduled = cursor2.getString(15);
							if (TextUtils.isEmpty(scheduled)) {
								scheduled = "";
							}
							secureText2.setScheduled(scheduled);

							secureText2.setNotified(cursor2.getString(16));
							secureText2.setDelivered(cursor2.getString(17));
							secureText2.setRead(cursor2.getString(18));
							secureText2.setToDeleted(cursor2.getString(19));
							secureText2.setFromDeleted(cursor2.getString(20));

							// Get the attachments Data
							String attachmnets = cursor2.getString(21);

							if (!TextUtils.isEmpty(attachmnets)) {
								String[] keyVals = attachmnets.split(",");
								int size = keyVals.length;
								ArrayList<SecureTextAttachments> conversationAttachments = new ArrayList<SecureTextAttachments>(
										size);
								if (size > 0) {
									for (String attach : keyVals) {
										SecureTextAttachments secAttach = new SecureTextAttachments();
										secAttach.setFilename(attach);
										conversationAttachments.add(secAttach);
									}
								}
								secureText2.setSecureTxtAttachment(conversationAttachments);
							}

							secureText2.setOtherParty(cursor2.getString(22));
							secureText2.setMetaDataLatitude(cursor2.getString(23));
							secureText2.setMetaDataLongitude(cursor2.getString(24));
							secureText2.setMode(cursor2.getString(25));
							secureText2.setMessageType(cursor2.getString(26));
							secureText2.setExpirationSpan(cursor2.getString(27));
							secureText2.setThreadId(cursor2.getString(28));
							Vector<String> organizationsList = getOrganizationsNamesFromUserId(secureText2
									.getOtherParty());
							List<OrganizationalGroup> organizationGroupList = new Vector<OrganizationalGroup>();
							OrganizationalGroup organizationalGroup;
							for (String organizationsName : organizationsList) {
								organizationalGroup = new OrganizationalGroup();
								organizationalGroup.setGroupName(organizationsName);
								organizationGroupList.add(organizationalGroup);
							}
							secureText2.setOrganizataionGroupList(organizationGroupList);

							secureText2.setSecureTextReplyId(cursor2.getString(32));

							listSecuretxt.add(secureText2);
							cursor2.close();
						}
						// The inner cursor is closed for every outer row, including when the inner
						// query returned nothing.
						cursor2.close();
					}
					cursor.moveToNext();
				}
			}

			cursor.close();
		}
		return listSecuretxt;
	}

	/**
	 * Get SecureTexts matching the search.
	 * 
	 * @return the secure texts
	 */
	public synchronized List<SecureText> getSecureTextChatingUserWithSearch(String searchData, String sortOption,
			int filter) {
		// Searches messages under one of three filters, each ordered by the orderDate expression
		// below. Rows are named through the same prefix dispatch as the conversation readers.
		// Here, though, the lookup uses the resolved From value instead of the party id.
		SQLiteDatabase db = openDatabase();
		int cursorCount = 0;
		List<SecureText> listSecuretxt = new ArrayList<SecureText>(0);

		String query = "";

		// 2 = unread, 3 = unsent, anything else = all
		switch (filter) {
		case 2:
			// orderDate uses scheduled, or Created when scheduled is NULL, for rows whose type is
			// above 1; other rows use Created. For example, a type 3 row with no schedule sorts by
			// its Created value.
			query = DBQueries.getUnreadSecureTextsBasedOnSearch(
					"CASE WHEN type > 1 THEN IFnull(scheduled, Created) ELSE Created END AS orderDate", searchData);
			break;

		case 3:
			// Only the unsent query receives the caller's sortOption.
			query = DBQueries.getUnsentSecureTextsBasedOnSearch(
					"CASE WHEN type > 1 THEN IFnull(scheduled, Created) ELSE Created END AS orderDate", searchData,
					sortOption);
			break;

		default:
			query = DBQueries.getSecureTextsBasedOnSearch(
					"CASE WHEN type > 1 THEN IFnull(scheduled, Created) ELSE Created END AS orderDate", searchData);
			break;
		}

		Cursor cursor = db.rawQuery(query, null);
		if (cursor != null) {
			cursorCount = cursor.getCount();

			if (cursorCount > 0) {
				listSecuretxt = new ArrayList<SecureText>(cursorCount);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					SecureText secureText = new SecureText();

					String partyId = cursor.getString(22);
					String type = cursor.getString(3);

					// Group messages (type "2", message type "group", recipient starting "group")
					// keep columns 7 and 8 as From and To and get no name.
					if (type.equals("2") && cursor.getString(26).equalsIgnoreCase("group")
							&& cursor.getString(8).startsWith("group")) {
						secureText.setFrom(cursor.getString(7));
						secureText.setTo(cursor.getString(8));
					} else {

						String to = null;
						String from = null;

						// The swap is applied twice. For a type "1" row with column 7 = X and
						// column 8 = Y, the local from is Y and to is X. The result is From = X
						// and To = Y, and the name is resolved from Y. For type "2" the result is
						// From = column 8, To = column 7, named from column 7.
						if (type.equals("2")) {
							from = cursor.getString(7);
							to = cursor.getString(8);
						} else {
							from = cursor.getString(8);
							to = cursor.getString(7);
						}

						secureText.setFrom(to);
						secureText.setTo(from);

						if (partyId.startsWith("sms") || partyId.startsWith("email")) {
							secureText.setName(from);
						} else if (partyId.startsWith("group")) {
							// For group ids, the name is looked up from the local from value, not
							// from the party id.
							secureText.setName(getStaffMapDetails(from).getFirstName());
						} else if (partyId.startsWith("multi")) {
							secureText.setName(Utils.getmultiHeaderNames(partyId, cursor.getString(4), eventsData));
						} else {
							SecureTextContactInfo stctxtInfo = getStaffMapDetails(from);
							secureText.setName(StringUtils.getContactUserFullName(stctxtInfo.getTitle(),
									stctxtInfo.getFirstName(), stctxtInfo.getLastName(), stctxtInfo.getCredentials()));
							secureText.setImageUrl(stctxtInfo.getImageURI());
						}
					}

					secureText.setMessage(cursor.getString(1));
					secureText.setPriority(cursor.getString(2));
					secureText.setType(cursor.getString(3));
					secureText.setOwner(cursor.getString(4));
					secureText.setExpiration(cursor.getString(5));
					secureText.setSource(cursor.getString(6));
					secureText.setCreated(cursor.getString(9));
					secureText.setUpdated(cursor.getString(10));
					secureText.setSecureTextOwnerId(cursor.getString(11));
					secureText.setSecureTextId(cursor.getString(12));
					secureText.setUniqueId(cursor.getString(13));
					secureText.setSent(cursor.getString(14));

					String scheduled = cursor.getString(15);
					if (TextUtils.isEmpty(scheduled)) {
						scheduled = "";
					}
					secureText.setScheduled(scheduled);

					secureText.setNotified(cursor.getString(16));
					secureText.setDelivered(cursor.getString(17));
					secureText.setRead(cursor.getString(18));
					secureText.setToDeleted(cursor.getString(19));
					secureText.setFromDeleted(cursor.getString(20));

					// Get the attachments Data
					String attachments = cursor.getString(21);
					if (!TextUtils.isEmpty(attachments)) {
						String[] keyVals = attachments.split(",");
						int size = keyVals.length;
						ArrayList<SecureTextAttachments> conversationAttachments = new ArrayList<SecureTextAttachments>(
								size);
						if (size > 0) {
							for (String attach : keyVals) {
								SecureTextAttachments secAttach = new SecureTextAttachments();
								secAttach.setFilename(attach);
								conversationAttachments.add(secAttach);
							}
						}
						secureText.setSecureTxtAttachment(conversationAttachments);
					}

					secureText.setOtherParty(cursor.getString(22));
					secureText.setMetaDataLatitude(cursor.getString(23));
					secureText.setMetaDataLongitude(cursor.getString(24));
					secureText.setMode(cursor.getString(25));
					secureText.setMessageType(cursor.getString(26));
					secureText.setExpirationSpan(cursor.getString(27));
					secureText.setThreadId(cursor.getString(28));

					secureText.setSecureTextReplyId(cursor.getString(32));

					listSecuretxt.add(secureText);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return listSecuretxt;
	}

	/**
	 * Gets the all chating messages.
	 * 
	 * @param query
	 *            the query
	 * @return the all chating messages
	 */
	public synchronized List<SecureText> getAllChatingMessages(String query, String expirationsDate) {
		// Loads either one recipient set's messages or every conversation newer than
		// expirationsDate. Each message's created field holds the orderDate value. Messages with
		// an empty body are dropped unless they carry an attachment.
		int cursorCount = 0;
		List<SecureText> listSecuretxt = new ArrayList<SecureText>(0);

		// The orderDate alias sorts rows whose type is above 1 by scheduled, falling back to
		// created; other rows sort by their sent time.
		String sort = "CASE WHEN type > 1 THEN Ifnull(scheduled, created) ELSE sent END AS orderDate";
		if (query != null) {
			DBQueries.getSecureTextsOfRecipients(sort, query);
		} else {
			DBQueries.getSecureTextConversations(sort, expirationsDate);
		}

		// the recipients query is only used for a non-empty query string
		String sql;
		// Both a null and an empty query string take the conversation query with expirationsDate.
		if (query != null && query.length() > 0) {
			sql = DBQueries.getSecureTextsOfRecipients(sort, query);
		} else {
			sql = DBQueries.getSecureTextConversations(sort, expirationsDate);
		}

		Cursor cursor = openDatabase().rawQuery(sql, null);
		if (cursor != null) {
			cursorCount = cursor.getCount();
			if (cursorCount > 0) {
				listSecuretxt = new ArrayList<SecureText>(cursorCount);
				// traverse all records
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					SecureText secureText = new SecureText();
					secureText.setMessage(cursor.getString(1));
					secureText.setPriority(cursor.getString(2));
					secureText.setType(cursor.getString(3));
					secureText.setOwner(cursor.getString(4));
					secureText.setExpiration(cursor.getString(5));
					secureText.setSource(cursor.getString(6));
					secureText.setFrom(cursor.getString(7));
					secureText.setTo(cursor.getString(8));
					// getColumnIndex returns -1 when no column is named orderDate, so both
					// DBQueries builders must alias that column for getString to succeed.
					int index = cursor.getColumnIndex("orderDate");
					secureText.setCreated(cursor.getString(index));
					secureText.setUpdated(cursor.getString(10));
					secureText.setSecureTextOwnerId(cursor.getString(11));
					secureText.setSecureTextId(cursor.getString(12));
					secureText.setUniqueId(cursor.getString(13));
					secureText.setSent(cursor.getString(14));

					String scheduled = cursor.getString(15);
					if (TextUtils.isEmpty(scheduled)) {
						scheduled = "";
					}
					secureText.setScheduled(scheduled);

					secureText.setNotified(cursor.getString(16));
					secureText.setDelivered(cursor.getString(17));
					secureText.setRead(cursor.getString(18));
					secureText.setToDeleted(cursor.getString(19));
					secureText.setFromDeleted(cursor.getString(20));
					secureText.setThreadSubject(cursor.getString(29));
					secureText.setMcr(cursor.getString(30));
					secureText.setTerminated(cursor.getString(31));

					// Get the attachments Data
					String attachmnets = cursor.getString(21);
					if (!TextUtils.isEmpty(attachmnets)) {
						String[] keyVals = attachmnets.split(",");
						int size = keyVals.length;
						ArrayList<SecureTextAttachments> conversationAttachments = new ArrayList<SecureTextAttachments>(
								size);
						if (size > 0) {
							for (String attach : keyVals) {
								SecureTextAttachments secAttach = new SecureTextAttachments();
								secAttach.setFilename(attach);
								conversationAttachments.add(secAttach);
							}
						}
						secureText.setSecureTxtAttachment(conversationAttachments);
					}

					secureText.setOtherParty(cursor.getString(22));
					secureText.setMetaDataLatitude(cursor.getString(23));
					secureText.setMetaDataLongitude(cursor.getString(24));
					secureText.setMode(cursor.getString(25));
					secureText.setMessageType(cursor.getString(26));
					secureText.setExpirationSpan(cursor.getString(27));
					secureText.setThreadId(cursor.getString(28));
					secureText.setSecureTextReplyId(cursor.getString(32));

					// A message with an empty body is kept only if its first attachment has a file
					// name. For example, an empty body with attachment "scan.pdf" is kept.
					if (secureText.getMessage().isEmpty()) {
						// Check if attachment exists
						boolean isAttachmentExists = isAttachmentAvailable(secureText);
						if (isAttachmentExists) {
							listSecuretxt.add(secureText);
						}
					} else {
						listSecuretxt.add(secureText);
					}

					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return listSecuretxt;
	}

	/**
	 * Checks if is attachment available.
	 * 
	 * @param secureText
	 *            the secure text
	 * @return true, if is attachment available
	 */
	private boolean isAttachmentAvailable(SecureText secureText) {
		// Inspects only element 0 of the attachment list. It returns true when that element exists
		// and has a non-empty file name, and logs when the list is empty.
		boolean isExists = false;

		if (secureText.getSecureTxtAttachment().size() > 0) {
			SecureTextAttachments attachment = (SecureTextAttachments) secureText.getSecureTxtAttachment().get(0);

			if (attachment != null) {
				if (!TextUtils.isEmpty(attachment.getFilename())) {
					isExists = true;
				}
			}
		} else {
			VSTLogger.d(TAG, "::isAttachmentAvailable() attachment does not exists.");
		}
		return isExists;
	}

	/**
	 * Remove groups.
	 */
	public synchronized void removeGroups() {
		// Empties DIRECTORY_GROUPS. Any exception is logged instead of thrown.
		try {
			SQLiteDatabase db = openDatabase();
			db.execSQL("DELETE FROM DIRECTORY_GROUPS");
		} catch (Exception ex) {
			VSTLogger.e(TAG, "::removeGroups()", ex);
		}
	}

	/**
	 * Log the id's.
	 * 
	 * @param text
	 *            text is an identifier
	 * @param staffIds
	 *            the ids need to be logged
	 * @return the id's separated with "-"
	 */
	private String logUserIds(String text, Vector<String> staffIds) {
		// Joins the ids after the label with "-". For example, ("DUID", [a, b]) gives "DUID-a-b",
		// and an empty vector gives just "DUID".
		StringBuilder strBuilder = new StringBuilder(text);
		for (String id : staffIds) {
			strBuilder.append("-").append(id);
		}
		return strBuilder.toString();
	}

	/**
	 * Removes the deleted contacts. 1) Delete the contacts in the AllContact
	 * which are not existed in staffIds. 2) The thread sleeps every 30
	 * comparisons.
	 * 
	 * @param staffIds
	 *            the staff ids
	 * @return the staff ids not matched by any stored contact
	 */
	public Vector<String> removeContacts(Vector<String> staffIds) {

		// Reconciles AllContact with the server list. Stored contacts missing from staffIds are
		// deleted, and matched ids are removed from staffIds, which is also what is returned. For
		// example, stored 1, 2, 3 against incoming [2, 4] deletes 3 and 1 and returns [4]. A null
		// or empty staffIds is returned untouched without opening the database.
		if ((staffIds != null) && (staffIds.size() != 0)) {
			int cursorCnt = 0;
			String id = null;
			SQLiteDatabase db = null;
			Vector<String> deletedIds = new Vector<String>();
			boolean isDeleteContact;
			db = openDatabase();
			// traverse all records

			String query = DBQueries.getAllContacts();

			Cursor c = db.rawQuery(query, null);
			if (c != null) {
				cursorCnt = c.getCount();
				if (cursorCnt > 0) {
					// The cursor is walked from its last row back to its first.
					c.moveToLast();
					while (!c.isBeforeFirst()) {
						isDeleteContact = true;
						id = c.getString(1);
						int staffIdsSize = staffIds.size();
						for (int index = 0; index < staffIdsSize; index++) {
							// The pause runs whenever index is a multiple of CHUNK, including
							// index 0. Every stored contact therefore sleeps at least once while
							// staffIds is non-empty.
							if (index % DAddToContactsTask.CHUNK == 0) {
								try {
									Thread.sleep(DAddToContactsTask.SLEEP_TIME);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							if (id.equals(staffIds.elementAt(index))) {
								// Removing the match shrinks staffIds, so later contacts compare
								// against fewer ids. The break stops the loop before the stale
								// staffIdsSize could index past the end.
								staffIds.remove(index);
								isDeleteContact = false;
								break;
							}
						}
						if (isDeleteContact) {
							deletedIds.add(id);
							// The id is bound as a parameter instead of being spliced into the SQL
							// text.
							db.execSQL("DELETE FROM AllContact WHERE id=?", new Object[] { id });
						}
						c.moveToPrevious();
					}
				}
				c.close();
			}
			// Logs the deleted ids and the ids left unmatched, which are the ones returned.
			VSTLogger.i(TAG, "::removeContacts() " + logUserIds("DUID", deletedIds) + "\n"
					+ logUserIds("LUID", staffIds));
		}
		return staffIds;
	}

	/**
	 * Insert the list into AllContact table
	 * 
	 * @param searchResponList
	 */
	public synchronized void addToContactTable(List<SearchResponseGeneral> searchResponList, IAction action) {
		// Upserts each contact into AllContact, then writes their external user info. The callback
		// runs even when the list is null or empty.
		if ((searchResponList != null) && (searchResponList.size() > 0)) {
			for (SearchResponseGeneral searchResponseGeneral : searchResponList) {
				addSingleContactToTable(searchResponseGeneral);
			}

			insertOrUpdateExternalUserInfo(searchResponList);
		}
		if (action != null) {
			action.doAction(null);
		}
	}

	/**
	 * Add the single SearchResponse to the DB.
	 * 
	 * @param searchResponseGeneral
	 */
	public synchronized void addSingleContactToTable(SearchResponseGeneral searchResponseGeneral) {
		// Inserts the contact when AllContact has no row for its id; otherwise it updates the row
		// matched by id with the values from DBQueries.updateContact with "Y". A null argument is
		// ignored.
		if (searchResponseGeneral != null) {
			if (!checkAllContact(searchResponseGeneral.getId())) {
				dbCreateInsertBind(DBQueries.insertContact(searchResponseGeneral), "AllContact");
			} else {
				String[] updateColumns = { searchResponseGeneral.getId() };
				dbCreateUpdateBind(DBQueries.updateContact(searchResponseGeneral, "Y"), "AllContact", "id=?",
						updateColumns);
			}
		}
	}

	/**
	 * Add the group details to contact table
	 * 
	 * @param groupList
	 */
	public synchronized void addGroupDetailToContactTable(List<StaffGroupMember> groupList, String groupId) {
		// For each member, upserts the AllContact row, then links the member to groupId in
		// contactOrganizationGroup unless that link already exists, so repeated syncs do not
		// duplicate links.
		if (groupList != null) {
			for (StaffGroupMember staffGroupMember : groupList) {
				// If the id already exists then dont insert it
				if (!checkStaffId(staffGroupMember.getId(), "AllContact", "id")) {
					dbCreateInsertBind(DBQueries.insertGroupContact(staffGroupMember), "AllContact");
				} else {
					String[] updateColumns = { staffGroupMember.getId() };
					dbCreateUpdateBind(DBQueries.updateGroupContact(staffGroupMember), "AllContact", "id=?",
							updateColumns);
				}
				if (!checkLanguageSpecialityGroup(staffGroupMember.getId(), "contactOrganizationGroup", "groupId",
						groupId)) {
					dbCreateInsertBind(DBQueries.insertContactOrganizationGroup(groupId, staffGroupMember.getId(), 1),
							"contactOrganizationGroup");
				}
			}
		}
	}

	/**
	 * Add Group Details
	 * 
	 * @param orginationalGroup
	 */
	public synchronized void addGroupSubgroupDetailsTable(OrginationalGroupStaff orginationalGroup, String groupId) {
		// Members are written before sub-groups. A null orginationalGroup does nothing.
		if (orginationalGroup != null) {
			ArrayList<StaffSubGroupList> subGroupLists = orginationalGroup.getSubGroups();
			addGroupDetailToContactTable(orginationalGroup.getGroupMember(), groupId);
			addSubgroupTable(subGroupLists, groupId);
		}
	}

	/**
	 * Add Sub Group Details
	 * 
	 * @param subGroupList
	 */
	private synchronized void addSubgroupTable(List<StaffSubGroupList> subGroupList, String groupId) {
		// New sub-groups are inserted via ContentValues. Existing ones are updated with a raw
		// statement through dbCreateInsert, which swallows SQL errors.
		if (subGroupList != null) {
			for (StaffSubGroupList subGroupLst : subGroupList) {
				if (!checkSubGroup(subGroupLst.getSubMemberId(), groupId)) {
					dbCreateInsertBind(DBQueries.insertOrganizationSubGroup(subGroupLst.getSubMemberId(),
							subGroupLst.getSubMemberShowIcon(), subGroupLst.getSubMemberIconPath(),
							subGroupLst.getSubMemberName(), groupId), "OrganizationSubGroup");
				} else {
					dbCreateInsert(DBQueries.updateOrganizationSubGroup(subGroupLst.getSubMemberId(),
							subGroupLst.getSubMemberShowIcon(), subGroupLst.getSubMemberIconPath(),
							subGroupLst.getSubMemberName(), groupId));
				}
			}
		}
	}

	/**
	 * get the list of sub group
	 */
	public synchronized List<StaffSubGroupList> getAllSubGroup(String groupID) {
		// Maps columns 1–4 of each sub-group row under groupID. It returns an empty list when none
		// exist.
		int CursorCount = 0;
		List<StaffSubGroupList> listAllSubGroupList = new ArrayList<StaffSubGroupList>(0);

		String query = DBQueries.getSubGroups(groupID);
		Cursor cursor = openDatabase().rawQuery(query, null);

		if (cursor != null) {
			CursorCount = cursor.getCount();
			if (CursorCount > 0) {
				listAllSubGroupList = new ArrayList<StaffSubGroupList>(CursorCount);
				// traverse all records
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					StaffSubGroupList subGroupLst = new StaffSubGroupList();
					subGroupLst.setSubMemberId(cursor.getString(1));
					subGroupLst.setSubMemberShowIcon(cursor.getString(2));
					subGroupLst.setSubMemberIconPath(cursor.getString(3));
					subGroupLst.setSubMemberName(cursor.getString(4));
					listAllSubGroupList.add(subGroupLst);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return listAllSubGroupList;
	}

	/**
	 * Get the staff of a group with the given speciality
	 * 
	 * @param locationId
	 *            the group id
	 * @param speciality
	 *            the speciality
	 * @return the staff members
	 */
	public synchronized List<StaffGroupMember> getOrgStaffSpeciality(String locationId, String speciality) {
		// Lists a group's staff filtered by speciality. Speciality comes from column 17, status
		// message from 15 and fax from 35.
		int CursorCount = 0;
		List<StaffGroupMember> listAllStaff = new ArrayList<StaffGroupMember>(0);
		String query = DBQueries.getContactsOfGroupWithSpeciality(locationId, speciality);
		Cursor cursor = openDatabase().rawQuery(query, null);

		if (cursor != null) {
			CursorCount = cursor.getCount();
			if (CursorCount > 0) {
				listAllStaff = new ArrayList<StaffGroupMember>(CursorCount);
				// traverse all records
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					StaffGroupMember staffGrpMember = new StaffGroupMember();
					staffGrpMember.setId(cursor.getString(1));
					staffGrpMember.setUniqueId(cursor.getString(2));
					staffGrpMember.setFirstName(cursor.getString(3));
					staffGrpMember.setLastName(cursor.getString(4));
					staffGrpMember.setTitle(cursor.getString(5));
					staffGrpMember.setName(cursor.getString(6));
					staffGrpMember.setType(cursor.getString(7));
					staffGrpMember.setPhone(cursor.getString(8));
					staffGrpMember.setImageUri(cursor.getString(12));
					staffGrpMember.setStatusTypeName(cursor.getString(14));
					staffGrpMember.setSpecilityName(cursor.getString(17));
					staffGrpMember.setStatusMessage(cursor.getString(15));
					staffGrpMember.setFax(cursor.getString(35));
					// Credentials are set to the four-character text "null", not a Java null.
					staffGrpMember.setCredentials("null");
					listAllStaff.add(staffGrpMember);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return listAllStaff;
	}

	/**
	 * Split the given ids into a list.
	 * 
	 * @param staffIds
	 *            the ids separated with '|'
	 * @return the ids
	 */
	public List<String> getUserIds(String staffIds) {
		// Strips a leading "multi:" and splits on '|'. For example, "multi:11|22" gives [11, 22]
		// and "33" gives [33]. Arrays.asList returns a fixed-size list, so add or remove on it
		// throws.
		return Arrays.asList(getId_Sms_Email(staffIds).split("\\|"));
	}

	/**
	 * Get the Ids alone.
	 * 
	 * @param staffInfo
	 * @return
	 */
	private String getIds(String staffInfo) {
		// Keeps the text after the first ':' and turns its '|' separators into ", ". For example,
		// "sms:555|666" becomes "[555, 666]" via Arrays.toString and then "555, 666" once the
		// brackets are cut. Text without ':' is returned whole, and empty input gives "".
		String strIds = "";
		if (!TextUtils.isEmpty(staffInfo)) {
			int index = staffInfo.indexOf(":");
			if (index > -1) {
				/*
				 * Get the Ids return "id1|id2|id3 ...."
				 */
				staffInfo = staffInfo.substring(index + 1);

				strIds = Arrays.toString(staffInfo.split("\\|"));
				/*
				 * Now, Strip unwanted symbols
				 */
				strIds = strIds.substring(1, strIds.length() - 1);
			} else {
				strIds = staffInfo.substring(index + 1, staffInfo.length());
			}
		}
		return strIds;
	}

	/**
	 * Sms
	 * 
	 * @param staffInfo
	 * @return
	 */
	private List<StaffGroupMember> getSmsMembers(String staffInfo) {
		// Splits on '|' and makes one member per piece, using the piece as both id and last name.
		List<StaffGroupMember> listStaffGrpMem = new ArrayList<StaffGroupMember>(0);
		StaffGroupMember staffGrpMember;
		if (!TextUtils.isEmpty(staffInfo)) {
			List<String> listIds = Arrays.asList(staffInfo.split("\\|"));
			int listSize = listIds.size();
			if (listSize > 0) {
				listStaffGrpMem = new ArrayList<StaffGroupMember>(listSize);
				for (String id : listIds) {
					staffGrpMember = new StaffGroupMember();
					staffGrpMember.setId(id);
					staffGrpMember.setLastName(id);
					listStaffGrpMem.add(staffGrpMember);
				}
			}
		}
		return listStaffGrpMem;
	}

	/**
	 * Gets the group members.
	 * 
	 * @param staffInfo
	 *            the staff info
	 * @return the group members
	 */
	private List<StaffGroupMember> getGroupMembers(String staffInfo) {
		// Splits on '|' and makes one member per piece. Each member is typed "InternalGroup" and
		// takes its last name from getOrganizationGroupName, which costs one query per id.
		List<StaffGroupMember> listStaffGrpMem = new ArrayList<StaffGroupMember>(0);
		StaffGroupMember staffGrpMember;
		if (!TextUtils.isEmpty(staffInfo)) {
			List<String> listIds = Arrays.asList(staffInfo.split("\\|"));
			int listSize = listIds.size();
			if (listSize > 0) {
				String organizationGroupName;
				listStaffGrpMem = new ArrayList<StaffGroupMember>(listSize);
				for (String id : listIds) {
					organizationGroupName = getOrganizationGroupName(id);
					staffGrpMember = new StaffGroupMember();
					staffGrpMember.setId(id);
					staffGrpMember.setLastName(organizationGroupName);
					staffGrpMember.setType("InternalGroup");
					listStaffGrpMem.add(staffGrpMember);
				}
			}
		}
		return listStaffGrpMem;
	}

	/**
	 * Email members
	 * 
	 * @param staffInfo
	 * @return
	 */
	private List<StaffGroupMember> getEmailMembers(String staffInfo) {
		// Same mapping as getSmsMembers: each '|'-separated piece is both the id and the last
		// name.
		List<StaffGroupMember> listStaffGrpMem = new ArrayList<StaffGroupMember>(0);
		StaffGroupMember staffGrpMember;
		if (!TextUtils.isEmpty(staffInfo)) {
			List<String> listIds = Arrays.asList(staffInfo.split("\\|"));
			int listSize = listIds.size();
			if (listSize > 0) {
				listStaffGrpMem = new ArrayList<StaffGroupMember>(listSize);
				for (String id : listIds) {
					staffGrpMember = new StaffGroupMember();
					staffGrpMember.setId(id);
					staffGrpMember.setLastName(id);
					listStaffGrpMem.add(staffGrpMember);
				}
			}
		}
		return listStaffGrpMem;
	}

	/**
	 * Get all contact with given Staff ids.
	 * 
	 * @param staffIds
	 *            the staff ids
	 * @return the all contact
	 */
	public List<StaffGroupMember> getStaffMembers(String staffIds) {
		// Expands a recipient string into members. Prefixed strings are processed segment by
		// segment (sms, then group, then email), and what remains is resolved as staff ids in
		// AllContact. A plain id is looked up directly. An empty input gives an empty list.
		int CursorCount;
		List<StaffGroupMember> listAllStaff = new ArrayList<StaffGroupMember>(0);
		SQLiteDatabase db = openDatabase();
		String query;
		StaffGroupMember searchResponse;
		if (!TextUtils.isEmpty(staffIds)) {
			if (staffIds.startsWith("multi") || staffIds.startsWith("email")
					|| staffIds.startsWith("group") || staffIds.startsWith("sms")) {
				/*
				 * Process the SmsMembers
				 */
				if (staffIds.contains("sms")) {
					// Each segment is cut off along with the one character before it. For example,
					// "multi:11|22,sms:555" sends "sms:555" to getSmsMembers and leaves
					// "multi:11|22". A segment at index 0 leaves "".
					int StartIdx = staffIds.indexOf("sms:");
					if (StartIdx > -1) {
						listAllStaff.addAll(getSmsMembers(getIds(staffIds.substring(StartIdx))));
						staffIds = staffIds.substring(0, StartIdx > 0 ? StartIdx - 1 : 0);
					}
				}

				/*
				 * Process the InternalGroup
				 */
				if (staffIds.contains("group")) {
					int StartIdx = staffIds.indexOf("group");
					if (StartIdx > -1) {
						listAllStaff.addAll(getGroupMembers(getIds(staffIds.substring(StartIdx))));
						staffIds = staffIds.substring(0, StartIdx > 0 ? StartIdx - 1 : 0);
					}
				}

				/*
				 * Process the EmailMembers
				 */
				if (staffIds.contains("email")) {
					int StartIdx = staffIds.indexOf("email");
					if (StartIdx > -1) {
						listAllStaff.addAll(getEmailMembers(getIds(staffIds.substring(StartIdx))));
						staffIds = staffIds.substring(0, StartIdx > 0 ? StartIdx - 1 : 0);
					}
				}

				/*
				 * Process the PPIDs
				 */
				String strIds = getIds(staffIds);

				// What is left after the segments are removed, e.g. "multi:11|22", becomes "11,
				// 22" through getIds and is passed to the staff-id query.
				query = DBQueries.getAllContactsHavingStaffIds(strIds);

				Cursor cursor = db.rawQuery(query, null);
				if (cursor != null) {
					CursorCount = cursor.getCount();
					if (CursorCount > 0) {
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {
							searchResponse = new StaffGroupMember();
							searchResponse.setId(cursor.getString(1));
							searchResponse.setFirstName(cursor.getString(3));
							searchResponse.setLastName(cursor.getString(4));
							searchResponse.setTitle(cursor.getString(5));
							searchResponse.setImageUri(cursor.getString(12));
							searchResponse.setStatusMessage("");
							searchResponse.setType(cursor.getString(7));
							listAllStaff.add(searchResponse);
							cursor.moveToNext();
						}
					}
					cursor.close();
				}
			} else {

				/*
				 * Process the PPIDs
				 */

				query = DBQueries.getContact(staffIds);

				Cursor cursor = db.rawQuery(query, null);
				if (cursor != null) {
					CursorCount = cursor.getCount();
					if (CursorCount > 0) {
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {
							searchResponse = new StaffGroupMember();
							searchResponse.setId(cursor.getString(1));
							searchResponse.setFirstName(cursor.getString(3));
							searchResponse.setLastName(cursor.getString(4));
							searchResponse.setTitle(cursor.getString(5));
							searchResponse.setImageUri(cursor.getString(12));
							searchResponse.setStatusMessage("");
							searchResponse.setType(cursor.getString(7));
							listAllStaff.add(searchResponse);
							cursor.moveToNext();
						}
					}
					cursor.close();
				}
			}
		}
		return listAllStaff;
	}

	/**
	 * Given the Input 'multi:xxxx|yyyy|zzzz.....', just get the
	 * 'xxxx|yyyy|zzzz.....'. Other input is returned as it is.
	 * 
	 * @param staffIds
	 * @return
	 */
	private String getId_Sms_Email(String staffIds) {
		// Case-insensitive: "MULTI:1|2" finds ':' at 5, so index 6 gives "1|2". A non-multi string
		// gets -1 + 1 = 0 and comes back unchanged.
		int startIndex = staffIds.toLowerCase().startsWith("multi") ? staffIds.indexOf(":") : -1;
		startIndex++;
		staffIds = staffIds.substring(startIndex, staffIds.length());
		return staffIds;
	}

	/**
	 * Get the staff of an organization
	 * 
	 * @param locationId
	 *            the organization id
	 * @return the staff members
	 */
	public synchronized List<StaffGroupMember> getOrgStaff(String locationId) {
		// Same column mapping as getOrgStaffSpeciality, without the speciality filter.
		int CursorCount = 0;
		List<StaffGroupMember> listAllStaff = new ArrayList<StaffGroupMember>(0);
		String query = DBQueries.getContactsFromOrganization(locationId);
		Cursor cursor = openDatabase().rawQuery(query, null);

		if (cursor != null) {
			CursorCount = cursor.getCount();
			if (CursorCount > 0) {
				listAllStaff = new ArrayList<StaffGroupMember>(CursorCount);
				// traverse all records
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					StaffGroupMember staffGrpMember = new StaffGroupMember();
					staffGrpMember.setId(cursor.getString(1));
					staffGrpMember.setUniqueId(cursor.getString(2));
					staffGrpMember.setFirstName(cursor.getString(3));
					staffGrpMember.setLastName(cursor.getString(4));
					staffGrpMember.setTitle(cursor.getString(5));
					staffGrpMember.setName(cursor.getString(6));
					staffGrpMember.setType(cursor.getString(7));
					staffGrpMember.setPhone(cursor.getString(8));
					staffGrpMember.setImageUri(cursor.getString(12));
					staffGrpMember.setStatusTypeName(cursor.getString(14));
					staffGrpMember.setSpecilityName(cursor.getString(17));
					staffGrpMember.setStatusMessage(cursor.getString(15));
					staffGrpMember.setFax(cursor.getString(35));
					staffGrpMember.setCredentials("null");
					listAllStaff.add(staffGrpMember);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return listAllStaff;
	}

	/**
	 * Gets the staff map details.
	 * 
	 * @param staffId
	 *            the staff id
	 * @return the staff map details
	 */
	public synchronized SecureTextContactInfo getStaffMapDetails(String staffId) {
		// Returns contact info for any recipient id, never null. sms/email ids keep the text after
		// ':' as first name, e.g. "sms:5551234" gives "5551234". group and multi ids are named via
		// getOrganizationGroupName. Plain ids are read from StaffMap, or from AllContact when
		// StaffMap has no row. An empty id gives an empty object.
		int CursorCount = 0;
		SecureTextContactInfo secureTextContactInfo = new SecureTextContactInfo();
		if (!TextUtils.isEmpty(staffId)) {
			if (staffId.startsWith("sms") || staffId.startsWith("email")) {
				secureTextContactInfo.setStaffId(staffId);
				secureTextContactInfo.setFirstName(staffId.substring(staffId.indexOf(":") + 1, staffId.length()));
			} else if (staffId.startsWith("group")) {
				secureTextContactInfo.setStaffId(staffId);
				String groupName = getOrganizationGroupName(staffId.substring(staffId.indexOf(":") + 1,
						staffId.length()));
				secureTextContactInfo.setFirstName(groupName);
			} else if (staffId.startsWith("multi")) {
				secureTextContactInfo.setStaffId(staffId);
				String groupName = getOrganizationGroupName(staffId.substring(staffId.indexOf(":") + 1,
						staffId.length()));
				secureTextContactInfo.setFirstName(groupName);
			} else {
				SQLiteDatabase db = openDatabase();

				Cursor cursor = db.rawQuery(DBQueries.getStaffMap(staffId), null);
				if (cursor != null) {
					CursorCount = cursor.getCount();
					// With no StaffMap row, the first AllContact row supplies the fields, using
					// AllContact's layout (credentials at 13, status message at 42).
					if (CursorCount == 0) {
						// Not in the staff map, fall back to the contacts
						Cursor contactCursor = db.rawQuery(DBQueries.getContact(staffId), null);
						if (contactCursor != null) {
							if (contactCursor.getCount() > 0) {
								contactCursor.moveToFirst();
								secureTextContactInfo.setStaffId(contactCursor.getString(1));
								secureTextContactInfo.setFirstName(contactCursor.getString(3));
								secureTextContactInfo.setLastName(contactCursor.getString(4));
								secureTextContactInfo.setImageURI(contactCursor.getString(12));
								secureTextContactInfo.setTitle(contactCursor.getString(5));
								secureTextContactInfo.setCredentials(contactCursor.getString(13));
								secureTextContactInfo.setName(contactCursor.getString(6));
								secureTextContactInfo.setStatusMsg(contactCursor.getString(42));
								secureTextContactInfo.setType(contactCursor.getString(7));
								secureTextContactInfo.setStatusTypeName(contactCursor.getString(14));
							}
							contactCursor.close();
						}
					} else {
						/*
						 * Staff Map
						 */
						cursor.moveToLast();

						secureTextContactInfo.setStaffId(cursor.getString(1));
						secureTextContactInfo.setPublicKey(cursor.getString(2));
						secureTextContactInfo.setTitle(cursor.getString(3));
						secureTextContactInfo.setProfileId(cursor.getString(4));
						secureTextContactInfo.setType(cursor.getString(5));
						secureTextContactInfo.setUserName(cursor.getString(6));
						secureTextContactInfo.setCredentials(cursor.getString(7));
						secureTextContactInfo.setFirstName(cursor.getString(8));
						secureTextContactInfo.setLastName(cursor.getString(9));
						// Boolean.parseBoolean is true only for "true" in any case; NULL or any
						// other text gives false.
						secureTextContactInfo.setPhotoAvailable(Boolean.parseBoolean(cursor.getString(10)));

						String strImageUri = cursor.getString(11);
						secureTextContactInfo.setImageURI(strImageUri);
						secureTextContactInfo.setStaffDiscrim(cursor.getString(12));
						secureTextContactInfo.setNickname(cursor.getString(13));
						secureTextContactInfo.setMiddleName(cursor.getString(14));
						secureTextContactInfo.setStatusTypeName(cursor.getString(15));
						secureTextContactInfo.setMaidenName(cursor.getString(16));

						// A missing image URI is only logged; the contact info is still returned.
						if (TextUtils.isEmpty(strImageUri)) {
							VSTLogger.i(TAG, "::getStaffMapDetails() imageUrl is not available for staffId="
									+ secureTextContactInfo.getStaffId());
						}
					}
					cursor.close();
				}
			}
		}
		return secureTextContactInfo;
	}

	/**
	 * Gets the secure text info from query.
	 * 
	 * @param query
	 *            the query
	 * @return the secure text info from query
	 */
	public synchronized String getSecureTextInfoFromQuery(String query) {
		// Returns column 0 of the first row of a caller-supplied query, or "" when there is no row
		// or an exception is logged.
		String address = "";
		int cursorCount;

		try {
			SQLiteDatabase db = openDatabase();
			Cursor cursor = db.rawQuery(query, null);
			if (cursor != null) {
				cursorCount = cursor.getCount();
				if (cursorCount > 0) {
					cursor.moveToFirst();
					address = cursor.getString(0);
				}
				cursor.close();
			}
		} catch (Exception ex) {
			VSTLogger.e(TAG, " error while displaying sender/receiver names", ex);
		}
		return address;
	}

	/**
	 * 
	 * @param orgId
	 *            the organization id
	 * @return the organization name.
	 */
	public synchronized String getOrganizationGroupName(String orgId) {
		// Only the first '|'-separated id, after VSTHelper processing, is queried. Each returned
		// name gets a trailing space, e.g. rows "North" and "Wing" give "North Wing ". On an
		// exception, whatever was collected so far is returned.
		String IDs[];
		int CursorCount;
		StringBuilder strBuilder = new StringBuilder();
		try {
			orgId = VSTHelper.get().proccessIDs(orgId);
			IDs = orgId.split("\\|");
			String query = DBQueries.getGroupNamesOfOrganization(IDs[0]);
			SQLiteDatabase db = openDatabase();
			Cursor cursor = db.rawQuery(query, null);
			if (cursor != null) {
				CursorCount = cursor.getCount();
				if (CursorCount > 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						strBuilder.append(cursor.getString(0)).append(" ");

						cursor.moveToNext();
					}
				}
				cursor.close();
			}
		} catch (Exception ex) {
			VSTLogger.e(TAG, "::getOrganizationGroupName()", ex);
		}
		return strBuilder.toString();
	}

	/**
	 * Get the parent organization name of a group
	 * 
	 * @param groupId
	 *            the group id
	 * @return the parent organization name
	 */
	public synchronized String getParentOrganizationName(String groupId) {
		// Joins every parent-organization name for groupId, each followed by a space. It returns
		// "" when there are none or when an exception is logged.
		StringBuilder strBuilder = new StringBuilder();
		try {
			String query = DBQueries.getParentOrganizationNameOfGroup(groupId);
			SQLiteDatabase db = eventsData.openDatabase();
			Cursor cursor = db.rawQuery(query, null);
			if (cursor != null) {
				int CursorCount = cursor.getCount();
				if (CursorCount > 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						strBuilder.append(cursor.getString(0)).append(" ");
						cursor.moveToNext();
					}
				}
				cursor.close();
			}
		} catch (Exception ex) {
			VSTLogger.e(TAG, "::getParentOrganizationName() ", ex);
		}
		return strBuilder.toString();
	}

	/**
	 * Check given id is there in the given table column.
	 * 
	 * @param staffId
	 *            the staff id
	 * @return the boolean
	 */
	public synchronized boolean checkStaffId(String staffId, String tableName, String colmnName) {
		// Generic existence check: true when the query built from table, column and id returns any
		// row.
		boolean status = false;
		int cursorCnt = 0;
		Cursor cursor = null;
		cursor = openDatabase().rawQuery(DBQueries.checkIfIdExists(tableName, colmnName, staffId), null);
		if (cursor != null) {
			cursorCnt = cursor.getCount();
			if (cursorCnt > 0) {
				status = true;
			}
			cursor.close();
		}
		return status;
	}

	/**
	 * Check given staff id and group id are there in the given table.
	 * 
	 * @param staffId
	 *            the staff id
	 * @return the boolean
	 */
	public synchronized boolean checkLanguageSpecialityGroup(String staffId, String tableName, String colmnName,
			String groupId) {
		// Existence check on a table keyed by both a group id and a staff id.
		// addGroupDetailToContactTable uses it to avoid inserting a duplicate
		// contactOrganizationGroup link.
		boolean status = false;
		int cursorCnt = 0;
		Cursor cursor = null;
		cursor = openDatabase()
				.rawQuery(DBQueries.getFromTable(tableName, colmnName, groupId, staffId), null);
		if (cursor != null) {
			cursorCnt = cursor.getCount();
			if (cursorCnt > 0) {
				status = true;
			}
			cursor.close();
		}
		return status;
	}

	/**
	 * get all message from Table Message
	 * 
	 * @return the all messages from DB
	 */
	public synchronized List<SecureText> getMessageCenter() {
		// Maps columns 1–7 of every message-table row into the few SecureText fields listed below.
		SQLiteDatabase db = openDatabase();
		int CursorCount = 0;
		List<SecureText> listAllStaff = new ArrayList<SecureText>(0);

		String query = DBQueries.getAllMessages();
		Cursor cursor = db.rawQuery(query, null);

		if (cursor != null) {
			CursorCount = cursor.getCount();
			if (CursorCount > 0) {
				listAllStaff = new ArrayList<SecureText>(CursorCount);
				// traverse all records
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					SecureText secureText = new SecureText();
					secureText.setMessage(cursor.getString(1));
					secureText.setCreated(cursor.getString(2));
					secureText.setRead(cursor.getString(3));
					secureText.setOtherParty(cursor.getString(4));
					secureText.setMessageType(cursor.getString(5));
					secureText.setSecureTextOwnerId(cursor.getString(6));
					secureText.setType(cursor.getString(7));
					listAllStaff.add(secureText);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return listAllStaff;
	}

	/**
	 * Get the Organizations Names from users id.
	 * 
	 * @param staffId
	 *            as users id
	 */
	public Vector<String> getOrganizationsNamesFromUserId(String staffId) {
		// Collects the other party's organization names, skipping empty ones. The vector is empty,
		// not null, when there are none.
		Vector<String> organizationNamesList = new Vector<String>();
		/*
		 * Get the Organizations.
		 */
		String orgQuery = DBQueries.getOrganizationNamesFromStaffIds(staffId);
		Cursor cursor = openDatabase().rawQuery(orgQuery, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String cuttedString = cursor.getString(0);
					if (!TextUtils.isEmpty(cuttedString)) {
						organizationNamesList.add(cuttedString);
					}
					cursor.moveToNext();
				}
				// Sorts by case-sensitive String order, so uppercase names come before lowercase
				// ones.
				Collections.sort(organizationNamesList);
			}
			cursor.close();
		}
		return organizationNamesList;
	}

	/**
	 * Get the Organizations Names from users id.
	 * 
	 * @param staffId
	 *            as users id
	 * @return the organization names separated with ", "
	 */
	public String getOrganizationsListFromUserId(String staffId) {
		// Joins the organization names with ", " and trims the final separator. For example, rows
		// "A" and "B" build "A, B, " and return "A, B". A NULL name is appended as the text
		// "null".
		StringBuilder groups = new StringBuilder();
		String orgQuery = DBQueries.getOrganizationNamesFromStaffIds(staffId);
		Cursor cursor = openDatabase().rawQuery(orgQuery, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					groups.append(cursor.getString(0)).append(", ");
					cursor.moveToNext();
				}
				if (groups.length() > 0) {
					groups.replace(groups.length() - 2, groups.length(), "");
				}
			}
			cursor.close();
		}
		return groups.toString();
	}

	/**
	 * get unread text and voice messages.
	 * 
	 * @return
	 */
	public synchronized Cursor getUnreadTextVoice() {
		// Returns the open cursor itself; the caller owns it and must close it.
		return openDatabase().rawQuery(DBQueries.getUnreadTextAndVoiceMessages(), null);
	}

	/**
	 * Deletes the expired messages.
	 */
	public synchronized void deleteExpiredMessages() {
		// Deletes attachment files of expired messages before deleting the message rows, since the
		// file names are read from those rows. PDFs are removed from the app's files directory and
		// other attachments from the image loader's disk cache.
		VSTLogger.d(TAG, "deleteExpiredMessages()");

		int count = 0;
		SQLiteDatabase db = openDatabase();

		Context context = UtilityClass.getAppContext();

		String query = DBQueries.getSecureTextAttachments();
		Cursor cursor = db.rawQuery(query, null);
		if (cursor != null) {
			count = cursor.getCount();
			if (count > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String attachments = cursor.getString(0);
					if (!TextUtils.isEmpty(attachments)) {
						String[] attachnments = attachments.split(",");
						if (attachnments.length > 0) {
							File cacheFile = null;
							File PDF_Dir = null;
							for (String key : attachnments) {
								// Only ".pdf" and ".PDF" endings go to the PDF folder. A name such
								// as "x.Pdf" is looked up in the image cache instead.
								if (key.endsWith(".pdf") || key.endsWith(".PDF")) {
									PDF_Dir = new File(context.getFilesDir() + "/attachements/pdf/" + key);
									cacheFile = PDF_Dir;
								} else {
									// The disk-cache entry is keyed by the attachment's service
									// URL, so the file removed is the cached download for that
									// name.
									cacheFile = ImageLoader.getInstance().getDiscCache()
											.get(JSONServiceURL.getSecureTextAttachment(key));
								}

								if (cacheFile.exists()) {
									// Delete the file
									boolean status = cacheFile.delete();
									VSTLogger.i(TAG, "::deleteExpiredMessages() " + key + " deleted=" + status);
								}
							}
						}
					}
					cursor.moveToNext();
				}
			}
			cursor.close();
		}

		// Delete the SecureText
		VSTLogger.d(TAG, "::deleteExpiredMessages() deleting expired messages...");
		// Rows are removed only after the file loop, and the close then balances the openDatabase
		// at the top of the method.
		db.execSQL(DBQueries.deleteExpiredSecureTexts());
		closeDatabase();
		VSTLogger.d(TAG, "::deleteExpiredMessages() deleted expired messages.");
	}

	/**
	 * Check if voice message exists or not.
	 * 
	 * @return TRUE = voice message exists FALSE = no voice messages.
	 */
	public synchronized boolean checkVoiceMessages() {
		// True when the voicemail query returns any row.
		boolean voiceMsgExist = false;

		int cursorCount = 0;

		String query = DBQueries.getVoiceMessages();

		Cursor cursor = openDatabase().rawQuery(query, null);

		if (cursor != null) {
			cursorCount = cursor.getCount();
			if (cursorCount > 0) {
				voiceMsgExist = true;
			}
			cursor.close();
		}

		return voiceMsgExist;
	}

	/**
	 * update the database after playing the voice message
	 * 
	 * @param voiceMessage
	 */
	public void updateVoiceMessage(String voiceMessage) {
		// Marks one voicemail with the value "true" through dbCreateInsert, which already logs and
		// swallows SQL failures.
		try {
			String query = DBQueries.updateSingleVoiceMessage(voiceMessage, "true");
			dbCreateInsert(query);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * get the voice message sender name
	 * 
	 * @param voiceMessage
	 * @return
	 */
	public String getNameOfVoiceMailId(String voiceMessage) {
		// Returns column 0 of the first row of the sender-name query, or "" when there is none.
		String senderName = "";

		int cursorCount = 0;

		String query = DBQueries.getVoiceMsgSenderName(voiceMessage);
		Cursor cursor = openDatabase().rawQuery(query, null);

		if (cursor != null) {
			cursorCount = cursor.getCount();
			if (cursorCount > 0) {
				cursor.moveToFirst();
				senderName = cursor.getString(0);
			}
			cursor.close();
		}
		return senderName;
	}

	/**
	 * Called by the open helper when the file is new, during the getWritableDatabase call in
	 * openDatabase. Table creation is delegated to Utils with this helper's singleton.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		Utils.checkDb_CreateTable(db, eventsData, false);
	}

	/**
	 * Called when the stored version differs from DATABASE_VERSION. No tables are changed here;
	 * instead the upgrade activity is started from the application context.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "::onUpgrade()");
		Context context = UtilityClass.getAppContext();
		Intent upgradeIntent = new Intent(context, ActivityUpgrade.class);
		// An activity started from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or Android
		// throws.
		upgradeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(upgradeIntent);
	}

	/**
	 * Method deletes the row/s from database.
	 * 
	 * @param query
	 *            delete query would be pass as parameter
	 */
	public synchronized void dbDelete(String query, SQLiteDatabase db, boolean closeAfter) {
		// Runs a statement on the caller's handle, reopening through openDatabase only when that
		// handle is closed. With closeAfter true it also calls closeDatabase, so the caller must
		// own an open count for it to release. Errors are logged, not thrown.
		try {

			if (!db.isOpen()) {
				db = openDatabase();
			}

			db.execSQL(query);
			if (closeAfter) {
				closeDatabase();
			}
		} catch (Exception e) {
			VSTLogger.e(TAG, "::dbDelete()", e);
		}
	}

	/**
	 * 
	 * @param type
	 * @return the voice message count
	 */
	public int getVoiceMessageCount(String type) {
		// Reads the count text from column 0 and parses it. A non-numeric or NULL value makes
		// Integer.parseInt throw NumberFormatException to the caller. No row gives 0.
		int count = 0;

		Cursor cursor = openDatabase().rawQuery(DBQueries.getVoiceMessagesCount(type), null);

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				count = Integer.parseInt(cursor.getString(0));
			}
			cursor.close();
		}
		return count;
	}

	/**
	 * Check given Organization group id is there in organizationGroup table.
	 * 
	 * @param groupId
	 *            the organizationgroup id
	 * @return the boolean
	 */
	public synchronized boolean checkAllOrganizationGroups(String groupId) {
		// True when OrganizationGroup already has groupId. The insert-or-update loops below rely
		// on this check.
		boolean status = false;
		int cursorCnt = 0;
		Cursor cursor = null;
		String query = DBQueries.getGroupId(groupId);
		cursor = openDatabase().rawQuery(query, null);
		if (cursor != null) {
			cursorCnt = cursor.getCount();
			if (cursorCnt > 0) {
				status = true;
			}
			cursor.close();
		}
		return status;
	}

	public synchronized void addToOragnizationGroupTable(List<OrganizationalGroup> orgGroupList) {
	}

	/**
	 * Insert/Update the list of Organization groups with new details.
	 * 
	 * @param orgGroupList
	 *            the organization groups which need to be inserted/updated
	 */
	public synchronized void insertOrUpdateOrganizationGroups(List<OrganizationalGroup> orgGroupList) {
		// Upserts each group by groupId: new groups go through dbCreateInsertBind, existing ones
		// are updated with values from DBQueries.updateOrganizationGroup.
		if ((orgGroupList != null) && (orgGroupList.size() > 0)) {
			for (OrganizationalGroup group : orgGroupList) {
				// If the id already exists then dont insert it
				if (!checkAllOrganizationGroups(group.getGroupId())) {
					ContentValues insertValues = DBQueries.insertOrganizationGroups(group);
					dbCreateInsertBind(insertValues, "OrganizationGroup");
				} else {
					String[] updateColumns = { group.getGroupId() };
					ContentValues values = DBQueries.updateOrganizationGroup(group);
					SQLiteDatabase db = openDatabase();
					db.update("OrganizationGroup", values, "groupId=?", updateColumns);
				}
			}
		}
	}

	/**
	 * Like insertOrUpdateOrganizationGroups, but it updates with updateOrganizationGroupParams
	 * values. Afterwards it writes the contact-organization mapping and directory context and
	 * invokes the callback. All of this is skipped for a null or empty list.
	 */
	public synchronized void insertUpdateOrganizationGroups(List<OrganizationalGroup> orgGroupList, IAction action) {
		VSTLogger.i(TAG, "DBHelper::insertUpdateOrganizationGroups()...");
		if ((orgGroupList != null) && (orgGroupList.size() > 0)) {
			ContentValues insertValues;
			SQLiteDatabase db = openDatabase();

			ContentValues values;
			String[] updateColumns;
			for (OrganizationalGroup group : orgGroupList) {
				/*
				 * If the id already exists then dont insert it
				 */
				if (!checkAllOrganizationGroups(group.getGroupId())) {
					insertValues = DBQueries.insertOrganizationGroups(group);
					dbCreateInsertBind(insertValues, "OrganizationGroup");
				} else {
					updateColumns = new String[] { group.getGroupId() };
					values = DBQueries.updateOrganizationGroupParams(group);
					db.update("OrganizationGroup", values, "groupId=?", updateColumns);
				}
			}
			VSTLogger.i(TAG, "DBHelper::insertUpdateOrganizationGroups() All the groups are inserted to DB.");

			/*
			 * Add/update the mapping between directory and Organizations into
			 * table
			 */
			insertUpdateContactOrganizationTable(orgGroupList);
			// The callback runs only after the mapping tables are written.
			if (action != null) {
				action.doAction(null);
			}
		}
		VSTLogger.i(TAG, "DBHelper::insertUpdateOrganizationGroups() END");
	}

	/**
	 * Add/update the mapping between contact and Organizations. Maps Staff and
	 * Organization Ids to one Table, and adds the directory context of each
	 * organization.
	 * 
	 * @param orgGroupList
	 */
	public void insertUpdateContactOrganizationTable(List<OrganizationalGroup> orgGroupList) {
		// Writes every group's directory-id mappings and then the directory-context rows inside
		// one transaction, so they commit together at endTransaction.
		SQLiteDatabase db = openDatabase();
		db.beginTransaction();
		VSTLogger.i(TAG, "DBHelper::insertUpdateContactOrganizationTable()...");
		if ((orgGroupList != null) && (orgGroupList.size() > 0)) {
			String directoryIds[];
			for (OrganizationalGroup organizationalGroup : orgGroupList) {
				// Groups without directory ids add no mapping rows.
				directoryIds = organizationalGroup.getDirectoryIds();
				if ((directoryIds != null) && (directoryIds.length > 0)) {
					addToContactOrganizationTable(organizationalGroup.getGroupId(), directoryIds, db);
				}
			}
			VSTLogger.i(TAG, "DBHelper::insertUpdateContactOrganizationTable() all the organizations are loaded.");
			// Uses the same handle and transaction as the mapping inserts above.
			insertUpdateDirectoryContextTable(orgGroupList, db);
			
			// Marking success before endTransaction is what makes endTransaction commit instead of
			// rolling back.
			db.setTransactionSuccessful();
			db.endTransaction();
			
			closeDatabase();
		}
		VSTLogger.i(TAG, "DBHelper::insertUpdateContactOrganizationTable() END");
	}

	/**
	 * Add the Organization mapping for staff/location ids to the table
	 * 
	 * @param organizationId
	 *            is the Organization Id
	 * @param ids
	 *            are staff ids/location ids
	 */
	private synchronized void addToContactOrganizationTable(String organizationId, String[] ids, SQLiteDatabase db) {
		// Runs one insert-if-not-exists statement per id, so existing links are left as they are.
		// An empty organization id skips every id.
		if (StringUtils.isNotEmpty(organizationId)) {
			for (String id : ids) {
				db.execSQL(DBQueries.insertIfNotExistsIntoContactOrgGroupTable(organizationId, id));
				VSTLogger.i(TAG, "::addToContactOrganizationTable() staffId=" + id + " groupId=" + organizationId
						+ " has been added.");
			}
		}
	}

	/**
	 * Adds the Staff/Location and Organization Map if it does not exist.
	 * 
	 * @param staffOrLocationId
	 *            the staff or location id.
	 */
	private synchronized void insertOrUpdateContactOrganization(String staffOrLocationId, String organizationId,
			SQLiteDatabase db) {
		// Inserts the staff-or-location link only when isStaffIdExistsInContactOrgGroup finds
		// none.
		if (!isStaffIdExistsInContactOrgGroup(staffOrLocationId, organizationId)) {
			ContentValues contentValues = DBQueries.insertContactOrganizationGroup(organizationId, staffOrLocationId, 1);
			db.insert("contactOrganizationGroup", null, contentValues);
		}
	}

	/**
	 * True when contactOrganizationGroup already links this id to organizationId.
	 */
	private synchronized boolean isStaffIdExistsInContactOrgGroup(String staffOrLocationId, String organizationId) {
		boolean isExists = false;
		int cursorCnt = 0;
		Cursor cursor = openDatabase().rawQuery(DBQueries.getStaffIdFromContactOrgGroup(staffOrLocationId,
				organizationId), null);
		if (cursor != null) {
			cursorCnt = cursor.getCount();
			if (cursorCnt > 0) {
				isExists = true;
			}
			cursor.close();
		}
		return isExists;
	}

	/**
	 * Get all contact irrespective of status.
	 * 
	 * @return the all contact
	 */
	public synchronized List<SearchResponseGeneral> getAllContacts() {
		// Loads every contact in DBQueries' type order. For each favourite, a second query
		// attaches its ExternalUserInfo rows. Offline-organization state comes from column 80 and
		// job title from 81.
		int CursorCount = 0;
		List<SearchResponseGeneral> listAllStaff = new ArrayList<SearchResponseGeneral>();
		String query = DBQueries.getAllContactsOrderByType();
		Cursor cursor = openDatabase().rawQuery(query, null);
		if (cursor != null) {
			CursorCount = cursor.getCount();
			if (CursorCount > 0) {
				listAllStaff = new ArrayList<SearchResponseGeneral>(CursorCount);
				// traverse all records
				cursor.moveToFirst();
				boolean isNonStaffContact = false;
				while (!cursor.isAfterLast()) {
					SearchResponseGeneral searchResponse = new SearchResponseGeneral();
					searchResponse.setId(cursor.getString(1));
					searchResponse.setUniqueId(cursor.getString(2));
					searchResponse.setFirstName(cursor.getString(3));
					searchResponse.setLastName(cursor.getString(4));
					searchResponse.setTitle(cursor.getString(5));
					searchResponse.setName(cursor.getString(6));
					searchResponse.setType(cursor.getString(7));
					searchResponse.setPhNumber(cursor.getString(8));
					searchResponse.setFaxNumber(cursor.getString(9));
					searchResponse.setLocationDateTime(cursor.getString(10));
					searchResponse.setIsContact(cursor.getString(11));
					searchResponse.setThumbnailImageURI(cursor.getString(12));
					searchResponse.setCredentials(cursor.getString(13));
					searchResponse.setStatusTypeName(cursor.getString(14));
					searchResponse.setStatusMsg(cursor.getString(42));
					searchResponse.setSpecialtyAmaCode(cursor.getString(15));
					searchResponse.setSpecilityName(cursor.getString(16));
					searchResponse.setOrgInOfflineMode(cursor.getString(80));
					searchResponse.setJobTitle(cursor.getString(81));
					isNonStaffContact = searchResponse.isContactFavorite();
					if (isNonStaffContact) {
						VSTLogger.i(TAG, "::getAllContacts() Favorite=" + searchResponse.getId());
						String staffID = searchResponse.getId();

						// This nested query runs while the outer cursor is still open, on the same
						// shared handle.
						Cursor externalUserCursor = openDatabase().rawQuery(DBQueries.getExternalUserInofsFromStaffId(staffID),
								null);
						if (externalUserCursor != null) {
							int externalUserCount = externalUserCursor.getCount();
							if (externalUserCount > 0) {
								externalUserCursor.moveToFirst();
								List<ExternalUserInfo> externalUserList = new ArrayList<ExternalUserInfo>(externalUserCount);
								while (!externalUserCursor.isAfterLast()) {

									ExternalUserInfo externalUser = new ExternalUserInfo();
									externalUser.setExternalUserInfoId(externalUserCursor.getInt(1));
									externalUser.setGroupId(externalUserCursor.getInt(2));
									externalUser.setMessagingStateUpdated(externalUserCursor.getString(3));
									externalUser.setVoiceStateUpdated(externalUserCursor.getString(4));
									externalUser.setCreated(externalUserCursor.getString(5));
									externalUser.setUpdated(externalUserCursor.getString(6));
									externalUser.setVoiceNumber(externalUserCursor.getString(7));
									externalUser.setVoiceState(externalUserCursor.getString(8));
									externalUser.setExternalUserId(externalUserCursor.getString(9));
									externalUser.setMessagingState(externalUserCursor.getString(10));
									externalUser.setOnPremTextUserState(externalUserCursor.getString(11));
									externalUser.setGroupName(externalUserCursor.getString(12));
									externalUserList.add(externalUser);
									externalUserCursor.moveToNext();
								}
								searchResponse.setExternalUserInfoList(externalUserList);
							}
							externalUserCursor.close();
						}
					}
					listAllStaff.add(searchResponse);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return listAllStaff;
	}

	/**
	 * Maps all organization groups with the same columns as getOrganizationGroup, including the
	 * granted id at 8.
	 */
	public synchronized List<OrganizationalGroup> getAllOrgGroups() {
		int CursorCount = 0;
		List<OrganizationalGroup> listAllOrgGroups = new ArrayList<OrganizationalGroup>();
		String query = DBQueries.getAllOrgGroups();
		Cursor cursor = openDatabase().rawQuery(query, null);
		if (cursor != null) {
			CursorCount = cursor.getCount();
			if (CursorCount > 0) {
				listAllOrgGroups = new ArrayList<OrganizationalGroup>(CursorCount);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					OrganizationalGroup orgGroup = new OrganizationalGroup();
					orgGroup.setGroupId(cursor.getString(1));
					orgGroup.setGroupName(cursor.getString(3));
					orgGroup.setGroupType(cursor.getString(2));
					orgGroup.setGroupImageUrl(cursor.getString(5));
					orgGroup.setAttributes(cursor.getString(4));
					orgGroup.setGroupShowIcon(cursor.getString(6));
					orgGroup.setParentGroupId(cursor.getString(7));
					orgGroup.setGrantedGroupId(cursor.getString(8));
					listAllOrgGroups.add(orgGroup);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return listAllOrgGroups;
	}

	/**
	 * Builds a comma list starting with groupId, followed by its associated ids, skipping empty
	 * values, "0" and groupId itself. For example, groupId 7 with rows "0", "7", "9" gives "7, 9".
	 * A groupId of 0 or less gives "".
	 */
	private String getGrantedOrganizationIds(int groupId) {
		String gIDs;
		gIDs = "";
		StringBuilder grantedIDs = new StringBuilder();
		if (groupId > 0) {
			grantedIDs.append(groupId);
			String query1 = DBQueries.getOrganizationAssociatedIds(groupId);

			Cursor cursor = openDatabase().rawQuery(query1, null);
			if (cursor != null) {
				int CursorCount = cursor.getCount();
				if (CursorCount > 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						gIDs = cursor.getString(0);
						if ((!TextUtils.isEmpty(gIDs)) && !gIDs.equals("0") && !gIDs.equals(Integer.toString(groupId))) {
							grantedIDs.append(", ").append(gIDs);
							cursor.moveToNext();
						} else {
							cursor.moveToNext();
						}
					}
				}
				cursor.close();
			}
			gIDs = grantedIDs.toString();
		}
		return gIDs;
	}

	/**
	 * Keeps one entry per id and flag, joining the organization names of the
	 * other entries with the same type, id and flag.
	 * 
	 * @param contactsList
	 *            the contacts
	 * @return the filtered contacts
	 */
	private List<SearchResponseGeneral> filterForMultipleOrganizations(List<SearchResponseGeneral> contactsList) {
		// Keeps the first contact per id+flag key. When type, id and flag match and the
		// organization differs, the other entry's organization is appended to the kept contact's
		// name. For example, id 5 in "North" and "South" gives "North, South". A repeated other
		// name is appended again, so North, South, South gives "North, South, South".
		if ((contactsList != null) && (contactsList.size() > 0)) {
			List<SearchResponseGeneral> filteredList = new ArrayList<SearchResponseGeneral>(contactsList.size());
			Map<String, SearchResponseGeneral> addedContacts = new HashMap<String, SearchResponseGeneral>();
			for (SearchResponseGeneral contact : contactsList) {
				String type = contact.getType();
				String id = contact.getId();
				String organizationName = contact.getOrganizationName();
				String flag = contact.getFlag();
				String key = id + flag;
				if (!addedContacts.containsKey(key)) {
					for (SearchResponseGeneral other : contactsList) {
						String otherOrganizationName = other.getOrganizationName();
						if (type.equals(other.getType()) && id.equals(other.getId()) && organizationName != null
								&& otherOrganizationName != null && !organizationName.equals(otherOrganizationName)
								&& flag.equals(other.getFlag())) {
							contact.setOrganizationName(contact.getOrganizationName() + ", " + otherOrganizationName);
						}
					}
					addedContacts.put(key, contact);
					filteredList.add(contact);
				}
			}
			return filteredList;
		}
		// A null or empty list is returned as given.
		return contactsList;
	}

	/**
	 * Inserts a DIRECTORY_CONTEXT row for each group that lacks one, on the caller's handle. The
	 * existence check goes through openDatabase, which returns the same shared handle while it is
	 * open.
	 */
	private void insertUpdateDirectoryContextTable(List<OrganizationalGroup> orgGroupList, SQLiteDatabase db) {
		VSTLogger.i(TAG, "DBHelper::insertUpdateDirectoryContextTable()...");
		if ((orgGroupList != null) && (orgGroupList.size() > 0)) {
			String groupId;
			ContentValues contentValues;
			for (OrganizationalGroup group : orgGroupList) {
				groupId = group.getGroupId();
				if (!checkDirectoryContext(groupId)) {
					contentValues = DBQueries.insertDirectoryContext(groupId);
					db.insert("DIRECTORY_CONTEXT", null, contentValues);
				}
			}
		}
		VSTLogger.i(TAG, "DBHelper::insertUpdateDirectoryContextTable() END");
	}

	/**
	 * True when DIRECTORY_CONTEXT already has groupId.
	 */
	private boolean checkDirectoryContext(String groupId) {
		boolean isExists = false;
		int cursorCnt = 0;
		String query = DBQueries.selectDirectoryContext(groupId);
		Cursor cursor = openDatabase().rawQuery(query, null);

		if (cursor != null) {
			cursorCnt = cursor.getCount();
			if (cursorCnt > 0) {
				isExists = true;
			}
			cursor.close();
		}
		return isExists;
	}

	/**
	 * Insert or Update the organization rules for a specific Organization...
	 * 
	 * @param orgnizationRulesList
	 *            list of rules need to be inserted/updated.
	 * @param organizationId
	 *            for which rules are updated used
	 */
	public void insertUpdateOrganizationRules(List<OrganizationRule> orgnizationRulesList, String organizationId) {
		// Upserts each rule for organizationId. A null or empty list does nothing.
		if ((orgnizationRulesList != null) && (orgnizationRulesList.size() > 0)) {
			for (OrganizationRule orgRule : orgnizationRulesList) {
				insertUpdateOrganizationRule(orgRule, organizationId);
			}
		}
	}

	/**
	 * Chooses update when a rule of the same type already exists for the organization, otherwise
	 * insert. A null rule is skipped.
	 */
	private void insertUpdateOrganizationRule(OrganizationRule orgRule, String organizationId) {
		if (orgRule != null) {
			if (checkOrganizationRule(orgRule.getRuleType(), organizationId)) {
				updateOrganizationRule(orgRule, organizationId);
			} else {
				insertOrganizationRule(orgRule, organizationId);
			}
		}
	}

	/**
	 * Inserts the rule's ContentValues into the "rules" table through dbCreateInsertBind.
	 */
	private void insertOrganizationRule(OrganizationRule orgRule, String organizationId) {
		dbCreateInsertBind(DBQueries.insertOrganizationRule(orgRule, organizationId), "rules");
	}

	private void updateOrganizationRule(OrganizationRule orgRule, String organizationId) {
		SQLiteDatabase db = openDatabase();
		// Updates the stored value for this rule type and organization with a raw statement.
		db.rawExecSQL(DBQueries.updateOrganizationRule(orgRule.getRuleType(), orgRule.getRuleValue(), organizationId));
	}

	/**
	 * Check if organization rule exists or not.
	 * 
	 * @param type
	 *            of organization rule
	 * @param organizationId
	 *            of the rule
	 * @return true if rule already exist for organization or false
	 */
	private boolean checkOrganizationRule(String type, String organizationId) {
		boolean exists = false;
		int cursorCnt = 0;

		// An empty type, or one containing "null" (e.g. "null"), counts as absent without a query,
		// so such rules take the insert path.
		if (!(TextUtils.isEmpty(type) || type.contains("null"))) {
			Cursor cursor = openDatabase().rawQuery(DBQueries.selectOrganizationRule(type, organizationId), null);
			if (cursor != null) {
				cursorCnt = cursor.getCount();
				if (cursorCnt > 0) {
					exists = true;
				}
				cursor.close();
			}
		}
		return exists;
	}

	/**
	 * insert group id's which can see/send secure texts
	 * 
	 * @param orginationRulesList
	 */
	public void insertDirectoryGroups(List<OrganizationRule> orginationRulesList, String groupId) {
		// Only rules of type "allowGroupText" (any case) whose value is "true" add groupId to
		// DIRECTORY_GROUPS, and only once per group.
		if ((orginationRulesList != null) && (orginationRulesList.size() > 0)) {
			for (OrganizationRule orgRule : orginationRulesList) {
				if ((orgRule).getRuleType().equalsIgnoreCase("allowGroupText")) {
					if ((orgRule).getRuleValue().equalsIgnoreCase("true")) {
						if (!checkDirectoryGroup(orgRule.getRuleType(), groupId)) {
							dbCreateInsertBind(DBQueries.insertDirectoryGroup(groupId), "DIRECTORY_GROUPS");
						}
					}
				}
			}
		}
	}

	/**
	 * check if same directory group id is already there
	 * 
	 * @param type
	 * @param groupId
	 * @return
	 */
	private boolean checkDirectoryGroup(String type, String groupId) {
		// True when DIRECTORY_GROUPS already holds groupId under this rule type.
		boolean exists = false;
		int cursorCnt = 0;
		Cursor cursor = openDatabase().rawQuery(DBQueries.selectDirectoryGroup(type, groupId), null);
		if (cursor != null) {
			cursorCnt = cursor.getCount();
			if (cursorCnt > 0) {
				exists = true;
			}
			cursor.close();
		}
		return exists;
	}

	/**
	 * Select the staff details from orgnization group Id.
	 * 
	 * @param groupId
	 *            for which we need the contacts
	 * @return list of contacts which can send messages to group
	 */
	public List<SearchResponseGeneral> selectGroupContacts(int groupId) {
		// The cursor is handed to parseCursorForContacts, which reads it and closes it.
		Cursor cursor = openDatabase().rawQuery(DBQueries.selectGroupContactDetails(groupId), null);
		return parseCursorForContacts(null, cursor);
	}

	/**
	 * Appends one contact per row to the given list, or to a new one when null, and closes the
	 * cursor. Column 10 holds the flag that filterForMultipleOrganizations combines with the id as
	 * its key.
	 */
	private List<SearchResponseGeneral> parseCursorForContacts(List<SearchResponseGeneral> contactsList, Cursor cursor) {
		int cursorCount;
		if (contactsList == null) {
			contactsList = new ArrayList<SearchResponseGeneral>();
		}

		if (cursor != null) {
			cursorCount = cursor.getCount();
			if (cursorCount > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					SearchResponseGeneral searchResp = new SearchResponseGeneral();
					searchResp.setType(cursor.getString(0));
					searchResp.setId(cursor.getString(1));
					searchResp.setName(cursor.getString(2));
					searchResp.setOrganizationName(cursor.getString(3));
					searchResp.setStatusTypeName(cursor.getString(4));
					searchResp.setStatusMsg(cursor.getString(5));
					searchResp.setImageURI(cursor.getString(6));
					searchResp.setFirstName(cursor.getString(7));
					searchResp.setLastName(cursor.getString(8));
					searchResp.setIsContact(cursor.getString(9));
					searchResp.setFlag(cursor.getString(10));
					contactsList.add(searchResp);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return contactsList;
	}

	/**
	 * Returns null, not an empty list, when the query yields no rows, so callers must check for
	 * null. Only messages newer than the stored download time are selected.
	 */
	public ArrayList<VoiceMessage> getVoiceMessages() {

		int cursorCount = 0;

		ArrayList<VoiceMessage> listVoiceMessage = null;
		String lastUpdateTime = Utils.getMessageDownloadTime();
		SQLiteDatabase db = openDatabase();
		String query = DBQueries.getAllVoiceMessages(lastUpdateTime);
		Cursor cursor = db.rawQuery(query, null);

		if (cursor != null) {
			cursorCount = cursor.getCount();
			if (cursorCount > 0) {
				listVoiceMessage = new ArrayList<VoiceMessage>(cursorCount);
				// traverse all records
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					VoiceMessage voiceMemo = new VoiceMessage();
					String strVoiceMessage = cursor.getString(1);
					voiceMemo.setVoiceMessageId(strVoiceMessage);

					voiceMemo.setVoiceMessageType(cursor.getString(2));
					voiceMemo.setVoiceContent(cursor.getString(3));
					String voiceDate = cursor.getString(4);
					// Joda parses the stored ISO-8601 text, and the sent date becomes its
					// epoch-millisecond value as a string. Text Joda cannot parse throws
					// IllegalArgumentException.
					DateTime dt = new DateTime(voiceDate);
					long millis = dt.getMillis();
					voiceMemo.setVoiceSentDate(String.valueOf(millis));

					voiceMemo.setVoicePriority(cursor.getString(5));
					voiceMemo.setVoiceOpened(cursor.getString(6));

					// From To object
					VoiceMessageFromTo voiceMessageTo = new VoiceMessageFromTo();
					voiceMessageTo.setFromToId(cursor.getString(7));
					voiceMessageTo.setFromToContactType(cursor.getString(8));
					voiceMessageTo.setFromToContactAddress(cursor.getString(9));
					voiceMessageTo.setFromToName(cursor.getString(10));

					voiceMemo.setVoiceMessageTo(voiceMessageTo);

					VoiceMessageFromTo voiceMessageFrom = new VoiceMessageFromTo();
					voiceMessageFrom.setFromToId(cursor.getString(11));
					voiceMessageFrom.setFromToContactType(cursor.getString(12));
					voiceMessageFrom.setFromToContactAddress(cursor.getString(13));
					voiceMessageFrom.setFromToName(cursor.getString(14));
					// Duration comes from column 17 and organization name from column 20; columns
					// 15, 16, 18 and 19 are not read here.
					voiceMemo.setVoiceAudioDuration(cursor.getString(17));
					voiceMemo.setOrganizationName(cursor.getString(20));
					voiceMemo.setVoiceMessageFrom(voiceMessageFrom);
					listVoiceMessage.add(voiceMemo);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return listVoiceMessage;
	}

	/**
	 * Reads one voicemail plus caller details. The staff query adds contact columns 20–26. For a
	 * non-staff sender, the contact name is the From name in column 14.
	 */
	public VoiceMessageContactInfo getVoiceMessage(String voiceMessageId, boolean fromStaff) {

		VoiceMessageContactInfo voiceMemo = new VoiceMessageContactInfo();
		String query;
		if (fromStaff) {
			query = DBQueries.selectStaffVoiceMessage(voiceMessageId);
		} else {
			query = DBQueries.selectNonStaffVoiceMessage(voiceMessageId);
		}

		Cursor cursor = openDatabase().rawQuery(query, null);
		// A staff sender outside AllContact has no joined row: the voicemail's own row is read, and its from name names the sender.
		if (fromStaff && cursor != null && cursor.getCount() == 0) {
			cursor.close();
			fromStaff = false;
			cursor = openDatabase().rawQuery(DBQueries.selectNonStaffVoiceMessage(voiceMessageId), null);
		}

		if (cursor != null) {
			int cursorCount = cursor.getCount();

			if (cursorCount > 0) {

				cursor.moveToFirst();

				voiceMemo.setMessageId(cursor.getString(1));
				voiceMemo.setMessageType(cursor.getString(2));
				String voiceDate = cursor.getString(4);
				DateTime dt = new DateTime(voiceDate);
				long millis = dt.getMillis();
				voiceMemo.setSentDate(String.valueOf(millis));
				voiceMemo.setOpened(cursor.getString(6));

				voiceMemo.setFromId(cursor.getString(11));
				voiceMemo.setFromContactType(cursor.getString(12));
				voiceMemo.setFromName(cursor.getString(14));

				voiceMemo.setDuration(cursor.getString(17));
				voiceMemo.setSoundClipId(cursor.getString(18));

				// fromStaff may have been cleared by the fallback above, so the joined contact
				// columns are read only when the staff query actually returned a row.
				if (fromStaff) {
					voiceMemo.setContactName(cursor.getString(20));
					voiceMemo.setFavorite(cursor.getString(21));
					voiceMemo.setImageUrl(cursor.getString(22));
					voiceMemo.setStatusTypeName(cursor.getString(23));
					voiceMemo.setStatusMessage(cursor.getString(24));
					voiceMemo.setPhoneNumber(cursor.getString(25));
					voiceMemo.setOrganizationName(cursor.getString(26));
				} else {
					voiceMemo.setContactName(cursor.getString(14));
				}
			}
			cursor.close();
		}
		return voiceMemo;
	}

	/**
	 * updates the favorite flag of the contact.
	 * 
	 * @param id
	 *            staff id of contact
	 * @param favorite
	 *            is a boolean value to be updated
	 * @return true if the query returned rows
	 */
	public boolean updateFavoriteContact(String id, boolean favorite) {
		// Runs the statement that DBQueries.updateFavoriteContact builds and returns true when its
		// cursor reports any row. Exceptions are logged and give false.
		boolean isContactExists = false;
		int cursorCnt = 0;
		try {
			Cursor cursor = openDatabase().rawQuery(DBQueries.updateFavoriteContact(id, favorite), null);
			if (cursor != null) {
				cursorCnt = cursor.getCount();
				if (cursorCnt > 0) {
					isContactExists = true;
				}
				cursor.close();
			}
		} catch (Exception ex) {
			VSTLogger.e(TAG, "::updateFavoriteContact()", ex);
		}
		return isContactExists;
	}

	/**
	 * Get the staff ids based on the organization ids.
	 * 
	 * @param groupId
	 * @return the staff ids
	 */
	public Vector<String> getStaffIdsFromOrganizations(int groupId) {
		// Returns the granted organization ids themselves, split on commas, followed by staff ids
		// from those organizations. An id starting "4000" with at least 11 digits has 40000000000
		// subtracted, e.g. "40001234567" becomes "1234567". Shorter or non-matching ids are kept
		// as read.
		String gIDs = getGrantedOrganizationIds(groupId);
		Vector<String> listIds;
		if (gIDs.length() > 0) {
			String id[] = gIDs.split(",\\s*");
			listIds = new Vector<String>(Arrays.asList(id));

			Cursor cur;

			cur = openDatabase().rawQuery(DBQueries.getStaffIdsFromOrganizations(gIDs), null);

			if (cur != null) {
				if (cur.getCount() > 0) {
					cur.moveToFirst();
					while (!cur.isAfterLast()) {
						String staffId = cur.getString(0);
						if ((staffId != null) && staffId.startsWith("4000") && (staffId.length() >= 11)) {
							try {
								// An id that fails to parse is logged and added unchanged.
								staffId = (Long.parseLong(staffId) - 40000000000L) + "";
							} catch (NumberFormatException nfe) {
								VSTLogger.e(TAG, "getStaffIdsFromOrganizations() " + staffId, nfe);
							}
						}
						listIds.add(staffId);
						cur.moveToNext();
					}
				}
				cur.close();
			}
		} else {
			listIds = new Vector<String>();
		}

		return listIds;
	}

	/**
	 * Get SecureText conversations without system messages.
	 * 
	 * @return the secure texts
	 */
	@SuppressWarnings("unchecked")
	public synchronized List<SecureText> getSecureTextChatingUserTestNoSysMsgs() {
		// Maps conversation rows from the query DBQueries.getTextsWithNoSysMsgs builds with the
		// stored download time, resolving names by party prefix. An exception stops the loop and
		// returns the rows built so far.
		List<SecureText> listSecuretxt = new ArrayList<SecureText>();
		SQLiteDatabase db = openDatabase();
		try {
			Cursor cursor = db.rawQuery(DBQueries.getTextsWithNoSysMsgs(Utils.getMessageDownloadTime()), null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					// traverse all records
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {

						String partyId = cursor.getString(22);

						SecureText secureText = new SecureText();

						if (cursor.getString(3).equalsIgnoreCase("2")) {
							if (cursor.getString(26).startsWith("group") && cursor.getString(8).startsWith("group")) {
								secureText.setFrom(cursor.getString(7));
								secureText.setTo(cursor.getString(8));
								SecureTextContactInfo stctxtInfo = getStaffMapDetails(partyId);
								if (TextUtils.isEmpty(stctxtInfo.getFirstName())) {
									// Inline copy of getStaffNameFromStaffId's fallbacks. The id
									// must have at least six characters; "group:42" becomes "42".
									String name = UserPresenceHelper.get().getFullName(partyId.substring(6));
									if (TextUtils.isEmpty(name)) {
										name = StaffMapBackUp.get().getStaffName(partyId, 1);
									}
									stctxtInfo.setName(name);
									stctxtInfo.setFirstName(name);
								}
								String name = StringUtils.getContactUserFullName(stctxtInfo.getFirstName(),
										stctxtInfo.getLastName(), stctxtInfo.getTitle(), stctxtInfo.getCredentials());
								secureText.setName(name);
							} else {
								secureText.setFrom(cursor.getString(7));
								secureText.setTo(cursor.getString(8));
								partyId = cursor.getString(22);

								if (!TextUtils.isEmpty(partyId)) {
									if (partyId.startsWith("sms") || partyId.startsWith("email")) {
										secureText.setName(cursor.getString(7));
									} else if (partyId.startsWith("group")) {
										String staffName = getStaffNameFromStaffId(partyId);
										secureText.setName(staffName);
									} else if (partyId.startsWith("multi")) {
										secureText.setName(Utils.getmultiHeaderNames(partyId, cursor.getString(4),
												eventsData));
									} else {
										SecureTextContactInfo stctxtInfo = getStaffMapDetails(partyId);
										StringBuilder strBuilder = new StringBuilder("");
										if (!TextUtils.isEmpty(stctxtInfo.getFirstName())) {
											strBuilder.append(stctxtInfo.getFirstName());
										}
										if (!TextUtils.isEmpty(stctxtInfo.getLastName())) {
											if (!TextUtils.isEmpty(stctxtInfo.getFirstName())) {
												strBuilder.append(" ").append(stctxtInfo.getLastName());
											} else {
												strBuilder.append(stctxtInfo.getLastName());
											}
										}

										if ((strBuilder.toString()).trim().length() > 0) {
											secureText.setName(strBuilder.toString());
										} else {
											secureText.setName(StaffMapBackUp.get().getStaffName(partyId, 8));
										}
										// Concatenating with "" turns a null image URI into the
										// text "null" on this branch; the other staff branch sets
										// the raw value.
										secureText.setImageUrl("" + stctxtInfo.getImageURI());
									}
								}
							}
						} else {
							secureText.setFrom(cursor.getString(7));
							secureText.setTo(cursor.getString(8));
							partyId = cursor.getString(22);

							if (!TextUtils.isEmpty(partyId)) {
								if (partyId.startsWith("sms") || partyId.startsWith("email")) {
									secureText.setName(cursor.getString(8));
								} else if (partyId.startsWith("group")) {
									String staffName = getStaffNameFromStaffId(partyId);
									secureText.setName(staffName);
								} else if (partyId.startsWith("multi")) {
									secureText.setName(Utils.getmultiHeaderNames(partyId, cursor.getString(4),
											eventsData));
								} else {
									SecureTextContactInfo stctxtInfo = getStaffMapDetails(partyId);
									StringBuilder strBuilder = new StringBuilder();
									if (!TextUtils.isEmpty(stctxtInfo.getFirstName())) {
										strBuilder.append(stctxtInfo.getFirstName());
									}
									if (!TextUtils.isEmpty(stctxtInfo.getLastName())) {
										if (!TextUtils.isEmpty(stctxtInfo.getFirstName())) {
											strBuilder.append(" ").append(stctxtInfo.getLastName());
										} else {
											strBuilder.append(stctxtInfo.getLastName());
										}
									}

									if ((strBuilder.toString()).trim().length() > 0) {
										secureText.setName(strBuilder.toString());
									} else {
										secureText.setName(StaffMapBackUp.get().getStaffName(partyId, 8));
									}
									secureText.setImageUrl(stctxtInfo.getImageURI());
								}
							}
						}

						secureText.setMessage(cursor.getString(1));
						secureText.setPriority(cursor.getString(2));
						secureText.setType(cursor.getString(3));
						secureText.setOwner(cursor.getString(4));
						secureText.setExpiration(cursor.getString(5));
						secureText.setSource(cursor.getString(6));
						secureText.setCreated(cursor.getString(9));
						if (!TextUtils.isEmpty(cursor.getString(10))) {
							secureText.setUpdated(cursor.getString(10));
						}
						secureText.setSecureTextOwnerId(cursor.getString(11));
						secureText.setSecureTextId(cursor.getString(12));
						secureText.setUniqueId(cursor.getString(13));
						secureText.setSent(cursor.getString(14));

						String scheduled = cursor.getString(15);
						if (TextUtils.isEmpty(scheduled)) {
							scheduled = "";
						}
						secureText.setScheduled(scheduled);
						secureText.setNotified(cursor.getString(16));
						secureText.setDelivered(cursor.getString(17));
						secureText.setRead(cursor.getString(18));
						secureText.setToDeleted(cursor.getString(19));
						secureText.setFromDeleted(cursor.getString(20));
						secureText.setThreadSubject(cursor.getString(29));
						secureText.setMcr(cursor.getString(30));
						secureText.setTerminated(cursor.getString(31));

						// Get the attachments Data
						ArrayList<SecureTextAttachments> conversationAttachment = new ArrayList<SecureTextAttachments>();

						String attachments = cursor.getString(21);
						if (!TextUtils.isEmpty(attachments)) {
							String[] attachment = attachments.split(",");
							if (attachment.length > 0) {
								for (String attach : attachment) {
									SecureTextAttachments secAttach = new SecureTextAttachments();
									secAttach.setFilename(attach);
									conversationAttachment.add(secAttach);
								}
								secureText.setSecureTxtAttachment(conversationAttachment);
							}
						}
						secureText.setOtherParty(cursor.getString(22));
						secureText.setMetaDataLatitude(cursor.getString(23));
						secureText.setMetaDataLongitude(cursor.getString(24));
						secureText.setMode(cursor.getString(25));
						secureText.setMessageType(cursor.getString(26));
						secureText.setExpirationSpan(cursor.getString(27));
						secureText.setThreadId(cursor.getString(28));
						Vector<String> organizationsList = getOrganizationsNamesFromUserId(secureText.getOtherParty());
						List<OrganizationalGroup> organizationGroupList = new Vector<OrganizationalGroup>();
						OrganizationalGroup organizationalGroup;
						for (String organizationsName : organizationsList) {
							organizationalGroup = new OrganizationalGroup();
							organizationalGroup.setGroupName(organizationsName);
							organizationGroupList.add(organizationalGroup);
						}
						secureText.setOrganizataionGroupList(organizationGroupList);

						secureText.setSecureTextReplyId(cursor.getString(32));

						listSecuretxt.add(secureText);
						cursor.moveToNext();
					}
				}
				cursor.close();
			}
		} catch (Exception ex) {
			VSTLogger.e(TAG, "::getSecureTextChatingUserTestNoSysMsgs()", ex);
		}
		return listSecuretxt;
	}

	/**
	 * 
	 * @param orgId
	 *            the sub group id
	 * @return the parent organization name.
	 */
	public synchronized String getSubgroupsParentOrganizationName(String orgId) {
		// Adds 40000000000 to the first numeric id, e.g. "123" becomes 40000000123, and joins the
		// matching parent names with trailing spaces. A non-numeric id is logged and gives "".
		String IDs[];
		int CursorCount;
		StringBuilder strBuilder = new StringBuilder();
		try {
			orgId = VSTHelper.get().proccessIDs(orgId);
			IDs = orgId.split("\\|");
			long parentID = Long.parseLong(IDs[0]);
			parentID = 40000000000L + parentID;
			String query = DBQueries.getParentOrgOfSubGroup(parentID);
			SQLiteDatabase db = openDatabase();
			Cursor cursor = db.rawQuery(query, null);
			if (cursor != null) {
				CursorCount = cursor.getCount();
				if (CursorCount > 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						strBuilder.append(cursor.getString(0)).append(" ");
						cursor.moveToNext();
					}
				}
				cursor.close();
			}
		} catch (Exception ex) {
			VSTLogger.e(TAG, "::getOrganizationGroupName()", ex);
		}
		return strBuilder.toString();
	}

	/**
	 * Insert the list into ExternalUserInfo table
	 * 
	 * @param searchResponList
	 */
	private void insertOrUpdateExternalUserInfo(List<SearchResponseGeneral> searchResponList) {
		// Writes every valid ExternalUserInfo of every contact inside one transaction. The
		// existence check keys on the info id and staff id together, while the update matches on
		// externalUserInfoId alone.
		SQLiteDatabase db = openDatabase();
		db.beginTransaction();

		if ((searchResponList != null) && (searchResponList.size() > 0)) {
			for (SearchResponseGeneral searchResponseGeneral : searchResponList) {
				List<ExternalUserInfo> externalUserInfoList = searchResponseGeneral.getExternalUserInfoList();
				if ((externalUserInfoList != null) && (externalUserInfoList.size() > 0)) {
					for (ExternalUserInfo externalUserInfo : externalUserInfoList) {
						// Entries whose id is -1 are skipped.
						if ((externalUserInfo != null) && (externalUserInfo.getExternalUserInfoId() != -1)) {
							if (!isExternalUserInfoExists(externalUserInfo.getExternalUserInfoId(),
									searchResponseGeneral.getId())) {
								// The boolean is true on the insert path and false on the update
								// path when the values are built.
								db.insert("ExternalUserInfo", "",
										DBQueries.insertExternalUserInfo(externalUserInfo,
												searchResponseGeneral.getId(), true));
								VSTLogger.i(TAG, "::addOrUpdateExternalUserInfo() userInfoId="
										+ externalUserInfo.getExternalUserInfoId() + " StaffId="
										+ searchResponseGeneral.getId());
							} else {
								String[] updateColumns = { externalUserInfo.getExternalUserInfoId() + "" };
								db.update("ExternalUserInfo",
										DBQueries.insertExternalUserInfo(externalUserInfo,
												searchResponseGeneral.getId(), false),
										"externalUserInfoId=?", updateColumns);
								VSTLogger.i(TAG, "::addOrUpdateExternalUserInfo() userInfoId="
										+ externalUserInfo.getExternalUserInfoId() + " StaffId="
										+ searchResponseGeneral.getId());
							}
						}
					}
				}
			}
			
			// Marking success before endTransaction commits all inserts and updates together.
			db.setTransactionSuccessful();
			db.endTransaction();
			
			closeDatabase();
		}
	}

	/**
	 * Checks if given external user info id is exists in db or not. Compare the
	 * external user info id and staff id to get the result.
	 * 
	 * @param externalUserInfoId
	 *            is the external id.
	 * @param staffId
	 *            is the staff id
	 * @return true if user info exists in db or false if does not exists.
	 */
	private synchronized boolean isExternalUserInfoExists(int externalUserInfoId, String staffId) {
		// A negative info id or an empty staff id gives false without querying.
		boolean isExists = false;
		if ((externalUserInfoId >= 0) && !TextUtils.isEmpty(staffId)) {
			int cursorCnt = 0;
			Cursor cursor = openDatabase().rawQuery(
					DBQueries.isExternalUserInfoExists(externalUserInfoId, staffId), null);
			if (cursor != null) {
				cursorCnt = cursor.getCount();
				if (cursorCnt > 0) {
					isExists = true;
				}
				cursor.close();
			}
		}
		return isExists;
	}

	/**
	 * Insert or update the staff map table.
	 * 
	 * @param profileData
	 */
	public void insertUpdateIntoStaffMap(UserContactDetail profileData) {
		// Upserts the profile into StaffMap keyed by staffId. Both the update path and the insert
		// path build their values with DBQueries.updateStaffMapProfile.
		ContentValues values;
		Boolean staffIdExists = checkStaffId(profileData.getStaffId(), "StaffMap", "staffId");
		VSTLogger.i(TAG, "::insertUpdateIntoStaffMap() staffId=" + profileData.getStaffId() + " exists="
				+ staffIdExists);
		if (staffIdExists) {
			String[] updateColumns = { profileData.getStaffId() };
			values = DBQueries.updateStaffMapProfile(profileData);
			dbCreateUpdateBind(values, "StaffMap", "staffId=?", updateColumns);
			VSTLogger.i(TAG, "::insertUpdateIntoStaffMap() staffId=" + profileData.getStaffId()
					+ " updated to Staff Map Table.");
		} else {
			values = DBQueries.updateStaffMapProfile(profileData);
			dbCreateInsertBind(values, "StaffMap");
			VSTLogger.i(TAG, "::updateStaffMap() staffId=" + profileData.getStaffId()
					+ "  inserted to Staff Map Table.");
		}
	}

	/**
	 * Joins the ids with ", ", trims the final separator (e.g. [a, b] gives "a, b"), and deletes
	 * the matching messages. A null or empty list does nothing, and errors are logged.
	 */
	void deleteEmptyMessages(ArrayList<String> uniqueIds) {
		if ((uniqueIds != null) && (uniqueIds.size() > 0)) {
			StringBuilder builder = new StringBuilder();
			for (String id : uniqueIds) {
				builder.append(id).append(", ");
			}
			VSTLogger.i(TAG, "::deleteEmptyMessages() deleted message's uniqueId=" + builder.toString());
			try {
				SQLiteDatabase db = openDatabase();
				// strip the trailing ", "
				db.rawExecSQL(DBQueries.deleteEmptySecureTexts(builder.substring(0, builder.length() - 2)));
			} catch (Exception e) {
				VSTLogger.e(TAG, "::deleteMessages()", e);
			}
		}
	}

}
