/*
 * Base activity that registers each instance with the shared activity manager and tracks whether
 * it is visible. When the startup mode is 22, it also ties the CometD background service to
 * whether any activity is in the foreground. onCreate prepares a broadcast PendingIntent and the
 * AlarmManager. onPause arms a delayed alarm that sends that broadcast, and onResume starts the
 * service again when it is flagged as not running. Per-activity state such as the controller,
 * title and visibility lives in an ActivityNestedObject, and the accessors delegate to it.
 */
package com.telderio.ui.components;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Window;

import com.telderio.R;
import com.telderio.core.ICore;
import com.telderio.logs.VSTLogger;
import com.telderio.service.CometDService;
import com.telderio.ui.controllers.AppPINController;
import com.telderio.ui.controllers.VSTAbstrController;
import com.telderio.ui.managers.StartupMgr;
import com.telderio.ui.managers.VSTActivityMgr;
import com.telderio.ui.managers.VSTNotificationMgr;
import com.telderio.util.UtilityClass;

public class VSTActivity extends Activity {

    private static final String TAG = VSTActivity.class.getSimpleName();
    /**
     * Holds this activity's manager, controller, title and visibility flag; it is created in
     * onCreate, so every other callback and accessor relies on onCreate having run first.
     */
    private ActivityNestedObject nestedObject;

    private AlarmManager alarmManager;
    private PendingIntent stopCometDPendingIntent;
    /**
     * Milliseconds between onPause and the STOP broadcast, so 3000 gives three seconds; it is
     * public and not final, and it is read again at each pause.
     */
    public static long COMETD_SHUTDOWN_DELAY = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent i = new Intent("com.telderio.service.CometDDisconnectBroadcastReceiver.STOP");
        // The shutdown alarm is set and cancelled with this one instance, which request code 0 and
        // the STOP action identify.
        stopCometDPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, i, PendingIntent.FLAG_IMMUTABLE);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (IllegalStateException e) {
            VSTLogger.i(TAG, "::onCreate() IllegalStateException");
        }
        alarmManager = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);

        nestedObject = new ActivityNestedObject(VSTActivity.this);
        nestedObject.setVSTActivityMgr(VSTActivityMgr.get());
        // This registration is undone in finish, not in onDestroy.
        nestedObject.getVSTActivityMgr().addVSTActivity(VSTActivity.this);

        overridePendingTransition(R.anim.slide_in_right_to_left,
                R.anim.slide_hold);

        VSTLogger.i(getClass().getSimpleName(), "onCreate()");
    }

    @Override
    public void finish() {
        super.finish();
        // Unregisters only after super.finish; the controller, if setController supplied one, is
        // cleaned up here and nowhere else in this class.
        nestedObject.getVSTActivityMgr().removeVSTActivity(VSTActivity.this);
        if (nestedObject.getVSTController() != null) {
            nestedObject.getVSTController().cleanUp();
        }
        VSTLogger.i(getClass().getSimpleName(), "finish()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        nestedObject.setIsVSTActivityVisible(true);
        VSTActivityMgr.get().onResume();
        // The PIN and CometD handling below runs only when the startup mode is 22.
        if (StartupMgr.get().getMode() == 22) {
            AppPINController.get().onResume(this);
        }

        if (StartupMgr.get().getMode() == 22) {
            if (!VSTNotificationMgr.get().isCometDRunning()) {
                // Drops any shutdown alarm still pending from an earlier pause before starting the
                // service and setting the running flag, so the freshly started service is not
                // stopped by that old alarm.
                alarmManager.cancel(stopCometDPendingIntent);
                startService(new Intent(this, CometDService.class));
                VSTNotificationMgr.get().setIsCometDRunning(true);
            }
        }

        VSTLogger.i(getClass().getSimpleName(), "onResume()");
        // Pairs with startBGThread in onPause.
        ActivityNestedObject.cancelBGThread();
    }

    @Override
    protected void onPause() {
        super.onPause();
        nestedObject.setIsVSTActivityVisible(false);
        VSTActivityMgr.get().onPause();
        if (StartupMgr.get().getMode() == 22) {
            AppPINController.get().onPause(this);
        }
        // Schedule the CometD shutdown; it is cancelled again if an activity resumes in time
        if (StartupMgr.get().getMode() == 22) {
            if (VSTNotificationMgr.get().isCometDRunning()) {
                // ELAPSED_REALTIME_WAKEUP counts from boot, including deep sleep, and may wake the
                // device; with elapsedRealtime at 50000 the alarm fires at 53000.
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + VSTActivity.COMETD_SHUTDOWN_DELAY, stopCometDPendingIntent);
            }
        }

        VSTLogger.i(getClass().getSimpleName(), "onPause()");
        ActivityNestedObject.startBGThread();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VSTLogger.i(getClass().getSimpleName(), "onDestroy()");
    }

    protected void setController(VSTAbstrController ctrl) {
        nestedObject.setVSTController(ctrl);
    }

    public boolean isVSTActivityVisible() {
        return nestedObject.isVSTActivityVisible();
    }

    public VSTTitle getVSTTitle() {
        return nestedObject.getVSTTitle();
    }

    public ICore getCore() {
        // Requires the application object to be a UtilityClass; otherwise this cast throws
        // ClassCastException.
        return ((UtilityClass) (getApplicationContext())).getICore();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Any touch or key event resets the PIN controller's BG state.
        AppPINController.get().resetBG();
    }

    @Override
    protected void onStart() {
        super.onStart();
        VSTLogger.i(getClass().getSimpleName(), "onStart()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        VSTLogger.i(getClass().getSimpleName(), "onStop()");
    }
}
