/*
 * Turns each notification broadcast into a start of RalterelService, copying every extra and
 * adding Action = 0 so the service runs its notification headless JS task. A null intent is
 * ignored.
 */
package ir.ralterel.najvasdk.reactnativeplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Forwards a notification broadcast to RalterelService with all its extras.
 */
public class NotificationReceiver extends BroadcastReceiver {

    public static final String TAG = "NotificationReceiver";
    public static final String ACTION = "Action";

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null){
            Intent service = new Intent(context, RalterelService.class);
            // Copied first, so the Action extra put next overrides any Action key the broadcast
            // already carried.
            service.putExtras(intent);
            // 0 selects the notification task in RalterelService.getTaskConfig.
            service.putExtra(ACTION, 0);

            context.startService(service);

            Log.d(TAG, "onReceive: " + intent.getExtras());
        }
    }
}
