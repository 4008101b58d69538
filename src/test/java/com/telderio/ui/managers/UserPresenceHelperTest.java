package com.telderio.ui.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telderio.AppTest;
import com.telderio.R;
import com.telderio.ui.components.DashboardFooter;
import com.telderio.ui.components.VSTPhotoPresenceBtn;

import java.util.Map;

import org.junit.Test;

import stubserver.State;

/** Other users' presence, as the dots on the Contacts tab show it. */
public class UserPresenceHelperTest extends AppTest {

	/** Taps a footer tab (the footer reacts on touch down) and opens the screen it starts. */
	private static Activity tapTab(Activity screen, int tab) throws Exception {
		touchFooter(screen, tab);
		Intent next = nextStarted(screen, 5000);
		while (next != null && next.getComponent() == null) { // the notification permission question
			next = nextStarted(screen, 5000);
		}
		return open(next);
	}

	/** The favourites list once loaded: its row for name. */
	private static View favourite(Activity contacts, String name) throws InterruptedException {
		ListView list = contacts.findViewById(R.id.contacts_tab_favorities_lv);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.contactName)).getText())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static int dot(View row, int icon) {
		return ((VSTPhotoPresenceBtn) row.findViewById(icon)).getPresence();
	}

	@Test
	public void contactsShowEachFavouritesPresenceAsTheServerHasIt() throws Exception {
		Activity home = logIn("alice.martin@northside.example", "1234");
		waitFor(() -> home.findViewById(R.id.txtStatusUser) != null);

		// Alice's favourites: Ben is Busy, the Cardiology Team is a group.
		Activity contacts = tapTab(home, DashboardFooter.FOOTER_BTN_CONTACTS);
		View ben = favourite(contacts, "Ben Okafor");
		assertNotNull(ben);
		assertEquals(VSTPhotoPresenceBtn.BUSY, dot(ben, R.id.userImageView));
		assertEquals("In a procedure", text(ben, R.id.statusMessageTxt));
		assertEquals(VSTPhotoPresenceBtn.GROUP, dot(favourite(contacts, "Cardiology Team"), R.id.groupImageView));
		assertEquals(VSTPhotoPresenceBtn.BUSY, UserPresenceHelper.get().getUserPresence("1002"));

		// Ben goes Available, then Unavailable: each visit to the tab shows the server's status.
		State state = server().state();
		state.updateStatus(state.users.get("1002"), Map.of("statusTypeID", 1, "comment", "Back on the ward"));
		contacts = tapTab(tapTab(contacts, DashboardFooter.FOOTER_BTN_HOME), DashboardFooter.FOOTER_BTN_CONTACTS);
		ben = favourite(contacts, "Ben Okafor");
		assertEquals(VSTPhotoPresenceBtn.AVAILABLE, dot(ben, R.id.userImageView));
		assertEquals("Back on the ward", text(ben, R.id.statusMessageTxt));
		assertEquals(VSTPhotoPresenceBtn.AVAILABLE, UserPresenceHelper.get().getUserPresence("1002"));

		state.updateStatus(state.users.get("1002"), Map.of("statusTypeID", 2, "comment", ""));
		contacts = tapTab(tapTab(contacts, DashboardFooter.FOOTER_BTN_HOME), DashboardFooter.FOOTER_BTN_CONTACTS);
		ben = favourite(contacts, "Ben Okafor");
		assertEquals(VSTPhotoPresenceBtn.UNAVAILABLE, dot(ben, R.id.userImageView));
		assertEquals("Unavailable", text(ben, R.id.statusMessageTxt));
		assertEquals(VSTPhotoPresenceBtn.UNAVAILABLE, UserPresenceHelper.get().getUserPresence("1002"));
	}
}
