/*
 * Runs a background loop that logs the CometD status and the power-saving state every 30 seconds.
 * Two static volatile fields control it: mRunning, set true when a runnable is constructed, and
 * mMyTimerRunnable, the only runnable allowed to keep looping. Starting a new loop therefore ends
 * any older one after its current sleep.
 */
package com.telderio.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telderio.logs.VSTLogger;
import com.telderio.ui.helpers.AppUtils;
import com.telderio.ui.managers.VSTNotificationMgr;

public class VSTTimerService extends Service {
    private static final String TAG = VSTTimerService.class.getSimpleName();
    /**
     * 30 * 1000 gives 30000 ms between log entries.
     */
    private static final long REPEAT_TIME = 30 * 1000; //Repeat time 30 seconds
    private static volatile boolean mRunning;
    private static volatile MyTimerRunnable mMyTimerRunnable ;

    @Override
    public void onCreate() {
        super.onCreate();
        VSTLogger.i(TAG, "::onCreate() CometD status Timer started.");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VSTLogger.i(TAG, "::onStartCommand() CometD Status=" + isTimerRunning());
        // The flag check prevents a second loop on repeated starts, and START_STICKY has the
        // system recreate the service if it is killed.
        if(!isTimerRunning()) startTimer();
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimer(false);
        VSTLogger.i(TAG, "::onDestroy() CometD Status Timer stopped.");
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private void startTimer() {
        final MyTimerRunnable timerRunnable = new MyTimerRunnable();
        mMyTimerRunnable = timerRunnable;
        new java.lang.Thread(new Runnable() {
            public void run() {
                timerRunnable.run();
            }
        }).start();
    }


    public static boolean isTimerRunning() {
        return mRunning;
    }

    public static void stopTimer(boolean value) {
        // Stores the given value directly, so passing true marks the timer running without
        // starting a loop.
        mRunning = value;
    }

    public void restartTimer() {
        VSTLogger.i(TAG, "::restartTimer() restarting CometD Status Timer");
        if( isTimerRunning())
            stopTimer(false);

        // The new runnable replaces mMyTimerRunnable, so the old loop fails its identity check
        // after its sleep and exits.
        startTimer();
    }

    public static class MyTimerRunnable implements Runnable {

        public MyTimerRunnable() {
            mRunning = true;
        }

        @Override
        public void run() {
            while (mRunning && mMyTimerRunnable == this) {
                CometDService cometDService = VSTNotificationMgr.get().getCometDService();
                if(cometDService != null) {
                    VSTLogger.i("CometD status", "[" + cometDService.getCometDStatus() + "]");
                } else {
                    VSTLogger.i("CometD status", "[NOT RUNNING]");
                }
                VSTLogger.i("Power Saving Mode:" , "" + AppUtils.isDevicePowerSavingModeOn());
                try {
                    Thread.sleep(REPEAT_TIME);
                } catch (InterruptedException e) {
                    // An interrupt only cuts the sleep short; the loop continues while both
                    // conditions hold.
                    VSTLogger.e(TAG, "::MyTimerRunnable:run()", e);
                }
            }
            VSTLogger.i(TAG, "::MyTimerRunnable::run() CometD Timer has finished.");
        }
    }
}
