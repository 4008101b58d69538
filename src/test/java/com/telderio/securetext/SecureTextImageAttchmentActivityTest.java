/*
 * Uploads two PNGs as another user, sends them in one message and opens the conversation as the
 * receiver, then taps each thumbnail and checks the attachment URL the viewer is started with. The
 * wide image is then opened in the viewer, where the test waits for the loaded bitmap, rotates it
 * and pinches it. Shape is read from the bitmap and zoom from the image matrix. The helpers build
 * the inputs: png makes blank images of a set size, pinch and coords build two-finger touch
 * events, and shown polls until a real bitmap is set.
 */
package com.telderio.securetext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.telderio.AppTest;
import com.telderio.R;
import com.telderio.json.JSONServiceURL;
import com.telderio.util.TouchImageView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/** An image attachment opens full screen, turns a quarter at each tap and zooms with two fingers. */
public class SecureTextImageAttchmentActivityTest extends AppTest {

	/**
	 * Writes a blank RGB image with the desktop ImageIO on the test JVM; only its width and height
	 * matter to the checks.
	 */
	private static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	private static Bitmap shown(TouchImageView image) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
			// A drawable 1 px wide or less counts as not yet loaded, so polling goes on for up to
			// 10 s until a larger bitmap is set.
			if (image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 1) {
				break;
			}
			idle(200);
		}
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	private static float scale(TouchImageView image) {
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		// Only the horizontal scale is read and used as the zoom level.
		return values[Matrix.MSCALE_X];
	}

	/** Two fingers put down 100 px apart and spread to the given distance. */
	private static void pinch(TouchImageView image, float spread) {
		long now = SystemClock.uptimeMillis();
		// Both fingers sit on the view's horizontal centre line, 50 px either side of the centre.
		float cx = image.getWidth() / 2f, cy = image.getHeight() / 2f;
		MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		fingers[0].id = 0;
		fingers[1].id = 1;
		image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, fingers, coords(cx - 50, cy), 0, 0, 1, 1, 0, 0, 0, 0));
		// The second finger's pointer index, 1, is carried in the bits above
		// ACTION_POINTER_INDEX_SHIFT.
		image.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				2, fingers, coords(cx - 50, cy, cx + 50, cy), 0, 0, 1, 1, 0, 0, 0, 0));
		for (int step = 1; step <= 10; step++) {
			// Each finger moves out from 50 px to spread/2 in ten equal steps. With spread 600,
			// step 1 puts the fingers 75 px from the centre and step 10 puts them 300 px away.
			float half = 50 + (spread / 2 - 50) * step / 10;
			image.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 + 20 * step, MotionEvent.ACTION_MOVE, 2, fingers,
					coords(cx - half, cy, cx + half, cy), 0, 0, 1, 1, 0, 0, 0, 0));
		}
		image.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				2, fingers, coords(cx - spread / 2, cy, cx + spread / 2, cy), 0, 0, 1, 1, 0, 0, 0, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(now, now + 310, MotionEvent.ACTION_UP, 1, fingers, coords(cx - spread / 2, cy), 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static MotionEvent.PointerCoords[] coords(float... xy) {
		// Values come in x, y pairs, so an odd trailing value is dropped.
		MotionEvent.PointerCoords[] all = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < all.length; i++) {
			all[i] = new MotionEvent.PointerCoords();
			all[i].x = xy[2 * i];
			all[i].y = xy[2 * i + 1];
			all[i].pressure = 1;
			all[i].size = 1;
		}
		return all;
	}

	@Test
	public void opensTheTappedImageRotatesAndZoomsIt() throws Exception {
		String wide = SecureTextRoute.upload("1002", "wound-wide.png", "image/png", png(120, 60));
		String tall = SecureTextRoute.upload("1002", "wound-tall.png", "image/png", png(40, 90));
		SecureTextRoute.send("1002", "1001", "Wound photos", "Photos of the wound, day 3.", wide, tall);
		SecureTextChatActivity chat = SecureTextRoute.openConversation(
				SecureTextRoute.textsTab(logIn("alice.martin@northside.example", "1234")), "Wound photos");

		ViewGroup images = SecureTextRoute.chatRow(chat, "Photos of the wound").findViewById(R.id.secure_text_chat_receiver_attachment_holder);
		assertEquals(2, images.getChildCount());
		// The second thumbnail is tapped first to check that the viewer gets the tapped
		// attachment's URL, not the first one's.
		images.getChildAt(1).findViewById(R.id.attachment_iv).performClick();
		Intent opened = started(SecureTextImageAttchmentActivity.class, 5000);
		assertEquals(JSONServiceURL.getSecureTextAttachment(tall), opened.getStringExtra("FILE_PATH"));
		images.getChildAt(0).findViewById(R.id.attachment_iv).performClick();
		opened = started(SecureTextImageAttchmentActivity.class, 5000);
		assertEquals(JSONServiceURL.getSecureTextAttachment(wide), opened.getStringExtra("FILE_PATH"));

		// Only the last started intent, the one for the wide image, is opened in the viewer.
		Activity viewer = open(opened);
		ViewGroup holder = viewer.findViewById(R.id.attachment_holder);
		TouchImageView image = null;
		for (int i = 0; i < holder.getChildCount(); i++) {
			if (holder.getChildAt(i) instanceof TouchImageView) {
				image = (TouchImageView) holder.getChildAt(i);
			}
		}
		// The loader stretches the image to the screen, keeping its 2:1 shape.
		Bitmap bitmap = shown(image);
		// The 120×60 source has a ratio of 2; the tolerance allows for rounding when it is scaled.
		assertEquals(2f, bitmap.getWidth() / (float) bitmap.getHeight(), 0.05f);

		viewer.findViewById(290511).performClick(); // the title bar's rotate button
		idle(1000);
		bitmap = shown(image);
		// After a quarter turn the wide shape stands tall, 60×120, a ratio of 0.5.
		assertEquals(0.5f, bitmap.getWidth() / (float) bitmap.getHeight(), 0.05f);

		// The fitted scale after the rotation is the baseline for both pinches.
		float fitted = scale(image);
		pinch(image, 600);
		// Spreading from 100 px to 600 px is a sixfold gesture, and more than 1.5x shows the pinch
		// took effect.
		assertTrue(scale(image) > fitted * 1.5f);
		// Even starting from the first pinch's zoom, spreading to 2000 px goes past the limit
		// asserted next.
		pinch(image, 2000);
		assertEquals(fitted * 4, scale(image), 0.01f); // zoom stops at 4x
	}
}
