/*
 * Volley error callback for an icon-only download; it only logs the message, so a failed icon
 * means the notification is never posted.
 */
package app.notification;

import com.android.volley.Response;
import com.android.volley.VolleyLog;

public class LargeIconErrorListener implements Response.ErrorListener {

    public LargeIconErrorListener(NotificationUtils controller) {

    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        VolleyLog.wtf("%s", error.getMessage());

    }
}
