package com.telderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * An advanced search (More → Advanced Search) of the stub server's directory, hospitals
 * and pharmacies, its results, and the hospital and pharmacy details they open.
 */
public class AdvanceSearchResultTest extends AppTest {

	@Before
	public void newProcess() throws Exception {
		freshProcess();
	}

	/** Logs in as Ben and opens Advanced Search from the More tab. */
	static Activity openSearch() throws Exception {
		Activity more = Steps.tapFooter(logIn("ben.okafor@northside.example", "2345"), 4);
		withText(more.getWindow().getDecorView(), "Advanced Search").performClick();
		return open(Steps.nextStarted(more, AdvanceSearchActivity.class, 5000));
	}

	/** Types the text and taps the button of the kind of search; returns the results screen it starts, or null. */
	static Intent search(Activity screen, String text, int kindButton, long ms) throws Exception {
		((EditText) screen.findViewById(R.id.edt_Search)).setText(text);
		screen.findViewById(kindButton).performClick();
		return Steps.nextStarted(screen, AdvanceSearchResult.class, ms);
	}

	static ListView rows(Activity results) {
		return results.findViewById(R.id.adv_search_physician_List);
	}

	static View row(Activity results, int position) {
		return rows(results).getAdapter().getView(position, null, rows(results));
	}

	/** Physicians and hospitals matching the text are listed and a row opens its details; no match says so. */
	@Test
	public void searchListsMatchesAndOpensTheTappedOne() throws Exception {
		Activity screen = openSearch();

		Activity physicians = open(search(screen, "cardio", R.id.btnPhysician, 10000));
		assertEquals("Search Result", text(physicians, R.id.txtHeader));
		assertEquals(1, rows(physicians).getAdapter().getCount());
		assertEquals("Dr. Alice Martin", text(row(physicians, 0), R.id.searchName));
		assertEquals("Cardiology", text(row(physicians, 0), R.id.searchSpecility));
		shadowOf(rows(physicians)).performItemClick(0);
		Intent detail = nextStarted(physicians, 3000);
		assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1001", detail.getStringExtra("ID"));
		Activity profile = open(detail);
		idle(2000);
		assertEquals("Dr. Alice Martin, MD", text(profile, R.id.contact_name_tv));
		assertEquals("Northside General Hospital", text(profile, R.id.organization_tv));

		Activity hospitals = open(search(screen, "Boston", R.id.btnHospital, 10000));
		assertEquals(2, rows(hospitals).getAdapter().getCount());
		assertEquals("40 Wharf Rd,Boston", text(row(hospitals, 1), R.id.searchSpecility));
		shadowOf(rows(hospitals)).performItemClick(1);
		detail = nextStarted(hospitals, 3000);
		assertEquals(HospitalDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("502", detail.getStringExtra("ID"));

		assertNull(search(screen, "dental", R.id.btnPharmacy, 3000));
		assertEquals("No result found", ShadowToast.getTextOfLatestToast());
	}

	/** A hospital's details come from the server, and tapping the phone opens the dialer with its number. */
	@Test
	public void hospitalDetailsAndCall() throws Exception {
		Activity results = open(search(openSearch(), "children", R.id.btnHospital, 10000));
		shadowOf(rows(results)).performItemClick(0);
		Activity hospital = open(nextStarted(results, 3000));
		waitFor(() -> text(hospital, R.id.txtPhoneNumber).length() > 0);
		assertEquals("Harbor Children's Hospital", text(hospital, R.id.txtHeader));
		assertEquals("6175550120", text(hospital, R.id.txtPhoneNumber));
		assertEquals("Full", text(hospital, R.id.txtbedStatus));

		hospital.findViewById(R.id.imgPhone).performClick();
		Intent dial = shadowOf(hospital).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:6175550120", dial.getDataString());
	}

	/** A pharmacy's details come from the server, and its phone opens the dialer. */
	@Test
	public void pharmacyDetailsAndCall() throws Exception {
		Activity results = open(search(openSearch(), "harbor", R.id.btnPharmacy, 10000));
		assertEquals("Harbor Pharmacy", text(row(results, 0), R.id.searchName));
		shadowOf(rows(results)).performItemClick(0);
		Activity pharmacy = open(nextStarted(results, 3000));
		waitFor(() -> text(pharmacy, R.id.txtPhoneNumber).length() > 0);
		assertEquals("Harbor Pharmacy", text(pharmacy, R.id.txtHeader));
		assertEquals("6175550600", text(pharmacy, R.id.txtPhoneNumber));
		assertEquals("Drive-through", text(pharmacy, R.id.txtmessage));
		pharmacy.findViewById(R.id.imgPhone).performClick();
		assertEquals("tel:6175550600", shadowOf(pharmacy).getNextStartedActivity().getDataString());
	}

	/** A listed pharmacy the server no longer knows (a stale result) shows the server error. */
	@Test
	public void unknownPharmacyShowsServerError() throws Exception {
		logIn("ben.okafor@northside.example", "2345");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvanceSearchResult.class);
		intent.putExtra("RESPONSE", "{\"response\":{\"pharmacies\":[{\"id\":\"699\",\"name\":\"Closed Pharmacy\"}]}}");
		intent.putExtra("ADVANCE_SEARCH", "PHARMACY");
		Activity results = open(intent);
		shadowOf(rows(results)).performItemClick(0);
		Activity unknown = open(nextStarted(results, 3000));
		waitFor(() -> dialogTitle().equals("Server Error")); // after the progress dialog
		assertEquals("", text(unknown, R.id.txt_pharmacy));
		assertEquals("Server Error", dialogTitle());
	}

	static String dialogTitle() {
		return ShadowAlertDialog.getLatestAlertDialog() == null ? "" : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}
}
