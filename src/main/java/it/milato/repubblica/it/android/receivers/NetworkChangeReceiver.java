/*
 * Stores the current connectivity status, as computed by Functions.getConnectivityStatus, in the
 * private "COON_PREF" preferences under the key "connectivity" each time the broadcast arrives, so
 * other code can read the last known state.
 */
package it.milato.repubblica.it.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import it.milato.repubblica.it.android.core.Functions;

/**
 * Receiver utilizzato per ricevere il messaggio del cambio di connessione.
 */
public class NetworkChangeReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        int status = Functions.getConnectivityStatus(context);

        SharedPreferences prefs = context.getSharedPreferences("COON_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt("connectivity", status);
        // commit writes synchronously before onReceive returns, so the value is stored by the time
        // the broadcast handling ends.
        prefsEditor.commit();
    }
}
