/*
 * Follows a push through the SDK and the React Native plugin. A message received by the messaging
 * service is shown and reported to JS. A click goes through the notification intent service, opens
 * the link, cancels the notification and is reported. Bare broadcasts still start the headless JS
 * service. setUp clears the SDK statics with Sdk.reset and initializes the module with api-key-5.
 * JS events are read from JsBridge's record, and the task of each started RalterelService is read
 * from its headless task config.
 */
package ir.ralterel.najvasdk.reactnativeplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;
import com.google.firebase.messaging.RemoteMessage;
import com.ralterel.sdk.RalterelClient;
import com.ralterel.sdk.push_notification.service.RalterelMessagingService;
import com.ralterel.sdk.push_notification.service.RalterelNotificationIntentService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import reactbridge.JsBridge;
import testsupport.Sdk;

/** A push is shown and reported, and its clicks are carried out and reported, to JS too. */
@RunWith(RobolectricTestRunner.class)
public class PushEventsTest {

    private Application application;
    private JsBridge js;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        Sdk.reset();
        application = RuntimeEnvironment.getApplication();
        notifications = application.getSystemService(NotificationManager.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        js = new JsBridge(application, activity);
        new InitializeModule(js.context).initializeRalterel("api-key-5", 5, false, false);
    }

    /**
     * Builds a push data payload with notification id 12, an open-link action toward a complete
     * URL on the local port, High priority, and a JSON array of two buttons, each with its own
     * uuid and open-app action.
     */
    static Map<String, String> message(String apiKey) {
        Map<String, String> data = new HashMap<>();
        data.put("api_key", apiKey);
        data.put("notification_id", "12");
        data.put("uuid", "uuid-12");
        data.put("onclick_action", RalterelNotificationIntentService.OPEN_LINK);
        data.put("url", "/offer");
        data.put("complete_url", "http://127.0.0.1:8765/offer");
        data.put("title", "Today's offer");
        data.put("body", "Every dish on the menu is half price until the evening, order now.");
        data.put("priority", "High");
        data.put("buttons", "[{\"uuid\":\"btn-1\",\"url\":\"/a\",\"title\":\"Order\",\"content\":\"c\","
                + "\"onclick_action\":\"open-app\",\"complete_url\":\"http://127.0.0.1:8765/a\"},"
                + "{\"uuid\":\"btn-2\",\"url\":\"/b\",\"title\":\"Later\",\"content\":\"c\","
                + "\"onclick_action\":\"open-app\",\"complete_url\":\"http://127.0.0.1:8765/b\"}]");
        return data;
    }

    /** The JS task that the next started service runs. */
    private String nextHeadlessTask() {
        // Robolectric hands out started services in order and removes each one it returns, so
        // successive calls walk them one by one; the call fails if the next one is not
        // RalterelService.
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals(RalterelService.class.getName(), started.getComponent().getClassName());
        HeadlessJsTaskConfig config = new RalterelService().getTaskConfig(started);
        // The task key read by reflection names the JS task the service would run, such as
        // NotificationReceiver.
        return ReflectionHelpers.callInstanceMethod(config, "getTaskKey");
    }

    @Test
    public void receivedPushIsShownAndReported() throws Exception {
        RalterelMessagingService service = Robolectric.buildService(RalterelMessagingService.class).create().get();

        // Both messages use notification id 12; the second carries a different api key.
        service.onMessageReceived(new RemoteMessage.Builder("to").setMessageId("m-1").setData(message("api-key-5")).build());
        service.onMessageReceived(new RemoteMessage.Builder("to").setMessageId("m-2").setData(message("other-key")).build());

        // The payload's notification_id, 12, is expected as the id the notification is posted
        // under.
        Notification shown = shadowOf(notifications).getNotification(12);
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("Today's offer", shown.extras.getString(Notification.EXTRA_TITLE));
        // The long body is expected in big-text style.
        assertEquals(Notification.BigTextStyle.class.getName(), shown.extras.getString(Notification.EXTRA_TEMPLATE));
        // Priority "High" in the payload must map to the configuration's high-priority channel.
        assertEquals(RalterelClient.configuration.getHighPriorityChannel(), shown.getChannelId());
        // One action for each of the two entries in the buttons array.
        assertEquals(2, shown.actions.length);
        Sdk.await(() -> !js.emitted("notification_received").isEmpty());
        // The event carries the FCM message id, m-1, as notificationId, not the payload's
        // notification_id of 12.
        assertEquals("m-1", ((ReadableMap) js.emitted("notification_received").get(0)).getString("notificationId"));
        assertEquals("NotificationReceiver", nextHeadlessTask());
    }

    @Test
    public void clickOpensTheLinkAndIsReported() throws Exception {
        // Shows the notification directly through NotificationUtils, without the messaging
        // service, to reach its intents.
        new app.notification.NotificationUtils().displayNotification(application, message("api-key-5"));
        Notification shown = shadowOf(notifications).getNotification(12);
        // The first action's PendingIntent holds the first button's uuid, btn-1, so the buttons
        // keep their array order.
        assertEquals("btn-1", shadowOf(shown.actions[0].actionIntent).getSavedIntent().getStringExtra("uuid"));

        // In Robolectric, sending the content intent only records a started service, so the click
        // intent is taken from that record, and the service is built and started by hand with
        // start id 1.
        shown.contentIntent.send();
        Intent click = shadowOf(application).getNextStartedService();
        Robolectric.buildService(RalterelNotificationIntentService.class, click).create().startCommand(0, 1);

        Sdk.await(() -> !js.emitted("notification_clicked").isEmpty());
        // The OPEN_LINK action must open complete_url, not the relative url /offer, as a view
        // intent.
        Intent opened = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1:8765/offer", opened.getDataString());
        assertEquals("uuid-12", ((ReadableMap) js.emitted("notification_clicked").get(0)).getString("uuid"));
        // After the click the notification must be gone from the manager.
        assertNull(shadowOf(notifications).getNotification(12));
        // The notification service's own start was taken earlier, so the next started service is
        // the headless one, running ClickReceiver.
        assertEquals("ClickReceiver", nextHeadlessTask());
    }

    @Test
    public void broadcastsWithoutExtrasStillReachJs() {
        // The intents carry only an action and no extras; each receiver must still start the
        // headless service, and the tasks come back in call order, receipt first and then click.
        new NotificationReceiver().onReceive(application, new Intent("com.ralterel.sdk.NOTIFICATION_RECEIVED"));
        new ClickEventReceiver().onReceive(application, new Intent("com.ralterel.sdk.NOTIFICATION_CLICKED"));

        assertEquals("NotificationReceiver", nextHeadlessTask());
        assertEquals("ClickReceiver", nextHeadlessTask());
    }
}
