/*
 * Keeps one shared helper over the encrypted SQLite database reached through DBHelper, for
 * secure-text conversations, contacts, organization groups and StaffMap rows. The
 * conversation-list methods rebuild the in-memory `threads` set, which isThreadExists later reads,
 * so that check reflects only the most recent list call. Most methods open the database through
 * DBHelper.getInstance().openDatabase() and close it when done. doStaffMap and its process helpers
 * instead write through a database and DBHelper the caller passes in and leave them open. Message
 * ids seen during parsing are tracked in `msgIds` by checkMsgIdAndProcceed.
 */
package com.telderio.ui.helpers;

import android.content.ContentValues;
import android.database.Cursor;

import com.telderio.json.JSONHelper;
import com.telderio.json.JSONServiceURL;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.components.DDialog;
import com.telderio.ui.interfaces.IAction;
import com.telderio.util.DBHelper;
import com.telderio.util.DBQueries;
import com.telderio.util.UtilityClass;
import com.telderio.wrapper.OrganizationalGroup;
import com.telderio.wrapper.SearchResponseGeneral;
import com.telderio.wrapper.SecureText;
import com.telderio.wrapper.SecureTextContactInfo;
import com.telderio.wrapper.StaffGroupMember;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

public class VSTDBHelper {

    private final static String TAG = "VSTDBHelper";

    /**
     * Created on the first get() call and shared by every caller afterwards, so the two sets below
     * persist between calls.
     */
    private static VSTDBHelper instance = null;

    /**
     * Filled only by getAllSecureTextConversations and getUnreadSecureTextConversations (through
     * updateFiltered), and cleared at the start of each; isThreadExists reads it.
     */
    private HashSet<String> threads = new HashSet<String>(); /*This variable has got all the threads from the database*/
    /**
     * Toggled by checkMsgIdAndProcceed; never cleared in this class, so it keeps state for the
     * life of the singleton.
     */
    private HashSet<String> msgIds = new HashSet<String>();

    private VSTDBHelper(){}

    public static VSTDBHelper get(){
        if(instance==null){
            instance = new VSTDBHelper();
        }
        return instance;
    }

    public List<SecureText> getAllSecureTextConversations()
    {
        // Cleared first so the set holds only thread ids gathered during this call.
        threads.clear();
        List<SecureText> allthreads = DBHelper.getInstance().getSecureTextChatingUserTest(null);  //parent thread data
        List<SecureText> conversations = DBHelper.getInstance().getSecureTextChatingUserTestNoSysMsgs();  //inbox threads
        // The inbox list is the one returned, enriched with subject, other party, priority and
        // terminated flag taken from the parent rows.
        return updateFiltered(allthreads, conversations);
    }

    /**
     * For each parent thread, scans the conversations until the first one with the same thread id,
     * copies four fields onto it and stops that scan. The list is changed in place and the same
     * object is returned. Thread ids are added to `threads` as conversations are visited, so with
     * an empty parent list nothing is added. Parent thread ids must be non-null, since equals is
     * called on them.
     */
    private List<SecureText> updateFiltered(List<SecureText> allthreads,List<SecureText> conversations)
    {
        //parent thread data
        for(SecureText parentConversation : allthreads)
        {
            for(SecureText conversation : conversations)
            {
                threads.add(conversation.getThreadId());
                if(parentConversation.getThreadId().equals(conversation.getThreadId()))
                {
                    conversation.setThreadSubject(parentConversation.getThreadSubject());
                    conversation.setOtherParty(parentConversation.getOtherParty());
                    conversation.setPriority(parentConversation.getPriority());
                    conversation.setTerminated(parentConversation.isTerminated());
                    break;
                }
            }
        }
        return conversations;
    }

