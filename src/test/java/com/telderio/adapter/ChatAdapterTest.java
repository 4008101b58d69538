/*
 * Drives the secure-text chat rows through the app against the stub server. A multiple-choice
 * question sent to the logged-in user is answered by tapping one choice twice, and the answer is
 * then found among the server's stored copies. A long press on a received message copies its text:
 * other apps see the clipboard in a form other than the plain text, but pasting into the forward
 * screen gives the plain text back.
 */
package com.telderio.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.telderio.AppTest;
import com.telderio.R;
import com.telderio.securetext.NewSecureTextMessageActivity;
import com.telderio.securetext.SecureTextChatActivity;
import com.telderio.securetext.SecureTextRoute;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** The message rows: answering a multiple-choice message and copying a message's text. */
public class ChatAdapterTest extends AppTest {

	/**
	 * The recipient of the question is user id 1001, and answer() looks for copies owned by that
	 * id.
	 */
	private static final String ALICE = "alice.martin@northside.example";

	@Before
	public void newProcess() throws Exception {
		// This runs before every test, so each test starts from whatever state freshProcess resets
		// rather than from what the other test left behind.
		freshProcess();
	}

	/** The response row of a multiple-choice message that shows the choice. */
	private static View choice(View row, String response) {
		// The responses view holds one child, a group whose children are the choice rows. A row is
		// matched by the exact text of its message field.
		ViewGroup choices = (ViewGroup) ((ViewGroup) row.findViewById(R.id.mcr_responses_view)).getChildAt(0);
		for (int i = 0; i < choices.getChildCount(); i++) {
			View item = choices.getChildAt(i);
			if (text(item, R.id.mcr_item_tv_msg_id).equals(response)) {
				return item;
			}
		}
		// Failing here, instead of returning null, names the missing choice rather than leaving a
		// NullPointerException later on.
		throw new AssertionError("no choice " + response);
	}

	private static State.Copy answer() {
		for (State.Copy c : server().state().copies) {
			// An answer is a copy owned by user 1001, of type 1, that carries a replyId. The
			// method returns null until such a copy exists, which the test uses both to prove
			// nothing was sent and to poll.
			if (c.owner.equals("1001") && c.type == 1 && c.m.replyId != null) {
				return c;
			}
		}
		return null;
	}

	@Test
	public void secondTapOnAChoiceSendsItAsTheAnswer() throws Exception {
		// The question has three choices, and each carries the server-side id that the answer must
		// echo back; for Yes that id is 71.
		SecureTextRoute.sendWith("1002", "1001", "Transfer", "Can bed 6 move to the step-down unit?",
				State.m("responseChoices", List.of(State.m("response", "Yes", "onPremMCRId", "71"),
						State.m("response", "No", "onPremMCRId", "72"), State.m("response", "Call me", "onPremMCRId", "73"))));
		// The question is the last message the server stored, read right after sending it.
		State.Message question = server().state().messages.get(server().state().messages.size() - 1);
		SecureTextChatActivity chat = SecureTextRoute.openConversation(SecureTextRoute.textsTab(logIn(ALICE, "1234")), "Transfer");
		View row = SecureTextRoute.chatRow(chat, "step-down");
		// The row is found by a fragment of its text, and it must show the multiple-choice holder
		// before any choice can be tapped.
		assertEquals(View.VISIBLE, row.findViewById(R.id.mcr_holder).getVisibility());

		// The first tap only selects a choice; another tap elsewhere moves the selection.
		View no = choice(row, "No");
		no.performClick();
		assertEquals(View.VISIBLE, no.findViewById(R.id.tap_to_send_tv_id).getVisibility());
		View yes = choice(row, "Yes");
		yes.performClick();
		// Selecting Yes clears the tap-to-send hint on No, so only one choice is armed at a time.
		assertEquals(View.GONE, no.findViewById(R.id.tap_to_send_tv_id).getVisibility());
		idle(500);
		// Half a second of idling with no answer copy shows that one tap on each choice sent
		// nothing.
		assertNull(answer());

		yes.performClick();
		// The answer reaches the server in the background, so this polls for up to ten seconds and
		// idles 200 ms per round.
		for (long end = System.currentTimeMillis() + 10000; answer() == null && System.currentTimeMillis() < end; ) {
			idle(200);
		}
		State.Copy sent = answer();
		assertEquals("Yes", sent.m.body);
		assertEquals("1002", sent.m.to);
		// The reply stays in the question's thread, carries the chosen option's id (71 for Yes),
		// and points at the question by its id.
		assertEquals(question.thread, sent.m.thread);
		assertEquals("71", sent.m.metadata.get("responseChoiceId"));
		assertEquals(String.valueOf(question.id), sent.m.replyId);
		idle(1000);
		// After a second the chat shows the answer as its own row, with "Your Response" above the
		// chosen text.
		assertTrue(SecureTextRoute.text(SecureTextRoute.chatRow(chat, "Your Response")).contains("Your Response\nYes"));
	}

	@Test
	public void longPressOnTheTextCopiesItForPastingInTheApp() throws Exception {
		SecureTextChatActivity chat = SecureTextRoute.openConversation(SecureTextRoute.textsTab(logIn(ALICE, "1234")), "Patient in 4B");
		String message = "Troponin is back, slightly raised. Can you review?";
		SecureTextRoute.chatRow(chat, "Troponin").findViewById(R.id.secure_text_chat_receiver_text_tv).performLongClick();
		// The expected toast text comes from the app's string resource, so the check follows any
		// change of wording.
		assertEquals(chat.getString(R.string.clipboard_copy), ShadowToast.getTextOfLatestToast());
		// Other apps get the copy only encrypted.
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		// This only proves the clip differs from the plain text; how it is encoded is not checked.
		assertNotEquals(message, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// The press goes on to the forward screen; its message field takes the copy in plain text.
		Activity compose = open(started(NewSecureTextMessageActivity.class, 5000));
		// The forward screen is given five seconds to start, and the extra idle lets its views
		// settle before the field is used.
		idle(500);
		EditText field = compose.findViewById(R.id.editMessageText);
		// Clearing the field first makes the assertion depend on the paste alone, not on text the
		// screen may have put there.
		field.setText("");
		// Paste is triggered the way the system text menu triggers it, so the field's own paste
		// handling decides what text lands.
		field.onTextContextMenuItem(android.R.id.paste);
		assertEquals(message, field.getText().toString());
	}
}
