package com.telderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.ui.managers.StartupMgr;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app, killed while its PIN lock showed, starts again without a network; the PIN is
 * checked against the stored login and the home screen opens, without a call to the server.
 */
public class LoginPinSettingActivityOfflineTest extends AppTest {

	@Test
	public void storedLoginIsUnlockedOfflineWithThePin() throws Exception {
		logIn("alice.martin@northside.example", "1234");
		String token = VSTPrefMgr.getToken();
		// The stored state of an app killed while locked: its start-up mode is 11.
		StartupMgr.get().setMode(11);
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).clearAllNetworks();

		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent lock = started(LoginPinSettingActivity.class, 10000);
		assertTrue(lock.getBooleanExtra("TO_START_MAIN_ACTIVITY", false));
		Activity lockScreen = open(lock);
		ScreenSteps.typePin(lockScreen, "1234");

		Intent home = started(MainActivity.class, 10000);
		assertTrue(home.getStringExtra("DOC_DATA").contains(token));
		assertTrue(lockScreen.isFinishing());
		assertEquals(22, StartupMgr.get().getMode());
		assertEquals(token, VSTPrefMgr.getToken());
		assertEquals(0, server().state().findUser("alice.martin@northside.example").failedPins);
	}
}