    //This function is used to get the unread conversations
    public List<SecureText> getUnreadSecureTextConversations() {
        threads.clear();
        List<SecureText> unreadConversations = new ArrayList<SecureText>();
        //inbox threads
        List<SecureText> conversations = DBHelper.getInstance().getSecureTextChatingUserTestNoSysMsgs();

        for(SecureText conversation : conversations)
        {
            threads.add(conversation.getThreadId());
            String type = conversation.getType();
            // Conversations with a null type or type "1" or "6" are never reported as unread,
            // whatever their read flag.
            if(type == null || type.equals("1") || type.equals("6"))
                continue;

            String read = conversation.getRead();
            // A read flag counts as unread when it is null, empty, or the text "null" in any case
            // after trimming. Example: " NULL " trims to "NULL" and matches, so it is unread; a
            // single space trims to "" but neither that test nor isEmpty on the untrimmed " "
            // matches, so it counts as read.
            if(read == null || read.trim().equalsIgnoreCase("null") || read.isEmpty())
                unreadConversations.add(conversation);
        }

        //parent thread data
        List<SecureText> allThreads = DBHelper.getInstance().getSecureTextChatingUserTest(null);
        // Parent data is copied only onto the unread subset; the ids it adds to `threads` are
        // already there.
        return updateFiltered(allThreads,unreadConversations);
    }

    public List<SecureText> getUnsentSecureTextConversations()
    {
        return DBHelper.getInstance().getUnSentMessages();
    }

    /**
     * Returns true only when AllContact holds at least one row with this id; a null or empty id
     * returns false without opening the database.
     */
    public boolean isContactExist(String responseId) {

        boolean isExist = false;

        if((responseId != null && !responseId.isEmpty()))
        {
            Cursor cursor=DBHelper.getInstance().openDatabase().rawQuery("SELECT * FROM AllContact WHERE id=?", new String[]{responseId});

            if(cursor!=null && cursor.getCount()>0)
            {
                isExist = true;
            }
            if(cursor!=null)
            {
                cursor.close();
            }
            DBHelper.getInstance().closeDatabase();
        }

        return isExist;
    }

    /**
     * Empties ten contact, group, staff and rule tables with raw DELETE statements; the
     * secureTexts table is not touched here.
     */
    public void dropDB( )
    {
        DBHelper dbHelperObj = DBHelper.getDatabaseObj();
        dbHelperObj.dbCreateInsert("DELETE FROM MatchContact");
        dbHelperObj.dbCreateInsert("DELETE FROM StaffMap");
        dbHelperObj.dbCreateInsert("DELETE FROM ContactAddresses");
        dbHelperObj.dbCreateInsert("DELETE FROM OrganizationGroup");
        dbHelperObj.dbCreateInsert("DELETE FROM  AllContact");
        dbHelperObj.dbCreateInsert("DELETE FROM LanguageDetails");
        dbHelperObj.dbCreateInsert("DELETE FROM SpecialityDetails");
        dbHelperObj.dbCreateInsert("DELETE FROM contactOrganizationGroup");
        dbHelperObj.dbCreateInsert("DELETE FROM rules");
        dbHelperObj.dbCreateInsert("DELETE FROM ExternalUserInfo");
    }

    /**
     * Deletes the thread locally first, then asks the server to delete it on a new background
     * thread so the caller is not blocked by the network call. The server result code and any IO
     * or URI errors are only logged; the local deletion is not undone if the server call fails.
     */
    private void deleteConversation(final String threadId)
    {
        DBHelper.getInstance().deleteSecureTextThread(threadId);

        Runnable r = new Runnable(){
            @Override
            public void run() {
                JSONHelper jsonHelper=new JSONHelper(UtilityClass.getAppContext());
                try {
                    String deleteURL= JSONServiceURL.getDeleteThreadByIdUrl(threadId);
                    int retVal = jsonHelper.deleteSecureTextConversation(deleteURL,3);

                    VSTLogger.i("Delete Conversation Code=", ""+retVal);
                } catch (IOException e) {
                    VSTLogger.i("Delete Conversation Code=", e.getMessage());
                } catch (URISyntaxException e) {
                    VSTLogger.i("Delete Conversation Code=", e.getMessage());
                }
            }
        };
        (new Thread(r)).start();

    }

