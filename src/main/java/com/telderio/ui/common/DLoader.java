/*
 * Runs one web service call per instance on a low-priority background thread and hands the result
 * to an IAction callback. The full constructor starts the call at once. The method name picks
 * which JSONHelper request to make, and the response text is parsed into a JSONObject, with a
 * top-level array wrapped under "organizationalGroups". A socket timeout or a missing file
 * produces a small marker object instead. Other failures deliver null. SSL failures are counted in
 * a static counter shared by all instances; a broadcast is sent once the count has reached its
 * limit, and any call that does not throw resets it. The callback always runs on the worker
 * thread.
 */
package com.telderio.ui.common;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.telderio.json.JSONHelper;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.interfaces.IAction;
import com.telderio.util.UtilityClass;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;

import javax.net.ssl.SSLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DLoader {

    private static final String TAG = "JSONLoader";
    /**
     * Trace: failures raise the counter 0 to 1 to 2; the third consecutive SSL failure finds 2 >=
     * 2 and broadcasts, and the counter stays at 2, so each further failure broadcasts until a
     * call succeeds.
     */
    private static final int MAX_ERROR_COUNT = 2;
    private final JSONHelper helper;

    /** handle of calling component */
    private IAction handler;
    private Context mContext;

    /** webservice url */
    private String url;

    /** parameters of the webservice */
    private JSONObject newObj;

    /** response JSON object */
    private JSONObject object = null;

    /** http method type */
    private int methodType;
    
    /** name of the webservice method */
    private String methodName;
    
    /** error counter */
    private static int sslErrorCounter = 0;

    /**
     * Builds only the helper; no request starts, and url, handler and mContext stay unset.
     */
    public DLoader(Context context) {
        helper = new JSONHelper(context);
    }

    public DLoader(Context context, String url, JSONObject newObj, int method, String methodName, IAction handler) {

        // Falls back to the application context, so mContext is never null for instances built
        // here.
        if (context == null) {
            context = UtilityClass.getAppContext();
        }

        this.mContext = context;
        this.helper = new JSONHelper(this.mContext);

        this.url = url;
        this.newObj = newObj;
        this.methodType = method;
        this.methodName = methodName;
        this.handler = handler;
        // Called last so every field is set before the worker thread reads them.
        start();
    }

    private void start() {

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                loadInBackground();
            }
        });
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Fetch JSON response from web server
     */
    private void loadInBackground() {

        String result = null;

        try {

            // Any call that returns without throwing resets the SSL counter, even one that returns
            // null for an unknown method name.
            result = callWebserviceForMethod(url, newObj, methodType, methodName);

            //Reset error counter
            synchronized (DLoader.class) {
                sslErrorCounter = 0;
            }
        } catch (URISyntaxException e) {
            VSTLogger.e(TAG, url + "loadInBackground() URISyntaxException", e);
        } catch (SSLException e) {
            VSTLogger.e(TAG, "::loadInBackground() SSLException " + url, e);
            // The counter is static and shared by concurrent loaders, so it is read and changed
            // under the class lock.
            synchronized (DLoader.class) {
                if (sslErrorCounter >= MAX_ERROR_COUNT) {
                    broadcastErrorIntents(2);
                } else {
                    sslErrorCounter++;
                }
            }
        } catch (SocketTimeoutException e) {
            VSTLogger.e(TAG,"::loadInBackground() TimeOutException " + url, e);
            // The marker is delivered here and the return skips the final doAction, so the handler
            // is called only once.
            object = new JSONObject();
            try {
                object.put("TIMEOUT", "timeout");
                handler.doAction(object);
                return;
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        } catch (FileNotFoundException e) {
            VSTLogger.e(TAG,"::loadInBackground() FileNotFoundException " + url, e);
            object = new JSONObject();
            try {
                object.put("FILE_NOT_FOUND", "fileNotFound");
                handler.doAction(object);
                return;
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } catch (IOException e) {
            // After this, URISyntaxException and SSLException, result is still null, so the
            // handler receives null.
            VSTLogger.e(TAG, "::loadInBackground() IOException " + url, e);
        } catch (Exception e) {
            VSTLogger.e(TAG, "::loadInBackground() Exception " + url, e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        if (!TextUtils.isEmpty(result)) {
            try {
                object = new JSONObject(result);
            } catch (JSONException e) {
                // A body such as "[...]" fails as an object with this message, and is wrapped as
                // {"organizationalGroups": [...]}; any other malformed text leaves object null.
                if (e.toString().contains("org.json.JSONArray cannot be converted to JSONObject")) {
                    try {
                        object = new JSONObject();
                        JSONArray jsonarray = new JSONArray(result);
                        object.put("organizationalGroups", jsonarray);
                    } catch (JSONException e1) {
                        VSTLogger.e(TAG, "::loadInBackground()", e1);
                    }
                }
            }
        }

        // Runs on the worker thread, so handlers that touch the UI must switch threads themselves.
        handler.doAction(object);
    }

    /**
     * Names are matched case-insensitively; several names share getDictonarySearch, two calls pass
     * an extra 60000 argument, and an unknown name returns null without any request.
     */
    private String callWebserviceForMethod(String url, JSONObject newobj, int methodType, String flag) throws IOException, URISyntaxException {

        if (flag.equalsIgnoreCase("match_contacts")) {
            return helper.matchContacts(url, newobj, methodType);
        } else if (flag.equalsIgnoreCase("readVoiceMail")) {
            return helper.putReadVoiceMail(url, newobj, methodType);
        } else if (flag.equalsIgnoreCase("directory_search")) {
            return helper.getDictonarySearch(url, newobj, methodType);
        } else if (flag.equalsIgnoreCase("get_contact")) {
            return helper.getContacts(url, newobj, methodType);
        } else if (flag.equalsIgnoreCase("add_contact")) {
            return helper.addContacts(url, newobj, methodType);
        } else if (flag.equalsIgnoreCase("remove_contact")) {
            return helper.removeContacts(url, newobj, methodType);
        } else if (flag.equalsIgnoreCase("get_location")) {
            return helper.getLocation(url, newobj, methodType);
        } else if (flag.equalsIgnoreCase("get_specility")) {
            return helper.getSpecility(url, newobj, methodType);
        } else if (flag.equalsIgnoreCase("get_updateProfile")) {
            return helper.updateProfile(url, newobj, methodType);
        } else if (flag.equalsIgnoreCase("login")) {
            return helper.getDictonarySearch(url, newobj, methodType);
        } else if (flag.equalsIgnoreCase("local_search")) {
            return helper.getDictonarySearch(url, newobj, methodType);
        } else if (flag.equalsIgnoreCase("Adv_search")) {
            return helper.getAdvancePharmacyList(url, newobj, methodType);
        } else if (flag.equalsIgnoreCase("get_all_securetext")) {
            return helper.getAllSecureText(url, newobj, methodType, 60000);
        } else if (flag.equalsIgnoreCase("get_security_question")) {
            return helper.putSecurityQuestions(url, newobj, methodType);
        } else if (flag.equalsIgnoreCase("post_security_answer")) {
            return helper.postSecurityAnswer(url, newobj, methodType);
        } else if (flag.equalsIgnoreCase("get_forwarding_numbers")) {
            return helper.forwardingNumbers(url, newobj, methodType);
        } else if (flag.equalsIgnoreCase("get_phone_number")) {
            return helper.getPhoneNumber(url, newobj, methodType);
        } else if (flag.equalsIgnoreCase("get_user_directory_contexts")) {
           return helper.getUserDirectoryContexts(url, newobj, methodType);
        } else if (flag.equalsIgnoreCase("get_user_directory_members")) {
            return helper.getUserDirectoryMembers(url, newobj, methodType);
        } else if (flag.equalsIgnoreCase("voicemailMessage")) {
            return helper.getVoiceMessageList(url, newobj, methodType);
        } else if(flag.equalsIgnoreCase("User_Preferences")){
        	return helper.getPreferences(url, newobj, methodType, 60000);
        }
        
        return null;

    }

    /**
     * The method broadcasts error type to waiting receiver
     * 
     * @param errorType
     * 				  
     */
    private void broadcastErrorIntents(int errorType) {
        Intent intent = new Intent("com.telderio.api.error");
        // setPackage limits delivery to receivers in the named package.
        intent.setPackage("com.telderio");
        intent.putExtra("ERROR_TYPE", errorType);
        mContext.sendBroadcast(intent);
    } 
    
}
