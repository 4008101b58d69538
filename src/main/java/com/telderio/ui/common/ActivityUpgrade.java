/*
 * Shows a loading screen that ignores touch and key input, then after a two-second wait drops
 * cached tables, clears download preferences and recreates the tables. If both a logged-in staff
 * id and a stored username exist, it starts a directory download through DLoadingData. A
 * background thread then waits until the static downloadCount, raised only through
 * incrementDownloadCount, reaches 4 or 30 one-second ticks pass, and then opens MainActivity.
 * Otherwise it opens PinscreenActivity at once. Both routes finish this activity after launching
 * the next screen.
 */
package com.telderio.ui.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.RelativeLayout;

import com.telderio.MainActivity;
import com.telderio.PinscreenActivity;
import com.telderio.R;
import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.json.JSONServiceURL;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.components.VSTFragmentActivity;
import com.telderio.ui.interfaces.IStartVST;
import com.telderio.ui.managers.StartupMgr;
import com.telderio.ui.managers.VSTActivityLauncher;
import com.telderio.util.DBHelper;
import com.telderio.util.UtilityClass;
import com.telderio.util.Utils;

import net.sqlcipher.database.SQLiteDatabase;

@SuppressLint("InflateParams")
public class ActivityUpgrade extends VSTFragmentActivity implements IStartVST {

	private static final String TAG = ActivityUpgrade.class.getSimpleName();

	/**
	 * Number of finished downloads; the wait loop in startLoadingResources leaves once it reaches
	 * 4. Because it is static it outlives an instance, so onCreate resets it before any download
	 * starts.
	 */
	private static int downloadCount = 0;

	private DLoadingData ld = null;
	/**
	 * Seconds counted by the wait loop, capped at 30; also used to shorten the final pause.
	 */
	private int time = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Initialize variables
		downloadCount = 0;
		time = 0;

		VSTLogger.printStartHeader();

		buildLayout();

		VSTLogger.i(TAG, "::onCreate()"
				+ " downloadCount=" + downloadCount + " time=" + time
				+ " environmentIndex=" + JSONServiceURL.getCurEnvindex());

