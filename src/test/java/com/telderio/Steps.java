package com.telderio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.telderio.ui.components.DashboardFooter;
import com.telderio.ui.components.VSTPopup;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Steps of the host (Android) that Robolectric leaves to the test, and a few user steps shared by
 * the tests: run a started service, end finished screens, drop the network, answer a popup.
 */
public final class Steps {
	private static final List<ServiceController<?>> running = new ArrayList<>();

	private Steps() {
	}

	/**
	 * The app's singletons outlive a test in this JVM: StartupMgr keeps the last test's preferences
	 * (mode 22, which closes the PIN screen), DBHelper the last test's database file,
	 * AppPINController an expired-token flag, VSTNotificationMgr a running CometD. Drop them, as a new process would.
	 */
	public static void freshProcess() throws Exception {
		java.lang.reflect.Field instance = com.telderio.ui.managers.StartupMgr.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		java.lang.reflect.Field helper = com.telderio.util.DBHelper.class.getDeclaredField("eventsData");
		helper.setAccessible(true);
		helper.set(null, null);
		java.lang.reflect.Field expired = com.telderio.ui.controllers.AppPINController.class.getDeclaredField("isTokenExpired");
		expired.setAccessible(true);
		expired.set(null, false);
		com.telderio.ui.managers.VSTNotificationMgr.get().setIsCometDRunning(false);
	}

	/** Runs the main looper for a while, so loaders and server calls on other threads finish. */
	public static void settle(long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(100)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The next screen of this class that the activity starts (other intents, e.g. permission requests, are passed over). */
	public static Intent nextStarted(Activity activity, Class<?> screen, long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
			Intent next = AppTest.nextStarted(activity, Math.max(1, end - System.currentTimeMillis()));
			if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
				return next;
			}
		}
		return null;
	}

	/** Taps a tab of the dashboard footer (0 home … 4 more) and returns the screen it opens. */
	public static Activity tapFooter(Activity tab, int button) throws Exception {
		View view = footer(tab.getWindow().getDecorView()).findViewById(button);
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		return AppTest.open(AppTest.nextStarted(tab, 5000));
	}

	private static View footer(View view) {
		if (view instanceof DashboardFooter) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = footer(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the popup button with this label. */
	public static void answerPopup(Activity from, String label) throws Exception {
		Intent popup = nextStarted(from, VSTPopup.class, 3000);
		ViewGroup buttons = (ViewGroup) ((ViewGroup) AppTest.open(popup).findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			if (buttons.getChildAt(i) instanceof TextView && label.contentEquals(((TextView) buttons.getChildAt(i)).getText())) {
				buttons.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no popup button " + label);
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

	/** Destroys the screens that called finish(), as the host does. */
	public static void destroyFinished() {
		for (Stage stage : new Stage[] { Stage.RESUMED, Stage.PAUSED, Stage.STOPPED, Stage.STARTED, Stage.CREATED }) {
			for (Activity a : new ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage))) {
				if (a.isFinishing()) {
					InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
				}
			}
		}
	}

	/** Pauses every screen in front, as when the user leaves the app. */
	public static void leaveApp() {
		for (Activity a : new ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED))) {
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		}
	}

	/** Runs the service the app last asked to start, as the host does; null when no such start was asked. */
	public static <T extends Service> T runStarted(Class<T> service) {
		Intent last = null;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			if (i.getComponent().getClassName().equals(service.getName())) {
				last = i;
			}
		}
		if (last == null) {
			return null;
		}
		ServiceController<T> controller = Robolectric.buildService(service, last).create().startCommand(0, 1);
		running.add(controller);
		return controller.get();
	}

	/** Ends the services run by {@link #runStarted}, as when the host ends the app's process. */
	public static void endServices() {
		for (ServiceController<?> service : running) {
			service.destroy();
		}
		running.clear();
	}

	/** Whether the app asked the host to stop this service. */
	public static boolean stopped(Class<? extends Service> service) {
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; ) {
			if (i.getComponent().getClassName().equals(service.getName())) {
				return true;
			}
		}
		return false;
	}
}
