/*
 * Builds and posts notifications from push-message data maps. displayNotification reads the
 * message fields, picks a channel and priority, attaches a service PendingIntent, can wake the
 * screen, and adds action buttons parsed from JSON. It then either posts at once or fetches images
 * with Volley and posts from the image callbacks, which call back into showNotification or
 * loadBigPicture. isRalterelMessage separately checks whether a RemoteMessage carries the locally
 * stored API key.
 */
package app.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.PowerManager;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageRequest;
import com.google.firebase.messaging.RemoteMessage;
import com.ralterel.sdk.RalterelClient;
import com.ralterel.sdk.RalterelConfiguration;
import com.ralterel.sdk.R;
import com.ralterel.sdk.push_notification.service.RalterelNotificationIntentService;

import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.StorageUtils;
import app.device.config.Logger;
import app.sdk.core.device.util.RequestQueue;

public class NotificationUtils {

    /**
     * Static bridge for BigPictureListener; the notification is posted only after loadBigPicture's
     * download succeeds.
     */
    public static void showBigPictureNotification(NotificationUtils controller, Context context,
                                                    NotificationCompat.Builder builder, String image,
                                                    String title, String message, int notificationId) {
        controller.loadBigPicture(context, builder, image, title, message, notificationId);
    }



    public final PendingIntent createPendingIntent(Context context, String onclickAction, int notificationId,
                                              String url, String completeUrl, String notificationContent,
                                              String notificationUuid, String json) {
        Intent notificationReceivedIntent = RalterelNotificationIntentService.createIntent(context,onclickAction, notificationId,
                url, completeUrl, notificationContent, notificationUuid, json);
        // The random request code in the range 0 to 543253 makes two PendingIntents for equal
        // intents unlikely to match, so one notification or button does not pick up another's
        // extras; FLAG_ONE_SHOT lets each be sent once.
        PendingIntent notificationPendingIntent = PendingIntent.getService(context, new Random().nextInt(543254), notificationReceivedIntent, PendingIntent.FLAG_ONE_SHOT);

        return notificationPendingIntent;
    }

    // Display the notification
    public void displayNotification(Context context, Map message) {

        // Falls back to a default configuration so the channel ids can still be read before the
        // client is set up.
        RalterelConfiguration configuration = RalterelClient.configuration;
        if(configuration == null) {
            configuration = new RalterelConfiguration();
        }

        // Every field is cast to String, so a non-string value throws ClassCastException;
        // notification_id must parse as an int, for example "42", or parseInt below throws.
        String notificationId  = (String) message.get("notification_id");
        String url = (String) message.get("url");

        String on_click = (String) message.get("onclick_action");
        String notificationContent = (String) message.get("notification_content");
        String completeUrl = (String) message.get("complete_url");
        String notificationPriority = (String) message.get("priority");
        String notificationUuid = (String) message.get("uuid");
        Logger.info("NotificationUtils", message.toString());

        // Notification content may be missing
        if (notificationContent == null) {
            notificationContent = "";
        }

        // These asserts run only when Java assertions are enabled; otherwise a missing key
        // surfaces later as an exception where the value is used.
        assert on_click != null;
        assert notificationId != null;
        assert url != null;
        assert notificationUuid != null;

        String json = (String) message.get("json");
        PendingIntent pendingIntent = createPendingIntent(context, on_click, Integer.parseInt(notificationId), url, completeUrl, notificationContent, notificationUuid, json);


        String titleText = (String) message.get("title");
        String bodyText = (String) message.get("body");

        assert titleText != null;
        assert bodyText != null;
        assert notificationPriority != null;
        // Only "High", in any letter case, selects the high-priority channel; "Low", "normal" or
        // any other value selects the low-priority one.
        String notificationChannelId = notificationPriority.equalsIgnoreCase("High")
                ?
                configuration.getHighPriorityChannel()
                :
                configuration.getLowPriorityChannel();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notificationChannelId);
        builder.setContentTitle(titleText)
                .setContentText(bodyText)
                .setAutoCancel(true);

        // A body of 50 or more characters gets BigTextStyle so it can expand; a 49-character body
        // keeps the plain one-line style.
        if (bodyText.length() >= 50) {
            Logger.info("NotificationUtils", "big text");
            builder.setContentText(bodyText);
            NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
            textStyle.setBigContentTitle(titleText);
            builder.setStyle(textStyle);
        }

        @SuppressLint("ObsoleteSdkInt")
        int sdk = Build.VERSION.SDK_INT;
        // "High" and "Low" set matching builder priorities; any other value leaves the builder's
        // default priority.
        if(sdk >= Build.VERSION_CODES.JELLY_BEAN ) {
            if (notificationPriority.equalsIgnoreCase("High")) {
                builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            }
            else if(notificationPriority.equalsIgnoreCase("Low")) {
                builder.setPriority(NotificationCompat.PRIORITY_LOW);

            }
        }

