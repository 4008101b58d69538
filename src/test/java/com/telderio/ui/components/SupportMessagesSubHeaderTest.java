/*
 * Logs in, waits for the footer banner to fill from the stub server's status messages, then taps
 * the first row to open the status page and its delete button to hide it.
 */
package com.telderio.ui.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.telderio.AppTest;
import com.telderio.R;
import com.telderio.ScreenSteps;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The home's footer shows the support messages of the status JSON; a tap opens the status page. */
public class SupportMessagesSubHeaderTest extends AppTest {

	@Test
	public void statusMessagesAreShownAndOpenTheStatusPage() throws Exception {
		Activity home = logIn("ben.okafor@northside.example", "2345");
		SupportMessagesSubHeader banner = home.findViewById(R.id.footer_support_message_subheader);
		// Polls up to 50 times, 100 ms apart; a banner still hidden fails the assertion that
		// follows.
		for (int i = 0; i < 50 && banner.getVisibility() != View.VISIBLE; i++) {
			idle(100);
		}
		assertEquals(View.VISIBLE, banner.getVisibility());
		List<String> shown = ScreenSteps.texts(banner);
		// The shown texts serve as the failure message, so a mismatch reports what was on screen.
		assertTrue(shown.toString(), shown.contains("All services are running normally."));
		assertTrue(shown.toString(), shown.contains("Scheduled maintenance Sunday 02:00-03:00 UTC."));

		ViewGroup upRow = (ViewGroup) banner.getChildAt(0);
		upRow.performClick();
		Intent web = null;
		// Drains every started intent and keeps the last ACTION_VIEW; with none, web stays null
		// and the next line throws.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			if (Intent.ACTION_VIEW.equals(next.getAction())) {
				web = next;
			}
		}
		assertEquals(server().url() + "/support", web.getDataString());

		// The delete button hides its own row.
		upRow.findViewById(R.id.support_message_delete_btn_id).performClick();
		assertEquals(View.GONE, upRow.getVisibility());
	}
}
