/*
 * Keeps one shared controller that covers the app with a PIN lock screen (LoginPinSettingActivity)
 * after too long away or once the login token expires, and reacts to HTTP 403/425 replies by
 * locking the app or wiping local data. Two paths lead to the lock: onResume runs checkForPIN with
 * the resuming activity, and a background thread runs checkForPIN2 once a second on the top
 * activity. Both paths compare the current time with timeStampBG against PINTime, and both launch
 * the lock through canStartPINActivity and startPINActivity. StartupMgr's mode is shared state:
 * checks run only in mode 22, and launching the lock sets mode 11. The lock screen reports back
 * through setPINActivityRunning and setPINActivity, which start a cool-down and run any deferred
 * pending action.
 */
package com.telderio.ui.controllers;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telderio.LoginPinSettingActivity;
import com.telderio.MainActivity;
import com.telderio.PinscreenActivity;
import com.telderio.SplashActivity;
import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.json.DDownloadData;
import com.telderio.json.JSONServiceURL;
import com.telderio.logs.VSTLogger;
import com.telderio.messagecenter.SingleTonForPhone;
import com.telderio.service.CometDService;
import com.telderio.ui.common.DLoader;
import com.telderio.ui.components.VSTActivity;
import com.telderio.ui.components.VSTFragmentActivity;
import com.telderio.ui.interfaces.IAction;
import com.telderio.ui.managers.StartupMgr;
import com.telderio.ui.managers.VSTActivityMgr;
import com.telderio.ui.managers.VSTNotificationMgr;
import com.telderio.ui.managers.VSTPopupLauncher;
import com.telderio.util.DBHelper;
import com.telderio.util.DateUtil;
import com.telderio.util.UtilityClass;
import com.telderio.util.Utils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Pin activity controller class to perform the PIN application flow.
 */
public class AppPINController {

    /**
     * Volatile because the watcher thread reads it while stopWatcher writes it from another
     * thread. Once false, the watcher loop exits and neither check path launches the lock. Nothing
     * in this class sets it back to true.
     */
    private volatile boolean toCheck = true;
    /**
     * Lock timeout in milliseconds, taken from a preference held in seconds. For example, the
     * default 86400 becomes 86,400,000.
     */
    private long PINTime;
    /**
     * Last moment the app counted as active. onPause, resetBG and each watcher tick while the top
     * activity is visible all set it.
     */
    private long timeStampBG;
    /**
     * Set when the lock screen reports it stopped running. canStartPINActivity waits 7000 ms after
     * this before it allows another lock.
     */
    private long timePINActivityDestroyed;
    /**
     * Deferred action to run when the lock screen goes away. 0 means none.
     */
    private int pendinMode = CLEAR_PENDING_MODE;

    private SharedPreferences.Editor prefsEditor;

    public static final String KEY_PIN_TIME = "PinAfterBackgroundTime";
    public static final String PIN_TIME_LIMIT_RESULT = "PinTimeLimitResult";
    /**
     * Timeouts in seconds, matched by index with pinTimeLabels, so both arrays must keep the same
     * length and order. Index 0 is 86400 seconds and pairs with "24 Hours". The last value, 2,
     * pairs with "Always".
     */
    public static int[] pinTimeValues = { 86400, 21600, 3600, 300, 180, 60, 30, 2 };
    public static final int DEFAULT_PIN_TIME_LIMIT_VALUE;
    public static final int DEFAULT_PIN_TIME_LIMIT_INDEX = 0;

    static {
        // Resolves to pinTimeValues[0], which is 86400 seconds.
        DEFAULT_PIN_TIME_LIMIT_VALUE = pinTimeValues[DEFAULT_PIN_TIME_LIMIT_INDEX];
    }

    public static final String[] pinTimeLabels = { "24 Hours", "6 Hours",
            "1 Hour", "5 Minutes", "3 Minutes", "1 Minute", "30 Seconds",
            "Always" };

    private VSTPrefMgr mPrefMgr = new VSTPrefMgr();

    /**
     * Created on the first call to get(), and that first call also starts the watcher thread.
     */
    private static AppPINController instance;

