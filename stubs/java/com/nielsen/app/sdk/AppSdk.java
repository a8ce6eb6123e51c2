package com.nielsen.app.sdk;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for the Nielsen App SDK (com.nielsen.app.sdk.AppSdk), which no registry serves. It is
 * always valid, has no identifiers, and meters nothing.
 */
public class AppSdk {

    public AppSdk(Context context, JSONObject config, IAppNotifier notifier) {
    }

    public static String getMeterVersion() {
        return "";
    }

    public boolean isValid() {
        return true;
    }

    public String getNielsenId() {
        return "";
    }

    public String getDeviceId() {
        return "";
    }

    public String userOptOutURLString() {
        return "";
    }

    public void loadMetadata(JSONObject metadata) {
    }

    public void play(JSONObject channelInfo) {
    }

    public void setPlayheadPosition(long position) {
    }

    public void stop() {
    }

    public void end() {
    }
}
