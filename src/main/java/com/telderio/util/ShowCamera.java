/*
 * Shows a camera's live preview on a SurfaceView. The two-argument constructor stores the camera
 * and registers for surface callbacks; each surfaceChanged runs setCamera with the stored camera,
 * which stops any running preview and starts it again on this surface. onMeasure picks the preview
 * size from the camera's supported sizes and sizes the view to its aspect ratio, and startPreview
 * applies that size.
 */
package com.telderio.util;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.telderio.logs.VSTLogger;

import java.util.List;

public class ShowCamera extends SurfaceView implements SurfaceHolder.Callback 
{
	private static final String TAG = "ShowCamera";
	private Camera.Size previewSize;
	private Camera camera;
	
	public ShowCamera(Context context)
	{
		super(context);
	}
 	
	public ShowCamera(Context context, Camera camera) 
	{
		this(context);
		this.camera = camera;
		getHolder().addCallback(this);
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) 
	{
		restartPreview();
	}
	
	private void restartPreview()
	{
		setCamera(camera);
	}
	
	private void startPreview()
	{
		if(camera == null)
			return;
		try 
		{
			
			// previewSize stays null until onMeasure has picked one, and then the camera keeps its
			// own preview size.
			if(previewSize != null)
			{
	    		Camera.Parameters params = camera.getParameters();
				params.setPreviewSize(previewSize.width, previewSize.height);
				camera.setParameters(params);
	    	}
			camera.setPreviewDisplay(getHolder());
			camera.startPreview();
		} 
		catch (Exception e) 
		{
			VSTLogger.e(TAG, "Error starting camera preview", e);
		}
	}
	
	private void stopPreview()
	{
		try 
		{
			// Any exception is swallowed, so a null camera, or one whose preview never started,
			// leaves this a no-op.
			camera.stopPreview();
		} catch (Exception e)
		{
			
		}
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Get the view's measured width and height
        final int width = View.MeasureSpec.getSize(widthMeasureSpec);
        final int height = View.MeasureSpec.getSize(heightMeasureSpec);
        try
        {
        
        // A null camera or an empty size list throws here or below, and the catch falls back to
        // the default measure.
        Camera.Parameters parameters = camera.getParameters();

        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();

        // Set the preview size of the camera
        previewSize = getOptimalPreviewSize(previewSizes, height, width);
        int surfaceHeight;
        int surfaceWidth;
        // The measured width is surfaceHeight and the measured height is surfaceWidth. For a
        // 640x480 preview on a 720-pixel-wide view, this branch is skipped, giving 720 wide by
        // 720*640/480 = 960 tall.
        if (previewSize.height >= previewSize.width) {
            surfaceHeight = (int) (height * ((float) previewSize.height / (float) previewSize.width));
            surfaceWidth = height;
        } else {
            surfaceHeight = width;
            surfaceWidth = (int) (width * ((float) previewSize.width / (float) previewSize.height));
        }
        setMeasuredDimension(surfaceHeight, surfaceWidth);
        }
        catch(Exception e)
        {
        	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
	/**
	 * Falls back to the closest height at any aspect ratio when no size passes the aspect test. It
	 * returns null only for an empty list.
	 */
	private static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
	    Camera.Size optimalSize = findClosestSize(sizes, w, h, true);
	    if (optimalSize == null) {
	        optimalSize = findClosestSize(sizes, w, h, false);
	    }
	    return optimalSize;
	}

	// Picks the size whose height is closest to h; with matchAspect only roughly 4:3 sizes near the h / w ratio qualify
	private static Camera.Size findClosestSize(List<Camera.Size> sizes, int w, int h, boolean matchAspect) {
	    final double ASPECT_TOLERANCE = 0.1;
	    double targetRatio = (double) h / w;
	    
	    Camera.Size optimalSize = null;
	    double minDiff = Double.MAX_VALUE;
	    
	    int targetHeight = h;
	    
	    for (Camera.Size size : sizes) 
	    {
	        // Integer division: 640x480 gives 160 == 160 and qualifies, while 1280x720 gives 320
	        // != 240 and is skipped.
	        if (matchAspect && (size.width / 4 != size.height / 3
	                || Math.abs((double) size.height / size.width - targetRatio) > ASPECT_TOLERANCE)) continue;
	        int diff = Math.abs(size.height - targetHeight);
	        if (diff < minDiff) {
	            optimalSize = size;
	            minDiff = diff;
	        }
	        if (diff == 0) break;
	    }
	    return optimalSize;
	}

	public void surfaceCreated(SurfaceHolder holder) 
	{
	}	
	
	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}
	
	public void setCamera(Camera camera)
	{
		stopPreview();
		SurfaceHolder holder = getHolder();
		// Without a surface, the new camera is not stored and no preview starts.
		if(holder.getSurface() == null)
				return;
		this.camera = camera;
		startPreview();
		
	}
}
