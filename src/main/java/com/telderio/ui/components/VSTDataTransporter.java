/*
 * Process-wide singleton that carries data between screens: picked secure-text contacts, ids of
 * participants already in a conversation, login data and a stack of opened contact profiles.
 * Picking goes through addRemovePickedSecureTextContacts, which toggles a contact in the picked
 * list while respecting existing participants and a combined cap of 20. The edit-subject helpers
 * then separate picked ids that are not yet participants and fold them into the participant list.
 * retreiveContactDetails starts a LoaderManager load for a staff or group id and reports the
 * parsed UserContactDetail to an IAction. A shared counter signals when every outstanding load has
 * finished.
 */
package com.telderio.ui.components;

import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.json.JSONLoader;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.helpers.StringUtils;
import com.telderio.ui.helpers.VSTHelper;
import com.telderio.ui.interfaces.IAction;
import com.telderio.ui.managers.VSTPopupLauncher;
import com.telderio.util.DBHelper;
import com.telderio.wrapper.LoginPinResponse;
import com.telderio.wrapper.OrginationalGroupStaff;
import com.telderio.wrapper.SearchResponseGeneral;
import com.telderio.wrapper.SecureText;
import com.telderio.wrapper.SecureTextContactInfo;
import com.telderio.wrapper.SecureTextContacts;
import com.telderio.wrapper.StaffGroupMember;
import com.telderio.wrapper.UserContactDetail;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONObject;

public class VSTDataTransporter {

    private static final String TAG = VSTDataTransporter.class.getSimpleName();

    private List<StaffGroupMember> chatMembers;
    private List<SearchResponseGeneral> contactList;
    private LoginPinResponse loginPinResponse;
    private JSONObject loginPinData;

    private String jsonObj;
    private Bundle extraPINLogin;

    /**
     * Activity whose LoaderManager runs contact loads; it is replaced on each
     * retreiveContactDetails call.
     */
    private VSTFragmentActivity act;
    //Non Zero Loader id
    private int USER_LOADER = 7579955;
    /**
     * Number of loads created but not yet finished, shared by every HandleLoaderPair; when
     * onLoadFinished brings it back to 0, the count handler fires.
     */
    private static int count=0;

    private List<StaffGroupMember> editModeUsers;
    private Vector<SecureTextContacts> pickedContacts;
    /**
     * Ids of participants already in the conversation, set by setParticipantsIDsASPScreen; entries
     * may carry a type prefix such as group:.
     */
    private Vector<String> ids;
    /**
     * Ids that saveNewUsersInEditSubject found picked but not yet participants; it is null until
     * that method runs and again after resetNewAddedUsers.
     */
    private Vector<String> newAddedUsers;

    /**
     * Return codes of addRemovePickedSecureTextContacts.
     */
    public static final int ADD_CONTACT = 1;
    public static final int REMOVE_CONTACT = 2;
    public static final int DO_NOTHING = -1;

    private MCRItem mcrItem;
    // Stack of opened contact profiles
    private Vector<SearchResponseGeneral> selectedUsers = new Vector<SearchResponseGeneral>();
    /**
     * When false, ids already in the participant list can be neither picked nor unpicked.
     */
    private boolean canAddExisting;

    private static VSTDataTransporter instance;

    private VSTDataTransporter() {

        pickedContacts = new Vector<SecureTextContacts>();
        ids = new Vector<String>();
    }

    /**
     * Created lazily on the first call; every later call returns that same instance, so the state
     * held here lasts as long as the process.
     */
    public static VSTDataTransporter get() {
        if (instance == null) {
            instance = new VSTDataTransporter();
        }
        return instance;
    }

    public void setPickedSecureTextContacts(Vector<SecureTextContacts> pickdSecureContacts) {
        this.pickedContacts = pickdSecureContacts;
    }

    public Vector<SecureTextContacts> getPickedContacts() {
        if (pickedContacts == null) {
            pickedContacts = new Vector<SecureTextContacts>();
        }
        return pickedContacts;
    }

