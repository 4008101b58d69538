/*
 * Shows a live camera preview and returns one captured photo to the calling activity. onCreate
 * opens the camera and places it in a ShowCamera view inside camera_preview. snapIt requests a
 * picture, and capturedIt re-encodes the captured bytes as PNG, returns them as the "ImageObj"
 * extra with RESULT_OK, releases the camera and finishes. onDestroy releases the camera if the
 * capture path has not already done so.
 */
package com.telderio.securetext;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.telderio.R;
import com.telderio.ui.components.VSTFragmentActivity;
import com.telderio.util.ShowCamera;

import java.io.ByteArrayOutputStream;

@SuppressWarnings("deprecation")
public class CameraMain extends VSTFragmentActivity
{

	private Camera cameraObject;
	private ShowCamera showCamera;
	ImageButton takePic;

	/**
	 * Returns null instead of throwing when Camera.open fails, so every caller must check for
	 * null, as snapIt does.
	 */
	public static Camera isCameraAvailiable() {
		Camera object = null;
		try {
			object = Camera.open();
		}
		catch (Exception e) {
			// camera missing or in use: null is returned
		}
		return object;
	}

	private Camera.PictureCallback capturedIt = new Camera.PictureCallback() {


		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			
			if (data != null) {
				setReturndata(data);
				
			}
			// Releasing and nulling the field here keeps onDestroy from releasing the same camera
			// a second time.
			cameraObject.release();
			cameraObject = null;
			finish();
		}
	};
	
	private void setReturndata(byte[] data) {
		Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
        // PNG is lossless, so Bitmap.compress ignores the quality value of 50.
        bm.compress(Bitmap.CompressFormat.PNG,50, baos); //bm is the bitmap object   
        byte[] b=baos.toByteArray();
		Intent returnIntent = new Intent();
		returnIntent.putExtra("ImageObj", b);
		// Reached only when data is non-null; otherwise the activity finishes with the default
		// RESULT_CANCELED and no extra.
		setResult(RESULT_OK, returnIntent);
		
		
	}

	protected void onCreate(Bundle savedInstanceState) {   super.onCreate(savedInstanceState);
		setContentView(R.layout.show_camera);
		takePic=(ImageButton)findViewById(R.id.button_capture);
		
		cameraObject = isCameraAvailiable();
		showCamera = new ShowCamera(this, cameraObject);
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.camera_preview);
		frameLayout.addView(showCamera);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	@Override
	protected void onDestroy() {
		if (cameraObject != null) {
			cameraObject.release();
			cameraObject = null;
		}
		super.onDestroy();
	}
	

	public void snapIt(View view)
	{
		if (cameraObject == null) {
			return;
		}
		// The third callback receives the JPEG image data, which capturedIt turns into the
		// returned PNG.
		cameraObject.takePicture(null, null, capturedIt);
		cameraObject.startPreview();
	}
}
