/*
 * Exercises a conversation's message list against the stub server's per-owner copies of each
 * message. Deleting goes Edit, check rows, Done. Only the checked copies of the viewer (id 1001)
 * are marked deleted, the sender's copies stay, the reopened conversation shows what is left, and
 * a saved PDF attachment is removed along with its message. A long press forwards a message with
 * its attachment to a typed number, and the call button dials the partner's mobile.
 */
package com.telderio.securetext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.telderio.AppTest;
import com.telderio.FileDownloaderActivity;
import com.telderio.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import stubserver.State;

/**
 * The conversation's message list: deleting checked messages (Edit, check, Done) and
 * forwarding a message (long press), and the call button of a one-to-one conversation.
 */
public class ChatFragmentTest extends AppTest {

	private static final String ALICE = "alice.martin@northside.example";

	@Before
	public void newProcess() throws Exception {
		freshProcess();
	}

	/** The server's copy of the message with this text that the given staff id holds. */
	private static State.Copy copy(String owner, String message) {
		for (State.Copy c : server().state().copies) {
			if (c.owner.equals(owner) && c.m.body.equals(message)) {
				return c;
			}
		}
		return null;
	}

	private static void check(SecureTextChatActivity chat, String message) {
		// Marks a row for deletion by clicking the checkbox in the row found by its text.
		SecureTextRoute.chatRow(chat, message).findViewById(R.id.secure_text_chat_receiver_profile_chb).performClick();
	}

	private static String shown(SecureTextChatActivity chat) {
		return SecureTextRoute.text(chat.findViewById(R.id.lstChatList));
	}

	@Test
	public void deletesTheCheckedMessages() throws Exception {
		SecureTextRoute.send("1002", "1001", "Rounds", "Bed 3 is stable.");
		SecureTextRoute.send("1002", "1001", "Rounds", "Bed 7 needs a review.");
		SecureTextRoute.send("1002", "1001", "Rounds", "Bed 9 can go home.");
		Activity texts = SecureTextRoute.textsTab(logIn(ALICE, "1234"));
		SecureTextChatActivity chat = SecureTextRoute.openConversation(texts, "Rounds");

		chat.findViewById(R.id.btn_edit).performClick();
		check(chat, "Bed 3");
		check(chat, "Bed 9");
		chat.findViewById(R.id.btn_done).performClick();
		idle(2000);

		// A deleted field above zero marks a copy as deleted here. The viewer's two checked copies
		// are marked; the unchecked one and the sender's copy of the same text are not.
		assertTrue(copy("1001", "Bed 3 is stable.").deleted > 0);
		assertTrue(copy("1001", "Bed 9 can go home.").deleted > 0);
		assertEquals(0, copy("1001", "Bed 7 needs a review.").deleted);
		assertEquals(0, copy("1002", "Bed 3 is stable.").deleted);
		assertFalse(shown(chat).contains("Bed 3"));
		assertTrue(shown(chat).contains("Bed 7"));
		// The phone's copies are gone too: the conversation opened again shows the one left.
		SecureTextChatActivity again = SecureTextRoute.openConversation(texts, "Rounds");
		assertEquals(1, ((ListView) again.findViewById(R.id.lstChatList)).getAdapter().getCount());
		assertTrue(shown(again).contains("Bed 7"));
	}

