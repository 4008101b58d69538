/*
 * Checks the languages picker opened from the profile editor. The editor starts it for a result,
 * the list shows each language with its check, and the result is fed back by hand to update the
 * editor's summary line. A first pass toggles a row and leaves through viewHeaderButton, which
 * must change nothing; a second toggles three rows and confirms with Done. Saving the profile must
 * then leave the server user's languageIds as 1, 3 and 4.
 */
package com.telderio;

import static com.telderio.ActivityEditProfileTest.openEditProfile;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stubserver.State;

/** Choosing the languages I speak from the profile editor. */
public class LanguagesActivityTest extends AppTest {

	/** The languages listed, each with its check, as "English+" or "French-". */
	private static List<String> shown(ListView list) {
		// populateItems makes the shadow ListView create its rows so that getChildAt returns them.
		shadowOf(list).populateItems();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			CheckedTextView row = list.getChildAt(i).findViewById(R.id.selected);
			rows.add(row.getText() + (row.isChecked() ? "+" : "-"));
		}
		return rows;
	}

	private static ListView languages(Activity screen) throws InterruptedException {
		ListView list = screen.findViewById(R.id.languageList);
		// The adapter may be set after the screen opens, so the helper waits until it exists.
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void chosenLanguagesAreShownAndSaved() throws Exception {
		Activity edit = openEditProfile();
		State.User alice = server().state().users.get("1001");
		assertEquals("English, Spanish", text(edit, R.id.languages_tv));

		// Back leaves the choice as it was.
		edit.findViewById(R.id.languages_tv).performClick();
		IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();
		Activity screen = open(request.intent);
		ListView list = languages(screen);
		assertEquals(Arrays.asList("English+", "Spanish+", "French-", "Mandarin-"), shown(list));
		// Ticking French and then leaving through viewHeaderButton must not carry the change back.
		shadowOf(list).performItemClick(2);
		screen.findViewById(R.id.viewHeaderButton).performClick();
		// Robolectric does not deliver results itself, so the picker's code and intent are handed
		// to the editor here.
		shadowOf(edit).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertEquals("English, Spanish", text(edit, R.id.languages_tv));

		// Spanish off, Mandarin and French on; Done.
		edit.findViewById(R.id.languages_tv).performClick();
		request = shadowOf(edit).getNextStartedActivityForResult();
		screen = open(request.intent);
		list = languages(screen);
		assertEquals(Arrays.asList("English+", "Spanish+", "French-", "Mandarin-"), shown(list));
		// Rows 1, 3 and 2 are Spanish, Mandarin and French; the summary lists the chosen ones in
		// row order, not in tap order.
		shadowOf(list).performItemClick(1);
		shadowOf(list).performItemClick(3);
		shadowOf(list).performItemClick(2);
		assertEquals(Arrays.asList("English+", "Spanish-", "French+", "Mandarin+"), shown(list));
		screen.findViewById(R.id.btnHeaderButton).performClick();
		shadowOf(edit).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertEquals("English, French, Mandarin", text(edit, R.id.languages_tv));

		edit.findViewById(R.id.btnHeaderButton).performClick();
		waitFor(edit::isFinishing);
		// Compared as sets, so the order in which the app sends the ids does not matter.
		assertEquals(new TreeSet<>(Arrays.asList(1, 3, 4)), new TreeSet<>((List<?>) alice.info.get("languageIds")));
	}
}
