/*
 * Passes the token from a successful Firebase instance-id lookup to its FirebaseInitThread's
 * registerToken, through the static registerTokenFrom, together with the Context the listener was
 * built with.
 */
package app.notification;

import android.content.Context;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.InstanceIdResult;

/**
 * Relays the instance-id token to its FirebaseInitThread.
 */
public class TokenSuccessListener implements OnSuccessListener<InstanceIdResult> {

    public final FirebaseInitThread registration;
    public final Context context;

    public TokenSuccessListener(FirebaseInitThread registration, Context context) {
        this.registration = registration;
        this.context = context;
    }

    @Override
    public void onSuccess(InstanceIdResult instanceIdResult) {
        String newToken = instanceIdResult.getToken();
        // registerToken drops a null token, and drops one equal to the saved file copy unless
        // storedToken is null and the token is non-empty.
        FirebaseInitThread.registerTokenFrom(registration, context, newToken);
    }
}
