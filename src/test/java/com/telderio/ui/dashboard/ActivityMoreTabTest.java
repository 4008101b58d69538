/*
 * Logs Alice in and reaches the More screen through the footer. It then taps each menu label in
 * turn and checks two things: the intent the tap starts names the matching class, and the opened
 * screen is not finishing.
 */
package com.telderio.ui.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.telderio.ActivityEditProfile;
import com.telderio.AppTest;
import com.telderio.MainActivityTest;
import com.telderio.R;
import com.telderio.SettingActivity;
import com.telderio.support.SupportActivity;
import com.telderio.ui.components.DashboardFooter;

import org.junit.Test;

/** The More tab's menu opens Edit Profile, Settings and Support. */
public class ActivityMoreTabTest extends AppTest {

	@Test
	public void moreMenuOpensEditProfileSettingsAndSupport() throws Exception {
		Activity home = logIn("alice.martin@northside.example", "1234");
		// After 3 s the first-use overlay has been started; taking that intent off the queue keeps
		// it from being read as the More screen.
		idle(3000);
		shadowOf(home).getNextStartedActivity(); // the first-use overlay
		touchFooter(home, DashboardFooter.FOOTER_BTN_MORE);
		Activity more = open(nextStarted(home, 2000));
		// Empties the queue so each nextStarted below sees only the start its own tap caused.
		while (shadowOf(more).getNextStartedActivity() != null) {
			// the notification permission request of the new screen
		}

		String[] labels = {"Edit Profile", "Settings", "Support"};
		// This array runs parallel to labels: each entry is the screen its label must open.
		Class<?>[] screens = {ActivityEditProfile.class, SettingActivity.class, SupportActivity.class};
		for (int i = 0; i < labels.length; i++) {
			withText(more.getWindow().getDecorView(), labels[i]).performClick();
			Intent next = nextStarted(more, 2000);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			Activity screen = open(next);
			assertFalse(screen.isFinishing());
			if (screen instanceof ActivityEditProfile) {
				assertEquals("Alice", text(screen, R.id.first_name_tv));
			}
		}
	}
}
