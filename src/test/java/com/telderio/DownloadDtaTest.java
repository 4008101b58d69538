/*
 * Checks that texts queued on the stub server while the app is stopped reach the local secureTexts
 * table when the app starts again with a stored login. The test logs in and settles, has another
 * user send 180 texts to 1002, then starts a fresh process through SplashActivity, which must
 * reach MainActivity and run DownloadDta. The @After hook ends started services so later tests do
 * not inherit them.
 */
package com.telderio;

import static com.telderio.Steps.endServices;
import static com.telderio.Steps.runStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.database.Cursor;

import com.telderio.util.DBHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.State;

/** The message history download that the start screen runs when the app comes back with a stored login. */
public class DownloadDtaTest extends AppTest {

	@After
	public void endRunningServices() {
		endServices();
	}

	/**
	 * Returns the first column of the first row, or 0 when the query yields no rows; here it reads
	 * single-value counts.
	 */
	static int count(String sql) {
		try (Cursor c = DBHelper.getInstance().openDatabase().rawQuery(sql, null)) {
			return c.moveToFirst() ? c.getInt(0) : 0;
		}
	}

	/** 180 texts sent while the app was closed: the first 50, then two chunks of 100, are all stored. */
	@Test
	public void downloadsTextsSentWhileAway() throws Exception {
		logIn("ben.okafor@northside.example", "2345");
		settle(1500);
		State.User alice = server().state().findUser("alice.martin@northside.example");
		for (int i = 0; i < 180; i++) {
			Map<String, Object> body = new LinkedHashMap<>();
			body.put("from", alice.staffId);
			body.put("to", "1002");
			body.put("message", "Night shift note " + i);
			server().state().send(alice, body);
		}

		freshProcess();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertNotNull(Steps.nextStarted(splash, MainActivity.class, 10000));
		assertNotNull(runStarted(DownloadDta.class));
		// The download runs in the background, so this polls up to 100 times at 200 ms (about 20
		// s) and stops early once all 180 distinct texts are stored.
		for (int i = 0; i < 100 && count("SELECT count(DISTINCT message) FROM secureTexts WHERE message LIKE 'Night shift note %'") < 180; i++) {
			settle(200);
		}
		assertEquals(180, count("SELECT count(DISTINCT message) FROM secureTexts WHERE message LIKE 'Night shift note %'"));
	}
}
