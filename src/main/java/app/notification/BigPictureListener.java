/*
 * Handles the icon download when a message has both an icon and a big image. The fetched bitmap
 * becomes the large icon. The big picture is then requested through NotificationUtils, which posts
 * the notification when that second download finishes, using the saved title and body as caption.
 * A null bitmap stops the chain, so nothing is shown.
 */
package app.notification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

import com.android.volley.Response;

public class BigPictureListener implements Response.Listener<Bitmap> {

    public final Context context;
    public final String image;
    public final String title;
    public final String body;
    public final int notificationId;
    public final NotificationCompat.Builder builder;
    public final NotificationUtils controller;

    public BigPictureListener(NotificationUtils controller, NotificationCompat.Builder builder, Context context, String image, String title, String body, int notificationId) {
        this.controller = controller;
        this.builder = builder;
        this.context = context;
        this.image = image;
        this.title = title;
        this.body = body;
        this.notificationId = notificationId;
    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    public void onResponse(Bitmap response) {
        if (response != null) {
            builder.setLargeIcon(response);
            NotificationUtils.showBigPictureNotification(controller, this.context, this.builder, this.image, this.title, this.body, this.notificationId);
        }
    }
}
