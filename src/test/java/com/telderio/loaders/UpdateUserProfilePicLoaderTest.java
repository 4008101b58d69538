package com.telderio.loaders;

import static com.telderio.ActivityEditProfileTest.next;
import static com.telderio.ActivityEditProfileTest.openEditProfile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.telderio.AppTest;
import com.telderio.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;

/** A new profile picture taken with the camera, sent when the profile is saved. */
public class UpdateUserProfilePicLoaderTest extends AppTest {

	/** A camera app on the device, which answers ACTION_IMAGE_CAPTURE. */
	private static void installCamera(Activity activity) {
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "org.example.camera";
		camera.activityInfo.name = "org.example.camera.Capture";
		camera.activityInfo.applicationInfo = new ApplicationInfo();
		camera.activityInfo.applicationInfo.packageName = "org.example.camera";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
	}

	/** Taps the photo, then Take photo on the dialog it opens. */
	private static void takePhoto(Activity edit) {
		edit.findViewById(R.id.profile_iv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCamera).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cameraPictureIsSentWithTheProfile() throws Exception {
		Activity edit = openEditProfile();
		State.User alice = server().state().users.get("1001");
		byte[] before = alice.photo;
		installCamera(edit);

		// The first tap asks for the camera; the user allows it, then cancels the camera.
		takePhoto(edit);
		assertEquals(2332, shadowOf(edit).getLastRequestedPermission().requestCode);
		shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		edit.onRequestPermissionsResult(2332, new String[] {Manifest.permission.CAMERA},
				new int[] {PackageManager.PERMISSION_GRANTED});
		Intent capture = next(edit);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		shadowOf(edit).receiveResult(capture, Activity.RESULT_CANCELED, null);

		// The second time the camera writes a photo to the file the app gave it.
		takePhoto(edit);
		capture = next(edit);
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("com.telderio.fileprovider", output.getAuthority());
		Bitmap photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		try (OutputStream out = new FileOutputStream(new File(edit.getFilesDir(), output.getLastPathSegment()))) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
		assertArrayEquals(before, alice.photo);

		// Done saves the profile, then sends the picture with the status unchanged.
		edit.findViewById(R.id.btnHeaderButton).performClick();
		waitFor(() -> alice.photo != before && edit.isFinishing());
		assertTrue(edit.isFinishing());
		assertEquals(Arrays.asList((byte) 0xFF, (byte) 0xD8), Arrays.asList(alice.photo[0], alice.photo[1])); // a JPEG
		assertEquals(1, alice.statusTypeId);
		assertEquals("In clinic until 5pm", alice.statusMessage);
	}
}
