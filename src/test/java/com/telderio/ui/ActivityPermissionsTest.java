/*
 * Drives a first login through the PIN screen and the licence screen to the battery question, taps
 * Yes, then answers the system request and waits for the home screen. Robolectric runs no real
 * activity transitions, so each started intent is read from the shadow and opened by hand, and the
 * main looper is idled manually between steps. The system's answer is fed back through
 * receiveResult, and the test then checks that the home screen starts with the expected extras
 * whatever that answer was.
 */
package com.telderio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.telderio.AppTest;
import com.telderio.LicenseActivity;
import com.telderio.MainActivity;
import com.telderio.PinscreenActivity;
import com.telderio.R;
import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.ui.managers.StartupMgr;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * On the first login, after the licence, the battery question; Yes asks the system to exempt
 * the app, and whatever the system answers the home screen opens, with the question marked shown.
 */
public class ActivityPermissionsTest extends AppTest {

	@Test
	public void yesAsksTheSystemThenOpensHome() throws Exception {
		// Built through its full lifecycle so that enterLogin can type into a live PIN screen.
		Activity pinScreen = Robolectric.buildActivity(PinscreenActivity.class).setup().get();
		enterLogin(pinScreen, "alice.martin@northside.example", "1234");
		// Waits up to 10 seconds for the screen the login starts; the cast requires it to be the
		// licence screen.
		LicenseActivity license = (LicenseActivity) open(nextStarted(pinScreen, 10000));
		WebView page = license.findViewById(R.id.terms_condition);
		// The page-finished callback is invoked by hand with the last loaded address, so the
		// licence screen reacts as if its page had loaded.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		// Precondition: the flag starts false, so the later check proves that tapping Yes set it.
		assertFalse(VSTPrefMgr.hasVSTAppWhitelistScreenShown());
		long now = SystemClock.uptimeMillis();
		// Only an ACTION_DOWN reaches the hold-to-accept image; no matching up event is ever sent.
		license.findViewById(R.id.img_hold_accept).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Intent question = null;
		// Polls in 100 ms looper steps for up to 10 seconds of wall time, discarding every other
		// started screen until the permissions screen appears.
		for (long end = System.currentTimeMillis() + 10000; question == null && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(license).getNextStartedActivity();
			if (next != null && next.getComponent().getClassName().equals(ActivityPermissions.class.getName())) {
				question = next;
			}
		}
		Activity permissions = open(question);

		permissions.findViewById(R.id.screen_permissions_yes_tv).performClick();
		// Advancing the looper 1.1 seconds lets any work the click posted with a delay run before
		// the request is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

		ShadowActivity.IntentForResult request = shadowOf(permissions).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.intent.getAction());
		assertEquals("package:com.telderio", request.intent.getDataString());
		assertTrue(VSTPrefMgr.hasVSTAppWhitelistScreenShown());
		// RESULT_CANCELED plays a refusal, and the home screen must open even so.
		shadowOf(permissions).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		Intent home = started(MainActivity.class, 10000);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// Each default is the opposite of the expected value, so a missing extra fails the
		// assertion.
		assertFalse(home.getBooleanExtra("IGNORE_BATTERY_OPTIMIZATION", true));
		assertTrue(home.getBooleanExtra("LOAD_MSGS", false));
		assertEquals(22, StartupMgr.get().getMode());
		assertTrue(permissions.isFinishing());
	}
}
