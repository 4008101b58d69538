/*
 * Uses Robolectric's log to check two things: logging in registers the user with the crash
 * reporter exactly once and records that in preferences, and an exception escaping a plain thread
 * is logged under the Crashlytics tag.
 */
package com.telderio.service.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telderio.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Crash reports are registered once for the logged-in user, and an uncaught error is reported. */
public class VSTCrashReporterTest extends AppTest {

	/**
	 * Counts exact-match messages only, so a second registration for the same user would make this
	 * 2.
	 */
	static long logged(String message) {
		return ShadowLog.getLogsForTag("Crashlytics").stream().filter(l -> l.msg.equals(message)).count();
	}

	@Test
	public void registeredOnceAndUncaughtErrorsReported() throws Exception {
		freshProcess();
		logIn("ben.okafor@northside.example", "2345");
		settle(500);
		assertEquals(1, logged("user 1002"));
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("FCM_DETAILS", Context.MODE_PRIVATE)
				.getBoolean("FCM_CRASHLAYTICS_REGISTERED", false));

		// The exception escapes the thread to the default uncaught-exception handler. The join
		// below makes sure that handler has run before the log is read.
		Thread failing = new Thread(() -> {
			throw new IllegalStateException("lost the ward list");
		});
		failing.start();
		failing.join();
		assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream()
				.anyMatch(l -> l.throwable != null && "lost the ward list".equals(l.throwable.getMessage())));
	}
}
