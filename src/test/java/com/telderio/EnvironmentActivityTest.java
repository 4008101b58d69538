/*
 * Exercises the hidden server picker reached from the PIN screen. Logo clicks enable the footer,
 * and the footer starts the environment list for a result. A row choice is then checked in the
 * preferences, in JSONServiceURL.BASE_URL and in the PIN screen's label. The marked helper forces
 * a layout so that it reads check marks from the rows the ListView actually created.
 */
package com.telderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.telderio.json.JSONServiceURL;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Three taps on the logo enable the hidden Environment footer; the chosen server is stored,
 * used, shown on the PIN screen and alone marked when the list opens again.
 */
public class EnvironmentActivityTest extends AppTest {

	/** The names of the rows that show the check mark. */
	private static List<String> marked(Activity environments) {
		ListView list = environments.findViewById(R.id.lvEnvironments);
		// Without a measure and layout pass the ListView creates no child rows, so getChildCount
		// would be 0; the 4000 px height leaves room for many rows at once.
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.ivSelected).getVisibility() == View.VISIBLE) {
				names.add(text(row, R.id.txtServerName));
			}
		}
		return names;
	}

	@Test
	public void chosenServerIsStoredAndMarked() throws Exception {
		PinscreenActivity pinScreen = Robolectric.buildActivity(PinscreenActivity.class).setup().get();
		View footer = pinScreen.findViewById(R.id.llEnvFooter);
		pinScreen.findViewById(R.id.imgdocbeat).performClick();
		pinScreen.findViewById(R.id.imgdocbeat).performClick();
		// Two clicks are not enough; the third one enables the footer.
		assertFalse(footer.isEnabled());
		pinScreen.findViewById(R.id.imgdocbeat).performClick();
		assertTrue(footer.isEnabled());

		footer.performClick();
		Intent request = shadowOf(pinScreen).getNextStartedActivityForResult().intent;
		Activity environments = open(request);
		// Before any choice no row carries the check mark.
		assertEquals(new ArrayList<String>(), marked(environments));
		ListView list = environments.findViewById(R.id.lvEnvironments);
		// Position 1 is the second row; the assertions that follow show it is named Test and
		// stored as Server_Index 1.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(List.of("Test"), marked(environments));
		assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("RULES", Context.MODE_PRIVATE).getInt("Server_Index", -1));
		assertEquals("https://test-api.example", JSONServiceURL.BASE_URL);

		environments.findViewById(R.id.btnBack).performClick();
		// Robolectric does not deliver the result on its own, so the environment screen's result
		// code is passed to the PIN screen by hand before its label is read.
		shadowOf(pinScreen).receiveResult(request, shadowOf(environments).getResultCode(), null);
		assertEquals("Environment: Test - VST", text(pinScreen, R.id.txtEnvironment));
		// A second, new list screen must mark the same row, so the choice comes from storage and
		// not from the first screen.
		assertEquals(List.of("Test"), marked(open(request)));
	}
}
