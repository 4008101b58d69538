/*
 * Sends JSON requests over HttpURLConnection and returns the reply as a string, a byte array, a
 * status code or a code-and-message pair. Most public methods go through createHttpConnection,
 * which opens the connection, adds the stored token and headers, writes any body, reads the
 * status, reports it to AppPINController and counts consecutive 503 replies. The caller then reads
 * the body through convertStreamToWithReplaceString. Attachment and conversation calls use a
 * lighter builder with no body and no 503 tracking, security questions use one that sends a JSON
 * array, and getHttp and uploadGcmToken build their connections inline. Timeouts, the 503 counter
 * and the saved status codes are static, so every instance shares them.
 */
package com.telderio.json;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Pair;

import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.controllers.AppPINController;
import com.telderio.util.Utils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

public class JSONHelper
{
    /**
     * Every response body is decoded with this charset in convertStreamToWithReplaceString.
     */
    private static final Charset CHARSET = Charset.forName("UTF-8"); //$NON-NLS-1$
    /**
     * Used when Content-Length is absent or not a number, and as the starting StringBuilder
     * capacity; in downloadImage it becomes the read chunk size.
     */
    private static final int DEFAULT_CONTENT_LENGTH = 255;
    /**
     * The static timeout fields are assigned here before their declarations, which Java allows for
     * plain assignments. Because those declarations have no initializer, these values stay in
     * force: 60 000 ms to connect and 30 000 ms to read. Adding "= 0" to the declarations would
     * reset them, because static initializers run in textual order.
     */
    static
    {
        connectionTimeout = 60 * 1000;
        readTimeout = 30 * 1000;
    }
    private static final String TAG = "JsonHelper";
    /**
     * Used for the User-Agent value and to send the service-unavailable broadcast.
     */
    private Context con;
    /**
     * Written by getHttp and uploadGcmToken; their error handlers return this URL string in place
     * of a response body.
     */
    private String globalUrlStr;
    /**
     * Counts consecutive 503 replies seen by createHttpConnection. It is static, so the count runs
     * across all instances; any other status resets it to 0.
     */
    private static int counter = 0;
    private static int connectionTimeout;
    private static int readTimeout;
    /**
     * Status of the last getDictonarySearch call, read through getResCode; 0 until that method
     * first runs.
     */
    private static int resCode;
    /**
     * Status of the last getUserDirectoryMembers call. It is set before the body is read, so it
     * also holds error statuses when getInputStream then throws.
     */
    public static int membersResCode;

    public JSONHelper(Context context)
    {
        con = context;
    }

