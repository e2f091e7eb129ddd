package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.device.ads.AdInfo;
import playservices.AdvertisingIdService;
import testsupport.Sdk;

/** The advertising info over the identifier service's binder. */
@RunWith(RobolectricTestRunner.class)
public class AdvertisingInfoTest {

    @Test
    public void readsTheIdAndFlagFromAWorkerThreadOnly() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(application.getPackageManager()).installPackage(store);
        Intent start = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(start,
                new ComponentName("com.google.android.gms", "AdvertisingIdService"),
                new AdvertisingIdService("ad-id-10", true));

        assertThrows(IllegalStateException.class, () -> StorageUtils.getAdvertisingInfo(application));

        ExecutorService worker = Executors.newSingleThreadExecutor();
        Future<AdInfo> info = worker.submit(() -> StorageUtils.getAdvertisingInfo(application));
        Sdk.await(info::isDone);
        worker.shutdown();
        assertEquals("ad-id-10", info.get().id);
        assertTrue(info.get().limitAdTracking);
    }
}
