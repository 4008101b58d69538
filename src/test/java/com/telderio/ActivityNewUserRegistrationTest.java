/*
 * Walks a new user from the PIN screen's new-user link through the licence to the registration
 * page, then checks that Back leaves it and clears the new-user flag in StartupMgr.
 */
package com.telderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.telderio.ui.managers.StartupMgr;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A new user goes from the PIN screen through the licence to the registration page. */
public class ActivityNewUserRegistrationTest extends AppTest {

	@Test
	public void newUserReachesSignUpPage() throws Exception {
		// Drops singletons left by earlier tests in this JVM, since StartupMgr's kept preferences
		// would otherwise close the PIN screen.
		freshProcess();
		Activity pinScreen = Robolectric.buildActivity(PinscreenActivity.class).setup().get();
		pinScreen.findViewById(R.id.new_user_tv_id).performClick();
		Activity license = open(nextStarted(pinScreen, 5000));
		WebView eula = license.findViewById(R.id.terms_condition);
		// The shadow WebView only records the URL, so the page-finished callback the licence
		// screen waits for is called by hand.
		shadowOf(eula).getWebViewClient().onPageFinished(eula, shadowOf(eula).getLastLoadedUrl());
		long now = SystemClock.uptimeMillis();
		// A lone touch-down, with no release, holds Accept down.
		license.findViewById(R.id.img_hold_accept).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Intent next = Steps.nextStarted(license, ActivityNewUserRegistration.class, 10000);
		assertTrue(StartupMgr.get().isnewUserRegClicked());

		Activity registration = open(next);
		// Runs the looper without advancing its clock, so the page load can finish.
		settle(500);
		WebView signUp = registration.findViewById(R.id.new_user_reg_webview);
		assertEquals("https://webapp.example/signup?_e=1", shadowOf(signUp).getLastLoadedUrl());

		registration.onBackPressed();
		assertTrue(registration.isFinishing());
		assertFalse(StartupMgr.get().isnewUserRegClicked());
	}
}
