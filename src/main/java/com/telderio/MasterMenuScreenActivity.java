package com.telderio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.telderio.logs.VSTLogger;
import com.telderio.phone.PhoneActivity;
import com.telderio.securetext.SecureTextActivity;
import com.telderio.ui.components.DashboardFooter;
import com.telderio.ui.components.RoundedDisplayer;
import com.telderio.ui.components.RoundedPhotoBuilder;
import com.telderio.ui.contacts.ContactsTabActivity;
import com.telderio.ui.dashboard.ActivityMoreTab;
import com.telderio.ui.interfaces.IDashboardFooter;
import com.telderio.ui.managers.VSTActivityLauncher;
import com.telderio.util.DBHelper;
import com.telderio.util.DBQueries;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Base of the tab screens (Home, Text, Calls, Contacts, More) and of the screens that show the
 * dashboard footer or are opened from the More tab. It switches between the tabs when a footer
 * button is tapped, keeps the footer's unread bubbles up to date and opens the More tab's menu
 * entries.
 */
public class MasterMenuScreenActivity extends CustomFragmentActivity implements IDashboardFooter {
	private static final String TAG = MasterMenuScreenActivity.class.getSimpleName();

	/** Footer with the five tab buttons. Subclasses create it and add it to their layout. */
	protected DashboardFooter footer;

	/** Login response JSON of the logged-in user, as handed over by VSTDataTransporter. */
	protected String docUserData;

	/** Status type id of the logged-in user (1 available, 2 unavailable, 3 busy). */
	protected String statusType;

	/** Options for loading the logged-in user's profile photo. */
	protected DisplayImageOptions options;

	/** This screen, kept for the inner receivers and handlers. */
	protected Context context;

	/** The app's database helper, for subclasses that set it. */
	protected DBHelper database;

	/** Filter of the incoming secure text receiver, for subclasses that register one. */
	protected IntentFilter filter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Same look as RoundedPhotoBuilder's default: round corners, with the presence ring drawn
		// for a VSTPhotoPresenceBtn.
		options = new DisplayImageOptions.Builder()
				.displayer(new RoundedDisplayer(RoundedPhotoBuilder.ROUND_CORNERS_IN_PX))
				.showStubImage(R.drawable.missing_profile)
				.showImageForEmptyUri(R.drawable.missing_profile)
				.showImageOnFail(R.drawable.missing_profile)
				.cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateNewMessages();
	}

	/**
	 * Shows the number of unread secure texts and unread voicemails in the footer's bubbles. Does
	 * nothing while the screen has no footer.
	 */
	@Override
	public void updateNewMessages() {
		if (footer == null) {
			return;
		}
		int unreadTexts = 0;
		int unreadVoiceMails = 0;
		DBHelper dbHelper = DBHelper.getInstance();
		try {
			SQLiteDatabase db = dbHelper.openDatabase();
			try {
				Cursor cursor = db.rawQuery(DBQueries.getUnreadMessageNew(), null);
				if (cursor != null) {
					unreadTexts = cursor.getCount();
					cursor.close();
				}
			} finally {
				dbHelper.closeDatabase();
			}
			unreadVoiceMails = dbHelper.getUnreadVoiceMailCount();
		} catch (Exception e) {
			VSTLogger.e(TAG, "::updateNewMessages()", e);
		}
		footer.setBubbleSecureTextValue(unreadTexts);
		footer.setBubbleCallsValue(unreadVoiceMails);
	}

	/**
	 * Opens the tab of the tapped footer button. The tab is brought to the front if it is already
	 * running, otherwise it is started. This screen then closes, except for MainActivity, which
	 * stays underneath as the root of the tabs. Tapping the button of the current tab does nothing.
	 *
	 * @param footerBtn
	 *            one of the DashboardFooter.FOOTER_BTN_* ids
	 */
	public void onFooterBtnSelected(int footerBtn) {
		Class<? extends Activity> tabClass = getTabActivityClass(footerBtn);
		if (tabClass == null || tabClass == getClass()) {
			return;
		}
		VSTLogger.i(TAG, "::onFooterBtnSelected() footerBtn=" + footerBtn + " tab=" + tabClass.getSimpleName());

		MainActivity.setCurFooterSelection(footerBtn);
		Intent intent = new Intent(this, tabClass);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		VSTActivityLauncher.get().startActivity(this, intent);

		if (!(this instanceof MainActivity)) {
			finish();
		}
	}

	/**
	 * Opens an entry of the More tab.
	 *
	 * @param activity
	 *            the screen the entry is opened from
	 * @param menuClass
	 *            the screen of the entry
	 */
	public void goToMenu(Activity activity, Class<? extends Activity> menuClass) {
		if (activity == null || menuClass == null) {
			return;
		}
		Intent intent = new Intent(activity, menuClass);
		VSTActivityLauncher.get().startActivity(activity, intent);
	}

	/**
	 * @return the tab screen of a DashboardFooter.FOOTER_BTN_* id, or null for an unknown id
	 */
	private Class<? extends Activity> getTabActivityClass(int footerBtn) {
		switch (footerBtn) {
			case DashboardFooter.FOOTER_BTN_HOME:
				return MainActivity.class;
			case DashboardFooter.FOOTER_BTN_SECURE_TEXT:
				return SecureTextActivity.class;
			case DashboardFooter.FOOTER_BTN_CALL_LOG:
				return PhoneActivity.class;
			case DashboardFooter.FOOTER_BTN_CONTACTS:
				return ContactsTabActivity.class;
			case DashboardFooter.FOOTER_BTN_MORE:
				return ActivityMoreTab.class;
			default:
				return null;
		}
	}
}
