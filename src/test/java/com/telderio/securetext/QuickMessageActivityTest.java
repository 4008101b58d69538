/*
 * Checks both ways a quick message reaches the composer text: tapping a row of the panel's list,
 * and adding one on the quick-message screen, whose result is handed back to the compose screen by
 * hand. The added text must also be stored in the quick-message preferences, and sending it must
 * address the recipient picked first.
 */
package com.telderio.securetext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.telderio.AppTest;
import com.telderio.R;
import com.telderio.core.managers.VSTPrefMgr;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** A quick message picked from the composer's list, or added on the quick-message screen. */
public class QuickMessageActivityTest extends AppTest {

	@Test
	public void pickedAndAddedQuickMessagesFillTheText() throws Exception {
		NewSecureTextMessageActivity compose = Screens.compose("alice.martin@northside.example", "1234");
		Screens.addRecipient(compose, "Ben");
		EditText text = Screens.composer(compose).findViewById(R.id.editMessageText);
		Screens.composer(compose).findViewById(R.id.imgvw_chat).performClick();
		View panel = Screens.panel(compose);
		Screens.waitFor(() -> panel.findViewById(R.id.lstvw_quick_msgs) != null, 2000);
		ListView quick = panel.findViewById(R.id.lstvw_quick_msgs);
		assertNotNull(withText(quick, "On my way"));
		// Clicking position 2 must fill in "On my way", so the test also fixes that entry's place
		// in the list.
		shadowOf(quick).performItemClick(2);
		assertEquals("On my way", text.getText().toString());

		panel.findViewById(R.id.btn_add_edit_quick_msg).performClick();
		// The started screen is not run on its own; its request is taken from the shadow and
		// opened with open().
		ShadowActivity.IntentForResult request = shadowOf(compose).getNextStartedActivityForResult();
		Activity screen = open(request.intent);
		((EditText) screen.findViewById(R.id.txtmsg)).setText("Bed 4 is ready");
		screen.findViewById(R.id.btnHeaderButton).performClick();
		assertTrue(screen.isFinishing());
		// The result is delivered by hand, using the request's intent with the finished screen's
		// code and data; this is what fills the text box.
		shadowOf(compose).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertEquals("Bed 4 is ready", text.getText().toString());
		assertTrue(Arrays.asList(new VSTPrefMgr().getQuickMessagesFromPreferences(compose)).contains("Bed 4 is ready"));

		Screens.composer(compose).findViewById(R.id.sendMessageButton).performClick();
		assertNotNull(started(SecureTextChatActivity.class, 5000));
		// 1002 is the id of the recipient added at the start.
		assertEquals("1002", Screens.message("Bed 4 is ready").to);
	}
}
