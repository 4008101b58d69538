/*
 * Fetches a page of secure texts from the server as JSON, optionally filtered by search keywords.
 * getAllSecureText builds the query URL, createConnection opens a GET request with the version and
 * token headers, and on HTTP 200 getStringFromInputStream reads the body so it can be parsed.
 * Status codes go to AppPINController both when the connection is opened and again in
 * getAllSecureText, and non-200 replies come back as small marker objects rather than null.
 */
package com.telderio.json;

import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.controllers.AppPINController;
import com.telderio.ui.helpers.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * This class is used for communication b/w client and server.
 */
public class JsonPostData {
	private static final String TAG = JsonPostData.class.getSimpleName();

	/**
	 * Status code for a rejected token; getAllSecureText turns it into an
	 * {"AuthenticationFailed":403} object.
	 */
	final static int intAuthenticationFailed = 403;

	/**
	 * This method returns the secure texts in json format.
	 *
	 * @return json object representation of the secure texts.
	 */
	public static JSONObject getAllSecureText(int pageIndex, int count, String keywords) {
		// Returns the parsed body on 200, a marker object on any other status, and null when the
		// body fails to parse or the request throws; pageIndex is sent as firstResult and count as
		// maxResults.
		HttpURLConnection connection = null;
		JSONObject jsonobj = null;
		String query = null;

		if(StringUtils.isNotEmpty(keywords)) {
			try {
				// Encoding keeps spaces and symbols intact in the query string, e.g. "flu shot"
				// becomes "flu+shot"; if encoding throws, query stays null and the unfiltered URL
				// below is used.
				query = URLEncoder.encode(keywords, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				VSTLogger.e(TAG, "::getAllSecureText() UnsupportedEncodingException", e);
			}
		}
		if(StringUtils.isNotEmpty(query)) {
			connection = createConnection(JSONServiceURL.BASE_URL
					+ "/secure-texts.json?api=2&sdt="+query+"&maxResults="+count+"&firstResult="+pageIndex);
		} else {
			connection = createConnection(JSONServiceURL.BASE_URL
					+ "/secure-texts.json?api=2&maxResults="+count+"&firstResult="+pageIndex);
		}

		try {
			int responseCode = connection.getResponseCode();
			AppPINController.get().setResponseStatus(responseCode,"JsonPostData::getAllSecureText");
			if (responseCode == HttpURLConnection.HTTP_OK) {
				String response = getStringFromInputStream(connection
						.getInputStream());
				try {
					jsonobj = new JSONObject(response);
				} catch (Exception exception) {
					VSTLogger.e("::getAllSecureText() JSONException", exception.getMessage());
				}
			} else if(responseCode == intAuthenticationFailed){
				jsonobj = new JSONObject();
				jsonobj.put("AuthenticationFailed", intAuthenticationFailed);
			} else {
				jsonobj = new JSONObject();
				jsonobj.put("code", responseCode);
			}
		} catch (IOException e) {
			VSTLogger.e("::getAllSecureText() IOException", e.getMessage());
		} catch (Exception e) {
			VSTLogger.e(TAG, "::getAllSecureText() Exception", e);
		} finally {
			// Runs on every path, including parse and IO failures, so the connection is released
			// before returning.
			if (connection != null) {
				connection.disconnect();
			}
		}
		return jsonobj;
	}

	private static HttpURLConnection createConnection(String urlString) {
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(urlString);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.addRequestProperty("x-prana-version", "3");
			urlConnection.setRequestProperty("Content-Type",
					"application/json");
			urlConnection.addRequestProperty("x-prana-token",
					VSTPrefMgr.getToken());
			// Reading the response code here sends the request, so the status is recorded before
			// getAllSecureText reads it again from the same connection.
			int responseCode = urlConnection.getResponseCode();
			AppPINController.get().setResponseStatus(responseCode,"JsonPostData::createConnection");
		} catch (IOException e) {
			VSTLogger.e(TAG, "::createConnection()", e);
		}
		return urlConnection;
	}

	private static String getStringFromInputStream(InputStream stream) {
		BufferedReader reader = null;
		StringBuilder stringbuilder = new StringBuilder();
		String line;
		try {
			reader = new BufferedReader(new InputStreamReader(stream));
			// readLine drops line terminators, so a multi-line body is joined into one string,
			// e.g. "{\n\"a\":1\n}" becomes "{\"a\":1}", which JSONObject still parses.
			while ((line = reader.readLine()) != null) {
				stringbuilder.append(line);
			}
		} catch (IOException ex) {
			VSTLogger.e("JsonPostData::getStringFromInoutStream()", ex.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
					stream.close();
				} catch (IOException e) {
					VSTLogger.e("JsonPostData::getStrFromInpStream()", e.getMessage());
				}
			}
		}
		return stringbuilder.toString();
	}
}
