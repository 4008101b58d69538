/*
 * Edits a group conversation reached by a long route. One group thread is opened from the list;
 * then, through its participants, one participant's profile and that person's conversation list, a
 * second thread is opened on top. Saving a new subject and an extra recipient there must change
 * only that thread, on the server and in the title, and give the added user a copy of type 6. The
 * thread underneath must keep its subject and get no such copy. Both threads are seeded as
 * multi-recipient sends, so each has a group participants screen.
 */
package com.telderio.securetext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.telderio.AppTest;
import com.telderio.R;
import com.telderio.UserDetailActivity;

import java.util.List;

import org.junit.Test;

import stubserver.State;

/** A group conversation's subject and participants, edited from its participants screen. */
public class SecureTextChatActivitySubjectTest extends AppTest {

	@Test
	public void subjectAndParticipantsAreChanged() throws Exception {
		// The multi: form addresses a group thread holding both 1001, the user who logs in below,
		// and 1002.
		Screens.sendAs("1001", "multi:1001|1002", "Rounds", "Rounds start at nine.");
		Screens.sendAs("1002", "multi:1001|1002", "Handover", "Handover at seven.");
		SecureTextActivity texts = Screens.textsTab("alice.martin@northside.example", "1234");
		Screens.pressRow(texts, "Handover", false);
		Activity handover = open(nextStarted(texts, 5000));
		// a second conversation opened over the first: its participants, Ben's profile, his conversations
		((ViewGroup) handover.findViewById(R.id.title_bar_right_holder)).getChildAt(0).performClick();
		ListView people = open(started(ActivityShowSecTextGroupParticipants.class, 5000)).findViewById(R.id.group_participants_lv);
		waitFor(() -> people.getAdapter() != null && people.getAdapter().getCount() > 0);
		// Rows are scanned for the name because their order is not fixed here; the loop expects
		// the name to be present.
		int ben = 0;
		while (!SecureTextRoute.text(people.getAdapter().getView(ben, null, people)).contains("Ben Okafor")) {
			ben++;
		}
		people.performItemClick(people.getAdapter().getView(ben, null, people), ben, ben);
		Activity profile = open(started(UserDetailActivity.class, 5000));
		idle(2000);
		profile.findViewById(R.id.send_secure_text_ib).performClick();
		// The profile's send button lists that user's conversations, and Rounds is opened from
		// there over the Handover screen.
		Activity chat = SecureTextRoute.openConversation(open(started(ActivitySelectedUserConversations.class, 5000)), "Rounds");

		((ViewGroup) chat.findViewById(R.id.title_bar_right_holder)).getChildAt(0).performClick();
		Activity participants = open(nextStarted(chat, 5000));
		participants.findViewById(R.id.edit_image_iv).performClick();
		NewSecureTextMessageActivity edit = (NewSecureTextMessageActivity) open(nextStarted(participants, 5000));
		EditText subject = Screens.composer(edit).findViewById(R.id.new_secure_chat_subject_et_id);
		assertEquals("Rounds", subject.getText().toString());
		// nothing changed yet: Save does nothing
		withText(edit.getWindow().getDecorView(), "Save").performClick();
		assertFalse(edit.isFinishing());
		subject.setText("Rounds at ten");
		// Adding a third person makes the thread's recipients multi:1001|1002|1003, as checked
		// below.
		Screens.addRecipient(edit, "Carla");
		withText(edit.getWindow().getDecorView(), "Save").performClick();

		State.Conv thread = Screens.message("Rounds start at nine.").thread;
		// The thread object is the server's live state, so polling its subject sees the change
		// once the save lands.
		assertTrue(Screens.waitFor(() -> thread.subject.equals("Rounds at ten"), 5000));
		assertEquals("multi:1001|1002|1003", thread.to);
		assertTrue(Screens.waitFor(() -> text(chat, R.id.title_bar_label).equals("Rounds at ten"), 5000));
		// the one who was added is told in the conversation
		assertTrue(server().state().copies.stream().anyMatch(c -> c.owner.equals("1003") && c.type == 6 && c.m.thread == thread));

		// the conversation underneath keeps its subject and gets no note, on the server and in Ben's list
		State.Conv other = Screens.message("Handover at seven.").thread;
		assertEquals("Handover", other.subject);
		assertTrue(server().state().copies.stream().noneMatch(c -> c.type == 6 && c.m.thread == other));
		profile.findViewById(R.id.send_secure_text_ib).performClick();
		Activity conversations = open(started(ActivitySelectedUserConversations.class, 5000));
		// Waiting for four rows makes sure the list has loaded before its sorted subjects are
		// compared; Rounds now shows under its new subject.
		waitFor(() -> SecureTextRoute.subjects(conversations).size() == 4);
		assertEquals(List.of("Discharge", "Handover", "Patient in 4B", "Rounds at ten"), SecureTextRoute.subjects(conversations));
	}
}
