/*
 * Sets the shadow ConnectivityManager's active network, broadcasts CONNECTIVITY_ACTION, runs the
 * main looper, and reads the int the receiver stored under "connectivity" in the COON_PREF
 * preferences. One test walks no network, Wi-Fi and mobile in turn, each change overwriting the
 * value before.
 */
package it.milato.repubblica.it.android.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import it.milato.repubblica.it.android.core.RepubblicaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The system's connectivity broadcast, fired at the manifest's receiver as the network changes. */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    /**
     * Returns -1 when nothing was stored, so a receiver that never wrote fails the comparisons
     * below.
     */
    private int storedAfterChangeTo(NetworkInfo network) {
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts go out on the main looper; idling runs the receiver before the preferences
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        return app.getSharedPreferences("COON_PREF", Context.MODE_PRIVATE).getInt("connectivity", -1);
    }

    @Test
    public void eachConnectivityChangeIsRecorded() {
        // A null active network must be recorded as not connected.
        assertEquals(RepubblicaApplication.TYPE_NOT_CONNECTED, storedAfterChangeTo(null));
        assertEquals(RepubblicaApplication.TYPE_WIFI, storedAfterChangeTo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
        assertEquals(RepubblicaApplication.TYPE_MOBILE, storedAfterChangeTo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED)));
    }
}
