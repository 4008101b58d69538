/*
 * Follows a PDF attachment from a chat row to a viewer. The first tap starts
 * FileDownloaderActivity, which fetches the file, writes it under external storage and starts an
 * ACTION_VIEW intent with a FileProvider content URI. A second tap opens the saved copy directly,
 * and offline an attachment never fetched only raises a toast. pdfIcon finds a row by its message
 * text, and shared reads the name and size the provider reports for the viewer's URI.
 */
package com.telderio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.View;

import com.telderio.securetext.SecureTextChatActivity;
import com.telderio.securetext.SecureTextRoute;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A PDF attachment is downloaded once, then opened in a PDF viewer through the FileProvider. */
public class FileDownloaderActivityTest extends AppTest {

	private static View pdfIcon(SecureTextChatActivity chat, String message) {
		return SecureTextRoute.chatRow(chat, message).findViewById(R.id.attachment_iv);
	}

	/** The file the viewer is given, as the FileProvider names it: "name size". */
	private static String shared(Activity activity, Intent view) {
		try (Cursor file = activity.getContentResolver().query(view.getData(), null, null, null, null)) {
			file.moveToFirst();
			return file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)) + " "
					+ file.getLong(file.getColumnIndex(OpenableColumns.SIZE));
		}
	}

	@Test
	public void downloadsOnceThenOpensTheCachedFile() throws Exception {
		// This small PDF is uploaded and sent so that the Labs conversation holds an attachment
		// that is never downloaded, for the offline check at the end.
		byte[] labs = "%PDF-1.4\n% lab results, bed 12\n%%EOF\n".getBytes(StandardCharsets.ISO_8859_1);
		String labsName = SecureTextRoute.upload("1002", "lab-results.pdf", "application/pdf", labs);
		SecureTextRoute.send("1002", "1001", "Labs", "Lab results for bed 12.", labsName);
		Activity texts = SecureTextRoute.textsTab(logIn("alice.martin@northside.example", "1234"));
		SecureTextChatActivity chat = SecureTextRoute.openConversation(texts, "Discharge");

		pdfIcon(chat, "Discharge summary").performClick();
		Intent download = started(FileDownloaderActivity.class, 5000);
		assertEquals("discharge-summary-bed12.pdf", download.getStringExtra("FILE_PATH"));
		Activity downloader = open(download);
		Intent viewer = null;
		// The download is asynchronous, so the looper is idled in 200 ms steps for up to 10 s,
		// draining every started intent and keeping the ACTION_VIEW one.
		for (long end = System.currentTimeMillis() + 10000; viewer == null && System.currentTimeMillis() < end; ) {
			idle(200);
			for (Intent next; (next = shadowOf(downloader).getNextStartedActivity()) != null; ) {
				if (Intent.ACTION_VIEW.equals(next.getAction())) {
					viewer = next;
				}
			}
		}
		assertEquals("application/pdf", viewer.getType());
		assertEquals("content", viewer.getData().getScheme());
		assertEquals("com.telderio.fileprovider", viewer.getData().getAuthority());
		assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The bytes the stub server holds are the reference for both the size the provider reports
		// and the file written to disk.
		byte[] served = server().state().attachments.get("discharge-summary-bed12.pdf").data;
		assertEquals("discharge-summary-bed12.pdf " + served.length, shared(downloader, viewer));
		// The path joins the external storage root, the app's files directory path, then
		// attachements/pdf/ and the file name.
		File saved = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + downloader.getFilesDir()
				+ "/attachements/pdf/discharge-summary-bed12.pdf");
		assertArrayEquals(served, Files.readAllBytes(saved.toPath()));
		assertTrue(downloader.isFinishing());

		// The second tap opens the saved copy without a download.
		pdfIcon(chat, "Discharge summary").performClick();
		// This intent comes straight from the chat with no downloader in between, and its URI must
		// match the first viewer's.
		Intent again = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, again.getAction());
		assertEquals(viewer.getData(), again.getData());

		// Offline, a PDF that was never downloaded is not fetched.
		goOffline();
		SecureTextChatActivity labsChat = SecureTextRoute.openConversation(texts, "Labs");
		pdfIcon(labsChat, "Lab results").performClick();
		// A short 1 s wait is enough here because nothing should start; the toast is the only
		// effect.
		assertNull(started(FileDownloaderActivity.class, 1000));
		assertEquals("need internet connection", ShadowToast.getTextOfLatestToast());
	}
}
