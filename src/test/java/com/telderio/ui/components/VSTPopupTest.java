/*
 * Opens the app's popup twice from Settings and reads it as a list of its texts: first the reset
 * question, closed with Cancel, then, offline, the logout warning. texts is the shared reader,
 * taking the popup's children in layout order.
 */
package com.telderio.ui.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telderio.AppTest;
import com.telderio.R;
import com.telderio.SettingActivityTest;
import com.telderio.Steps;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The app's popup, as Settings opens it: its title, message and buttons, and what a tap does. */
public class VSTPopupTest extends AppTest {

	/**
	 * The popup's layout is the first child of the content frame, and every child is cast to
	 * TextView, so any other kind of view would throw a ClassCastException.
	 */
	static List<String> texts(Activity popup) {
		ViewGroup content = (ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < content.getChildCount(); i++) {
			texts.add(((TextView) content.getChildAt(i)).getText().toString());
		}
		return texts;
	}

	@Test
	public void popupShowsChoicesAndCloses() throws Exception {
		// Called here rather than in a @Before method; the test still starts from a new process.
		freshProcess();
		Activity settings = SettingActivityTest.openSettings(logIn("ben.okafor@northside.example", "2345"));

		settings.findViewById(R.id.reset_support_msg_display_tv).performClick();
		Intent shown = Steps.nextStarted(settings, VSTPopup.class, 3000);
		Activity popup = open(shown);
		assertEquals("[VST, Are you sure you want to reset support messages ?, Yes, Cancel]", texts(popup).toString());
		ViewGroup content = (ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
		// Child 3 is Cancel, the fourth entry in the list asserted above.
		content.getChildAt(3).performClick();
		assertTrue(popup.isFinishing());

		// A second request opens a new popup once the first is closed; offline, logout shows a message with only OK.
		goOffline();
		settings.findViewById(R.id.relativeLogout).performClick();
		Activity offline = open(Steps.nextStarted(settings, VSTPopup.class, 3000));
		// The expected texts come from string resources, so the check follows the locale in use.
		assertEquals("[" + settings.getString(R.string.alert_WIFIdisabled_title) + ", "
				+ settings.getString(R.string.alert_logout_no_connection) + ", OK]", texts(offline).toString());
		// Lets pending work run before the test ends.
		settle(100);
	}
}
