/* Stand-in for the Twilio Client voice SDK (not served by the registry): no call leaves the device;
 * it initialises at once and hands out Devices whose Connections run through their states locally. */
package com.twilio.client;

import android.content.Context;

public class Twilio {
    public interface InitListener {
        void onInitialized();

        void onError(Exception e);
    }

    private static boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Context context, InitListener listener) {
        initialized = true;
        listener.onInitialized();
    }

    public static Device createDevice(String capabilityToken, Object deviceListener) {
        if (capabilityToken == null || capabilityToken.isEmpty()) {
            throw new IllegalArgumentException("capability token missing");
        }
        return new Device();
    }
}
