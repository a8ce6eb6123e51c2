package com.nielsen.app.sdk;

/**
 * Stand-in for the Nielsen App SDK listener (com.nielsen.app.sdk.IAppNotifier), which no
 * registry serves.
 */
public interface IAppNotifier {
    void onAppSdkEvent(long timestamp, int code, String description);
}
