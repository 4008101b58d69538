/*
 * A broadcast receiver that shows or hides an offline banner. On each broadcast it checks
 * connectivity, hides the banner when connected, or shows it with the no-network text. For an API
 * error broadcast that carries ERROR_TYPE, it then sets the error text and shows the banner. The
 * caller must register and unregister the same instance through the two methods at the end.
 */
package com.telderio.ui.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telderio.R;
import com.telderio.util.ConnectionDetector;

/**
 * This class used to registered broadcast of no network message, and show no network message view
 *
 */

public class NoNetworkConnection  extends BroadcastReceiver{
    private static final String TAG = NoNetworkConnection.class.getSimpleName();
    private Activity activity;
    private RelativeLayout relativeOffline;
    private TextView errorText;

    public NoNetworkConnection(Activity activity, RelativeLayout relativeOffline, TextView errorText) {
        super();
        this.activity = activity;
        this.relativeOffline = relativeOffline;
        this.errorText = errorText;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Connectivity is checked through the stored activity, not the context Android passes in.
        if(ConnectionDetector.isConnectingToInternet(activity)) {
            //Already connected
            relativeOffline.setVisibility(View.GONE);
            relativeOffline.refreshDrawableState();
            relativeOffline.invalidate();
        }else {
            errorText.setText(activity.getResources().getString(R.string.no_network_error_msg));
            relativeOffline.setVisibility(View.VISIBLE);
            relativeOffline.refreshDrawableState();
            relativeOffline.invalidate();
        }
        // Runs after the connectivity branch, so an API error's text and visible banner win even
        // while the device is connected.
        displayErrorTitle(activity, intent);
    }

    private void displayErrorTitle( final Context context, Intent intent) {
        if(intent != null &&  intent.getAction().equals("com.telderio.api.error") &&intent.hasExtra("ERROR_TYPE")){
            int error = intent.getIntExtra("ERROR_TYPE", -1);
            // Codes 0, 1 and 2 choose the no-network, service-call and SSL-certificate messages;
            // any other value leaves the previous text but still shows the banner.
            switch(error){
                case 0:
                    errorText.setText(context.getResources().getString(R.string.no_network_error_msg));
                    break;
                case 1:
                    errorText.setText(context.getResources().getString(R.string.service_call_error_msg));
                    break;
                case 2:
                    errorText.setText(context.getResources().getString(R.string.ssl_certificate_error_msg));
                    break;
            }
            relativeOffline.setVisibility(View.VISIBLE);
        }
    }

    public void registerNetworkReceiver(){
        // Register no network receiver with broadcast events.
        IntentFilter filter = new IntentFilter("NO_NETWORK");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction("com.telderio.api.error"); // Network error broadcast intent.

        // From Android 13, a receiver for non-system broadcasts must declare an export flag; this
        // one is registered as exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(this, filter);
        }
    }

    public void unregisterNetworkReceiver(){
        // Android throws IllegalArgumentException when the receiver is not currently registered,
        // so calls must pair with registerNetworkReceiver.
        activity.unregisterReceiver(this);
    }
}
