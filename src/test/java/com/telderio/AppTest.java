package com.telderio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.telderio.ui.components.AppLevelPinView;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Base of the tests and the start command: Robolectric hosts the app, and the stand-in back end is
 * started once per test JVM, on a free port of this machine, before the app is created; the app finds
 * it through the {@code telderio.server} setting that {@code Utils.setSelectedServer} reads. The
 * static methods act as a user does: open a screen, type a login, log in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static StubServer server;

	@BeforeClass
	public static void startServer() {
		server();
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

	/** Builds and shows the screen an intent names, as the host does when it is started. */
	public static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Types a user name and a PIN on the PIN screen, as a user does; the fourth digit logs in. */
	public static void enterLogin(Activity pinScreen, String user, String pin) {
		((EditText) pinScreen.findViewById(R.id.txtlogin)).setText(user);
		AppLevelPinView pinView = pinScreen.findViewById(R.id.pin_cell_holder_id);
		for (char digit : pin.toCharArray()) {
			pinView.moveNext(digit);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/**
	 * Logs in from the PIN screen through the licence (its page served by the stub server, Accept
	 * held down) and the first-login battery question (answered No), and returns the home screen.
	 */
	public static Activity logIn(String user, String pin) throws Exception {
		Activity pinScreen = Robolectric.buildActivity(PinscreenActivity.class).setup().get();
		enterLogin(pinScreen, user, pin);
		Activity license = open(nextStarted(pinScreen, 10000));
		WebView eula = license.findViewById(R.id.terms_condition);
		shadowOf(eula).getWebViewClient().onPageFinished(eula, shadowOf(eula).getLastLoadedUrl());
		View accept = license.findViewById(R.id.img_hold_accept);
		long now = SystemClock.uptimeMillis();
		accept.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Intent next = null;
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next = shadowOf(license).getNextStartedActivity();
			if (next != null && !next.getComponent().getClassName().equals(PinscreenActivity.class.getName())) {
				break;
			}
		}
		Activity screen = open(next);
		if (screen instanceof com.telderio.ui.ActivityPermissions) {
			screen.findViewById(R.id.screen_permissions_no_tv).performClick();
			// The first download may open its help overlay before the home screen starts.
			Intent home;
			do {
				home = nextStarted(screen, 10000);
			} while (home != null && !home.getComponent().getClassName().equals(MainActivity.class.getName()));
			screen = open(home);
		}
		return screen;
	}
}
