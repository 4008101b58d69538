/* Stand-in for Firebase Cloud Messaging's service (not served by the registry): no push arrives here;
 * a caller (or a test) hands messages and tokens to the two callbacks. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
