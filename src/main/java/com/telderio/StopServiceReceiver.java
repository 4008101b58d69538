/*
 * Relays any broadcast it receives as a new LOGOUT_SERVICE broadcast for listeners of that action.
 */
package com.telderio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StopServiceReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        context.sendBroadcast(new Intent("LOGOUT_SERVICE"));
    }

}
