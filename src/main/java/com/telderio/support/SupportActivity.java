/*
 * Builds the Support screen, a list of help actions whose row position picks what happens on tap.
 * Some rows swap a fragment (web page, tutorials, license, connection information) into the frame
 * above a back-stack entry; others start an email, upload logs or open the feedback screen. Two
 * instances of the same receiver keep the offline header up to date and share relativeOffline and
 * tvErrorText. One listens to local "NO_NETWORK" broadcasts from onCreate to onDestroy. The other
 * listens to system and custom actions from onResume to onPause.
 */
package com.telderio.support;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telderio.EndUserLicenseFragment;
import com.telderio.FeedbackActivity;
import com.telderio.MasterMenuScreenActivity;
import com.telderio.R;
import com.telderio.json.JSONServiceURL;
import com.telderio.logs.VSTLogSender;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.helpers.StringUtils;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.UtilityClass;
import com.telderio.util.Utils;

import java.util.List;
import java.util.Locale;

public class SupportActivity extends MasterMenuScreenActivity implements AdapterView.OnItemClickListener {
	private static final String TAG =SupportActivity.class.getSimpleName();
	/**
	 * Argument key for the title shown by the web view fragment
	 */
	public static String WEB_TITLE_NAME = "webview_headername_to_load";
	/**
	 * Argument key for the page address; onItemClick stores it, and SupportWebviewFragment loads
	 * it and compares link hosts against it.
	 */
	public static String WEB_URL = "webview_url_to_load";
	/**
	 * Hidden in onCreate and not touched again in this class.
	 */
	private ImageView ivNewSecureText;
	ListView mListviewSupport;
	FrameLayout mFrameLayoutSupport;
	private View mainView;
	/**
	 * Fragment object 
	 */
	private SupportWebviewFragment mSupportWebviewFragment;
	private TutorialSupportFragment mTutorialSupportFragment;
	private EndUserLicenseFragment mEndUserLicenseFragment;
	private ConnectionInformationFragment mConnectionInformationFragment;
	/**
	 * Overwritten by every navigating tap, so it only ever holds the latest transaction.
	 */
	private FragmentTransaction mFragmentTransaction;
	/**
	 * The order of this array fixes which action each row triggers, because onItemClick switches
	 * on the row position.
	 */
	private String[] mStrSupportArray;
	/**
	 * System-level receiver, replaced by a new instance on each onResume and unregistered in
	 * onPause.
	 */
	private noNetworkConnection noNetwork;
	/**
	 * Local-broadcast receiver that lives from onCreate to onDestroy, so it still gets
	 * "NO_NETWORK" while the screen is paused.
	 */
	private noNetworkConnection localNoNetwork;
	private RelativeLayout relativeOffline;
	private TextView tvErrorText;
	/**
	 * Read once in onCreate; it is an empty string when no "UserId" is stored, and it ends up in
	 * the support email body.
	 */
	private String userName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainView = LayoutInflater.from(this).inflate(R.layout.support_layout, null);
		mFrameLayoutSupport = (FrameLayout)mainView.findViewById(R.id.support_fragment_frame);
		mListviewSupport = (ListView)mainView.findViewById(R.id.support_listview);
		// Rows appear in array order, and that order must match the switch in onItemClick: 0 user
		// guide, 1 tutorials, 2 license, 3 email, 4 log upload, 5 connection information, 6
		// feedback.
		mStrSupportArray = getResources().getStringArray(R.array.support_list);
		SupportListAdapter mSupportAapter = new SupportListAdapter(this, mStrSupportArray);
		mListviewSupport.setAdapter(mSupportAapter);
		ImageView ivCloseHeader=(ImageView)mainView.findViewById(R.id.viewHeaderButton);
		ivCloseHeader.setVisibility(View.VISIBLE);
		ivCloseHeader.setOnClickListener(closeScreenListener);
		ivNewSecureText = (ImageView)mainView.findViewById(R.id.imageNewSecureMsg);
			ivNewSecureText.setVisibility(View.GONE);
		setContentView(mainView);
		relativeOffline = (RelativeLayout) mainView.findViewById(R.id.offlineHeader);
		// Looked up on the activity rather than on mainView, which only works because
		// setContentView has already run above; the same holds for the header text view below.
		tvErrorText = (TextView) findViewById(R.id.txtoffline);
		localNoNetwork = new noNetworkConnection();
		IntentFilter filterOfflineHeader = new IntentFilter("NO_NETWORK");
		LocalBroadcastManager lbManager = LocalBroadcastManager.getInstance(SupportActivity.this);
		lbManager.registerReceiver(localNoNetwork, filterOfflineHeader);
		TextView tvHeader = (TextView)findViewById(R.id.txtHeaderName);
		tvHeader.setText("Support");
		mListviewSupport.setOnItemClickListener(this);
		userName = getApplicationContext().getSharedPreferences("USER_DETAIL",
				Context.MODE_MULTI_PROCESS).getString("UserId", "");
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	    // Created before the switch, so tapping any row, even one that never shows the web page,
	    // creates this fragment.
	    if(mSupportWebviewFragment == null) {
	    	mSupportWebviewFragment = new SupportWebviewFragment();
	    }
		Bundle bundle = new Bundle();
		switch (position) {
		case 0:
			// User guide
			try {
	            // When this lookup throws NameNotFoundException, no URL goes into the bundle and
	            // the fragment gets only the title.
	            final PackageManager packageManger = UtilityClass.getAppContext().getPackageManager();
	            packageManger.getPackageInfo(UtilityClass.getAppContext()
	                    .getPackageName(), 0);
	            
				String userGuideVersion = StringUtils.getVersionName();
				
				// With base B and version V the address becomes
				// B/vst/V/android/mobile/vst_android_mobile/index.html.
				String userGuideUrl = JSONServiceURL.getUserGuideCurEnvURL() + "/vst/" 
														+ userGuideVersion + "/android/mobile/"
														+ "vst_android_mobile/index.html";
				
	            bundle.putString(WEB_URL,userGuideUrl);
	            
	            VSTLogger.i(TAG,"Navigating to User guide URL:"+ userGuideUrl );
	            
	        } catch (final PackageManager.NameNotFoundException e) {
	            e.printStackTrace();
	            VSTLogger.e(TAG,"Unable to read version name from application", e );
	        }
			// Put even when building the URL failed; the fragment shows it as its header and
			// checks it for "CometD Messaging", which "User Guide" never equals.
			bundle.putString(WEB_TITLE_NAME, "User Guide");
			mSupportWebviewFragment.setArguments(bundle);
			mFragmentTransaction = getSupportFragmentManager().beginTransaction();
	        // Replaces whatever is in the frame and records a back-stack entry named after the
	        // fragment class, so Back returns to the list. commitAllowingStateLoss also commits
	        // after the state has been saved, at the price of that change being lost if the
	        // activity is recreated.
	        mFragmentTransaction.replace(mFrameLayoutSupport.getId(), mSupportWebviewFragment);
	        mFragmentTransaction.addToBackStack(mSupportWebviewFragment.getClass().getSimpleName());
	        mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
	                            .commitAllowingStateLoss();
			break;
		case 1:
			// Tutorials
			if(mTutorialSupportFragment == null) {
				mTutorialSupportFragment = new TutorialSupportFragment();
			}
			mFragmentTransaction = getSupportFragmentManager().beginTransaction();
	        mFragmentTransaction.replace(mFrameLayoutSupport.getId(), mTutorialSupportFragment);
	        mFragmentTransaction.addToBackStack(mTutorialSupportFragment.getClass().getSimpleName());
	        mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
	                            .commitAllowingStateLoss();
			break;
		case 2:
			// End-user license agreement
			if(mEndUserLicenseFragment == null) {
				mEndUserLicenseFragment = new EndUserLicenseFragment();
			}
			mFragmentTransaction = getSupportFragmentManager().beginTransaction();
	        mFragmentTransaction.replace(mFrameLayoutSupport.getId(), mEndUserLicenseFragment);
	        mFragmentTransaction.addToBackStack(mEndUserLicenseFragment.getClass().getSimpleName());
	        mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
	                            .commitAllowingStateLoss();
			break;
		case 3:
			// Contact support
			loadFormattedEmail();
			break;
		case 4:
			// Upload log files
			uploadLogFiles();
			break;
		case 5:
			// Connection information
			mConnectionInformationFragment = new ConnectionInformationFragment();
			mFragmentTransaction = getSupportFragmentManager().beginTransaction();
	        mFragmentTransaction.replace(mFrameLayoutSupport.getId(), mConnectionInformationFragment);
	        mFragmentTransaction.addToBackStack(mConnectionInformationFragment.getClass().getSimpleName());
	        mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
	                            .commitAllowingStateLoss();
			break;
		case 6:
			// Send feedback
			goToMenu(this, FeedbackActivity.class);
			break;
		default:
			break;
		}
	}
	/**
	 * Backs the list with the string array; an item is its label and its id is its position.
	 */
	public class SupportListAdapter extends BaseAdapter {

		Activity mActivity;
		String[] mSupportList;
		/**
		 * Recomputed every time the upload row is bound, so the initial value is replaced before
		 * it is ever shown.
		 */
		private int logFileCount = 1;
		public SupportListAdapter(Activity mActivity,String[] mStrSupprtList) {
			this.mActivity = mActivity;
			this.mSupportList = mStrSupprtList;
			// This assignment holds even though the field is declared further down, because Java
			// runs field initializers such as "= null" before the constructor body.
			inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return mSupportList.length;
		}

		@Override
		public Object getItem(int position) {
			return mSupportList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		private LayoutInflater inflater=null;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 ViewHolder holder;
		        // A recycled row keeps its looked-up views in the tag, so findViewById runs only
		        // when a row is first inflated.
		        if (convertView == null) {
		            holder = new ViewHolder();
		            convertView = inflater.inflate(R.layout.support_list_item, null);
		            holder.tvTitle = (TextView) convertView.findViewById(R.id.support_item_textview);
		            holder.tvSubTitle = (TextView) convertView.findViewById(R.id.support_sub_item_tv);
		            holder.ivDetails = (ImageView) convertView.findViewById(R.id.support_item_arrow);
		            convertView.setTag(holder);
		        } else {
		            holder = (ViewHolder) convertView.getTag();
		        }
		        // The upload row is found by a substring of its label, not by position, so its
		        // text in the array must contain "Upload Log Files". With three log files it shows
		        // "3 files to upload" and hides the arrow. Both branches set both visibilities
		        // because a recycled view may carry the other kind of row's state.
		        if(mSupportList[position].contains("Upload Log Files")){
		        	logFileCount = VSTLogger.enumLogFiles().length;
		        	holder.tvSubTitle.setText(logFileCount +" files to upload");
		        	holder.tvSubTitle.setVisibility(View.VISIBLE);
		        	holder.ivDetails.setVisibility(View.GONE);
		        } else {
		        	holder.ivDetails.setVisibility(View.VISIBLE);
		        	holder.tvSubTitle.setVisibility(View.GONE);
		        }
		        holder.tvTitle.setText(mSupportList[position]);
		        return convertView;
		}
		private class ViewHolder {
			TextView tvTitle;
			TextView tvSubTitle;
			ImageView ivDetails;
	    }
	

	}
	/**
	 * Whatever action arrives, it checks live connectivity to show or hide the offline header,
	 * then lets displayErrorTitle override the result for API errors.
	 */
	private class noNetworkConnection extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!ConnectionDetector.isConnectingToInternet(SupportActivity.this)) {
				tvErrorText.setText(context.getResources().getString(R.string.no_network_error_msg));
				relativeOffline.setVisibility(RelativeLayout.VISIBLE);
				relativeOffline.refreshDrawableState();
				relativeOffline.invalidate();
			} 	
			else {
				relativeOffline.setVisibility(RelativeLayout.GONE);
				relativeOffline.refreshDrawableState();
				relativeOffline.invalidate();
			}
			// Runs after the connectivity branch, so for an API error its text and visibility win
			// even when the device is online.
			displayErrorTitle(SupportActivity.this, intent);
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		Utils.saveTimeOnStop(SupportActivity.this);
	}

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate; the system-level receiver is handled separately in
		// onPause.
		if (localNoNetwork != null) {
			LocalBroadcastManager.getInstance(SupportActivity.this).unregisterReceiver(localNoNetwork);
		}
		super.onDestroy();
	}
	
	private void displayErrorTitle(Context context, Intent intent)
	{
		// Reacts only to "com.telderio.api.error" broadcasts that carry ERROR_TYPE. Code 0 shows
		// the no-network text, 1 the service-call text and 2 the SSL text. Any other value,
		// including the -1 default, keeps the current text but still shows the header.
		if(intent != null && intent.getAction().equals("com.telderio.api.error"))
		{
			if (intent.hasExtra("ERROR_TYPE")) {
				int errorType = intent.getIntExtra("ERROR_TYPE", -1);

				switch (errorType)
				{
					case 0:
						tvErrorText.setText(context.getResources().getString(R.string.no_network_error_msg));
						break;
					case 1:
						tvErrorText.setText(context.getResources().getString(R.string.service_call_error_msg));
						break;
					case 2:
						tvErrorText.setText(context.getResources().getString(R.string.ssl_certificate_error_msg));
						break;
					default:
						break;
				}
				relativeOffline.setVisibility(RelativeLayout.VISIBLE);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the unregister in onPause, so the system receiver is only active while the
		// screen is in the foreground.
		registerNetworkReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterNetworkReceiver();
	}

	private void registerNetworkReceiver()
	{
		// no network availability broadcast
		noNetwork = new noNetworkConnection();
		IntentFilter filterNetworkChange = new IntentFilter("NO_NETWORK");
		// Beyond the two custom actions, connectivity and Wi-Fi state changes also trigger a fresh
		// connectivity check.
		filterNetworkChange.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filterNetworkChange.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filterNetworkChange.addAction("com.telderio.api.error");
		// From Android 13, a receiver registered at runtime for non-system actions must state its
		// export flag; this passes RECEIVER_EXPORTED, and older versions use the two-argument
		// call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(noNetwork, filterNetworkChange, Context.RECEIVER_EXPORTED);
		}
		else {
			registerReceiver(noNetwork, filterNetworkChange);
		}
	}

	private void unregisterNetworkReceiver()
	{
		// Null only before the first onResume; after that it holds the receiver registered in the
		// latest onResume.
		if(noNetwork != null)
		{
			unregisterReceiver(noNetwork);
		}
	}
	private void uploadLogFiles() {
		try {
			// Any exception from sending logs is logged and swallowed, so a failed upload does not
			// end the item click with a crash.
			VSTLogSender vstLogSender = new VSTLogSender(this);
			vstLogSender.logEmail();
        } catch (Exception e) {
			VSTLogger.e(TAG, "::uploadLogFiles() ", e);
		}
	}
	/**
	 * Starts ACTION_SEND only when some handler's package or activity name contains "gmail". With
	 * no such handler nothing happens. The intent names the first such handler as its component.
	 */
	private void loadFormattedEmail()
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The rfc822 type narrows the handler query below to apps that accept email.
		intent.setType("message/rfc822");

		//get all apps on device capable of sending e-mail
		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                // Lowercasing with a fixed English locale keeps the "gmail" match the same on
                // devices whose default locale changes letter case differently.
                if (info.activityInfo.packageName.toLowerCase(Locale.ENGLISH).contains("gmail") || info.activityInfo.name.toLowerCase(Locale.ENGLISH).contains("gmail")) {
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.contact_us_email_address)});
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_us_email_subject));
                    // With a user name of u42 the body starts with: My user name is "u42". An
                    // empty name gives "".
                    intent.putExtra(Intent.EXTRA_TEXT, "My user name is \"" + userName + "\". I am having an issue with ExampleApp:" + "\n\n<describe your issue here>\n\n");
                    // Only the first matching handler starts the activity.
                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    startActivity(intent);
                    break;
                }
            }
        }
	}
}
