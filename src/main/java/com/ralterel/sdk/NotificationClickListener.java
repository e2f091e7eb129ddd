package com.ralterel.sdk;

/**
 * Told of a click on a notification or one of its buttons.
 */
public interface NotificationClickListener {
    void onClickNotification(String uuid);
}
