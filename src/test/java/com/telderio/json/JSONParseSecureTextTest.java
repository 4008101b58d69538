/*
 * Logs in to the stub server over plain HTTP and downloads the first page of up to 50 secure
 * texts. It removes the attachments key from every text whose attachment array is empty, then
 * hands the page to the app's database writer. Every item must then be a row in secureTexts.
 */
package com.telderio.json;

import static org.junit.Assert.assertEquals;

import com.telderio.AppTest;
import com.telderio.util.DBHelper;
import com.telderio.util.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Parsing the first download: a page of secure texts where a text without files carries no "attachments" key
 * at all is still stored whole (SecureText's attachment list can't hold the null it once got).
 */
public class JSONParseSecureTextTest extends AppTest {

	private static JSONObject get(String path, String token) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(server().url() + path).openConnection();
		if (token != null) {
			// The token from authentication goes in this header; the login request itself passes
			// null and sends none.
			http.setRequestProperty("x-prana-token", token);
		}
		try (InputStream in = http.getInputStream()) {
			// The whole body is read as UTF-8 and parsed as a single JSON object.
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Test
	public void textsWithoutAttachmentKeyAreStored() throws Exception {
		String token = get("/security/authenticate?username=ben.okafor%40northside.example&pin=2345", null)
				.getJSONObject("response").getString("token");
		JSONObject page = get("/secure-texts.json?api=2&maxResults=50&firstResult=0", token);
		JSONArray items = page.getJSONObject("texts").getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONArray files = items.getJSONObject(i).optJSONArray("attachments");
			// Only empty arrays are dropped, so texts that have files keep them and the page mixes
			// both shapes.
			if (files != null && files.length() == 0) {
				items.getJSONObject(i).remove("attachments");
			}
		}

		Utils.WriteDataToDB(page, RuntimeEnvironment.getApplication());

		try (Cursor c = DBHelper.getInstance().openDatabase().rawQuery("select count(*) from secureTexts", null)) {
			c.moveToFirst();
			// Comparing counts checks that every item was written, not what each row holds.
			assertEquals(items.length(), c.getInt(0));
		}
	}
}
