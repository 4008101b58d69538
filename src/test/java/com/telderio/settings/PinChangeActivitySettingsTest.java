/*
 * Changes Ben's PIN from Settings on the box-entry screen. A wrong current PIN keeps the first
 * step, and the right one moves on to entering a new PIN. A new PIN equal to the current one is
 * refused; a different one is accepted. Once the screen finishes, the stub server holds the new
 * PIN and the app holds a new token that maps back to Ben's staff id.
 */
package com.telderio.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.telderio.AppTest;
import com.telderio.R;
import com.telderio.ScreenSteps;
import com.telderio.core.managers.VSTPrefMgr;

import org.junit.Test;

/**
 * Settings, Change PIN: the current PIN is checked first, the new one may not equal it; once
 * changed on the server the app signs in again with it and keeps the new token.
 */
public class PinChangeActivitySettingsTest extends AppTest {
	private static final String BEN = "ben.okafor@northside.example";

	@Test
	public void changePinFromSettings() throws Exception {
		Activity home = logIn(BEN, "2345");
		// Kept so the test can prove that signing in again replaced the token.
		String oldToken = VSTPrefMgr.getToken();
		Activity settings = ScreenSteps.openSettings(home);
		settings.findViewById(R.id.setting_account_change_pin).performClick();
		Activity change = open(started(PinChangeActivity.class, 10000));
		TextView step = change.findViewById(R.id.pin_reset_enter_pin_to_verify);

		// 5432 is not Ben's PIN, so the prompt stays on the current-PIN step.
		ScreenSteps.typeBoxes(change, "5432");
		assertEquals(change.getString(R.string.pin_old), step.getText().toString());
		// The first entry is the correct current PIN. The next two set 2345 as the new PIN, equal
		// to the current one, so submit is refused and the new-PIN prompt stays.
		ScreenSteps.typeBoxes(change, "2345");
		ScreenSteps.typeBoxes(change, "2345");
		ScreenSteps.typeBoxes(change, "2345");
		change.findViewById(R.id.pin_reset_btn_submit).performClick();
		assertEquals(change.getString(R.string.pin_reset_enter_new), step.getText().toString());

		ScreenSteps.typeBoxes(change, "8080");
		ScreenSteps.typeBoxes(change, "8080");
		change.findViewById(R.id.pin_reset_btn_submit).performClick();
		// Polls for up to ten seconds of wall time, idling 200 ms per round, since the screen only
		// finishes after the server change and the new sign-in.
		for (long end = System.currentTimeMillis() + 10000; !change.isFinishing() && System.currentTimeMillis() < end; ) {
			idle(200);
		}

		assertTrue(change.isFinishing());
		assertEquals("8080", server().state().findUser(BEN).pin);
		String newToken = VSTPrefMgr.getToken();
		assertNotEquals(oldToken, newToken);
		assertEquals("1002", server().state().userForToken(newToken).staffId);
	}
}
