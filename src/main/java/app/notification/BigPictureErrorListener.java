/*
 * Volley error callback for the icon download that comes before a big picture; it only logs the
 * message, so that notification is never posted.
 */
package app.notification;

import com.android.volley.Response;
import com.android.volley.VolleyLog;

public class BigPictureErrorListener implements Response.ErrorListener {



    public BigPictureErrorListener(NotificationUtils controller) {

    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        VolleyLog.wtf("%s", error.getMessage());

    }
}
