/*
 * Passes a click intent's "uuid" extra to the click listener in RalterelClient's static
 * configuration; with no listener set, the intent is ignored.
 */
package app.push.listener;

import android.content.Intent;

import com.ralterel.sdk.RalterelClient;

import app.core.ActionListener;

public class NotificationClickHandler implements ActionListener {
    @Override
    public void handle(Intent intent) {
        if (RalterelClient.configuration.getNotificationClickListener() != null) {
            RalterelClient.configuration.getNotificationClickListener().onClickNotification(intent.getStringExtra("uuid"));
        }
    }
}
