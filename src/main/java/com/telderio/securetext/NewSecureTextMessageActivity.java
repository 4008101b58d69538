/*
 * Hosts the compose screen for a secure text, in new-message mode or in edit-subject mode, chosen
 * by the EDIT_SUBJECT extra. onCreate opens the encrypted database and resets shared picker state,
 * then builds a title bar and adds a chat fragment and an attachments fragment. The INewMessage
 * callbacks fired by those fragments are routed to the chat fragment, which is looked up again by
 * its tag on each call. In edit mode, Cancel, Save and Back all end in finish, which uses
 * isSavedClicked to either commit or discard the subject and new users. A broadcast receiver,
 * registered in onResume and removed in onPause, toggles an offline banner.
 */
package com.telderio.securetext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telderio.CustomFragmentActivity;
import com.telderio.R;
import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.components.VSTDataTransporter;
import com.telderio.ui.components.VSTTitle;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.DBHelper;
import com.telderio.util.Utils;

import net.sqlcipher.database.SQLiteDatabase;

public class NewSecureTextMessageActivity extends CustomFragmentActivity implements INewMessage{

	public FragmentManager fragmentManager;
	public FragmentTransaction fragmentTransaction;
	private static final String TAG = "NewSecureTextMessageActivity";
	/**
	 * Holds the chat fragment added in initializeViews, or the one the fragment manager already
	 * holds under the chat tag; sendClicked, onSaveData, onDestroy and onKeyDown go through this
	 * field.
	 */
	private NewSecureTextsChatFragment secureTextsContactFragment;
	/**
	 * Holds the last quick message passed through getMessagesFromFragment; it stays empty until
	 * one is picked.
	 */
	private String quickMessage = "";
	public FrameLayout frameLayoutfragment;
	private VSTTitle titleBar;
	private TextView tvCancel;
	private TextView tvSave;
	/**
	 * Set only through updateSaveButton; while it is false, a Save tap does nothing.
	 */
	private boolean isSaveEnabled;
	/**
	 * Becomes true only after a Save tap while Save is enabled. Cancel and Back clear it, and
	 * onSaveData reads it to choose between commit and discard.
	 */
	private boolean isSavedClicked;

	private RelativeLayout relativeOffline;
	private TextView tv_Error;
	/**
	 * A new receiver is created on each registerNetworkReceiver call, so this holds the one from
	 * the latest onResume.
	 */
	private noNetworkConnection noNetwork;

	/**
	 * Both flags are read from the launching intent in onCreate and stay false when the intent has
	 * no extras.
	 */
	private boolean editSubject;
	private boolean newChatFromRecord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		try{
			// SQLCipher needs its native libraries loaded before the database is opened with the
			// password resource. Any failure here is only logged, and the screen still opens.
			SQLiteDatabase.loadLibs(this);
			DBHelper dbObj = DBHelper.getDatabaseObj();
			SQLiteDatabase myDatabase = dbObj.getWritableDatabase(
					getString(R.string.database_password));
			Utils.checkDb_CreateTable(myDatabase, dbObj, false);
		}catch (Exception e) {
			VSTLogger.i(TAG, "::onCreate()", e);
		}

		Bundle bun = this.getIntent().getExtras();
		this.editSubject = false;
		if(bun != null) {
			this.editSubject = bun.getBoolean("EDIT_SUBJECT");
			this.newChatFromRecord = bun.getBoolean("NEW_CHAT_FROM_RECORD");
		}

		// Previously picked participant IDs are cleared only for a plain new message; editing a
		// subject or starting from a record keeps them.
		if(!this.editSubject && !newChatFromRecord) {
			VSTDataTransporter.get().clearParticipantsIDsASPScreen();
		}

