/*
 * Stand-in for Firebase Cloud Messaging (Google's push service), which can't be had here.
 * A Service whose onMessageReceived the host calls with each push message.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