    /**
     * Compares the type case-insensitively: any type containing "group" counts, except exactly
     * "externalgroup". Example: "StaffGroup" becomes "staffgroup" and returns true,
     * "ExternalGroup" returns false, and "contact" returns false. A null response returns false,
     * but getType() must not return null.
     */
    public boolean isGroup(SearchResponseGeneral searchResponseGeneral)
    {
        if(searchResponseGeneral == null)
            return false;

        String type = searchResponseGeneral.getType().toLowerCase(Locale.ENGLISH);
        if(type.contains("group"))
        {
            if(type.equals("externalgroup"))
            {
                return false;
            }
            else
                return true;
        }

        return false;
    }
    /**
     * Collects the replied-message ids of every secureTexts row in the thread, in cursor order. A
     * null or empty thread id returns an empty vector without touching the database.
     */
    public Vector<String> getAllSecureTextRepliedIDs(String threadID)
    {
        Vector<String> repliedIDs = new Vector<String> ();
        if((threadID != null && !threadID.isEmpty()))
        {
            Cursor cursor = DBHelper.getInstance().openDatabase().rawQuery("SELECT * FROM secureTexts WHERE threadID=?", new String[]{threadID});

            if(cursor!=null && cursor.getCount()>0)
            {
                cursor.moveToFirst();
                while(!cursor.isAfterLast())
                {
                    // Reads column 32 by position, which works only while SELECT * on secureTexts
                    // returns that column at index 32.
                    String repliedId = cursor.getString(32);
                    // Skips values that are null, empty, or contain the text "null" anywhere.
                    if(repliedId != null && !repliedId.contains("null") && !repliedId.isEmpty())
                    {
                        repliedIDs.add(repliedId);
                    }
                    cursor.moveToNext();
                }
            }
            DBHelper.getInstance().closeDatabase();
            cursor.close();
        }
        return repliedIDs;
    }

    public int getConversationNumberForContactId(String contactId)
    {
        int count=0;
        if((contactId != null && !contactId.isEmpty()))
        {
            // Counts distinct threads (one row per threadID from the GROUP BY) whose otherParty
            // contains the id as a substring, leaving out type 6 rows. Example: contactId "12"
            // also matches an otherParty holding "123", and any % or _ in the id acts as a LIKE
            // wildcard.
            Cursor mCursor = DBHelper.getInstance().openDatabase().rawQuery("select * from secureTexts where otherParty like ? and type != 6 group by threadID", new String[]{"%"+contactId+"%"});

            if(mCursor!=null)
            {
                count = mCursor.getCount();
                //close the cursor
                mCursor.close();
            }
            DBHelper.getInstance().closeDatabase();
        }

        return count;
    }

    public void addNewUserToConversationInDB(String ids, String threadID)
    {
        // Both values must be at least two characters long, otherwise nothing is written.
        if(ids == null || threadID == null || ids.length() <= 1 || threadID.length() <= 1)
        {
            return;
        }
        try
        {
            SQLiteDatabase db = DBHelper.getInstance().openDatabase();
            ContentValues values = new ContentValues();
            // Replaces the whole otherParty value of every secureTexts row in the thread with
            // `ids`; it does not append to the existing list.
            values.put("otherParty", ids);
            db.update("secureTexts", values, "threadID=?", new String[]{threadID});
            DBHelper.getInstance().closeDatabase();
        }
        catch (Exception e)
        {
            // Failures are logged with the inputs and not rethrown, so callers cannot tell whether
            // the update happened.
            VSTLogger.e("VSTDBHelper::addNewUserToConversationInDB()","ids="+ids+"threadID="+threadID+"msg="+e.getMessage());

        }

    }

    /**
     * Copies only name, image URI, id and status message into each result, in the same order as
     * the input; a null list gives an empty list.
     */
    public List<SearchResponseGeneral> getSearchResponseFromStaffGroupMember(List<StaffGroupMember> members) {
        List<SearchResponseGeneral> searchResponseGenerals = new ArrayList<SearchResponseGeneral>();
        if (members != null) {
            for (StaffGroupMember member : members) {
                SearchResponseGeneral searchResponseGeneral = new SearchResponseGeneral();
                searchResponseGeneral.setName(member.getName());
                searchResponseGeneral.setImageURI(member.getImageUri());
                searchResponseGeneral.setId(member.getId());
                searchResponseGeneral.setStatusMsg(member.getStatusMessage());
                searchResponseGenerals.add(searchResponseGeneral);
            }
        }
        return searchResponseGenerals;
    }