		// The layout must be set before initializeViews looks up its views.
		this.setContentView(R.layout.newmessage);
		initializeViews();
		addQuickMsgsInPreferance();
	}

	/**
	 * Hands the footer send action to the chat fragment; nothing happens if that field is null.
	 */
	public void sendClicked() {

		if(secureTextsContactFragment != null) {
			secureTextsContactFragment.sendNewMsgBtnClicked();
		}
	}
	@Override
	public void finish() {
		// Runs after the activity is marked finishing. A new message drops the picked contacts,
		// while edit mode hands over to onSaveData, which commits or discards based on
		// isSavedClicked.
		super.finish();

		if(!editSubject) {
			VSTDataTransporter.get().resetPickedSecureTextContacts();
		} else {
			onSaveData();
		}
	}
	/*
	 * method used to add default quick messages in preferences
	 */
	private void addQuickMsgsInPreferance() {
		VSTPrefMgr prefMgr = new VSTPrefMgr();
		prefMgr.getQuickMessagesFromPreferences(this);
	}
	/**
	 * Initialize all the views.
	 */
	private void initializeViews() {

		relativeOffline = (RelativeLayout) findViewById(R.id.offlineHeader);
		tv_Error = (TextView) findViewById(R.id.txtoffline);
		RelativeLayout relTitle = (RelativeLayout) findViewById(R.id.relativeLayoutTop);
		// Removes any existing children of the title container so only the new VSTTitle is shown.
		relTitle.removeAllViews();
		titleBar = new VSTTitle(this);
		relTitle.addView(titleBar);
		configureTitle();

		// Sets the initial banner state from a direct connectivity check; later changes arrive
		// through noNetworkConnection.
		if(ConnectionDetector.isConnectingToInternet(this)){
			relativeOffline.setVisibility(View.GONE);
		}else {
			relativeOffline.setVisibility(View.VISIBLE);
		}
		frameLayoutfragment=(FrameLayout)findViewById(R.id.fragment_new_msg);
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		secureTextsContactFragment=new NewSecureTextsChatFragment();
		// Both fragments are added under string-resource tags, and the INewMessage callbacks find
		// them again by these same tags.
		fragmentTransaction.add(R.id.rl_secure_text, secureTextsContactFragment,getString(R.string.NEW_SECURE_TEXTS_CHAT));
		fragmentTransaction.add(R.id.new_secureText, new SecureTextsPostAttchmentsFragment(0,""),getString(R.string.SECURE_TEXTS_ATTACHMENTS));
		// These lookups see only fragments the manager already holds, such as ones restored after
		// recreation, not the adds still pending above.
		NewSecureTextsChatFragment secureTextFragment = (NewSecureTextsChatFragment)getSupportFragmentManager().findFragmentByTag(getString(R.string.NEW_SECURE_TEXTS_CHAT));
		SecureTextsPostAttchmentsFragment secureAttachmentTextFragment = (SecureTextsPostAttchmentsFragment)getSupportFragmentManager().findFragmentByTag(getString(R.string.SECURE_TEXTS_ATTACHMENTS));
		// Each branch begins a fresh transaction, so only the last transaction begun is committed
		// below. A restored chat fragment, when found, replaces the new one in the field.
		if(secureTextFragment != null){
			secureTextsContactFragment = secureTextFragment;
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.show(secureTextFragment);
		}
		if(secureAttachmentTextFragment != null){
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.hide(secureAttachmentTextFragment);
		}
		// Allows the commit even after state has been saved, at the cost of the change being lost
		// if the activity is then restored.
		fragmentTransaction.commitAllowingStateLoss();

		RelativeLayout footerLayout = (RelativeLayout) findViewById(R.id.footer);
		// Edit mode hides the footer; Save and Cancel in the title bar take its place.
		if(this.editSubject) {
			footerLayout.setVisibility(View.GONE);
		} else {
			footerLayout.setVisibility(View.VISIBLE);
		}
	}

	private void configureTitle() {

		titleBar.hideSubHeaders();
		titleBar.setTypeFace(Typeface.BOLD);
		// Edit mode swaps the back button for text Cancel and Save buttons, so
		// initCancelSaveButtons must run before they are placed.
		if(this.editSubject) {

			initCancelSaveButtons();
			titleBar.setTitleLabelText("Message Details");
			titleBar.hideBtnBack();
			titleBar.setAndShowLeftBtn(tvCancel);
			titleBar.setAndShowRightBtn(tvSave);
		}
		else {
			titleBar.setTitleLabelText("New Message");
			titleBar.showBtnBack();
		}
	}

	private void initCancelSaveButtons() {

		int textSize = 20;

		tvCancel = new TextView(this);
		tvCancel.setText("Cancel");
		tvCancel.setTextColor(Color.WHITE);
		tvCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		View.OnClickListener cancelClicked = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the flag before finish makes onSaveData take its discard path.
				isSavedClicked = false;
				VSTDataTransporter.get().resetPickedSecureTextContacts();
				finish();
			}
		};
		tvCancel.setOnClickListener(cancelClicked);

		tvSave = new TextView(this);

		tvSave.setPadding(0, 0, 0, 0);
		tvSave.setText("Save");
		// Save starts light gray, the same look updateSaveButton gives it when disabled.
		tvSave.setTextColor(Color.LTGRAY);
		tvSave.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		View.OnClickListener saveClicked = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Taps are ignored while Save is disabled, so finish and the commit run only after
				// updateSaveButton(true).
				if(isSaveEnabled) {
					isSavedClicked = true;
					finish();
				}
			}
		};
		tvSave.setOnClickListener(saveClicked);
	}

	/**
	 * Works only in edit mode, where tvSave is created. Enabling sets white text and allows Save;
	 * disabling sets light gray and blocks it.
	 */
	public void updateSaveButton(boolean enable) {

		isSaveEnabled = enable;
		if(enable) {
			tvSave.setTextColor(Color.WHITE);
		}
		else {
			tvSave.setTextColor(Color.LTGRAY);
		}
	}

	/*
	 * Passes the quick message selected in a fragment on to both fragments.
	 */
	@Override
	public void getMessagesFromFragment(String selectedQuickMsg) {

		// Both fragments are looked up by tag and must be present; the same message is pushed to
		// each so they stay in step.
		SecureTextsPostAttchmentsFragment secureAttachmentTextFragment = (SecureTextsPostAttchmentsFragment)getSupportFragmentManager().findFragmentByTag(getString(R.string.SECURE_TEXTS_ATTACHMENTS));
		NewSecureTextsChatFragment secureQuickmsgFragment = (NewSecureTextsChatFragment)getSupportFragmentManager().findFragmentByTag(getString(R.string.NEW_SECURE_TEXTS_CHAT));
		quickMessage = selectedQuickMsg;
		secureAttachmentTextFragment.setQuickMSG(quickMessage);
		secureQuickmsgFragment.setQuickMSG(quickMessage);
	}

	@Override
	public void getContact(Intent intent) {

		// The intent is not read; the chat fragment is only told to update its contact state with
		// false.
		NewSecureTextsChatFragment secureQuickmsgFragment = (NewSecureTextsChatFragment)getSupportFragmentManager().findFragmentByTag(getString(R.string.NEW_SECURE_TEXTS_CHAT));
		secureQuickmsgFragment.setSecureTextContact(false);
	}

	@Override
	public void getLocation(double Latitude, double Longitude, ToggleButton tglBtn) {

		NewSecureTextsChatFragment secureQuickmsgFragment = (NewSecureTextsChatFragment)getSupportFragmentManager().findFragmentByTag(getString(R.string.NEW_SECURE_TEXTS_CHAT));
		secureQuickmsgFragment.attachLocation(Latitude,Longitude,tglBtn);
	}

	@Override
	public void getPriority(String p_Priority) {

		NewSecureTextsChatFragment secureQuickmsgFragment = (NewSecureTextsChatFragment)getSupportFragmentManager().findFragmentByTag(getString(R.string.NEW_SECURE_TEXTS_CHAT));
		secureQuickmsgFragment.setPriorty(p_Priority);
	}

	@Override
	public void getScheduleDelivery(String scheduledDT) {

		NewSecureTextsChatFragment secureQuickmsgFragment = (NewSecureTextsChatFragment)getSupportFragmentManager().findFragmentByTag(getString(R.string.NEW_SECURE_TEXTS_CHAT));
		secureQuickmsgFragment.scheduledDateTime(scheduledDT);

	}

	public boolean isEditSubject() {
		return this.editSubject;
	}

	public boolean isNewChatFromRecord() {
		return this.newChatFromRecord;
	}

	@Override
	public void getAttachmentFile(String imgFileName, String imgAbsolutePath,
								  byte[] fileByteArray, String imgExtn) {

		NewSecureTextsChatFragment secureQuickmsgFragment = (NewSecureTextsChatFragment)getSupportFragmentManager().findFragmentByTag(getString(R.string.NEW_SECURE_TEXTS_CHAT));
		// The file name, path, bytes and extension are passed unchanged to the chat fragment for
		// upload.
		secureQuickmsgFragment.uploadAttachImage(imgFileName,imgAbsolutePath,fileByteArray,imgExtn);
	}

	@Override
	public boolean hasImageAttachment() {
		return false;
	}


	private void onSaveData() {

		if(this.editSubject) {
			if(this.isSavedClicked) {
				// On Save, the new subject goes to SecureTextChatActivity, the fragment checks
				// contacts and the new users are saved. A SUBJECT_CHANGED broadcast then lets
				// listeners refresh.
				SecureTextChatActivity.setNewSubject(secureTextsContactFragment.getSubject());
				secureTextsContactFragment.checkForEmailAndPhone();
				VSTDataTransporter.get().saveNewUsersInEditSubject();
				Intent intent = new Intent();
				intent.setAction("SUBJECT_CHANGED");
				this.sendBroadcast(intent);
			} else {
				// On Cancel or Back, the users added while editing are removed, provided the chat
				// fragment exists.
				if(secureTextsContactFragment != null) {
					VSTDataTransporter.get().removeNewUsersInEditSubjectMode();
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
			// The result for request code 2332 is rebroadcast as VST_CAMERA_PERMISSIONS. An empty
			// grant array, as when the request is cancelled, counts as denied.
			case 2332: {
				boolean isEnabled = grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED;
				VSTLogger.i(TAG, "::onRequestPermissionsResult() Camera permission allowed="+isEnabled);
				Intent intent = new Intent("VST_CAMERA_PERMISSIONS");
				intent.putExtra("VST_CAMERA_PERMISSIONS_ALLOWED", isEnabled);
				this.sendBroadcast(intent);
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back counts as Cancel: with the flag cleared, the finish that follows discards the
		// edits.
		isSavedClicked = false;
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		LocalBroadcastManager.getInstance(this).unregisterReceiver(noNetwork);
		if(secureTextsContactFragment != null) {
			secureTextsContactFragment.finishDlg();
		}
	}

	@Override
	public void getPriorityExpiration(String p_Priority, int exprTime) {
		NewSecureTextsChatFragment secureQuickmsgFragment = (NewSecureTextsChatFragment)getSupportFragmentManager().findFragmentByTag(getString(R.string.NEW_SECURE_TEXTS_CHAT));
		secureQuickmsgFragment.priorityExpirationMessage(p_Priority, exprTime);
	}
	//Network Connection------------------------------------------------------
	private class noNetworkConnection extends BroadcastReceiver{

		@Override
		public void onReceive(final Context context, final Intent intent) {

			// Connectivity is checked again on each broadcast rather than read from the intent.
			// displayErrorTitle may then change the text and show the banner for API errors even
			// when online.
			if(ConnectionDetector.isConnectingToInternet(NewSecureTextMessageActivity.this)){

				relativeOffline.setVisibility(View.GONE);
				relativeOffline.refreshDrawableState();
				relativeOffline.invalidate();
			}
			else {
				tv_Error.setText(context.getResources().getString(R.string.no_network_error_msg));
				relativeOffline.setVisibility(View.VISIBLE);
				relativeOffline.refreshDrawableState();
				relativeOffline.invalidate();
			}
			displayErrorTitle(NewSecureTextMessageActivity.this, intent);
		}
	}

	private void registerNetworkReceiver() {

		// A new receiver is made on each resume and paired with the unregister in onPause.
		noNetwork = new noNetworkConnection();
		Log.d("Broadcast", "SecureTextMessageActivity registered");
		final IntentFilter intentFilter = new IntentFilter(
				"NO_NETWORK");
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter.addAction("com.telderio.api.error");
		// From API 33, a receiver for non-system broadcasts must declare whether it is exported;
		// this one is exported so the custom actions can arrive.
		if(Build.VERSION.SDK_INT >= 33) {
			registerReceiver(noNetwork, intentFilter,Context.RECEIVER_EXPORTED);
		}else {
			registerReceiver(noNetwork, intentFilter);
		}
	}

	private void unregisterNetworkReceiver() {
		Log.d("Broadcast", "SecureTextMessageActivity unregistered");
		if(noNetwork != null) {
			unregisterReceiver(noNetwork);
		}
	}

	private void displayErrorTitle(final Context context, final Intent intent) {

		// Only com.telderio.api.error intents that carry an ERROR_TYPE extra change the banner.
		if(intent != null
				&& intent.getAction().equals("com.telderio.api.error")) {

			if(intent.hasExtra("ERROR_TYPE")) {

				int errorType = intent.getIntExtra("ERROR_TYPE", -1);
				// Codes other than 0, 1 or 2 keep the current text, but the banner is still shown
				// below.
				switch (errorType) {

					// no network
					case 0:
						tv_Error.setText(context.getResources().
								getString(R.string.no_network_error_msg));
						break;

					// service call failed
					case 1:
						tv_Error.setText(
								context.getResources().getString(R.string.service_call_error_msg));
						break;

					// SSL certificate problem
					case 2:
						tv_Error.setText(
								context.getResources().getString(R.string.ssl_certificate_error_msg));
						break;
				}

				relativeOffline.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering on resume and unregistering on pause limits banner updates to the time the
		// screen is in front.
		registerNetworkReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterNetworkReceiver();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key events go to the chat fragment first; its result is ignored and normal handling
		// continues.
		if(secureTextsContactFragment != null) {
			secureTextsContactFragment.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
}
