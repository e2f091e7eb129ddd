/*
 * Keeps one shared copy of the device's latest location. On construction it fills the cache with
 * the newer of the GPS and network last-known fixes. It then registers itself with LocationManager
 * for updates, from GPS when fine permission is held and otherwise from the network provider. Each
 * later fix arrives through onLocationChanged and replaces the cached value. getLastLocation hands
 * that value out only while a location permission is still granted, and getInstance builds the
 * single object lazily, so the context of the first call decides the setup.
 */
package app.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import app.core.StorageUtils;
import app.common.text.util.TextBuilder;
import app.device.config.Logger;

import com.google.android.gms.common.internal.Preconditions;

import java.math.BigDecimal;

/**
 * Wraps the {@link LocationManager} API and keeps the most recent geolocation
 */
public class LocationApiWrapper implements LocationListener {
    /**
     * Latest known fix, written by the constructor and by onLocationChanged; it stays null until
     * one of them supplies a location.
     */
    public Location lastLocation;
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    public static volatile LocationApiWrapper instance = null;

    public enum LocationProvider {
        /**
         * Network based location provider.
         */
        NETWORK("network"),

        /**
         * Satellite based location provider.
         */
        GPS("gps");

        /**
         * Holds the same strings LocationManager uses for its providers, "network" and "gps", so
         * it can be passed straight to getLastKnownLocation.
         */
        public final String providerName;

        /**
         * Constructs a new provider instance with the associated locationProvider
         * name for lookup by the Android OS APIs.
         * @param locationProvider name to use when looking up the provider
         */
        LocationProvider(String locationProvider) {
            this.providerName = locationProvider;
        }

        /**
         * Checks whether the location permission needed by the given provider
         * is granted for the current app.
         * @return true if the permission is granted
         */
        public static boolean isPermissionGranted(LocationProvider locationProvider, Context context) {
            // NETWORK accepts either fine or coarse permission, while GPS needs fine; an app
            // holding only coarse permission gets true for NETWORK and false for GPS.
            switch (locationProvider) {
                case NETWORK:
                    return StorageUtils.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION") || StorageUtils.hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION");
                case GPS:
                    return StorageUtils.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION");
                default:
                    return false;
            }
        }

