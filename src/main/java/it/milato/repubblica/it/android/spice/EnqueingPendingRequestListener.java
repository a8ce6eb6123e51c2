/*
 * Adds a SpiceManager to the handle-holding listener, so that when no pending request is found the
 * handle's request is started with this listener attached. CacheValidatingPendingRequestListener
 * replaces this step with a cache-aware call.
 */
package it.milato.repubblica.it.android.spice;

import com.octo.android.robospice.SpiceManager;

import org.jetbrains.annotations.NotNull;

public abstract class EnqueingPendingRequestListener<RESULT> extends EmptyPendingRequestListener<RESULT> {
    @NotNull
    private final SpiceManager spiceManager;

    public EnqueingPendingRequestListener(@NotNull SpiceManager spiceManager, @NotNull RequestHandle<RESULT> requestHandle) {
        super(requestHandle);
        this.spiceManager = spiceManager;
    }

    @Override
    public void onRequestNotFound() {
        final RequestHandle<RESULT> requestHandle = getRequestHandle();
        // The request runs under its cache key with -1L as cache expiry, and this same listener
        // receives the result.
        spiceManager.execute(requestHandle.request, requestHandle.cacheKey, -1L, this);
    }

    @NotNull
    public SpiceManager getSpiceManager() {
        return spiceManager;
    }
}
