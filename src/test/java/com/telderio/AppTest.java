package com.telderio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.telderio.ui.common.OverlayActivity;
import com.telderio.ui.components.AppLevelPinView;
import com.telderio.ui.components.DashboardFooter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/**
 * Base of the tests and the start command: Robolectric hosts the app, and the stand-in back end is
 * started once per test JVM, on a free port of this machine, before the app is created; the app finds
 * it through the {@code telderio.server} setting that {@code Utils.setSelectedServer} reads. The
 * static methods act as a user does (open a screen, type a login, log in) or do the host's part the
 * tests share: run the main looper, wait for a started screen, find a view, drop the network, reset
 * the app's singletons, destroy finished screens.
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
			// A help overlay here comes from an earlier test's download, still running in this JVM.
			if (next != null && !next.getComponent().getClassName().equals(PinscreenActivity.class.getName())
					&& !next.getComponent().getClassName().equals(OverlayActivity.class.getName())) {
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

	/** Runs the main looper for about the given time, advancing its clock, and lets the app's threads answer meanwhile. */
	public static void idle(long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	/** Runs the main looper for a while, without advancing its clock, so loaders and server calls on other threads finish. */
	public static void settle(long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(100)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs the main looper, letting the loaders' threads answer, until done holds or 10 s pass. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		waitFor(10000, done);
	}

	/** Runs the main looper, letting the loaders' threads answer, until done holds or ms pass. */
	public static void waitFor(long ms, BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of a screen's TextView. */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The text of a TextView in a view tree. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The first view in a view tree showing exactly this text, or null. */
	public static View withText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Whether the app's image loader holds a picture from this address, waiting up to 10 s for it. */
	public static boolean pictureLoaded(String url) throws InterruptedException {
		BooleanSupplier held = () -> ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(key -> key.startsWith(url + "_"));
		waitFor(held);
		return held.getAsBoolean();
	}

	/** The dashboard footer in a view tree (the tab screens show it), or null. */
	public static DashboardFooter footer(View view) {
		if (view instanceof DashboardFooter) {
			return (DashboardFooter) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				DashboardFooter found = footer(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Puts a finger on a footer button of a tab screen, as the footer reacts on touch down. */
	public static void touchFooter(Activity tab, int button) {
		View view = footer(tab.getWindow().getDecorView()).findViewById(button);
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	/**
	 * The next intent the app starts (from any screen or the application, as VSTActivityMgr's top
	 * screen and AppPINController do) whose component class or action is the given name; other
	 * intents, such as the first-use overlay or permission requests, are passed over. Null when none
	 * comes in time.
	 */
	public static Intent started(String name, long waitMillis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + waitMillis; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null) {
				Thread.sleep(100);
			} else if (name.equals(next.getAction())
					|| (next.getComponent() != null && next.getComponent().getClassName().equals(name))) {
				return next;
			}
		}
		return null;
	}

	/** The next screen of the given class that the app starts, as {@link #started(String, long)}; null when none comes in time. */
	public static Intent started(Class<?> screen, long waitMillis) throws InterruptedException {
		return started(screen.getName(), waitMillis);
	}

	/** Takes every network of the device down. */
	public static void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					info.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
		}
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/**
	 * The app's singletons outlive a test in this JVM: StartupMgr keeps the last test's preferences
	 * (mode 22, which closes the PIN screen), VSTActivityMgr the last test's top screen (from which the
	 * next screens are started), DBHelper the last test's database file, AppPINController an
	 * expired-token flag, VSTNotificationMgr a running CometD. Drop them, as a new process would.
	 */
	public static void freshProcess() throws Exception {
		for (Class<?> manager : new Class<?>[] { com.telderio.ui.managers.StartupMgr.class,
				com.telderio.ui.managers.VSTActivityMgr.class }) {
			java.lang.reflect.Field instance = manager.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		java.lang.reflect.Field helper = com.telderio.util.DBHelper.class.getDeclaredField("eventsData");
		helper.setAccessible(true);
		helper.set(null, null);
		java.lang.reflect.Field expired = com.telderio.ui.controllers.AppPINController.class.getDeclaredField("isTokenExpired");
		expired.setAccessible(true);
		expired.set(null, false);
		com.telderio.ui.managers.VSTNotificationMgr.get().setIsCometDRunning(false);
	}

	/** Destroys every finished screen (pausing and stopping it first where needed), as Android does soon after finish(). */
	public static void destroyFinished() {
		Instrumentation host = InstrumentationRegistry.getInstrumentation();
		for (Stage stage : new Stage[] { Stage.RESUMED, Stage.PAUSED, Stage.STARTED, Stage.STOPPED, Stage.CREATED }) {
			for (Activity a : new ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage))) {
				if (!a.isFinishing()) {
					continue;
				}
				if (stage == Stage.RESUMED) {
					host.callActivityOnPause(a);
				}
				if (stage != Stage.STOPPED && stage != Stage.CREATED) {
					host.callActivityOnStop(a);
				}
				host.callActivityOnDestroy(a);
			}
		}
	}
}
