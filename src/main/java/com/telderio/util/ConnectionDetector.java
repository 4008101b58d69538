package com.telderio.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * This class is used to check internet connectivity
 */
public class ConnectionDetector {

    /**
     * This method is used to check internet is available or not
     *
     * @param context - Context of the activity
     * @return isInternetAvailable - boolean value representing internet connectivity
     */
    public static boolean isConnectingToInternet(Context context) {
        boolean isInternetAvailable = false;

        Context curContext = UtilityClass.getAppContext();

        if (curContext == null) {
            return true;
        }

        ConnectivityManager connectivity = (ConnectivityManager) curContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getType() != ConnectivityManager.TYPE_MOBILE_SUPL)

                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            isInternetAvailable = true;
                            break;
                        }

                }
            }
        }
        return isInternetAvailable;
    }

}
