package com.telderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telderio.ui.components.DashboardFooter;
import com.telderio.ui.dashboard.ActivityMoreTab;

import stubserver.State;

import org.junit.Test;

/** Switching tabs from the dashboard footer, with the unread bubbles. */
public class MasterMenuScreenActivityTest extends AppTest {

	/** The number in a bubble of the footer (the holder's text view). */
	private static String bubble(Activity tab, int holderId) {
		ViewGroup holder = tab.findViewById(holderId);
		for (int i = 0; i < holder.getChildCount(); i++) {
			if (holder.getChildAt(i) instanceof TextView) {
				return holder.getVisibility() == View.VISIBLE ? ((TextView) holder.getChildAt(i)).getText().toString() : "";
			}
		}
		return null;
	}

	@Test
	public void footerSwitchesTabsAndShowsUnreadVoicemails() throws Exception {
		server().state().leaveVoicemail("1001", "1002", 15);
		Activity home = logIn("alice.martin@northside.example", "1234");
		idle(3000);
		shadowOf(home).getNextStartedActivity(); // the first-use overlay
		int unread = 0;
		for (State.Voicemail v : server().state().voicemails.values()) {
			if (v.owner.equals("1001") && v.opened == 0) {
				unread++;
			}
		}

		touchFooter(home, DashboardFooter.FOOTER_BTN_MORE);
		Intent next = nextStarted(home, 2000);
		assertEquals(ActivityMoreTab.class.getName(), next.getComponent().getClassName());
		Activity more = open(next);
		assertEquals(String.valueOf(unread), bubble(more, R.id.bubble_call_holder));
		// Home's label and the selected tab's stand under their icons, not beneath them.
		for (int tab : new int[] { DashboardFooter.FOOTER_BTN_HOME, DashboardFooter.FOOTER_BTN_MORE }) {
			View icon = footer(more.getWindow().getDecorView()).findViewById(tab);
			View label = ((ViewGroup) icon.getParent()).getChildAt(1);
			assertTrue(icon.getBottom() > 0 && label.getTop() >= icon.getBottom());
		}
		// Each shown bubble stands in its own tab's cell, over that tab's icon.
		for (int holderId : new int[] { R.id.bubble_secure_text_holder, R.id.bubble_call_holder }) {
			View holder = more.findViewById(holderId);
			ViewGroup cell = (ViewGroup) holder.getParent();
			View icon = cell.getChildAt(0);
			assertTrue(holder.getVisibility() != View.VISIBLE
					|| holder.getRight() <= cell.getWidth() && holder.getLeft() < icon.getRight() && holder.getTop() < icon.getBottom());
		}
		while (shadowOf(more).getNextStartedActivity() != null) {
			// the notification permission request of the new screen
		}

		// The current tab's button does nothing; a second tap within 2 s is dropped.
		touchFooter(more, DashboardFooter.FOOTER_BTN_MORE);
		assertNull(nextStarted(more, 300));
		touchFooter(more, DashboardFooter.FOOTER_BTN_HOME);
		assertNull(nextStarted(more, 300));

		Thread.sleep(2100); // the footer's 2 s window, in real time
		touchFooter(more, DashboardFooter.FOOTER_BTN_HOME);
		next = nextStarted(more, 2000);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		assertTrue(more.isFinishing());
		assertEquals(DashboardFooter.FOOTER_BTN_HOME, MainActivity.getCurFooterSelection());
	}
}
