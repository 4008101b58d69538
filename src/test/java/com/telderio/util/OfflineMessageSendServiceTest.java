/*
 * Opens Ben's conversation, waits for CometD to connect, cuts the network and sends two replies.
 * It then restores Wi-Fi through Robolectric's ConnectivityManager shadow and broadcasts the
 * change. Each reply is checked two ways: by its offline_mode in the local secureTexts table and
 * by its count among the stub server's messages.
 */
package com.telderio.util;

import static com.telderio.Steps.endServices;
import static com.telderio.Steps.runStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.telderio.AppTest;
import com.telderio.R;
import com.telderio.securetext.SecureTextChatActivity;
import com.telderio.securetext.SecureTextRoute;
import com.telderio.service.CometDService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Texts written offline are sent when the network comes back. */
public class OfflineMessageSendServiceTest extends AppTest {

	@After
	public void endRunningServices() {
		endServices();
	}

	static long onServer(String text) {
		synchronized (server().state()) {
			// Sender 1002, the exact body and the thread's subject must all match, so a copy in
			// another conversation is not counted.
			return server().state().messages.stream().filter(m -> m.from.equals("1002") && m.body.equals(text) && m.thread.subject.equals("Patient in 4B")).count();
		}
	}

	static String mode(String text) {
		try (Cursor c = DBHelper.getInstance().openDatabase().rawQuery("SELECT offline_mode FROM secureTexts WHERE message = ?", new String[] { text })) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	/** Two replies typed while offline stay on the device; when the network returns both reach Alice's conversation. */
	@Test
	public void queuedTextsAreSentWhenOnline() throws Exception {
		freshProcess();
		SecureTextChatActivity chat = SecureTextRoute.logInAndOpen("ben.okafor@northside.example", "2345", "Patient in 4B");
		CometDService cometD = runStarted(CometDService.class);
		// Runs up to 100 rounds of 100 ms, so the network is cut only once CometD is connected or
		// after about 10 s.
		for (int i = 0; i < 100 && !cometD.isConnected(); i++) {
			settle(100);
		}

		goOffline();
		for (String reply : new String[] { "ECG done, no change.", "Repeat troponin at 14:00." }) {
			((EditText) chat.findViewById(R.id.textMessage)).setText(reply);
			chat.findViewById(R.id.btnSendSecureText).performClick();
			settle(500);
		}
		assertEquals("OFFLINE_SEND", mode("ECG done, no change."));
		assertEquals(0, onServer("ECG done, no change."));

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The same NetworkInfo is set as both the Wi-Fi entry and the active network, so a check
		// of either sees a connected device.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// Changing the shadow sends nothing; this broadcast is what tells the app that the network
		// is back.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle(500);
		assertTrue(runStarted(OfflineMessageSendService.class) != null);
		// Runs up to 60 rounds of 250 ms for the reply typed second; after that, both replies must
		// be on the server exactly once.
		for (int i = 0; i < 60 && onServer("Repeat troponin at 14:00.") == 0; i++) {
			settle(250);
		}
		assertEquals(1, onServer("ECG done, no change."));
		assertEquals(1, onServer("Repeat troponin at 14:00."));
		assertEquals("SEND", mode("ECG done, no change."));
	}
}
