/*
 * Wraps the Twilio client SDK for one outgoing call at a time. It initialises the SDK or reuses
 * it, creates a Device from a capability token, places calls to a number, and passes DTMF digits
 * and mute changes to the live Connection. The constructor either waits for onInitialized or
 * creates the device at once, and connect needs that device to exist. While a call is connected, a
 * Handler-posted runnable keeps rewriting a TextView with the elapsed time. Connection events
 * drive the timer state and are passed on to a TwillioCallback, which is cleared after each
 * disconnect.
 */
package com.telderio.messagecenter;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.telderio.phone.TwillioCallback;
import com.telderio.util.CustomLogs;
import com.twilio.client.Connection;
import com.twilio.client.ConnectionListener;
import com.twilio.client.Device;
import com.twilio.client.Twilio;

import java.util.HashMap;
import java.util.Map;

public class TwilioConnect implements Twilio.InitListener {

    private static final String TAG = "TwillioConnect";
    private Device device;
    private Connection connection;
    private TwillioCallback twillioCallback;
    private TextView callDuration;
    /**
     * Set true in onConnected and false on either disconnect; once false, the timer runnable stops
     * posting itself again.
     */
    boolean callConnected;
    private TextView timerText;
    private long startTime = 0L;
    long timeInMillies = 0L;
    long timeSwap = 0L;
    long finalTime = 0L;
    /**
     * Bound to the Looper of the constructing thread, so the timer and its TextView updates run on
     * that thread.
     */
    private Handler myHandler = new Handler();
    private String capToken;
    private Runnable updateTimerMethod = new Runnable() {
        public void run() {
            CustomLogs.d(TAG, "--------------- run called");

            if (callConnected) {
                callDuration.setVisibility(View.VISIBLE);
                // startTime is taken from the same uptime clock in onConnected.
                timeInMillies = SystemClock.uptimeMillis() - startTime;
                finalTime = timeSwap + timeInMillies;

                // Example: finalTime 3725000 ms gives 3725 s, 62 min and 1 h, then 5 s and 2 min
                // remain, shown as 1:2:05; only the seconds are zero-padded.
                int seconds = (int) (finalTime / 1000);
                int minutes = seconds / 60;
                int hours = minutes / 60;
                seconds = seconds % 60;
                minutes = minutes % 60;

                timerText.setText("" + hours + ":" + minutes + ":" + String.format("%02d", seconds));

                // With zero delay the runnable is reposted straight away, so the text refreshes on
                // every handler pass until callConnected turns false or removeCallbacks runs.
                myHandler.postDelayed(this, 0);
            }
        }

    };

    public TwilioConnect(Context view, String token) {
        this.capToken = token;
        // If the SDK is not ready yet, createDevice runs later from onInitialized.
        if (!Twilio.isInitialized()) {
            Twilio.initialize(view, this);
        } else {
            createDevice();
        }
    }

    public void setTwillioCallback(TwillioCallback callback) {
        this.twillioCallback = callback;
    }

    public TwillioCallback getTwillioCallback() {
        return twillioCallback;
    }


    public void updateToken(String token) {
        this.capToken = token;
        // The old device is released and cleared before one is made from the new token; a failure
        // while releasing is only printed.
        if(this.device!=null) {
            try {
                this.device.release();
            } catch (Exception e){
                e.printStackTrace();
            }
            this.device=null;
        }
        createDevice();
    }

    @Override
    public void onInitialized() {
        createDevice();
    }

    private void createDevice() {
        Log.d(TAG, "---------Twilio SDK is ready");
        try {
            // On failure device stays null, which isTwilioAndDeviceInitialised reports as not
            // ready.
            device = Twilio.createDevice(capToken, null);
        } catch (Exception e) {
            Log.e(TAG, "Failed to obtain capability token: " + e.getLocalizedMessage());
        }
    }

    public boolean isTwilioAndDeviceInitialised() {
        return (Twilio.isInitialized() && device != null);
    }

