/*
 * Opens voicemails from the logged-in user's Calls tab and drives the detail screen against the
 * stub server: playback, deletion, call back, secure text and the favourite switch. openVoicemail
 * finds a row by sender name, gives the media player shadow a duration for the decrypted file,
 * taps the row and starts the detail activity from the recorded intent. audio and decrypted build
 * the paths where the app keeps each voicemail, the encrypted download on external storage and the
 * decrypted copy in the cache dir. opened reads the local read flag.
 */
package com.telderio.messagecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.telderio.AppTest;
import com.telderio.R;
import com.telderio.phone.PhoneActivity;
import com.telderio.phone.PhoneActivityTest;
import com.telderio.securetext.SecureTextChatActivity;
import com.telderio.util.DBHelper;
import com.telderio.wrapper.VoiceMessage;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.State;

/** Playing, deleting, calling back, texting and favouriting the sender of a voicemail. */
public class MessageDetailScreenTest extends AppTest {

	/**
	 * The Calls tab is created on the first openVoicemail and reused, so one test can open several
	 * voicemails from the same tab.
	 */
	private PhoneActivity phone;
	/**
	 * Holds the intent of the last detail screen opened, kept so its result can be delivered back
	 * to the Calls tab.
	 */
	private Intent opened;

	/** Taps the voicemail from a sender in the Calls tab and waits for its screen to load. */
	private Activity openVoicemail(String sender) throws Exception {
		if (phone == null) {
			phone = PhoneActivityTest.openCallsTab();
		}
		ListView list = phone.findViewById(R.id.voice_lv);
		for (int row = 0; row < list.getAdapter().getCount(); row++) {
			VoiceMessage message = (VoiceMessage) list.getAdapter().getItem(row);
			// Matching is on the displayed sender name, which for a caller outside the contacts is
			// the caller's digits.
			if (message.getVoiceMessageFrom().getFromToName().equals(sender)) {
				// The host's part: the media player needs to know the decrypted file it is given.
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(decrypted(message.getVoiceMessageId())),
						new ShadowMediaPlayer.MediaInfo(20000, 0));
				// A null view still runs the list's item-click listener for that position.
				list.performItemClick(null, row, 0);
				opened = PhoneActivityTest.started(phone);
				Activity detail = open(opened);
				// Three seconds let the screen fetch and decrypt the audio before callers inspect
				// it.
				idle(3000);
				return detail;
			}
		}
		throw new AssertionError("no voicemail from " + sender);
	}

	private static String audio(String voiceId) {
		// The file name joins the prefix, the voicemail id and user id 1001 with no separator.
		return new File(Environment.getExternalStorageDirectory(), "docBeatAudio") + "/docBeat_" + voiceId + "1001";
	}

	/** The decrypted copy that is played, kept in the app's own cache. */
	private static String decrypted(String voiceId) {
		return RuntimeEnvironment.getApplication().getCacheDir() + "/docBeat_" + voiceId + "1001_temp.mp3";
	}

	private static String opened(String voiceId) {
		try (Cursor c = DBHelper.getInstance().openDatabase()
				.rawQuery("SELECT opened FROM VoiceMessage WHERE messageId=?", new String[] {voiceId})) {
			// Returns null when no row exists for the id, which the delete test relies on.
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	@Test
	public void playingAVoicemailDecryptsItsDownloadAndMarksItRead() throws Exception {
		State.Voicemail unread = server().state().voicemails.values().stream()
				.filter(v -> "6175550177".equals(v.fromName)).findFirst().get();
		// This voicemail is left before the Calls tab opens, so the list includes it. Its sender
		// is staff, but not one of the user's contacts.
		State.Voicemail outsideContacts = server().state().leaveVoicemail("1001", "1003", 6);
		Activity detail = openVoicemail("6175550177");
		assertEquals("6175550177", text(detail, R.id.txtUserName));
		// The 20000 ms registered with the media player shadow is shown as 0:20.
		assertEquals("0:20", text(detail, R.id.txtTotalDuration));

		// Kept encrypted (IV first), played from a decrypted copy: an MP3 frame, and the same length once padded.
		byte[] stored = Files.readAllBytes(new File(audio(unread.id)).toPath());
		byte[] played = Files.readAllBytes(new File(decrypted(unread.id)).toPath());
		assertEquals(0xFF, played[0] & 0xFF);
		// The stored file is a 16-byte IV plus padded ciphertext, and padding always adds at least
		// one byte up to a whole 16-byte block. A 1000-byte track therefore gives 16 + (62 + 1) ×
		// 16 = 1024 bytes.
		assertEquals(16 + (played.length / 16 + 1) * 16, stored.length);
		// The first 64 bytes after the IV differ from the plain audio, so the stored file is not a
		// plain copy.
		assertFalse(Arrays.equals(Arrays.copyOf(played, 64), Arrays.copyOfRange(stored, 16, 80)));
		// Before playback the local row still reads unread.
		assertEquals("false", opened(unread.id));

		detail.findViewById(R.id.ibPlayButton).performClick();
		idle(2000);
		// Playing the voicemail marks it read both on the server and in the device's table.
		assertTrue(unread.opened > 0);
		assertEquals("true", opened(unread.id));
		// The seek bar has moved during the two seconds of playback.
		assertTrue(((SeekBar) detail.findViewById(R.id.sbProgressBar)).getProgress() > 0);

		// A staff member who is not among Alice's contacts is named, and the voicemail marked read, all the same.
		detail = openVoicemail("Carla Reyes");
		assertEquals("Carla Reyes", text(detail, R.id.txtUserName));
		detail.findViewById(R.id.ibPlayButton).performClick();
		idle(2000);
		assertTrue(outsideContacts.opened > 0);
		assertEquals("true", opened(outsideContacts.id));
	}

	@Test
	public void deletingAVoicemailRemovesItFromServerDeviceAndList() throws Exception {
		State.Voicemail left = server().state().leaveVoicemail("1001", "6175550199", 7);
		Activity detail = openVoicemail("6175550199");
		ListView list = phone.findViewById(R.id.voice_lv);
		// The row count is taken while the voicemail is still listed, to compare after the result
		// comes back.
		int rows = list.getAdapter().getCount();
		assertTrue(new File(audio(left.id)).exists());

		detail.findViewById(R.id.btnDelete).performClick();
		idle(2000);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Deleted Successfully", shadowOf(done).getTitle().toString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the dialog's OK before the test checks that the screen finished.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(detail.isFinishing());
		assertFalse(server().state().voicemails.containsKey(left.id));
		assertEquals(null, opened(left.id));
		assertFalse(new File(audio(left.id)).exists());
		assertFalse(new File(decrypted(left.id)).exists());
		// Hands the detail screen's result code and intent to the Calls tab so its result handling
		// runs; the list is one row shorter afterwards.
		shadowOf(phone).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals(rows - 1, list.getAdapter().getCount());
	}

	@Test
	public void callBackDialsTheCallersOwnNumberOrTheStaffNumberFromTheServer() throws Exception {
		Activity outside = openVoicemail("6175550177");
		outside.findViewById(R.id.btnCallback).performClick();
		Intent dial = PhoneActivityTest.started(outside);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// A caller known only by number is dialled at once, using the digits shown.
		assertEquals("tel:6175550177", dial.getDataString());

		Activity staff = openVoicemail("Ben Okafor");
		staff.findViewById(R.id.btnCallback).performClick();
		// For a staff sender the test idles before reading the dial intent, which carries the
		// staff number from the server.
		idle(2000);
		dial = PhoneActivityTest.started(staff);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:6175550102", dial.getDataString());
	}

	@Test
	public void secureTextOpensAConversationWithTheSender() throws Exception {
		Activity detail = openVoicemail("Ben Okafor");
		detail.findViewById(R.id.btnSecureText).performClick();
		Intent chat = PhoneActivityTest.started(detail);
		assertEquals(SecureTextChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is opened by the sender's staff id, 1002 here, with type TEXT.
		assertEquals("1002", chat.getStringExtra("STAFF_ID"));
		assertEquals("TEXT", chat.getStringExtra("TYPE"));
	}

	@Test
	public void favouriteSwitchRemovesAndAddsTheSender() throws Exception {
		Activity detail = openVoicemail("Ben Okafor");
		// The sender starts out as a favourite on the server.
		assertTrue(server().state().users.get("1001").favorites.contains("1002"));
		ViewGroup favourite = detail.findViewById(R.id.toggleButtonFavorite);

		// The switch's first child takes the tap, and each tap flips the sender's favourite state
		// on the server.
		favourite.getChildAt(0).performClick();
		idle(2000);
		assertFalse(server().state().users.get("1001").favorites.contains("1002"));

		favourite.getChildAt(0).performClick();
		idle(2000);
		assertTrue(server().state().users.get("1001").favorites.contains("1002"));
	}
}
