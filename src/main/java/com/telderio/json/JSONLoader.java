/*
 * Fetches one JSON response off the main thread. loadInBackground passes the operation name to
 * callWebserviceForMethod, which picks a JSONHelper call, then parses the returned text into a
 * JSONObject. A timeout or a missing file returns a small marker object instead. SSL failures are
 * counted in static fields shared by every loader instance, and a call that returns without
 * throwing resets the count. onStartLoading delivers the last result if there is one and otherwise
 * starts a new load.
 */
package com.telderio.json;

import android.content.Context;
import android.content.Intent;
import android.net.sip.SipException;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;

import javax.net.ssl.SSLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class JSONLoader
        extends AsyncTaskLoader<JSONObject>
{
    private  final static String TAG = JSONLoader.class.getSimpleName();
    /**
     * Holds the last result. onStartLoading returns it instead of reloading while it is non-null,
     * and every path through loadInBackground may overwrite it.
     */
    private JSONObject object = null;
    private String url;
    private JSONObject newObj = null;
    private int methodType;
    private String op;
    private Context mContext;
    private final JSONHelper helper;
    private final static int MAX_ERROR_COUNT = 2;
    /**
     * Static, so SSL failures from different loaders and requests add up together; it is read and
     * written only under the JSONLoader.class lock.
     */
    private static int sslErrorCounter = 0;
    /**
     * Set back to zero, together with the SSL counter, after any call that returns without
     * throwing.
     */
    private static int serviceErrorCounter = 0;
    private static String serviceErrorFormat ="Service Unavailable";

    public JSONLoader(Context context)
    {
        super(context);
        helper = new JSONHelper(context);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Only this constructor stores the context and the request parameters. loadInBackground needs
     * url, newObj, methodType and op, and broadcastErrorIntents needs mContext.
     */
    public JSONLoader(Context context, String url, JSONObject newObj, int methodType , String op)
    {
        super(context);
        this.mContext = context;
        helper = new JSONHelper(context);
        this.url = url;
        this.newObj = newObj;
        this.methodType = methodType;
        this.op = op;
    }

    /**
     * Runs on the loader's worker thread. Both counters are reset as soon as the helper returns,
     * even if it returns null, and this happens before any parsing.
     */
    public JSONObject loadInBackground()
    {
        String json = null;

        try
        {
            json = callWebserviceForMethod(url, newObj, methodType, op);
            synchronized (JSONLoader.class) {
                sslErrorCounter = 0;//reset;
                serviceErrorCounter = 0;//reset;
            }
        }
        catch (URISyntaxException e) {
        }
        catch(SSLException e) {
            synchronized (JSONLoader.class) {
                // Worked example: the first two SSL failures raise the counter from 0 to 1 and
                // then to 2. The third failure finds 2 >= MAX_ERROR_COUNT and broadcasts. The
                // counter stays at 2, so every later failure also broadcasts until a call
                // succeeds.
                if(sslErrorCounter >= MAX_ERROR_COUNT){
                    broadcastErrorIntents(2);
                }
                else{
                    sslErrorCounter = sslErrorCounter+1;
                }
            }
        }
        catch (SocketTimeoutException e)
        {
            // A timeout returns {"TIMEOUT":"timeout"} at once, so callers can tell it apart from a
            // null result. If the put fails, control falls through with json still null, and the
            // empty object is returned.
            object = new JSONObject();
            try
            {
                object.put("TIMEOUT", "timeout");
                return object;
            }
            catch (JSONException ex)
            {
                ex.printStackTrace();
            }
        }
        catch (FileNotFoundException ex)
        {
            // Same pattern as the timeout case, with the marker key FILE_NOT_FOUND.
            object = new JSONObject();
            try
            {
                object.put("FILE_NOT_FOUND", "fileNotFound");
                return object;
            }
            catch(JSONException exception)
            {
                exception.printStackTrace();
            }
        }
        catch(IOException e)
        {
            Log.d(TAG,"Url="+url+" Method="+op+"\nStackTrace="+e.getMessage());
            // Clears any earlier result so that an I/O failure yields null instead of a stale
            // object.
            object = null;
        }
        catch (Exception e)
        {
            Log.d(TAG,"Url="+url+" Method="+op+"\nStackTrace="+e.getMessage());
            e.printStackTrace();
        }
        // Parsing is skipped when json is null or empty, and object is then returned unchanged.
        // json is null after an unmatched op, after a caught exception, or when the helper itself
        // returns null.
        if (json != null && !json.equals(""))
        {
            try
            {
                object = new JSONObject(json);

            }
            catch (JSONException ex)
            {
                object = null;

                // A top-level array response is wrapped under "organizationalGroups"
                if(ex.toString().contains("org.json.JSONArray cannot be converted to JSONObject")){
                    try {
                        // Replaces the null set above. If the array parse or the put fails, the
                        // empty object is what gets returned.
                        object = new JSONObject();
                        JSONArray jsonArr = new JSONArray(json);
                        object.put("organizationalGroups",jsonArr);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
                ex.printStackTrace();
            }
        }
        return object;
    }

    /**
     * Compares op against fixed names without regard to case, and the first match wins. Every
     * branch passes url, newObj and methodType through unchanged.
     */
    private String callWebserviceForMethod(String url, JSONObject newObj, int methodType, String op) throws IOException,
            URISyntaxException, SipException {

        if (op.equalsIgnoreCase("match_contacts")) {
            return helper.matchContacts(url, newObj,methodType);
        }
        else if(op.equalsIgnoreCase("readVoiceMail")){
            return helper.putReadVoiceMail(url, newObj,methodType);
        }
        else if (op.equalsIgnoreCase("directory_search")) {
            return helper.getDictonarySearch(url, newObj,methodType);
        }
        else if (op.equalsIgnoreCase("get_contact")) {
            return helper.getContacts(url, newObj,methodType);
        }
        else if (op.equalsIgnoreCase("add_contact")) {
            return helper.addContacts(url, newObj,methodType);
        }
        else if (op.equalsIgnoreCase("remove_contact")) {
            return helper.removeContacts(url, newObj,methodType);
        }
        else if (op.equalsIgnoreCase("get_location")) {
            return helper.getLocation(url, newObj,methodType);
        }
        else if(op.equalsIgnoreCase("get_specility")){
            return helper.getSpecility(url, newObj,methodType);
        }else if(op.equalsIgnoreCase("get_updateProfile")){
            return helper.updateProfile(url, newObj,methodType);
        }else if(op.equalsIgnoreCase("login")){
            // login and local_search use the same helper call as directory_search.
            return helper.getDictonarySearch(url, newObj,methodType);
        }else if(op.equalsIgnoreCase("local_search")){

            return helper.getDictonarySearch(url, newObj,methodType);
        }else if(op.equalsIgnoreCase("Adv_search")){
            return helper.getAdvancePharmacyList(url, newObj,methodType);
        }  else if(op.equalsIgnoreCase("get_all_securetext")){
            // This call and the User_Preferences call pass an extra argument of 60000 to the
            // helper.
            return helper.getAllSecureText(url, newObj, methodType, 60000);
        }  else if(op.equalsIgnoreCase("get_security_question")){
            return helper.putSecurityQuestions(url, newObj,methodType);
        }
        else if(op.equalsIgnoreCase("post_security_answer")){
            return helper.postSecurityAnswer(url, newObj,methodType);
        }
        else if(op.equalsIgnoreCase("get_forwarding_numbers")){
            return helper.forwardingNumbers(url, newObj,methodType);
        }
        else if(op.equalsIgnoreCase("get_phone_number")){
            return helper.getPhoneNumber(url, newObj, methodType);
        }
        else if(op.equalsIgnoreCase("get_user_directory_contexts")){
            return helper.getUserDirectoryContexts(url, newObj, methodType);
        }
        else if(op.equalsIgnoreCase("get_user_directory_members")){
            return helper.getUserDirectoryMembers(url, newObj, methodType);
        }
        else if (op.equalsIgnoreCase("voicemailMessage")){
            return helper.getVoiceMessageList(url,newObj, methodType);
        }
        else if (op.equalsIgnoreCase("User_Preferences")){
            return helper.getPreferences(url,newObj, methodType, 60000);
        }
        // An unknown op falls through to here. The null return makes loadInBackground skip
        // parsing.
        return null;
    }

    /**
     * Reuses a cached object on restart, so a finished load is not repeated. A null result, such
     * as one left by an I/O failure, triggers a fresh load.
     */
    @Override
    protected void onStartLoading() {
        if (object != null) {
            deliverResult(object);
        }
        else{
            forceLoad();
        }
    }

    /**
     * setPackage limits delivery to receivers in that package. The type goes out as the ERROR_TYPE
     * extra.
     */
    private void broadcastErrorIntents(int type){
        Intent errorIntent = new Intent("com.telderio.api.error");
        errorIntent.setPackage("com.telderio");
        errorIntent.putExtra("ERROR_TYPE",type);/* 2 -> SSL error */
        mContext.sendBroadcast(errorIntent);
    }

}
