/*
 * Checks the profile screen opened from Alice's favourites list through ContactsRoute, with a
 * fresh process before each test. For a person the test reads the name, organisation, status,
 * number and voicemail count, and checks that the group section is hidden. For a group the
 * personal details are hidden and the member rows are read from the list adapter. The second test
 * gives Ben a covering physician on the stub server before login, then taps the covering row,
 * which starts another UserDetailActivity showing Carla.
 */
package com.telderio;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telderio.ui.contacts.ContactsRoute;
import com.telderio.ui.contacts.ContactsTabActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** Tapping a contact, a group or a covering physician opens its profile, filled from the directory. */
public class UserDetailActivityTest extends AppTest {

	@Before
	public void newProcess() throws Exception {
		freshProcess();
	}

	@Test
	public void showsAPersonsAndAGroupsProfile() throws Exception {
		ContactsTabActivity tab = ContactsRoute.contactsTab("alice.martin@northside.example", "1234");
		ListView favourites = tab.findViewById(R.id.contacts_tab_favorities_lv);

		UserDetailActivity person = ContactsRoute.profile(favourites, "Ben Okafor");
		assertEquals("Ben Okafor, RN", text(person, R.id.contact_name_tv));
		assertEquals("Northside General Hospital", text(person, R.id.organization_tv));
		assertEquals("In a procedure", text(person, R.id.status_tv));
		assertEquals("(617) 555-0102", text(person, R.id.default_number_tv));
		assertEquals("1 voice messages", text(person, R.id.voice_message_tv));
		assertEquals(View.GONE, person.findViewById(R.id.group_contacts_holder).getVisibility());
		person.findViewById(R.id.viewHeaderButton).performClick();
		idle(500);

		UserDetailActivity group = ContactsRoute.profile(favourites, "Cardiology Team");
		assertEquals("Cardiology Team", text(group, R.id.contact_name_tv));
		assertEquals(View.GONE, group.findViewById(R.id.contact_details_holder).getVisibility());
		ListView members = group.findViewById(R.id.contact_holder_lv);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < members.getAdapter().getCount(); i++) {
			// Each row is built with getView and no recycled view, so the names are read without
			// the ListView laying out its children.
			names.add(((TextView) members.getAdapter().getView(i, null, members).findViewById(R.id.contactName)).getText().toString());
		}
		assertEquals(Arrays.asList("Dr. Alice Martin", "Ben Okafor"), names);
	}

	@Test
	public void coveringPhysicianRowOpensTheCoveringPhysiciansProfile() throws Exception {
		// This is set before the tab opens, so Ben's data loaded at login already names user 1003,
		// Carla, as his cover.
		server().state().users.get("1002").coveringId = "1003";
		ContactsTabActivity tab = ContactsRoute.contactsTab("alice.martin@northside.example", "1234");
		UserDetailActivity ben = ContactsRoute.profile(tab.findViewById(R.id.contacts_tab_favorities_lv), "Ben Okafor");
		ben.findViewById(R.id.covering_user_name_tv).performClick();
		// The covering profile is a new UserDetailActivity started by Ben's profile; the 2 s idle
		// lets it load Carla's details before they are read.
		UserDetailActivity covering = (UserDetailActivity) open(started(UserDetailActivity.class.getName(), 5000));
		idle(2000);
		assertEquals("Carla Reyes, NP", text(covering, R.id.contact_name_tv));
	}
}
