package com.telderio.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.telderio.AppTest;
import com.telderio.R;
import com.telderio.phone.PhoneActivity;
import com.telderio.phone.PhoneActivityTest;
import com.telderio.util.DBHelper;

import java.util.Collections;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Calls tab's contact list removes a contact on the server and from the phone. */
public class ContactAdapterTest extends AppTest {

	/** Taps the delete button of the row of this last name and confirms; waits until the row goes or a message shows. */
	private static void delete(ListView list, String lastName) throws InterruptedException {
		ContactAdapter adapter = (ContactAdapter) list.getAdapter();
		int row = 0;
		while (!adapter.getItem(row).equals(lastName)) {
			row++;
		}
		int rows = adapter.getCount();
		String shown = ShadowToast.getTextOfLatestToast();
		adapter.getView(row, null, list).findViewById(R.id.deleteBtn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(10000, () -> adapter.getCount() != rows || ShadowToast.getTextOfLatestToast() != shown);
	}

	@Test
	public void deleteRemovesAContactAndAGroup() throws Exception {
		PhoneActivity phone = PhoneActivityTest.openCallsTab();
		phone.findViewById(R.id.toolbar_contact).performClick();
		waitFor(10000, () -> phone.findViewById(R.id.listview) != null && ((ListView) phone.findViewById(R.id.listview)).getCount() > 1);
		ListView list = phone.findViewById(R.id.listview);
		assertEquals("Contacts", text(phone, R.id.HeaderName));
		phone.findViewById(R.id.imageEditButton1).performClick();
		Set<String> onServer = server().state().users.get("1001").favorites;

		int rows = list.getAdapter().getCount();
		delete(list, "Okafor");
		assertEquals(Collections.singleton("group:110"), onServer);
		assertEquals(rows - 1, list.getAdapter().getCount());
		assertFalse(DBHelper.getInstance().checkAllContact("1002"));

		// A group is deleted through the same contact address.
		delete(list, "Cardiology Team");
		assertEquals(Collections.emptySet(), onServer);
		assertEquals(rows - 2, list.getAdapter().getCount());

		// The favourites list has none of them left.
		phone.findViewById(R.id.toolbar_favourite).performClick();
		waitFor(10000, () -> phone.findViewById(R.id.txt_noData).getVisibility() == View.VISIBLE);
		assertEquals("Favorites", text(phone, R.id.HeaderName));
		assertEquals(0, ((ListView) phone.findViewById(R.id.listview)).getCount());
	}
}
