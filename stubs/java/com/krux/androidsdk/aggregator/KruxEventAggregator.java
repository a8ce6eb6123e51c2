package com.krux.androidsdk.aggregator;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the Krux SDK (com.krux.androidsdk.aggregator.KruxEventAggregator), which no
 * registry serves. Page views are accepted and sent nowhere; no segments ever arrive.
 */
public class KruxEventAggregator {

    public static void initialize(Context context, String configId, KruxSegments segments, boolean debug) {
    }

    public static void trackPageView(String pageName, Bundle pageAttributes, Bundle userAttributes) {
    }
}
