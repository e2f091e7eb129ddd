package reactbridge;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for React Native's JS runtime, which cannot load on the JVM: a ReactApplicationContext
 * whose CatalystInstance hands out JS modules that record each call made to them, such as the
 * events emitted to JS, in {@link #calls}.
 */
public class JsBridge {

    /** Each call to a JS module: the method name, then its arguments. */
    public final List<List<Object>> calls = Collections.synchronizedList(new ArrayList<>());
    public final ReactApplicationContext context;

    public JsBridge(Context application, Activity currentActivity) {
        context = new ReactApplicationContext(application);
        context.initializeWithInstance(proxy(CatalystInstance.class));
        if (currentActivity != null) {
            context.onHostResume(currentActivity);
        }
    }

    /** The events emitted to JS under name, each as its data. */
    public List<Object> emitted(String name) {
        List<Object> found = new ArrayList<>();
        synchronized (calls) {
            for (List<Object> call : calls) {
                if (call.get(0).equals("emit") && call.get(1).equals(name)) {
                    found.add(call.get(2));
                }
            }
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private <T> T proxy(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            if (type == CatalystInstance.class) {
                if (method.getName().equals("getJSModule")) {
                    return proxy((Class<?>) args[0]);
                }
                if (method.getName().equals("getReactQueueConfiguration")) {
                    // This proxy's methods return null, unlike React Native, where the queue
                    // configuration hands out real queue threads.
                    return proxy(ReactQueueConfiguration.class);
                }
            } else if (type != ReactQueueConfiguration.class) {
                List<Object> call = new ArrayList<>();
                call.add(method.getName());
                if (args != null) {
                    Collections.addAll(call, args);
                }
                calls.add(call);
            }
            Class<?> returns = method.getReturnType();
            return returns == boolean.class ? Boolean.FALSE : returns.isPrimitive() && returns != void.class ? 0 : null;
        });
    }
}
