package com.telderio.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telderio.AppTest;
import com.telderio.R;
import com.telderio.ui.contacts.ContactsRoute;
import com.telderio.ui.contacts.ContactsTabActivity;
import com.telderio.util.DBHelper;
import com.telderio.wrapper.SearchResponseGeneral;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * C8: the contact list's delete button removes a contact on the server and from the phone. No screen
 * of the app shows this list yet (its fragments are not hosted), so it is shown here in the Contacts
 * tab, over the contacts the tab stored.
 */
public class ContactAdapterTest extends AppTest {

	/** Taps the delete button of a row and confirms; waits until the row goes or a message shows. */
	private static void delete(ContactAdapter adapter, ListView list, int row) throws InterruptedException {
		int rows = adapter.getCount();
		Toast shown = ShadowToast.getLatestToast();
		adapter.getView(row, null, list).findViewById(R.id.deleteBtn).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
				&& adapter.getCount() == rows && ShadowToast.getLatestToast() == shown; ) {
			idle(200);
		}
	}

	/** The row that shows this id (the list may also hold the user's own entry). */
	private static int row(List<SearchResponseGeneral> shown, String id) {
		for (int i = 0; i < shown.size(); i++) {
			if (shown.get(i).getId().equals(id)) {
				return i;
			}
		}
		throw new AssertionError("no row " + id);
	}

	@Test
	public void deleteRemovesAContactAndKeepsWhatTheServerRefuses() throws Exception {
		ContactsTabActivity tab = ContactsRoute.contactsTab("alice.martin@northside.example", "1234");
		List<SearchResponseGeneral> stored = DBHelper.getInstance().getAllContacts();
		ListView list = new ListView(tab);
		ContactAdapter adapter = new ContactAdapter(tab, 0, stored, (TextView) tab.findViewById(R.id.favorites_msg_tv_id));
		list.setAdapter(adapter);
		adapter.invisibleDeleteBtn(true);
		Set<String> onServer = server().state().users.get("1001").favorites;

		int rows = adapter.getCount();
		delete(adapter, list, row(stored, "1002"));
		assertEquals(Collections.singleton("group:110"), onServer);
		assertEquals(rows - 1, adapter.getCount());
		assertFalse(DBHelper.getInstance().checkAllContact("1002"));

		// The list deletes through the contact address; the server has no contact of a group's id.
		delete(adapter, list, row(stored, "110"));
		assertEquals("Unable to delete Contact,Please try again later", ShadowToast.getTextOfLatestToast());
		assertEquals(rows - 1, adapter.getCount());
		assertTrue(onServer.contains("group:110"));
	}
}
