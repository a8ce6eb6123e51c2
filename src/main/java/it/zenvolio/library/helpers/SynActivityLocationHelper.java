/*
 * Wraps the Google Play services fused location provider for a SynBaseActivity and reports fixes
 * to a SynLocationUpdateListener. newInstance registers the helper as an activity proxy, so the
 * activity's onStart, onStop and onActivityResult calls reach it. A setup method must run before
 * onStart, because onStart only connects a client that setup has already built. In on-demand mode
 * the helper delivers one fix, using the cached location if there is one, and can stop waiting
 * after an optional timeout. In listeners mode it keeps requesting updates with the caller's
 * priority and intervals. The cached location, the one-time delivery flag and the timeout handler
 * are shared across the connection and location callbacks.
 */
package it.zenvolio.library.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import de.akquinet.android.androlog.Log;

import it.zenvolio.library.activities.SynBaseActivity;
import it.zenvolio.library.interfaces.SynActivityProxyInterface;
import it.zenvolio.library.interfaces.SynLocationUpdateListener;

public class SynActivityLocationHelper implements SynActivityProxyInterface, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Holds the most recent helper from newInstance. Each call replaces it.
     */
    private static SynActivityLocationHelper mInstance; //Singleton
    private SynBaseActivity mActivity;

    // Milliseconds per second
    private static final int MILLISECONDS_PER_SECOND = 1000;

    // The update interval
    public static final int UPDATE_INTERVAL_IN_SECONDS = 5;

    /**
     * This gives FASTEST_INTERVAL = 1000 × 1 = 1000 ms and UPDATE_INTERVAL = 1000 × 5 = 5000 ms.
     */
    private static final int FASTEST_INTERVAL_IN_SECONDS = 1;

    /**
     * Passed both to resolution intents and to error dialogs, so their results come back to
     * onActivityResult under this code.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 333;

    // Update frequency in milliseconds
    private static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;

    // The fastest update frequency, in milliseconds
    private static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;

    private LocationRequest mLocationRequest;

    private GoogleApiClient mGoogleClient;

    private SynLocationUpdateListener mUpdateListener;

    /**
     * Used only for the on-demand timeout. onStop and onLocationChanged clear all of its callbacks
     * by passing a null token.
     */
    private Handler mHandler = new Handler();

    /**
     * Last fix seen. getLastLocation keeps the previous value when the provider returns null.
     */
    private Location mLastKnownLocation;

    /**
     * Timeout in milliseconds handed to postDelayed. A value of 0 means no timer is armed.
     */
    private int mTimerForLocation = 0;

    /**
     * In on-demand mode, stops a cached fix found at connect time from being delivered again on a
     * later reconnect. It is cleared after the first delivery, a fresh fix or a timeout.
     */
    private boolean firstLaunch = true;

    private boolean onDemandMode = true;

    /**
     * Shows a prebuilt Dialog through the fragment manager. onCreateDialog returns whatever
     * setDialog stored, so setDialog must come before show.
     */
    public static class ErrorDialogFragment extends DialogFragment {

        private Dialog mDialog = null;

        public ErrorDialogFragment() {
        }

        public void setDialog(Dialog dialog) {
            mDialog = dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return mDialog;
        }
    }

    /**
     * Each call builds a new helper and adds it to the activity's proxies, so calling it twice
     * leaves two registered helpers.
     */
    public static SynActivityLocationHelper newInstance(SynBaseActivity activity) {
        mInstance = new SynActivityLocationHelper(activity);
        mInstance.mActivity.addProxy(mInstance);
        return mInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Private, so instances come only from newInstance, which also registers them.
     */
    private SynActivityLocationHelper(SynBaseActivity activity) {
        this.mActivity = activity;
    }

    public void setupLocationOnDemandMode(SynLocationUpdateListener updateListener) {
        initLocationOnDemandMode(updateListener);
    }

    /**
     * For example, timerForLocation = 10000 makes the helper call onLocationTimerExpired if no fix
     * arrives within ten seconds of connecting without a cached location.
     */
    public void setupLocationOnDemandMode(SynLocationUpdateListener updateListener, int timerForLocation) {
        mTimerForLocation = timerForLocation;
        initLocationOnDemandMode(updateListener);
    }

    /**
     * The client is built only when Play services is available. Otherwise mGoogleClient keeps its
     * earlier value, null on first use, and onStart has nothing to connect.
     */
    private void initLocationOnDemandMode(SynLocationUpdateListener updateListener) {
        onDemandMode = true;
        mUpdateListener = updateListener;
        if (servicesConnected()) {
            mGoogleClient = new GoogleApiClient.Builder(mActivity).addApi(LocationServices.API)
                    .addConnectionCallbacks(this).addOnConnectionFailedListener(this)
                    .build();
        }
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
    }

    /**
     * accuracy is a LocationRequest priority constant. Setting the timer to 0 means this mode
     * never times out.
     */
    public void setupLocationListenersMode(SynLocationUpdateListener updateListener, int accuracy, long interval, long fastestInterval) {
        mTimerForLocation = 0;
        onDemandMode = false;
        mUpdateListener = updateListener;
        if (servicesConnected()) {
            mGoogleClient = new GoogleApiClient.Builder(mActivity).addApi(LocationServices.API)
                    .addConnectionCallbacks(this).addOnConnectionFailedListener(this)
                    .build();
        }
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(accuracy);
        mLocationRequest.setInterval(interval);
        mLocationRequest.setFastestInterval(fastestInterval);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStart() {
        Log.d(this, "onStart");
        // Connects only a client built by a setup method, or by onActivityResult after a
        // resolution.
        if (mGoogleClient != null && !mGoogleClient.isConnected()) {
            mGoogleClient.connect();
        }
    }

    @Override
    public void onStop() {
        Log.d(this, "onStop");
        // Cancels any pending timeout so timerExpired cannot run after the activity stops.
        mHandler.removeCallbacksAndMessages(null);
        if (mGoogleClient != null && mGoogleClient.isConnected()) {
            // Updates are removed while the client is still connected, then it disconnects.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleClient, this);
            mGoogleClient.disconnect();
        }

    }

    /**
     * When connected, asks the provider for a fresh fix and caches it if it is non-null. Otherwise
     * it returns the cached value, which may be null.
     */
    public Location getLastLocation() {
        if (mGoogleClient != null && mGoogleClient.isConnected()) {
            Location tmpLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleClient);
            if (tmpLocation != null) {
                mLastKnownLocation = tmpLocation;
            }
        }
        return mLastKnownLocation;
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(this, "onConnected");

        // Overwrites the cache, even with null, so the mode branches below decide on the current
        // provider state.
        mLastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleClient);
        if (onDemandMode) {
            // With no cached fix, it requests updates and waits for the first one in
            // onLocationChanged, arming the timeout only when a non-zero timer was set.
            if (mLastKnownLocation == null) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleClient, mLocationRequest, this);

                if (mTimerForLocation != 0) {
                    Runnable timerTask = new Runnable() {

                        @Override
                        public void run() {
                            timerExpired();
                        }
                    };
                    mHandler.postDelayed(timerTask, mTimerForLocation);
                }
            } else {
                // Delivers the cached fix only once. A reconnect after onStop followed by onStart
                // does not report it again.
                if (firstLaunch) {
                    if (mUpdateListener != null) {
                        mUpdateListener.onNewLocation(mLastKnownLocation);
                    }
                    firstLaunch = false;
                }
            }
        } else {

            // Listeners mode always requests continuous updates and also reports the cached fix
            // right away when one exists.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleClient, mLocationRequest, this);

            if (mLastKnownLocation != null) {
                mUpdateListener.onNewLocation(mLastKnownLocation);
            }
        }
    }

    /**
     * Timeout path: it disconnects the client, blocks later delivery of a cached fix, and tells
     * the listener. A later onStart reconnects, because the client is no longer connected.
     */
    private void timerExpired() {
        mGoogleClient.disconnect();
        if (mGoogleClient != null && mGoogleClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleClient, this);
        }
        firstLaunch = false;
        mUpdateListener.onLocationTimerExpired();
    }

    /**
     * Null locations are ignored. In on-demand mode the first fix cancels the timeout and removes
     * updates, so the listener gets a single fix.
     */
    @Override
    public void onLocationChanged(Location location) {

        mLastKnownLocation = location;

        if (mLastKnownLocation != null) {
            if (onDemandMode) {
                if (mTimerForLocation != 0) {
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                    }
                }

                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleClient, this);
                firstLaunch = false;
            }
            mUpdateListener.onNewLocation(mLastKnownLocation);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        Log.d("onConnectionFailed error: " + connectionResult);

        // Launches the resolution activity. Its outcome returns through onActivityResult with
        // CONNECTION_FAILURE_RESOLUTION_REQUEST.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(mActivity, CONNECTION_FAILURE_RESOLUTION_REQUEST);

            } catch (IntentSender.SendIntentException e) {
                Log.e(this, "onConnectionFailed: ", e);
            }
        } else {

            // With no resolution, shows the Play services error dialog for the error code when one
            // is returned.
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), mActivity, CONNECTION_FAILURE_RESOLUTION_REQUEST);

            if (errorDialog != null) {

                ErrorDialogFragment errorFragment = new ErrorDialogFragment();

                errorFragment.setDialog(errorDialog);

                errorFragment.show(mActivity.getFragmentManager(), "Location Updates");
            }
        }
    }

    /**
     * Acts only on RESULT_OK for the resolution request code. It builds a client if setup skipped
     * it, then connects. mLocationRequest is already set because both setup methods always create
     * it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Decide what to do based on the original request code
        switch (requestCode) {

            case CONNECTION_FAILURE_RESOLUTION_REQUEST:
            /*
             * If the result code is Activity.RESULT_OK, try
			 * to connect again
			 */
                switch (resultCode) {
                    case Activity.RESULT_OK:

                    /*
                     * Try the request again
			         */
                        if (mGoogleClient == null) {
                            mGoogleClient = new GoogleApiClient.Builder(mActivity).addApi(LocationServices.API)
                                    .addConnectionCallbacks(this).addOnConnectionFailedListener(this)
                                    .build();
                        }
                        mGoogleClient.connect();
                        break;
                }
        }
    }

    /**
     * Returns true only on SUCCESS. Otherwise it shows the Play services error dialog when one is
     * available and returns false, so the setup methods skip building the client.
     */
    private boolean servicesConnected() {

        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);

        if (ConnectionResult.SUCCESS == resultCode) {

            Log.d("Google Play services is available.");

            return true;
        } else {
            Log.e("Google Play services NOT available.");
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, mActivity, CONNECTION_FAILURE_RESOLUTION_REQUEST);

            if (errorDialog != null) {
                ErrorDialogFragment errorFragment = new ErrorDialogFragment();
                errorFragment.setDialog(errorDialog);
                errorFragment.show(mActivity.getFragmentManager(), "Location Updates");
            }

            return false;
        }
    }
}