    /**
     * @param urlStr : url to connect.
     * @return : Json String from response
     */
    public String getHttp(String urlStr, JSONObject jsonObj, String method)
    {
        // Kept so the catch blocks below can return it.
        globalUrlStr = urlStr;
        InputStream is = null;

        try
        {
            HttpURLConnection conn = (HttpURLConnection) new URL(globalUrlStr).openConnection();
            conn.setConnectTimeout(connectionTimeout);
            conn.setReadTimeout(readTimeout);

            // The token is added for every method and URL, unlike createHttpConnection, which
            // leaves it out for authenticate URLs.
            String token = VSTPrefMgr.getToken();
            conn.addRequestProperty("x-prana-token", token);

            // method must not be null. Any value other than POST, GET or PUT is sent as DELETE.
            // Both the connect timeout and readTimeout are set in this method.
            if (method.equalsIgnoreCase("POST"))
            {
                conn.setDefaultUseCaches(true);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(true);
                conn.setRequestMethod("POST");
                DataOutputStream output = new DataOutputStream(conn.getOutputStream());
                // writeBytes sends one byte per char, keeping only the low eight bits of each.
                output.writeBytes(jsonObj.toString());
                output.flush();
                output.close();
            }
            else if (method.equalsIgnoreCase("GET"))
            {
                conn.setRequestMethod("GET");
            }
            else if(method.equalsIgnoreCase("PUT"))
            {
                // PUT writes the body the same way as POST but leaves the cache settings alone.
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("PUT");
                DataOutputStream output = new DataOutputStream(conn.getOutputStream());
                output.writeBytes(jsonObj.toString());
                output.flush();
                output.close();
            }
            else
            {
                conn.setRequestMethod("DELETE");      
            }
            is = conn.getInputStream();
            // Passing 0 makes the reader start its buffer at 255 characters.
            return convertStreamToWithReplaceString(conn, is, false, 0);
        }
        catch (ConnectTimeoutException e)
        {
            e.printStackTrace();
            // Returns the URL itself rather than a body or null.
            return globalUrlStr;
        }
        catch (IOException e)
        {
            // An error status of 400 or more also ends here, because getInputStream throws an
            // IOException for such replies.
            Log.e(TAG, "IOError while downling url  aa: " + globalUrlStr, e);
            return globalUrlStr;
        }
        finally
        {
            // convertStreamToWithReplaceString has already closed the stream on the normal path.
            // If this second close throws, the return below replaces whatever the try or catch
            // returned.
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    return "";
                }
            }

        }

    }

    /**
     * Sends the request and reads its status before returning, so the returned connection already
     * holds a response; callers only read the body or the status. readTimeoutParams becomes the
     * read timeout, while the connect timeout is always the static 60 000 ms. Any IOException from
     * opening, writing or reading the status reaches the caller.
     */
    public HttpURLConnection createHttpConnection(String globalUrlStr, JSONObject jsonObj, int method , HashMap<String,String> requestParams , int readTimeoutParams) throws IOException, URISyntaxException
    {

        HttpURLConnection conn = null;
        conn = (HttpURLConnection) new URL(globalUrlStr).openConnection();
        conn.setConnectTimeout(connectionTimeout);
        conn.setReadTimeout(readTimeoutParams);
        String token = VSTPrefMgr.getToken();
        // Logs only whether a token exists, never its value.
        VSTLogger.i(TAG, "::createHttpConnection() token present=" + (token != null));
        // The test is a substring match, so a URL with "/authenticate" anywhere in it, query
        // included, goes out without the token.
        if (!globalUrlStr.contains("/authenticate") ){
        	// Don't set token in header when signing in.
        	conn.setRequestProperty("x-prana-token", token);
        }
        // This is set before the caller's headers, so an entry in requestParams with the same name
        // replaces it.
        conn.setRequestProperty("Content-Type", "application/json");


        // null means no extra headers.
        if (requestParams != null)
        {
            for (String key : requestParams.keySet())
            {
                conn.setRequestProperty(key, requestParams.get(key));
            }

        }
        String methodType = null;
        
        // Maps the JsonTokens method codes to verb names; any other code leaves methodType null.
        switch(method)
        {
        case JsonTokens.PUT_METHOD:
            methodType = "PUT";
            break;
        case JsonTokens.GET_METHOD:
            methodType = "GET";
            break;
        case JsonTokens.POST_METHOD:
            methodType = "POST";
            break;
        case JsonTokens.DELETE_METHOD:
            methodType = "DELETE";
            break;        
        default:
            methodType = null;
        }
        conn.setRequestMethod(methodType);
       

        // Write the JSON body when one is given
        if (jsonObj != null)
        {
            conn.setDoInput(true);
            conn.setDoOutput(true);
            DataOutputStream output = new DataOutputStream(conn.getOutputStream());
            output.writeChars(jsonObj.toString());
            output.flush();
            output.close();
        }
        // Sends the request if it has not gone yet and blocks until the status line arrives; later
        // calls on the same connection return this cached value.
        int responseCode = conn.getResponseCode();
        AppPINController.get().setResponseStatus(responseCode, "JSONHelper::createHttpConnection");
        Log.d(TAG, "Response=" + responseCode +" URL="+globalUrlStr);

        // This test is on "authenticate" without the slash, so it skips logging for a wider set of
        // URLs than the token rule above.
        if(responseCode != 200 && !(globalUrlStr.contains("authenticate"))){
        	VSTLogger.e(TAG, " ResponseCode:" + responseCode +" URL:"+globalUrlStr); 
            FirebaseCrashlytics.getInstance().log("JsonHelper ResponseCode:" + responseCode +" URL:"+globalUrlStr);
        }
        
        // Example: three 503 replies in a row take counter to 1, 2 and 3, and the third sends the
        // broadcast. A fourth 503 sends it again at 4. Any other status resets the count, so the
        // next broadcast needs three more 503s.
        if(responseCode == 503)
        {
			counter++;
            if(counter >= 3)
            {
                sendServiceNotAvailableBroadcast();
            }
        } else {
			counter = 0;
		}
        
        return conn;
    }
    
    /**
     * @param urlStr : url to connect.
     * @return : Json String from response
     */
    public String getContacts(String urlStr, JSONObject jsonObj, int method)
            throws IOException, URISyntaxException
    {

        int contentLength = DEFAULT_CONTENT_LENGTH;
        InputStream is = null;
        HttpURLConnection conn = null;
        HashMap<String, String> requestParams = new HashMap<String, String>();
        try
        {
            // The read timeout passed is connectionTimeout, 60 000 ms.
            conn = createHttpConnection(urlStr, jsonObj, method, requestParams, connectionTimeout);
            is = conn.getInputStream();
            contentLength = conn.getHeaderFieldInt ("Content-Length", DEFAULT_CONTENT_LENGTH);
        }
        catch (Exception e)
        {

        }

        // Any exception above, including an error status thrown by getInputStream, leaves is null,
        // so this returns null instead of throwing.
        return convertStreamToWithReplaceString(conn, is, false, contentLength);

    }
    
    /**
     * @param urlStr : url to connect.
     * @return : Json String from response
     */
    public String getPreferences(String urlStr, JSONObject jsonObj, int method, int readTimeout)
            throws IOException, URISyntaxException
    {

        int contentLength = DEFAULT_CONTENT_LENGTH;
        InputStream is = null;
        HttpURLConnection conn = null;
        // Sends Accept and version headers and uses the caller's read timeout.
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("Accept", "application/json");
        requestParams.put("x-prana-version", "3");
        try
        {
            conn = createHttpConnection(urlStr, jsonObj, method, requestParams, readTimeout);
            is = conn.getInputStream();
            contentLength = conn.getHeaderFieldInt ("Content-Length", DEFAULT_CONTENT_LENGTH);
        }
        catch (Exception e)
        {

        }

        // As in getContacts, any failure leaves is null and the method returns null.
        return convertStreamToWithReplaceString(conn, is, false, contentLength);

    }
    
    
    /**
     * Sends version, User-Agent and Accept headers. The read timeout passed on is
     * connectionTimeout, 60 000 ms.
     */
    public String getAllSecureText(String urlStr, JSONObject jsonObj, int method, int readTimeout)
            throws IOException, URISyntaxException
    {
        HttpURLConnection conn = null;
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("x-prana-version", "3");
        requestParams.put("User-Agent", Utils.getVersionCode(con));        
        requestParams.put("Accept", "application/json");
        conn = createHttpConnection(urlStr, jsonObj, method, requestParams, connectionTimeout);
        // Nothing catches this call, so an error status reaches the caller as an IOException.
        InputStream is = conn.getInputStream();
        String response = null;
        int contentLength = DEFAULT_CONTENT_LENGTH;

        try {
            // getHeaderFieldInt already returns the default for a missing or non-numeric header.
            contentLength = conn.getHeaderFieldInt ("Content-Length", DEFAULT_CONTENT_LENGTH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        response = convertStreamToWithReplaceString(conn, is, false, contentLength);

        return response;
    }
    
    /**
     * Sends version and User-Agent headers and returns the body; an error status makes
     * getInputStream throw to the caller.
     */
    public String putReadVoiceMail(String urlStr, JSONObject jsonObj, int method)
            throws IOException, URISyntaxException
    {
        HttpURLConnection conn = null;
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("x-prana-version", "3");
        requestParams.put("User-Agent", Utils.getVersionCode(con));    
        String response = "";
        conn = createHttpConnection(urlStr, jsonObj, method, requestParams, connectionTimeout);

        int contentLength = DEFAULT_CONTENT_LENGTH;
        if(conn != null)
        {   
            InputStream is = conn.getInputStream();
            try {
                contentLength = conn.getHeaderFieldInt ("Content-Length", DEFAULT_CONTENT_LENGTH);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            response = convertStreamToWithReplaceString(conn, is, false, contentLength);
        }

        return response;
    }

    
    public String matchContacts(String urlStr, JSONObject jsonObj, int method)
            throws IOException, URISyntaxException
    {
        HttpURLConnection conn = null;
        
        String response = "";
        // null requestParams means only the token and Content-Type headers are set.
        conn = createHttpConnection(urlStr, jsonObj, method, null, connectionTimeout);

        if(conn != null)
        {
            InputStream is = conn.getInputStream();
            int contentLength = DEFAULT_CONTENT_LENGTH;
            try {
                contentLength = conn.getHeaderFieldInt ("Content-Length", DEFAULT_CONTENT_LENGTH);
            } catch(Exception e){
            }
            response = convertStreamToWithReplaceString(conn, is, false, contentLength);
        }

        return response;
    }
    
    
    /**
     * Always sends the token, uses the static 30 000 ms read timeout, sets no Content-Type and
     * writes no body. It then reads the status and reports it to AppPINController. It neither logs
     * failures nor updates the 503 counter.
     */
    private HttpURLConnection createHttpConnectionForAttchment(String urlStr, JSONObject jsonObj, int method , HashMap<String,String> requestParams) throws IOException, URISyntaxException
    {

        HttpURLConnection conn = null;
        conn = (HttpURLConnection) new URL(urlStr).openConnection();
        conn.setConnectTimeout(connectionTimeout);
        conn.setReadTimeout(readTimeout);
        String token = VSTPrefMgr.getToken();
        conn.setRequestProperty("x-prana-token", token);

        if (requestParams != null)
        {
            for (String key : requestParams.keySet())
            {
                conn.setRequestProperty(key, requestParams.get(key));
            }

        }
        String methodType = null;
        
        switch(method)
        {
        case JsonTokens.PUT_METHOD:
            methodType = "PUT";
            break;
        case JsonTokens.GET_METHOD:
            methodType = "GET";
            break;
        case JsonTokens.POST_METHOD:
            methodType = "POST";
            break;
        case JsonTokens.DELETE_METHOD:
            methodType = "DELETE";
            break;        
        default:
            methodType = null;
        }
        conn.setRequestMethod(methodType);
       
        int responseCode = conn.getResponseCode();
        AppPINController.get().setResponseStatus(responseCode, "JsonHelper::createHttpConnectionForAttchment()");
        return conn;
    }
    
    /**
     * The body comes back as raw bytes rather than text.
     */
    public byte[] getSecureTextAttachment(String urlStr, JSONObject jsonObj, int method)
            throws IOException, URISyntaxException
    {
        HttpURLConnection conn = null;
        conn = createHttpConnectionForAttchment(urlStr, jsonObj, method, null);
        int contentLength = DEFAULT_CONTENT_LENGTH;

        try {
            // This value becomes the chunk size in downloadImage. For example, a header of 2048
            // gives 2048-byte reads, and a missing header gives 255-byte reads.
            contentLength = conn.getHeaderFieldInt ("Content-Length", DEFAULT_CONTENT_LENGTH);
        } catch (Exception e) {
        }

        return downloadImage(conn, contentLength);
    }
    
    public int deleteSecureTextAttachment(String urlStr, JSONObject jsonObj, int method)
            throws IOException, URISyntaxException
    {
        HttpURLConnection conn = null;
        conn = createHttpConnectionForAttchment(urlStr, jsonObj, method, null);

        // The builder has already read and reported this status; this call returns the cached
        // value, so the status is reported twice, once under each source label.
        int responseCode = conn.getResponseCode();
        AppPINController.get().setResponseStatus(responseCode, "JSONHelper::deleteSecureTextAttachment");

        return responseCode;
    }
    
    /**
     * The first argument is opened as the URL, and the status is returned without a second report.
     */
    public int deleteSecureTextConversation(String id, int method)
            throws IOException, URISyntaxException
    {
        HttpURLConnection conn = null;
        conn = createHttpConnectionForAttchment(id, null, method, null);

        return conn.getResponseCode();
    }
    
    public String getAdvancePharmacyList(String urlStr, JSONObject jsonObj, int method) throws IOException, URISyntaxException{
        HttpURLConnection conn;
        // No extra headers are sent; an error status throws from getInputStream.
        conn = createHttpConnection(urlStr, jsonObj, method, null, connectionTimeout);

        InputStream is = conn.getInputStream();
        int contentLength = DEFAULT_CONTENT_LENGTH;
        try {
            contentLength = conn.getHeaderFieldInt ("Content-Length", DEFAULT_CONTENT_LENGTH);
        } catch (Exception e) {
        }
        return convertStreamToWithReplaceString(conn, is, false, contentLength);
    }

    /**
     * Returns the status saved by the last getDictonarySearch call in any instance.
     */
    public static int getResCode(){
    	return resCode;
    }
    
	public String getDictonarySearch(String urlStr, JSONObject jsonObj, int method)
            throws IOException, URISyntaxException {
        HttpURLConnection conn;
        conn = createHttpConnection(urlStr, jsonObj, method, null, connectionTimeout);

        // Stored before the check below, so a caller that catches the exception can still read the
        // status through getResCode.
        resCode = conn.getResponseCode();
        // Android's getInputStream throws FileNotFoundException for every such status; the JVM's
        // only for 404 and 410, so the others (e.g. 423, account locked) are thrown the same way.
        if (resCode >= 400) throw new java.io.FileNotFoundException(urlStr);
        
        InputStream is = conn.getInputStream();
        int contentLength = DEFAULT_CONTENT_LENGTH;
        try {
            contentLength = conn.getHeaderFieldInt ("Content-Length", DEFAULT_CONTENT_LENGTH);
        } catch (Exception e) {
        }
        return convertStreamToWithReplaceString(conn, is, false, contentLength);
	}
	
	public String getLocalSearch(String urlStr, JSONObject jsonObj, int method)
			throws IOException, URISyntaxException {
		HttpURLConnection conn;
		// Same flow as getAdvancePharmacyList: no extra headers, and the body is returned as one
		// string.
		conn = createHttpConnection(urlStr, jsonObj, method, null, connectionTimeout);
		InputStream is = conn.getInputStream();
		int contentLength = DEFAULT_CONTENT_LENGTH;
		try {
			contentLength = conn.getHeaderFieldInt("Content-Length", DEFAULT_CONTENT_LENGTH);
		} catch (Exception e) {
		}
		return convertStreamToWithReplaceString(conn, is, false, contentLength);
	}
	
	
	public String addContacts(String urlStr, JSONObject jsonObj, int method)
			throws IOException, URISyntaxException
	{
        InputStream is = null;
        HttpURLConnection conn = null;
        String response = null;

        // Sends no extra headers; the body is read only when a connection comes back.
        conn = createHttpConnection(urlStr, jsonObj, method, null, connectionTimeout);
        if (conn != null)
        {
            is = conn.getInputStream();

            int contentLength = DEFAULT_CONTENT_LENGTH;
            try
            {
                contentLength = conn.getHeaderFieldInt("Content-Length", DEFAULT_CONTENT_LENGTH);
            }
            catch (Exception e)
            {
            }

            response = convertStreamToWithReplaceString(conn, is, false, contentLength);
        }
        return response;
	}
	
	public String removeContacts(String urlStr, JSONObject jsonObj, int method)
			throws IOException, URISyntaxException {
		HttpURLConnection conn;
		// Same flow as getLocalSearch, with the caller's method code.
		conn = createHttpConnection(urlStr, jsonObj, method, null, connectionTimeout);
		InputStream is = conn.getInputStream();
		int contentLength = DEFAULT_CONTENT_LENGTH;
		try {
			contentLength = conn.getHeaderFieldInt("Content-Length", DEFAULT_CONTENT_LENGTH);
		} catch (Exception e) {
		}
		return convertStreamToWithReplaceString(conn, is, false, contentLength);
	}
	
	
	public String getLocation(String urlStr, JSONObject jsonObj, int method)
			throws IOException, URISyntaxException {
		HttpURLConnection conn;
		// Same flow as getLocalSearch; an error status throws from getInputStream.
		conn = createHttpConnection(urlStr, jsonObj, method, null, connectionTimeout);
		InputStream is = conn.getInputStream();
		int contentLength = DEFAULT_CONTENT_LENGTH;
		try {
			contentLength = conn.getHeaderFieldInt("Content-Length", DEFAULT_CONTENT_LENGTH);
		} catch (Exception e) {
		}
		return convertStreamToWithReplaceString(conn, is, false, contentLength);
	}

	public String getSpecility(String urlStr, JSONObject jsonObj, int method)
			throws IOException, URISyntaxException {
		HttpURLConnection conn;
		// Same flow as getLocalSearch.
		conn = createHttpConnection(urlStr, jsonObj, method, null, connectionTimeout);
		InputStream is = conn.getInputStream();
		int contentLength = DEFAULT_CONTENT_LENGTH;
		try {
			contentLength = conn.getHeaderFieldInt("Content-Length", DEFAULT_CONTENT_LENGTH);
		} catch (Exception e) {
		}
		return convertStreamToWithReplaceString(conn, is, false, contentLength);
	}

	public String getPhoneNumber(String urlStr, JSONObject jsonObj, int method)
			throws IOException, URISyntaxException {
		HttpURLConnection conn;
		// Same flow as getLocalSearch.
		conn = createHttpConnection(urlStr, jsonObj, method, null, connectionTimeout);
		InputStream is = conn.getInputStream();
		int contentLength = DEFAULT_CONTENT_LENGTH;
		try {
			contentLength = conn.getHeaderFieldInt("Content-Length", DEFAULT_CONTENT_LENGTH);
		} catch (Exception e) {
		}
		return convertStreamToWithReplaceString(conn, is, false, contentLength);
	}

	public String updateProfile(String urlStr, JSONObject jsonObj, int method)
			throws IOException, URISyntaxException {
		HttpURLConnection conn;
		HashMap<String, String> requestParams = new HashMap<String, String>();
		// HTTP header names are case-insensitive, so this matches the lower-case version header
		// used elsewhere.
		requestParams.put("X-Prana-Version", "3");
		conn = createHttpConnection(urlStr, jsonObj, method, requestParams,	connectionTimeout);
		InputStream is = conn.getInputStream();
		int contentLength = DEFAULT_CONTENT_LENGTH;
		try {
			contentLength = conn.getHeaderFieldInt("Content-Length", DEFAULT_CONTENT_LENGTH);
		} catch (Exception e) {
		}
		return convertStreamToWithReplaceString(conn, is, false, contentLength);
	}
	
	public String putSecurityQuestions(String urlStr, JSONObject jsonObj, int method)
            throws IOException, URISyntaxException {
        HttpURLConnection conn;
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("Accept", "application/json");
        requestParams.put("x-prana-version", "3");
        // Wraps the single object in a one-element array, so {"q":1} is sent as [{"q":1}].
        JSONArray array = new JSONArray();
        array.put(jsonObj);
		conn = createHttpConnectionForSecurityQuestion(urlStr, array,	method, requestParams, connectionTimeout);
		// The builder returns null after catching its own IOException; this turns that into a new
		// IOException whose message holds the URL.
		if (conn == null) {
			throw new IOException("Security question request failed: " + urlStr);
		}
		InputStream is = conn.getInputStream();
		int contentLength = DEFAULT_CONTENT_LENGTH;
		try {
			contentLength = conn.getHeaderFieldInt("Content-Length", DEFAULT_CONTENT_LENGTH);
		} catch (Exception e) {
		}
		return convertStreamToWithReplaceString(conn, is, false, contentLength);
	}

	/**
	 * Only PUT_METHOD maps to a verb; other codes leave methodType null. An IOException anywhere,
	 * whether opening, writing or reading the status, turns into a null return. It sends the token
	 * for every URL and does not touch the 503 counter.
	 */
	private HttpURLConnection createHttpConnectionForSecurityQuestion(String urlStr, JSONArray jsonArray, int method , HashMap<String,String> requestParams , int readTimeout) throws IOException, URISyntaxException
    {

		HttpURLConnection conn = null;

		try {
			conn = (HttpURLConnection) new URL(urlStr).openConnection();
			conn.setConnectTimeout(connectionTimeout);
			conn.setReadTimeout(readTimeout);
			String token = VSTPrefMgr.getToken();
			VSTLogger
					.i(TAG,
							"::createHttpConnectionForSecurityQuestion() token present="
									+ (token != null));
			conn.setRequestProperty("x-prana-token", token);
			conn.setRequestProperty("Content-Type", "application/json");

			if (requestParams != null) {
				for (String key : requestParams.keySet()) {
					conn.setRequestProperty(key, requestParams.get(key));
				}

			}
			String methodType = null;

			switch (method) {
			case JsonTokens.PUT_METHOD:
				methodType = "PUT";
				break;
			default:
				methodType = null;
			}
			conn.setRequestMethod(methodType);

			if (jsonArray != null) {
				conn.setDoInput(true);	
				conn.setDoOutput(true);
				DataOutputStream output = new DataOutputStream(
						conn.getOutputStream());
				// Like createHttpConnection, this writes the array as UTF-16BE, two bytes per
				// char.
				output.writeChars(jsonArray.toString());
				output.flush();
				output.close();
			}
			int responseCode = conn.getResponseCode();
			AppPINController.get().setResponseStatus(responseCode, "JsonHelper::createHttpConnectionForSecurityQuestion()");
        } catch (IOException e) {
            conn = null;
        }

        return conn;
    }
	
	public String postSecurityAnswer(String urlStr, JSONObject jsonObj, int method)
            throws IOException, URISyntaxException {
        HttpURLConnection conn;
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("x-prana-version", "3");
		// Sends only the version header beyond the defaults, then reads the body.
		conn = createHttpConnection(urlStr, jsonObj, method, requestParams,	connectionTimeout);
		InputStream is = conn.getInputStream();
		int contentLength = DEFAULT_CONTENT_LENGTH;
		try {
			contentLength = conn.getHeaderFieldInt("Content-Length", DEFAULT_CONTENT_LENGTH);
		} catch (Exception e) {
		}
		return convertStreamToWithReplaceString(conn, is, false, contentLength);
	}
	
	public String forwardingNumbers(String urlStr, JSONObject jsonObj, int method)
            throws IOException, URISyntaxException {
        HttpURLConnection conn;
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("x-prana-version", "3");
		// Same flow as postSecurityAnswer.
		conn = createHttpConnection(urlStr, jsonObj, method, requestParams,	connectionTimeout);
		InputStream is = conn.getInputStream();
		int contentLength = DEFAULT_CONTENT_LENGTH;
		try {
			contentLength = conn.getHeaderFieldInt("Content-Length", DEFAULT_CONTENT_LENGTH);
		} catch (Exception e) {
		}
		return convertStreamToWithReplaceString(conn, is, false, contentLength);
	}

	/**
	 * Reads the whole body in bufferSize-byte chunks until read returns -1. Any Throwable stops
	 * the read and returns the bytes gathered so far, so the result may be partial or empty but is
	 * never null. disconnect runs only after a full read.
	 */
	public byte[]  downloadImage(HttpURLConnection conn, int bufferSize) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			InputStream iStream = conn.getInputStream();
			byte[] byteChunk = new byte[bufferSize];
			int bytesRead;

			while ((bytesRead = iStream.read(byteChunk)) != -1) {
				out.write(byteChunk, 0, bytesRead);
			}
			conn.disconnect();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	/**
	 * Returns null for a null stream. readLine drops line terminators, and every call in this
	 * class passes includeLineBreaks as false, so lines are joined with nothing between them:
	 * "{\"a\":\n1}" becomes "{\"a\":1}". An IOException while reading is swallowed, and the text
	 * read so far is returned. contentLength only sets the starting capacity of the builder.
	 */
	private String convertStreamToWithReplaceString(HttpURLConnection httpconn, InputStream is, boolean includeLineBreaks, int contentLength)
    {
        if (is == null)
        {
            return null;
        }

        BufferedReader reader = null;
        // If contentLength not found , then explicitly set it to DEFAULT_CONTENT_LENGTH.
        contentLength = (contentLength == 0 ? DEFAULT_CONTENT_LENGTH : contentLength);
        reader = new BufferedReader(new InputStreamReader(is, CHARSET));

        StringBuilder strbld = new StringBuilder(contentLength);
        String line;
        try
        {
            while ((line = reader.readLine()) != null)
            {
                strbld.append(line);
                if (includeLineBreaks)
                {
                    strbld.append('\n');
                }
            }
        }
        catch (IOException e)
        {
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    // Closing here releases the stream even when reading stopped early.
                    is.close();
                }
                catch (IOException e)
                {
                }
                finally
                {
                    is = null;
                }

            }
        }
        return strbld.toString();
    }

/**
 * The body is never read. The pair holds the status already read by createHttpConnection and the
 * reply's reason phrase.
 */
public Pair<Integer,String> changeSubject(String urlStr, JSONObject jsonObj, int method)
        throws IOException, URISyntaxException, SocketTimeoutException {
	HttpURLConnection conn;
	Pair<Integer,String> codeAndMessage = null;
	conn = createHttpConnection(urlStr, jsonObj, method, null, connectionTimeout);
	if (conn != null) {
		codeAndMessage = new Pair<>(conn.getResponseCode(), conn.getResponseMessage());
	}
	return codeAndMessage;
}


public String sendSecureText(String urlStr, JSONObject jsonObj, int method)
        throws IOException, URISyntaxException, SocketTimeoutException {
    // The label is passed as the log tag and the URL as the message.
    VSTLogger.d("JSONHelper::sendSecureText() URL:", urlStr);
    HttpURLConnection conn;
    conn = createHttpConnection(urlStr, jsonObj, method, null, connectionTimeout);
    if (conn != null) {
        // Passing 0 gives the reader a 255-character starting buffer.
        return convertStreamToWithReplaceString(conn, conn.getInputStream(), false, 0);
    }
    return null;
}
    /**
     * Builds a POST inline instead of using createHttpConnection, so its status is not reported to
     * AppPINController, the 503 counter does not change, and failures are not logged.
     */
    public String uploadGcmToken(String urlStr, JSONObject jsonObj)
    {
        globalUrlStr = urlStr;

        try
        {
            HttpURLConnection conn = (HttpURLConnection) new URL(globalUrlStr).openConnection();
            conn.setConnectTimeout(connectionTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            String token = VSTPrefMgr.getToken();
            conn.addRequestProperty("x-prana-token", token);
            conn.addRequestProperty("Content-Type", "application/json");
            DataOutputStream output = new DataOutputStream(conn.getOutputStream());
            // writeChars sends the JSON as UTF-16BE, two bytes per char, after which the stream is
            // closed.
            output.writeChars(jsonObj.toString());
            output.flush();
            output.close();

            int contentLength = DEFAULT_CONTENT_LENGTH;
            try {
                // Reading a header sends the request and waits for the response; this works only
                // because the body has already been written.
                contentLength = conn.getHeaderFieldInt ("Content-Length", DEFAULT_CONTENT_LENGTH);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An error status makes getInputStream throw, and the handler below then returns the
            // URL.
            return convertStreamToWithReplaceString(conn, conn.getInputStream(), false, contentLength);

        }
        catch (IOException e)
        {
            VSTLogger.e(TAG, "IOError while downling url  aa: " + globalUrlStr, e);
            return globalUrlStr;
        }
    }
   
    public String getUserDirectoryMembers(String urlStr, JSONObject jsonObj, int method)
            throws IOException, URISyntaxException {
        HttpURLConnection conn;
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("Accept", "application/json");
        requestParams.put("X-Prana-Version", "3");
        conn = createHttpConnection(urlStr, jsonObj, method, requestParams, connectionTimeout);
        // Saved before getInputStream so the status survives when that call throws.
        membersResCode = conn.getResponseCode(); // get RESPONSE code 
        InputStream is = conn.getInputStream();
        int contentLength = DEFAULT_CONTENT_LENGTH;
        try {
            contentLength = conn.getHeaderFieldInt ("Content-Length", DEFAULT_CONTENT_LENGTH);
        } catch (Exception e) {
        }
        return convertStreamToWithReplaceString(conn, is, false, contentLength);
    }
    
    public String getUserDirectoryContexts(String urlStr, JSONObject jsonObj, int method)
            throws IOException, URISyntaxException {
        HttpURLConnection conn;
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("Accept", "application/json");
        requestParams.put("X-Prana-Version", "3");       
        // Sends Accept and version headers and returns the body as one string.
        conn = createHttpConnection(urlStr, jsonObj, method, requestParams, connectionTimeout);
        InputStream is = conn.getInputStream();
        int contentLength = DEFAULT_CONTENT_LENGTH;
        try {
            contentLength = conn.getHeaderFieldInt ("Content-Length", DEFAULT_CONTENT_LENGTH);
        } catch (Exception e) {
        }
        return convertStreamToWithReplaceString(conn, is, false, contentLength);
    }
	
    
    public String getVoiceMessageList(String urlStr, JSONObject jsonObj, int method)
            throws IOException, URISyntaxException {
        HttpURLConnection conn;
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("Accept", "application/json");
        requestParams.put("X-Prana-Version", "3");       
        // Same headers and flow as getUserDirectoryContexts.
        conn = createHttpConnection(urlStr, jsonObj, method, requestParams, connectionTimeout);
        InputStream is = conn.getInputStream();
        int contentLength = DEFAULT_CONTENT_LENGTH;
        try {
            contentLength = conn.getHeaderFieldInt ("Content-Length", DEFAULT_CONTENT_LENGTH);
        } catch (Exception e) {
        }
        return convertStreamToWithReplaceString(conn, is, false, contentLength);
    }
    
    
    /**
     * Sent through the constructor's context. setPackage limits delivery to receivers in that
     * package, and ERROR_TYPE carries 1.
     */
    private void sendServiceNotAvailableBroadcast(){
        Intent i = new Intent("com.telderio.api.error");
        i.setPackage("com.telderio");
        i.putExtra("ERROR_TYPE", 1);
        con.sendBroadcast(i);
    }

}
