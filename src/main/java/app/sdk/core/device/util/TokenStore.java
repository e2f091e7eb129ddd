package app.sdk.core.device.util;

import android.content.Context;

import app.core.StorageUtils;
import app.device.config.FileName;

/**
 * Reads the cookie token that TokenObserver stores after a successful subscription.
 */
public class TokenStore {

    public static TokenStore instance;
    public final Context context;

    public TokenStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TokenStore getInstance(Context context) {
        if (instance == null) {
            instance = new TokenStore(context);
        }
        return instance;
    }

    /**
     * Null until a subscription has stored a token.
     */
    public String getToken() {
        return StorageUtils.readFile(context, FileName.TOKEN_FILE_NAME.value);
    }
}
