/*
 * Drives the compose screen through the priority panel and checks what the stub server stored for
 * each send. The first test opens the panel from the composer footer and toggles Urgent, then
 * Normal, then Urgent again before sending, so the icon's selected state is checked both ways. The
 * second sets Urgent from an open conversation's panel on a reply. Both tests read the stored
 * message back by its body through Screens.message, which returns the first match, so each body
 * must be unique in the server state.
 */
package com.telderio.securetext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.telderio.AppTest;
import com.telderio.R;

import org.junit.Before;
import org.junit.Test;

/** The composer's priority page: Urgent goes out as priority 1, with the organisation's default expiration. */
public class PriorityFragmentTest extends AppTest {

	@Before
	public void newProcess() throws Exception {
		freshProcess();
	}

	@Test
	public void urgentTextIsSentWithPriority() throws Exception {
		NewSecureTextMessageActivity compose = Screens.compose("alice.martin@northside.example", "1234");
		Screens.addRecipient(compose, "Ben");
		View priority = Screens.composer(compose).findViewById(R.id.imgvw_priority);
		priority.performClick();
		View panel = Screens.panel(compose);
		// The panel's content appears only after the looper runs, so the wait gives it up to 2 s.
		// The result is ignored, and a button that never appears fails at the click below.
		Screens.waitFor(() -> panel.findViewById(R.id.urgent_btn) != null, 2000);

		panel.findViewById(R.id.urgent_btn).performClick();
		assertTrue(priority.isSelected());
		// Choosing Urgent leaves the expiration at 7 Days, the 604800 seconds asserted on the
		// server further down.
		assertEquals("7 Days", text(panel, R.id.expiration_tv));
		// Switching to Normal clears the selected state of the composer's priority icon, so the
		// icon follows the current choice.
		panel.findViewById(R.id.normal_btn).performClick();
		assertFalse(priority.isSelected());
		panel.findViewById(R.id.urgent_btn).performClick();
		Screens.send(compose, "Bed 2", "Bed 2 is deteriorating, come now.");
		// The chat screen starting shows the send completed, so the server state is read only
		// after this.
		assertNotNull(started(SecureTextChatActivity.class, 5000));

		assertEquals("1", Screens.message("Bed 2 is deteriorating, come now.").priority);
		// 604800 = 7 × 24 × 3600, the panel's 7 Days in seconds.
		assertEquals(604800, Screens.message("Bed 2 is deteriorating, come now.").span);
	}

	/** A reply marked Urgent in an open conversation keeps the default expiration too. */
	@Test
	public void urgentReplyKeepsTheDefaultExpiration() throws Exception {
		SecureTextChatActivity chat = SecureTextRoute.logInAndOpen("alice.martin@northside.example", "1234", "Discharge");
		// In a conversation, the panel opens from the attachments icon and priority is an entry
		// inside it; the composer instead has its own priority icon.
		chat.findViewById(R.id.secureTextattachments).performClick();
		View panel = Screens.panel(chat);
		panel.findViewById(R.id.priority_holder_id).performClick();
		Screens.waitFor(() -> panel.findViewById(R.id.urgent_btn) != null, 2000);
		panel.findViewById(R.id.urgent_btn).performClick();
		((EditText) panel.findViewById(R.id.editMessageText)).setText("Discharge is on hold.");
		panel.findViewById(R.id.sendMessageButton).performClick();
		// A reply starts no screen, so the test polls the server for the body instead.
		assertTrue(Screens.waitFor(() -> Screens.message("Discharge is on hold.") != null, 5000));

		assertEquals("1", Screens.message("Discharge is on hold.").priority);
		assertEquals(604800, Screens.message("Discharge is on hold.").span);
	}
}