    /**
     * Synchronized on the singleton so concurrent contact imports do not interleave their
     * transactions. Each contact is inserted when checkAllContact reports it absent and otherwise
     * updated by id with the flag "Y", all within one transaction.
     */
    public synchronized void addToContactTable(List<SearchResponseGeneral> searchResponseList, IAction action)
    {
        if(searchResponseList != null)
        {
            DBHelper dbHelper = DBHelper.getInstance();
            SQLiteDatabase sqLiteDatabase = dbHelper.openDatabase();
            try {
                // Errors starting the transaction are swallowed, so the loop still writes rows.
                sqLiteDatabase.beginTransaction();
            } catch (Exception e) {
            }
            for (int i = 0; i < searchResponseList.size(); i++) {
                SearchResponseGeneral searchResponseGeneral = searchResponseList.get(i);
                if (!dbHelper.checkAllContact(searchResponseGeneral.getId())) {
                    sqLiteDatabase.insert("AllContact", null, DBQueries.insertContact(searchResponseGeneral));
                } else {
                    sqLiteDatabase.update("AllContact",DBQueries.updateContact(searchResponseGeneral,"Y"), "id=?",new String[] {searchResponseGeneral.getId()});
                }
            }
            try {
                // Marking success before ending commits every insert and update in the batch;
                // errors here are also swallowed.
                sqLiteDatabase.setTransactionSuccessful();
                sqLiteDatabase.endTransaction();
            } catch (Exception e) {
            }
            dbHelper.closeDatabase();
        }
        // The callback runs with null even when the list was null and nothing was written.
        if(action != null)
        {
            action.doAction(null);
        }
    }
    /**
     * Synchronized like addToContactTable. Each group is inserted when checkAllOrganizationGroups
     * reports it absent, or otherwise updated by groupId with its own open and close. A null or
     * empty list does nothing.
     */
    public synchronized void insertUpdateOrganizationGroups(List<OrganizationalGroup> listOfGroups)
    {
        if(listOfGroups != null && listOfGroups.size()>0)
        {
            DBHelper dbHelper = DBHelper.getInstance();
            for (OrganizationalGroup group : listOfGroups) {
                if (!dbHelper.checkAllOrganizationGroups(group.getGroupId())) {
                    dbHelper.dbCreateInsertBind(DBQueries.insertOrganizationGroups(group), "OrganizationGroup");
                } else {
                    SQLiteDatabase sqLiteDatabase = dbHelper.openDatabase();
                    sqLiteDatabase.update("OrganizationGroup", DBQueries.updateOrganizationGroupParams(group), "groupId=?", new String[]{group.getGroupId()});
                    dbHelper.closeDatabase();
                }
            }
            // Runs once after all groups are stored, with the complete list.
            dbHelper.insertUpdateContactOrganizationTable(listOfGroups);
        }
    }
    public boolean isThreadExists(String threadID) {
        if (threadID != null) {
            // Answers only from ids gathered by the last conversation-list call; before either
            // list method has run it always returns false.
            return threads.contains(threadID);
        }
        return false;
    }

