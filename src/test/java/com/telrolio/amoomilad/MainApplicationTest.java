/*
 * Starts the app under MainApplication and calls its React Native host's protected getPackages by
 * reflection. It collects the native module names of every RalterelPackage in that list and
 * expects exactly one, RalterelModule. It then drives MainActivity through its setup lifecycle,
 * checks that it reached RESUMED, and prints what it found.
 */
package com.telrolio.amoomilad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.lifecycle.Lifecycle;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import ir.ralterel.najvasdk.reactnativeplugin.RalterelPackage;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app starts under its Application, whose React host lists RalterelPackage. */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void appStartsWithRalterelModuleAndMainActivityResumes() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        ReactNativeHost host = ((MainApplication) application).getReactNativeHost();
        // getPackages is a protected method declared on ReactNativeHost, so it is looked up there
        // and opened with setAccessible; invoke still dispatches to MainApplication's override.
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        List<String> modules = new ArrayList<>();
        for (Object reactPackage : (List<?>) getPackages.invoke(host)) {
            if (reactPackage instanceof RalterelPackage) {
                for (NativeModule module : ((ReactPackage) reactPackage)
                        .createNativeModules(new ReactApplicationContext(application))) {
                    modules.add(module.getName());
                }
            }
        }
        // With no RalterelPackage in the list, modules stays empty and this fails; two such
        // packages would list the name twice and fail too.
        assertEquals(List.of("RalterelModule"), modules);

        // A device always sets it; SoLoader needs it when the React host starts.
        application.getApplicationInfo().nativeLibraryDir = application.getCacheDir().getPath();
        // Robolectric's setup() runs create, start, postCreate, resume and visible in that order,
        // so the activity should end at RESUMED.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(controller.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED));
        System.out.println("MainApplication started; RalterelPackage gives " + modules
                + "; MainActivity " + controller.get().getLifecycle().getCurrentState());
    }
}
