/*
 * Opens two conversations from the Texts tab in turn. The first is unread on the server and, once
 * shown, must become read and delivered there and read in the local database. The second must show
 * both of its messages and none from the first, so each chat screen holds only its own thread.
 */
package com.telderio.securetext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.telderio.AppTest;
import com.telderio.R;
import com.telderio.util.DBHelper;

import org.junit.Test;
import org.robolectric.annotation.Config;

import stubserver.State;

/** Opening a conversation shows its messages and tells the server they were read. */
@Config(qualifiers = "h640dp") // tall enough to show every conversation above the support banner
public class SecureTextChatActivityTest extends AppTest {

	@Test
	public void openedThreadIsShownAndMarkedRead() throws Exception {
		SecureTextActivity texts = Screens.textsTab("alice.martin@northside.example", "1234");
		State.Copy unread = Screens.copy("1001", "Discharge summary for bed 12 attached.");
		// The copy starts unread, so any later change comes from opening the thread.
		assertEquals(0, unread.read);

		Screens.pressRow(texts, "Discharge", false);
		Activity chat = open(nextStarted(texts, 5000));
		assertTrue(chat instanceof SecureTextChatActivity);
		View list = chat.findViewById(R.id.lstChatList);
		assertNotNull(withText(list, "Discharge summary for bed 12 attached."));
		assertTrue(text(chat, R.id.title_bar_label).contains("Ben"));
		assertTrue(Screens.waitFor(() -> unread.read > 0 && unread.delivered > 0, 5000));
		// The thread's first local message must carry a non-empty read value, showing the read
		// state reached the device's database too.
		assertTrue(Screens.waitFor(() -> !DBHelper.getInstance().getAllChatingMessages(null, unread.m.thread.id).get(0).getRead().isEmpty(), 5000));

		// a thread of two, one each way
		Screens.pressRow(texts, "Patient in 4B", false);
		Activity other = open(nextStarted(texts, 5000));
		View messages = other.findViewById(R.id.lstChatList);
		assertNotNull(withText(messages, "Troponin is back, slightly raised. Can you review?"));
		assertNotNull(withText(messages, "On my way, start the repeat ECG."));
		// The first thread's text being absent shows the second screen was not filled from the
		// first.
		assertNull(withText(messages, "Discharge summary for bed 12 attached."));
	}
}
