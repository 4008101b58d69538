package com.telderio.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.telderio.AppTest;
import com.telderio.R;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** Typing in the Contacts tab's search box searches the staff directory and the favourites. */
public class SearchContactsLoaderTest extends AppTest {

	@Test
	public void searchFindsStaffAndFavouritesAndSaysWhenNothingMatches() throws Exception {
		ContactsTabActivity tab = ContactsRoute.contactsTab("alice.martin@northside.example", "1234");
		EditText search = tab.findViewById(R.id.edt_Search);
		ListView favourites = tab.findViewById(R.id.contacts_tab_favorities_lv);
		ListView contacts = tab.findViewById(R.id.contacts_tab_contacts_lv);

		// Typed a letter at a time: only the last text is searched.
		search.setText("b");
		search.setText("be");
		search.setText("ben");
		idle(3000);
		assertEquals(Collections.singletonList("Ben Okafor"), ContactsRoute.names(contacts));
		assertEquals(Collections.singletonList("Ben Okafor"), ContactsRoute.names(favourites));

		// The directory matches job titles too; local favourites match names only.
		search.setText("nurse");
		idle(3000);
		assertEquals(Arrays.asList("Night Nurses", "Ben Okafor", "Carla Reyes"), ContactsRoute.names(contacts));
		assertTrue(ContactsRoute.names(favourites).isEmpty());

		search.setText("zzz");
		idle(3000);
		assertTrue(ContactsRoute.names(contacts).isEmpty());
		assertEquals(tab.getString(R.string.screen_contact_tab_no_contacts),
				text(tab, R.id.contacts_msg_tv_id));

		// Clearing the search brings back the full lists.
		tab.findViewById(R.id.search_cross_icon).performClick();
		idle(3000);
		assertEquals(Arrays.asList("Ben Okafor", "Cardiology Team"), ContactsRoute.names(favourites));
		assertEquals(4, ContactsRoute.names(contacts).size());
	}
}
