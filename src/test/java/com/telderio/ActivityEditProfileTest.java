/*
 * Holds the navigation helpers other tests reuse to reach Edit Profile, plus a test that the
 * profile form refuses bad input and then saves valid changes. openEditProfile logs in as Alice,
 * goes through the More tab to its Edit Profile row, and returns once her first name is shown.
 * next skips intents that only ask for permissions. The test checks both the stub server's stored
 * profile and the local user-detail preferences after saving.
 */
package com.telderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.ui.components.DashboardFooter;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** Editing my profile, reached from the More tab. */
public class ActivityEditProfileTest extends AppTest {

	static void type(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	/** The next screen the activity starts, past the system's permission questions. */
	public static Intent next(Activity activity) throws InterruptedException {
		// Each call waits with 5000 passed to nextStarted. An intent with no component whose
		// action ends in REQUEST_PERMISSIONS is skipped and the wait repeats, while a null result
		// ends the loop and is returned.
		Intent next = nextStarted(activity, 5000);
		while (next != null && next.getComponent() == null && next.getAction() != null
				&& next.getAction().endsWith("REQUEST_PERMISSIONS")) {
			next = nextStarted(activity, 5000);
		}
		return next;
	}

	/** Logs in as Alice, taps the More tab, then Edit Profile, and waits for her details. */
	public static Activity openEditProfile() throws Exception {
		Activity home = logIn("alice.martin@northside.example", "1234");
		waitFor(() -> home.findViewById(R.id.txtStatusUser) != null);
		long now = SystemClock.uptimeMillis();
		// The More button is reached by dispatching a raw ACTION_DOWN MotionEvent at (0, 0) rather
		// than by performClick.
		home.findViewById(9846).findViewById(DashboardFooter.FOOTER_BTN_MORE)
				.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Activity more = open(next(home));
		more.findViewById(0x462).performClick(); // the More tab's Edit Profile row
		Activity edit = open(next(more));
		// Waiting for the first name means her details have loaded, so callers can read the form
		// at once.
		waitFor(() -> text(edit, R.id.first_name_tv).equals("Alice"));
		return edit;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object value) {
		return (Map<String, Object>) value;
	}

	@Test
	public void editedDetailsAreCheckedThenSaved() throws Exception {
		Activity edit = openEditProfile();
		State.User alice = server().state().users.get("1001");
		assertEquals("Cardiologist", text(edit, R.id.job_title_et));
		assertEquals("(617) 555-0111", text(edit, R.id.cell_et));
		assertEquals("Boston", text(edit, R.id.city_et));
		// Recorded so the test can show that the refused saves sent nothing.
		long updated = alice.updated;

		type(edit, R.id.job_title_et, "Head of Cardiology");
		type(edit, R.id.city_et, "Cambridge");

		// A short cell number, then a home page that is no address, are refused before sending.
		type(edit, R.id.cell_et, "555 01");
		edit.findViewById(R.id.btnHeaderButton).performClick();
		assertEquals("Please enter a valid cell phone number", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.cell_et, "(617) 555-0199");
		type(edit, R.id.website_et, "heart center");
		edit.findViewById(R.id.btnHeaderButton).performClick();
		assertEquals("Please enter a valid home page url", ShadowToast.getTextOfLatestToast());
		assertEquals(updated, alice.updated);
		assertFalse(edit.isFinishing());

		type(edit, R.id.website_et, "https://heart.example.org");
		edit.findViewById(R.id.btnHeaderButton).performClick();
		waitFor(edit::isFinishing);
		assertTrue(edit.isFinishing());
		Map<String, Object> contact = map(alice.info.get("contact"));
		assertEquals("Head of Cardiology", alice.info.get("jobTitle"));
		assertEquals("https://heart.example.org", alice.info.get("website"));
		assertEquals("(617) 555-0199", contact.get("cellNumber"));
		assertEquals("Cambridge", map(contact.get("primaryOffice")).get("city"));
		// street1 was never edited, so this shows that saving keeps untouched office fields
		// alongside the changed city.
		assertEquals("1 Main St", map(contact.get("primaryOffice")).get("street1"));
		assertEquals("Head of Cardiology", VSTPrefMgr.getUserDetailPreferences().getString("Title", ""));
		assertEquals("Cambridge", VSTPrefMgr.getUserDetailPreferences().getString("Office_City", ""));
		assertEquals("1 Main St", VSTPrefMgr.getUserDetailPreferences().getString("Office_Street", ""));
	}
}
