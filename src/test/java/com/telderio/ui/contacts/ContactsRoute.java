package com.telderio.ui.contacts;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.telderio.AppTest;
import com.telderio.UserDetailActivity;
import com.telderio.ui.components.DashboardFooter;
import com.telderio.wrapper.SearchResponseGeneral;

import java.util.ArrayList;
import java.util.List;

/**
 * The way a user reaches the contacts: log in, put a finger on the footer's Contacts button, tap a
 * row for its profile. The screens start each other through the application (VSTActivityMgr's top
 * screen), so started intents are read from the application; the first-use overlay and the
 * permission requests that open on the way are passed over.
 */
public final class ContactsRoute {

	private ContactsRoute() {
	}

	/** Logs in and opens the Contacts tab from the home screen's footer. */
	public static ContactsTabActivity contactsTab(String user, String pin) throws Exception {
		Activity home = AppTest.logIn(user, pin);
		AppTest.idle(1000);
		View contacts = AppTest.footer(home.getWindow().getDecorView()).findViewById(DashboardFooter.FOOTER_BTN_CONTACTS);
		long now = SystemClock.uptimeMillis();
		contacts.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		ContactsTabActivity tab = (ContactsTabActivity) AppTest.open(AppTest.started(ContactsTabActivity.class.getName(), 10000));
		AppTest.idle(2000);
		return tab;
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
		UserDetailActivity profile = (UserDetailActivity) AppTest.open(AppTest.started(UserDetailActivity.class.getName(), 5000));
		AppTest.idle(2000);
		return profile;
	}
}
