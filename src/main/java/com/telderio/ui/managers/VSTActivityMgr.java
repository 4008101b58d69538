package com.telderio.ui.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;

import com.telderio.LoginPinSettingActivity;
import com.telderio.MainActivity;
import com.telderio.PinscreenActivity;
import com.telderio.SplashActivity;
import com.telderio.logs.VSTLogger;
import com.telderio.phone.PhoneActivity;
import com.telderio.securetext.SecureTextActivity;
import com.telderio.securetext.SecureTextChatActivity;
import com.telderio.ui.components.VSTActivity;
import com.telderio.ui.components.VSTFragmentActivity;
import com.telderio.ui.contacts.ContactsTabActivity;
import com.telderio.ui.dashboard.ActivityMoreTab;
import com.telderio.ui.interfaces.IDashboardFooter;

import java.util.Vector;

/**
 * 1. Helps in determining the activity which needs to be killed, or brought up
 * in the foreground from the background 2. Helps in closing one/more activities
 * on some user interaction It keeps hold of main activity as well
 * 
 * 
 */
public class VSTActivityMgr {
	private static final String TAG = VSTActivityMgr.class.getSimpleName();

	private static VSTActivityMgr instance;

	/**
	 * Vector to hold list running activities
	 */
	private Vector<Activity> runningActivities = new Vector<Activity>();

	/**
	 * Vector to hold list of tab activities 
	 */
	private Vector<Activity> tabActivities = new Vector<Activity>();

	/**
	 * The main activity which would be used to bring to the VST from background
	 */
	private Activity mainActivity;

	/**
	 * Holds the most recently removed activity. It is cleared on the main looper 3000 ms after a
	 * removal.
	 */
	private Activity lastRemovedActivity;

	boolean hasVSTBeenInBG = true;

	/**
	 * Default Constructor
	 */
	private VSTActivityMgr() {

	}
	

