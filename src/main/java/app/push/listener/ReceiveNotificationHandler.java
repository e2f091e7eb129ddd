/*
 * Passes a received notification's "message_id" extra to the receive listener in RalterelClient's
 * static configuration; the extra is read only when that listener is set.
 */
package app.push.listener;

import android.content.Intent;

import com.ralterel.sdk.RalterelClient;

import app.core.ActionListener;

public class ReceiveNotificationHandler implements ActionListener {
    @Override
    public void handle(Intent intent) {
        if (RalterelClient.configuration.getReceiveNotificationListener() != null) {
            String messageId = intent.getStringExtra("message_id");
            RalterelClient.configuration.getReceiveNotificationListener().onReceiveNotification(messageId);
        }
    }
}
