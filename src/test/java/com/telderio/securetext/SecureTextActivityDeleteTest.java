package com.telderio.securetext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.telderio.AppTest;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** Deleting a conversation from the Texts tab. */
@Config(qualifiers = "h640dp") // tall enough to show every conversation above the support banner
public class SecureTextActivityDeleteTest extends AppTest {

	/** A long press offers Delete, which removes the conversation on the server and from the list; a refusal keeps it. */
	@Test
	public void longPressDeletesConversation() throws Exception {
		SecureTextActivity texts = Screens.textsTab("alice.martin@northside.example", "1234");
		assertEquals(List.of("Discharge", "Huddle", "Patient in 4B"), Screens.subjects(texts));

		Screens.pressRow(texts, "Huddle", true);
		Activity popup = open(nextStarted(texts, 5000));
		withText(popup.getWindow().getDecorView(), "Delete").performClick();
		assertTrue(Screens.waitFor(() -> Screens.subjects(texts).equals(List.of("Discharge", "Patient in 4B")), 5000));
		assertTrue(Screens.copy("1001", "Morning huddle moves to 8:30 tomorrow.").deleted > 0);
		assertEquals(0, Screens.copy("1002", "Morning huddle moves to 8:30 tomorrow.").deleted);

		// already deleted from another device: the server answers 404 and the row stays
		State state = server().state();
		state.deleteThread(state.findUser("1001"), Screens.copy("1001", "Discharge summary for bed 12 attached.").m.thread.id);
		Screens.pressRow(texts, "Discharge", true);
		popup = open(nextStarted(texts, 5000));
		withText(popup.getWindow().getDecorView(), "Delete").performClick();
		assertTrue(Screens.waitFor(() -> "Unable to delete a conversation. Please try again later.".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(List.of("Discharge", "Patient in 4B"), Screens.subjects(texts));
	}
}
