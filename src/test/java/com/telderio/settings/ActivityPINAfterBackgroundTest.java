/*
 * Opens Settings as Alice, taps Require PIN, and picks "5 Minutes" on the times screen.
 * Robolectric does not pass results between activities, so the finished screen's result is handed
 * to Settings by hand. The choice must then be stored on the device in seconds, stored in the stub
 * server's preferences, and shown in the Settings row.
 */
package com.telderio.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.telderio.AppTest;
import com.telderio.R;
import com.telderio.ScreenSteps;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Settings, Require PIN: the chosen time is shown checked, saved on the device and on the
 * server, and shown in the Settings row.
 */
public class ActivityPINAfterBackgroundTest extends AppTest {

	@Test
	public void chosenTimeIsSavedHereAndOnTheServer() throws Exception {
		Activity settings = ScreenSteps.openSettings(logIn("alice.martin@northside.example", "1234"));
		settings.findViewById(R.id.require_pin_item).performClick();
		Intent request = started(ActivityPINAfterBackground.class, 10000);
		Activity times = open(request);
		assertTrue(ScreenSteps.texts(times.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("24 Hours", "30 Seconds", "Always")));

		// A click on a time finishes the times screen at once; no confirm step is needed.
		withText(times.getWindow().getDecorView(), "5 Minutes").performClick();
		assertTrue(times.isFinishing());
		// Delivers the result code and intent to Settings as onActivityResult would, matched by
		// the same request intent that started the times screen.
		shadowOf(settings).receiveResult(request, shadowOf(times).getResultCode(), shadowOf(times).getResultIntent());
		idle(2000);

		// Stored in seconds: 5 minutes × 60 = 300.
		assertEquals("300", RuntimeEnvironment.getApplication().getSharedPreferences("CLIENT_SETTINGS", Context.MODE_PRIVATE)
				.getString("RequirePinAfterBackground", null));
		String onServer = null;
		// If the server held several entries of this type, the last one in the list would be the
		// one compared.
		for (Map<String, Object> p : server().state().findUser("alice.martin@northside.example").preferences) {
			if ("RequirePinAfterBackground".equals(p.get("preferenceTypeName"))) {
				onServer = String.valueOf(p.get("value"));
			}
		}
		assertEquals("300", onServer);
		assertEquals("5 Minutes", ((TextView) settings.findViewById(R.id.require_pin_item)
				.findViewById(R.id.settings_item_three_views_value_tv)).getText().toString());
	}
}