    public void resetPickedSecureTextContacts() {
        if (pickedContacts != null) {
            pickedContacts.removeAllElements();
        }
    }

    /**
     * Checks the picked list by exact id, then the participant list after stripping any type
     * prefix, so an ID of 42 matches a participant stored as group:42; a null ID always gives
     * false.
     */
    public boolean isSecureContactSelected(String ID) {
        boolean isSelected = false;
        if (ID != null) {
            if (pickedContacts != null && pickedContacts.size() > 0) {
                Iterator<SecureTextContacts> iter = pickedContacts.iterator();
                while (iter.hasNext()) {
                    SecureTextContacts s = iter.next();
                    if (s.getId().equals(ID)) {
                        isSelected = true;
                        break;
                    }
                }
            }
            if (ids != null && ids.size() > 0) {
                Iterator<String> iter = ids.iterator();
                while (iter.hasNext()) {
                    String strId = iter.next();
                    // Only ids whose first character is not a digit are treated as prefixed.
                    if (strId != null && strId.length() > 0
                            && !Character.isDigit(strId.charAt(0))) {
                        strId = splitId(strId);
                    }
                    if (strId.equals(ID)) {
                        isSelected = true;
                        break;
                    }
                }
            }
        }
        return isSelected;
    }

    /**
     * Returns the text between the first and second colon, e.g. group:42 gives 42 and a:b:c gives
     * b; an id with no colon comes back unchanged.
     */
    private String splitId(String strId) {
        String[] strs = strId.split(":");
        if (strs != null) {
            if (strs.length > 1) {
                return strs[1];
            }
        }
        return strId;
    }

    /**
     * Toggles a contact in the picked list and updates its check icon. With canAddExisting false,
     * a current participant is left alone and DO_NOTHING is returned. A picked match that is not a
     * participant is removed and REMOVE_CONTACT is returned. Otherwise the contact is added if
     * picked plus participant counts are under 20. At the cap, e.g. 12 picked and 8 participants,
     * it is not added, the icon is hidden and a popup is shown, and ADD_CONTACT is still returned.
     */
    public int addRemovePickedSecureTextContacts(SecureTextContacts contact, ImageView checkIcon) {
        String strContactID = contact.getId();
        // Strip a type prefix such as "sms:" or "group:"
        if (strContactID != null && strContactID.length() > 0
                && !Character.isDigit(strContactID.charAt(0))) {
            strContactID = splitId(strContactID);
        }
        if (!canAddExisting) {
            if (isExistingParticipantsInASP(strContactID)) {
                return DO_NOTHING;
            }
        }
        Iterator<SecureTextContacts> iter = pickedContacts.iterator();
        boolean isRemoved = false;
        while (iter.hasNext()) {
            SecureTextContacts contCur = iter.next();
            String strID = contCur.getId();
            // Picked ids are normalized before comparing, so a picked sms:42 matches 42.
            if (strContactID != null && strContactID.length() > 0 && !Character.isDigit(strID.charAt(0))) {
                strID = splitId(strID);
            }
            if (strID.equals(strContactID)) {
                if (!isExistingParticipantsInASP(strContactID)) {
                    isRemoved = true;
                    // The break right after this removal keeps the iterator from being advanced
                    // over the changed Vector.
                    pickedContacts.remove(contCur);
                    if (checkIcon != null) {
                        checkIcon.setVisibility(View.GONE);
                    }
                    break;
                }
            }
        }
        if (!isRemoved) {
            int totalSize = pickedContacts.size();
            // Participants already in the conversation count towards the maximum
            if (ids != null) {
                // Example: 5 picked and 3 participants give a total of 8, so there is still room.
                totalSize += ids.size();
            }
            if (totalSize < 20) {
                pickedContacts.add(contact);
                if (checkIcon != null) {
                    checkIcon.setVisibility(View.VISIBLE);
                }
            } else {
                if (checkIcon != null) {
                    checkIcon.setVisibility(View.GONE);
                }

                VSTPopupLauncher.get().showPopup("", "Maximum selections have been made", null, "OK", null);

            }
            return ADD_CONTACT;
        }
        return REMOVE_CONTACT;
    }


