/*
 * Checks the participant list opened from a chat's title bar. For a multi-party conversation it
 * must show each other member, and tapping one starts the profile screen for that staff id. For a
 * group conversation it shows the group's name. Two helpers open the list and flatten its rows
 * into one string for contains checks.
 */
package com.telderio.securetext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telderio.AppTest;
import com.telderio.R;
import com.telderio.UserDetailActivity;

import org.junit.Test;

/** The participants of a multi-party or group conversation, from the chat's title bar. */
public class ActivityShowSecTextGroupParticipantsTest extends AppTest {

	/**
	 * Taps the first button in the title bar's right-hand holder, which must be visible, then
	 * opens the started participants screen and idles so its list can fill.
	 */
	private static Activity participants(SecureTextChatActivity chat) throws Exception {
		ViewGroup titleButtons = chat.findViewById(R.id.title_bar_right_holder);
		assertEquals(View.VISIBLE, titleButtons.getVisibility());
		titleButtons.getChildAt(0).performClick();
		Activity screen = open(started(ActivityShowSecTextGroupParticipants.class, 5000));
		idle(2000);
		return screen;
	}

	private static String rows(Activity screen) {
		ListView list = screen.findViewById(R.id.group_participants_lv);
		StringBuilder all = new StringBuilder();
		// Each row is built through the adapter's getView, so rows outside the visible area are
		// read too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			all.append(SecureTextRoute.text(list.getAdapter().getView(i, null, list)));
		}
		return all.toString();
	}

	@Test
	public void listsTheParticipantsAndOpensOnesProfile() throws Exception {
		SecureTextRoute.send("1002", "multi:1001|1002|1003", "Handover", "Handover at 7 in the ward office.");
		Activity texts = SecureTextRoute.textsTab(logIn("alice.martin@northside.example", "1234"));
		Activity screen = participants(SecureTextRoute.openConversation(texts, "Handover"));

		ListView list = screen.findViewById(R.id.group_participants_lv);
		String shown = rows(screen);
		assertTrue(shown, shown.contains("Ben Okafor") && shown.contains("Carla Reyes"));
		// Finds the index of the row holding the partner's name; the loop has no bound, so it
		// relies on the contains check above having passed.
		int ben = 0;
		while (!SecureTextRoute.text(list.getAdapter().getView(ben, null, list)).contains("Ben Okafor")) {
			ben++;
		}
		list.performItemClick(list.getAdapter().getView(ben, null, list), ben, ben);
		Intent profile = started(UserDetailActivity.class, 5000);
		assertEquals("1002", profile.getStringExtra("ID"));

		// A group conversation lists the group itself.
		Activity group = participants(SecureTextRoute.openConversation(texts, "Huddle"));
		assertTrue(rows(group).contains("Cardiology Team"));
	}
}
