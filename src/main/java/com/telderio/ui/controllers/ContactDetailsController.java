/*
 * Fetches what a contact or group profile screen shows and starts phone dialing for it, using the
 * activity's LoaderManager for network lookups. updateContactDetails picks one of three paths: a
 * group's members, a single staff member's details, or locally stored details when offline. Each
 * loader's callbacks hand results to the UserProfileFragment and destroy their loader when done.
 * The staff detail reply is kept in mContactDetail, which the external-number lookup started by
 * makeCall later reads, so details must load before makeCall. makeCall and makeOfficeCall share
 * one phone loader id, getLinkedExternalUserNumber uses a separate DLoader and handler, and a
 * valid number from any of them reaches callNumber, which opens the dialer.
 */
package com.telderio.ui.controllers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.telderio.R;
import com.telderio.UserProfileFragment;
import com.telderio.json.JSONLoader;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.json.JsonTokens;
import com.telderio.loaders.UpdateOrgRulesTask;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.common.DLoader;
import com.telderio.ui.components.ADialog;
import com.telderio.ui.components.VSTFragmentActivity;
import com.telderio.ui.helpers.StringUtils;
import com.telderio.ui.interfaces.IAction;
import com.telderio.ui.managers.UserPresenceHelper;
import com.telderio.ui.managers.VSTActivityMgr;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.UtilityClass;
import com.telderio.util.Utils;
import com.telderio.wrapper.OrginationalGroupStaff;
import com.telderio.wrapper.SearchResponseGeneral;
import com.telderio.wrapper.StaffGroupMember;
import com.telderio.wrapper.StaffSubGroupList;
import com.telderio.wrapper.UserContactDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactDetailsController extends VSTAbstrController{
    /**
     * Receives the linked-external-user reply from the DLoader started in
     * getLinkedExternalUserNumber; it is built once by createHandlers in the constructor, so it
     * exists before any request is made.
     */
    private IAction organizationNumberHandler;
    /**
     * Dialog for the linked-external-user lookup; the handler dismisses it and resets it to null
     * after the reply is handled.
     */
    private ADialog callSetupDialog;
    /**
     * Staff id or group id of the profile; getOrganizationLoader rewrites it in place when it
     * carries a group prefix, so later uses see the stripped id.
     */
    private String contactId;
    /**
     * Last parsed staff details; null until getContactDetailLoader succeeds, and read by the
     * external-number lookup and by parseCallWithLinkedExternalUser's log lines.
     */
    private UserContactDetail mContactDetail;
    private static final String TAG = ContactDetailsController.class.getSimpleName();
    private static final String RECIPIENT_STAFF_ID ="Recipient_StaffId";
    private UserProfileFragment fragment;
    private VSTFragmentActivity activity;
    /**
     * Loader ids in the activity's LoaderManager; they must stay distinct, since initLoader hands
     * back an existing loader registered under the same id instead of creating a new one.
     */
    private int LOADER = 7873076;
    private int PHONE_LOADER = 7895093;
    private int ORGANIZATION_LOADER = 3703683;
    /**
     * makeOfficeCall starts its lookup only while this is false.
     */
    private boolean isOfficePhoneCalled;
    /**
     * Set true just before a number from the phone lookup is dialed; makeCall checks it together
     * with connectivity.
     */
    private boolean isVoceraNumberReceived = false;

    public ContactDetailsController(VSTFragmentActivity activity, UserProfileFragment fragment) {
        super(activity);
        this.fragment = fragment;
        this.activity = activity;
        createHandlers();
    }


    @Override
    public void cleanUp() {
    }

    /**
     * Whatever the reply, the handler closes callSetupDialog afterwards; a reply that is null or
     * not a JSONObject is only logged as complete.
     */
    private void createHandlers() {
        organizationNumberHandler = new IAction() {
            @Override
            public void doAction(Object parameters) {
                if(parameters != null && parameters instanceof JSONObject){
                    parseCallWithLinkedExternalUser((JSONObject)parameters);
                }
                // Dismissing only a showing dialog and then clearing the field lets a later
                // getLinkedExternalUserNumber create a fresh one.
                if(callSetupDialog != null && callSetupDialog.isShowing()){
                    callSetupDialog.dismiss();
                    callSetupDialog = null;
                }
                VSTLogger.i(TAG, "::createHandlers() Call to fetch organization's phone number is complete.");
            }
        };
    }

    public void setContactId(String contactId){
        this.contactId = contactId;
    }

    /**
     * Online, isOrganization takes priority over the staff id check, and an id that is not a
     * single staff id starts no loader. Offline, locally stored details fill the fragment instead.
     * The progress layout is hidden in the first case and shown in the second.
     */
    public void updateContactDetails(RelativeLayout mNumberLoaderLayout, boolean isOrganization) {
        //making webservice call to get the contact numbers
        if(ConnectionDetector.isConnectingToInternet(activity)){
            //if connection is available get the details from web.
            VSTLogger.i(TAG, "::updateContactDetails() " + "isGroup=" + isOrganization);
            if(isOrganization) {
                activity.getSupportLoaderManager().
                        initLoader(ORGANIZATION_LOADER, null, getOrganizationLoader);
            } else if(StringUtils.isSingleStaffId(contactId)){
                activity.getSupportLoaderManager().
                        initLoader(LOADER, null, getContactDetailLoader);
            } else {
                VSTLogger.e(TAG, "::updateContactDetails() Invalid staffId for the API. StaffId=" + contactId);
            }
            // Hidden whenever a connection exists, even when no loader was started.
            mNumberLoaderLayout.setVisibility(View.GONE);
        } else {
            //get the details from DB
            VSTLogger.i(TAG, "::updateContactDetails() No connection available. Fetching details locally. "
                    + "isGroup=" + isOrganization);
            // Cached presence details and the fragment's database lookup stand in for the web
            // reply.
            UserContactDetail localData = UserPresenceHelper.get().getUserDetails(contactId);
            fragment.setContactDetails(localData);
            fragment.getContactDetailsFromDB(contactId);
            mNumberLoaderLayout.setVisibility(View.VISIBLE);
        }
    }

    private LoaderManager.LoaderCallbacks<JSONObject> getContactDetailLoader
            =new LoaderManager.LoaderCallbacks<JSONObject>() {

        // Builds the request from the current contactId, so setContactId must run before
        // updateContactDetails triggers this loader.
        @Override
        public Loader<JSONObject> onCreateLoader(int arg0, Bundle arg1) {
            VSTLogger.i(TAG, "::getContactDetailLoader::onCreateLoader()" + " contactId=" + contactId);
            return new JSONLoader(activity, JSONServiceURL.getContactDetailURL(contactId),
                    null, 1, "get_contact");
        }


        // Replies carrying a TIMEOUT or FILE_NOT_FOUND key are failure markers and are only
        // logged, and a null reply does nothing. On every path the loader is destroyed at the end.
        @Override
        public void onLoadFinished(Loader<JSONObject> arg0, JSONObject arg1) {
            if(arg1 != null && arg1.has("TIMEOUT")){
                VSTLogger.e(TAG, "::getContactDetailLoader::onLoadFinished() Request Timeout. StaffId=" + contactId);
            } else if(arg1 != null && arg1.has("FILE_NOT_FOUND")){
                VSTLogger.e(TAG, "::getContactDetailLoader::onLoadFinished() File Not Found Exception. StaffId=" + contactId);
            } else if(arg1!=null) {
                JSONParse parse = new JSONParse();
                mContactDetail = parse.getContactDetailList(arg1);
                if(mContactDetail!=null){
                    if(fragment != null){
                        fragment.setContactDetails(mContactDetail);
                        fragment.getContactDetailsFromDB(contactId);
                    }
                    //make external call to update rules
                    if(!mContactDetail.isAnonymousUser()) {
                        new UpdateOrgRulesTask(mContactDetail).execute(null, null);
                    }
                }  else {
                    VSTLogger.e(TAG, "::getContactDetailLoader::onLoadFinished() StaffId=" + contactId + " details not received.");
                }
            }
            // Destroying the loader lets the next initLoader with LOADER run a fresh request
            // instead of redelivering this finished result.
            activity.getSupportLoaderManager().destroyLoader(LOADER);
        }

        @Override
        public void onLoaderReset(Loader<JSONObject> arg0) {

        }
    };

    /**
     * this is to get the external user phone number
     */
    private LoaderManager.LoaderCallbacks<JSONObject> getExternalUserPhoneNumber =
            new LoaderManager.LoaderCallbacks<JSONObject>() {
                // Created in onCreateLoader and dismissed in onLoadFinished; the office and
                // external-user requests share it.
                ProgressDialog progressDialogDB;
                // Opens a cancelable progress dialog that only onLoadFinished closes. A Bundle
                // (from makeOfficeCall) selects the office-number URL for RECIPIENT_STAFF_ID. A
                // null Bundle (from makeCall) selects the external-user URL for mContactDetail's
                // staff id, which must already be loaded; the log line reads the id being requested.
                @Override
                public Loader<JSONObject> onCreateLoader(int arg0, Bundle arg1) {
                    VSTLogger.i(TAG, "::getExternalUserPhoneNumber::onCreateLoader()"
                            + " StaffId=" + (arg1 != null ? arg1.getString(RECIPIENT_STAFF_ID)
                            : mContactDetail.getStaffId()));
                    progressDialogDB = ProgressDialog.show(activity, "", activity.getString(R.string.please_wait));
                    progressDialogDB.setCancelable(true);
                    if(arg1!=null){
                        return new JSONLoader(activity, JSONServiceURL.getCallWithOfficeNumber
                                (arg1.getString(RECIPIENT_STAFF_ID)), null, 1,
                                "get_phone_number");
                    }else{
                        return new JSONLoader(activity, JSONServiceURL.getCallWithExternalUserUrl
                                (mContactDetail.getStaffId()), null, 1, "get_phone_number");
                    }
                }


                // The number is read from VAA_PHONE_NUMBER. A missing key throws JSONException and
                // a blank number is rejected, and both show the same toast. The dialog is closed
                // and PHONE_LOADER destroyed on every path, including failures and a null reply.
                @Override
                public void onLoadFinished(Loader<JSONObject> arg0, JSONObject arg1) {
                    if(arg1 != null && arg1.has("TIMEOUT")){
                        VSTLogger.e(TAG, "::getExternalUserPhoneNumber::onCreateLoader() Request Timeout. StaffId=" + contactId);
                    } else if(arg1 != null && arg1.has("FILE_NOT_FOUND")){
                        VSTLogger.e(TAG, "::getExternalUserPhoneNumber::onCreateLoader() File Not Found "
                                + "StaffId=" + contactId );
                    } else if(arg1!=null){
                        try {
                            final String phoneNumber = arg1.getString(JsonTokens.VAA_PHONE_NUMBER);
                            // The Handler is bound to this callback's thread, so the posted
                            // runnable marks the number received and dials only after
                            // onLoadFinished returns, not inside it.
                            Handler handler = new Handler();
                            Runnable run = new Runnable() {
                                @Override
                                public void run() {
                                    setVoceraNumber(true);
                                    callNumber(phoneNumber);
                                }
                            };
                            // The length is checked after trim, so a number of only spaces is
                            // rejected, while a number with surrounding spaces is dialed as
                            // received.
                            if(phoneNumber != null && phoneNumber.trim().length() > 0) {
                                handler.post(run);
                            } else {
                                VSTLogger.e(TAG, "::getExternalUserPhoneNumber::onCreateLoader() "
                                        + "Invalid Number. PhoneNumber=" + phoneNumber);
                                Toast.makeText(activity, "Not a valid number. Please try again.", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            VSTLogger.e(TAG, "::getExternalUserPhoneNumber::onCreateLoader()", e);
                            Toast.makeText(activity, "Not a valid number. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // isShowing is false once the user has canceled the dialog, so a canceled
                    // dialog is left untouched.
                    if(progressDialogDB!=null){
                        if(progressDialogDB.isShowing()){
                            progressDialogDB.dismiss();
                            progressDialogDB=null;
                        }
                    }
                    // Without this destroy, the next makeCall or makeOfficeCall would get back
                    // this finished loader under PHONE_LOADER.
                    activity.getSupportLoaderManager().destroyLoader(PHONE_LOADER);
                }


                @Override
                public void onLoaderReset(Loader<JSONObject> arg0) {
                }};

    private LoaderManager.LoaderCallbacks<JSONObject> getOrganizationLoader
            = new LoaderManager.LoaderCallbacks<JSONObject>() {
        ProgressDialog progressDialogDB;

        // A group-prefixed id loses everything up to its first colon, e.g. "Group:42" becomes
        // "42", and is written back to contactId. With no colon, indexOf gives -1 and the whole id
        // stays. Ids without the prefix are sent as they are.
        @Override
        public Loader<JSONObject> onCreateLoader(int arg0, Bundle arg1) {
            progressDialogDB = ProgressDialog.show(activity, "", activity.getString(R.string.please_wait));
            progressDialogDB.setCancelable(true);
            if (contactId.toLowerCase().startsWith("group")) {
                int index = contactId.indexOf(":");
                contactId = contactId.substring((index + 1), contactId.length());
            }
            VSTLogger.i(TAG, "::getOrganizationLoader::onCreateLoader() "+"groupId="+contactId);
            return new JSONLoader(activity, JSONServiceURL.getOrganizationDetailURL(contactId),
                    null, 1, "get_contact");
        }


        // A null reply shows nothing, and a reply that parses to no group shows a toast. Otherwise
        // subgroups and members are flattened into one list for the fragment. The dialog and
        // ORGANIZATION_LOADER are cleaned up on every path.
        @Override
        public void onLoadFinished(Loader<JSONObject> arg0, JSONObject arg1) {
            JSONParse parse = new JSONParse();
            if (arg1 != null) {
                OrginationalGroupStaff mGroupStaff = parse.getGroupContactList(arg1);
                List<SearchResponseGeneral> searchList = parseGroupMembers(mGroupStaff);
                if (mGroupStaff != null) {
                    VSTLogger.i(TAG, "::getOrganizationLoader::onCreateLoader() "+"groupId="+contactId+" displaying members.");
                    fragment.displayGroupContacts(searchList);
                } else {
                    VSTLogger.e(TAG, "::getOrganizationLoader::onCreateLoader() "
                            + "groupId=" + contactId +" Group details not found.");
                    Toast.makeText(activity, "No contacts found", Toast.LENGTH_SHORT).show();
                }
            }
            if (progressDialogDB != null) {
                if (progressDialogDB.isShowing()) {
                    progressDialogDB.dismiss();
                    progressDialogDB = null;
                }
            }
            activity.getSupportLoaderManager().destroyLoader(ORGANIZATION_LOADER);
        }

        // Subgroups come first, then members, each in list order. A subgroup entry carries only
        // its name (stored as organization name), id and icon. A member entry carries names,
        // image, id, status, type and parent organization. A null group gives an empty list, and a
        // null sublist is skipped, so the result is never null.
        private List<SearchResponseGeneral> parseGroupMembers
                (OrginationalGroupStaff mGroupStaff) {
            List<SearchResponseGeneral> searchList =new ArrayList<SearchResponseGeneral>();
            if(mGroupStaff==null){
                return searchList;
            }
            ArrayList<StaffSubGroupList> stafSubGroupList=mGroupStaff.getSubGroups();
            if(stafSubGroupList!=null){
                for(int index=0;index<stafSubGroupList.size();index++){
                    StaffSubGroupList mSubGroupList=stafSubGroupList.get(index);
                    SearchResponseGeneral mSearchResponse=new SearchResponseGeneral();
                    mSearchResponse.setOrganizationName(mSubGroupList.getSubMemberName());
                    mSearchResponse.setId(mSubGroupList.getSubMemberId());
                    mSearchResponse.setThumbnailImageURI(mSubGroupList.getSubMemberIconPath());
                    searchList.add(mSearchResponse);
                }
            }


            ArrayList<StaffGroupMember> staffGroupMember=mGroupStaff.getGroupMember();
            if(staffGroupMember!=null){
                for(int index=0;index<staffGroupMember.size();index++){
                    StaffGroupMember mStaffMember=staffGroupMember.get(index);
                    SearchResponseGeneral mSearchResponse=new SearchResponseGeneral();
                    mSearchResponse.setFirstName(mStaffMember.getFirstName());
                    mSearchResponse.setLastName(mStaffMember.getLastName());
                    mSearchResponse.setName(mStaffMember.getName());
                    mSearchResponse.setThumbnailImageURI(mStaffMember.getImageUri());
                    mSearchResponse.setId(mStaffMember.getId());
                    mSearchResponse.setStatusMsg(mStaffMember.getStatusMessage());
                    mSearchResponse.setType(mStaffMember.getType());
                    mSearchResponse.setStatusTypeName(mStaffMember.getStatusTypeName());
                    mSearchResponse.setOrganizationName(mStaffMember.getParentOrganization());
                    searchList.add(mSearchResponse);
                }
            }
            return searchList;
        }


        @Override
        public void onLoaderReset(Loader<JSONObject> arg0) {
        }
    };

    /**
     * The phone lookup's dial runnable calls this with true before dialing.
     */
    public void setVoceraNumber(boolean isVoceraNumberReceived) {
        this.isVoceraNumberReceived = isVoceraNumberReceived;
    }

    /*
     * makeCall method for making network call from the dialed number
     */
    public void makeCall(String dialedNumber) {
        // An empty dialedNumber only shows a toast. Any non-empty value starts the PHONE_LOADER
        // lookup, which passes no Bundle and so requests the external-user URL.
        if(StringUtils.isNotEmpty(dialedNumber)){

            // Both branches start the same lookup; without a connection the else branch shows
            // the wifi alert. dialedNumber is only checked for emptiness, and the number dialed
            // comes from the server reply.
            if(isVoceraNumberReceived && ConnectionDetector.isConnectingToInternet(activity)){
                //Vocera number already received and connection available
                activity.getSupportLoaderManager()
                        .initLoader(PHONE_LOADER,
                                null, getExternalUserPhoneNumber);
            } else {
                //check for connection for making the call
                if(ConnectionDetector.isConnectingToInternet(activity)) {
                    //call webservice to retreive Vocera number
                    activity.getSupportLoaderManager()
                            .initLoader(PHONE_LOADER,
                                    null, getExternalUserPhoneNumber);
                }else{
                    Utils.alertForWIFISettings(activity.getString(R.string.alert_WIFIdisabled_title),
                            activity.getString(R.string.alert_WIFIdisabled_msg), activity);
                }

            }
        }else{
            VSTLogger.i(TAG, "::makeCall() Could not make call. Number=" + dialedNumber);
            Toast.makeText(activity, "Invalid number. Can not make call", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The Bundle carrying contactId is what makes onCreateLoader choose the office-number URL. If
     * a phone lookup is still registered under PHONE_LOADER, initLoader returns that loader and
     * this Bundle is ignored.
     */
    public void makeOfficeCall() {
        VSTLogger.i(TAG, "::makeOfficeCall() getting office phone number for the staffId=" + contactId + " isOfficePhoneCalled=" + isOfficePhoneCalled);
        if(!isOfficePhoneCalled){
            Bundle bundle=new Bundle();
            bundle.putString(RECIPIENT_STAFF_ID, contactId);
            activity.getSupportLoaderManager()
                    .initLoader(PHONE_LOADER,
                            bundle, getExternalUserPhoneNumber);
        }
    }

    /**
     * Creates callSetupDialog on the top activity, then builds a DLoader on the application
     * context for the linked external user's URL by externalUserInfoId. It is handed
     * organizationNumberHandler, which parses the reply, dials, and closes the dialog.
     */
    public void getLinkedExternalUserNumber(int externalUserInfoId) {
        VSTLogger.i(TAG, "::getLinkedExternalUserNumber() " + "fetching phone number for the organization having externalUserInfoId=" + externalUserInfoId);
        callSetupDialog = new ADialog(VSTActivityMgr.get().getVSTTopActivity(), "Initiating call setup");
        new DLoader(UtilityClass.getAppContext(),
                JSONServiceURL.getCallWithLinkedExternalUserUrl(externalUserInfoId), null,
                1, "get_phone_number", organizationNumberHandler);
    }

    /**
     * Failure markers are logged with mContactDetail's staff id, so details must already be
     * loaded. A reply without VAA_PHONE_NUMBER is ignored without any message, and an empty number
     * gets a toast.
     */
    private void parseCallWithLinkedExternalUser(JSONObject jsonobj) {
        if(jsonobj != null){
            if(jsonobj != null && jsonobj.has("TIMEOUT")){
                VSTLogger.e(TAG, "::parseCallWithLinkedExternalUser() Request Timeout. StaffId=" + mContactDetail.getStaffId());
            } else if(jsonobj != null && jsonobj.has("FILE_NOT_FOUND")){
                VSTLogger.e(TAG, "::parseCallWithLinkedExternalUser() File Not Found "
                        + "StaffId=" + mContactDetail.getStaffId());
            } else if(jsonobj.has(JsonTokens.VAA_PHONE_NUMBER)){
                try {
                    String phoneNumber = jsonobj.getString(JsonTokens.VAA_PHONE_NUMBER);
                    if (null != phoneNumber && !phoneNumber.isEmpty()) {
                        callNumber(phoneNumber);
                    } else {
                        VSTLogger.e(TAG, "::parseCallWithLinkedExternalUser() Invalid Number. PhoneNumber=" + phoneNumber);
                        Toast.makeText(activity, "Not a valid number. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    VSTLogger.e(TAG, "::parseCallWithLinkedExternalUser()", e);
                    Toast.makeText(UtilityClass.getAppContext(), "Not a valid number. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            VSTLogger.e(TAG, "::parseCallWithLinkedExternalUser() No data received. " +
                    "JsonObject=" + jsonobj);
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in rather than placing the call. The
     * intent starts from the current top activity, and the fragment then records the number, so
     * fragment must be non-null.
     */
    public void callNumber(String phoneNumber)
    {
        VSTLogger.i(TAG, "::callNumber() showing dialer with valid phone. PhoneNumber=" + phoneNumber);
        Uri phoneUri = Uri.parse("tel:" + phoneNumber);
        Intent callIntent = new Intent(Intent.ACTION_DIAL,phoneUri);
        VSTActivityMgr.get().getVSTTopActivity().startActivity(callIntent);
        fragment.setNetworkNumber(phoneNumber);
    }
}
