package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics SDK (com.crashlytics.android.Crashlytics), which no registry
 * serves. Crash keys are accepted and kept nowhere.
 */
public class Crashlytics {

    public static void setString(String key, String value) {
    }
}
