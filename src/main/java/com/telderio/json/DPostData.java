/*
 * Sends GET requests to the secure-text JSON service and turns the response bodies into
 * JSONObjects. Each fetch opens a connection through createConnection, which adds the version,
 * JSON and token headers. It then reads the body with getStringFromInputStream and parses it;
 * failures are logged and give null. The paged and single-message fetches report the HTTP status
 * to AppPINController before reading the body.
 */
package com.telderio.json;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.controllers.AppPINController;
import com.telderio.ui.helpers.StringUtils;
import com.telderio.util.UtilityClass;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DPostData {
	/**
	 * first is the offset, max the page size and date the sdt start date; for example, first 50
	 * and max 100 add "&maxResults=100&firstResult=50".
	 */
	public static JSONObject getAllSecureText(int first, int max, Context context, String date) {
        String Sdt = null;
        try {
            // URL-encoded so that the + and : in the timestamp survive as query text; an unencoded
            // + would be read as a space.
            Sdt = URLEncoder.encode(date, "UTF-8");
        } catch (UnsupportedEncodingException e) {
			VSTLogger.e("DPostData::getAllSecureText()", e.getMessage());
        }
		// If encoding failed, Sdt stays null and the sdt parameter is left out.
		String getUrl = JSONServiceURL.BASE_URL + "/secure-texts.json?api=2"
				+ ((StringUtils.isNotEmpty(Sdt)) ? ("&sdt=" + Sdt) : "")
                + "&maxResults=" + max
                + "&firstResult=" + first;

        HttpURLConnection con = createConnection(getUrl);
		VSTLogger.d("DPostData::getAllSecureText() for:" + date + " URL:", getUrl);
        try {
            int respcode = con.getResponseCode();
            // The status is reported before the success check, so error codes are reported too.
            AppPINController.get().setResponseStatus(respcode, "DPosData::getAllSecureText");

            // Any status below 400 counts as success, including 3xx.
            if (respcode < 400) {
                InputStream is = con.getInputStream();
                String jsonString = getStringFromInputStream(is);
                JSONObject json = null;

                try {
                    // A body that does not parse is logged, and null is returned.
                    json = new JSONObject(jsonString);
                } catch (JSONException je) {
					VSTLogger.i("DPostData::getAllSecureText() new JSON:", je.getMessage());
                }

                return json;
            }

            VSTLogger.i("DPostData::getAllSecureText() unexpected:", "ResponseCode=" + respcode);
            // Only the error-status path disconnects.
            con.disconnect();
        } catch (IOException e) {
			VSTLogger.i("DPostData::getAllSecureText()", e.getMessage());
        }

        return null;
    }


    private static void showMsg(final String msg) {
        // Posting to the main looper lets this be called from a background thread, since a Toast
        // has to be shown on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(UtilityClass.getAppContext(), msg, Toast.LENGTH_LONG).show();
            }
        });

    }


    public JSONObject getDeliveredResponse() {
        // No status check is made here; HttpURLConnection's getInputStream throws for error
        // statuses, which the catch turns into a null result.
        HttpURLConnection con = createConnection(JSONServiceURL.getDeliveredURL());
        JSONObject json = null;
        try {
            InputStream is = con.getInputStream();
            String jsonString = getStringFromInputStream(is);

            try {
                json = new JSONObject(jsonString);
            } catch (JSONException je) {
				VSTLogger.e(getClass().getSimpleName(), je.getMessage());
            }
        } catch (Exception e) {
			VSTLogger.e(getClass().getSimpleName(), e.getMessage());
        }

        return json;
    }

    /**
     * openConnection sends nothing yet; the request goes out at the first getResponseCode or
     * getInputStream call. Returns null if the URL is malformed or opening fails.
     */
    private static HttpURLConnection createConnection(String urlString) {
        HttpURLConnection con = null;
        try {
            URL url = new URL(urlString);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setRequestProperty("x-prana-version", "3");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");

            // The token is read on every request, so a changed token applies from the next call.
            con.setRequestProperty("x-prana-token", VSTPrefMgr.getToken());
        } catch (IOException e) {
			VSTLogger.e("DPostData::createConnection()", e.getMessage());
        }

        return con;
    }

    /**
     * readLine drops line breaks, so lines are joined without separators, which JSON parsing
     * tolerates. Bytes are decoded with the platform default charset. On a read error, the text
     * read so far is returned. Closing the reader also closes the stream.
     */
    private static String getStringFromInputStream(InputStream is) {
        BufferedReader br = null;
        String line;
        StringBuffer response = new StringBuffer();
        try {
            br = new BufferedReader(new InputStreamReader(is));

            while ((line = br.readLine()) != null) {
                response.append(line);
            }

        } catch (Exception e) {
			VSTLogger.e("DPostData::getStringFromInpoutStream()", e.getMessage());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
					VSTLogger.e("DPostData::getStrFromInpName()", e.getMessage());
                }
            }
        }

        String responseString = response.toString();
        return responseString;
    }

    public static JSONObject getSecureTextDetails(String id) {
		// The id is appended to the URL as given.
		String getUrl = JSONServiceURL.BASE_URL + "/secure-text?id=" + id;
        // connect for input stream
        HttpURLConnection con = createConnection(getUrl);
        VSTLogger.i("DPostData", "::getSecureTextDetails() id=" + id);
        try {
            int respcode = con.getResponseCode();
            AppPINController.get().setResponseStatus(respcode, "DPostData::getSecureTextDetails");

            // Same handling as the paged fetch: a status below 400 is parsed, and an error status
            // or IOException gives null.
            if (respcode < 400) {
                InputStream is = con.getInputStream();
                String jsonString = getStringFromInputStream(is);
                JSONObject json = null;

                try {
                    json = new JSONObject(jsonString);
                } catch (JSONException je) {
					VSTLogger.i("DPostData::getSecureTextDetails() new JSON:", je.getMessage());
                }

                return json;
            }

			VSTLogger.i("DPostData::getSecureTextDetails() unexpected:", "ResponseCode=" + respcode);
            con.disconnect();
        } catch (IOException e) {
			VSTLogger.i("DPostData::getSecureTextDetails()", e.getMessage());
        }

        return null;
    }

}
