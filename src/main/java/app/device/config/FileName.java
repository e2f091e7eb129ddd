package app.device.config;

/**
 * Names of the SDK's files under the app's files directory, and the options of the SDK's own
 * Firebase app. The Firebase values are placeholders until the SDK's Firebase project is set here.
 */
public enum FileName {
    FIREBASE_TOKEN("ralterel/firebase_token"),
    TOKEN_FILE_NAME("ralterel/token"),
    OPERATOR_NAME_FILE_NAME("ralterel/operator_name"),
    LAST_UPDATE_LOGIN_TIME("ralterel/last_update_login_time"),
    FIREBASE_APPLICATION_ID("1:000000000000:android:0000000000000000"),
    FIREBASE_API_KEY("AIzaSy000000000000000000000000000000000"),
    FIREBASE_DATABASE_URL("https://ralterel-sdk.firebaseio.com"),
    FIREBASE_PROJECT_ID("ralterel-sdk");

    public final String value;

    FileName(String value) {
        this.value = value;
    }
}
