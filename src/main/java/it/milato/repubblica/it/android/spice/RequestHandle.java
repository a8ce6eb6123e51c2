/*
 * Bundles a RoboSpice request with its result class, cache key and URL. The URL ties the handle to
 * the per-URL caching data that CachingManager keeps. Equality uses key, class and URL only, so
 * handles built around different request objects still compare equal when those three match.
 */
package it.milato.repubblica.it.android.spice;

import com.octo.android.robospice.request.SpiceRequest;

import org.jetbrains.annotations.NotNull;

/**
 * Holds info on the requests scheduled in RoboSpice
 * @param <RESULT> The result type of the request
 */
public class RequestHandle<RESULT> {

    @NotNull
    public final SpiceRequest<RESULT> request;

    @NotNull
    public final Class<RESULT> clazz;

    @NotNull
    public final Object cacheKey;

    @NotNull
    public final String urlString;

    /**
     * The cache key comes before the class here, unlike the field order.
     */
    public RequestHandle(@NotNull SpiceRequest<RESULT> request, @NotNull
                            Object cacheKey, @NotNull Class<RESULT> clazz, @NotNull String urlString) {

        this.request = request;
        this.clazz = clazz;
        this.cacheKey = cacheKey;
        this.urlString = urlString;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RequestHandle that = (RequestHandle) o;

        // The request object is left out of equality, so it must not decide which handle a map
        // lookup finds.
        return cacheKey.equals(that.cacheKey) && clazz.equals(that.clazz) && urlString.equals(that.urlString);
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals with the usual 31 multiplier, keeping equal
        // handles in the same hash bucket.
        int result = clazz.hashCode();
        result = 31 * result + cacheKey.hashCode();
        result = 31 * result + urlString.hashCode();
        return result;
    }
}