    @Override
    public void onError(Exception e) {
        Log.e(TAG, "Twilio SDK couldn't start: " + e.getLocalizedMessage());
    }

    public void listenButton(String digits) {
        // Digits are sent only on a connected call; otherwise they are dropped.
        if (connection != null && connection.getState() == Connection.State.CONNECTED) {
            connection.sendDigits(digits);
        }
    }

    public void setMuted() {
        if (connection != null) {
            if (connection.getState() == Connection.State.CONNECTED) {
                CustomLogs.d(TAG, "-------------- Call muted");
                connection.setMuted(true);
            }
        }
    }

    public boolean isMuted() {
        if (connection != null) {
            return connection.isMuted();
        }
        // With no connection, this reports the call as muted.
        return true;
    }

    public void unMute() {
        CustomLogs.d(TAG, "-------------- Call unmuted");
        if (connection != null) {
            connection.setMuted(false);
        }
    }

    public void connect(String destinationNumber, TextView timerText, TextView callDuration, TwillioCallback callback) {
        this.setTwillioCallback(callback);
        Map<String, String> squareBracketParams = new HashMap<String, String>();
        squareBracketParams.put("To", destinationNumber);
        this.timerText = timerText;
        this.callDuration = callDuration;
        // Needs a non-null device, which isTwilioAndDeviceInitialised checks; the number travels
        // to the SDK under the To parameter.
        connection = device.connect(
                squareBracketParams,
                new ConnectionListener() {
                    @Override
                    public void onConnecting(Connection connection) {
                    }

                    @Override
                    public void onConnected(Connection connection) {
                        CustomLogs.d(TAG, "-------------- onConnected called");
                        // Resetting the counters and startTime here makes the shown duration start
                        // from zero for each call.
                        timeInMillies = 0L;
                        timeSwap = 0L;
                        finalTime = 0L;
                        startTime = SystemClock.uptimeMillis();
                        callConnected = true;
                        myHandler.postDelayed(updateTimerMethod, 0);
                        if (twillioCallback != null) {
                            twillioCallback.onTwillioConnected();
                        }
                    }

                    @Override
                    public void onDisconnected(Connection connection) {
                        CustomLogs.d(TAG, "-------------- onDisconnect called");

                        startTime = 0;
                        finalTime = 0;
                        callConnected = false;
                        myHandler.removeCallbacks(updateTimerMethod);
                        if (twillioCallback != null) {
                            twillioCallback.onTwillioDisconnected();
                            // Clearing the callback means the next call needs a new one passed to
                            // connect.
                            setTwillioCallback(null);
                        }
                    }

                    @Override
                    public void onDisconnected(Connection connection, int errorCode, String errorDesc) {
                        CustomLogs.d(TAG, "-------------- onDisconnected called error " + errorDesc);
                        startTime = 0;
                        finalTime = 0;
                        callConnected = false;
                        myHandler.removeCallbacks(updateTimerMethod);
                        if (twillioCallback != null) {
                            twillioCallback.onTwillioDisconnected();
                            // An error disconnect reports both a disconnect and a decline carrying
                            // the SDK's description.
                            twillioCallback.onTwillioDeclined(errorDesc);
                            setTwillioCallback(null);
                        }
                    }

                });

        if (connection == null) {
            Log.w(TAG, "Failed to create new connection");
        }
    }

    public void disconnect() {
        if (connection != null) {
            startTime = 0;
            // connection is non-null only after connect, which also set timerText, so the text
            // update has a view to write to.
            myHandler.removeCallbacks(updateTimerMethod);
            timerText.setText("Disconnected");
            connection.disconnect();
            if (device != null) {
                // disconnectAll also ends any other connection still open on the device.
                device.disconnectAll();
            }
            connection = null;

        }
    }

    private void finilize() {

    }

    @Override
    protected void finalize() {
    }
}
