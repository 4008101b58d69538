package com.telderio.ui.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ListView;

import com.telderio.AppTest;
import com.telderio.R;
import com.telderio.UserDetailActivity;
import com.telderio.ui.contacts.ContactsRoute;
import com.telderio.ui.contacts.ContactsTabActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The profile's numbers open the dialer with the number the server gives for the call. */
public class ContactDetailsControllerTest extends AppTest {

	private static String dialed() throws InterruptedException {
		Intent dial = started(Intent.ACTION_DIAL, 3000);
		return dial == null ? null : dial.getData().getSchemeSpecificPart();
	}

	@Test
	public void dialsNetworkOfficeAndLinkedNumbersAndRefusesAMissingOne() throws Exception {
		ContactsTabActivity tab = ContactsRoute.contactsTab("carla.reyes@northside.example", "3456");
		ListView contacts = tab.findViewById(R.id.contacts_tab_contacts_lv);

		UserDetailActivity alice = ContactsRoute.profile(contacts, "Dr. Alice Martin");
		// The network number rings where Alice routes calls while Available: her mobile.
		alice.findViewById(R.id.default_number_tv).performClick();
		assertEquals("6175550111", dialed());
		alice.findViewById(R.id.office_phone_tv).performClick();
		assertEquals("6175550112", dialed());
		// Her number at the linked organisation (Riverside Clinic), row id = externalUserInfoId 7.
		alice.findViewById(7).findViewById(R.id.name_tv).performClick();
		assertEquals("6175550207", dialed());
		alice.finish();

		// Dev has no network number: the server has nothing to call.
		UserDetailActivity dev = ContactsRoute.profile(contacts, "Dr. Dev Patel");
		assertEquals("Private Number", ((android.widget.TextView) dev.findViewById(R.id.default_number_tv)).getText().toString());
		dev.findViewById(R.id.default_number_tv).performClick();
		assertNull(dialed());
		assertEquals("Not a valid number. Please try again.", ShadowToast.getTextOfLatestToast());
	}
}
