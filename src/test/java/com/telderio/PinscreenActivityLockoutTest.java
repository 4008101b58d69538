package com.telderio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.TextUtils;

import com.telderio.core.managers.VSTPrefMgr;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Failed logins: four wrong PINs say "Invalid email or PIN"; the fifth locks the account on the
 * server (HTTP 423), which the PIN screen tells apart and remembers; the right PIN then no longer
 * gets in.
 */
public class PinscreenActivityLockoutTest extends AppTest {
	private static final String DEV = "dev.patel@riverside.example";

	@Test
	public void fifthWrongPinLocksTheAccount() throws Exception {
		Activity pinScreen = Robolectric.buildActivity(PinscreenActivity.class).setup().get();
		String fiveAttempts = pinScreen.getString(R.string.screen_login_five_attempts_error_msg);
		for (int attempt = 1; attempt <= 4; attempt++) {
			enterLogin(pinScreen, DEV, "000" + attempt);
			List<String> popup = ScreenSteps.readPopup(nextStarted(pinScreen, 10000));
			assertTrue(popup.contains("Invalid email or PIN"));
		}
		assertFalse(VSTPrefMgr.getUserAccountLocked());

		enterLogin(pinScreen, DEV, "0005");
		assertTrue(ScreenSteps.readPopup(nextStarted(pinScreen, 10000)).contains(fiveAttempts));
		assertTrue(server().state().findUser(DEV).locked);
		assertTrue(VSTPrefMgr.getUserAccountLocked());

		enterLogin(pinScreen, DEV, "4567");
		assertTrue(ScreenSteps.readPopup(nextStarted(pinScreen, 10000)).contains(fiveAttempts));
		assertTrue(TextUtils.isEmpty(VSTPrefMgr.getToken()));
	}
}
