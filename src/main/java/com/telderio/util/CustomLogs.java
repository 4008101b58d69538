/*
 * Forwards debug messages unchanged to android.util.Log.d under the caller's tag.
 */
package com.telderio.util;

import android.util.Log;

public class CustomLogs {


    public static void d(String tag, String string)
    {
        Log.d(tag, string);
    }
}
