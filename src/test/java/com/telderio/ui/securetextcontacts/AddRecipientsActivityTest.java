/*
 * Opens the compose screen from Alice's home and takes two favourites back from the recipient
 * picker. It types an e-mail address and sends, then finds the message in the stub server's state
 * to check its recipient string and Ben's copies.
 */
package com.telderio.ui.securetextcontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.telderio.AppTest;
import com.telderio.R;
import com.telderio.securetext.NewSecureTextMessageActivity;
import com.telderio.securetext.SecureTextChatActivity;
import com.telderio.securetext.UserPickerWidget;

import java.time.Duration;

import org.junit.Test;

import stubserver.State;

/** Recipients picked from the favourites list and typed as an e-mail address. */
public class AddRecipientsActivityTest extends AppTest {

	@Test
	public void pickedContactsGroupAndEmailReceiveTheText() throws Exception {
		Activity home = logIn("alice.martin@northside.example", "1234");
		home.findViewById(R.id.imageNewSecureMsg).performClick();
		NewSecureTextMessageActivity compose = (NewSecureTextMessageActivity) open(nextStarted(home, 5000));
		// Idles 1.1 s of looper time so work posted by the new screen runs before its queued
		// starts are drained.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		while (shadowOf(compose).getNextStartedActivity() != null) {
			// the home screen's help overlay stays unopened
		}

		compose.findViewById(R.id.imgvw_show_contacts).performClick();
		Intent request = nextStarted(compose, 5000);
		Activity recipients = open(request);
		ListView favorites = recipients.findViewById(R.id.contacts_tab_favorities_lv);
		// Polls for up to 5 s of real time, idling the looper each round, until there are at least
		// two favourites. On timeout it breaks instead of failing, so a slow load shows up at the
		// clicks below.
		for (long end = System.currentTimeMillis() + 5000; favorites.getAdapter() == null || favorites.getAdapter().getCount() < 2; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (System.currentTimeMillis() > end) {
				break;
			}
			Thread.sleep(50);
		}
		// Rows are picked by position, so the asserts depend on the order in which the stub server
		// gives the favourites.
		shadowOf(favorites).performItemClick(0);
		shadowOf(favorites).performItemClick(1);
		recipients.findViewById(R.id.backBtn).performClick();
		// The picker's result is handed to the compose screen by hand, with the same request
		// intent that started the picker.
		shadowOf(compose).receiveResult(request, shadowOf(recipients).getResultCode(), shadowOf(recipients).getResultIntent());

		UserPickerWidget to = compose.findViewById(R.id.new_secure_chat_user_picker_widget);
		assertEquals(2, to.getPickedUsersListSize());
		to.getSearchEditText().setText("nurse@example.org,");
		((EditText) compose.findViewById(R.id.editMessageText)).setText("Team and nurse, please read.");
		while (shadowOf(compose).getNextStartedActivity() != null) {
			// the screens started so far are behind us
		}
		compose.findViewById(R.id.sendMessageButton).performClick();
		assertEquals(SecureTextChatActivity.class.getName(), nextStarted(compose, 5000).getComponent().getClassName());

		State.Message sent = null;
		// When several messages share this body, the last one wins.
		for (State.Message m : server().state().messages) {
			if (m.body.equals("Team and nurse, please read.")) {
				sent = m;
			}
		}
		assertNotNull(sent);
		// The recipient list is compared as one exact string, so both the order and the
		// upper-cased address matter.
		assertEquals("multi:1001|1002|email:NURSE@EXAMPLE.ORG|group:110", sent.to);
		// Ben, also a member of the Cardiology Team, gets it once
		assertEquals(1, server().state().copies.stream().filter(c -> c.owner.equals("1002") && c.m.body.equals("Team and nurse, please read.")).count());
	}
}
