package com.telderio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.telderio.ui.components.VSTPopup;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Steps of the host (Android) that Robolectric leaves to the test, and a few user steps shared by
 * the tests, beside {@link AppTest}'s: run a started service, leave the app, answer a popup.
 */
public final class Steps {
	private static final List<ServiceController<?>> running = new ArrayList<>();

	private Steps() {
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
		AppTest.touchFooter(tab, button);
		return AppTest.open(AppTest.nextStarted(tab, 5000));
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
