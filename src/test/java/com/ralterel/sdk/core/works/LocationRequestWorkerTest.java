/*
 * Checks the scheduled location report from end to end. In the first test, fine-location
 * permission is granted and a GPS fix is planted as Robolectric's last-known location. A
 * LocationControllerImpl refresh, driven by Sdk.await, must then post that fix's coordinates to
 * the local server's /location/ path. In the second test, without the permission, the worker run
 * directly still succeeds and posts nothing. The WithPushServer rule resets the SDK statics and
 * starts a fresh server before each test, so each test begins with an empty request log.
 */
package com.ralterel.sdk.core.works;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import androidx.work.ListenableWorker;
import androidx.work.testing.TestListenableWorkerBuilder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.location.LocationApiWrapper;
import app.location.LocationControllerImpl;
import testsupport.Sdk;

/** The scheduled location report. */
@RunWith(RobolectricTestRunner.class)
public class LocationRequestWorkerTest {

    private Application application;

    @Rule
    public final Sdk.WithPushServer push = new Sdk.WithPushServer();

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
    }

    @Test
    public void scheduledWorkSendsTheLastLocation() throws Exception {
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.7);
        fix.setLongitude(51.4);
        fix.setTime(System.currentTimeMillis());
        shadowOf(application.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Creates the LocationApiWrapper singleton for this Application, since the rule's
        // Sdk.reset cleared it before the test.
        LocationApiWrapper.getInstance(application);

        new LocationControllerImpl(application).refresh();

        // Polls for up to 15 seconds, idling the main looper and marking constraints met on
        // enqueued ralterel.workmanager works, until a /location/ request has been recorded.
        Sdk.await(() -> !push.server.received("/location/").isEmpty());
        // Recorded fields are decoded form or query strings, so latitude 35.7 is compared as the
        // text "35.7".
        assertEquals("35.7", push.server.received("/location/").get(0).get("latitude"));
        assertEquals("51.4", push.server.received("/location/").get(0).get("longitude"));
    }

    @Test
    public void withoutPermissionNothingIsSent() throws Exception {
        LocationApiWrapper.getInstance(application);

        // Builds and starts the worker directly instead of scheduling it, so the result checked is
        // the worker's own.
        ListenableWorker.Result result = TestListenableWorkerBuilder.from(application, LocationRequestWorker.class)
                .build().startWork().get();

        assertEquals(ListenableWorker.Result.success(), result);
        // Checked as soon as startWork's future completes; nothing had reached /location/ by then.
        assertTrue(push.server.received("/location/").isEmpty());
    }
}
