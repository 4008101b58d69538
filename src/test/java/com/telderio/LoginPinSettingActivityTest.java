package com.telderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telderio.settings.ActivityPINAfterBackground;
import com.telderio.ui.components.PinDialog;
import com.telderio.ui.managers.StartupMgr;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * After the chosen time in the background (set short through Require PIN) the app asks for the
 * PIN; a wrong one is refused, the right one (checked against the stored login) returns to the
 * screen the user left.
 */
public class LoginPinSettingActivityTest extends AppTest {

	@Test
	public void inactivityLocksUntilThePinIsEntered() throws Exception {
		Activity home = logIn("alice.martin@northside.example", "1234");
		destroyFinished();
		Activity settings = ScreenSteps.openSettings(home);
		settings.findViewById(R.id.require_pin_item).performClick();
		Activity pinTime = open(started(ActivityPINAfterBackground.class, 10000));
		withText(pinTime.getWindow().getDecorView(), "Always").performClick();
		destroyFinished();

		// Longer than the chosen 2 s + 3 s, and than the 7 s the app waits after the login screen closed.
		ScreenSteps.toBackground();
		Thread.sleep(7500);
		ScreenSteps.toForeground(settings);

		Intent lock = started(LoginPinSettingActivity.class, 10000);
		for (long end = System.currentTimeMillis() + 3000; StartupMgr.get().getMode() != 11 && System.currentTimeMillis() < end; ) {
			idle(200);
		}
		assertEquals(11, StartupMgr.get().getMode());
		Activity lockScreen = open(lock);
		assertEquals(View.GONE, lockScreen.findViewById(R.id.loginFieldContainer).getVisibility());

		ScreenSteps.typePin(lockScreen, "4321");
		for (long end = System.currentTimeMillis() + 10000; !(ShadowDialog.getLatestDialog() instanceof PinDialog)
				&& System.currentTimeMillis() < end; ) {
			idle(200);
		}
		assertTrue(ScreenSteps.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(lockScreen.getString(R.string.invalid_login)));

		ScreenSteps.typePin(lockScreen, "1234");
		for (long end = System.currentTimeMillis() + 10000; !lockScreen.isFinishing() && System.currentTimeMillis() < end; ) {
			idle(200);
		}
		assertTrue(lockScreen.isFinishing());
		assertNull(started(MainActivity.class, 500));
		assertEquals(22, StartupMgr.get().getMode());
	}
}
