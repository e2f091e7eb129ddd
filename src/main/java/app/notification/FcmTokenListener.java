/*
 * Receives the Firebase instance-id result when the token task succeeds and passes the token, with
 * the stored context, to FirebaseInitThread.registerTokenFrom; this listener is not called on
 * failure.
 */
package app.notification;

import android.content.Context;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.InstanceIdResult;

public class FcmTokenListener implements OnSuccessListener<InstanceIdResult> {

    public final Context context;
    public final FirebaseInitThread controller;

    public FcmTokenListener(FirebaseInitThread controller, Context context) {
        this.controller = controller;
        this.context = context;
    }

    @Override
    public void onSuccess(InstanceIdResult instanceIdResult) {
        String newToken = instanceIdResult.getToken();
        FirebaseInitThread.registerTokenFrom(this.controller, this.context, newToken);
    }
}
