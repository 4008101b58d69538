package com.telderio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * K1–K3: advanced search results, and the hospital and pharmacy details they open. The screen that
 * sends the search is missing, so the results screen is opened with the extras it reads: the
 * result JSON and the kind of search.
 */
public class AdvanceSearchResultTest extends AppTest {

	@Before
	public void newProcess() throws Exception {
		freshProcess();
	}

	static Activity results(String kind, String json) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvanceSearchResult.class);
		intent.putExtra("RESPONSE", json);
		intent.putExtra("ADVANCE_SEARCH", kind);
		Activity results = open(intent);
		settle(300);
		return results;
	}

	/** K1: two hospitals are listed; tapping the second opens its details. */
	@Test
	public void hospitalResultsOpenTheTappedHospital() throws Exception {
		logIn("ben.okafor@northside.example", "2345");
		Activity results = results("HOSPITAL", "{\"response\":{\"status\":\"OK\",\"hospitals\":["
				+ "{\"id\":\"501\",\"name\":\"Northside General Hospital\",\"phone\":\"6175550100\",\"city\":\"Boston\",\"state\":\"MA\"},"
				+ "{\"id\":\"502\",\"name\":\"Harbor Children's\",\"phone\":\"6175550120\",\"city\":\"Boston\",\"state\":\"MA\"}]}}");
		ListView list = results.findViewById(R.id.adv_search_physician_List);
		assertEquals("Search Result", text(results, R.id.txtHeader));
		assertEquals(2, list.getAdapter().getCount());

		shadowOf(list).performItemClick(1);
		Intent detail = nextStarted(results, 3000);
		assertEquals(HospitalDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("502", detail.getStringExtra("ID"));
	}

	/** K2: a hospital's details come from the server, and tapping the phone opens the dialer with its number. */
	@Test
	public void hospitalDetailsAndCall() throws Exception {
		logIn("ben.okafor@northside.example", "2345");
		Activity results = results("HOSPITAL", "{\"response\":{\"hospitals\":[{\"id\":\"501\",\"name\":\"Northside General Hospital\"}]}}");
		shadowOf((ListView) results.findViewById(R.id.adv_search_physician_List)).performItemClick(0);
		Activity hospital = open(nextStarted(results, 3000));
		settle(1500);
		assertEquals("Northside General Hospital", text(hospital, R.id.txtHeader));
		assertEquals("6175550100", text(hospital, R.id.txtPhoneNumber));
		assertEquals("Boston", text(hospital, R.id.txtcity));
		assertEquals("Open", text(hospital, R.id.txtbedStatus));

		hospital.findViewById(R.id.imgPhone).performClick();
		Intent dial = shadowOf(hospital).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:6175550100", dial.getDataString());
	}

	/** K3: a pharmacy's details come from the server; for an unknown pharmacy the server error is shown. */
	@Test
	public void pharmacyDetails() throws Exception {
		logIn("ben.okafor@northside.example", "2345");
		Activity results = results("PHARMACY", "{\"response\":{\"pharmacies\":[{\"id\":\"601\",\"name\":\"Harbor Pharmacy\"},"
				+ "{\"id\":\"699\",\"name\":\"Closed Pharmacy\"}]}}");
		ListView list = results.findViewById(R.id.adv_search_physician_List);
		shadowOf(list).performItemClick(0);
		Activity pharmacy = open(nextStarted(results, 3000));
		settle(1500);
		assertEquals("Harbor Pharmacy", text(pharmacy, R.id.txtHeader));
		assertEquals("6175550600", text(pharmacy, R.id.txtPhoneNumber));
		assertEquals("Drive-through", text(pharmacy, R.id.txtmessage));
		pharmacy.findViewById(R.id.imgPhone).performClick();
		assertEquals("tel:6175550600", shadowOf(pharmacy).getNextStartedActivity().getDataString());

		shadowOf(list).performItemClick(1);
		Activity unknown = open(nextStarted(results, 3000));
		settle(1500);
		assertEquals("", text(unknown, R.id.txt_pharmacy));
		assertEquals("Server Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
