/*
 * Opens the Contacts tab, opens the organisations screen for a result, picks one organisation and
 * hands the result back to the tab by hand. The contacts list must then reload with that
 * organisation's members only.
 */
package com.telderio.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.telderio.AppTest;
import com.telderio.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The organisation button narrows the contacts to one of the user's organisations. */
public class ContactsTabOrganizationsActivityTest extends AppTest {

	@Test
	public void choosingAnOrganisationReloadsItsMembers() throws Exception {
		// Carla belongs to two organisations and has no favourites, so the contacts list shows.
		ContactsTabActivity tab = ContactsRoute.contactsTab("carla.reyes@northside.example", "3456");
		ListView contacts = tab.findViewById(R.id.contacts_tab_contacts_lv);
		assertEquals(Arrays.asList("Cardiology Team", "Front Desk", "Dr. Alice Martin", "Night Nurses", "Ben Okafor", "Dr. Dev Patel"),
				ContactsRoute.names(contacts));

		tab.findViewById(R.id.orgBtn).performClick();
		// The organisation list must be started for a result; its intent is kept so the result can
		// be matched to it below.
		Intent request = shadowOf(tab).getNextStartedActivityForResult().intent;
		Activity organisations = AppTest.open(request);
		ListView rows = organisations.findViewById(R.id.lvContactsTabOrganizations);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Each row is built with getView so its name is read as displayed, not from the
			// adapter's data.
			names.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.org_item_name)).getText().toString());
		}
		// Row 0 is the "All Organizations" choice, so the user's own organisations start at row 1.
		assertEquals(Arrays.asList("All Organizations", "Northside General Hospital", "Riverside Clinic"), names);

		// Row 2 is the third entry in the list above, the second organisation.
		rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
		organisations.findViewById(R.id.orgCloseBtn).performClick();
		// Robolectric does not deliver results between activities by itself, so the code and
		// intent the screen set are passed back by hand.
		shadowOf(tab).receiveResult(request, shadowOf(organisations).getResultCode(), shadowOf(organisations).getResultIntent());
		idle(2000);
		// Only members of the chosen organisation remain, groups first.
		assertEquals(Arrays.asList("Front Desk", "Dr. Dev Patel"), ContactsRoute.names(contacts));
	}
}
