package reactbridge;

import com.facebook.react.bridge.ReactBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for loading React Native's JNI library, which the JVM cannot load: the bridge's classes
 * can then be loaded (their native methods do nothing under Robolectric).
 */
@Implements(ReactBridge.class)
public class ShadowReactBridge {

    @Implementation
    public static void staticInit() {
    }
}
