package com.webtrekk.android.tracking;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the Webtrekk tracking SDK (com.webtrekk.android.tracking.Webtrekk), which no
 * registry serves. Sessions and actions are accepted and sent nowhere.
 */
public class Webtrekk {

    public static void setContext(Context context) {
    }

    public static void activityStart(Activity activity) {
    }

    public static void activityStop(Activity activity) {
    }

    public static void trackAction(String pageName, String actionId, Map<String, String> parameters) {
    }
}
