/*
 * Checks the status-message templates reached from the home screen's status area, under
 * Robolectric. It covers deleting a template after a long press and ignoring a tapped template
 * that was then cancelled. It also covers adding a typed message that becomes the Unavailable
 * status and applying an Available template directly. Screens open in a chain of home, status and
 * templates, and results go back in the reverse order through the shared returnResult helper. Each
 * change is confirmed on the stub server's user record and on the home screen.
 */
package com.telderio;

import static com.telderio.ActivityUserStatusTest.home;
import static com.telderio.ActivityUserStatusTest.returnResult;
import static com.telderio.ActivityUserStatusTest.tapPopup;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stubserver.State;

/** Status message templates, picked, added and deleted from the status screen. */
public class ActivityAddUserStatusTest extends AppTest {

	/**
	 * Populates the list first so its children exist, then returns each row's text in adapter
	 * order, which the assertions compare as ordered lists.
	 */
	private static List<String> templates(Activity screen) {
		ListView list = screen.findViewById(R.id.screen_add_user_status_status_lv);
		shadowOf(list).populateItems();
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			shown.add(text(list.getChildAt(i), R.id.text));
		}
		return shown;
	}

	/**
	 * Does not populate the list, so it relies on an earlier templates call on the same screen;
	 * every use here follows one.
	 */
	private static TextView template(Activity screen, int row) {
		ListView list = screen.findViewById(R.id.screen_add_user_status_status_lv);
		return list.getChildAt(row).findViewById(R.id.text);
	}

	@Test
	public void newUnavailableMessageIsAddedAndSent() throws Exception {
		Activity home = home();
		State.User alice = server().state().users.get("1001");
		home.findViewById(R.id.relativeLayoutStatusMsg).performClick();
		IntentForResult toStatus = shadowOf(home).getNextStartedActivityForResult();
		Activity status = open(toStatus.intent);

		// Tapping the Unavailable message opens its templates.
		status.findViewById(R.id.unavailable_status_tv).performClick();
		IntentForResult toTemplates = shadowOf(status).getNextStartedActivityForResult();
		Activity messages = open(toTemplates.intent);
		assertEquals(Arrays.asList("Off today", "On vacation", "Out of town"), templates(messages));

		// A long press asks before deleting.
		template(messages, 1).performLongClick();
		tapPopup(messages, "Delete");
		assertEquals(Arrays.asList("Off today", "Out of town"), templates(messages));

		// A template tapped and then cancelled is not what Done applies.
		template(messages, 0).performClick();
		tapPopup(messages, "Cancel");
		((EditText) messages.findViewById(R.id.screen_add_user_status_new_status_et)).setText(" At a conference ");
		messages.findViewById(R.id.btnHeaderButton).performClick();
		tapPopup(messages, "OK");
		// Results go back innermost first: the status screen must receive the template choice
		// before its own result is handed to home.
		returnResult(status, toTemplates, messages);
		returnResult(home, toStatus, status);
		// The update reaches the server and the home title asynchronously, so the test waits for
		// both before asserting.
		waitFor(() -> alice.statusTypeId == 2 && "Unavailable".equals(text(home, R.id.statusTitle)));
		assertEquals(2, alice.statusTypeId);
		assertEquals("At a conference", alice.statusMessage);
		assertEquals("Unavailable", text(home, R.id.statusTitle));
		assertEquals("At a conference", text(home, R.id.txtStatusUser));

		// The status screen keeps the message; the templates keep the new one.
		home.findViewById(R.id.relativeLayoutStatusMsg).performClick();
		toStatus = shadowOf(home).getNextStartedActivityForResult();
		status = open(toStatus.intent);
		assertEquals("At a conference", text(status, R.id.unavailable_status_tv));
		status.findViewById(R.id.unavailable_status_tv).performClick();
		// The request is not kept, because this templates screen is closed with finish and returns
		// nothing.
		messages = open(shadowOf(status).getNextStartedActivityForResult().intent);
		// The typed message is appended after the remaining templates, and the deleted one stays
		// gone.
		assertEquals(Arrays.asList("Off today", "Out of town", "At a conference"), templates(messages));
		messages.finish();

		// An Available template applies at once, without the ringtone question.
		status.findViewById(R.id.available_status_tv).performClick();
		toTemplates = shadowOf(status).getNextStartedActivityForResult();
		messages = open(toTemplates.intent);
		assertEquals(Arrays.asList("Call if urgent", "Can take calls", "Prefer secure text"), templates(messages));
		template(messages, 1).performClick();
		returnResult(status, toTemplates, messages);
		returnResult(home, toStatus, status);
		waitFor(() -> alice.statusTypeId == 1 && "Available".equals(text(home, R.id.statusTitle)));
		assertEquals("Can take calls", alice.statusMessage);
		assertEquals("Available", text(home, R.id.statusTitle));
		assertEquals("Can take calls", text(home, R.id.txtStatusUser));
	}
}
