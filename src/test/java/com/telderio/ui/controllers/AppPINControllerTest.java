/*
 * Logs Alice in, waits for her texts to sync, plants a voicemail file and has the stub server
 * request a wipe. Once the app starts its main screen again, the test checks the tables, two
 * preference files, the file, the startup mode, the server's wipe flag and the old token. The
 * count helper reports a missing table as -1, so a dropped table is told apart from an emptied
 * one.
 */
package com.telderio.ui.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;

import com.telderio.AppTest;
import com.telderio.MainActivity;
import com.telderio.ScreenSteps;
import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.ui.managers.StartupMgr;
import com.telderio.util.DBHelper;

import java.io.File;
import java.nio.file.Files;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * A remote wipe requested on the server reaches the app on its next call (HTTP 425): the
 * local tables, preferences and saved voicemails are gone and the app logs out.
 */
public class AppPINControllerTest extends AppTest {

	private static int count(String table) {
		SQLiteDatabase db = DBHelper.getInstance().openDatabase();
		// A name absent from sqlite_master returns -1 at once, because counting the rows of a
		// dropped table would throw instead.
		try (Cursor c = db.rawQuery("select count(*) from sqlite_master where name = ?", new String[] { table })) {
			c.moveToFirst();
			if (c.getInt(0) == 0) {
				return -1;
			}
		}
		// The table name is concatenated because an SQL parameter cannot name a table.
		try (Cursor c = db.rawQuery("select count(*) from " + table, null)) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}

	@Test
	public void remoteWipeClearsTheDeviceAndLogsOut() throws Exception {
		Activity home = logIn("alice.martin@northside.example", "1234");
		// Polls every 200 ms for up to 15 s until four texts are stored, so a later -1 shows a
		// drop and not a sync that never ran.
		for (long end = System.currentTimeMillis() + 15000; count("secureTexts") < 4 && System.currentTimeMillis() < end; ) {
			idle(200);
		}
		assertEquals(4, count("secureTexts"));
		String token = VSTPrefMgr.getToken();

		File voicemail = new File(Environment.getExternalStorageDirectory(), "docBeatAudio/docBeat_v1001");
		voicemail.getParentFile().mkdirs();
		Files.write(voicemail.toPath(), new byte[] { 1, 2, 3 });

		server().state().requestWipe("alice.martin@northside.example");
		// Opening Settings makes a server call, and that call carries the wipe.
		ScreenSteps.openSettings(home);

		// Waits up to 10 s for the app to start MainActivity again.
		Intent logout = started(MainActivity.class, 10000);
		assertTrue(logout.getBooleanExtra("LOGOUT", false));
		assertEquals(-1, count("secureTexts"));
		assertEquals(-1, count("OrganizationGroup"));
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(app.getSharedPreferences("OFFLINE_DOCBEAT", Context.MODE_PRIVATE).getAll().isEmpty());
		assertTrue(app.getSharedPreferences("USER_DETAIL", Context.MODE_PRIVATE).getAll().isEmpty());
		assertFalse(voicemail.exists());
		assertEquals(11, StartupMgr.get().getMode());
		assertFalse(server().state().findUser("alice.martin@northside.example").wipe);
		assertNull(server().state().userForToken(token));
	}
}
