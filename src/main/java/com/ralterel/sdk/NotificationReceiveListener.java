package com.ralterel.sdk;

/**
 * Told of a received push message.
 */
public interface NotificationReceiveListener {
    void onReceiveNotification(String messageId);
}
