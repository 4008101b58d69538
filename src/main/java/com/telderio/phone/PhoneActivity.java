/*
 * Hosts the phone area: a middle pane that the toolbar switches between the voicemail list,
 * keypad, contacts and favourites, a footer, an unread-voicemail badge and an offline banner. On
 * creation it reads the staff id from shared preferences and, when online, loads a voicemail token
 * through a loader. A call started from the keypad opens an overlay call screen only once that
 * token is present, and hanging up slides the overlay away. A broadcast receiver registered in
 * onResume and removed in onPause keeps the banner in step with connectivity and API errors, and
 * asks for the token again when the network returns. On restart the activity refreshes the badge
 * and marks read any row opened while the detail screen was shown.
 */
package com.telderio.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.telderio.MainActivity;
import com.telderio.MasterMenuScreenActivity;
import com.telderio.R;
import com.telderio.json.JSONLoader;
import com.telderio.json.JSONServiceURL;
import com.telderio.ui.components.DashboardFooter;
import com.telderio.ui.controllers.OverlayController;
import com.telderio.ui.interfaces.IAction;
import com.telderio.ui.managers.StartupMgr;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.DBHelper;
import com.telderio.util.Utils;
import com.telderio.wrapper.VoiceMessage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own toolbar click listener, takes call requests from the keypad fragment and takes
 * hang-up events from the call overlay fragment.
 */
