package reactbridge;

import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for React Native's native maps (libreactnativejni cannot load on the JVM): Arguments
 * hands out Java-only maps. robolectric.properties applies it to every test.
 */
@Implements(Arguments.class)
public class ShadowArguments {

    @Implementation
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    @Implementation
    public static WritableMap fromBundle(Bundle bundle) {
        WritableMap map = new JavaOnlyMap();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value == null) {
                map.putNull(key);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else {
                // Booleans, doubles and nested bundles become strings here; React Native keeps
                // their types.
                map.putString(key, String.valueOf(value));
            }
        }
        return map;
    }
}