		// The loading screen shows for two seconds first; the wait runs off the main thread.
		// onUpgrade runs to completion on the main thread before the credentials are read, so
		// both routes start from freshly recreated tables.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startLoadingResources();
					}
				});
			}
		}).start();
	}

	// Construct the layout
	private void buildLayout() {

		// Remove title from Main Activity.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// requestWindowFeature must run before setContentView, because Android rejects a feature
		// request once content has been added.
		LayoutInflater inflater = getLayoutInflater();
		RelativeLayout mLayout = (RelativeLayout) inflater.inflate(
				R.layout.loading_resources, null);
		setContentView(mLayout);
	}


	/**
	 * Drops cached tables, clears download preferences and recreates the tables
	 */
	private void onUpgrade() {
		try {
			VSTLogger.i(TAG, "::onUpgrade() 1");
			DBHelper dbHelper = DBHelper.getInstance();
			SQLiteDatabase mDocBeatDatabase = dbHelper.openDatabase();

			// Sets the same startup mode value that startLoginScreen sets; startVST later changes
			// it to 22.
			StartupMgr.get().setMode(33);

			VSTLogger.i(TAG, "::onUpgrade() 2");

			// Drop existing tables
			dbHelper.dbDelete("DROP TABLE if exists MatchContact", mDocBeatDatabase,false);
			dbHelper.dbDelete("DROP TABLE if exists secureTexts", mDocBeatDatabase,false);
			dbHelper.dbDelete("DROP TABLE if exists StaffMap", mDocBeatDatabase,false);
			dbHelper.dbDelete("DROP TABLE if exists ContactAddresses", mDocBeatDatabase,false);
			dbHelper.dbDelete("DROP TABLE if exists OrganizationGroup", mDocBeatDatabase,false);
			VSTLogger.i(TAG, "::onUpgrade() 3");
			dbHelper.dbDelete("DROP TABLE if exists  AllContact", mDocBeatDatabase,false);
			dbHelper.dbDelete("DROP TABLE if exists SpecialityDetails", mDocBeatDatabase,false);		
			dbHelper.dbDelete("DROP TABLE if exists contactOrganizationGroup",mDocBeatDatabase, false);
			dbHelper.dbDelete("DROP TABLE IF EXISTS rules",mDocBeatDatabase, true);
			VSTLogger.i(TAG, "::onUpgrade() 4");

			// Delete stored preferences
			SharedPreferences userPref = getSharedPreferences("LOAD_DATE", MODE_PRIVATE);
			Editor editor = userPref.edit();
			editor.clear();
			editor.apply();

			VSTLogger.i(TAG, "::onUpgrade() 5");

			userPref = getSharedPreferences("DOWNLOAD_FIRSTTIME_CHECK", MODE_PRIVATE);
			editor = userPref.edit();
			editor.clear();
			editor.apply();

			VSTLogger.i(TAG, "::onUpgrade() 6");

			// Create or update tables
			Utils.checkDb_CreateTable(mDocBeatDatabase, dbHelper, true);
			VSTLogger.i(TAG, "::onUpgrade() 7");
		} catch (Exception e) {
			VSTLogger.i(TAG, "::onUpgrade()", e);
		}
	}

	private void startLoadingResources() {
		onUpgrade();
		VSTPrefMgr mPrefDocbeat = new VSTPrefMgr();

		String staffId = mPrefDocbeat.getLoggedInUserStaffId(this);

		SharedPreferences pref = getSharedPreferences("OFFLINE_DOCBEAT",
				MODE_MULTI_PROCESS);
		String username = pref.getString("USER_DOCBEAT", "");

		VSTLogger.i(TAG, "::startLoadingResources() username="
				+ username + " staffId=" + staffId);

		// Both values must be non-empty; a null or empty staff id or username sends the user to
		// the login screen instead of downloading.
		if (!TextUtils.isEmpty(staffId) && !TextUtils.isEmpty(username)) {

			ld = new DLoadingData(this);
			ld.loadDirectoryDetails(staffId);

			new Thread(new Runnable() {

				@Override
				public void run() {
					// Example: if downloadCount never reaches 4, time climbs to 30 and the loop
					// breaks after about 30 seconds. An interrupted sleep does not add a tick, so
					// the loop simply retries.
					while (downloadCount < 4) {
						try {
							if (time < 30) {

								Thread.sleep(1000);
								time++;
							} else {

								break;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Only reached when the downloads finished within fewer than 5 ticks; the
					// sleep argument is in milliseconds, so time 2 gives a 3 ms pause.
					if (time < 5) {
						try {
							Thread.sleep(5 - time);
						} catch (InterruptedException e) {
							VSTLogger.e(TAG,
									"::startLoadingResources()...time < 5", e);
						}
					}

					startVST("UpgradeActivity::startVST()");
				}// run

			}).start();
		}
		// Start login screen
		else {
			startLoginScreen();
		}
	}


	/**
	 * Called from the wait thread, not the main thread. The launch goes through the application
	 * context, and starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
	 */
	@Override
	public void startVST(String source) {

		StartupMgr.get().setMode(22);

		VSTLogger.i(TAG, "::startVST()"
				+ " Upgrade completed. Displaying home screen. "
				+ source);

		// Start main activity (home screen)
		Intent goToMainActivity = new Intent(this, MainActivity.class);
		goToMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		UtilityClass.getAppContext().startActivity(goToMainActivity);
		finish();
	}

	private void startLoginScreen() {

		StartupMgr.get().setMode(33);

		VSTLogger.i(TAG, "::startVST()"
				+ " Upgrade completed. Displaying login screen.");

		// Start login screen
		Intent intent = new Intent(this, PinscreenActivity.class);
		// CLEAR_TASK together with NEW_TASK empties the existing task, so the pin screen becomes
		// its only activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		VSTActivityLauncher.get().startActivity(this, intent);
		finish();
	}

	/**
	 * Synchronized on the class, so increments from several callers are applied one at a time.
	 */
	public static synchronized void incrementDownloadCount() {
		downloadCount++;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Prevent activity from responding to touch events
		return true;
	}

	/**
	 * Returning true consumes every key before the default handling, so the back key cannot close
	 * the screen while loading.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Prevent activity from responding to key events
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Prevent activity from responding to key events
		return true;
	}

}