    private static final String TAG = "AppPINController";

    private static final int CLEAR_PENDING_MODE = 0;

    private static final int PENDING_MODE_ST_CHAT_ACTIVITY = 11;

    /**
     * setResponseStatus treats both codes as a logout. logout then wipes data on 425 and locks the
     * app on 403.
     */
    private static final int HTTP_425 = 425;
    private static final int HTTP_403 = 403;

    /**
     * Static and sticky: once true, isTokenExpired() returns true without reading the stored
     * expiry, until setIsTokenExpired(false) is called.
     */
    private static boolean isTokenExpired = false;

    private Thread PINWatcher;
    private boolean isPINActivityRunning;
    private LoginPinSettingActivity PINActivity;

    public static AppPINController get() {
        if (instance == null) {
            instance = new AppPINController();
        }
        return instance;
    }

    private AppPINController() {
        // The preference holds seconds, so it is scaled to milliseconds here. For example, 300
        // gives 300,000.
        PINTime = getPinTimeLimitFromPreferences() * 1000;
        VSTLogger.i(TAG, "::AppPinController() RequiredPinAfterBackground=" + PINTime);
        // Polling starts as soon as the singleton exists, but it only acts once StartupMgr reports
        // mode 22.
        startPINWatcher();
    }

    public void onResume(final Activity activity) {
        checkIfPinIsRunning(activity);
    }

    /**
     * Records the time at which the activity was paused.
     */
    public void onPause(final Activity activity) {
        // A pause from SplashActivity does not restart the inactivity clock.
        if (!(activity instanceof SplashActivity)) {
            timeStampBG = System.currentTimeMillis();
        }
    }

