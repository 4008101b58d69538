/*
 * Logs in once, waits for the first download to finish, then compares the database and the
 * download preferences with the stub server's state. column is the shared reader: it runs any
 * query and gathers its first column.
 */
package com.telderio.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.telderio.AppTest;
import com.telderio.util.DBHelper;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.State;

/**
 * After the first login the app downloads the directory contexts, the secure texts of the
 * last 14 days, the user's own detail and the favourites into its database.
 */
public class DLoadingDataTest extends AppTest {

	/**
	 * Reads column 0 of every row as a string; the TreeSet sorts and drops duplicates, so results
	 * compare with assertEquals whatever the row order.
	 */
	private static Set<String> column(String sql) {
		Set<String> values = new TreeSet<>();
		try (Cursor c = DBHelper.getInstance().openDatabase().rawQuery(sql, null)) {
			while (c.moveToNext()) {
				values.add(c.getString(0));
			}
		}
		return values;
	}

	@Test
	public void firstLoginDownloadsTextsGroupsDetailAndFavourites() throws Exception {
		AppTest.logIn("alice.martin@northside.example", "1234");
		SharedPreferences download = RuntimeEnvironment.getApplication().getSharedPreferences("DOWNLOAD_FIRSTTIME_CHECK", Context.MODE_PRIVATE);
		// Leaves the loop once both the date marker and contact 1002 are present, or after 20
		// seconds; a timeout is left to the assertions below to report.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
				&& !(download.contains("UPDATE_DATE") && column("select id from AllContact").contains("1002")); ) {
			idle(200);
		}

		Set<String> onServer = new TreeSet<>();
		// Collects the ids of the server's message copies owned by 1001; exactly these four must
		// appear in secureTexts.
		for (State.Copy copy : server().state().copies) {
			if (copy.owner.equals("1001")) {
				onServer.add(copy.m.uniqueId);
			}
		}
		assertEquals(4, onServer.size());
		assertEquals(onServer, column("select uniqueId from secureTexts"));
		assertEquals(4, download.getInt("TOTAL_SIZE", 0));
		assertTrue(download.contains("UPDATE_DATE"));
		assertEquals(Set.of("100", "110"), column("select groupId from OrganizationGroup"));
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("USER_DETAIL", Context.MODE_PRIVATE)
				.getString("DETAILS_PERSONAL", "").contains("Alice"));
		assertTrue(column("select id from AllContact").contains("1002"));
	}
}
