/*
 * Listens for phone-state broadcasts and, when the phone is ringing, sends an app-local broadcast
 * with the action local_phne_reciver so components inside the app can react to an incoming call.
 */
package com.telderio.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telderio.util.CustomLogs;

public class PhoneReceiver extends BroadcastReceiver {

    private static final String TAG = "PhoneReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read the call state and forward a local broadcast when the phone rings
        Bundle extras = intent.getExtras();
        CustomLogs.d(TAG,"----------------- onReceive ");

        // Intents without extras are ignored.
        if (extras != null) {
            String state = extras.getString(TelephonyManager.EXTRA_STATE);
            CustomLogs.d(TAG,"----------------- State "+state);

            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                String phoneNumber = extras
                        .getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

                CustomLogs.d(TAG,"----------------- Incoming phone number "+phoneNumber);

                // The local intent carries only its action; the incoming number is logged but not
                // attached.
                Intent cIntent = new Intent("local_phne_reciver");
                LocalBroadcastManager.getInstance(context).sendBroadcast(cIntent);

            }

        }

    }
}
