// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (the push host is not served
// here): an Android Service that the host hands each push through onMessageReceived and each new
// registration token through onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
