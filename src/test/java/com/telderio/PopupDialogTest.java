/*
 * Checks the dialog that opens when a profile is scrolled back to its top, using profiles opened
 * from Alice's contact list. addFromPopup does the scroll and taps one of the dialog's two
 * buttons. One button adds the person or group to Alice's contacts on the server, checked in user
 * 1001's favourites set; the other saves the person as a favourite on the phone, checked through a
 * toast and the AllContact table. The second pass on Ben checks the messages shown when he is
 * already in the contacts and already a favourite.
 */
package com.telderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.telderio.ui.contacts.ContactsRoute;
import com.telderio.ui.contacts.ContactsTabActivity;
import com.telderio.util.DBHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Scrolling a profile back to its top offers to add the person to the user's contacts on the server,
 * or to the favourite contacts on the phone.
 */
public class PopupDialogTest extends AppTest {

	/** Scrolls the profile down and back to the top, and taps a button of the dialog that opens. */
	private static void addFromPopup(UserDetailActivity profile, int button) throws InterruptedException {
		MyScrollView scroll = profile.findViewById(R.id.scrollView);
		// The view must first leave the top, here by 50 pixels, before a scroll back to 0 can open
		// the dialog; the idles let each scroll be handled.
		scroll.scrollTo(0, 50);
		idle(200);
		scroll.scrollTo(0, 0);
		idle(500);
		// The dialog is found by its fragment tag "popup"; if it has not opened, the lookup gives
		// null and the next line throws.
		DialogFragment popup = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("popup");
		((Button) popup.getDialog().findViewById(button)).performClick();
		idle(200);
	}

	private static String storedName(String id) {
		// Reads a contact's name from the local AllContact table by id, returning null when no row
		// matches; the cursor is closed by try-with-resources.
		try (Cursor row = DBHelper.getInstance().openDatabase().rawQuery("SELECT name FROM AllContact WHERE id=?", new String[] {id})) {
			return row.moveToFirst() ? row.getString(0) : null;
		}
	}

	@Test
	public void addsTheProfilesPersonToTheContactsAndTheFavouritesOnce() throws Exception {
		ContactsTabActivity tab = ContactsRoute.contactsTab("alice.martin@northside.example", "1234");
		tab.findViewById(R.id.ivFaforitiesSwitcher).performClick();
		// The switch is tapped and 2 s are allowed to pass before the contacts list is read.
		idle(2000);
		ListView contacts = tab.findViewById(R.id.contacts_tab_contacts_lv);

		UserDetailActivity carla = ContactsRoute.profile(contacts, "Carla Reyes");
		addFromPopup(carla, R.id.localDocBeatUserBtn);
		// waitFor polls for up to 10 s until Carla's id 1003 is in the server favourites of user
		// 1001; the assert below still fails the test if it never appears.
		waitFor(10000, () -> server().state().users.get("1001").favorites.contains("1003"));
		assertTrue(server().state().users.get("1001").favorites.contains("1003"));
		addFromPopup(carla, R.id.btnAddToFavourite);
		assertEquals("Added into favorite contact", ShadowToast.getTextOfLatestToast());
		// A phone favourite is stored in AllContact under the person's id, so id 1003 reads back
		// as "Carla Reyes".
		assertEquals("Carla Reyes", storedName("1003"));
		assertNull(storedName("null"));
		carla.finish();

		// A group is added through the same contact address.
		UserDetailActivity nurses = ContactsRoute.profile(contacts, "Night Nurses");
		addFromPopup(nurses, R.id.localDocBeatUserBtn);
		// On the server a group is kept in the same favourites set, with the key "group:" followed
		// by its id, here "group:120".
		waitFor(10000, () -> server().state().users.get("1001").favorites.contains("group:120"));
		assertTrue(server().state().users.get("1001").favorites.contains("group:120"));
		nurses.finish();

		UserDetailActivity ben = ContactsRoute.profile(contacts, "Ben Okafor");
		addFromPopup(ben, R.id.localDocBeatUserBtn);
		waitFor(10000, () -> !"1002".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Ben Okafor is already in your contacts.", ShadowToast.getTextOfLatestToast());
		addFromPopup(ben, R.id.btnAddToFavourite);
		assertEquals("Already exist in favorite contact list", ShadowToast.getTextOfLatestToast());
	}
}
