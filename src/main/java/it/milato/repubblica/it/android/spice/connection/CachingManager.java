/*
 * Gives read access to the caching metadata kept for each request: the last freshness lifetime,
 * whether the last response was fresh, and the Last-Modified and ETag values. Each query exists in
 * two forms, one taking a RequestHandle and one taking a URL string. CachingOkClient implements
 * it, and CacheValidatingPendingRequestListener registers handles and reads the freshness from it.
 */
package it.milato.repubblica.it.android.spice.connection;

import it.milato.repubblica.it.android.spice.RequestHandle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CachingManager {

    /**
     * Registers a request so that later responses for its URL are tracked.
     */
    void addRequestHandle(@NotNull RequestHandle requestHandle);

    @NotNull
    Long getLastFreshnessInSeconds(@NotNull RequestHandle requestHandle);

    @NotNull
    Long getLastFreshnessInSeconds(@NotNull String urlString);

    @NotNull
    Boolean getLastWasFresh(@NotNull RequestHandle requestHandle);

    @NotNull
    Boolean getLastWasFresh(@NotNull String urlString);

    @Nullable
    String getLastModified(@NotNull RequestHandle requestHandle);

    @Nullable
    String getLastModified(@NotNull String urlString);

    @Nullable
    String getETag(@NotNull RequestHandle requestHandle);

    @Nullable
    String getETag(@NotNull String urlString);

}
