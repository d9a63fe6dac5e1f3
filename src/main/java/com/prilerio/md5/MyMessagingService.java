/*
 * Turns each incoming Firebase message that carries a notification payload into a local
 * notification. Tapping the notification opens Screen. Messages that carry only data show nothing.
 */
package com.prilerio.md5;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Data-only messages have no notification part and are ignored here.
        if (remoteMessage.getNotification() != null) {
            showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }
    }

    private void showNotification(final String title, final String body) {

        Intent intent = new Intent(this, Screen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0, every notification shares the same PendingIntent. FLAG_ONE_SHOT
        // lets it be used only once, and CLEAR_TOP brings an existing Screen to the front.
        final PendingIntent resultIntent = PendingIntent.getActivity(this, 0 , intent, PendingIntent.FLAG_ONE_SHOT);
        final Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setSound(soundUri)
            .setContentIntent(resultIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed id of 0 means each new notification replaces the one before it instead of
        // stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }

}
