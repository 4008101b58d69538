/*
 * Logs in, opens the More tab, shows the title bar's hidden rows, then follows each row. The
 * status row's screen is started for a result, and choosing Available must both return the status
 * and update the stub server. The phone row must open call routing with the user's routing number.
 */
package com.telderio.ui.components;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.telderio.ActivityUserStatus;
import com.telderio.AppTest;
import com.telderio.MainActivity;
import com.telderio.MainActivityTest;
import com.telderio.R;
import com.telderio.callrouting.CallRoutingDashBoardActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** The title bar's status and call-routing rows open ActivityUserStatus and CallRoutingDashBoardActivity. */
public class VSTTitleTest extends AppTest {

	@Test
	public void statusAndPhoneRowsOpenTheirScreens() throws Exception {
		Activity home = logIn("ben.okafor@northside.example", "2345");
		idle(3000);
		shadowOf(home).getNextStartedActivity(); // the first-use overlay
		touchFooter(home, DashboardFooter.FOOTER_BTN_MORE);
		Activity more = open(nextStarted(home, 2000));
		// The loop drains every pending intent, however many there are.
		while (shadowOf(more).getNextStartedActivity() != null) {
			// the notification permission request of the new screen
		}
		// Every screen that has a title bar hides these rows; they are shown here as a host would.
		VSTTitle title = more.findViewById(0xD10);
		title.showSubHeaders();

		title.findViewById(R.id.dashboard_header_status_msg_dropdown_btn).performClick();
		// The status screen must be started for a result with the request code that home uses, so
		// that its reply reaches the title's host.
		ShadowActivity.IntentForResult request = shadowOf(more).getNextStartedActivityForResult();
		assertEquals(ActivityUserStatus.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(MainActivity.STATUS_REQUESTCODE, request.requestCode);
		Activity status = open(request.intent);
		// Choosing Available must set result OK with StatusTypeId "1", and the stub server must
		// record status 1 for user 1002.
		status.findViewById(R.id.available_title_tv).performClick();
		idle(2000);
		assertEquals(Activity.RESULT_OK, shadowOf(status).getResultCode());
		assertEquals("1", shadowOf(status).getResultIntent().getStringExtra("StatusTypeId"));
		assertEquals(1, server().state().users.get("1002").statusTypeId);

		title.findViewById(R.id.dashboard_header_phone_tv_value).performClick();
		Intent next = nextStarted(more, 2000);
		assertEquals(CallRoutingDashBoardActivity.class.getName(), next.getComponent().getClassName());
		Activity routing = open(next);
		idle(2000);
		// The name and number must match the routing data the stub server holds for this user.
		assertEquals("Mobile", text(routing, R.id.txtAvailableCallName));
		assertEquals("(617) 555-0121", text(routing, R.id.txtAvailableCallNumber));
	}
}
