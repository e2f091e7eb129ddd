/*
 * Runs a headless JavaScript task for each start intent. Action 0 selects the
 * "NotificationReceiver" task and any other value the "ClickReceiver" task, each getting all
 * intent extras as data, a 5000 ms timeout and leave to run while the app is in the foreground.
 */
package ir.ralterel.najvasdk.reactnativeplugin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

import javax.annotation.Nullable;

public class RalterelService extends HeadlessJsTaskService {

    public static final String TAG = "RalterelService";
    public static final String NOTIFICATION_TASK_KEY = "NotificationReceiver";
    public static final String CLICK_TASK_KEY = "ClickReceiver";
    public static final String ACTION = "Action";

    @Nullable
    @Override
    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        Bundle extras = intent.getExtras();
        // Without extras no task config is returned, so no task is started.
        if(extras == null) return null;

        Log.d(TAG, "getTaskConfig: " + extras);

        // getInt returns 0 when Action is missing, so an intent with extras but no Action runs the
        // notification task.
        if(extras.getInt(ACTION) == 0){
            return new HeadlessJsTaskConfig(
                    NOTIFICATION_TASK_KEY,
                    Arguments.fromBundle(extras),
                    5000,
                    true);
        }
        else {
            return new HeadlessJsTaskConfig(
                    CLICK_TASK_KEY,
                    Arguments.fromBundle(extras),
                    5000,
                    true);
        }

    }
}
