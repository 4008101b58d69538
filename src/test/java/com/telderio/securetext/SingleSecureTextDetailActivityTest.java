/*
 * Logs in as Alice, opens conversations through SecureTextRoute, and opens a single message's
 * details screen by clicking that message's chat row, then reads the screen's text fields. A
 * received message shows its sender, recipient, subject, full text, and both delivery and read
 * times, with the attachment area hidden. Alice's own reply has a delivery time but an empty read
 * time. A message in another conversation shows one attachment page.
 */
package com.telderio.securetext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.telderio.AppTest;
import com.telderio.R;

import org.junit.Test;

/** A message's details, opened by tapping the message in its conversation. */
public class SingleSecureTextDetailActivityTest extends AppTest {

	/**
	 * chatRow scrolls until the row is laid out. performItemClick also needs the row's adapter
	 * position, which position reads back from the same list. The details screen is opened from
	 * the intent the chat started within five seconds.
	 */
	private static Activity details(SecureTextChatActivity chat, String message) throws Exception {
		View row = SecureTextRoute.chatRow(chat, message);
		ListView list = chat.findViewById(R.id.lstChatList);
		list.performItemClick(row, SecureTextRoute.position(chat, row), 0);
		Activity details = open(started(SingleSecureTextDetailActivity.class, 5000));
		idle(500);
		return details;
	}

	/**
	 * The id must name a TextView on the details screen; any other view type throws
	 * ClassCastException here.
	 */
	private static String field(Activity details, int id) {
		return ((TextView) details.findViewById(id)).getText().toString();
	}

	@Test
	public void showsSenderRecipientsDeliveryReadAndAttachments() throws Exception {
		Activity texts = SecureTextRoute.textsTab(logIn("alice.martin@northside.example", "1234"));
		SecureTextChatActivity chat = SecureTextRoute.openConversation(texts, "Patient in 4B");

		Activity received = details(chat, "Troponin is back");
		assertEquals("Ben Okafor", field(received, R.id.txtFrom));
		assertEquals("Dr. Alice Martin, MD", field(received, R.id.txtTo));
		assertEquals("Patient in 4B", field(received, R.id.txtSubject));
		assertEquals("Troponin is back, slightly raised. Can you review?", field(received, R.id.txtMessage));
		// Delivery and read times are only checked to be non-empty, not for a particular value.
		assertNotEquals("", field(received, R.id.txtDelivered));
		assertNotEquals("", field(received, R.id.txtRead));
		assertEquals(View.GONE, received.findViewById(R.id.attachmentLayout).getVisibility());

		// Alice's answer: delivered to Ben, not read by him yet.
		Activity sent = details(chat, "On my way");
		assertEquals("Alice Martin", field(sent, R.id.txtFrom));
		assertEquals("Ben Okafor, RN", field(sent, R.id.txtTo));
		assertNotEquals("", field(sent, R.id.txtDelivered));
		// An empty read field is how the screen shows that Ben has not read the reply yet.
		assertEquals("", field(sent, R.id.txtRead));

		SecureTextChatActivity discharge = SecureTextRoute.openConversation(texts, "Discharge");
		Activity withPdf = details(discharge, "Discharge summary");
		// One page in the pager for the one attached file, and the attachment area is visible.
		ViewPager pages = withPdf.findViewById(R.id.flipper_tool);
		assertEquals(1, pages.getAdapter().getCount());
		assertEquals(View.VISIBLE, withPdf.findViewById(R.id.attachmentLayout).getVisibility());
	}
}
