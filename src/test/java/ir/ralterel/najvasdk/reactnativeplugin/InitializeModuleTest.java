/*
 * Exercises the native module that JS calls as RalterelModule: initialization, token subscription,
 * reading the stored token, and the log switch. Each test gets a new JsBridge context on a resumed
 * Activity, so events the module emits to JS are recorded and read back with emitted. The
 * WithPushServer rule resets the SDK statics and records every HTTP request the SDK makes to the
 * local server. Assertions read the SDK's static state directly, such as
 * RalterelClient.configuration, the StorageUtils fields and files, and the preferences.
 * Robolectric shadows are used for notification channels, telephony and logs.
 */
package ir.ralterel.najvasdk.reactnativeplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.firebase.FirebaseApp;
import com.ralterel.sdk.RalterelClient;
import com.ralterel.sdk.RalterelConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import app.core.StorageUtils;
import app.device.config.FileName;
import app.device.config.Logger;
import app.location.LocationApiWrapper;
import app.notification.FirebaseInitThread;
import app.notification.TokenSuccessListener;
import reactbridge.JsBridge;
import testsupport.Sdk;

/** Start, subscription, token and logging, as JS drives them through "RalterelModule". */
@RunWith(RobolectricTestRunner.class)
public class InitializeModuleTest {

    private Application application;
    private JsBridge js;
    private InitializeModule module;

    @Rule
    public final Sdk.WithPushServer push = new Sdk.WithPushServer();

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // A resumed Activity handed to the bridge becomes the context's current Activity through
        // onHostResume.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        js = new JsBridge(application, activity);
        module = new InitializeModule(js.context);
    }

    @Test
    public void initializeStartsTheSdk() throws Exception {
        // Passes true as the third argument, and the test then expects location enabled; the other
        // tests pass false there.
        module.initializeRalterel("api-key-1", 42, true, false);

        RalterelConfiguration configuration = RalterelClient.configuration;
        assertTrue(configuration.isLocationEnabled());
        assertNotNull(configuration.getUserSubscriptionListener());
        assertNotNull(configuration.getReceiveNotificationListener());
        assertNotNull(configuration.getNotificationClickListener());
        // Reads Application's private callback list by reflection to confirm that the client
        // singleton was registered for activity lifecycle callbacks.
        List<?> callbacks = ReflectionHelpers.getField(application, "mActivityLifecycleCallbacks");
        assertTrue(callbacks.contains(RalterelClient.getInstance()));
        assertEquals("api-key-1", StorageUtils.apiKey);

        NotificationManager notifications = application.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel(configuration.getHighPriorityChannel()));
        assertNotNull(notifications.getNotificationChannel(configuration.getLowPriorityChannel()));
        // Initialization alone must lead to the location wrapper singleton being created and a
        // work tagged LocationRequestWorker being enqueued; await drives the looper and works
        // until both hold.
        Sdk.await(() -> LocationApiWrapper.instance != null && !Sdk.works("LocationRequestWorker").isEmpty());
    }

    @Test
    public void subscribingSendsTheTokenAndReportsTheCookieTokenToJs() throws Exception {
        // Set before initializing so that the device info sent after subscribing carries this
        // operator name.
        shadowOf(application.getSystemService(TelephonyManager.class)).setSimOperatorName("Operator-1");
        module.initializeRalterel("api-key-2", 7, false, false);
        // Built here so a token can be fed to the listener directly, without Firebase delivering
        // one.
        FirebaseInitThread registration = new FirebaseInitThread(application, "api-key-2", 7, null);

        // Sdk.fcmToken wraps fcm-token-1 as an InstanceIdResult with a fixed instance id.
        new TokenSuccessListener(registration, application).onSuccess(Sdk.fcmToken("fcm-token-1"));

        Sdk.await(() -> !js.emitted("userHandler").isEmpty());
        // The server issues a random cookie the first time it sees a token_id and keeps it, so the
        // expected value is read back from the server rather than written out.
        String cookie = push.server.subscribers.get("fcm-token-1");
        assertEquals(List.of(cookie), js.emitted("userHandler"));
        assertEquals(1, push.server.received("/subscriber/add/").size());
        assertEquals("api-key-2", push.server.received("/subscriber/add/").get(0).get("api_key"));
        assertEquals("7", push.server.received("/subscriber/add/").get(0).get("website_id"));
        // The same cookie must reach the token file, the public preferences and the userHandler
        // event sent to JS.
        assertEquals(cookie, StorageUtils.readFile(application, FileName.TOKEN_FILE_NAME.value));
        assertEquals(cookie, application.getSharedPreferences("ralterel_public_prefs", Context.MODE_PRIVATE)
                .getString("ralterel\u0640token", null));
        // Device info is its own request after subscribing; waiting for a count of exactly one
        // also rules out a duplicate sent before this check.
        Sdk.await(() -> push.server.received("/device-info/create/").size() == 1);
        assertEquals("Operator-1", push.server.received("/device-info/create/").get(0).get("sim_operator_name"));
        assertEquals("Operator-1", StorageUtils.readFile(application, FileName.OPERATOR_NAME_FILE_NAME.value));

        // Delivers the same token again through a new registration; the count below still expects
        // a single /subscriber/add/ request.
        new TokenSuccessListener(new FirebaseInitThread(application, "api-key-2", 7, null), application)
                .onSuccess(Sdk.fcmToken("fcm-token-1"));
        // The sleep plus one await pass runs the looper and any enqueued works, giving a second
        // subscription request time to arrive before counting.
        Thread.sleep(500);
        Sdk.await(() -> true);
        assertEquals(1, push.server.received("/subscriber/add/").size());
    }

    @Test
    public void firebaseSetUpCanBeRefreshed() {
        // A bare configuration is set directly, without initializeRalterel, because only the
        // Firebase setup is under test.
        RalterelClient.configuration = new RalterelConfiguration();
        FirebaseInitThread registration = new FirebaseInitThread(application, "api-key-4", 4, null);

        // Three refreshes in a row must not fail once the apps exist, and must leave the default
        // app marked as owned by the SDK and an app named ralterel registered.
        registration.refresh();
        registration.refresh();
        registration.refresh();

        assertTrue(RalterelClient.ownsDefaultFirebaseApp);
        assertNotNull(FirebaseApp.getInstance("ralterel"));
    }

    @Test
    public void getSubscribedTokenAnswersTheStoredCookieToken() {
        module.initializeRalterel("api-key-3", 1, false, false);
        // Overwrites the token file after initialization, so the expected answer, cookie-3, shows
        // the token is read from the file when asked.
        StorageUtils.writeFile(application, FileName.TOKEN_FILE_NAME.value, "cookie-3");
        List<Object> answers = new ArrayList<>();

        // The callback gets the answer as its first argument; a second answer would make the list
        // differ from the single expected entry.
        module.getSubscribedToken(args -> answers.add(args[0]));

        assertEquals(List.of("cookie-3"), answers);
    }

    @Test
    public void setLogEnabledSwitchesTheSdkLog() {
        // The message logged while disabled must not appear in ShadowLog, so the tag ends up
        // holding exactly one message, "shown".
        module.setLogEnabled(false);
        Logger.info("LogSwitch", "hidden");
        module.setLogEnabled(true);
        Logger.info("LogSwitch", "shown");

        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LogSwitch")) {
            messages.add(item.msg);
        }
        assertEquals(List.of("shown"), messages);
    }
}