    /**
     * Toggles the id in the set: the first call with an id adds it and returns true, a second call
     * removes it and returns false, and a third returns true again. A null id returns false.
     */
    public boolean checkMsgIdAndProcceed(String secureText_MessageID) {
        if (secureText_MessageID != null) {
            if (msgIds.add(secureText_MessageID) == false) {
                msgIds.remove(secureText_MessageID);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Writes StaffMap rows for each recipient of the message through the caller's open database,
     * which this method never closes. The DDialog parsing state is true while rows are processed
     * and set back to false afterwards.
     */
    public void doStaffMap(SecureText secureText_CUR, DBHelper dbHelper, SQLiteDatabase sqLiteDatabase) {
        int staffSize = secureText_CUR.getStaffMap().size();
        DDialog.setCurParsingState(true);
        VSTLogger.i(TAG, "::doStaffMap() setting parsing state to True. Staff Size="+staffSize);

        for (SecureTextContactInfo staffMapRow : secureText_CUR.getStaffMap())
        {
            try
            {
                // For a terminated thread or more than 50 recipients, only the first row is
                // stored, under the sender id from getFrom() instead of its staff id, and the loop
                // then stops. Example: 51 rows give a single processContact call.
                if(secureText_CUR.isTerminated().equalsIgnoreCase("TRUE") || staffSize > 50)
                {
                    VSTLogger.i(TAG, "::doStaffMap() Skipping recipients info for threadId="+secureText_CUR.getThreadId()+" isTerminated="+secureText_CUR.isTerminated());
                    processContact(dbHelper, sqLiteDatabase, secureText_CUR.getFrom(), staffMapRow);
                    break;
                }

                String staffId = staffMapRow.getStaffId();
                // Dispatches on the staff id prefix, case-sensitively here, whereas processMulti
                // lowercases ids first; ids with no known prefix go to processContact.
                if (staffId.startsWith("email")) {
                    processEmail(dbHelper, sqLiteDatabase, staffId);
                } else if (staffId.startsWith("sms")) {
                    processSMS(dbHelper, sqLiteDatabase, staffId);
                } else if (staffId.startsWith("group")) {
                    processGroup(sqLiteDatabase, staffId);
                } else if (staffId.startsWith("multi")) {
                    processMulti(dbHelper, sqLiteDatabase, staffId, staffMapRow);
                } else {
                    processContact(dbHelper, sqLiteDatabase, staffId, staffMapRow);
                }
            }
            catch (Exception e)
            {
                // An error on one row is logged and the loop moves on to the next row.
                VSTLogger.e(TAG, "::doStaffMap()", e);
            }


        }
        DDialog.setCurParsingState(false);
        VSTLogger.i(TAG, "::doStaffMap() setting parsing state to False.");

    }

    /**
     * Writes only when checkStaffIdPresentStatus returns true, replacing the row; otherwise
     * nothing is stored. The write is skipped silently when the database is null or locked by this
     * or another thread.
     */
    private void processEmail(DBHelper dbHelper, SQLiteDatabase sqLiteDatabase, String staffId) {
        ContentValues values = DBQueries.insertStaffMapEmailSms(staffId);
        if (dbHelper.checkStaffIdPresentStatus(staffId)) {
            if(sqLiteDatabase != null && sqLiteDatabase.isDbLockedByCurrentThread() == false && sqLiteDatabase.isDbLockedByOtherThreads()==false) {
                try {
                    sqLiteDatabase.replace("StaffMap", null, values);
                } catch (Exception e) {
                    VSTLogger.e(TAG, "::processEmail()", e);
                }
            }
        }
    }

    /**
     * Same flow as processEmail, differing only in its log tag.
     */
    private void processSMS(DBHelper dbHelper, SQLiteDatabase sqLiteDatabase, String staffId) {
        ContentValues values = DBQueries.insertStaffMapEmailSms(staffId);
        if (dbHelper.checkStaffIdPresentStatus(staffId)) {
            if(sqLiteDatabase != null && sqLiteDatabase.isDbLockedByCurrentThread() == false && sqLiteDatabase.isDbLockedByOtherThreads()==false) {
                try {
                    sqLiteDatabase.replace("StaffMap", null, values);
                } catch (Exception e) {
                    VSTLogger.e(TAG, "::processSMS()", e);
                }
            }
        }
    }

    /**
     * Replaces the row when the staff id is present, without the lock check or try used elsewhere,
     * and otherwise inserts it under those guards. It then expands the member ids that getUserIds
     * returns for this id.
     */
    private void processMulti(DBHelper dbHelper, SQLiteDatabase sqLiteDatabase, String staffId, SecureTextContactInfo staffMapRow) {
        ContentValues values = DBQueries.insertStaffMap(staffMapRow);
        if (dbHelper.checkStaffIdPresentStatus(staffId)) {
            sqLiteDatabase.replace("StaffMap", null, values);
        } else {
            if(sqLiteDatabase != null && sqLiteDatabase.isDbLockedByCurrentThread() == false && sqLiteDatabase.isDbLockedByOtherThreads()==false) {
                try {
                    sqLiteDatabase.insert("StaffMap", null, values);
                } catch (Exception e) {
                    VSTLogger.e(TAG, "::processMulti()", e);
                }
            }
        }
        List<String> idsNotInCount = DBHelper.getInstance().getUserIds(staffId);
        if (idsNotInCount != null && idsNotInCount.size() > 0) {
            for (String s : idsNotInCount) {
                // Lowercased before prefix matching, so "SMS..." and "sms..." are handled alike;
                // members with other prefixes are ignored.
                s = s.toLowerCase();
                if (s.startsWith("sms")) {
                    processSMS(dbHelper, sqLiteDatabase, s);
                } else if (s.startsWith("email")) {
                    processEmail(dbHelper, sqLiteDatabase, s);
                } else if (s.startsWith("group")) {
                    processGroup(sqLiteDatabase, s);
                }
            }
        }
    }

    /**
     * Unlike the other helpers, skips any presence check and relies on the REPLACE conflict rule
     * to overwrite an existing row.
     */
    private void processGroup(SQLiteDatabase sqLiteDatabase, String staffId) {
        ContentValues values = DBQueries.insertStaffMapEmailSms(staffId);
        if(sqLiteDatabase != null && sqLiteDatabase.isDbLockedByCurrentThread() == false && sqLiteDatabase.isDbLockedByOtherThreads()==false) {
            try {
                sqLiteDatabase.insertWithOnConflict("StaffMap", "_id",values,SQLiteDatabase.CONFLICT_REPLACE);
            }catch (Exception e){
                VSTLogger.e(TAG, "::processGroup()", e);
            }

        }
    }

    /**
     * Replaces the row when the staff id is present and inserts it otherwise; both writes are
     * skipped when the database is null or locked.
     */
    private void processContact(DBHelper dbHelper, SQLiteDatabase sqLiteDatabase, String staffId, SecureTextContactInfo staffMapRow) {
        ContentValues values = DBQueries.insertStaffMap(staffMapRow);
        if (dbHelper.checkStaffIdPresentStatus(staffId)) {

            if(sqLiteDatabase != null && sqLiteDatabase.isDbLockedByCurrentThread() == false && sqLiteDatabase.isDbLockedByOtherThreads()==false) {
                try {
                    sqLiteDatabase.replace("StaffMap", null, values);
                }catch (Exception e)
                {
                    VSTLogger.e(TAG, "::processContact()", e);
                }

            }
        }
        else{
            if(sqLiteDatabase != null && sqLiteDatabase.isDbLockedByCurrentThread() == false && sqLiteDatabase.isDbLockedByOtherThreads() == false) {
                try {
                    sqLiteDatabase.insert("StaffMap", null, values);
                }catch (Exception e)
                {
                    VSTLogger.e(TAG, "::processContact() Insert Operation.",e);
                }

            }
        }
    }

    /**
     * Opens its own database, updates the StaffMap row whose staffId matches when the database is
     * not locked, and closes it again. This is an update only; no row is inserted here.
     */
    public void updateStaffMap(final SecureTextContactInfo contact)
    {
        DBQueries.insertStaffMap(contact);
        SQLiteDatabase db = DBHelper.getInstance().openDatabase();

        if(db != null && db.isDbLockedByCurrentThread() == false && db.isDbLockedByOtherThreads()==false) {
            try {
                DBHelper.getInstance().dbCreateUpdateBind(DBQueries.insertStaffMap(contact), "StaffMap", "staffId=?", new String[]{contact.getStaffId()});
            } catch (Exception e) {
                VSTLogger.e("VSTDBHelper::updateStaffMap()", e.getMessage());
            }
        }

        if(db != null)
        {
            DBHelper.getInstance().closeDatabase();
        }
    }

}
