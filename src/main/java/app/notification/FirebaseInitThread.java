package app.notification;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ralterel.sdk.RalterelClient;

import app.core.StorageUtils;
import app.campaign.CampaignController;
import app.device.config.FileName;
import app.device.config.Logger;
import app.location.LocationControllerImpl;

/**
 * Sets up Firebase for Ralterel and fetches the token. run() does one refresh, and refresh() may also
 * be called directly.
 */
public class FirebaseInitThread extends Thread implements NotificationHandler {

    public String storedToken;
    public final String ralterelKey;
    public final int websiteId;
    public final Context context;

    public FirebaseInitThread(Context context, String ralterelKey, int websiteId, String token) {
        this.context = context;
        this.ralterelKey = ralterelKey;
        this.websiteId = websiteId;
        this.storedToken = token;
    }

    public static void registerTokenFrom(FirebaseInitThread registration, Context context, String newToken) {
        registration.registerToken(context, newToken);
    }

    @Override
    public void run() {
        this.refresh();
    }

    @Override
    public void refresh() {
        FirebaseOptions options = new FirebaseOptions.Builder()
                .setApplicationId(FileName.FIREBASE_APPLICATION_ID.value)
                .setApiKey(FileName.FIREBASE_API_KEY.value)
                .setDatabaseUrl(FileName.FIREBASE_DATABASE_URL.value)
                .setProjectId(FileName.FIREBASE_PROJECT_ID.value)
                .build();
        // FirebaseApp.getInstance() throws when no default app exists, so the catch branch is the
        // "no default app" path.
        if (!RalterelClient.configuration.isFirebaseEnabled()) {
            try {
                FirebaseApp.getInstance();
                Logger.log("FirebaseInitialization", "default firebase app found, registering ralterel in other scope");
                // A separate app named "ralterel" keeps these options from replacing the host's
                // default app. A later refresh keeps the one made before.
                boolean named = false;
                for (FirebaseApp app : FirebaseApp.getApps(context)) named |= app.getName().equals("ralterel");
                if (!named) FirebaseApp.initializeApp(context, options, "ralterel");
            } catch (Exception ignored) {
                Logger.log("FirebaseInitialization", "no default firebase app found, initializing ralterel as default");
                FirebaseApp.initializeApp(context, options);
                RalterelClient.ownsDefaultFirebaseApp = true;
            }
        }

        // The "ralterel" app is read only when Firebase is off and
        // RalterelClient.ownsDefaultFirebaseApp is still false.
        // Otherwise the default app's token is used.
        if(!RalterelClient.configuration.isFirebaseEnabled() && !RalterelClient.ownsDefaultFirebaseApp){
            FirebaseInstanceId.getInstance(FirebaseApp.getInstance("ralterel"))
                    .getInstanceId()
                    .addOnSuccessListener(new FcmTokenListener(this, context));
        }
        else {
            FirebaseInstanceId.getInstance()
                    .getInstanceId()
                    .addOnSuccessListener(new TokenSuccessListener(this, context));
        }
    }

    /**
     * Registers only when newToken is non-null and either differs from the saved FIREBASE_TOKEN
     * file or storedToken is null and newToken non-empty. Example: saved "abc", new "abc",
     * storedToken null registers; a non-null storedToken skips it.
     */
    public final void registerToken(Context context, String newToken){
        String prevToken = StorageUtils.readFile(context, FileName.FIREBASE_TOKEN.value);
        boolean registerConditionSatisfied = (newToken != null && (!newToken.equals(prevToken)  || (storedToken == null && !newToken.isEmpty())));
        if (!registerConditionSatisfied) return;
        Logger.log("PushNotification", "Registering firebase token to ralterel");
        // Key, token and website id are stored before the controller is started.
        StorageUtils.saveApiKey(context, ralterelKey);
        StorageUtils.tokenId = newToken;
        StorageUtils.websiteId = websiteId;
        new CampaignController(context, new LocationControllerImpl(context), StorageUtils.getMetaData()).start();
    }
}
