/*
 * Walks the add-number flow of call routing against the stub server. First come the form's checks
 * for a missing name and a nine-digit number, then the server's refusal of an unusable number. A
 * valid number is then stored as pending ("P"), becomes verified ("A") after the unverified-number
 * dialog asks for another call, and is finally chosen for Available. The dashboard test's helpers
 * open the screen, show a number list and read each row's mark, while add and toast drive the form
 * and read its feedback. The server's user record is read live, so the assertions see changes as
 * the app makes them.
 */
package com.telderio.callrouting;

import static com.telderio.callrouting.CallRoutingDashBoardActivityTest.mark;
import static com.telderio.callrouting.CallRoutingDashBoardActivityTest.numbersFor;
import static com.telderio.callrouting.CallRoutingDashBoardActivityTest.openCallRouting;
import static com.telderio.callrouting.CallRoutingDashBoardActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telderio.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** Adding a forwarding number, which the server calls to verify before it can be chosen. */
public class AddNewPhoneFragmentTest extends com.telderio.AppTest {

	/** Types a name and a number on the add form and taps Add. */
	private static void add(View form, String name, String number) {
		((EditText) form.findViewById(R.id.addphone_edt_name)).setText(name);
		((EditText) form.findViewById(R.id.addphone_edt_phonenumber)).setText(number);
		form.findViewById(R.id.addphone_btn_phone).performClick();
		// Add may post a toast or a fragment change, and idling the main looper runs that pending
		// work before the caller reads the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the last toast, plain or with the app's own toast view. */
	private static String toast() {
		// The app's custom toasts carry their own view with a msg field. A toast without a view,
		// or without that field, falls back to the text the shadow recorded.
		TextView custom = ShadowToast.getLatestToast().getView() == null ? null
				: ShadowToast.getLatestToast().getView().findViewById(R.id.msg);
		return custom != null ? custom.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void numberIsAddedUnverifiedThenVerifiedAndChosen() throws Exception {
		Activity routing = openCallRouting();
		State.User alice = server().state().users.get("1001");
		// The Available row's list is opened first, because the add button lives on the fragment
		// it shows.
		ListView numbers = numbersFor(routing, R.id.relativeAvailableCall);
		shown(routing).getView().findViewById(R.id.btn_contact_add).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View form = shown(routing).getView();
		assertTrue(shown(routing) instanceof AddNewPhoneFragment);

		// The form asks for a name and ten digits; the server refuses a number too short to dial.
		add(form, "", "6175550144");
		assertEquals(routing.getString(R.string.addphone_alertmsg_for_name), toast());
		// Nine digits are refused by the form itself, with the phone warning.
		add(form, "Home", "617555014");
		assertEquals(routing.getString(R.string.addphone_alertmsg_for_phone), toast());
		// "555-123-45" is ten characters but only eight digits. The refusal arrives later as a
		// toast, so the test waits for it.
		add(form, "Home", "555-123-45");
		waitFor(() -> "Please add a Valid number".equals(toast()));
		assertEquals("Please add a Valid number", toast());
		// After the refusal the server still holds the user's two original numbers.
		assertEquals(2, alice.numbers.size());
		assertTrue(shown(routing) instanceof AddNewPhoneFragment);

		// The formatted number is accepted, and the wait ends once the form has given way to a
		// number list with three rows.
		add(form, "Home", "(617) 555-0144");
		waitFor(() -> shown(routing) instanceof NumberDisplayFragment && ((ListView) shown(routing).getView()
				.findViewById(R.id.contact_number_list_upd)).getCount() == 3);
		assertEquals(3, alice.numbers.size());
		Map<String, Object> home = alice.numbers.get(2);
		// The server stores only the ten digits, without brackets, spaces or dash.
		assertEquals("6175550144", home.get("number"));
		assertEquals("P", home.get("status"));
		numbers = shown(routing).getView().findViewById(R.id.contact_number_list_upd);
		// populateItems builds the list's child views so that getChildAt can reach the rows.
		shadowOf(numbers).populateItems();
		assertEquals("Home", text(numbers.getChildAt(2), R.id.txtAvailableCallName));
		// Status P makes the new row show the pending drawable instead of a check mark.
		assertEquals(R.drawable.call_routing_pending, mark(numbers, 2));

		// An unverified number can't be chosen yet: OK asks the server to call it again.
		numbers.getChildAt(2).performClick();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Unverified Number", shadowOf(notice).getTitle().toString());
		// While the new number is pending, Available (routing key 1) still points at number id 1.
		assertEquals("1", alice.routing.get("1"));
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming asks the server to call the number again, and the stub server then marks it
		// A.
		waitFor(() -> "A".equals(home.get("status")));
		assertEquals("A", home.get("status"));

		// Verified, it is chosen for Available.
		waitFor(() -> {
			// The list is fetched again each round because the view may be rebuilt after the
			// status changes. The wait ends when row 2 no longer shows the pending mark.
			ListView list = shown(routing).getView().findViewById(R.id.contact_number_list_upd);
			shadowOf(list).populateItems();
			return ((ImageView) list.getChildAt(2).findViewById(R.id.img_available)).getDrawable() == null;
		});
		numbers = shown(routing).getView().findViewById(R.id.contact_number_list_upd);
		numbers.getChildAt(2).performClick();
		// Choosing the verified number must both set routing key 1 on the server to its id and
		// show its name on the dashboard.
		waitFor(() -> home.get("id").equals(alice.routing.get("1")) && "Home".equals(text(routing.getWindow().getDecorView(), R.id.txtAvailableCallName)));
		assertEquals(home.get("id"), alice.routing.get("1"));
		// The dashboard shows the stored ten digits formatted again, with the area code in
		// brackets and a dash.
		assertEquals("(617) 555-0144", text(routing.getWindow().getDecorView(), R.id.txtAvailableCallNumber));
	}
}
