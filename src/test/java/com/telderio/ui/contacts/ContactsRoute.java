package com.telderio.ui.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telderio.AppTest;
import com.telderio.UserDetailActivity;
import com.telderio.ui.components.DashboardFooter;
import com.telderio.wrapper.SearchResponseGeneral;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * The way a user reaches the contacts: log in, put a finger on the footer's Contacts button, tap a
 * row for its profile. The screens start each other through the application (VSTActivityMgr's top
 * screen), so started intents are read from the application; the first-use overlay and the
 * permission requests that open on the way are passed over.
 */
public final class ContactsRoute {

	private ContactsRoute() {
	}

	/** Runs the main looper for about the given time, letting the app's threads answer. */
	public static void idle(long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	/** The next intent the app starts whose component or action is the given name, or null. */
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

	/** Logs in and opens the Contacts tab from the home screen's footer. */
	public static ContactsTabActivity contactsTab(String user, String pin) throws Exception {
		Activity home = AppTest.logIn(user, pin);
		idle(1000);
		View contacts = footer(home.getWindow().getDecorView()).findViewById(DashboardFooter.FOOTER_BTN_CONTACTS);
		long now = SystemClock.uptimeMillis();
		contacts.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		ContactsTabActivity tab = (ContactsTabActivity) AppTest.open(started(ContactsTabActivity.class.getName(), 10000));
		idle(2000);
		return tab;
	}

	private static DashboardFooter footer(View view) {
		if (view instanceof DashboardFooter) {
			return (DashboardFooter) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			DashboardFooter found = footer(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The names a contacts list shows, top to bottom. */
	public static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			names.add(((SearchResponseGeneral) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	/** Taps the row of a contacts list that shows the name, and returns the profile it opens. */
	public static UserDetailActivity profile(ListView list, String name) throws Exception {
		int row = names(list).indexOf(name);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		UserDetailActivity profile = (UserDetailActivity) AppTest.open(started(UserDetailActivity.class.getName(), 5000));
		idle(2000);
		return profile;
	}
}