	@Test
	public void doneWithoutCheckedMessagesDeletesNothingAndDeletingRemovesTheSavedPdf() throws Exception {
		// The upload returns the server's file name, which the message then references and which
		// the saved file on the phone is named after.
		String pdf = SecureTextRoute.upload("1002", "wound-care.pdf", "application/pdf",
				"%PDF-1.4\n% wound care plan\n%%EOF\n".getBytes(StandardCharsets.ISO_8859_1));
		SecureTextRoute.send("1002", "1001", "Wound care", "Wound care plan attached.", pdf);
		Activity texts = SecureTextRoute.textsTab(logIn(ALICE, "1234"));
		SecureTextChatActivity chat = SecureTextRoute.openConversation(texts, "Wound care");
		SecureTextRoute.chatRow(chat, "Wound care plan").findViewById(R.id.attachment_iv).performClick();
		Activity downloader = open(started(FileDownloaderActivity.class, 5000));
		// The saved path joins the external storage directory with the app's files directory, then
		// attachements/pdf/ and the server name.
		File saved = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + downloader.getFilesDir()
				+ "/attachements/pdf/" + pdf);
		// Polls for up to 10 seconds, idling the main looper in 200 ms steps, because the download
		// finishes asynchronously.
		for (long end = System.currentTimeMillis() + 10000; !saved.exists() && System.currentTimeMillis() < end; ) {
			idle(200);
		}
		assertTrue(saved.exists());

		// Edit then Done with nothing checked must leave the message both on the server and on the
		// screen.
		chat.findViewById(R.id.btn_edit).performClick();
		chat.findViewById(R.id.btn_done).performClick();
		idle(1000);
		assertEquals(0, copy("1001", "Wound care plan attached.").deleted);
		assertTrue(shown(chat).contains("Wound care plan"));

		chat.findViewById(R.id.btn_edit).performClick();
		check(chat, "Wound care plan");
		chat.findViewById(R.id.btn_done).performClick();
		idle(2000);
		assertTrue(copy("1001", "Wound care plan attached.").deleted > 0);
		// Deleting the message also deletes the downloaded PDF file.
		assertFalse(saved.exists());
	}

	@Test
	public void longPressForwardsTheMessageWithItsAttachment() throws Exception {
		String pdf = SecureTextRoute.upload("1002", "referral.pdf", "application/pdf",
				"%PDF-1.4\n% referral letter\n%%EOF\n".getBytes(StandardCharsets.ISO_8859_1));
		SecureTextRoute.send("1002", "1001", "Referral", "Referral letter for bed 4.", pdf);
		SecureTextChatActivity chat = SecureTextRoute.openConversation(SecureTextRoute.textsTab(logIn(ALICE, "1234")), "Referral");

		// A long press on the row starts the composer with the message text already filled in.
		SecureTextRoute.chatRow(chat, "Referral letter").performLongClick();
		Intent forward = started(NewSecureTextMessageActivity.class, 5000);
		assertNotNull(forward);
		Activity compose = open(forward);
		idle(1000);
		assertEquals("Referral letter for bed 4.", ((EditText) compose.findViewById(R.id.editMessageText)).getText().toString());

		// Forwarded to an outside number, typed in the To field.
		((UserPickerWidget) compose.findViewById(R.id.new_secure_chat_user_picker_widget)).getSearchEditText().setText("6175550199");
		compose.findViewById(R.id.sendMessageButton).performClick();
		State.Copy sent = null;
		// Waits up to 10 seconds for the viewer's copy of type 1 addressed to sms: plus the typed
		// number; a number typed in the To field goes out as an sms address.
		for (long end = System.currentTimeMillis() + 10000; sent == null && System.currentTimeMillis() < end; ) {
			idle(200);
			for (State.Copy c : server().state().copies) {
				if (c.owner.equals("1001") && c.type == 1 && c.m.to.equals("sms:6175550199")) {
					sent = c;
				}
			}
		}
		assertEquals("Referral letter for bed 4.", sent.m.body);
		// The forward records the original sender's id in its metadata and keeps the same
		// attachment name.
		assertEquals("1002", sent.m.metadata.get("forwardedFrom"));
		assertEquals(List.of(pdf), sent.m.attachments);
	}

	@Test
	public void callButtonDialsThePartnersMobileOnceTheProfileHasCome() throws Exception {
		SecureTextChatActivity chat = SecureTextRoute.openConversation(SecureTextRoute.textsTab(logIn(ALICE, "1234")), "Patient in 4B");
		chat.findViewById(R.id.btn_call).performClick();
		// The first started activity is the dial intent, with the partner's mobile number as its
		// tel: data.
		Intent dial = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:6175550121", dial.getDataString());
	}
}
