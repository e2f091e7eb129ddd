/*
 * Exposes Ralterel setup to JavaScript: initializeRalterel builds a configuration from the JS
 * flags, registers the client for activity lifecycle callbacks, then installs receive and click
 * listeners that emit "notification_received" and "notification_clicked" with a one-key map.
 * Subscription events go out under "userHandler" with the bare user id. setLogEnabled and
 * getSubscribedToken use the no-argument RalterelClient.getInstance rather than the one taking
 * setup values.
 */
package ir.ralterel.najvasdk.reactnativeplugin;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ralterel.sdk.RalterelClient;
import com.ralterel.sdk.RalterelConfiguration;
import com.ralterel.sdk.NotificationClickListener;
import com.ralterel.sdk.NotificationReceiveListener;
import com.ralterel.sdk.UserSubscriptionListener;

import javax.annotation.Nonnull;

/**
 * React Native bridge module, visible to JavaScript as "RalterelModule".
 */
public class InitializeModule extends ReactContextBaseJavaModule {

    /**
     * Kept so listener callbacks can reach the JS device event emitter after initializeRalterel
     * returns.
     */
    private ReactApplicationContext reactContext;
    private static final String DATA_EVENT_NAME = "data";
    /**
     * Event name under which subscribed user ids are sent to JavaScript.
     */
    private static final String HANDLER_EVENT_NAME = "userHandler";

    public InitializeModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    /**
     * Callable from JavaScript. Builds the configuration and hands it to RalterelClient with apiKey
     * and websiteId unchanged.
     */
    @ReactMethod
    public void initializeRalterel(String apiKey, int websiteId, boolean enableLocation, boolean enableFirebase) {

        // A new configuration is built on every call, so settings from an earlier call are not
        // carried over.
        RalterelConfiguration configuration = new RalterelConfiguration();

        // Location is always set explicitly: true calls enableLocation and false calls
        // disableLocation.
        if(enableLocation){
            configuration.enableLocation();
        }
        else {
            configuration.disableLocation();
        }

        configuration.setFirebaseEnabled(enableFirebase);

        // Set on the local configuration before it reaches RalterelClient. The JS event carries
        // userId as a plain string.
        configuration.setUserSubscriptionListener(new UserSubscriptionListener() {
            @Override
            public void onUserSubscribed(String userId) {
                reactContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(HANDLER_EVENT_NAME, userId);

            }
        });

        // With no current activity, RalterelClient.getInstance is not called here and no lifecycle
        // callbacks are registered.
        if(getCurrentActivity() != null){
            // The client built from the local configuration is registered for the whole
            // application's activity lifecycle callbacks.
            getCurrentActivity()
                    .getApplication()
                    .registerActivityLifecycleCallbacks(RalterelClient.getInstance(reactContext, configuration, apiKey, websiteId));
        }

        // The logged activity can be null when no activity is attached.
        Log.d("RALTEREL_INIT", "initialize: " + getCurrentActivity() + ", " + configuration);


        // These two listeners are set after the block above, through the static
        // RalterelClient.configuration, not the local object.
        setReceiveNotificationListener();
        setNotificationClickListener();


    }

    @ReactMethod
    public void setLogEnabled(boolean enabled){
        // Uses the no-argument getInstance, unlike initializeRalterel, which passes context,
        // configuration, key and website id.
        RalterelClient.getInstance().setLogEnabled(enabled);
    }

    /**
     * Each call installs a new listener on the static configuration, replacing any earlier one, so
     * calling initializeRalterel twice leaves only the latest.
     */
    public void setReceiveNotificationListener() {
        RalterelClient.configuration.setReceiveNotificationListener(new NotificationReceiveListener() {
            @Override
            public void onReceiveNotification(String messageId) {
                WritableMap map = Arguments.createMap();
                // The JS side receives a map with the single key "notificationId", holding the
                // message id.
                map.putString("notificationId", messageId);
                reactContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("notification_received", map);
            }
        });
    }

    /**
     * Like setReceiveNotificationListener, this replaces any earlier click listener on the static
     * configuration.
     */
    public void setNotificationClickListener(){
        RalterelClient.configuration.setNotificationClickListener(new NotificationClickListener() {
            @Override
            public void onClickNotification(String uuid) {
                WritableMap map = Arguments.createMap();
                map.putString("uuid", uuid);
                reactContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("notification_clicked", map);
            }
        });
    }

    /**
     * The callback is invoked once, synchronously, with whatever token the client holds at that
     * moment.
     */
    @ReactMethod
    public void getSubscribedToken(Callback callback) {
        callback.invoke(RalterelClient.getInstance().getSubscribedToken());
    }

    @Nonnull
    @Override
    public String getName() {
        return "RalterelModule";
    }
}
