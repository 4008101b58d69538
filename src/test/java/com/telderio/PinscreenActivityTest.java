/*
 * Drives the PIN screen through two mistakes and then a correct login, checking what the device
 * and the stub server keep afterwards. An empty user name is rejected with a toast. A wrong PIN
 * brings the error popup and is counted on the server. The correct PIN then opens MainActivity,
 * and the test checks the server's counter and token, the lock flag in VSTPrefMgr, and the
 * OFFLINE_DOCBEAT preferences that hold the login for later offline use.
 */
package com.telderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.telderio.core.managers.VSTPrefMgr;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Logging in with user name and PIN, after the mistakes the PIN screen checks for. */
public class PinscreenActivityTest extends AppTest {
	private static final String ALICE = "alice.martin@northside.example";

	@Test
	public void logInAfterMistakesStoresTheTokenAndTheOfflineLogin() throws Exception {
		Activity pinScreen = Robolectric.buildActivity(PinscreenActivity.class).setup().get();
		enterLogin(pinScreen, "", "1234");
		// With an empty user name only the validation toast appears, so the next popup read below
		// belongs to the wrong PIN.
		assertEquals(pinScreen.getString(R.string.login_validation_error), ShadowToast.getTextOfLatestToast());

		enterLogin(pinScreen, ALICE, "9999");
		assertTrue(ScreenSteps.readPopup(nextStarted(pinScreen, 10000)).contains("Invalid email or PIN"));
		// The wrong PIN is counted on the server; the successful login checked further down resets
		// that count to 0.
		assertEquals(1, server().state().findUser(ALICE).failedPins);

		Activity home = logIn(ALICE, "1234");

		assertEquals(MainActivity.class, home.getClass());
		assertEquals(0, server().state().findUser(ALICE).failedPins);
		String token = VSTPrefMgr.getToken();
		// The token the app stored must map, on the server, to Alice's staff id "1001".
		assertEquals("1001", server().state().userForToken(token).staffId);
		assertFalse(VSTPrefMgr.getUserAccountLocked());
		// The offline store keeps the user name, the plain PIN and the login response, which must
		// contain the same token.
		SharedPreferences offline = RuntimeEnvironment.getApplication().getSharedPreferences("OFFLINE_DOCBEAT", Context.MODE_PRIVATE);
		assertEquals(ALICE, offline.getString("USER_DOCBEAT", null));
		assertEquals("1234", offline.getString("USER_DOCBEAT_PIN", null));
		assertTrue(offline.getString("OFFLINE_DOCBEAT_LOGIN_DATA", "").contains(token));
		assertFalse(VSTPrefMgr.getTokenExpiration().isEmpty());
	}
}
