/*
 * Drives the profile editor's specialty screens end to end under Robolectric, against the stub
 * server. The test adds a sub-specialty through the lookup's SUB_SPECIALTY fragment and a
 * top-level specialty by tapping its row, then removes one through a confirm dialog and saves. The
 * helpers read list rows as text, open the lookup, and pass each closed screen's result back to
 * its opener. The final checks cover both the profile screen and the ids stored on the server.
 */
package com.telderio;

import static com.telderio.ActivityEditProfileTest.openEditProfile;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.State;

/** Choosing specialties and sub-specialties from the profile editor. */
public class ActivityAddSpecialtyTest extends AppTest {

	/**
	 * populateItems makes the shadowed ListView build a child view for each adapter item, so child
	 * i matches adapter position i. The text of the nameId view in each row is returned in that
	 * order.
	 */
	private static List<String> rows(ListView list, int nameId) {
		shadowOf(list).populateItems();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(nameId)).getText().toString());
		}
		return names;
	}

	/** Opens the specialty lookup from the editor and waits for the server's list. */
	private static ListView lookUp(Activity editor, IntentForResult[] request, Activity[] lookup) throws Exception {
		// The request and the lookup activity go back through the one-element arrays, because the
		// caller later needs both to return the result, while the method's own return value is the
		// list.
		editor.findViewById(R.id.txtAddSpeciality).performClick();
		request[0] = shadowOf(editor).getNextStartedActivityForResult();
		lookup[0] = open(request[0].intent);
		ListView list = lookup[0].findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/**
	 * Copies the closed screen's result code and intent into the opener through its shadow, which
	 * calls the opener's onActivityResult; without this step the opener would never see the
	 * choice.
	 */
	private static void returnResult(Activity to, IntentForResult request, Activity closed) {
		shadowOf(to).receiveResult(request.intent, shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
	}

	@Test
	public void subSpecialtyAddedAndSpecialtyRemovedAreSaved() throws Exception {
		Activity edit = openEditProfile();
		State.User alice = server().state().users.get("1001");
		edit.findViewById(R.id.speciality_tv).performClick();
		IntentForResult toEditor = shadowOf(edit).getNextStartedActivityForResult();
		Activity editor = open(toEditor.intent);
		ListView chosen = editor.findViewById(R.id.specialityList);
		assertEquals(new TreeSet<>(Arrays.asList("Cardiology", "Interventional Cardiology")),
				new TreeSet<>(rows(chosen, android.R.id.text1)));

		// A sub-specialty: the arrow of Internal Medicine lists its own.
		IntentForResult[] toLookup = new IntentForResult[1];
		Activity[] lookup = new Activity[1];
		ListView specialties = lookUp(editor, toLookup, lookup);
		List<String> names = rows(specialties, R.id.specialty_name_tv);
		assertEquals(new TreeSet<>(Arrays.asList("Cardiology", "Internal Medicine", "Nursing")), new TreeSet<>(names));
		// The index found in names is also the child index, because rows reads children in adapter
		// order.
		specialties.getChildAt(names.indexOf("Internal Medicine")).findViewById(R.id.sub_specialty_iv).performClick();
		FragmentActivity host = (FragmentActivity) lookup[0];
		waitFor(() -> {
			Fragment sub = host.getSupportFragmentManager().findFragmentByTag("SUB_SPECIALTY");
			return sub != null && sub.getView() != null
					&& ((ListView) sub.getView().findViewById(android.R.id.list)).getAdapter() != null;
		});
		ListView subs = host.getSupportFragmentManager().findFragmentByTag("SUB_SPECIALTY").getView().findViewById(android.R.id.list);
		assertEquals(Arrays.asList("Hospital Medicine"), rows(subs, R.id.specialty_name_tv));
		// Position 0 is Hospital Medicine, the only row asserted just above.
		shadowOf(subs).performItemClick(0);
		returnResult(editor, toLookup[0], lookup[0]);

		// A specialty itself: tap its row.
		specialties = lookUp(editor, toLookup, lookup);
		names = rows(specialties, R.id.specialty_name_tv);
		shadowOf(specialties).performItemClick(names.indexOf("Nursing"));
		returnResult(editor, toLookup[0], lookup[0]);
		assertEquals(new TreeSet<>(Arrays.asList("Cardiology", "Interventional Cardiology", "Hospital Medicine", "Nursing")),
				new TreeSet<>(rows(chosen, android.R.id.text1)));

		// Tapping a chosen one asks; Cancel keeps it, Delete drops it.
		names = rows(chosen, android.R.id.text1);
		shadowOf(chosen).performItemClick(names.indexOf("Cardiology"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, rows(chosen, android.R.id.text1).size());
		shadowOf(chosen).performItemClick(names.indexOf("Cardiology"));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(new TreeSet<>(Arrays.asList("Interventional Cardiology", "Hospital Medicine", "Nursing")),
				new TreeSet<>(rows(chosen, android.R.id.text1)));

		editor.findViewById(R.id.btnHeaderButton).performClick();
		returnResult(edit, toEditor, editor);
		assertEquals(new TreeSet<>(Arrays.asList("Interventional Cardiology", "Hospital Medicine", "Nursing")),
				new TreeSet<>(Arrays.asList(text(edit, R.id.speciality_tv).split("\n"))));

		edit.findViewById(R.id.btnHeaderButton).performClick();
		waitFor(edit::isFinishing);
		// Three ids for the three specialties left after the deletion, compared as sets so the
		// order the server keeps them in does not matter.
		assertEquals(new TreeSet<>(Arrays.asList(101, 201, 3)), new TreeSet<>((List<?>) alice.info.get("specialtyIds")));
	}
}
