package com.ralterel.sdk;

/**
 * What the host app chooses when it starts the SDK.
 */
public class RalterelConfiguration {

    public boolean locationEnabled = false;
    public boolean firebaseEnabled = false;
    public UserSubscriptionListener userSubscriptionListener;
    public NotificationReceiveListener receiveNotificationListener;
    public NotificationClickListener notificationClickListener;

    public void enableLocation() {
        locationEnabled = true;
    }

    public void disableLocation() {
        locationEnabled = false;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    /**
     * True when the host app runs its own default Firebase app, whose token the SDK then uses.
     */
    public void setFirebaseEnabled(boolean enabled) {
        firebaseEnabled = enabled;
    }

    public boolean isFirebaseEnabled() {
        return firebaseEnabled;
    }

    public UserSubscriptionListener getUserSubscriptionListener() {
        return userSubscriptionListener;
    }

    public void setUserSubscriptionListener(UserSubscriptionListener listener) {
        userSubscriptionListener = listener;
    }

    public NotificationReceiveListener getReceiveNotificationListener() {
        return receiveNotificationListener;
    }

    public void setReceiveNotificationListener(NotificationReceiveListener listener) {
        receiveNotificationListener = listener;
    }

    public NotificationClickListener getNotificationClickListener() {
        return notificationClickListener;
    }

    public void setNotificationClickListener(NotificationClickListener listener) {
        notificationClickListener = listener;
    }

    public String getHighPriorityChannel() {
        return "ralterel_high_priority";
    }

    public String getLowPriorityChannel() {
        return "ralterel_low_priority";
    }

    public int getNotificationSmallIcon() {
        return R.drawable.ralterel_notification_icon;
    }
}
