package com.google.android.gms.location;

/**
 * Stand-in for the Play services location request (com.google.android.gms.location,
 * play-services-location), which no registry serves in a version that fits beside
 * play-services-ads 8.4.0. The device has no location service to read it; each setter returns
 * the request.
 */
public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }
}
