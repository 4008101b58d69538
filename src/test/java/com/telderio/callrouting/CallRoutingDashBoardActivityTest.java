/*
 * Holds helpers shared by the call-routing tests. openCallRouting logs in and reaches the
 * dashboard, shown returns the fragment over it, numbersFor opens a status's number list, and mark
 * reads which drawable a row shows. The test checks the number each status forwards to, then picks
 * a different Busy number and sees it saved on the stub server and shown once the list closes.
 */
package com.telderio.callrouting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telderio.AppTest;
import com.telderio.R;
import com.telderio.ui.components.VSTFragmentActivity;

import org.junit.Test;

import stubserver.State;

/** The call-routing dashboard, and choosing the number a status forwards to. */
public class CallRoutingDashBoardActivityTest extends AppTest {

	/** Logs in as Alice and opens call routing from the title bar's phone header. */
	static Activity openCallRouting() throws Exception {
		Activity home = logIn("alice.martin@northside.example", "1234");
		// The title bar's phone header only exists once the home screen has loaded, so the test
		// waits before tapping it.
		waitFor(() -> home.findViewById(R.id.txtStatusUser) != null);
		((VSTFragmentActivity) home).getVSTTitle().findViewById(R.id.dashboard_header_phone_tv_label).performClick();
		// The header tap records the start of the routing activity, which is then launched from
		// that intent with five seconds allowed.
		Activity routing = open(nextStarted(home, 5000));
		// A filled-in Available name is the sign that routing data has arrived from the server.
		waitFor(() -> text(routing.getWindow().getDecorView(), R.id.txtAvailableCallName).length() > 0);
		return routing;
	}

	/** The fragment shown over the dashboard, or null. */
	static Fragment shown(Activity routing) {
		// Only a fragment in frame_call_content counts, and null means the dashboard itself is on
		// top.
		return ((FragmentActivity) routing).getSupportFragmentManager().findFragmentById(R.id.frame_call_content);
	}

	/** Taps a status row and waits for its list of numbers. */
	static ListView numbersFor(Activity routing, int row) throws InterruptedException {
		routing.findViewById(row).performClick();
		// Both the fragment's view and its list's adapter must exist before the list can be read.
		waitFor(() -> shown(routing) != null && shown(routing).getView() != null
				&& ((ListView) shown(routing).getView().findViewById(R.id.contact_number_list_upd)).getAdapter() != null);
		ListView list = shown(routing).getView().findViewById(R.id.contact_number_list_upd);
		// The rows are built here so that callers can reach them with getChildAt.
		shadowOf(list).populateItems();
		return list;
	}

	static int mark(ListView list, int row) {
		// Returns the resource id the row's img_available drawable was created from. Callers check
		// an unmarked row's drawable for null directly.
		return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.img_available)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void dashboardShowsEachStatusNumberAndANewChoiceIsSaved() throws Exception {
		Activity routing = openCallRouting();
		View screen = routing.getWindow().getDecorView();
		// The status value is shown in capitals.
		assertEquals("AVAILABLE", text(screen, R.id.call_routing_status_txt_value));
		assertEquals("Mobile", text(screen, R.id.txtAvailableCallName));
		assertEquals("(617) 555-0111", text(screen, R.id.txtAvailableCallNumber));
		// In the seeded data, both Unavailable and Busy forward to Office.
		assertEquals("Office", text(screen, R.id.txtUnavailableCallName));
		assertEquals("(617) 555-0112", text(screen, R.id.txtUnavailableCallNumber));
		assertEquals("Office", text(screen, R.id.txtBusyCallName));

		// Busy forwards to Office, which is checked; choosing Mobile saves it and shows it.
		ListView numbers = numbersFor(routing, R.id.relativeBusyCall);
		assertEquals("When Busy Call", text(shown(routing).getView(), R.id.txtHeader));
		// The user has two numbers, Mobile then Office, and Office is checked because Busy
		// forwards to it.
		assertEquals(2, numbers.getChildCount());
		assertEquals("Mobile", text(numbers.getChildAt(0), R.id.txtAvailableCallName));
		assertEquals(R.drawable.call_routing_selection_check, mark(numbers, 1));
		assertNull(((ImageView) numbers.getChildAt(0).findViewById(R.id.img_available)).getDrawable());

		numbers.getChildAt(0).performClick();
		State.User alice = server().state().users.get("1001");
		// Routing maps a status key to a number id, with 1 for Available, 2 for Unavailable and 3
		// for Busy here. Tapping Mobile sets key 3 to Mobile's id, 1.
		waitFor(() -> "1".equals(alice.routing.get("3")) && "Mobile".equals(text(screen, R.id.txtBusyCallName)));
		assertEquals("1", alice.routing.get("3"));
		// Unavailable keeps Office (id 2), so only the tapped status changed.
		assertEquals("2", alice.routing.get("2"));
		// After the choice the list fragment is removed and the dashboard is shown again.
		assertNull(shown(routing));
		assertEquals(View.VISIBLE, routing.findViewById(R.id.call_routing_parent_view_show_hide).getVisibility());
		assertEquals("Mobile", text(screen, R.id.txtBusyCallName));
		assertEquals("(617) 555-0111", text(screen, R.id.txtBusyCallNumber));
		assertEquals("Office", text(screen, R.id.txtUnavailableCallName));
	}
}
