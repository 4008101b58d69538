/*
 * Reads and stores the message download retention in days, kept under the MessageDownloadTimeLimit
 * key in the client settings preferences. timeValues and timeLabels are parallel arrays, so index
 * i names the same choice in both. getTimeLimitIndex maps a day count back to that index.
 */
package com.telderio.ui.controllers;

import android.app.Activity;

import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.logs.VSTLogger;

public class DownloadMessagesController extends VSTAbstrController{
    private Activity mActivity;
    private VSTPrefMgr mPrefMgr;
    public static final String KEY_TIME = "DoanloadMsgTimeKey";
    public static final String TIME_LIMIT_RESULT = "TimeLimitResult";
    private static final String TAG = DownloadMessagesController.class.getSimpleName();
    /**
     * Order matters: the default index 1 and getTimeLimitIndex's fallback both assume 14 sits at
     * position 1.
     */
    public static int[] timeValues = {30, 14, 7, 5, 3, 1};
    public static final int DEFAULT_TIME_LIMIT_INDEX = 1;
    public static final int DEFAULT_TIME_LIMIT_VALUE = timeValues[DEFAULT_TIME_LIMIT_INDEX];
    public static final String[] timeLabels = {"30 Days", "2 Weeks", "1 Week", "5 Days", "3 Days", "1 Day"};

    public DownloadMessagesController(Activity activity) {
        super(activity);
        mActivity = activity;
        mPrefMgr = new VSTPrefMgr();
    }

    @Override
    public void cleanUp() {
    }

    /**
     * A missing key yields 14. A stored value that is not a number is logged and also yields 14.
     */
    public int getSavedTimeLimit() {
        int savedValue = timeValues[DEFAULT_TIME_LIMIT_INDEX];
        try {
            savedValue = Integer.parseInt(mPrefMgr.getClientSettingsPreferences(mActivity)
                    .getString("MessageDownloadTimeLimit",  "" + timeValues[DEFAULT_TIME_LIMIT_INDEX]));
        } catch (NumberFormatException ex) {
            VSTLogger.e(TAG, "::getSavedTimeLimit()", ex);
        }
        if(savedValue == 30){
            //a saved retention of 30 days is lowered to 14
            VSTLogger.i(TAG,
                    "::getSavedTimeLimit() device message retention has been set to 14 from 30.");
            savedValue = 14;
        }
        return savedValue;
    }

    /**
     * Example: 7 gives 2 and 1 gives 5. A value not in timeValues, such as 10, falls back to 1,
     * the 14-day entry.
     */
    public static int getTimeLimitIndex(int configuredTimeLimit) {
        int index = 1;
        for(int i = 0; i < timeValues.length; i++) {
            if(timeValues[i] == configuredTimeLimit) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Stores selItem as a string, which getSavedTimeLimit later parses back as a day count.
     */
    public void setMessageRetentionTImeLimit(int selItem) {
        //here save the selected item value to local shared preferences.
        mPrefMgr.getClientSettingsPreferences(mActivity).edit().putString("MessageDownloadTimeLimit",  "" + selItem).apply();
    }
}