	/**
	 * To get the instance of VSTActivityMgr
	 */
	public static VSTActivityMgr get() {
		if (instance == null) {
			instance = new VSTActivityMgr();
		}
		return instance;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/**
	 * To add any running activity to the runningActivities
	 * 
	 * @param activity
	 *            to be add
	 */
	public void addVSTActivity(Activity activity) {
		synchronized (runningActivities) {
			// Pin, splash and main screens become mainActivity. Of these only MainActivity is also
			// a tab activity, so pin and splash screens are held in neither vector.
			if ((activity instanceof PinscreenActivity)
					|| (activity instanceof SplashActivity) || activity instanceof MainActivity) {
				mainActivity = activity;
				addTabActivity(activity);
			} else {
				Activity a = findVSTActivity(activity);
				if (a != null && a.getClass() == activity.getClass()) {
					runningActivities.remove(a);
					a.finish();
				}

				if (isTabActivity(activity)) {
					addTabActivity(activity);
				} else {
					runningActivities.add(activity);
				}
			}
		}
	}

	/**
	 * To remove any running activity to the runningActivities
	 * 
	 * @param activity
	 *            to be remove
	 */
	public void removeVSTActivity(Activity activity) {
		// Hides the soft keyboard first. This needs a non-null activity that still has a window.
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(
				activity.getWindow().getDecorView().getWindowToken(), 0);

		lastRemovedActivity = activity;
		// Locks are taken in the order tabActivities, then runningActivities. Nesting them the
		// other way elsewhere could deadlock against this method.
		synchronized (tabActivities) {
			synchronized (runningActivities) {
				resetLastActivity();
				if (isTabActivity(activity)) {
					tabActivities.remove(activity);
				} else {
					runningActivities.remove(activity);
				}

				if (activity == mainActivity) {
					mainActivity = null;
				}
			}
		}
	}
	
	private void resetLastActivity() {
		// Each removal posts its own clear. An earlier post can clear a later-removed activity
		// before that activity's own 3 s have passed.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				lastRemovedActivity = null;
			}
		}, 3000);
	}


	/**
	 * To get the current top element in this stack if present else main
	 * activity.
	 * 
	 * @return Activity
	 */
	public Activity getVSTTopActivity() {
		// Order of preference: the newest running activity, then the newest tab activity, then
		// mainActivity, which may be null.
		int size = runningActivities.size();
		if (size > 0) {
			return runningActivities.elementAt(size - 1);
		}

		size = tabActivities.size();
		if (tabActivities.size() > 0) {
			return tabActivities.elementAt(size - 1);
		}


		return mainActivity;

	}


	/**
	 * To check whether particular activity is running
	 * 
	 * @param Class
	 *            <? extends Activity> type of class need to check
	 */
	public boolean isVSTActivityRunning(Class<? extends Activity> class1) {
		return findVSTActivity(class1) != null ? true : false;
	}

	/**
	 * To check whether activity is visible or not.
	 * 
	 * @param activity
	 *            to be check
	 * @return Returns true if activity is visible else false.
	 */
	private boolean isVSTActivityVisible(Activity activity) {
		if (activity != null) {
			if (activity instanceof VSTActivity) {
				return ((VSTActivity) activity).isVSTActivityVisible();
			} else if (activity instanceof VSTFragmentActivity
					&& ((VSTFragmentActivity) activity).isVSTActivityVisible()) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Matches the exact class only, so subclasses do not match. Tab activities are not searched.
	 */
	private Activity findVSTActivity(Class<? extends Activity> class1) {
		for (Activity activity : runningActivities) {
			if (activity.getClass() == class1) {
				return activity;
			}
		}
		return null;
	}

	private synchronized Activity findVSTActivity(Activity activity) {
		if (runningActivities != null) {
			synchronized (runningActivities) {
				for (Activity act : runningActivities) {
					if (activity == act) {
						return act;
					}
				}
			}
		}

		return null;
	}

	/**
	 * To bring specified activity on top of VST
	 * 
	 * @param Class
	 *            <? extends Activity> type of class
	 * @param Bundle
	 *            extra
	 */
	public void bringActivityOnTop(Class<? extends Activity> class1,
			Bundle extras) {

		// At least one activity must be registered, because the top activity is both the intent
		// context and the launcher.
		Intent i = new Intent(getVSTTopActivity(), class1);
		if (extras != null) {
			i.putExtras(extras);
		}
		// REORDER_TO_FRONT moves an existing instance forward instead of stacking a new one.
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		getVSTTopActivity().startActivity(i);

	}

	/**
	 * To close all the activities intialized
	 */
	public synchronized void closeAllActivities() {
		synchronized (runningActivities) {
			killAllActivities(true);
		}

		synchronized (tabActivities) {

			// Walks from the newest tab activity down to the oldest.
			for (int i = tabActivities.size() - 1; i >= 0; i--) {
				VSTLogger.i(TAG, "::closeAllActivities() TabActivity=" + tabActivities.elementAt(i).getClass().getSimpleName());
				tabActivities.elementAt(i).finish();
			}
		}

	}



	/**
	 * To kill all the activities in is List
	 * 
	 * @param killPinSetting
	 *            If true, Pin settings to be closed
	 */
	public void killAllActivities(boolean killPinSetting) {
		if (runningActivities != null && runningActivities.size() > 0) {
			for (int i = runningActivities.size() - 1; i >= 0; i--) {
				Activity activity = runningActivities.elementAt(i);
				
				// The pin setting screen is kept open unless killPinSetting is true.
				if (activity instanceof LoginPinSettingActivity) {
					if (killPinSetting) {
						VSTLogger.i(TAG, "::killAllActivities() LoginPinSettingActivity=" + activity.getClass().getSimpleName());
						activity.finish();
					}
				} else {
					VSTLogger.i(TAG, "::killAllActivities() Activity=" + activity.getClass().getSimpleName());
					activity.finish();
				}
			}
		}
	}

	/**
	 * To close all tab activities stored in vector
	 */
	public void closeTabActivities() {
		if (tabActivities != null) {
			for (int i = tabActivities.size() - 1; i >= 0; i--) {
				VSTLogger.i(TAG, "::closeTabActivities() TabActivity=" + tabActivities.elementAt(i).getClass().getSimpleName());
				tabActivities.elementAt(i).finish();
				
			}
		}
	}

	/**
	 * To clear all Vectors
	 */
	public void reset() {
		// Only drops the references. The activities themselves are not finished.
		for(Activity activity:runningActivities)
		{
		}
		runningActivities.clear();
		
		for(Activity	 activity:tabActivities)
		{
		}		
		tabActivities.clear();

		mainActivity = null;
	}
	
	/**
	 * Check all the tab activities are matched in the list.
	 * @param activity
	 * @return boolean
	 */
	private boolean isTabActivity(Activity activity) {
		return (activity instanceof MainActivity 
				|| activity instanceof SecureTextActivity
				|| activity instanceof PhoneActivity 
				|| activity instanceof ContactsTabActivity
				|| activity instanceof ActivityMoreTab);
	}
	
	/**
	 * Add tab activity to the tab activities, or finish it if it is already among the running activities
	 * @param activity
	 */
	private void addTabActivity(Activity activity){
		synchronized (activity) {
			if (isTabActivity(activity)) {
				Activity a = findVSTActivity(activity);
				// If this same instance is already among the running activities, it is finished
				// instead of being added.
				if (a == null) {
					tabActivities.add(activity);
				} else {
					a.finish();
				}
			}
		}
	}


	private boolean isTabActivitiesVisible() {
		for (Activity activity : tabActivities) {
			if (isVSTActivityVisible(activity)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 
	 * Check whether any of my activity is on top.
	 * 
	 * @return
	 */
	public boolean isVSTOnTop() {
		if (runningActivities != null) {
			for (Activity activity : runningActivities) {
				if (isVSTActivityVisible(activity)) {
					return true;
				}
			}
		}

		return isTabActivitiesVisible();
	}

	public void newMsgreceived() {
		if (tabActivities != null) {
			for (Activity activity : tabActivities) {
				if (activity instanceof IDashboardFooter) {
					((IDashboardFooter) activity).updateNewMessages();
				}
			}
		}

	}

	public VSTFragmentActivity getTopFragmentActivity() {
		if (tabActivities != null) {
			// Returns the first-added tab activity, and only when it is a VSTFragmentActivity.
			if (tabActivities.size() > 0 && tabActivities.elementAt(0) instanceof VSTFragmentActivity) {
				return (VSTFragmentActivity) tabActivities.elementAt(0);
			}
		}
		return null;
	}

	public void killSecureTextChatActivity() {
		Activity activity = findVSTActivity(SecureTextChatActivity.class);
		if (activity != null) {
			activity.finish();
		}
	}

	public boolean isChatActivityVisible() {
		for (Activity activity : runningActivities) {
			if (activity instanceof SecureTextChatActivity) {

				// Only the first chat activity found is checked. Any later ones are ignored.
				return ((SecureTextChatActivity) activity)
						.isVSTActivityVisible();

			}
		}

		return false;
	}

	public void killPinActivity() {
		// Finishes every pin setting screen but leaves its entry in the vector.
		for (int i = runningActivities.size() - 1; i > -1; i--) {
			Activity r = runningActivities.elementAt(i);
			if (r instanceof LoginPinSettingActivity) {
				r.finish();
			}
		}
	}
}