    /**
     * This resume method is used to redirect application anywhere user is... to login screen. This is called from
     * onResume.
     */
    private void checkIfPinIsRunning(final Activity activity) {
        final Activity act = VSTActivityMgr.get().getVSTTopActivity();
        // Check if the application is already locked.
        boolean isLoginPinSettingActivityVisible = (act instanceof LoginPinSettingActivity)
            ? !((LoginPinSettingActivity) act).isVSTActivityVisible() : false;

        VSTLogger.i(TAG, "::checkIfPinIsRunning() act=" + act + " isLoginPinSettingActivityVisible="
            + isLoginPinSettingActivityVisible);

        if (isLoginPinSettingActivityVisible) {
            // Mode 11 stops showPIN and setResponseStatus from queuing a second lock.
            StartupMgr.get().setMode(11);
            Context context = UtilityClass.getAppContext();
            Intent i = new Intent(context, LoginPinSettingActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            VSTLogger.i(TAG, "::checkIfPinIsRunning() showing Pin screen.");
            // Restarts the clock so the watcher does not count the time before relaunch as
            // inactivity.
            resetBG();
            context.startActivity(i);
        }
        else {
            if (StartupMgr.get().getMode() == 22 && toCheck) {
                checkForPIN(activity);
            }
        }

    }

    /**
     * This method actually checks user to PIN or not. Compares current time with last resume time and calls PIN if
     * needed.
     */
    private void checkForPIN(final Activity act) {
        // Uses the activity being resumed, not the stack top. An expired token goes through
        // showPIN, which skips if mode is already 11. Otherwise the lock needs a visible activity
        // and an absence longer than PINTime plus a 3000 ms grace. For example, with 5 minutes
        // (300,000 ms), the app locks after more than 303,000 ms away.
        VSTLogger.d(TAG, "::checkForPIN() act=" + act);

        if (act != null && canRun(act)) {

            // Precondition: any activity that is not a VSTActivity is cast to VSTFragmentActivity,
            // so another type here throws ClassCastException.
            boolean isVisible = (act instanceof VSTActivity) ? ((VSTActivity) act).isVSTActivityVisible()
                : ((VSTFragmentActivity) act).isVSTActivityVisible();

            // This call may parse the stored expiry and set the sticky flag.
            if (isTokenExpired()) {
                VSTLogger.i(TAG, "::checkForPIN() tokenExpired=true");
                showPIN();
            }
            else {
                long currentTime = System.currentTimeMillis();
                if (isVisible
                    && toCheck
                    && ((currentTime - timeStampBG) > (PINTime + 3000L))) {
                    VSTLogger.i(TAG, "::checkForPIN() tokenExpired=false inactivityTimeout=true");
                    startPINActivity();
                }
            }
        }
        else {
            VSTLogger.d(TAG, "::checkForPIN() No top activity found. act=" + act);
        }

    }

    /**
     * Final gate before any launch. While the running flag is set it always refuses. An expired
     * token skips both timing rules. Otherwise it needs 7000 ms since the lock screen last stopped
     * and PINTime plus 3000 ms since timeStampBG. For example, "Always" (2000 ms) needs 5000 ms
     * away.
     */
    private boolean canStartPINActivity() {
        VSTLogger.i(TAG, "::canStartPINActivity() isPinActivityRunning=" + isPINActivityRunning);
        long currentTime = System.currentTimeMillis();

        // Check if Application is already locked.
        if (isPINActivityRunning) {
            // Computed only for the log line; the method returns false whatever it holds.
            boolean isPINRequred = ((currentTime - timePINActivityDestroyed) >= 7000L
                && (currentTime - timeStampBG) >= (PINTime + 3000L)) ? false : true;
            VSTLogger.i(TAG, "::canStartPINActivity() isPINActivityRunning=true"
                + " isPinRequired=" + isPINRequred);
            return false;
        }

        // If token expired launched activity immediately.
        if (getIsTokenExpired()) {
            VSTLogger.i(TAG, "::canStartPINActivity() tokenExpired=true");
            return true;
        }
        else {
            long currentTime1 = System.currentTimeMillis();
            if (((currentTime1 - timePINActivityDestroyed) >= 7000L)
                && (currentTime1 - timeStampBG) >= (PINTime + 3000L)) {
                return true;
            }
        }

        return false;
    }

    public void startPINWatcher() {
        PINWatcher = new Thread(new Runnable() {

            @Override
            public void run() {
                // The volatile read here lets stopWatcher end the loop within about one sleep.
                while (toCheck) {
                    if (StartupMgr.get().getMode() == 22) {
                        checkForPIN2();
                    }

                    try {
                        Thread.sleep(1000L);
                    }
                    catch (InterruptedException e) {
                        // An interrupt only cuts the current sleep short; the loop keeps going
                        // until toCheck turns false.
                        e.printStackTrace();
                    }
                }

                VSTLogger.i(TAG, "::startPINWatcher() toCheck=" + toCheck);
            }
        }, "Pin Watcher");
        PINWatcher.start();
    }

    /**
     * This method actually checks user to PIN or not. Compares current time with last resume time and calls PIN if
     * needed.
     */
    private void checkForPIN2() {
        // Runs on the watcher thread and checks the current top activity. Unlike checkForPIN, the
        // expired-token branch and the timeout branch are not exclusive, so both may run in one
        // tick. canStartPINActivity then blocks the second launch, because the running flag is set
        // or fewer than 7000 ms have passed.
        final Activity act = VSTActivityMgr.get().getVSTTopActivity();
        if (act != null && canRun(act)) {

            boolean isVisible = (act instanceof VSTActivity) ? ((VSTActivity) act).isVSTActivityVisible()
                : ((VSTFragmentActivity) act).isVSTActivityVisible();

            if (getIsTokenExpired()) {
                VSTLogger.i(TAG, "::checkForPIN2() tokenExpired=true");
                showPIN();
            }

            long currentTime = System.currentTimeMillis();
            if (isVisible
                && toCheck
                && ((currentTime - timeStampBG) > (PINTime + 3000L) || act instanceof LoginPinSettingActivity)) {
                VSTLogger.i(TAG, "::checkForPIN2() tokenExpired=false inactivityTimeout=true");
                startPINActivity();
            }

            // The refresh must come after the timeout check. If it came first, the check would
            // always see almost no elapsed time and never lock on return.
            if (isVisible) {
                timeStampBG = System.currentTimeMillis();
            }

        }
        else {
            VSTLogger.d(TAG, "::checkForPIN() No top activity found. act=" + act);
        }

    }

    private void showPIN() {
        //Do not start activity again if currently running.
        if(StartupMgr.get().getMode()==11)
            return;
        startPINActivity();
    }

    /**
     * This method is used to start the locking activity from any location (any of the class) of DocBeatApplication.
     */
    private void startPINActivity() {
        if (canStartPINActivity()) {
            Context context = UtilityClass.getAppContext();
            Intent i = new Intent(context, LoginPinSettingActivity.class);
            VSTLogger.d(TAG, "::startPINActivity() MODE LOGIN set.");
            // The mode is set before launch so that calls arriving meanwhile skip re-entry.
            StartupMgr.get().setMode(11);

            // If token has been expired, schedule the CometD service to stop.
            if (getIsTokenExpired()) {
                i.putExtra("TOKEN_EXPIRED", true);
                AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent intnt = new Intent("com.telderio.service.CometDDisconnectBroadcastReceiver.STOP");
                PendingIntent pending = PendingIntent.getBroadcast(context, 0, intnt, 0);
                if (mgr != null) {
                    mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 100, pending);
                }
                VSTLogger.i(TAG, "::startPINActivity() stopping ComteD Service.");

                VSTNotificationMgr.get().setIsCometDRunning(false);
            }
            VSTLogger.i(TAG, "::startPINActivity() displaying Pin screen." +
                " isTokenExpired=" + isTokenExpired);
            // Restarts the clock at launch, so the next timeout is measured from the lock and not
            // from the earlier absence.
            resetBG();

            // Required because the activity is started from the application context, not from an
            // activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    /**
     * Also stops checkIfPinIsRunning from running checkForPIN, since that check tests toCheck too.
     */
    public void stopWatcher() {
        toCheck = false;
    }

    public boolean isWatcherRunning() {
        return toCheck;
    }

    /**
     * Check whether specified activity is allowed to run or not. Lock screen is not allowed to run on the Splash
     * screen. Please add the activity here if you don't want lock screen to run on that activity.
     * 
     * @param act - Activity for which we need to check if lock screen is allowed to run.
     * @return - true if the activity is allowed, otherwise false.
     */
    private boolean canRun(Activity act) {

        if (act instanceof SplashActivity) {
            return false;
        }
        return true;
    }

    public void resetBG() {
        timeStampBG = System.currentTimeMillis();
    }

    /**
     * Method to get the saved integer of time limit saved in shared preferences.
     * 
     * @return Saved integer value of time limit in shared preferences
     */
    public int getPinTimeLimitFromPreferences() {
        // The stored value is a string in seconds under "RequirePinAfterBackground". A missing or
        // non-numeric value falls back to 86400.
        int pinTimeLimit = DEFAULT_PIN_TIME_LIMIT_VALUE;
        try {
            SharedPreferences clientSettingsPreferences = mPrefMgr.getClientSettingsPreferences(null);
            pinTimeLimit = Integer.parseInt(clientSettingsPreferences.getString("RequirePinAfterBackground",
                Integer.toString(pinTimeValues[DEFAULT_PIN_TIME_LIMIT_INDEX])));

        }
        catch (NumberFormatException nme) {
            VSTLogger.e(TAG, "::getPinTimeLimitFromPreferences() failed to retrieve "
                + "saved PIN time. Using Default one. ", nme);
        }
        return pinTimeLimit;
    }

    /**
     * Get the index in the array of the given Pin time limit value.
     * 
     * @param position Pin time limit value to look up
     * @return -- Index of the value, or the default index if not found
     */
    public int getPinTimeLimitIndex(int position) {
        int size = pinTimeValues.length;
        // Linear search by value, not by position. For example, 300 returns 3, while 45 matches
        // nothing and returns 0.
        for (int i = 0; i < size; i++) {
            if (pinTimeValues[i] == position) {
                return i;
            }
        }
        return DEFAULT_PIN_TIME_LIMIT_INDEX;
    }

    /**
     * User set time limit value in milliseconds (multiply by 1000).
     * 
     * @param timeLimit -- Time in seconds
     */
    public void setPinTimelimit(int timeLimit) {
        // Takes effect on the watcher's next tick. The same seconds value is saved as a string
        // under the key the constructor reads, and also as a long under "TIMEDIFF". For example,
        // 30 gives 30,000 ms and "30".
        PINTime = timeLimit * 1000;
        mPrefMgr.updateClientSettingsPreferences(VSTActivityMgr.get().getVSTTopActivity(),
            "RequirePinAfterBackground", "" + timeLimit);
        VSTPrefMgr.getUserDetailPreferences().edit().putLong("TIMEDIFF", timeLimit).apply();
    }

    /**
     * Tells whether a PIN activity instance is currently set, to avoid creating another instance of the PIN activity.
     * 
     * @return -- true if a PIN activity is set
     */
    public boolean isPINActivityRunning() {
        // Reflects the activity reference from setPINActivity. This is separate from the
        // isPINActivityRunning field, which setPINActivityRunning sets and canStartPINActivity
        // reads.
        return PINActivity != null;
    }

    public void setPendinMode(final int i) {
        pendinMode = i;
    }

    private void startPendinMode() {
        // Only mode 11 has an action, but every positive mode is cleared after one call, so each
        // pending action runs at most once.
        if (pendinMode > 0) {
            if (pendinMode == PENDING_MODE_ST_CHAT_ACTIVITY) {
                startSTChatActivity();
            }
            pendinMode = CLEAR_PENDING_MODE;
        }
    }

    private void startSTChatActivity() {
        final Intent intent = VSTNotificationMgr.get().getSecTxtIntent();
        if (intent != null) {
            // Handler() binds to the calling thread's Looper. After 5 s the stored intent starts
            // only if the lock screen is not visible. If it is visible, the intent is left in
            // place and this class does not retry.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!AppPINController.get().isPINActivityVisible()) {
                        UtilityClass.getAppContext().startActivity(intent);
                        VSTNotificationMgr.get().clearSecTextIntent();
                    }
                }
            }, 5000);
        }
    }

    public void killPINActivity() {
        if (PINActivity != null) {
            PINActivity.finish();
        }
    }

    private boolean isPINActivityVisible() {
        return (PINActivity != null && PINActivity.isVSTActivityVisible());
    }

    /**
     * Synchronized so that replies from several requests are handled one at a time. Other codes
     * are ignored. For example, a 403 with an expired token outside mode 11 shows the lock, while
     * a 425 with a valid token reaches logout and wipes data.
     */
    public synchronized void setResponseStatus(int responseCode, String actName) {
        if (responseCode == HTTP_403 || responseCode == HTTP_425) {
            VSTLogger.i(TAG, "::setResponseStatus() User logged out " + responseCode
                + " Called from - " + actName + " Start Up Mode=" + StartupMgr.get().getMode());
            // An expired token while mode is already 11 falls through to logout.
            if (isTokenExpired() && StartupMgr.get().getMode() != 11) {
                VSTLogger.i(TAG, "::setResponseStatus() TOKEN IS EXPIRED. Checking for PIN...");
                showPIN();
            }
            else {
                logout(responseCode);
            }
        }
    }

    public void setIsTokenExpired(boolean isTokenExpired) {
        AppPINController.isTokenExpired = isTokenExpired;
    }

    public boolean getIsTokenExpired() {
        return isTokenExpired;
    }

    /**
     * The sticky flag is checked first. An empty expiry counts as not expired. The expiry is
     * parsed as an ISO-8601 timestamp ending in a literal Z and compared with DateUtil's current
     * date.
     */
    public boolean isTokenExpired() {
        try {
            if (getIsTokenExpired()) {
                VSTLogger.i(TAG, "::isTokenExpired() token is already expired." +
                    " isTokenExpired=" + isTokenExpired);
                return true;
            }
            String tokenExpiration = VSTPrefMgr.getTokenExpiration();
            Date tokenExpirationDate;
            if (tokenExpiration.isEmpty()) {
                VSTLogger.i(TAG, "::isTokenExpired() tokenExpiration is empty.");
                return false;
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            tokenExpirationDate = sdf.parse(tokenExpiration);

            Date now = DateUtil.getLocalDateInUTC();
            // Expiry equal to now counts as expired, and the result is made sticky.
            if ((now != null) && (tokenExpirationDate != null) && (now.compareTo(tokenExpirationDate) >= 0)) {
                VSTLogger.i(TAG, "User token has been expired." +
                    "\ntokenExpiration=" + tokenExpiration + " now=" + now);
                setIsTokenExpired(true);
                return true;
            }
            else {
                // If either date is null, the token is treated as expired and the flag is set.
                if ((now == null) || (tokenExpirationDate == null)) {
                    VSTLogger.i(TAG, "::isTokenExpired() error while checking token expiration." +
                        " now=" + now + " tokenExpirationDate=" + tokenExpirationDate);
                    setIsTokenExpired(true);
                    return true;
                }
            }
        }
        catch (ParseException pe) {
            VSTLogger.e(TAG, "::isTokenExpired() failed to format and parse current date=" +
                DateUtil.getLocalDateInUTC(), pe);
        }
        return false;
    }

    /**
     * 425 gives the wiped message and any other code the locked message. After 3 s the popup shows
     * only if the top activity is a PinscreenActivity.
     */
    public void showPopup(final int errorCode) {
        final String message;
        if (errorCode == HTTP_425) {
            message = "Your device has been wiped";
        }
        else {
            message = "Your account has been locked";
        }

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                boolean isActivityFound = false;
                boolean isOldMatchingActivityRemains = false;
                // act is read once, so every pass tests the same reference. The loop ends after a
                // match or once count passes 5.
                Activity act = VSTActivityMgr.get().getVSTTopActivity();
                int count = 0;
                do {
                    if (act != null && (act instanceof PinscreenActivity)) {
                        isActivityFound = true;
                    }
                    count++;

                    if (count > 5 || isActivityFound) {
                        isOldMatchingActivityRemains = true;
                    }
                } while (!isOldMatchingActivityRemains);
                if (isActivityFound) {
                    VSTPopupLauncher.get().showPopup("VST", message, null, "OK", null);
                }
            }
        }, 3000);
    }

    private void logout(int responseCode) {
        // With no fragment activity on top, neither wiping nor locking happens.
        VSTFragmentActivity act = VSTActivityMgr.get().getTopFragmentActivity();
        if (act == null) {
            return;
        }

        if (responseCode == HTTP_425) {
            wipeDevice(act);
        }
        else {
            startPINActivity();
        }
    }

    public void wipeDevice(VSTFragmentActivity act) {
        VSTLogger.i(TAG, "::wipeDevice() Device Wipe out received. Clearing the data...");
        // Used in wipeout mode.
        DDownloadData.resetDownloadMsgLoaded();

        StopAllService();
        deleteDeviceToken();
        VSTNotificationMgr.get().clearAllNotifications();

        StartupMgr.get().setMode(11);
        clearDatabase();
        clearAllPreferences();

        deleteDir(new File(Environment.getExternalStorageDirectory() + "/docBeatAudio"));

        String path = Environment.getExternalStorageDirectory().getAbsolutePath()
            + UtilityClass.getAppContext().getFilesDir() + "/attachements/pdf/";

        deleteDir(new File(path));
        SingleTonForPhone.clearInstance();

        // CLEAR_TOP removes the activities above MainActivity, and the LOGOUT extra passes the
        // logout to MainActivity.
        Intent intent = new Intent(act, MainActivity.class);
        intent.putExtra("LOGOUT", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        VSTLogger.i(TAG, "::wipeDevice() Device has been wiped out. Navigating to the login screen.");
        act.startActivity(intent);

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(5000L);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        thread.start();
    }

    /**
     * Requests deletion of the device token on the server.
     */
    public static void deleteDeviceToken() {

        // The request is sent without waiting. The callback only logs, so a failure has no effect
        // here.
        new DLoader(UtilityClass.getAppContext(), JSONServiceURL.deleteTokan(), null, 3,
            "get_contact", new IAction() {

                @Override
                public void doAction(Object data) {
                    VSTLogger.i(TAG, "::deleteUserToken() device token deleted.");
                }
            });

    }

    /**
     * Returns false for null, deletes a plain file directly, and stops at the first child that returns false.
     */
    public static boolean deleteDir(File dir) {
        // Children are deleted depth-first before their directory, because File.delete fails on a
        // non-empty directory.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        }
        return dir != null && dir.delete();
    }

    public static void clearAllPreferences() {

        Context context = UtilityClass.getAppContext();
        for (String prefName : Utils.SHARE_PREFERANCES) {
            SharedPreferences sharedPrefences = context.getSharedPreferences(prefName,
                android.content.Context.MODE_PRIVATE);
            // apply() writes asynchronously, so the in-memory values clear at once and the disk
            // copy follows later.
            sharedPrefences.edit().clear().apply();
        }
        VSTLogger.i(TAG, "::clearAllPreferences() Cleared shared preferences.");
    }

    public static void clearDatabase() {
        // Drops only the tables listed. DROP TABLE IF EXISTS makes each drop harmless when the
        // table is already gone.
        DBHelper dbh = DBHelper.getDatabaseObj();
        dbh.dbCreateInsert("DROP TABLE if exists MatchContact");
        dbh.dbCreateInsert("DROP TABLE if exists secureTexts");
        dbh.dbCreateInsert("DROP TABLE if exists StaffMap");
        dbh.dbCreateInsert("DROP TABLE if exists ContactAddresses");
        dbh.dbCreateInsert("DROP TABLE if exists OrganizationGroup");
        dbh.dbCreateInsert("DROP TABLE if exists  AllContact");
        dbh.dbCreateInsert("DROP TABLE if exists LanguageDetails");
        dbh.dbCreateInsert("DROP TABLE if exists SpecialityDetails");
        dbh.dbCreateInsert("DROP TABLE if exists contactOrganizationGroup");
        dbh.dbCreateInsert("DROP TABLE if exists VoiceMessage");
        dbh.dbCreateInsert("DROP TABLE IF EXISTS rules");
        dbh.dbCreateInsert("DROP TABLE IF EXISTS OrganizationSubGroup");
        dbh.dbCreateInsert("DROP TABLE IF EXISTS DIRECTORY_GROUPS");
        dbh.dbCreateInsert("DROP TABLE IF EXISTS DIRECTORY_CONTEXT");
        dbh.dbCreateInsert("DROP TABLE IF EXISTS ExternalUserInfo");
    }

    private void StopAllService() {
        Context context = UtilityClass.getAppContext();
        final Intent stopServiceIntent = new Intent("LOGOUT_STOP_SERVICE");
        // The local broadcast reaches only receivers inside this process. CometDService is then
        // stopped directly.
        LocalBroadcastManager.getInstance(context).sendBroadcast(stopServiceIntent);
        Intent serviceIntent = new Intent(context, CometDService.class);
        context.stopService(serviceIntent);
    }

    public void setPINActivityRunning(boolean isPINActivityRunning) {
        this.isPINActivityRunning = isPINActivityRunning;
        // Reporting false runs any pending action and starts the 7000 ms cool-down that
        // canStartPINActivity checks.
        if (!isPINActivityRunning) {
            startPendinMode();
            timePINActivityDestroyed = System.currentTimeMillis();
        }
    }

    public void setPINActivity(LoginPinSettingActivity pinActivity) {
        PINActivity = pinActivity;
        // Clearing the reference also runs the pending action. Because startPendinMode resets the
        // mode, the action runs once even if both setters report the close.
        if(pinActivity==null) {
            startPendinMode();
        }

    }

    public static void launchMainActivity(boolean to_launch) {
        // Stored in the user detail preferences. The no-argument overload below reads it back and
        // defaults to false.
        VSTPrefMgr.getUserDetailPreferences().edit().putBoolean("TO_START_MAIN_ACTIVITY", to_launch).apply();
    }

    public static boolean launchMainActivity() {
        return VSTPrefMgr.getUserDetailPreferences().getBoolean("TO_START_MAIN_ACTIVITY", false);
    }
}
