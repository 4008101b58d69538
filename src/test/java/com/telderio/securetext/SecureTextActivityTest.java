/*
 * Seeds two conversations for the logged-in user through the stub server, then works the Texts tab
 * through the filter popup, a pushed message and the search box, checking after each change which
 * subjects the list shows. One seeded text comes from another user and stays unread. The other is
 * sent by the user to someone the Riverside Clinic filter matches, so the Unread and organisation
 * filters each keep one of them. Filtering and search update the list asynchronously, so each
 * check polls with Screens.waitFor instead of reading the list once.
 */
package com.telderio.securetext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.telderio.AppTest;
import com.telderio.R;
import com.telderio.securetext.adapters.SecureTextAdapter;
import com.telderio.util.DBHelper;
import com.telderio.wrapper.SecureText;

import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** The conversation list of the Texts tab, with its All / Unread / Unsent, organisation filter and search. */
public class SecureTextActivityTest extends AppTest {

	/** Taps an entry of the filter popup by its label. */
	static void filter(Activity texts, String label) {
		// The filter menu is a PopupWindow rather than an activity, so its content is taken from
		// the latest popup the application shadow recorded.
		texts.findViewById(R.id.secure_text_ic_filter).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		withText(popup, label).performClick();
	}

	@Test
	public void listsConversationsByTabOrganisationAndSearch() throws Exception {
		Screens.sendAs("1002", "1003", "Bed 3", "Bed 3 needs a review before noon.");
		Screens.sendAs("1003", "2001", "Clinic cover", "Yes, I can cover Friday.");
		SecureTextActivity texts = Screens.textsTab("carla.reyes@northside.example", "3456");
		assertEquals(List.of("Bed 3", "Clinic cover"), Screens.subjects(texts));

		filter(texts, "Unread");
		assertTrue(Screens.waitFor(() -> Screens.subjects(texts).equals(List.of("Bed 3")), 5000));
		filter(texts, "Unsent");
		// With no unsent texts, the list empties and the no-data label shows. The test waits on
		// the label rather than on an empty list, which could pass before the filter has run.
		assertTrue(Screens.waitFor(() -> texts.findViewById(R.id.textNoData).getVisibility() == View.VISIBLE, 5000));
		assertEquals(List.of(), Screens.subjects(texts));

		filter(texts, "All");
		assertTrue(Screens.waitFor(() -> Screens.subjects(texts).size() == 2, 5000));
		// Organisation entries are labelled by organisation name; All Organizations removes that
		// filter.
		filter(texts, "Riverside Clinic");
		assertTrue(Screens.waitFor(() -> Screens.subjects(texts).equals(List.of("Clinic cover")), 5000));
		filter(texts, "All Organizations");
		assertTrue(Screens.waitFor(() -> Screens.subjects(texts).size() == 2, 5000));

		// a text pushed while the list is open is stored, shown, and its delivery is acknowledged
		Screens.sendAs("2001", "1003", "Clinic cover", "Can you take Saturday too?");
		// Screens.push builds the payload from the server's own copy, and it is delivered as the
		// local broadcast the screen listens for.
		LocalBroadcastManager.getInstance(texts).sendBroadcast(new Intent("ACTION_MESSAGE_RECEIVED")
				.putExtra("messageData", Screens.push("1003", "Can you take Saturday too?")));
		State.Copy received = Screens.copy("1003", "Can you take Saturday too?");
		assertTrue(Screens.waitFor(() -> received.delivered > 0, 5000));
		// Delivery is acknowledged but read stays 0, because the conversation is never opened.
		assertEquals(0, received.read);
		RecyclerView list = texts.findViewById(R.id.screen_secure_text_tab_recycler_view);
		assertTrue(Screens.waitFor(() -> ((SecureTextAdapter) list.getAdapter()).getList().stream()
				.anyMatch(t -> "Can you take Saturday too?".equals(t.getMessage())), 5000));
		// The local database must hold the message with a non-empty delivered value, showing the
		// acknowledgement was stored on the device as well.
		assertTrue(Screens.waitFor(() -> DBHelper.getInstance().getAllChatingMessages(null, received.m.thread.id).stream()
				.anyMatch(t -> t.getMessage().equals("Can you take Saturday too?") && !t.getDelivered().isEmpty()), 5000));

		// by subject, then by text
		((EditText) texts.findViewById(R.id.edt_Search)).setText("bed 3");
		// "bed 3" matches the subject "Bed 3", so search ignores case.
		assertTrue(Screens.waitFor(() -> Screens.subjects(texts).equals(List.of("Bed 3")), 5000));
		((EditText) texts.findViewById(R.id.edt_Search)).setText("saturday");
		// Saturday appears only in a message body, so search covers text as well as subjects.
		assertTrue(Screens.waitFor(() -> Screens.subjects(texts).equals(List.of("Clinic cover")), 5000));
		((EditText) texts.findViewById(R.id.edt_Search)).setText("no such words");
		assertTrue(Screens.waitFor(() -> texts.findViewById(R.id.textNoData).getVisibility() == View.VISIBLE, 5000));
	}
}
