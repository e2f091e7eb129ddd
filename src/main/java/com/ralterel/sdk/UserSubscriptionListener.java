package com.ralterel.sdk;

/**
 * Told of a subscription, with the cookie token the push server issued.
 */
public interface UserSubscriptionListener {
    void onUserSubscribed(String userId);
}