        // Set pending intent
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }

        String lightScreen = (String) message.get("light_up_screen");
        // Only the string "true", in any case, wakes the device, and only while the screen is off;
        // both wake locks use a 10-second timeout, so they release on their own.
        if (lightScreen != null && lightScreen.equalsIgnoreCase("true")) {
            // Get the power manager
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            boolean screenIsOff = !powerManager.isScreenOn();
            if (screenIsOff) {
                // Turn on the screen
                PowerManager.WakeLock wl = powerManager.newWakeLock(
                        PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "ralterel::wakelog");
                wl.acquire(10 * 1000); // ten seconds

                PowerManager.WakeLock wl2 = powerManager.newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK, "ralterel::wakelog");
                wl2.acquire(10 * 1000);
            }
        }




        //Supporting Buttons
        sdk = Build.VERSION.SDK_INT;
        // A missing "buttons" key makes the JSONArray constructor throw NullPointerException, and
        // malformed JSON throws JSONException; both are caught, so the notification is shown
        // without buttons. A non-object element stops the loop, so the buttons before it are kept.
        if(sdk >= Build.VERSION_CODES.KITKAT_WATCH) {
            try{
                String strJsonBody = (String) message.get("buttons");
                JSONArray array= new JSONArray(strJsonBody);
                for (int i = 0; i<array.length(); i++) {
                    // Buttons are added before any image is fetched because the image callbacks
                    // post this same builder.
                    addActionButton(context, builder, Integer.parseInt(notificationId), array.getJSONObject(i));
                }
            } catch (JSONException | NullPointerException e) {
                Logger.info("NotificationUtils", "Notification has no buttons");
            }
        }

        String smallIcon = (String) message.get("icon");
        String bigImage = (String) message.get("image");
        // Four cases: no icon and no image posts now; image only goes through loadBigPicture; icon
        // only downloads through LargeIconListener; both download the icon first and then the big
        // picture through BigPictureListener. Each download is limited to 1200 by 1200 pixels.
        if(smallIcon == null) {
            if(bigImage != null) {
                loadBigPicture(context, builder, bigImage, titleText, bodyText, Integer.parseInt(notificationId));
            } else {
                showNotification(context, builder, Integer.parseInt(notificationId));
            }
        } else {
            if(bigImage == null) {
                LargeIconListener listener = new LargeIconListener(this, builder, context, Integer.parseInt(notificationId));
                ImageRequest imageRequest = new ImageRequest(smallIcon, listener, 1200, 1200, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, new LargeIconErrorListener(this));
                RequestQueue.getInstance(context).add(imageRequest);
            } else {
                int id = Integer.parseInt(notificationId);
                String image = (String) message.get("image");
                String title = (String) message.get("title");
                String body = (String) message.get("body");
                assert image != null;
                assert title != null;
                assert body != null;
                BigPictureListener listener = new BigPictureListener(this, builder, context, image, title, body, id);
                // The icon URL is fetched here, and the image URL travels in the listener for the
                // second download.
                ImageRequest imageRequest = new ImageRequest((String) message.get("icon"), listener, 1200, 1200, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, new BigPictureErrorListener(this));
                RequestQueue.getInstance(context).add(imageRequest);

            }
        }
    }

    public void addActionButton(Context context, NotificationCompat.Builder builder, int notificationId, JSONObject buttonInfo) {
        String uuid;
        String url;
        String label;
        int buttonIconId;
        String content;
        String completeUrl;
        PendingIntent pendingIntent;

        try {
            // All six keys are required; a missing one throws JSONException, which skips only this
            // button.
            uuid = buttonInfo.getString("uuid");
            url = buttonInfo.getString("url");
            label = buttonInfo.getString("title");
            content = buttonInfo.getString("content");
            String btnOnClick = buttonInfo.getString("onclick_action");
            completeUrl = buttonInfo.getString("complete_url");

            // Create pendingIntent
            pendingIntent = createPendingIntent(context, btnOnClick, notificationId, url, completeUrl, content, uuid, null);

            // Select what icon will button show.
            buttonIconId = 0;
            int iconResId = R.drawable.notif_btn_icon_default;
            // Ids 1 to 11 map to the numbered icons; any other value keeps the default icon.
            switch (buttonIconId){
                case 1:
                    iconResId = R.drawable.notif_btn_icon_1;
                    break;
                case 2:
                    iconResId = R.drawable.notif_btn_icon_2;
                    break;
                case 3:
                    iconResId = R.drawable.notif_btn_icon_3;
                    break;
                case 4:
                    iconResId = R.drawable.notif_btn_icon_4;
                    break;
                case 5:
                    iconResId = R.drawable.notif_btn_icon_5;
                    break;
                case 6:
                    iconResId = R.drawable.notif_btn_icon_6;
                    break;
                case 7:
                    iconResId = R.drawable.notif_btn_icon_7;
                    break;
                case 8:
                    iconResId = R.drawable.notif_btn_icon_8;
                    break;
                case 9:
                    iconResId = R.drawable.notif_btn_icon_9;
                    break;
                case 10:
                    iconResId = R.drawable.notif_btn_icon_10;
                    break;
                case 11:
                    iconResId = R.drawable.notif_btn_icon_11;
                    break;

            }


            NotificationCompat.Action action = new NotificationCompat.Action(iconResId, label, pendingIntent);
            builder.addAction(action);
        } catch (JSONException e) {
            Logger.info("NotificationUtils", "button signature is wrong");

        }
    }

    public void showNotification(Context context, NotificationCompat.Builder builder, int notificationId) {
        RalterelConfiguration configuration = RalterelClient.configuration;
        // Uses the configured small icon, or the bundled icon when the client has no
        // configuration.
        int icon = configuration == null ? R.drawable.ralterel_notification_icon : configuration.getNotificationSmallIcon();
        builder.setSmallIcon(icon);
        builder.setDefaults(Notification.DEFAULT_VIBRATE);
        // Blue light, 1000 ms on and 300 ms off, plus the default vibration pattern.
        builder.setLights(Color.BLUE, 1000, 300);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assert notificationManager != null;
        // Posting again with the same id replaces the earlier notification that has that id.
        notificationManager.notify(notificationId,builder.build());
    }

    /**
     * Adds BigPictureStyle to the builder, with the title and body as caption, and posts once the
     * image arrives; a null bitmap or a download error means nothing is posted.
     */
    public final void loadBigPicture(final Context context, final NotificationCompat.Builder builder, String bigPictureUrl, String titleText, String bodyText, int notificationId) {

        Response.Listener<Bitmap> bigPictureListener = new Response.Listener<Bitmap>() {
            @SuppressLint("ObsoleteSdkInt")
            @Override
            public void onResponse(Bitmap response) {
                if (response != null) {
                    int sdk = android.os.Build.VERSION.SDK_INT;
                    // Below API 16 the notification is not posted at all, even though the image
                    // loaded.
                    if(sdk >= Build.VERSION_CODES.JELLY_BEAN ) {
                        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle()
                                .bigPicture(response)
                                .setBigContentTitle(titleText)
                                .setSummaryText(bodyText);


                        builder.setStyle(bigPictureStyle);

                        showNotification(context, builder, notificationId);
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Logs the Volley error, and adds a warning when Logger is enabled.
                VolleyLog.wtf("%s", error.getMessage());
                if (Logger.enabled) {
                    Logger.log("NotificationUtils", "Failed to load notification image", "W");
                }

            }
        };

        ImageRequest imageRequest = new ImageRequest(bigPictureUrl, bigPictureListener, 1200, 1200, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, errorListener);
        RequestQueue.getInstance(context).add(imageRequest);
    }

    public boolean isRalterelMessage(Context context, RemoteMessage remoteMessage) {
        boolean isRalterelMessage = false;
        String messageAPIKey = null;
        Map data = remoteMessage.getData();
        messageAPIKey = (String) data.get("api_key");
        // Loads the key from the "name" preferences when the static copy is null or empty, and
        // caches it in StorageUtils.apiKey for later calls.
        if (StorageUtils.apiKey == null || StorageUtils.apiKey.isEmpty()) {
            StorageUtils.apiKey = context.getSharedPreferences("name", Context.MODE_PRIVATE).getString("api_key", null);
        }
        String localApiKey = StorageUtils.apiKey;

        if (localApiKey == null) {
            Logger.warn("NotificationUtils", "You must call Ralterel.initialize() before using isRalterelMessage method");
            return isRalterelMessage;
        }
        if (messageAPIKey == null) {
            Logger.warn("NotificationUtils", "Provide api_key from message is null, contact support!");
            return isRalterelMessage;
        }
        // A message counts as Ralterel's only when both keys exist and are equal; a missing key on
        // either side returns false early, with a warning.
        isRalterelMessage = messageAPIKey.equals(localApiKey);
        if (!isRalterelMessage)
            Logger.warn("NotificationUtils", "Provide api_key from message is not equal to localApiKey.");
        return isRalterelMessage;
    }

}
