package app.device.config;

import android.util.Log;

/**
 * The SDK's log output. Nothing is written while enabled is false.
 */
public class Logger {
    public static boolean enabled = true;

    public static void info(String tag, String message) {
        log(tag, message, "I");
    }

    public static void debug(String tag, String message) {
        log(tag, message, "D");
    }

    public static void warn(String tag, String message) {
        log(tag, message, "W");
    }

    public static void log(String tag, String message) {
        log(tag, message, "I");
    }

    /**
     * level is "D", "I" or "W"; any other level is written as info.
     */
    public static void log(String tag, String message, String level) {
        if (!enabled) {
            return;
        }
        switch (level) {
            case "D":
                Log.d(tag, message);
                break;
            case "W":
                Log.w(tag, message);
                break;
            default:
                Log.i(tag, message);
        }
    }
}
