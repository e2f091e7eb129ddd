/*
 * Reads the subscribed user id and hands it to the subscription listener in RalterelClient's
 * static configuration, if one is set.
 */
package app.push.listener;

import android.content.Intent;

import com.ralterel.sdk.RalterelClient;

import app.core.ActionListener;

public class UserSubscriptionHandler implements ActionListener {
    @Override
    public void handle(Intent intent) {
        // The extra key is used exactly as written, with its escaped character.
        String userId = intent.getStringExtra("ralterel\u0640token");
        if(RalterelClient.configuration.getUserSubscriptionListener() != null){
            RalterelClient.configuration.getUserSubscriptionListener().onUserSubscribed(userId);
        }
    }
}
