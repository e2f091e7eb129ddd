/*
 * Callback that ActionReceiver runs for a broadcast whose "action" extra matches the key this
 * listener is registered under.
 */
package app.core;

import android.content.Intent;

public interface ActionListener {
    void handle(Intent intent);
}
