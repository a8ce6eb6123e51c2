package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for the Play services location listener (com.google.android.gms.location,
 * play-services-location), which no registry serves in a version that fits beside
 * play-services-ads 8.4.0.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
