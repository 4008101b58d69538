package com.telderio.ui.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telderio.R;
import com.telderio.json.JSONServiceURL;
import com.telderio.logs.VSTLogger;
import com.telderio.support.viewpager.CirclePageIndicator;
import com.telderio.ui.components.VSTFragmentActivity;
import com.telderio.ui.controllers.OverlayController;
import com.telderio.ui.managers.VSTActivityLauncher;
import com.telderio.util.ConnectionDetector;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class OverlayActivity extends VSTFragmentActivity  implements CirclePageIndicator.CircleChangedWithPagerAdapter
{
	
	/**
	 * Rows are overlay ids and columns are page positions. Offline, the row for the current
	 * overlay id is used, so an id outside 0 to 3 would index past the table.
	 */
	int [][] mTutorialImageUrl = new int[4][2];

	    private final String URL_ENV=JSONServiceURL.getGetStartedCurEnvURL();
	    
	    private Intent intent;
	    private String[] webHelpsPages;
	    private String baseUrl; 
	    
	    private boolean isWeb=false;

	    private ImageLoader imageLoader = null;
	    private DisplayImageOptions options;
	    private ImageLoadingListener imageLoadingListener;
	    
	    private String getURL(int position){
	    	int currentOverLayId=OverlayController.get().getCurrentOverlayId();
	    	if (isWeb){
	    		return baseUrl+webHelpsPages[position];	
	    	}else{
	    		return baseUrl+mTutorialImageUrl[currentOverLayId][position];
	    	}
	    }
	    
	    
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			// Fetched before the adapter is attached, because getCount reads its length when
			// online.
			webHelpsPages = OverlayController.get().getOverlays();
            mTutorialImageUrl[0][0]=R.drawable.dashboard_tutorial_1;
            mTutorialImageUrl[0][1]=R.drawable.dashboard_tutorial_2;
            mTutorialImageUrl[1][0]=R.drawable.securetext_tutorial_1;
            mTutorialImageUrl[1][1]=R.drawable.securetext_tutorial_2;
            // Overlay 2 has a single image, so both positions show the same drawable and the
            // offline pager still has two pages.
            mTutorialImageUrl[2][0]=R.drawable.call_routing_tutorial;
            mTutorialImageUrl[2][1]=R.drawable.call_routing_tutorial;
            mTutorialImageUrl[3][0]=R.drawable.contact_tutorial_1;
            mTutorialImageUrl[3][1]=R.drawable.contact_tutorial_2;
			
			
			// Connectivity is checked only here, so a later change in connection does not switch
			// the image source while the screen is open.
			if (ConnectionDetector.isConnectingToInternet(this)){
            	baseUrl=URL_ENV;
            	isWeb=true;
            }else{
            	baseUrl="drawable://";
            	isWeb=false;
            }
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup rg = (ViewGroup)inflater.inflate(R.layout.support_view_pager_layout, null);
			ViewPager mPager = (ViewPager)rg.findViewById(R.id.support_tutorial_view_pager);
			mPager.setAdapter(new FeaturedImagesAdapter(this));
			ImageView view = (ImageView)rg.findViewById(R.id.viewHeaderButton);
				
			view.setVisibility(View.VISIBLE);
			view.setOnClickListener(	new View.OnClickListener() {
				public void onClick(View v) {
					onBackPressed();
				}
			});
			
			CirclePageIndicator mIndicator = (CirclePageIndicator)rg.findViewById(R.id.support_tutorial_view_pager_indicator);
		    mIndicator.setCentered(true);
	        // This activity is registered as the indicator's page-change callback, and its
	        // onPageNumber does nothing.
	        mIndicator.setViewPager(mPager,this);
	        mIndicator.setFillColor(getResources().getColor(R.color.white));
	        mIndicator.setPageColor(getResources().getColor(R.color.skyblue));
	        mIndicator.setRadius(6);
	        mIndicator.setCurrentItem(0);
	        mIndicator.setIndicatorShape(CirclePageIndicator.Shapes.CIRCLE);		    
	        
			try {
				setContentView(rg);
				
			}catch(Exception e) {
				VSTLogger.i("OverlayActivity", e.getMessage());
			}
			
			imageLoadingListener = new ImageLoadingListener(){

				@Override
				public void onLoadingCancelled(String imageUri, View imageView) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View imageView,
						Bitmap loadedImage) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View imageView,
						FailReason failReason) {
					
				}

				@Override
				public void onLoadingStarted(String imageUri, View imageView) {
					
				}
		    };
		    // The loader and its options are created after setAdapter. This works because the
		    // pager first only requests a layout and builds its pages later, by which time
		    // imageLoader is set.
		    imageLoader = ImageLoader.getInstance();
			options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
		}
	    private boolean isBackClicked=false;
	    /**
	     * The flag lets only the first back press reach the superclass, so a repeated tap on the
	     * header button or the back key does not finish the activity twice.
	     */
	    public void onBackPressed() {
	    	if (!isBackClicked){
	    		isBackClicked=true;
	    		super.onBackPressed();
	    	}	
	    }
	    private void finishMe(){
	    	super.finish();
	    	VSTLogger.i("OverlayActivity", "finishMe()");
	    }
		@Override
		public void finish() {
			boolean startNewActivity=false;
	    	// Only the home overlay, and only with a stored intent, launches another activity
	    	// before closing.
	    	if (OverlayController.get().getCurrentOverlayId()==OverlayController.OVERLAY_SCREEN_HOME && intent!=null){
	    		VSTActivityLauncher.get().startActivity(this, intent);
	    		startNewActivity=true;
	    	}
	    	
	    	if (startNewActivity){
	    		// When a new activity is starting, the real finish waits 1500 ms on the main
	    		// looper; otherwise it runs at once.
	    		Handler mHandler = new Handler(Looper.getMainLooper());
		    	mHandler.postDelayed(new Runnable(){
					@Override
					public void run() {
						finishMe();
					}	
		    	},1500);
	    	}else{
	    		finishMe();	
	    	}
			
		}
	    public class FeaturedImagesAdapter extends PagerAdapter {
		    int mGalleryItemBackground;
	
		    public FeaturedImagesAdapter(Context c) {
		    }
	
		    /**
		     * The page count follows the same source choice as getURL, so positions stay in range:
		     * the page-name array online, or the two entries of the overlay's row offline.
		     */
		    public int getCount() {
		    	if (isWeb){
			            return webHelpsPages.length;
		    	}else{
		    		int currentOverLayId=OverlayController.get().getCurrentOverlayId();
		    		return mTutorialImageUrl[currentOverLayId].length;
			    }
		    }
	
	        public Object instantiateItem(View collection, int position) {
	        	try {
					LayoutInflater inflater = getLayoutInflater();
					ViewGroup rg = (ViewGroup)inflater.inflate(R.layout.navigation_two_feature_product_item, null, false);
					
					ViewPager mPager = (ViewPager)collection;
					mPager.addView(rg);
					
					ImageView imageView = (ImageView)rg.findViewById(R.id.product_imageView);

		        	
		        	String    imageUrl=getURL(position);
					imageLoader.displayImage(imageUrl, imageView,  options,imageLoadingListener);
		        	
					return rg;
	        	}catch(Exception e) {
	        		VSTLogger.i("OverlayActivity::instantiateItem()", e.getMessage());
	        		return null;
	        	}
			
	        }
	
	        public void startUpdate(View view) {
	        }
	
	        public void finishUpdate(View view) {
	        }
	
		    @Override
		    public boolean isViewFromObject(View view, Object object) {
		            return view == object;
		    }
	
		    @Override
		    public void destroyItem(View container, int position, Object object) {
		            ((ViewPager)container).removeView((View) object);
		    }
	
		    @Override
		    public void restoreState(Parcelable state, ClassLoader loader) {
		    }
	
		    @Override
		    public Parcelable saveState() {
		            return null;
		    }

		    @Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes the pager drop and rebuild every page whenever
				// notifyDataSetChanged is called.
				return POSITION_NONE;
			}
	    }

		@Override
		public void onPageNumber(int number) {
		}
}
