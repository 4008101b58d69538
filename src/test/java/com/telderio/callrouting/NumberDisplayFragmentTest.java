/*
 * Deletes a forwarding number from the Unavailable list. Edit mode reveals a delete button on each
 * row, and Cancel on the confirmation leaves the server untouched. OK removes the number on the
 * stub server together with every routing entry that pointed at it, after which the list shrinks
 * to one row.
 */
package com.telderio.callrouting;

import static com.telderio.callrouting.CallRoutingDashBoardActivityTest.numbersFor;
import static com.telderio.callrouting.CallRoutingDashBoardActivityTest.openCallRouting;
import static com.telderio.callrouting.CallRoutingDashBoardActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.telderio.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.State;

/** Deleting a forwarding number from a status's list of numbers. */
public class NumberDisplayFragmentTest extends com.telderio.AppTest {

	@Test
	public void deletedNumberLeavesServerAndList() throws Exception {
		Activity routing = openCallRouting();
		State.User alice = server().state().users.get("1001");
		ListView numbers = numbersFor(routing, R.id.relativeUnavailableCall);
		View list = shown(routing).getView();
		assertEquals("When Unavailable Call", text(list, R.id.txtHeader));

		// Edit shows a delete button on each row.
		View office = numbers.getChildAt(1);
		assertEquals("Office", text(office, R.id.txtAvailableCallName));
		// Outside edit mode the delete button is hidden.
		assertEquals(View.GONE, office.findViewById(R.id.contact_number_delete).getVisibility());
		list.findViewById(R.id.btnHeaderButton).performClick();
		// The rows are rebuilt after the mode changes, so the Office row must be fetched again.
		shadowOf(numbers).populateItems();
		office = numbers.getChildAt(1);
		assertEquals(View.VISIBLE, office.findViewById(R.id.contact_number_delete).getVisibility());
		// In edit mode the header button reads Done.
		assertEquals("Done", text(list, R.id.btnHeaderButton));

		// Cancel keeps it; OK deletes it on the server, with the statuses that forwarded to it.
		office.findViewById(R.id.contact_number_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// A condition that never holds makes this a plain one-second wait, long enough for a
		// delete request to reach the server had Cancel sent one.
		waitFor(1000, () -> false);
		assertEquals(2, alice.numbers.size());

		office.findViewById(R.id.contact_number_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(routing.getString(R.string.confirmation_delete),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The server and the list's adapter update separately, so the test waits for both.
		waitFor(() -> alice.numbers.size() == 1 && numbers.getAdapter() != null && numbers.getAdapter().getCount() == 1);
		assertEquals(1, alice.numbers.size());
		assertEquals("Mobile", alice.numbers.get(0).get("name"));
		// Office (id 2) was the target for both Unavailable and Busy, so no routing entry may
		// still name it, while Available keeps Mobile.
		assertFalse(alice.routing.containsValue("2"));
		assertEquals("1", alice.routing.get("1"));
		shadowOf(numbers).populateItems();
		assertEquals(1, numbers.getChildCount());
		assertEquals("Mobile", text(numbers.getChildAt(0), R.id.txtAvailableCallName));
	}
}