        @Override
        public String toString() {
            return providerName;
        }
    }

    public LocationApiWrapper(Context context) {
        LocationPrecision precision = LocationPrecision.NORMAL;
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(precision);
        lastLocation = null;
        if(precision != LocationPrecision.DISABLED) {
            Location lastLocation =
                    getLocationFromProvider(context, LocationProvider.GPS);
            Location lastNetworkLocation =
                    getLocationFromProvider(context, LocationProvider.NETWORK);

            // Picks the fresher fix by Location time: with GPS at time 5000 and network at 3000
            // the GPS fix is kept; on equal times, or when the GPS fix is null, the network fix
            // wins; when both are null the cache stays null.
            if(lastLocation != null || lastNetworkLocation != null) {
                if(lastLocation != null) {
                    if (lastNetworkLocation == null ||
                            lastLocation.getTime() > lastNetworkLocation.getTime()) {
                        lastLocation = lastLocation;
                    } else {
                        lastLocation = lastNetworkLocation;
                    }
                } else {
                    lastLocation = lastNetworkLocation;
                }
            }

            if (precision == LocationPrecision.TRUNCATED
                    && lastLocation != null) {
                lastLocation.setLatitude(BigDecimal.valueOf(lastLocation.getLatitude())
                                .setScale(0, BigDecimal.ROUND_HALF_DOWN).doubleValue());
                lastLocation.setLongitude(BigDecimal.valueOf(lastLocation.getLongitude())
                                .setScale(0, BigDecimal.ROUND_HALF_DOWN).doubleValue());
            }

            // Copies the chosen fix into the field; the local variable of the same name hides the
            // field in the lines above.
            this.lastLocation = lastLocation;
        }

        // Only one provider is registered, GPS when fine permission is held, else network when
        // coarse is held; updates go to onLocationChanged at most every 1000 ms and only after at
        // least 100 m of movement.
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        // Register to get a lat/lon if possible
        if(LocationProvider.isPermissionGranted(LocationProvider.GPS, context)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    1000, 100, this);
        } else if(LocationProvider.isPermissionGranted(LocationProvider.NETWORK, context)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    1000, 100, this);
        } else {
            Logger.info("LocationApiWrapper", "GPS or Network permission does not granted");
        }
    }

    /**
     * The first call constructs the instance under the class lock; later calls skip the lock,
     * return the same object and ignore their context.
     */
    public static LocationApiWrapper getInstance (Context context) {
        if (instance == null) {
            synchronized (LocationApiWrapper.class) {
                if (instance == null) {
                    instance = new LocationApiWrapper(context);
                }
            }
        }
        return instance;
    }

    /**
     * The permission check runs on every call, so revoking permission makes this return null even
     * though the cached fix is still held.
     */
    public Location getLastLocation(Context context) {
        if(LocationProvider.isPermissionGranted(LocationProvider.GPS, context) ||
                LocationProvider.isPermissionGranted(LocationProvider.NETWORK, context)) {
            return this.lastLocation;
        } else {
            Logger.info("LocationApiWrapper", "GPS or Network permission does not granted");
            return null;
        }

    }

    /**
     * This is the main listener for the {@link LocationManager}, will be
     * called as soon as a subscribed location provider retrieves a new lat/lon
      * @param location the new location
     */
    @Override
    public void onLocationChanged(Location location) {
        // Replaces the cache with no accuracy or time comparison, so the most recent callback
        // always wins.
        this.lastLocation = location;
    }

    /**
     * The provider callbacks only log; enabling or disabling a provider leaves both the cached fix
     * and the registration unchanged.
     */
    @Override
    public void onProviderDisabled(String provider) {
        Logger.info("LocationApiWrapper", "Location provide disabled");

    }

    @Override
    public void onProviderEnabled(String provider) {
        Logger.debug("LocationApiWrapper", "Location provider enabled");

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Logger.info("LocationApiWrapper", "Location status changed, " + status);

    }
    /**
     * Attempts to retrieve the last stored location from the location provider
     * specified (if available).
     *
     * @param context the context to access location permissions for
     * @param locationProvider the provider to use to retrieve the location
     * @return the last known location or null
     * @see LocationManager#getLastKnownLocation(String)
     */
    public static Location getLocationFromProvider(Context context, LocationProvider locationProvider) {
        // Returns null when the provider's permission is missing or any exception is thrown;
        // getLastKnownLocation can also return null when the provider has no stored fix.
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(locationProvider);
        Location lastLocation = null;
        if (LocationProvider.isPermissionGranted(locationProvider, context)) {
            LocationManager locationManager =
                    (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

            try {
                lastLocation = locationManager.getLastKnownLocation(locationProvider.providerName);
            } catch (SecurityException ex) {
                Logger.info("LocationApiWrapper", TextBuilder.of("Failed to retrieve location from ")
                        .append(locationProvider.providerName).append(" provider: access appears to be disabled.").toString());
            } catch (IllegalArgumentException ex) {
                // LocationManager throws IllegalArgumentException for a provider the device lacks;
                // the failure is logged and null is returned.
                Logger.info("LocationApiWrapper", TextBuilder.of("Failed to retrieve location: device has no ")
                        .append(locationProvider.providerName).append(" location provider.").toString());
            } catch (NullPointerException ex) {
                Logger.info("LocationApiWrapper", TextBuilder.of("Failed to retrieve location: device has no ")
                        .append(locationProvider.providerName).append(" location provider.").toString());
            } catch (Exception e) {
                String message = e.getMessage() != null ? e.getMessage() : "";
                Logger.info("LocationApiWrapper", TextBuilder.of("Unknown error occurred when getLocationFromProvider, ")
                        .append(message).toString());

            }
        } else {
            Logger.info("LocationApiWrapper", "GPS or Network permission does not granted");
        }


        return lastLocation;
    }


}
