package com.nielsen.app.sdk;

import android.content.Context;

/**
 * Stand-in for the Nielsen App SDK foreground/background reporter
 * (com.nielsen.app.sdk.AppLaunchMeasurementManager), which no registry serves. Reports go nowhere.
 */
public class AppLaunchMeasurementManager {

    public static void appInForeground(Context context) {
    }

    public static void appInBackground(Context context) {
    }
}