    public void setChatMembers(List<StaffGroupMember> members) {
        chatMembers = members;
    }

    public List<StaffGroupMember> getChatMembers() {
        return chatMembers;
    }

    public void setContactsList(List<SearchResponseGeneral> contacts) {
        contactList = contacts;
    }

    public List<SearchResponseGeneral> getContactsList() {
        return contactList;
    }


    public void setJSONObj(String json) {
        this.jsonObj = json;
        // Keeps the JSON both in memory and in preferences, so getJSONObj can restore it when the
        // field is null.
        new VSTPrefMgr().saveLoginUserInfoInPref(json);
    }

    public String getJSONObj() {
        if (jsonObj == null) {
            jsonObj = new VSTPrefMgr().getLoginUserInfoFromPref();
        }
        return jsonObj;
    }

    /**
     * Strips an sms: prefix and parses with US as the default region, so a national number without
     * a country code is read as a US number; a parse failure is logged and reported as false.
     */
    public boolean isValidPhoneNumber(String staffID) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            if (staffID != null && staffID.startsWith("sms:")) {
                staffID = staffID.substring(staffID.indexOf("sms:") + 4);
            }
            PhoneNumber number = phoneUtil.parse(staffID, "US");
            if (phoneUtil.isValidNumber(number)) {
                return true;
            }
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Strips an email: prefix and requires the whole remainder to match Android's EMAIL_ADDRESS
     * pattern; null gives false.
     */
    public boolean isValidEmailAddress(String email) {
        if (email == null) {
            return false;
        }
        String emailID = email;
        if (emailID.startsWith("email:")) {
            emailID = emailID.substring(emailID.indexOf("email:") + 6);
        }
        return Patterns.EMAIL_ADDRESS.matcher(emailID).matches();
    }

    /**
     * With a search response, the decision rests on its type text: any type containing group
     * counts except externalgroup, so OrganizationalGroup is true and ExternalGroup is false, and
     * a null type gives false. Without a response, it looks for a picked contact with exactly this
     * id whose type is exactly OrganizationalGroup.
     */
    public boolean isGroup(String staffID, SearchResponseGeneral response) {
        boolean isGroup = false;
        if (response != null) {
            String type = response.getType();
            if (type == null) {
                type = "";
            }
            type = type.toLowerCase(Locale.ENGLISH);
            if (type.contains("group") && !type.equalsIgnoreCase("externalgroup"))
            {
                isGroup = true;
            }
        } else {
            Vector<SecureTextContacts> secureTextContacts = getPickedContacts();
            Iterator<SecureTextContacts> iter = secureTextContacts.iterator();
            while (iter.hasNext()) {
                SecureTextContacts ss = iter.next();
                if (ss.getId().equals(staffID)) {
                    if (ss.getType().equals("OrganizationalGroup")) {
                        isGroup = true;
                        break;
                    }
                }
            }
        }
        return isGroup;
    }

    /**
     * Matches a picked contact whose id equals groupID or, ignoring case, group: plus groupID. The
     * first id match ends the search, so if that contact's type is not a group, or is
     * externalgroup, the result is false even when a later entry would qualify.
     */
    public boolean isGroupSelected(String groupID) {
        boolean isGroupSelected = false;
        Vector<SecureTextContacts> selectedTextContacts = VSTDataTransporter.get().getPickedContacts();
        if (selectedTextContacts != null && selectedTextContacts.size() > 0) {

            if (groupID != null && !groupID.isEmpty()) {
                Iterator<SecureTextContacts> it = selectedTextContacts.iterator();
                while (it.hasNext()) {
                    SecureTextContacts s = it.next();
                    // The picked id may carry the "group:" prefix
                    if (s.getId().equals(groupID) || s.getId().equalsIgnoreCase("group:" + groupID)) {
                        if (s.getType() != null)
                        {
                            if (s.getType().toLowerCase().contains("group") && !s.getType().toLowerCase().equalsIgnoreCase("externalgroup")) {
                                isGroupSelected = true;
                            }
                        }
                        break;
                    }
                }
            }
        }
        return isGroupSelected;
    }

