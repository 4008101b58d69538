/*
 * Sends one text to a single recipient and follows it through: the server message's address and
 * thread subject, the thread id handed to the chat screen, the local database copy, and the
 * recipient's text listing.
 */
package com.telderio.securetext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.telderio.AppTest;
import com.telderio.util.DBHelper;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import stubserver.State;

/** Composing and sending a new secure text from the home screen's new-message icon. */
public class NewSecureTextMessageActivityTest extends AppTest {

	@Test
	public void sentTextReachesTheRecipient() throws Exception {
		NewSecureTextMessageActivity compose = Screens.compose("alice.martin@northside.example", "1234");
		Screens.addRecipient(compose, "Ben Okafor");
		Screens.send(compose, "Bed 7", "Please call me about bed 7.");
		Intent chat = started(SecureTextChatActivity.class, 5000);

		assertEquals(SecureTextChatActivity.class.getName(), chat.getComponent().getClassName());
		State.Message sent = Screens.message("Please call me about bed 7.");
		// A single recipient is addressed by the bare staff id, with no multi: prefix.
		assertEquals("1002", sent.to);
		assertEquals("Bed 7", sent.thread.subject);
		assertEquals(sent.thread.id, chat.getStringExtra("THREAD_ID"));
		// The first stored message of that thread in the local database must be the text just
		// sent.
		assertEquals("Please call me about bed 7.", DBHelper.getInstance().getAllChatingMessages(null, sent.thread.id).get(0).getMessage());
		// what the recipient's next /secure-texts.json holds
		State state = server().state();
		List<?> items = (List<?>) ((Map<?, ?>) state.texts(state.findUser("1002"), null, 0, 50).get("texts")).get("items");
		assertTrue(items.stream().anyMatch(i -> ((Map<?, ?>) i).get("message").equals("Please call me about bed 7.")
				&& ((Map<?, ?>) i).get("from").equals("1001")));
	}
}