public class PhoneActivity extends MasterMenuScreenActivity implements
		View.OnClickListener, KeyPad_Fragment.OnCallbuttonClicked, VoicemailTwilioScreen.onHangupButtonClick {

	private View mainView;

	private IAction handlerFooter;
	/**
	 * The voicemail list in the middle pane, if any; onRestart uses it to mark a row read. It is
	 * reassigned each time a new voicemail list is created from the toolbar.
	 */
	VoiceCall_Fragment voiceFrag;
	/**
	 * Call overlay fragment from the latest opening of the call screen; back uses it to
	 * disconnect.
	 */
	VoicemailTwilioScreen voiceCallFragment;

	TextView voiceCount;

	private TextView errorText;
	private FrameLayout voiceCallScreen;
	private PhoneActivity.noNetworkConnection noNetwork;
	private RelativeLayout relativeOffline;

	/**
	 * Token set by the loader; calls are ignored while it is null or empty.
	 */
	private String voicMailToken;

	/**
	 * Loader id shared by initLoader and destroyLoader for the token request.
	 */
	private int VOICEMAIL_TOKEN_LOADER = 141924417;

	private String mUserStaffId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Footer buttons report their id through this callback, which passes it on as an Integer.
		handlerFooter = new IAction() {
			@Override
			public void doAction(Object obj) {
				onFooterBtnSelected((Integer) obj);
			}
		};
		mainView = LayoutInflater.from(this).inflate(R.layout.phone_main, null);
		voiceCallScreen = (FrameLayout) mainView
				.findViewById(R.id.voiceCallFragment);

		ImageView home = (ImageView) mainView.findViewById(R.id.imageHomeButton2);
		home.setVisibility(View.GONE);

		relativeOffline = (RelativeLayout) mainView.findViewById(R.id.offlineHeader);
		errorText=(TextView) mainView.findViewById(R.id.txtoffline);
		voiceCount = (TextView) mainView.findViewById(R.id.textVoiceBadge);
		Utils.saveTimeOnStop(PhoneActivity.this);
		setContentView(mainView);
		final TextView headerName = (TextView) findViewById(R.id.HeaderName);
		headerName.setText("Favourite");
		// Only on a fresh start: after recreation the fragment manager restores the previous
		// middle fragment, so adding another here would stack a second one.
		if (savedInstanceState == null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			voiceFrag = new VoiceCall_Fragment();
			fragmentTransaction
					.add(R.id.middle_layout, voiceFrag).commitAllowingStateLoss();
		}
		// The toolbar switches the middle of the screen between the voicemail list, the keypad and the contact lists.
		mainView.findViewById(R.id.toolbar_voiceCall).setOnClickListener(this);
		mainView.findViewById(R.id.toolbar_keypad).setOnClickListener(this);
		mainView.findViewById(R.id.toolbar_contact).setOnClickListener(this);
		mainView.findViewById(R.id.toolbar_favourite).setOnClickListener(this);
		final LinearLayout footerHolder = (LinearLayout) mainView.findViewById(R.id.phone_footer_holder_id);
		footer = new DashboardFooter(PhoneActivity.this, handlerFooter, DashboardFooter.FOOTER_BTN_CALL_LOG);
		footerHolder.addView(footer);
		SharedPreferences sharedpreferences = getSharedPreferences("USER_DETAIL",Context.MODE_MULTI_PROCESS);
		mUserStaffId = sharedpreferences.getString("staffId", "");

		/**
		 * Twilio token loader.
		 */
		if(ConnectionDetector.isConnectingToInternet(PhoneActivity.this)) {
			// When the screen starts offline, the network receiver requests the token later, once
			// connectivity returns.
			getSupportLoaderManager().initLoader(VOICEMAIL_TOKEN_LOADER, null, getVoiceMailToken);
		}

		int unread = DBHelper.getDatabaseObj().getUnreadVoiceMailCount();
		setDisplayCount(unread);

		if(ConnectionDetector.isConnectingToInternet(PhoneActivity.this)) {
			relativeOffline.setVisibility(View.GONE);
		} else {
			relativeOffline.setVisibility(View.VISIBLE);
		}
		Utils.saveTimeOnStop(PhoneActivity.this);
	}

	/**
	 * function to display homescreen button count (i.e. un-read voice message count)
	 */
	public void setDisplayCount(int count){
		if(voiceCount!=null){
			if(count>0){
				voiceCount.setVisibility(View.VISIBLE);
				voiceCount.setText(String.valueOf(count));
			}else {
				voiceCount.setVisibility(View.INVISIBLE);
			}
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		Utils.saveTimeOnStop(PhoneActivity.this);
	}

	@Override
	public void onBackPressed() {
		// The superclass handler is not called, so back does not run the default behaviour; it
		// only disconnects the most recently opened call screen, if there is one.
		Utils.saveTimeOnStop(PhoneActivity.this);
		if (voiceCallFragment != null) {
			voiceCallFragment.disconnectCall();
		}
	}

	@Override
	public void onClick(View objView) {
		int id = objView.getId();
		// Keypad, contact and favourite ids get their own fragments; every other id, including the
		// voice-call button, gets a new voicemail list, which is also stored in voiceFrag so
		// onRestart refreshes the visible list.
		Fragment fragment = id == R.id.toolbar_keypad ? new KeyPad_Fragment() : id == R.id.toolbar_contact ? new Contact_Fragment()
				: id == R.id.toolbar_favourite ? new Favourite_Fragment() : (voiceFrag = new VoiceCall_Fragment());
		getSupportFragmentManager().beginTransaction().replace(R.id.middle_layout, fragment).commitAllowingStateLoss();
	}

	/**
	 * Slides the call overlay in when it is GONE and out otherwise.
	 */
	public void toggleMapSearchFragment(String phoneNumberString,
			String voiceToken) {

		AnimationSet set = new AnimationSet(true);

		TranslateAnimation animation = null;
		if (voiceCallScreen.getVisibility() == View.GONE) {

			// Opening: a new call fragment receives the number and token as arguments.
			voiceCallFragment = new VoicemailTwilioScreen();
			Bundle b = new Bundle();
			b.putString("phoneNumber", phoneNumberString);
			b.putString("voiceToken", voiceToken);
			voiceCallFragment.setArguments(b);
			getSupportFragmentManager().beginTransaction()
					.replace(voiceCallScreen.getId(), voiceCallFragment)
					.commitAllowingStateLoss();

			voiceCallScreen.setVisibility(View.VISIBLE);
			// Slides from one screen height above down into place; on a 1920-pixel-high screen the
			// y offset runs from -1920 to 1 over 300 ms.
			animation = new TranslateAnimation(0.0f, 0.0f,
					-getResources().getDisplayMetrics().heightPixels, 1.0f);

		} else {

			animation = new TranslateAnimation(0.0f, 0.0f, 1.0f,
					-getResources().getDisplayMetrics().heightPixels);
			// Hidden through post so the slide-out animation starts before the visibility changes
			// to GONE.
			voiceCallScreen.post(new Runnable() {

				@Override
				public void run() {
					voiceCallScreen.invalidate();
					voiceCallScreen.setVisibility(View.GONE);
				}
			});

		}

		set.addAnimation(animation);

		set.setDuration(300);
		voiceCallScreen.setAnimation(set);
		set.start();

	}

	@Override
	protected void onResume() {
		super.onResume();
		MainActivity.setCurFooterSelection(DashboardFooter.FOOTER_BTN_CALL_LOG);
		registerNetworkReceiver();

		// The help overlay for this screen is shown when StartupMgr asks for it, and its flag is
		// then reset through resetHelp.
		if(StartupMgr.get().toShowHelpScreen(2)) {
			OverlayController.get().startOverlay(this, 2);
			StartupMgr.get().resetHelp(2);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so the receiver runs only while the screen is
		// in the foreground.
		unregisterNetworkReceiver();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		int unread = DBHelper.getDatabaseObj().getUnreadVoiceMailCount();
		setDisplayCount(unread);

		SharedPreferences preferences = getSharedPreferences("VOICEMAIL_READ",Context.MODE_PRIVATE);
		// -50 means no row is pending; any other value is a row index to mark read in the
		// voicemail list.
		int position = preferences.getInt("POSITION", -50);

		if (voiceFrag != null && position != -50) {
			voiceFrag.onRefreshScreen(position);
		}

		// The position is reset to -50 after use, so the same row is not refreshed again on the
		// next restart.
		SharedPreferences preferencess = getSharedPreferences("VOICEMAIL_READ",Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = preferencess.edit();
		edit.putInt("POSITION", -50);
		edit.commit();
	}

	/**
	 * Only com.telderio.api.error intents that carry ERROR_TYPE change the banner: 0 sets the
	 * network message, 1 the service-call message and 2 the SSL-certificate message. Any other
	 * type keeps the current text but still shows the banner.
	 */
	private void displayErrorTitle(Context context, Intent receivedIntent) {
		if(receivedIntent != null){
			if(receivedIntent.getAction().equals("com.telderio.api.error")){
				if(receivedIntent.hasExtra("ERROR_TYPE")) {
					int errorType = receivedIntent.getIntExtra("ERROR_TYPE", -1);
					switch (errorType) {
						case 0:
							errorText.setText(context.getResources().getString(R.string.no_network_error_msg));
							break;
						case 1:
							errorText.setText(context.getResources().getString(R.string.service_call_error_msg));
							break;
						case 2:
							errorText.setText(context.getResources().getString(R.string.ssl_certificate_error_msg));
							break;

					}
					relativeOffline.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCall(String phoneNumberString) {
		// Calls are dropped until the token loader has produced a non-empty token.
		if(voicMailToken!=null && voicMailToken.length()>0){
			toggleMapSearchFragment(phoneNumberString, voicMailToken);
		}
	}

	@Override
	public void onHangUp() {
		// When the overlay is visible this takes the closing branch, which does not read the
		// arguments.
		toggleMapSearchFragment("","");
	}

	/**
	 * Twilio token loader callback.
	 */
	private LoaderManager.LoaderCallbacks<JSONObject> getVoiceMailToken = new LoaderManager.LoaderCallbacks<JSONObject>(){

		@Override
		public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
			JSONLoader jsonLoader = new JSONLoader(
					PhoneActivity.this,
					JSONServiceURL.getVoiceTokenURL(mUserStaffId),
					null, 1, "match_contacts");
			return jsonLoader;
		}

		@Override
		public void onLoadFinished(Loader<JSONObject> loader, JSONObject json) {

			// Timeout and file-not-found results leave the token unchanged.
			if (json != null && json.has("TIMEOUT")) {

			} else if (json != null && json.has("FILE_NOT_FOUND")) {

			} else {
				if (json != null)
					try {
						// A result without "value" leaves the token unchanged; the JSONException
						// is only logged.
						voicMailToken = json.getString("value");
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
			// Destroying the loader after each result makes the next initLoader with this id start
			// a fresh request instead of delivering the old result again.
			getSupportLoaderManager().destroyLoader(VOICEMAIL_TOKEN_LOADER);
		}

		@Override
		public void onLoaderReset(Loader<JSONObject> loader) {
		}

	};

	/**
	 * Counts messages whose opened flag is "false" in any letter case; for the flags false, TRUE
	 * and False the result is 2, and an empty list gives 0.
	 */
	protected int getUnreaMessageCount(List<VoiceMessage> list) {

		int count_unread = 0;

		for (int i = 0; i < list.size(); i++) {
			String isOpen = list.get(i).getVoiceOpened();
			if (isOpen.equalsIgnoreCase("false")) {
				count_unread++;
			}
		}
		return count_unread;
	}

	/**
	 * Handles NO_NETWORK, connectivity-change, Wi-Fi state and API error broadcasts.
	 */
	private class noNetworkConnection extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Online: hide the banner and ask for the token again. Offline: show the no-network
			// text.
			if (ConnectionDetector.isConnectingToInternet(PhoneActivity.this)) {
				relativeOffline.setVisibility(View.GONE);
				relativeOffline.refreshDrawableState();
				relativeOffline.invalidate();
				getSupportLoaderManager().initLoader(VOICEMAIL_TOKEN_LOADER, null, getVoiceMailToken);
			} else {
				errorText.setText(PhoneActivity.this.context.getResources().getString(R.string.no_network_error_msg));
				relativeOffline.setVisibility(View.VISIBLE);
				relativeOffline.refreshDrawableState();
				relativeOffline.invalidate();
			}
			// Runs last, so an API error message overrides the online state and shows the banner
			// again.
			displayErrorTitle(PhoneActivity.this, intent);
		}
	}

	/**
	 * Register network broadcast receiver
	 */
	private void registerNetworkReceiver(){
		// A new receiver is created on each resume and stored in the field, so onPause unregisters
		// the matching instance.
		noNetwork = new PhoneActivity.noNetworkConnection();
		Log.d("Broadcast",
				"ContactDetails registered");
		IntentFilter intentFilter = new IntentFilter(
				"NO_NETWORK");
		intentFilter
				.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		intentFilter.addAction("android.net.wifi.STATE_CHANGE");
		intentFilter.addAction("com.telderio.api.error");
		registerReceiver(noNetwork, intentFilter);
	}

	/**
	 * Unregister network broadcast receiver
	 */
	private void unregisterNetworkReceiver(){
		Log.d("Broadcast",
				"ContactDetails unregistered");
		if(noNetwork != null) {
			unregisterReceiver(noNetwork);
		}
	}

}
