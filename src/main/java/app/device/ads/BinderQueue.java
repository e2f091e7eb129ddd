package app.device.ads;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Hands the binder of a connected service to a thread waiting on queue. With a null queue a new one
 * is made.
 */
public class BinderQueue implements ServiceConnection {

    public boolean consumed = false;
    public final LinkedBlockingQueue<IBinder> queue;

    public BinderQueue(LinkedBlockingQueue<IBinder> queue) {
        this.queue = queue != null ? queue : new LinkedBlockingQueue<IBinder>(1);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        queue.offer(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
