package com.ralterel.sdk.push_notification.service;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralterel.sdk.RalterelClient;

import java.util.Map;

import app.notification.NotificationUtils;

/**
 * Receives the app's FCM messages. A message with this app's api_key is shown and its receipt is
 * reported to the SDK's ActionReceiver and the app's receivers; other messages are left alone.
 */
public class RalterelMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        NotificationUtils notificationUtils = new NotificationUtils();
        if (!notificationUtils.isRalterelMessage(this, remoteMessage)) {
            return;
        }
        notificationUtils.displayNotification(this, remoteMessage.getData());

        Intent received = new Intent(RalterelClient.ACTION_NOTIFICATION_RECEIVED)
                .setPackage(getPackageName());
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            received.putExtra(entry.getKey(), entry.getValue());
        }
        received.putExtra("message_id", remoteMessage.getMessageId());
        received.putExtra("action", RalterelClient.NOTIFICATION_RECEIVED);
        sendBroadcast(received);
    }
}
