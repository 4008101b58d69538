package com.telderio.securetext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.telderio.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** What the compose screen checks before and while a text goes out. */
public class NewSecureTextMessageActivityRulesTest extends AppTest {

	/** Nothing goes out without a text or a recipient; several recipients go as one sorted multi address; a refusal is told. */
	@Test
	public void checksRecipientsAndText() throws Exception {
		NewSecureTextMessageActivity compose = Screens.compose("carla.reyes@northside.example", "3456");
		int before = server().state().messages.size();
		Screens.send(compose, "", "Anyone free?");
		assertEquals("Please Select Contact", ShadowToast.getTextOfLatestToast());
		Screens.addRecipient(compose, "Dev");
		Screens.send(compose, "", "   ");
		assertEquals("Please Type Message or Add Attachment", ShadowToast.getTextOfLatestToast());
		assertEquals(before, server().state().messages.size());

		Screens.addRecipient(compose, "Ben");
		Screens.send(compose, "", "Anyone free?");
		assertNotNull(started(SecureTextChatActivity.class, 5000));
		assertEquals("multi:1002|1003|2001", Screens.message("Anyone free?").to);

		// Riverside Clinic allows no group texts: the server refuses and the screen says so
		compose = (NewSecureTextMessageActivity) open(new Intent(compose, NewSecureTextMessageActivity.class));
		Screens.addRecipient(compose, "Front");
		Screens.send(compose, "", "Desk closes early today.");
		assertTrue(Screens.waitFor(() -> "Unable to send Message".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertNull(Screens.message("Desk closes early today."));
	}
}
