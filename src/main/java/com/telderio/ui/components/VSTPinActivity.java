/*
 * PIN entry screen, built on VSTFragmentActivity, that shows a network or API error bar while it
 * is in the foreground. It marks the PIN controller as running from onCreate until onDestroy. It
 * registers a broadcast receiver on each resume and unregisters it on each pause. On each
 * broadcast the receiver first shows or hides the bar based on the current connection, and an
 * API-error broadcast can then replace the message and show the bar. The back button is ignored.
 */
package com.telderio.ui.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telderio.R;
import com.telderio.ui.controllers.AppPINController;
import com.telderio.util.ConnectionDetector;

public class VSTPinActivity extends VSTFragmentActivity {

    private NetworkConnectionReceiver networkReceiver;
    // error title holder and its text view
    private RelativeLayout errorHolder;
    private TextView tvError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is cleared in onDestroy, so the flag covers the activity's whole life and not just
        // the time it is visible.
        AppPINController.get().setPINActivityRunning(true);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pinscreen_branding);

        errorHolder = (RelativeLayout) findViewById(R.id.title_bar_error_msg_holder);
        // The text view is looked up inside the holder, so the layout must place
        // title_bar_error_msg_tv within title_bar_error_msg_holder.
        tvError = (TextView) errorHolder.findViewById(R.id.title_bar_error_msg_tv);

    }

    @Override
    public void finish() {
        super.finish();

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause means the error bar only updates
        // while the screen is visible.
        registerNetworkReceiver();

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterBroadcastReceiver();

    }

    /*
     * method to register network receiver
     */
    private void registerNetworkReceiver() {
        // register connectivity receiver
        networkReceiver = new NetworkConnectionReceiver();
        // One receiver handles the custom "NO_NETWORK" action, system connectivity and Wi-Fi
        // changes, and the app's API error broadcast.
        IntentFilter intentFilter = new IntentFilter("NO_NETWORK");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // API error broadcasts
        intentFilter.addAction("com.telderio.api.error");
        // From Android 13 on, a runtime receiver must state whether it is exported, so the
        // three-argument overload is used there.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(networkReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(networkReceiver, intentFilter);
        }
    }

    private void unregisterBroadcastReceiver() {
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
    }

    private class NetworkConnectionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Display the appropriate title for no network, SSL certificate
            // error and API error
            boolean isNetworkAvailable = ConnectionDetector.isConnectingToInternet(VSTPinActivity.this);
            // The bar is set from the actual connection state rather than from the broadcast's
            // action, so any of the registered broadcasts can hide or show it.
            if (isNetworkAvailable) {
                errorHolder.setVisibility(View.GONE);
                errorHolder.refreshDrawableState();
                errorHolder.invalidate();

            } else {
                // no-network title
                tvError.setText(VSTPinActivity.this.getResources().getString(R.string.no_network_error_msg));
                errorHolder.setVisibility(View.VISIBLE);
                errorHolder.refreshDrawableState();
                errorHolder.invalidate();

            }
            // This runs after the connectivity branch, so for an API error it can show the bar
            // again with a more specific message even when the network is up.
            displayErrorTitle(VSTPinActivity.this, intent);

        }

    }

    // Shows the error message matching the error type extra in the error title
    private void displayErrorTitle(Context context, Intent intent) {

        if (intent != null && intent.getAction().equals("com.telderio.api.error")) {
            if (intent.hasExtra("ERROR_TYPE")) {
                // -1 is the fallback when the extra has the wrong type. It falls to the default
                // case, which keeps the current text but still shows the bar.
                int errorType = intent.getIntExtra("ERROR_TYPE", -1);
                switch (errorType) {
                    case 0:
                        // no network
                        tvError.setText(context.getResources().getString(R.string.no_network_error_msg));
                        break;
                    case 1:
                        // service call error
                        tvError.setText(context.getResources().getString(R.string.service_call_error_msg));
                        break;
                    case 2:
                        // ssl certificate invalid
                        tvError.setText(context.getResources().getString(R.string.ssl_certificate_error_msg));
                        break;
                    default:
                        break;
                }
                // error title
                errorHolder.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppPINController.get().setPINActivityRunning(false);
    }

    @Override
    public void onBackPressed() {
        // do nothing, back button is disabled on PIN screen
    }
}
