package com.telderio.securetext;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telderio.CustomFragmentActivity;
import com.telderio.R;
import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.components.VSTTitle;
import com.telderio.util.TouchImageView;
import com.telderio.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;

public class SecureTextImageAttchmentActivity extends CustomFragmentActivity
{
	private String mImageUri;	
	private DisplayImageOptions mDisplayImgOptions;	
	private RelativeLayout attachmentHolder;
	private static final int ATTACHMENT_HOLDER_ID = 290505;
	private static final int ATTACHMENT_HOLDER_TITLE_ID = 290507;
	private static final int ATTACHMENT_HOLDER_BACK_BUTTON_ID = 290509;
	private static final int ATTACHMENT_HOLDER_ROTATE_IMAGE_ID = 290511;
	private VSTTitle attachmentTitle;
	private View.OnClickListener btnBackListner;
	private View.OnClickListener btnRoateListner;
	private TouchImageView touchImageView ;
	private static final String TAG = "SecureTextImageAttchmentActivity";
	/**
	 * Cumulative rotation in degrees; it only ever holds 0, -90, -180, -270 or -360.
	 */
	private int rotation =0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must come before createUI, which calls setContentView, because Android requires window
		// features to be requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// createHandlers runs first because the buttons built in createUI take btnBackListner and
		// btnRoateListner when they are created; in the other order they would get null listeners.
		createHandlers();
		createUI();
		Utils.saveTimeOnStop(this);
		mDisplayImgOptions = new DisplayImageOptions.Builder()
		.cacheInMemory()
		.cacheOnDisc()
		.extraForDownloader(VSTPrefMgr.getToken())		
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.showStubImage(R.drawable.image_stub)				
		.build();
		
		String fileFrolder = getImageFilePath(getIntent().getExtras());
		
		// Local files need a file:// scheme; anything else is used as a remote URI
		File file = new File(fileFrolder);
		if(file.exists())
		{
			mImageUri = "file://" + fileFrolder;
		}
		else
		{
			mImageUri =  fileFrolder;
		}
		// The first load passes false, so the image is shown at rotation 0.
		loadImage(mImageUri, touchImageView, mDisplayImgOptions, false);
		
	}
	
	private void createHandlers() 
    {
        btnBackListner = new View.OnClickListener()             
        {
            @Override
            public void onClick(View v)
            {
            	closeActivity();               
            }
        };
        
        btnRoateListner = new View.OnClickListener()             
        {
            @Override
            public void onClick(View v)
            {
            	rotateImage();               
            }
        };
       
    }
     
     private void createUI() 
     {     
        setContentView(R.layout.secure_text_attachment);
        
        attachmentHolder = (RelativeLayout)findViewById(R.id.attachment_holder);
         
        attachmentTitle = new VSTTitle(this);
        // This id must be set before the image view's BELOW rule refers to it, which keeps the
        // image under the title.
        attachmentTitle.setId(ATTACHMENT_HOLDER_TITLE_ID);
        attachmentTitle.setTitleLabelText("");
        attachmentTitle.setAndShowLeftBtn(createBackButton());
		attachmentTitle.setAndShowRightBtn(createRotateImageButton());
        attachmentTitle.hideSubHeaders();
        
        RelativeLayout.LayoutParams titleParms = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);            
        titleParms.addRule(RelativeLayout.ALIGN_PARENT_TOP);             
        attachmentHolder.addView(attachmentTitle,titleParms);
        
         touchImageView = new TouchImageView(this);
         RelativeLayout.LayoutParams imageViewParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
         imageViewParms.addRule(RelativeLayout.BELOW, ATTACHMENT_HOLDER_TITLE_ID);
         attachmentHolder.addView(touchImageView,imageViewParms);
       
     }
     
     private View createBackButton() 
     {
         ImageView btn = new ImageView(this);
         btn.setId(ATTACHMENT_HOLDER_BACK_BUTTON_ID);
         btn.setBackgroundResource(R.drawable.home);
         btn.setOnClickListener(btnBackListner);         
         return btn;
     }
     
     private View createRotateImageButton()
 	 {
         ImageView btn = new ImageView(this);
         btn.setId(ATTACHMENT_HOLDER_ROTATE_IMAGE_ID);
         btn.setBackgroundResource(R.drawable.image_rotation);
         btn.setOnClickListener(btnRoateListner);         
         return btn;
 	}
     
     private void closeActivity() 
     {
        this.finish();
     }
     
     private void rotateImage() 
     {    	
    	 loadImage(mImageUri, touchImageView, mDisplayImgOptions, true);
     }
     
     private String getImageFilePath(Bundle bundle)
	 {
		 // Returns the FILE_PATH extra, or an empty string when there is no bundle or the value is
		 // null or empty.
		 String filePath = "";
		 if(bundle!=null)
		 {
			 filePath = bundle.getString("FILE_PATH",""); 
		 }
		 if (filePath != null && !filePath.isEmpty())
		 {
			 return filePath;
		 }
		 
		 return "";
	}
     
     private void loadImage(final String filePath,TouchImageView imgView,DisplayImageOptions options,final boolean isRotateView) 
 	 {
 		ImageLoader.getInstance().displayImage(filePath, imgView, options,new ImageLoadingListener() 
 		{
 			
 			@Override
 			public void onLoadingStarted(String imageUri, View view) 
 			{
 				
 			}

 			@Override
 			public void onLoadingFailed(String imageUri, View view,
 					FailReason failReason) 
 			{
 			}

 			@Override
 			public void onLoadingComplete(String imageUri, View view,
 					Bitmap loadedImage) 
 			{
 				try 
 				{
 					touchImageView = (TouchImageView) view;
 					// Zoom is capped at 4 on every completed load.
 					touchImageView.setMaxZoom(4f);
 					Matrix matrix = new Matrix();
 					// Each rotate request turns the image a further 90 degrees counter-clockwise
 					if(isRotateView)
 					{
 						// Repeated taps give -90, -180, -270 and -360; on the next tap this check
 						// resets the angle to 0, so it becomes -90 again. A plain load sets 0.
 						if(rotation<=-360)
						{
							rotation =0;
						}
 						rotation = rotation + -90;
 					}else {
 						rotation =0;
					}
					matrix.setRotate(rotation);
					// Makes a rotated copy of the whole bitmap with filtering on; a quarter turn
					// swaps width and height, so a 400 by 300 image becomes 300 by 400.
					Bitmap scaledBitmap = Bitmap.createBitmap(loadedImage, 0,0, loadedImage.getWidth(),loadedImage.getHeight(), matrix, true);
					touchImageView.setImageBitmap(scaledBitmap);
				} catch (Exception e) {
					// If any step of the rotation throws, the exception is logged and this
					// listener sets no new bitmap.
					VSTLogger.e(TAG, "Exception while rotation image", e);
				}
 			}
 			
 			@Override
 			public void onLoadingCancelled(String imageUri, View view) {
 				
 			}
 		});
 	}
}
