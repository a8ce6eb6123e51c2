/*
 * Keeps a push-disabled flag in the default shared preferences. Disabling writes the key, enabling
 * removes it, and the check tests only whether the key exists.
 */
package it.milato.repubblica.it.android.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class NotificationManagerUtils {

    private static final String PUSH_DISABLED_KEY = "PUSHENABLED";

    public static void setNotificationDisabled(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate check already sees the key.
        prefs.edit().putBoolean(PUSH_DISABLED_KEY, true).apply();

    }

    public static boolean checkIfNotificationIsDisabled(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // contains ignores the stored boolean, so a key saved as false would still read as
        // disabled.
        return prefs.contains(PUSH_DISABLED_KEY);
    }

    public static void setNotificationEnabled(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        prefs.edit().remove(PUSH_DISABLED_KEY).apply();

    }

}
