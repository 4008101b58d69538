package com.telderio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import stubserver.StubServer;

/**
 * What the tests and the start command share: the stand-in back end, started once per test JVM on a
 * free port of this machine and pointed at through the {@code telderio.server} setting that
 * {@code Utils.setSelectedServer} reads; and waiting for the screen an activity opens.
 */
public final class TestApp {
	private static StubServer server;

	private TestApp() {
	}

	public static synchronized StubServer server() {
		if (server == null) {
			try {
				server = StubServer.start(Integer.getInteger("stub.port", 0));
			} catch (Exception e) {
				throw new IllegalStateException("stub server did not start", e);
			}
			System.setProperty("telderio.server", server.url());
		}
		return server;
	}

	/** Runs the main looper until the activity starts another screen, or the time is up (null). */
	public static Intent nextStarted(Activity activity, long waitMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + waitMillis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(100);
		}
		return null;
	}
}
