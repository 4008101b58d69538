/*
 * Keeps one process-wide TwilioConnect: the first getInstance builds it from the context and
 * token, later calls reuse it and swap in the new token, and clearInstance drops it so that the
 * next call builds a fresh one.
 */
package com.telderio.messagecenter;

import android.content.Context;

import com.telderio.util.CustomLogs;

public class SingleTonForPhone {
    private static TwilioConnect instance;
    private static String TAG = "SingleTonForPhone";

    protected SingleTonForPhone() {

    }

    public static TwilioConnect getInstance(Context view, String token) {
        if (instance == null) {
            instance = new TwilioConnect(view, token);
            CustomLogs.d(TAG, "---------- New Twillio Instance");
        } else {
            CustomLogs.d(TAG, "---------- Update token");
            // The Context is ignored here; updateToken releases the old device and creates a new
            // one.
            instance.updateToken(token);
        }
        return instance;
    }

    public static void clearInstance() {
        if (instance != null) {
            instance = null;
        }
    }
}
