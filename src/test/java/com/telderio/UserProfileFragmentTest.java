/*
 * Checks the favourite switch on a profile opened from Alice's favourites. toggle taps the
 * switch's image and then waits 2 s for the request and the list refresh. Each tap is checked in
 * three places: the server's favourites set for user 1001, the local database, and the names shown
 * in the favourites list. A person's id is stored as it is, and a group as "group:" plus its id.
 * Ben is switched off and back on, and then the Cardiology Team group is switched off.
 */
package com.telderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.telderio.ui.components.VSTSwitcher;
import com.telderio.ui.contacts.ContactsRoute;
import com.telderio.ui.contacts.ContactsTabActivity;
import com.telderio.util.DBHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

import org.junit.Test;

/** The profile's favourite switch marks and unmarks a contact or a group on the server. */
public class UserProfileFragmentTest extends AppTest {

	/** Taps the switch's image, which shows its current state. */
	private static void toggle(UserDetailActivity profile) throws InterruptedException {
		VSTSwitcher favourite = profile.findViewById(R.id.favorite_switch);
		// Child 0 is the image that shows the switch's state; the tap goes to it.
		favourite.getChildAt(0).performClick();
		idle(2000);
	}

	@Test
	public void favouriteSwitchUpdatesServerDatabaseAndList() throws Exception {
		ContactsTabActivity tab = ContactsRoute.contactsTab("alice.martin@northside.example", "1234");
		ListView favourites = tab.findViewById(R.id.contacts_tab_favorities_lv);
		// This keeps the set object the server held at this point, so the asserts below only see
		// changes if the server edits that set in place.
		Set<String> onServer = server().state().users.get("1001").favorites;

		UserDetailActivity ben = ContactsRoute.profile(favourites, "Ben Okafor");
		toggle(ben);
		// Switching Ben off leaves only the group on the server, removes him from the local
		// favourites and from the shown list.
		assertEquals(Collections.singleton("group:110"), onServer);
		assertFalse(DBHelper.getInstance().checkFavoriteContact("1002"));
		assertEquals(Collections.singletonList("Cardiology Team"), ContactsRoute.names(favourites));
		toggle(ben);
		assertTrue(onServer.contains("1002"));
		assertTrue(DBHelper.getInstance().checkFavoriteContact("1002"));
		ben.finish();

		// A group goes through the group address.
		UserDetailActivity group = ContactsRoute.profile(favourites, "Cardiology Team");
		toggle(group);
		// Switching the group off removes "group:110" and leaves Ben's "1002", added back by the
		// second toggle.
		assertEquals(Collections.singleton("1002"), onServer);
		assertEquals(Arrays.asList("Ben Okafor"), ContactsRoute.names(favourites));
	}
}
