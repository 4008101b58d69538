/*
 * Opens the Contacts tab, checks the favourites list and the stored contacts, then switches to the
 * directory list and checks its order.
 */
package com.telderio.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.telderio.AppTest;
import com.telderio.R;
import com.telderio.util.DBHelper;
import com.telderio.wrapper.SearchResponseGeneral;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The Contacts tab shows the favourites, then the directory's members. */
public class ContactsTabActivityTest extends AppTest {

	@Test
	public void showsFavouritesThenDirectoryMembers() throws Exception {
		ContactsTabActivity tab = ContactsRoute.contactsTab("alice.martin@northside.example", "1234");

		ListView favourites = tab.findViewById(R.id.contacts_tab_favorities_lv);
		assertEquals(Arrays.asList("Ben Okafor", "Cardiology Team"), ContactsRoute.names(favourites));
		List<String> stored = new ArrayList<>();
		// The ids stored in the database must include both a person, 1002, and a group, 110, so
		// both kinds of contact are cached.
		for (SearchResponseGeneral contact : DBHelper.getInstance().getAllContacts()) {
			stored.add(contact.getId());
		}
		assertTrue(stored.containsAll(Arrays.asList("1002", "110")));

		// The switcher must show the contacts holder, which holds the directory list.
		tab.findViewById(R.id.ivFaforitiesSwitcher).performClick();
		idle(2000);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_contacts_holder).getVisibility());
		ListView contacts = tab.findViewById(R.id.contacts_tab_contacts_lv);
		// Groups come before people, and each part is in alphabetical order.
		assertEquals(Arrays.asList("Cardiology Team", "Night Nurses", "Ben Okafor", "Carla Reyes"), ContactsRoute.names(contacts));
	}
}