    /**
     * True only when the database returns a staff entry whose staff id equals groupID and the
     * participant list holds groupID, either bare or with the group: prefix.
     */
    public boolean isNewlyAddedGroup(String groupID) {
        SecureTextContactInfo info = DBHelper.getInstance().getStaffMapDetails(groupID);
        boolean isNewlyAdded = false;
        if (ids != null && ids.size() > 0) {
            if (info != null) {
                Iterator<String> iterator = ids.iterator();
                while (iterator.hasNext()) {
                    String strId = iterator.next();
                    if (info.getStaffId().equals(groupID) && (strId.equals(groupID) || strId.equals("group:" + groupID))) {
                        isNewlyAdded = true;
                    }
                }
            }
        }

        return isNewlyAdded;
    }

    /**
     * Returns the string 1 when any message in this sender's conversation has priority 1 and a
     * read value that is null or the text null; otherwise it returns 0.
     */
    public String hasHighPriority(String senderID) {
        String priorityFlag = "0";
        List<SecureText> list = DBHelper.getDatabaseObj().getAllChatingMessages(senderID, "");
        for (int i = 0; i < list.size(); i++) {
            SecureText message = list.get(i);
            if (message.getPriority().equals("1")) {
                if (message.getRead() == null || message.getRead().trim().equalsIgnoreCase("null")) {
                    priorityFlag = "1";
                    break;
                }
            }
        }
        return priorityFlag;
    }

    /**
     * Records the activity whose LoaderManager runs the load, then starts it under a new loader
     * id.
     */
    public void retreiveContactDetails(VSTFragmentActivity act, Bundle args, IAction handler) {
        this.act = act;
        // Use a fresh loader id for every request
        USER_LOADER++;
        new HandleLoaderPair(args, handler, USER_LOADER).startLoader();
    }

    /**
     * Same as the method above; handlerCount is called with null once the shared count of
     * unfinished loads returns to zero.
     */
    public void retreiveContactDetails(VSTFragmentActivity act, Bundle args, IAction handler, IAction handlerCount) {
        this.act = act;
        // Use a fresh loader id for every request
        USER_LOADER++;
        new HandleLoaderPair(args, handler, USER_LOADER, handlerCount).startLoader();
    }

    /**
     * Binds one request's arguments, handler and loader id to a set of loader callbacks.
     */
    private class HandleLoaderPair {
        private int loader;
        private IAction handler;
        private IAction handlerCount;
        private Bundle args;

        public HandleLoaderPair(Bundle args, IAction handler, int loader) {
            this.handler = handler;
            this.loader = loader;
            this.args = args;
        }

        public HandleLoaderPair(Bundle args, IAction handler, int loader, IAction handlerCount) {
            this.handler = handler;
            this.loader = loader;
            this.args = args;
            this.handlerCount = handlerCount;
        }

