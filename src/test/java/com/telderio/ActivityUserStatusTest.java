package com.telderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.ui.components.VSTFragmentActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stubserver.State;

/** Setting my status from the dashboard's status row and from the title bar. */
public class ActivityUserStatusTest extends AppTest {

	/** Logs in as Alice (Available, "In clinic until 5pm") and waits for the dashboard. */
	static Activity home() throws Exception {
		Activity home = logIn("alice.martin@northside.example", "1234");
		waitFor(() -> home.findViewById(R.id.txtStatusUser) != null);
		return home;
	}

	/** Taps the button labelled label on the popup screen that from has just opened. */
	static void tapPopup(Activity from, String label) throws Exception {
		Activity popup = open(nextStarted(from, 5000));
		withText(popup.getWindow().getDecorView(), label).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the closed screen's result back to the screen that started it. */
	static void returnResult(Activity to, IntentForResult request, Activity closed) {
		shadowOf(to).receiveResult(request.intent, shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
	}

	@Test
	public void busyFromDashboardThenAvailableFromTitleBar() throws Exception {
		Activity home = home();
		State.User alice = server().state().users.get("1001");
		assertEquals("In clinic until 5pm", text(home, R.id.txtStatusUser));

		home.findViewById(R.id.relativeLayoutStatusMsg).performClick();
		IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(MainActivity.STATUS_REQUESTCODE, request.requestCode);
		Activity status = open(request.intent);
		assertEquals("In clinic until 5pm", text(status, R.id.available_status_tv));
		assertEquals(status.getString(R.string.set_status_msg), text(status, R.id.busy_status_tv));

		// Cancel on the ringtone question applies nothing, and the screen stays.
		status.findViewById(R.id.unavailable_title_tv).performClick();
		tapPopup(status, "Cancel");
		assertFalse(status.isFinishing());

		// Busy asks first; its placeholder is sent as an empty message.
		status.findViewById(R.id.busy_title_tv).performClick();
		tapPopup(status, "OK");
		assertTrue(status.isFinishing());
		returnResult(home, request, status);
		waitFor(() -> alice.statusTypeId == 3 && "Busy".equals(text(home, R.id.statusTitle)));
		assertEquals(3, alice.statusTypeId);
		assertEquals("", alice.statusMessage);
		assertEquals("Busy", text(home, R.id.statusTitle));
		assertEquals(status.getString(R.string.set_status_msg), text(home, R.id.txtStatusUser));
		assertFalse(new VSTPrefMgr().isUserStatusAvailable());

		// From the title bar's status header, Back returns no result: nothing changes.
		((VSTFragmentActivity) home).getVSTTitle().findViewById(R.id.dashboard_header_status_msg_precense_tv).performClick();
		request = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(MainActivity.STATUS_REQUESTCODE, request.requestCode);
		status = open(request.intent);
		status.findViewById(R.id.viewHeaderButton).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(status).getResultCode());
		returnResult(home, request, status);
		waitFor(1000, () -> false);
		assertEquals(3, alice.statusTypeId);
		assertEquals("Busy", text(home, R.id.statusTitle));

		// Available is applied at once, with the message kept for it.
		((VSTFragmentActivity) home).getVSTTitle().findViewById(R.id.dashboard_header_status_msg_precense_tv).performClick();
		request = shadowOf(home).getNextStartedActivityForResult();
		status = open(request.intent);
		status.findViewById(R.id.available_title_tv).performClick();
		returnResult(home, request, status);
		waitFor(() -> alice.statusTypeId == 1 && "Available".equals(text(home, R.id.statusTitle)));
		assertEquals(1, alice.statusTypeId);
		assertEquals("In clinic until 5pm", alice.statusMessage);
		assertEquals("Available", text(home, R.id.statusTitle));
		assertEquals("In clinic until 5pm", text(home, R.id.txtStatusUser));
		assertTrue(new VSTPrefMgr().isUserStatusAvailable());
	}
}
