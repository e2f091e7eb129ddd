/*
 * Dispatches each incoming broadcast to the listener registered under the intent's "action" extra.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Map;

public class ActionReceiver extends BroadcastReceiver {

    public Map<String, ActionListener> callbacks;

    public ActionReceiver(Map<String, ActionListener> callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("RalterelClientReceiver", "onReceive: ");
        String action = intent.getStringExtra("action");
        // A broadcast whose action has no registered listener is ignored.
        if (callbacks.containsKey(action)){
            callbacks.get(action).handle(intent);
        }
    }


}