        public void startLoader() {

            LoaderManager.LoaderCallbacks<JSONObject> callbacks = new LoaderManager.LoaderCallbacks<JSONObject>() {

                // Set in onCreateLoader and read in onLoadFinished to choose how the response is
                // parsed.
                private boolean isGroup = false;

                @Override
                public Loader<JSONObject> onCreateLoader(int loader, Bundle args) {
                    // Counted when the loader is created and matched by the decrement in
                    // onLoadFinished.
                    count++;
                    String staffID = args.getString("ID");

                    if (staffID != null && staffID.startsWith("group:")) {
                        this.isGroup = true;
                        // Drops the six-character group: prefix, e.g. group:42 becomes 42.
                        String orginationalGroupId = staffID.substring(6, staffID.length());
                        return new JSONLoader(act,
                                JSONServiceURL.getOrganizationDetailURL(orginationalGroupId),
                                null, 1, "get_contact");
                    } else if (StringUtils.isSingleStaffId(staffID)) {
                        return new JSONLoader(act,
                                JSONServiceURL.getContactDetailURL(staffID),
                                null, 1, "get_contact");
                    } else {
                        VSTLogger.e(TAG, "::startLoader() Invalid staffId for the API. StaffId="+staffID);
                    }
                    return null;
                }

                @Override
                public void onLoadFinished(Loader<JSONObject> loder, JSONObject jsonObj) {

                    // A null response skips the handler entirely, but the loader is still
                    // destroyed and the count still decremented.
                    if (jsonObj != null) {
                        UserContactDetail detail = new UserContactDetail();
                        JSONParse parser = new JSONParse();
                        if (isGroup) {
                            // A group response is mapped onto a UserContactDetail with status
                            // Group and type OrganizationalGroup, so callers handle people and
                            // groups through one type.
                            OrginationalGroupStaff group = parser.getGroupContactList(jsonObj);
                            detail.setFirstName(group.getGroupName());
                            detail.setStaffId(group.getGroupId());
                            detail.setStatusName("Group");
                            detail.setType("OrganizationalGroup");
                            detail.setImageURI(group.getGroupIconPath());
                        } else {
                            detail = parser.getContactDetailList(jsonObj);
                        }

                        // The handler receives null when parsing yields no detail.
                        if (detail != null && handler != null) {
                            handler.doAction(detail);
                        } else {
                            if (handler != null) {
                                handler.doAction(null);
                            }
                        }
                    }
                    // Destroying the loader after delivery means a later initLoader with the same
                    // id starts a fresh load instead of handing back this cached result.
                    act.getSupportLoaderManager().destroyLoader(loader);
                    count--;
                    if (count == 0) {
                        if (handlerCount != null) {
                            handlerCount.doAction(null);
                        }
                    }
                }

                @Override
                public void onLoaderReset(Loader<JSONObject> loder) {

                }
            };
            String requestedId = args.getString("ID");
            // Rejects ids that are neither group:-prefixed nor a single staff id before any loader
            // exists, so count is not raised for an id that cannot be loaded.
            if (!(requestedId != null && requestedId.startsWith("group:")) && !StringUtils.isSingleStaffId(requestedId)) {
                VSTLogger.e(TAG, "::startLoader() Invalid staffId for the API. StaffId=" + requestedId);
                return;
            }
            act.getSupportLoaderManager().initLoader(USER_LOADER, args, callbacks);
        }
    }

    public void setExtraPINLogin(Bundle args) {
        this.extraPINLogin = args;
    }

    public Bundle getExtraPINLogin() {
        return extraPINLogin;
    }

    public void resetExtraPINLogin() {
        this.extraPINLogin = null;
    }

    public void setLoginPinResponse(LoginPinResponse pinResponse) {
        loginPinResponse = pinResponse;
    }

    public LoginPinResponse getLoginPinResponse() {
        return loginPinResponse;
    }

    public void setLoginPinData(JSONObject data) {
        loginPinData = data;
    }

    public JSONObject getLoginPinData() {
        return loginPinData;
    }

    public void clearParticipantsIDsASPScreen() {
        if (ids != null) {
            ids.removeAllElements();
        }
    }

    /**
     * Replaces the participant list by reference; later edits in saveNewUsersInEditSubject and
     * clearParticipantsIDsASPScreen change the Vector the caller passed in.
     */
    public void setParticipantsIDsASPScreen(Vector<String> idsASPScreen) {
        this.ids = idsASPScreen;
    }


