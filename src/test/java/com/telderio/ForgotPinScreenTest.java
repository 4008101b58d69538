/*
 * Drives the forgot-PIN flow. The PIN screen's link opens ForgotPinScreen, whose WebView loads the
 * stub server's reset page, and the reset form is then posted over HTTP as the page would post it.
 * A wrong security answer leaves the stored PIN at 4567; the right one sets 8642 and answers with
 * a link to /a/signin. Handing that sign-in URL to the WebViewClient finishes the screen and
 * starts MainActivity with the LOGOUT extra.
 */
package com.telderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Forgot PIN opens the server's reset page; the reset there (a wrong answer is refused) sets
 * the new PIN, and leaving the reset pages for sign-in wipes the device and logs out.
 */
public class ForgotPinScreenTest extends AppTest {
	private static final String DEV = "dev.patel@riverside.example";

	/** Posts the reset form as the page's browser does and returns the page it answers. */
	private static String post(String url, String form) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		// setDoOutput turns the request into a POST with a body; the form must already be
		// URL-encoded, as with %40 for @ in the calls below.
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = http.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = http.getInputStream()) {
			// Reading the input stream sends the request; HttpURLConnection throws here for an
			// error status instead of returning a page.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void resetPinOnTheWebThenTheDeviceIsWiped() throws Exception {
		Activity pinScreen = Robolectric.buildActivity(PinscreenActivity.class).setup().get();
		pinScreen.findViewById(R.id.forgot_Pin).performClick();
		Activity forgot = open(started(ForgotPinScreen.class, 10000));
		WebView page = forgot.findViewById(R.id.forgot_pin_webview);
		String url = shadowOf(page).getLastLoadedUrl();
		assertEquals(server().url() + "/a/pin/reset", url);
		// The reset page's own URL is not overridden, so the WebView keeps it and the screen stays
		// open.
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
		assertFalse(forgot.isFinishing());

		// A post with only the username answers with the security question.
		String question = post(url, "username=dev.patel%40riverside.example");
		assertTrue(question.contains("What was the name of your first school?"));
		assertTrue(post(url, "username=dev.patel%40riverside.example&answer=Elm&pin=8642").contains("does not match"));
		assertEquals("4567", server().state().findUser(DEV).pin);
		assertTrue(post(url, "username=dev.patel%40riverside.example&answer=oakwood&pin=8642").contains("/a/signin"));
		assertEquals("8642", server().state().findUser(DEV).pin);

		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server().url() + "/a/signin");
		assertTrue(forgot.isFinishing());
		Intent logout = started(MainActivity.class, 10000);
		assertTrue(logout.getBooleanExtra("LOGOUT", false));
	}
}
