/*
 * Carla signs in with a temporary PIN. Home must start the PIN change with the after-login flag
 * and a popup explaining why, and Back must not close it. A mismatched pair of new PINs is refused
 * without changing the server. A matching pair sets the permanent PIN on the server, clears the
 * temporary flag both there and in StartupMgr, and stores the new PIN in the offline preferences.
 */
package com.telderio.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.telderio.AppTest;
import com.telderio.R;
import com.telderio.ScreenSteps;
import com.telderio.ui.components.VSTPopup;
import com.telderio.ui.managers.StartupMgr;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * A user signed in with a temporary PIN is sent from home to the PIN change, can't leave it
 * with Back, and sets a permanent PIN there (the two new PINs must match).
 */
public class PinChangeActivityTest extends AppTest {
	private static final String CARLA = "carla.reyes@northside.example";

	@Test
	public void temporaryPinMustBeChangedAfterLogin() throws Exception {
		Activity home = logIn(CARLA, "3456");
		Intent forced = started(PinChangeActivity.class, 10000);
		// This extra marks the forced change after login, as opposed to the one opened from
		// Settings; it reads false when absent.
		assertTrue(forced.getBooleanExtra("CHANGE_PIN_AFTER_LOGIN", false));
		Activity change = open(forced);
		assertTrue(ScreenSteps.readPopup(started(VSTPopup.class, 10000))
				.contains("You have a temporary PIN.\nPlease set a permanent PIN."));
		// Back is ignored on the forced change, so the screen stays open.
		change.onBackPressed();
		assertFalse(change.isFinishing());

		TextView step = change.findViewById(R.id.pin_reset_enter_pin_to_verify);
		// 3456 is the temporary PIN itself, which moves the screen to the new-PIN step.
		ScreenSteps.typeBoxes(change, "3456");
		assertEquals(change.getString(R.string.pin_reset_enter_new), step.getText().toString());
		ScreenSteps.typeBoxes(change, "7777");
		// 7777 and 7778 differ, so submit keeps the new-PIN prompt and the server still holds
		// 3456.
		ScreenSteps.typeBoxes(change, "7778");
		change.findViewById(R.id.pin_reset_btn_submit).performClick();
		assertEquals(change.getString(R.string.pin_reset_enter_new), step.getText().toString());
		assertEquals("3456", server().state().findUser(CARLA).pin);

		ScreenSteps.typeBoxes(change, "7777");
		ScreenSteps.typeBoxes(change, "7777");
		change.findViewById(R.id.pin_reset_btn_submit).performClick();
		// Waits up to ten seconds of wall time for the server change to finish the screen.
		for (long end = System.currentTimeMillis() + 10000; !change.isFinishing() && System.currentTimeMillis() < end; ) {
			idle(200);
		}

		assertTrue(change.isFinishing());
		assertEquals("7777", server().state().findUser(CARLA).pin);
		assertFalse(server().state().findUser(CARLA).pinIsTemporary);
		assertFalse(StartupMgr.get().isTmpPIN());
		// The offline preference keeps the new PIN under the user PIN key.
		assertEquals("7777", RuntimeEnvironment.getApplication().getSharedPreferences("OFFLINE_DOCBEAT", Context.MODE_PRIVATE)
				.getString("USER_DOCBEAT_PIN", null));
	}
}
