/*
 * Shows a swipeable tutorial of images in a ViewPager with a circle page indicator. Each page
 * image comes either from a remote base URL while online or from bundled drawables while offline.
 * baseUrl and isWeb are set in onCreate and rewritten by a broadcast receiver that is registered
 * in onResume and unregistered in onPause; the adapter reads both for each page through getCount
 * and getURL. Non-premium users see one page fewer. The same receiver shows or hides an offline
 * banner and sets its text from API error broadcasts.
 */
package com.telderio.support;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telderio.R;
import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.json.JSONServiceURL;
import com.telderio.support.viewpager.CirclePageIndicator;
import com.telderio.ui.helpers.StringUtils;
import com.telderio.util.ConnectionDetector;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class TutorialSupportFragment extends Fragment implements CirclePageIndicator.CircleChangedWithPagerAdapter {

	private NetworkConnection networkReceiver;
	private TextView tvErrorText;
	private RelativeLayout errorHolder;
	/**
	 * Bundled drawable resource ids used when offline; it has as many entries as helpPages
	 * (seven), so the same index works in both modes.
	 */
	Integer[] mTutorialImageUrl = new Integer[] { R.drawable.dashboard_tutorial_1, R.drawable.dashboard_tutorial_2, R.drawable.contact_tutorial_1, R.drawable.contact_tutorial_2, R.drawable.securetext_tutorial_1,	R.drawable.securetext_tutorial_2, R.drawable.call_routing_tutorial };
	private ImageLoader imageLoader;
	private ImageLoadingListener loadingListener;
	private DisplayImageOptions options;
	private VSTPrefMgr prefMgr;
	/**
	 * Read once when the fragment is constructed; both onCreate and the receiver copy this value
	 * into baseUrl when online.
	 */
	private final String URL_ENV = JSONServiceURL.getGetStartedCurEnvURL();
	private String baseUrl;
	private String[] helpPages = { "/android/overlay/vst_android_home_01.png", "/android/overlay/vst_android_home_02.png", "/android/overlay/vst_android_text_01.png", "/android/overlay/vst_android_text_02.png", "/android/overlay/vst_android_voice_01.png", "/android/overlay/vst_android_contacts_01.png", "/android/overlay/vst_android_contacts_02.png" };
	private boolean isWeb = false;
	
	private String getURL(int index) {
		// Non-premium users skip one page after the fourth
		if (!prefMgr.isPremiumUser(getActivity()) && index > 3) {
			index++;
		}
		return isWeb ? baseUrl + "/vst/" + StringUtils.getVersionName() + helpPages[index] : baseUrl + mTutorialImageUrl[index];
	}
	
	/**
	 * Page-change callback from the indicator; nothing here depends on the current page.
	 */
	@Override
	public void onPageNumber(int index) {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingListener = new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		};
		imageLoader = ImageLoader.getInstance();
		// Images are cached in memory and on disc, so swiping back to a page does not fetch it
		// again.
		options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
		// The source is chosen here and updated together with isWeb by the network receiver.
		if (ConnectionDetector.isConnectingToInternet(getActivity())) {
			baseUrl = URL_ENV;
			isWeb = true;
		} else {
			baseUrl = "drawable://";
			isWeb = false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must be created before setAdapter below, because getCount and getURL both call prefMgr.
		prefMgr = new VSTPrefMgr();
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.support_view_pager_layout, container, false);
		final ViewPager mViewPager = (ViewPager) rootView.findViewById(R.id.support_tutorial_view_pager);
		mViewPager.setAdapter(new FeaturedImagesAdapter(getActivity()));
		tvErrorText = (TextView) rootView.findViewById(R.id.txtoffline);
		errorHolder = (RelativeLayout) rootView.findViewById(R.id.offlineHeader);
		ImageView header = (ImageView) rootView.findViewById(R.id.viewHeaderButton);
		header.setVisibility(View.VISIBLE);
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager manager = getFragmentManager();
				// Pops this fragment's back stack when it has entries; otherwise it falls back to
				// the activity's own back handling.
				if (manager != null && manager.getBackStackEntryCount() > 0) {
					manager.popBackStack();
				} else {
					getActivity().onBackPressed();
				}
			}
		});

		CirclePageIndicator circlePageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.support_tutorial_view_pager_indicator);
		circlePageIndicator.setCentered(true);
		// Passes this fragment as the listener for onPageNumber.
		circlePageIndicator.setViewPager(mViewPager, this);
		circlePageIndicator.setFillColor(getResources().getColor(R.color.white));
		circlePageIndicator.setPageColor(getResources().getColor(R.color.skyblue));
		circlePageIndicator.setRadius(6F);
		circlePageIndicator.setCurrentItem(0);
		circlePageIndicator.setIndicatorShape(CirclePageIndicator.Shapes.CIRCLE);
		return rootView;
	}

	public class FeaturedImagesAdapter extends PagerAdapter {

		public FeaturedImagesAdapter(Context context) {
		}

		@Override
		public void finishUpdate(View container) {

		}

		/**
		 * The page count follows the current source. Its premium case must agree with the index
		 * shift in getURL, or the last position would read past the array.
		 */
		@Override
		public int getCount() {
			boolean isPremuim = prefMgr.isPremiumUser(getActivity());
			if (isWeb) {
				return isPremuim ? helpPages.length : helpPages.length - 1;
			} else {
				return isPremuim ? mTutorialImageUrl.length : mTutorialImageUrl.length - 1;
			}
		}

		@Override
		public void startUpdate(View container) {

		}

		/**
		 * Inflates one page, attaches it to the pager and starts an asynchronous image load. The
		 * inflated view is also the key object returned to the pager. If any step throws, the
		 * trace is printed and null is returned.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			try {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				// Inflated with no parent, so the view is only attached by the addView call that
				// follows.
				ViewGroup viewLayout = (ViewGroup) inflater.inflate(R.layout.navigation_two_feature_product_item, null, false);
				((ViewPager) container).addView(viewLayout);
				ImageView imgDisplay = (ImageView) viewLayout.findViewById(R.id.product_imageView);

			
				String imgUrl = getURL(position);
				imageLoader.displayImage(imgUrl, imgDisplay, options, loadingListener);
				
				return viewLayout;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Matches the key from instantiateItem, which is the page view itself.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		

		@Override
		public int getItemPosition(Object object) {

			// Every page is reported as changed, so any notifyDataSetChanged call rebuilds all
			// pages and picks up the current source.
			return POSITION_NONE;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause, so the receiver only runs while the fragment is resumed.
		registerNetworkReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterNetworkReceiver();
	}

	/**
	 * Handles connectivity and API error broadcasts. Pages already on screen keep their images;
	 * only pages created afterwards use the new source.
	 */
	private class NetworkConnection extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Online hides the banner and switches to remote images. Offline shows the banner with
			// the no-network text and switches to drawables.
			if (ConnectionDetector.isConnectingToInternet(getActivity())) {
				errorHolder.setVisibility(View.GONE);
				errorHolder.refreshDrawableState();
				errorHolder.invalidate();
				baseUrl = URL_ENV;
				isWeb = true;
			} else {
				tvErrorText.setText(context.getResources().getString(R.string.no_network_error_msg));
				errorHolder.setVisibility(View.VISIBLE);
				errorHolder.refreshDrawableState();
				errorHolder.invalidate();
				baseUrl = "drawable://";
				isWeb = false;
			}
			// Runs after the branch above, so an API error broadcast can show the banner again and
			// replace its text, even when online.
			displayErrorTitle(getActivity(), intent);
		}
	}

	private void displayErrorTitle(Context context, Intent intent) {

		// Only the "com.telderio.api.error" action is handled. ERROR_TYPE 0, 1 and 2 choose the
		// no-network, service-call and SSL-certificate messages. Any other value keeps the current
		// text but still shows the banner.
		if (intent != null && intent.getAction().equals("com.telderio.api.error")) {
			if (intent.hasExtra("ERROR_TYPE")) {
				int errorType = intent.getIntExtra("ERROR_TYPE", -1);

				switch (errorType) {
				case 0:
					tvErrorText.setText(context.getResources().getString(R.string.no_network_error_msg));
					break;
				case 1:
					tvErrorText.setText(context.getResources().getString(R.string.service_call_error_msg));
					break;
				case 2:
					tvErrorText.setText(context.getResources().getString(R.string.ssl_certificate_error_msg));
					break;
				}
				errorHolder.setVisibility(View.VISIBLE);
			}
		}

	}

	private void registerNetworkReceiver() {
		networkReceiver = new NetworkConnection();
		// Listens for an app-defined "NO_NETWORK" action, the system connectivity and Wi-Fi state
		// actions, and API error broadcasts.
		IntentFilter intentFilter = new IntentFilter("NO_NETWORK");
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		intentFilter.addAction("android.net.wifi.STATE_CHANGE");
		intentFilter.addAction("com.telderio.api.error");
		// From API 33 the registration passes the RECEIVER_EXPORTED flag. Older versions use the
		// overload without flags.
		if (Build.VERSION.SDK_INT >= 33) {
			if (getActivity() != null)
				getActivity().registerReceiver(networkReceiver, intentFilter, Context.RECEIVER_EXPORTED);
		} else {
			if (getActivity() != null)
				getActivity().registerReceiver(networkReceiver, intentFilter);
		}

	}

	private void unregisterNetworkReceiver() {
		// Skipped only if no receiver has ever been created.
		if (networkReceiver != null)
			getActivity().unregisterReceiver(networkReceiver);
	}

}
