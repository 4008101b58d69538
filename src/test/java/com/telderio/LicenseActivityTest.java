/*
 * Covers the licence screen shown after a PIN login. Its WebView loads a page under /vst/ on the
 * stub server, and Accept stays disabled until the WebViewClient reports the page finished. Cancel
 * logs out, which is checked in steps: MainActivity starts with LOGOUT, start-up mode becomes 11,
 * the first-time preferences are emptied, and tearing MainActivity down kills the process.
 */
package com.telderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.telderio.ui.managers.StartupMgr;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/**
 * After the PIN login the licence page comes from the stub server; Accept works only once it
 * has loaded; Cancel logs out (the first-login flag is cleared and the process ends).
 */
public class LicenseActivityTest extends AppTest {

	@Test
	public void licenceComesFromTheServerAndCancelLogsOut() throws Exception {
		Activity pinScreen = Robolectric.buildActivity(PinscreenActivity.class).setup().get();
		enterLogin(pinScreen, "ben.okafor@northside.example", "2345");
		Activity license = open(nextStarted(pinScreen, 10000));

		WebView page = license.findViewById(R.id.terms_condition);
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.startsWith(server().url() + "/vst/"));
		// The same URL is fetched directly to confirm the server serves the agreement, since the
		// shadow WebView loads nothing.
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, http.getResponseCode());
		try (InputStream in = http.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("End-User License Agreement"));
		}
		View accept = license.findViewById(R.id.img_hold_accept);
		assertFalse(accept.isEnabled());
		// Calling onPageFinished by hand plays the part of the page load completing, and that is
		// what enables Accept.
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		assertTrue(accept.isEnabled());
		// The first-time preferences hold entries before Cancel, so the later isEmpty check shows
		// that Cancel cleared them.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_FIRSTTIME_CHECK", 0).getAll().isEmpty());

		license.findViewById(R.id.screen_register_cancel_btn).performClick();

		Intent logout = started(MainActivity.class, 10000);
		assertEquals(MainActivity.class.getName(), logout.getComponent().getClassName());
		assertTrue(logout.getBooleanExtra("LOGOUT", false));
		assertEquals(11, StartupMgr.get().getMode());
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_FIRSTTIME_CHECK", 0).getAll().isEmpty());
		// The kill is checked after MainActivity, started with the logout intent, runs through
		// pause, stop and destroy.
		Robolectric.buildActivity(MainActivity.class, logout).setup().pause().stop().destroy();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
