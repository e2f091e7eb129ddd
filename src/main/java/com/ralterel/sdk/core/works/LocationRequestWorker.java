package com.ralterel.sdk.core.works;

import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;

import app.core.StorageUtils;
import app.device.config.ApiEndpoint;
import app.device.config.Logger;
import app.location.LocationApiWrapper;

/**
 * The periodic location report: posts the last location that LocationApiWrapper keeps, with the
 * SDK's metadata, to the location endpoint. With no location nothing is sent.
 */
public class LocationRequestWorker extends Worker {

    public LocationRequestWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        LocationApiWrapper wrapper = LocationApiWrapper.instance;
        Location location = wrapper == null ? null : wrapper.getLastLocation(getApplicationContext());
        if (location == null) {
            Logger.info("LocationRequestWorker", "no location to send");
            return Result.success();
        }
        HashMap<String, String> params = StorageUtils.getMetaData();
        params.put("latitude", String.valueOf(location.getLatitude()));
        params.put("longitude", String.valueOf(location.getLongitude()));
        try {
            FormRequestWorker.send(ApiEndpoint.LOCATION.url, 1, params, Collections.<String, String>emptyMap());
            return Result.success();
        } catch (IOException e) {
            Logger.warn("LocationRequestWorker", "sending the location failed: " + e.getMessage());
            return Result.retry();
        }
    }
}
