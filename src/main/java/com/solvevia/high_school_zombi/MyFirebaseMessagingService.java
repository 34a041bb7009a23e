/*
 * Turns an incoming push message that carries a notification payload into a system notification
 * with the game's name as title and the message body as text. Tapping the notification opens
 * MainActivity, and the notification then dismisses itself.
 */
package com.solvevia.high_school_zombi;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * firebase библиотека для пуш уведомлений
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Data-only messages have no notification part and are dropped here.
        if (remoteMessage.getNotification() == null) {
            return; // сообщение только с данными: показывать нечего
        }
        // создание простого уведомления
        Intent intent = new Intent(this, MainActivity.class);
        // FLAG_ONE_SHOT makes this pending intent usable only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder
                .setTicker("Школа Зомби")
                .setContentTitle("Школа Зомби")
                .setContentText(remoteMessage.getNotification().getBody())
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_stat_message)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed ID 0 means each new message replaces the previous notification instead of
        // adding another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

    }
}
