package com.ralterel.sdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import app.core.ActionListener;
import app.core.ActionReceiver;
import app.core.StorageUtils;
import app.device.ActivityTracker;
import app.device.config.Logger;
import app.location.LocationApiWrapper;
import app.location.LocationControllerImpl;
import app.login.LoginControllerImpl;
import app.notification.FirebaseInitThread;
import app.push.listener.NotificationClickHandler;
import app.push.listener.ReceiveNotificationHandler;
import app.push.listener.UserSubscriptionHandler;
import app.sdk.core.device.util.TokenStore;

/**
 * The SDK's entry point. The first getInstance call starts the SDK; the client is also the
 * activity lifecycle callbacks that drive sessions.
 */
public class RalterelClient extends ActivityTracker {

    /**
     * The broadcasts that the SDK sends to its ActionReceiver. Each carries an "action" extra that
     * names its handler; the received and clicked ones also reach the app's own receivers.
     */
    public static final String ACTION = "com.ralterel.sdk.RalterelCientReceiver.ACTION";
    public static final String ACTION_NOTIFICATION_RECEIVED = "com.ralterel.sdk.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_CLICKED = "com.ralterel.sdk.NOTIFICATION_CLICKED";
    public static final String TOKEN = "ralterel-token";
    public static final String NOTIFICATION_RECEIVED = "notification-received";
    public static final String NOTIFICATION_CLICKED = "notification-clicked";

    public static RalterelConfiguration configuration;
    /**
     * True once the SDK's Firebase options became the default Firebase app.
     */
    public static boolean ownsDefaultFirebaseApp = false;
    public static RalterelClient instance;

    public final Context context;

    public RalterelClient(Context context) {
        this.context = context;
    }

    public static synchronized RalterelClient getInstance(Context context, RalterelConfiguration configuration,
                                                          String apiKey, int websiteId) {
        if (instance == null) {
            instance = new RalterelClient(context.getApplicationContext());
            instance.start(configuration, apiKey, websiteId);
        }
        return instance;
    }

    /**
     * Null until the SDK is started.
     */
    public static RalterelClient getInstance() {
        return instance;
    }

    public final void start(RalterelConfiguration configuration, String apiKey, int websiteId) {
        RalterelClient.configuration = configuration;
        StorageUtils.saveApiKey(context, apiKey);
        StorageUtils.setWebsiteId(websiteId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(configuration.getHighPriorityChannel(),
                    "Important notifications", NotificationManager.IMPORTANCE_HIGH));
            manager.createNotificationChannel(new NotificationChannel(configuration.getLowPriorityChannel(),
                    "Notifications", NotificationManager.IMPORTANCE_LOW));
        }

        HashMap<String, ActionListener> callbacks = new HashMap<>();
        callbacks.put(TOKEN, new UserSubscriptionHandler());
        callbacks.put(NOTIFICATION_RECEIVED, new ReceiveNotificationHandler());
        callbacks.put(NOTIFICATION_CLICKED, new NotificationClickHandler());
        IntentFilter filter = new IntentFilter(ACTION);
        filter.addAction(ACTION_NOTIFICATION_RECEIVED);
        filter.addAction(ACTION_NOTIFICATION_CLICKED);
        context.registerReceiver(new ActionReceiver(callbacks), filter);

        new FirebaseInitThread(context, apiKey, websiteId, getSubscribedToken()).start();
        new LoginControllerImpl(context, apiKey, websiteId).start();
        if (configuration.isLocationEnabled()) {
            // LocationApiWrapper listens for updates on the Looper of the thread that builds it.
            new Handler(Looper.getMainLooper()).post(() -> LocationApiWrapper.getInstance(context));
            new LocationControllerImpl(context).start();
        }
    }

    public static void setLogEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    /**
     * The cookie token of this device's subscription, or null before the first subscription.
     */
    public String getSubscribedToken() {
        return TokenStore.getInstance(context).getToken();
    }
}
