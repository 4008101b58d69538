package com.telderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.ui.securetextcontacts.AddRecipientsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Picking the on-call (covering) physician from the dashboard's on-call row. */
public class DashBoardFragmentTest extends AppTest {

	/** Taps the on-call row, taps the given favourites in the picker, closes it and hands its result back. */
	private static void pickOnCall(Activity home, int... favourites) throws Exception {
		home.findViewById(R.id.txtNameOnCall).performClick();
		ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(AddRecipientsActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(MainActivity.ONCALL_REQ_CODE, request.requestCode);
		Activity picker = open(request.intent);
		idle(2000);
		ListView list = picker.findViewById(R.id.contacts_tab_favorities_lv);
		shadowOf(list).populateItems();
		for (int row : favourites) {
			shadowOf(list).performItemClick(row);
		}
		picker.finish();
		shadowOf(home).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle(2000);
	}

	@Test
	public void onCallPickedFromContactsIsShownAndSentToServer() throws Exception {
		Activity home = logIn("alice.martin@northside.example", "1234");
		idle(3000);
		assertNull(server().state().users.get("1001").coveringId);

		// Closed without a pick: nothing changes.
		pickOnCall(home);
		assertEquals("", text(home, R.id.txtNameOnCall));
		assertNull(server().state().users.get("1001").coveringId);

		// Alice's favourites: Ben Okafor, then the Cardiology Team group.
		pickOnCall(home, 0);
		assertEquals("Ben Okafor", text(home, R.id.txtNameOnCall));
		assertEquals("1002", VSTPrefMgr.getUserDetailPreferences().getString("CoveringPhysicianID", ""));
		assertEquals("1002", server().state().users.get("1001").coveringId);
	}
}
