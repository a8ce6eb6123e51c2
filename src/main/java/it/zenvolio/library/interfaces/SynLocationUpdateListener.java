/*
 * Receives new location fixes and a signal when a location timer runs out.
 */
package it.zenvolio.library.interfaces;

import android.location.Location;

public interface SynLocationUpdateListener {
    public void onNewLocation(Location location);
    public void onLocationTimerExpired();
}
