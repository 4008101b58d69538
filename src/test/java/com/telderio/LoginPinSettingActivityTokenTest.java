/*
 * Checks that an expired token is renewed. The stub server issues a 20 s token at login, then goes
 * back to a day so the renewed token lasts. The test waits past the stored expiration, sends the
 * app to the background and back, and expects the PIN screen with TOKEN_EXPIRED. Typing the PIN
 * must open MainActivity with a new token that the server maps to 1001, while it no longer knows
 * the old token.
 */
package com.telderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.telderio.core.managers.VSTPrefMgr;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.Test;

/**
 * Once the token the server issued has expired, coming back to the app asks for the PIN and
 * signs in online again, then opens the home screen with the new token.
 */
public class LoginPinSettingActivityTokenTest extends AppTest {

	@Test
	public void expiredTokenIsRenewedOnline() throws Exception {
		server().state().tokenLifetimeSeconds = 20;
		Activity home = logIn("alice.martin@northside.example", "1234");
		server().state().tokenLifetimeSeconds = 24 * 3600;
		destroyFinished();
		String oldToken = VSTPrefMgr.getToken();
		// The stored expiration is parsed as UTC in the yyyy-MM-dd'T'HH:mm:ss'Z' form; the loop
		// below then waits one second past it so the token has surely expired.
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
		long expires = iso.parse(VSTPrefMgr.getTokenExpiration()).getTime();
		while (System.currentTimeMillis() < expires + 1000) {
			idle(500);
		}
		ScreenSteps.toBackground();
		ScreenSteps.toForeground(home);

		Intent lock = started(LoginPinSettingActivity.class, 10000);
		assertTrue(lock.getBooleanExtra("TOKEN_EXPIRED", false));
		Activity lockScreen = open(lock);
		ScreenSteps.typePin(lockScreen, "1234");

		assertNotNull(started(MainActivity.class, 10000));
		String newToken = VSTPrefMgr.getToken();
		assertNotEquals(oldToken, newToken);
		assertEquals("1001", server().state().userForToken(newToken).staffId);
		assertNull(server().state().userForToken(oldToken));
	}
}
