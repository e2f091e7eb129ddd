package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyLog;

import com.ralterel.sdk.RalterelConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import testsupport.Sdk;

/** The rules that showing a push rests on. */
@RunWith(RobolectricTestRunner.class)
public class NotificationUtilsTest {

    private Context context;
    private NotificationManager notifications;

    @Rule
    public final Sdk.WithPushServer push = new Sdk.WithPushServer();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        notifications = context.getSystemService(NotificationManager.class);
    }

    private static Map<String, String> message(String id) {
        Map<String, String> data = new HashMap<>();
        data.put("notification_id", id);
        data.put("uuid", "uuid-" + id);
        data.put("onclick_action", "open-app");
        data.put("url", "/");
        data.put("title", "Title " + id);
        data.put("body", "Short body");
        data.put("priority", "High");
        return data;
    }

    @Test
    public void lowPriorityAndMalformedButtonsStillPost() {
        Map<String, String> low = message("1");
        low.put("priority", "Low");
        low.put("buttons", "[{\"uuid\": ");

        new NotificationUtils().displayNotification(context, low);

        Notification shown = shadowOf(notifications).getNotification(1);
        assertEquals(new RalterelConfiguration().getLowPriorityChannel(), shown.getChannelId());
        assertEquals(Notification.PRIORITY_LOW, shown.priority);
        assertEquals(null, shown.actions);
    }

    @Test
    public void imagesArriveBeforeThePost() throws Exception {
        Map<String, String> icon = message("2");
        icon.put("icon", "http://127.0.0.1:8765/image/icon.png");
        Map<String, String> both = message("3");
        both.put("icon", "http://127.0.0.1:8765/image/icon.png");
        both.put("image", "http://127.0.0.1:8765/image/picture.png");

        new NotificationUtils().displayNotification(context, icon);
        new NotificationUtils().displayNotification(context, both);
        assertEquals(0, shadowOf(notifications).size());

        Sdk.await(() -> shadowOf(notifications).size() == 2);
        assertNotNull(shadowOf(notifications).getNotification(2).getLargeIcon());
        Notification picture = shadowOf(notifications).getNotification(3);
        assertNotNull(picture.getLargeIcon());
        assertEquals(Notification.BigPictureStyle.class.getName(), picture.extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void failedImageDownloadsAreOnlyLogged() throws Exception {
        Map<String, String> icon = message("4");
        icon.put("icon", "http://127.0.0.1:8765/missing.png");
        Map<String, String> both = message("5");
        both.put("icon", "http://127.0.0.1:8765/missing.png");
        both.put("image", "http://127.0.0.1:8765/image/picture.png");
        Map<String, String> image = message("6");
        image.put("image", "http://127.0.0.1:8765/missing.png");

        new NotificationUtils().displayNotification(context, icon);
        new NotificationUtils().displayNotification(context, both);
        new NotificationUtils().displayNotification(context, image);

        Sdk.await(() -> ShadowLog.getLogsForTag(VolleyLog.TAG).stream().filter(log -> log.type == Log.ASSERT).count() == 3);
        assertEquals(0, shadowOf(notifications).size());
    }
}
