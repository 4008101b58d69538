/*
 * Logs in, finds the CometD service intent the screens started and builds that service by hand.
 * Another user then sends a text, and the test polls the notification manager for the app's
 * notification under id 777. The notification's pending intent must name the chat screen and the
 * new message's thread, and firing it opens that chat. With the chat on screen, a further message
 * in the same thread must appear there and post no notification.
 */
package com.telderio.securetext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.telderio.AppTest;
import com.telderio.R;
import com.telderio.service.CometDService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.State;

/**
 * A text pushed while the app is open posts a notification (TonesVibrationsMgr through
 * VSTNotificationMgr); tapping it opens the conversation. The CometD service the screens start is
 * created as the host creates a started service.
 */
public class SecureTextNotificationTest extends AppTest {

	private static Notification posted(NotificationManager manager, long waitMillis) throws InterruptedException {
		// Runs the looper 200 ms per pass until a notification with id 777 exists or the time runs
		// out; null means none was posted.
		for (long end = System.currentTimeMillis() + waitMillis; System.currentTimeMillis() < end; ) {
			idle(200);
			Notification n = shadowOf(manager).getNotification(777);
			if (n != null) {
				return n;
			}
		}
		return null;
	}

	@Test
	public void tappingTheNotificationOpensTheConversation() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// POST_NOTIFICATIONS is a runtime permission, so it is granted before any notification is
		// expected.
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		Activity texts = SecureTextRoute.textsTab(logIn("alice.martin@northside.example", "1234"));
		Intent cometD = null;
		// Drains every started-service intent and keeps the last one for CometDService; if there
		// is none, cometD stays null.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
			if (started.getComponent().getClassName().equals(CometDService.class.getName())) {
				cometD = started;
			}
		}
		// The service is not started for the test, so it is created and given one start command
		// with start id 1.
		Robolectric.buildService(CometDService.class, cometD).create().startCommand(0, 1);
		idle(11000); // no tones nor notifications in the first 10 s after the login

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		SecureTextRoute.send("1002", "1001", "Sign-off", "Can you sign the discharge for bed 12?");
		Notification notification = posted(manager, 10000);
		assertNotNull(notification);
		assertEquals(app.getString(R.string.vst_notification_channel_id), notification.getChannelId());

		// getSavedIntent reads the intent inside the PendingIntent without firing it.
		Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(SecureTextChatActivity.class.getName(), tapped.getComponent().getClassName());
		// The last message in the server state is the one just sent, so its thread is the one the
		// notification must open.
		State.Message sent = server().state().messages.get(server().state().messages.size() - 1);
		assertEquals(sent.thread.id, tapped.getStringExtra("THREAD_ID"));
		notification.contentIntent.send();
		SecureTextChatActivity chat = (SecureTextChatActivity) open(started(SecureTextChatActivity.class, 5000));
		idle(1500);
		assertTrue(SecureTextRoute.text(chat.findViewById(R.id.lstChatList)).contains("sign the discharge"));

		// While that conversation is on screen, its next message shows there and posts no notification.
		manager.cancelAll();
		SecureTextRoute.send("1002", "1001", "Sign-off", "Signed copy goes to pharmacy.");
		// Four seconds passing with nothing posted is the check that the open conversation
		// suppresses the notification.
		assertNull(posted(manager, 4000));
		assertTrue(SecureTextRoute.text(chat.findViewById(R.id.lstChatList)).contains("goes to pharmacy"));
	}
}
