/*
 * Bridges a WebView's JavaScript page to the native app: the page calls the methods marked
 * @JavascriptInterface with JSON strings. Incoming text and voice messages are parsed and re-sent
 * as local broadcasts, and text messages also go to the notification manager. A finished signup
 * passes the username and Base64 PIN to a loader that calls the PIN login service. On success, the
 * organizational groups in the reply are copied into parallel lists and sent with the raw reply to
 * MainActivity. The login path needs mActivity, which is set only when the constructor gets a
 * FragmentActivity.
 */
package com.telderio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telderio.json.JSONLoader;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.logs.VSTLogger;
import com.telderio.service.fcm.FcmManager;
import com.telderio.ui.components.VSTFragmentActivity;
import com.telderio.ui.helpers.DJSONParser;
import com.telderio.ui.managers.VSTActivityMgr;
import com.telderio.ui.managers.VSTNotificationMgr;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.UtilityClass;
import com.telderio.util.Utils;
import com.telderio.wrapper.LoginPinResponse;
import com.telderio.wrapper.OrganizationalGroup;
import com.telderio.wrapper.SecureText;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

public class DocBeatWebAppInterface {

    private static String TAG = "DocBeatWebAppInterface";
    /**
     * Stays null when the constructing Context is not a FragmentActivity; signupComplete and the
     * loader callbacks dereference it.
     */
    FragmentActivity mActivity;
    /**
     * Holds the last string the page passed to setContext; starts empty.
     */
    private String jsonUser = "";
    /**
     * Static, so every instance of this bridge shares the last voicemail id; see
     * receiveVoiceMessage.
     */
    private static String globalvoiceId;
    /**
     * Loader id used both to start and to destroy the PIN login loader, so the two calls must use
     * the same value.
     */
    private int LOADER = 7569972;
    /**
     * Filled in parallel by onLoadFinished: index i of each of the five group lists describes the
     * same organizational group.
     */
    private ArrayList<String> attributesList = new ArrayList<String>();
    ArrayList<String> groupNameList = new ArrayList<String>();
    ArrayList<String> groupTypeList = new ArrayList<String>();
    ArrayList<String> groupIdList = new ArrayList<String>();
    private ArrayList<String> parentGroupIdList = new ArrayList<String>();
    private final ObjectMapper om = new ObjectMapper();

    public DocBeatWebAppInterface(Context c) {
        if (c instanceof FragmentActivity) {
            mActivity = (FragmentActivity) c;
        }
    }

    /**
     * Called from JavaScript; the value is stored as given, with no parsing.
     */
    @JavascriptInterface
    public void setContext(String context) {
        jsonUser = context;
    }

    private void sendMsgToChat(String msg) {
        // Chat UI receivers listen for this action and read the raw JSON under the messageData
        // key; a local broadcast stays inside the app process.
        Intent intent = new Intent("ACTION_MESSAGE_RECEIVED");
        intent.putExtra("messageData", msg);
        LocalBroadcastManager.getInstance(UtilityClass.getAppContext()).sendBroadcast(intent);
    }

