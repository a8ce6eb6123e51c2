package com.google.ads.conversiontracking;

import android.content.Context;

/**
 * Stand-in for the AdWords conversion tracking SDK
 * (com.google.ads.conversiontracking.AdWordsConversionReporter), which no registry serves.
 * Conversions are accepted and sent nowhere.
 */
public class AdWordsConversionReporter {

    public static void reportWithConversionId(Context context, String conversionId, String label,
            String value, boolean isRepeatable) {
    }
}
