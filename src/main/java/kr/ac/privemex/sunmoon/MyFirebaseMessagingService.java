/*
 * Turns each received FCM data message into a system notification that opens Main.
 * onMessageReceived reads "title" and "body" from the data payload and passes them to
 * sendNotification. On Android O and later, sendNotification first ensures the channel exists and
 * then builds the notification with the channel API; on older versions it uses the plain builder.
 */
package kr.ac.privemex.sunmoon;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * FCM 푸시 메시지를 받았을때 알림을 표시하는 부분입니다.
 */


public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Only the data payload is read; a missing key leaves the title or text null.
        Map<String, String> data = remoteMessage.getData();

        String title = data.get("title");
        String text = data.get("body");

        sendNotification(title, text);
    }

    private void sendNotification(String title, String messageBody) {

        Intent intent = new Intent(this, Main.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running Main by clearing the activities above it
        // instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Channels must exist before posting on O and later; creating one with an existing id
            // again leaves that channel in place, so this can run for every message.
            NotificationChannel mChannel = new NotificationChannel("channel-01", "도서관 알림메시지", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
        }

        // The current time in milliseconds, cast to int, is the request code. FLAG_UPDATE_CURRENT
        // updates any matching pending intent rather than making a duplicate.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis() /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Notification.Builder mNotificationBuilder = new Notification.Builder(this, "channel-01")
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.icon)
                    .setContentIntent(pendingIntent);

            // The id is fixed at 0, so each new message replaces the shown notification instead of
            // adding another.
            notificationManager.notify(0 /* ID of notification */, mNotificationBuilder.build());

        } else {

            Notification.Builder mNotificationBuilder = new Notification.Builder(this)
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.icon)
                    .setContentIntent(pendingIntent);

            notificationManager.notify(0 /* ID of notification */, mNotificationBuilder.build());

        }

    }

}
