package com.telderio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.telderio.ui.components.AppLevelPinView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Steps the login, PIN and settings tests share, beside {@link AppTest}'s: the host's part that
 * Robolectric leaves out (the app goes to the background and comes back) and what a user reads or
 * taps on a screen.
 */
public final class ScreenSteps {

	private ScreenSteps() {
	}

	/** Sends the app to the background: every shown screen is paused and stopped. */
	public static void toBackground() {
		Instrumentation host = InstrumentationRegistry.getInstrumentation();
		for (Activity a : new ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED))) {
			host.callActivityOnPause(a);
			host.callActivityOnStop(a);
		}
	}

	/** Brings a stopped screen back to the front. */
	public static void toForeground(Activity screen) {
		Instrumentation host = InstrumentationRegistry.getInstrumentation();
		host.callActivityOnRestart(screen);
		host.callActivityOnStart(screen);
		host.callActivityOnResume(screen);
	}

	/** Every text shown in a view tree, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Opens the popup an intent names, reads its texts and closes it with its button. */
	public static List<String> readPopup(Intent popup) throws ClassNotFoundException {
		Activity shown = AppTest.open(popup);
		List<String> texts = texts(shown.getWindow().getDecorView());
		AppTest.withText(shown.getWindow().getDecorView(), "OK").performClick();
		return texts;
	}

	/** Types four digits into the PIN cells of a PIN screen, as a user does. */
	public static void typePin(Activity pinScreen, String pin) {
		AppLevelPinView cells = pinScreen.findViewById(R.id.pin_cell_holder_id);
		for (char digit : pin.toCharArray()) {
			cells.moveNext(digit);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** Types four digits into the four boxes of the change-PIN screen. */
	public static void typeBoxes(Activity screen, String pin) {
		int[] boxes = { R.id.txtpin1, R.id.txtpin2, R.id.txtpin3, R.id.txtpin4 };
		for (int i = 0; i < boxes.length; i++) {
			((EditText) screen.findViewById(boxes[i])).setText(pin.substring(i, i + 1));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** From the home screen: the More tab in the footer (it reacts on touch down), then its Settings entry. */
	public static Activity openSettings(Activity home) throws Exception {
		AppTest.touchFooter(home, com.telderio.ui.components.DashboardFooter.FOOTER_BTN_MORE);
		Activity more = AppTest.open(AppTest.started(com.telderio.ui.dashboard.ActivityMoreTab.class, 10000));
		AppTest.withText(more.getWindow().getDecorView(), "Settings").performClick();
		return AppTest.open(AppTest.started(SettingActivity.class, 10000));
	}
}
