package com.ralterel.sdk.push_notification.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ralterel.sdk.RalterelClient;

import app.device.config.Logger;

/**
 * Carries out a click on a notification or one of its buttons, then reports it to the SDK's
 * ActionReceiver and the app's receivers.
 */
public class RalterelNotificationIntentService extends IntentService {

    /**
     * The onclick_action that opens a link: complete_url when given, else url. Any other action
     * opens the app.
     */
    public static final String OPEN_LINK = "open-link";

    public RalterelNotificationIntentService() {
        super("RalterelNotificationIntentService");
    }

    public static Intent createIntent(Context context, String onclickAction, int notificationId, String url,
                                      String completeUrl, String notificationContent, String notificationUuid,
                                      String json) {
        return new Intent(context, RalterelNotificationIntentService.class)
                .putExtra("onclick_action", onclickAction)
                .putExtra("notification_id", notificationId)
                .putExtra("url", url)
                .putExtra("complete_url", completeUrl)
                .putExtra("notification_content", notificationContent)
                .putExtra("uuid", notificationUuid)
                .putExtra("json", json);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(intent.getIntExtra("notification_id", 0));

        Intent open;
        if (OPEN_LINK.equals(intent.getStringExtra("onclick_action"))) {
            String link = intent.getStringExtra("complete_url");
            if (link == null || link.isEmpty()) {
                link = intent.getStringExtra("url");
            }
            open = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        } else {
            open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        }
        if (open != null) {
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(open);
            } catch (Exception e) {
                Logger.warn("RalterelNotificationIntentService", "cannot open " + open + ": " + e.getMessage());
            }
        }

        Intent clicked = new Intent(RalterelClient.ACTION_NOTIFICATION_CLICKED)
                .setPackage(getPackageName())
                .putExtras(intent)
                .putExtra("action", RalterelClient.NOTIFICATION_CLICKED);
        sendBroadcast(clicked);
    }
}
