/*
 * Schedules a recurring background location report through WorkManager. refresh enqueues a unique
 * periodic LocationRequestWorker job that runs only while a network connection exists.
 * onSubscribed calls refresh when the client configuration has location enabled, and run calls it
 * when the object is started as a thread.
 */
package app.location;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.ralterel.sdk.RalterelClient;
import com.ralterel.sdk.core.works.LocationRequestWorker;

import java.util.concurrent.TimeUnit;

import app.device.config.Logger;

public class LocationControllerImpl extends Thread implements LocationController {

    public final Context context;
    public LocationControllerImpl(Context context) {
        this.context = context;
    }

    @Override
    public void refresh() {
        Logger.info("LocationControllerImpl", "setLocationRequest: location initialized");
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        // Runs every 12 hours, kept if already scheduled
        final PeriodicWorkRequest locationWorkRequest = new PeriodicWorkRequest.Builder(LocationRequestWorker.class, 12 * 60, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .addTag("ralterel.workmanager")
                .addTag("LocationRequestWorker").build();
        // The unique name combined with KEEP means repeated refresh calls leave a single job in
        // place and do not restart its 720-minute period.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("locationWorker", ExistingPeriodicWorkPolicy.KEEP, locationWorkRequest);
    }

    /**
     * A subscribed device reports its location when the app enabled location; refresh keeps an
     * already scheduled report.
     */
    @Override
    public void onSubscribed() {
        // A null configuration skips scheduling, the same as a configuration with location
        // disabled.
        if (RalterelClient.configuration != null && RalterelClient.configuration.isLocationEnabled()) {
            refresh();
        }
    }

    @Override
    public void run() {
        refresh();
    }
}
