package app.sdk.core.device.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.Volley;

/**
 * One Volley queue for the whole app, made on first use.
 */
public class RequestQueue {

    public static RequestQueue instance;
    public final com.android.volley.RequestQueue queue;

    public RequestQueue(Context context) {
        this.queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized RequestQueue getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueue(context);
        }
        return instance;
    }

    public <T> Request<T> add(Request<T> request) {
        return queue.add(request);
    }
}
