package com.krux.androidsdk.aggregator;

/**
 * Stand-in for the Krux SDK's segments callback (com.krux.androidsdk.aggregator.KruxSegments),
 * which no registry serves; the stand-in aggregator never calls it.
 */
public interface KruxSegments {
    void getSegments(String segments);
}