    @JavascriptInterface
    public void receiveTextMessage(String message) {

        //RECEIVE SECURE TEXT MESSAGE,MESSAGEDELETE NOTIFICATION

        Activity topActivity = VSTActivityMgr.get().getVSTTopActivity();
        // Counts as background when no tracked activity exists or it lacks window focus, and no
        // VSTFragmentActivity is counted as running.
        boolean isAppinBg = (topActivity == null || !topActivity.hasWindowFocus()) && VSTFragmentActivity.runningActivitiesCount < 1;
        boolean isFcmRegistered = new FcmManager().isDeviceRegisteredOnServer();
        VSTLogger.i(TAG, "::receiveMessage() topActivity=" + topActivity + " isAppinBg=" + isAppinBg + " isFcmRegistered=" + isFcmRegistered + " isVSTOnTop=" + VSTActivityMgr.get().isVSTOnTop());

        // skip when the app is in background, FCM is registered and VST is not on top
        if (!(isAppinBg && isFcmRegistered && !VSTActivityMgr.get().isVSTOnTop()))
        {
            // Logged before parsing, so messages that fail to parse and delete notifications are
            // still recorded.
            VSTNotificationMgr.get().writeSecureTextMessageLogs("CometD", message);

            JSONObject msgJSON = null;
            try {
                // Delete-conversation notifications end here, before the JSON is stored or
                // broadcast and before the 3-second reset thread below starts.
                if (VSTNotificationMgr.get().isDeleteConversationNotification(message)) {
                    return;
                }
                msgJSON = new JSONObject(message);
                VSTNotificationMgr.get().setMsgObj(msgJSON);
                // send msg to Chat UI
                sendMsgToChat(message);
            } catch (JSONException e1) {
                // On a parse failure msgJSON stays null and is still handed to canProceed below.
                e1.printStackTrace();
            }
            if (VSTNotificationMgr.get().canProceed(msgJSON)) {
                SecureText secureText = new SecureText();
                JSONParse jsonParse = new JSONParse();
                try {
                    secureText = jsonParse.getSecureTextData(msgJSON);
                    // A null parse result leaves the whole method, so no sender is set, no
                    // notification is shown and the reset thread below is not started.
                    if (secureText == null) {
                        return;
                    }
                    // The sender array is read by position: element 0 and element 1 are passed to
                    // setData in that order.
                    String[] sender = DJSONParser.get().getSender(msgJSON);
                    VSTNotificationMgr.get().setData(sender[0], sender[1]);
                    VSTLogger.i(TAG, "Notification --> CometD");
                    VSTNotificationMgr.get().notifyUser(secureText, msgJSON);
                } catch (JSONException e) {
                    VSTLogger.i(getClass().getSimpleName(), "", e);
                }
            }
            // Runs off the JavaScript thread so the 3-second wait does not block the bridge;
            // afterwards it clears the received-in-DocBeat flag.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    VSTNotificationMgr.get().setMsgReceivedInDocBeat(false);
                }
            }).start();
        }
    }

    @JavascriptInterface
    public void receiveVoiceMessage(String message) {
        //RECEIVE - VOICEMESSAGE
        Log.i(TAG, "Received ACTION_MESSAGE_VOICERECEIVED message=" + message);
        JSONObject VjsonObj;
        try {
            VjsonObj = new JSONObject(message);
            // Throws JSONException, caught below, when the voicemail object or its messageId is
            // absent; then nothing is stored or sent.
            JSONObject jsonObject = VjsonObj.getJSONObject("voicemail");
            String messId = jsonObject.getString("messageId");

            // Broadcasts only on the second arrival in a row of the same messageId, matched
            // without regard to case. Example: ids A, A broadcast once and clear the stored id; A,
            // B, A broadcast nothing, since each differing id replaces the stored one.
            if (messId.equalsIgnoreCase(globalvoiceId)) {
                // same id received again: reset the stored id and broadcast
                globalvoiceId = "";
                Intent intent = new Intent("ACTION_MESSAGE_VOICERECEIVED");
                intent.putExtra("VOICEDATA", message);
                LocalBroadcastManager.getInstance(UtilityClass.getAppContext()).sendBroadcast(intent);
            } else {
                globalvoiceId = messId;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void receiveAnnounceMessage(String message) {
    }

    @JavascriptInterface
    public void signupComplete(final String context) {

        // Bridge calls arrive on a WebView background thread; the loader manager and alert dialogs
        // are used from the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i(TAG, "Call to login Pin or Dashboard(MainActivity)");
                    JSONObject jsObj = new JSONObject(context);
                    String username = jsObj.getString("username");
                    String password = jsObj.getString("pin");

                    // The pin field arrives Base64-encoded and is decoded to UTF-8 text before it
                    // is put in the bundle.
                    byte[] data = Base64.decode(password, Base64.DEFAULT);
                    String decodedpsw = new String(data, "UTF-8");

                    Bundle bundle = new Bundle();
                    bundle.putString("USERNAME", "" + username);
                    bundle.putString("PASSWORD", "" + decodedpsw);


                    // Offline devices get a Wi-Fi settings alert and no request is made.
                    // initLoader reuses an existing loader with the same id instead of creating a
                    // new one, which is why the completion paths destroy LOADER.
                    if (ConnectionDetector.isConnectingToInternet(UtilityClass.getAppContext())) {
                        // calling login method
                        mActivity.getSupportLoaderManager().initLoader(LOADER, bundle, loginPinLoader);
                    } else {
                        Utils.alertForWIFISettings(UtilityClass.getAppContext().getString(R.string.alert_WIFIdisabled_title), UtilityClass.getAppContext().getString(R.string.alert_WIFIdisabled_msg), mActivity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    //-----------------------------------------------------
    // PIN LOGIN
    //-----------------------------------------------------

    private LoaderManager.LoaderCallbacks<JSONObject> loginPinLoader = new LoaderManager.LoaderCallbacks<JSONObject>() {
        // Created in onCreateLoader and dismissed in onLoadFinished, so the two callbacks share it
        // through this anonymous object.
        private ProgressDialog progressDialog;

        @Override
        public Loader<JSONObject> onCreateLoader(int arg0, Bundle bundle) {
            // Shown on the activity while the request runs; cancelable, so the user can close it
            // with back.
            progressDialog = ProgressDialog.show(mActivity, "", UtilityClass.getAppContext().getString(R.string.please_wait));
            progressDialog.setCancelable(true);
            // PASSWORD holds the decoded PIN; LoginPinURL takes it as a StringBuilder.
            StringBuilder sb = new StringBuilder(bundle.get("PASSWORD").toString());
            return new JSONLoader(UtilityClass.getAppContext(),
                    JSONServiceURL.LoginPinURL(bundle.getString("USERNAME").toString(),sb), null, 1 , "login");

        }

        @Override
        public void onLoadFinished(Loader<JSONObject> loader, final JSONObject data) {


            // A reply carrying a TIMEOUT or FILE_NOT_FOUND key counts as a failed request: show a
            // toast, close the dialog and destroy the loader so a later signupComplete starts a
            // fresh one.
            if (data != null && (data.has("TIMEOUT") || data.has("FILE_NOT_FOUND"))) {
                Toast.makeText(mActivity, UtilityClass.getAppContext().getString(R.string.timeout_ErrorMsg), Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                mActivity.getSupportLoaderManager().destroyLoader(LOADER);
            } else {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONParse jasonParse = new JSONParse();
                            if (data != null) {
                                LoginPinResponse result = jasonParse.Login(data);
                                if (result.getStatus().equalsIgnoreCase("ok")) {
                                    // The network token is compared, ignoring case, against the
                                    // literal text null to set the global network-number flag.
                                    if (result.getNetworkToken().equalsIgnoreCase("null")) {
                                        UtilityClass.isNetworkNumAvailabel = false;
                                    } else {
                                        UtilityClass.isNetworkNumAvailabel = true;

                                    }

                                    OrganizationalGroup organizationalGroups;
                                    ArrayList<OrganizationalGroup> alorgGroup = result.getOrgGroup();
                                    int organizationalgroup = result.getOgrGroupSize();
                                    if (organizationalgroup > 0) {
                                        // Example: with two groups the loop adds two entries to
                                        // each list, so GROUPNAME_LIST[1] and GROUPID_LIST[1]
                                        // belong to the second group.
                                        for (int i = 0; i < result.getOgrGroupSize(); i++) {
                                            organizationalGroups = alorgGroup.get(i);
                                            String attributes = organizationalGroups.getAttributes();
                                            attributesList.add(attributes);
                                            groupNameList.add(alorgGroup.get(i).getGroupName());
                                            groupTypeList.add(alorgGroup.get(i).getGroupType());
                                            groupIdList.add(alorgGroup.get(i).getGroupId());
                                            parentGroupIdList.add(alorgGroup.get(i).getParentGroupId());
                                        }
                                    }
                                    progressDialog.dismiss();
                                    // Started from the application context, which is why
                                    // FLAG_ACTIVITY_NEW_TASK is added; CLEAR_TOP removes
                                    // activities above an existing MainActivity in its task.
                                    Intent dashboard = new Intent(UtilityClass.getAppContext(), MainActivity.class);
                                    Bundle bundle = new Bundle();
                                    // MainActivity gets the full login reply as a string under
                                    // DOC_DATA, alongside the group lists.
                                    bundle.putString("DOC_DATA", data.toString());
                                    bundle.putStringArrayList("ATTRIBUTE_LIST", attributesList);
                                    bundle.putStringArrayList("GROUPNAME_LIST", groupNameList);
                                    bundle.putStringArrayList("GROUPTYPE_LIST", groupTypeList);
                                    bundle.putStringArrayList("GROUPID_LIST", groupIdList);
                                    bundle.putStringArrayList("PARENT_GROUP_ID_LIST", parentGroupIdList);
                                    dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    dashboard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    dashboard.putExtras(bundle);
                                    UtilityClass.getAppContext().startActivity(dashboard);
                                    // Closes the signup activity so back does not return to it
                                    // after login.
                                    mActivity.finish();
                                } else {
                                    // A status other than ok only closes the dialog; no message is
                                    // shown here.
                                    progressDialog.dismiss();
                                }
                            } else {
                                // A null reply means no data came back and is reported as a server
                                // error.
                                Utils.alertForServerError(UtilityClass.getAppContext().getString(R.string.alert_ServerError_title), UtilityClass.getAppContext().getString(R.string.alert_ServerError_msg), mActivity);
                            }
                        progressDialog.dismiss();
                        // Destroyed on each path that reaches here too, so the next signup
                        // triggers a new request rather than receiving this result again.
                        mActivity.getSupportLoaderManager().destroyLoader(LOADER);
                        }
                    });
                }
            }

        @Override
        public void onLoaderReset(Loader<JSONObject> arg0) {
        }
    };
}
