/*
 * Picks Tomorrow on the composer's clock page and sends. It then checks the message's scheduled
 * time on the server and that the recipient's text listing does not hold it yet.
 */
package com.telderio.securetext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.telderio.AppTest;
import com.telderio.R;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import stubserver.State;

/** The composer's schedule page: Tomorrow sends the text for 07:00 the next day. */
public class ClockFragmentTest extends AppTest {

	@Test
	public void textIsScheduledForTomorrowMorning() throws Exception {
		NewSecureTextMessageActivity compose = Screens.compose("alice.martin@northside.example", "1234");
		Screens.addRecipient(compose, "Ben");
		View clock = Screens.composer(compose).findViewById(R.id.imgvw_clock);
		clock.performClick();
		View panel = Screens.panel(compose);
		Screens.waitFor(() -> panel.findViewById(R.id.btn_tomorrow) != null, 2000);
		panel.findViewById(R.id.btn_tomorrow).performClick();
		assertTrue(clock.isSelected());
		Screens.send(compose, "Clinic", "Reminder: clinic moves to room 3.");
		assertNotNull(started(SecureTextChatActivity.class, 5000));

		Calendar tomorrow = Calendar.getInstance();
		// Builds 07:00:00 today, then adds one day, so the expected time is 07:00 local time
		// tomorrow; Calendar.add handles a month or year rollover.
		tomorrow.set(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH), 7, 0, 0);
		tomorrow.add(Calendar.DATE, 1);
		State.Message sent = Screens.message("Reminder: clinic moves to room 3.");
		// Both sides are cut to whole seconds, because set leaves the Calendar's millisecond field
		// at the current time's value.
		assertEquals(tomorrow.getTimeInMillis() / 1000, sent.scheduled / 1000);
		// not in the recipient's texts before its time
		State state = server().state();
		List<?> items = (List<?>) ((Map<?, ?>) state.texts(state.findUser("1002"), null, 0, 50).get("texts")).get("items");
		assertTrue(items.stream().noneMatch(i -> ((Map<?, ?>) i).get("message").equals("Reminder: clinic moves to room 3.")));
	}
}
