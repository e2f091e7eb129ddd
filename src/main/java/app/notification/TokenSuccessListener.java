package app.notification;

import android.content.Context;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.InstanceIdResult;

/**
 * Relays the instance-id token to its FirebaseInitThread. Raw listener type, so the result is cast
 * to InstanceIdResult.
 */
public class TokenSuccessListener implements OnSuccessListener {

    public final FirebaseInitThread registration;
    public final Context context;

    public TokenSuccessListener(FirebaseInitThread registration, Context context) {
        this.registration = registration;
        this.context = context;
    }

    @Override
    public void onSuccess(Object o) {
        // Any other result type throws ClassCastException here.
        InstanceIdResult instanceIdResult = (InstanceIdResult) o;
        String newToken = instanceIdResult.getToken();
        FirebaseInitThread.registerTokenFrom(registration, context, newToken);
    }
}
