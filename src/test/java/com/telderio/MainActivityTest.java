/*
 * Logs in and checks that the dashboard shows the user's title and name, phone, organisation,
 * specialities and status, and that the profile image path is stored in preferences. It then
 * checks that the voicemail ids stored in the VoiceMessage table equal the set the stub server
 * holds for owner 1001.
 */
package com.telderio;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.Cursor;

import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.util.DBHelper;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

import stubserver.State;

/** The home dashboard after login. */
public class MainActivityTest extends AppTest {

	@Test
	public void homeShowsOwnDetailsAndStoresVoicemailsFromServer() throws Exception {
		Activity home = logIn("alice.martin@northside.example", "1234");
		idle(6000); // the organisations are shown again 5 s after login

		assertEquals("Cardiologist Alice Martin, MD", text(home, R.id.txtHeaderName));
		assertEquals("(617) 555-0101", text(home, R.id.txtStatus));
		assertEquals("Northside General Hospital", text(home, R.id.txtOrganizationGroups));
		assertEquals("Cardiology, Interventional Cardiology", text(home, R.id.txtSpecilityDash));
		assertEquals("In clinic until 5pm", text(home, R.id.txtStatusUser));
		assertEquals("/images/staff/1001.png", VSTPrefMgr.getUserDetailPreferences().getString("ImageURL", ""));

		// Both sides are TreeSets, so neither order nor duplicate ids affect the comparison.
		Set<String> onServer = new TreeSet<>(), stored = new TreeSet<>();
		for (State.Voicemail v : server().state().voicemails.values()) {
			// Only voicemails owned by 1001, the staff id of the logged-in user, are expected on
			// the device.
			if (v.owner.equals("1001")) {
				onServer.add(v.id);
			}
		}
		try (Cursor c = DBHelper.getInstance().openDatabase().rawQuery("SELECT messageId FROM VoiceMessage", null)) {
			while (c.moveToNext()) {
				stored.add(c.getString(0));
			}
		}
		assertEquals(onServer, stored);
	}
}
