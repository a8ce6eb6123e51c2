package com.google.android.gms.gcm;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

/**
 * Stand-in for Google Cloud Messaging (com.google.android.gms.gcm.GoogleCloudMessaging,
 * play-services-gcm), which no registry serves beside play-services-ads 8.4.0. Registration
 * always succeeds; the token is made from the sender ids and is known to no push server.
 */
public class GoogleCloudMessaging {

    private static GoogleCloudMessaging sInstance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging();
        }
        return sInstance;
    }

    public String register(String... senderIds) throws IOException {
        return "registration:" + TextUtils.join(",", senderIds);
    }

    public void unregister() throws IOException {
    }
}
