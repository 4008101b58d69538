/*
 * Checks the conversation list reached from a user's profile. A text is seeded first; then the
 * test logs in, opens the profile from the favourites list and taps its secure-text button. The
 * list is narrowed by a search term, restored by clearing the term, and filtered to unread, and
 * one row is opened to show its chat.
 */
package com.telderio.securetext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.telderio.AppTest;
import com.telderio.R;
import com.telderio.UserDetailActivity;
import com.telderio.ui.contacts.ContactsRoute;
import com.telderio.ui.contacts.ContactsTabActivity;

import java.util.List;

import org.junit.Test;

/** The conversations with one user, from that user's profile: all of them, the unread ones, or those a search matches. */
public class ActivitySelectedUserConversationsTest extends AppTest {

	@Test
	public void profileListsTheConversationsWithThatUser() throws Exception {
		// Seeded before login, so this conversation is already on the server when the list first
		// loads; it is the one the Unread filter later leaves as the only row.
		SecureTextRoute.send("1002", "1001", "Meds", "Bed 2 needs the evening meds signed.");
		ContactsTabActivity tab = ContactsRoute.contactsTab("alice.martin@northside.example", "1234");
		UserDetailActivity ben = ContactsRoute.profile(tab.findViewById(R.id.contacts_tab_favorities_lv), "Ben Okafor");
		ben.findViewById(R.id.send_secure_text_ib).performClick();
		Activity conversations = open(started(ActivitySelectedUserConversations.class, 5000));
		idle(2000);

		List<String> subjects = SecureTextRoute.subjects(conversations);
		assertEquals(List.of("Discharge", "Meds", "Patient in 4B"), subjects);
		EditText search = conversations.findViewById(R.id.edt_Search);
		search.setText("evening");
		idle(1000);
		// The search result has to be shown in the recycler view, which must be visible before its
		// subjects are compared.
		assertEquals(View.VISIBLE, conversations.findViewById(R.id.screen_secure_text_tab_recycler_view).getVisibility());
		assertEquals(List.of("Meds"), SecureTextRoute.subjects(conversations));
		// Clearing the search must bring back exactly the three subjects captured before it, in
		// the same order.
		search.setText("");
		idle(1000);
		assertEquals(subjects, SecureTextRoute.subjects(conversations));
		SecureTextActivityTest.filter(conversations, "Unread");
		waitFor(() -> SecureTextRoute.subjects(conversations).equals(List.of("Meds")));
		assertEquals(List.of("Meds"), SecureTextRoute.subjects(conversations));
		SecureTextChatActivity meds = SecureTextRoute.openConversation(conversations, "Meds");
		assertTrue(SecureTextRoute.text(meds.findViewById(R.id.lstChatList)).contains("evening meds"));
	}
}
