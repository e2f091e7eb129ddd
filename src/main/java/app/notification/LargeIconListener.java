/*
 * Finishes a notification whose message had an icon but no big image. The downloaded bitmap is set
 * as the large icon on the builder prepared by displayNotification, and the notification is posted
 * under the stored id; a null bitmap leaves it unposted.
 */
package app.notification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

import com.android.volley.Response;

public class LargeIconListener implements Response.Listener<Bitmap> {

    public final Context context;
    public final int notificationId;
    public final NotificationCompat.Builder builder;
    public final NotificationUtils controller;

    public LargeIconListener(NotificationUtils controller, NotificationCompat.Builder builder, Context context, int notificationId) {
        this.controller = controller;
        this.builder = builder;
        this.context = context;
        this.notificationId = notificationId;
    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    public void onResponse(Bitmap response) {
        if (response != null) {
            builder.setLargeIcon(response);
            this.controller.showNotification(this.context, this.builder, this.notificationId);
        }
    }
}
