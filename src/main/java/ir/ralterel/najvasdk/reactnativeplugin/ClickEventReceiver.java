package ir.ralterel.najvasdk.reactnativeplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Forwards a click broadcast to RalterelService with all its extras.
 */
public class ClickEventReceiver extends BroadcastReceiver {

    public static final String TAG = "ClickEventReceiver";
    public static final String ACTION = "Action";

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null){
            Intent service = new Intent(context, RalterelService.class);
            service.putExtras(intent);
            // 1 selects the click task in RalterelService.getTaskConfig.
            service.putExtra(ACTION, 1);

            context.startService(service);

            Log.d(TAG, "onReceive: " + intent.getExtras());
        }
    }
}
