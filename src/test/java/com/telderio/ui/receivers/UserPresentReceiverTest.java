/*
 * Opens Ben's Patient in 4B conversation in a fresh process. It then broadcasts screen off and
 * screen on through the application, and after each one checks the chat screen and the receiver's
 * static flags.
 */
package com.telderio.ui.receivers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.telderio.AppTest;
import com.telderio.securetext.SecureTextChatActivity;
import com.telderio.securetext.SecureTextRoute;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Turning the screen off closes an open conversation; turning it on again does not count as the user being present. */
public class UserPresentReceiverTest extends AppTest {

	@Test
	public void screenOffClosesConversation() throws Exception {
		freshProcess();
		SecureTextChatActivity chat = SecureTextRoute.logInAndOpen("ben.okafor@northside.example", "2345", "Patient in 4B");
		assertFalse(chat.isFinishing());

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Robolectric delivers broadcasts on the main looper, so the settle lets the receiver run
		// before the asserts.
		settle(300);
		assertTrue(chat.isFinishing());
		assertFalse(UserPresentReceiver.isScreenON());

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		settle(300);
		assertTrue(UserPresentReceiver.isScreenON());
		assertFalse(UserPresentReceiver.isUserPresent());
	}
}
