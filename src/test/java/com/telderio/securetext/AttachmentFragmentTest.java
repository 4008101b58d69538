/*
 * Drives the composer's attachment panel with photos returned through the picker's result, then
 * checks the server side. Each pick uploads one file, removing a preview clears it from the
 * composer, and only the upload still attached goes out with the message. A second test sends a
 * photo with empty text to two recipients and expects a single message to a multi address.
 */
package com.telderio.securetext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.telderio.AppTest;
import com.telderio.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import stubserver.State;

/** A photo from the library is uploaded and sent with the text, or alone to several recipients; a removed one is not. */
public class AttachmentFragmentTest extends AppTest {

	@Before
	public void newProcess() throws Exception {
		freshProcess();
	}

	/** Taps Attach, then Choose from library, and answers the picker with a photo. */
	private static void attachPhoto(NewSecureTextMessageActivity compose, String name) throws Exception {
		Screens.composer(compose).findViewById(R.id.imgvw_attachement).performClick();
		Screens.waitFor(() -> Screens.panel(compose).findViewById(R.id.btn_choose_frm_library) != null, 2000);
		Screens.panel(compose).findViewById(R.id.btn_choose_frm_library).performClick();
		// The library button starts a picker for a result; the test takes that request and answers
		// it itself.
		ShadowActivity.IntentForResult picker = shadowOf(compose).getNextStartedActivityForResult();
		File photo = new File(compose.getCacheDir(), name);
		// A blank 1600 by 1200 PNG is written to the cache directory so that the returned URI
		// points at a real file.
		ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "png", photo);
		shadowOf(compose).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
	}

	@Test
	public void photoIsUploadedAndSent() throws Exception {
		NewSecureTextMessageActivity compose = Screens.compose("alice.martin@northside.example", "1234");
		Screens.addRecipient(compose, "Ben");
		int files = server().state().attachments.size();

		attachPhoto(compose, "wound.png");
		View preview = Screens.panel(compose).findViewById(R.id.attachementParent);
		assertTrue(Screens.waitFor(() -> preview.getVisibility() == View.VISIBLE, 10000));
		// One pick adds exactly one file to the server's attachment store, counted against the
		// size taken before attaching.
		assertEquals(files + 1, server().state().attachments.size());
		assertTrue(Screens.composer(compose).findViewById(R.id.imgvw_attachement).isSelected());

		// removed again: the next photo is the one that goes
		Screens.panel(compose).findViewById(R.id.ivCrossImage).performClick();
		assertEquals(View.GONE, preview.getVisibility());
		assertTrue(!Screens.composer(compose).findViewById(R.id.imgvw_attachement).isSelected());
		// Snapshot of every upload so far, so that the set difference below leaves just the second
		// photo's key.
		Set<String> uploaded = new HashSet<>(server().state().attachments.keySet());
		attachPhoto(compose, "wound-2.png");
		assertTrue(Screens.waitFor(() -> preview.getVisibility() == View.VISIBLE, 10000));
		Set<String> second = new HashSet<>(server().state().attachments.keySet());
		second.removeAll(uploaded);

		Screens.send(compose, "Wound", "Photo of the wound.");
		Intent chat = started(SecureTextChatActivity.class, 5000);
		State.Message sent = Screens.message("Photo of the wound.");
		// The message carries just the second upload, not the removed first one.
		assertEquals(List.copyOf(second), sent.attachments);
		assertEquals(sent.attachments, chat.getStringArrayListExtra("SERVER_FILE_NAME"));
		// the recipient can fetch it
		State state = server().state();
		// Fetched as the recipient, staff id 1002. The bytes must match the local copy named in
		// the chat intent, and the content type is JPEG although a PNG was picked.
		State.Attachment file = state.attachment(state.findUser("1002"), sent.attachments.get(0));
		assertEquals("image/jpeg", file.contentType);
		assertArrayEquals(file.data, Files.readAllBytes(new File(chat.getStringArrayListExtra("LOCAL_FILE_NAME").get(0)).toPath()));
	}

	@Test
	public void aPhotoWithoutTextGoesToEveryPickedRecipient() throws Exception {
		NewSecureTextMessageActivity compose = Screens.compose("carla.reyes@northside.example", "3456");
		Screens.addRecipient(compose, "Dev");
		Screens.addRecipient(compose, "Ben");
		attachPhoto(compose, "chart.png");
		View preview = Screens.panel(compose).findViewById(R.id.attachementParent);
		assertTrue(Screens.waitFor(() -> preview.getVisibility() == View.VISIBLE, 10000));
		int before = server().state().messages.size();
		Screens.send(compose, "Chart", "");
		started(SecureTextChatActivity.class, 5000);
		assertEquals(before + 1, server().state().messages.size());
		// Two picked recipients give one message, not one per recipient, whose address is a multi:
		// list of ids.
		assertEquals("multi:1002|1003|2001", server().state().messages.get(before).to);
	}
}
