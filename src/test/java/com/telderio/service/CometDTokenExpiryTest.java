/*
 * Runs CometD for Ben while the stub server gives 30-second tokens, then waits in real time until
 * the stored expiry has passed. It then sends the app to the background and resumes the home
 * screen. Resuming must start the PIN screen. Firing the next scheduled alarm must leave CometD
 * not running and its service stopped.
 */
package com.telderio.service;

import static com.telderio.Steps.endServices;
import static com.telderio.Steps.leaveApp;
import static com.telderio.Steps.runStarted;
import static com.telderio.Steps.stopped;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;

import androidx.test.platform.app.InstrumentationRegistry;

import com.telderio.AppTest;
import com.telderio.LoginPinSettingActivity;
import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.ui.managers.VSTNotificationMgr;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Once the token has expired, coming back to the app asks for the PIN again and stops CometD. */
public class CometDTokenExpiryTest extends AppTest {

	/** The services end with the test, as they do when the host ends the app's process. */
	@After
	public void endRunningServices() {
		endServices();
	}

	@Test
	public void expiredTokenStopsCometD() throws Exception {
		// A short lifetime keeps the real-time wait below roughly half a minute.
		server().state().tokenLifetimeSeconds = 30;
		Activity home = logIn("ben.okafor@northside.example", "2345");
		destroyFinished();
		CometDService cometD = runStarted(CometDService.class);
		for (int i = 0; i < 100 && !cometD.isConnected(); i++) {
			settle(100);
		}
		// The stored expiry is read as UTC with a literal Z. A value in any other format makes
		// parse throw a ParseException.
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
		long expires = iso.parse(VSTPrefMgr.getTokenExpiration()).getTime();
		// Waits one second past expiry, settling 500 ms per round so the app's work keeps running.
		// For example, an expiry 30 s after login means looping until 31 s.
		while (System.currentTimeMillis() < expires + 1000) {
			settle(500);
		}

		leaveApp();
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
		assertNotNull(started(LoginPinSettingActivity.class, 5000));
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// Robolectric does not deliver alarms by itself, so the pending one is fired by hand. With
		// no alarm scheduled, this line throws a NullPointerException.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		settle(500);
		assertFalse(VSTNotificationMgr.get().isCometDRunning());
		assertTrue(stopped(CometDService.class));
	}
}
