/*
 * Stops the CometD service when the stop broadcast arrives and either the app is not showing or
 * the access token has expired. Otherwise the service keeps running.
 */
package com.telderio.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telderio.logs.VSTLogger;
import com.telderio.ui.components.VSTFragmentActivity;
import com.telderio.ui.controllers.AppPINController;
import com.telderio.ui.managers.VSTActivityMgr;
import com.telderio.ui.managers.VSTNotificationMgr;

/**
 * Broadcast Receiver listening CometD Disconnection.
 * If the app is not in foreground or the token has expired, it stops the CometD Service.
 *
 */
public class CometDDisconnectBroadcastReceiver extends BroadcastReceiver {

    public static final String STOP_SERVICE_IF_IN_BACKGROUND_ACTION = "com.telderio.service.CometDDisconnectBroadcastReceiver.STOP";

    private static final String TAG = CometDDisconnectBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent.getAction().equals(CometDDisconnectBroadcastReceiver.STOP_SERVICE_IF_IN_BACKGROUND_ACTION)) {

            boolean isTokenExpired = AppPINController.get().getIsTokenExpired();
            // The app counts as in the foreground if the activity manager reports it on top or any
            // fragment activity is still running. With a running count of 2, the service stays up
            // even when the on-top check is false.
            boolean isAppInForeground = VSTActivityMgr.get().isVSTOnTop() || (VSTFragmentActivity.runningActivitiesCount > 0);

            VSTLogger.i(TAG, "::onReceive() received an intent to stop comet service. AppInFg=" + isAppInForeground + " isTokenExpired=" + isTokenExpired);
            if (!isAppInForeground || isTokenExpired) {
                context.stopService(new Intent(context, CometDService.class));
                // Clears the notification manager's running flag after the stop request so both
                // agree. With a valid token and the app showing, neither call is made.
                VSTNotificationMgr.get().setIsCometDRunning(false);
            }
        }
    }
}