    /**
     * Normalizes both sides with getId_Sms_Email before comparing, so prefixed and bare forms of
     * one id can match; it returns true on the first match and false when the participant list is
     * null or empty.
     */
    public boolean isExistingParticipantsInASP(String strId) {
        if (ids != null) {
            Iterator<String> iterator = ids.iterator();
            while (iterator.hasNext()) {
                String authRespId = iterator.next();
                String selId = new String(strId);
                authRespId = new String(authRespId);
                selId = VSTHelper.get().getId_Sms_Email(selId);
                authRespId = VSTHelper.get().getId_Sms_Email(authRespId);
                if (selId.equals(authRespId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public Vector<String> getParticipantsIDsASPScreen() {
        return ids;
    }

    public void setCanAddExisting(boolean bCanAddExisintg) {
        canAddExisting = bCanAddExisintg;
    }


    /**
     * Removes from the picked list every contact whose id is not exactly in the participant list,
     * leaving only current participants. Removals are collected first and applied after the scan,
     * so the indexes stay valid during the loop. Nothing happens if either list is null.
     */
    public void removeNewUsersInEditSubjectMode() {
        // Avoid new added members
        Vector<SecureTextContacts> oldTextContacts = new Vector<SecureTextContacts>();
        if (ids != null && pickedContacts != null) {
            for (int i = 0; i < pickedContacts.size(); i++) {
                boolean bNewElement = true;
                SecureTextContacts stOld = pickedContacts.elementAt(i);

                for (int j = 0; j < ids.size(); j++) {
                    if (stOld.getId().equals(ids.get(j))) {
                        bNewElement = false;
                        break;
                    }
                }
                if (bNewElement) {
                    oldTextContacts.add(stOld);
                }
            }
            for (int i = 0; i < oldTextContacts.size(); i++) {
                pickedContacts.remove(oldTextContacts.get(i));
            }
        }
    }

    public Vector<String> getNewAddedUsers() {
        return newAddedUsers;
    }

    public void resetNewAddedUsers() {
        newAddedUsers = null;
    }

    /**
     * Collects picked ids that are not exactly in the participant list and stores them in
     * newAddedUsers after clearHashCodeFromEmail, replacing any earlier contents. It then appends
     * them to the participant list, so a second call finds them already present. Collecting
     * finishes before appending because ids is the list being compared against.
     */
    public void saveNewUsersInEditSubject() {
        //Save new added members in editSubject mode
        if (ids != null && pickedContacts != null) {
            if (newAddedUsers == null) {
                newAddedUsers = new Vector<String>();
            } else {
                newAddedUsers.removeAllElements();
            }
            for (int i = 0; i < pickedContacts.size(); i++) {
                boolean bNewElement = true;
                SecureTextContacts stOld = pickedContacts.elementAt(i);

                for (int j = 0; j < ids.size(); j++) {
                    if (stOld.getId().equals(ids.get(j))) {
                        bNewElement = false;
                        break;
                    }
                }
                if (bNewElement) {
                    newAddedUsers.add(new String(VSTHelper.get().clearHashCodeFromEmail(stOld.getId())));
                }
            }

            for (int i = 0; i < newAddedUsers.size(); i++) {
                ids.add(new String(newAddedUsers.get(i)));
            }
        }
    }

    /**
     * True when anything is picked, whether or not it is already a participant.
     */
    public boolean isNewParticipansAdded() {
        if (pickedContacts != null && pickedContacts.size() > 0) {
            return true;
        }
        return false;
    }

    public void setEditModeUsers(List<StaffGroupMember> users) {
        this.editModeUsers = users;
    }

    public List<StaffGroupMember> getEditModeUsers() {
        return editModeUsers;
    }

    public void clearEditModeUsers() {
        if (editModeUsers != null) {
            editModeUsers.clear();
        }
    }

    public void setMCRItem(MCRItem mcrItem) {
        this.mcrItem = mcrItem;
    }

    public MCRItem getMCRItem() {
        return mcrItem;
    }

    /**
     * selectedUsers works as a stack: this method pushes, getSelectedContactProfile peeks at the
     * top and removeLastSelectedUser pops; on an empty stack the peek returns null and the pop
     * does nothing.
     */
    public void setSelectedContactProfile(SearchResponseGeneral selContact) {
        selectedUsers.add(selContact);
    }

    public SearchResponseGeneral getSelectedContactProfile() {
        SearchResponseGeneral selContact = null;
        if (selectedUsers.size() > 0) {
            selContact = selectedUsers.elementAt(selectedUsers.size() - 1);
        }
        return selContact;
    }

    public void removeLastSelectedUser() {
        if (selectedUsers.size() > 0) {
            selectedUsers.remove(selectedUsers.size() - 1);
        }
    }
}
