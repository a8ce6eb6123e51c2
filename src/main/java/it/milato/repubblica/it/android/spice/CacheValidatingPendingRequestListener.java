/*
 * Listens for a RoboSpice request whose cache expiry follows the freshness that CachingManager
 * last recorded for the same handle. The constructor registers the handle with the caching
 * manager, so the HTTP client starts tracking that URL's validators and freshness. A failure whose
 * cause is an HTTP 304 is turned into a success by reading the result back from the RoboSpice
 * cache. Subclasses get results only through the two WithValidation methods, because the RoboSpice
 * callbacks here are final.
 */
package it.milato.repubblica.it.android.spice;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.CacheLoadingException;
import com.octo.android.robospice.persistence.exception.SpiceException;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.spice.connection.CachingManager;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit.RetrofitError;

public abstract class CacheValidatingPendingRequestListener<RESULT> extends EnqueingPendingRequestListener<RESULT> {
    @NotNull
    protected final CachingManager mCachingManager;
    /**
     * Set by any failure other than a 304. It then forces the -1 expiry branch in
     * onRequestNotFound.
     */
    private boolean lastWasFailure;

    public CacheValidatingPendingRequestListener(@NotNull SpiceManager spiceManager,
                                                 @NotNull CachingManager cachingManager, @NotNull RequestHandle<RESULT> requestHandle) {
        super(spiceManager, requestHandle);
        mCachingManager = cachingManager;
        // Without this registration, CachingOkClient.execute finds no entry for the URL and never
        // records freshness or validators for it.
        mCachingManager.addRequestHandle(requestHandle);
    }

    @Override
    public final void onRequestNotFound() {
        final RequestHandle<RESULT> requestHandle = getRequestHandle();
        final SpiceManager spiceManager = getSpiceManager();
        // Example: a stored freshness of 60 gives an expiry of 60000 ms. A handle with no response
        // yet reports -1, which passes the check below and gives 1000 * -1 = -1000 ms.
        final long cacheDurationInSeconds = mCachingManager.getLastFreshnessInSeconds(requestHandle);
        Log.i("Executing " + requestHandle.urlString + " with RoboSpice cache expiry " + cacheDurationInSeconds + " (s)");
        // After a failure, or with a freshness of 0 (which RoboSpice takes as "always from cache"),
        // -1 is passed as expiry instead of the last freshness, so the next call does not rely on
        // the normal expiry. Once set, lastWasFailure is never cleared in this class.
        if (!lastWasFailure && cacheDurationInSeconds != 0) {
            spiceManager.getFromCacheAndLoadFromNetworkIfExpired(requestHandle.request, requestHandle.cacheKey,
                1000 * cacheDurationInSeconds, this);
        } else {
            spiceManager.getFromCacheAndLoadFromNetworkIfExpired(requestHandle.request, requestHandle.cacheKey, -1, this);
        }
    }

    @Override
    public final void onRequestFailure(SpiceException spiceException) {
        if (spiceException.getCause() instanceof RetrofitError) {
            RetrofitError err = (RetrofitError) spiceException.getCause();
            // 304 Not Modified: serve the cached result
            if (err.getKind() != RetrofitError.Kind.NETWORK && err.getResponse() != null && err.getResponse().getStatus() == 304) {
                @Nullable final RESULT result = loadFromCache(getSpiceManager(), getRequestHandle());
                // The result is null if the cache read failed, so the success handler must accept
                // null.
                onRequestSuccessWithValidation(result);
            } else {
                lastWasFailure = true;
                onRequestFailureWithValidation(spiceException);
            }
        } else {
            lastWasFailure = true;
            onRequestFailureWithValidation(spiceException);
        }
    }

    @Override
    public final void onRequestSuccess(@Nullable RESULT result) {
        onRequestSuccessWithValidation(result);
    }

    public abstract void onRequestFailureWithValidation(SpiceException spiceException);

    public abstract void onRequestSuccessWithValidation(@Nullable RESULT result);

    @Nullable
    RESULT loadFromCache(@NotNull SpiceManager theSpiceManager, @NotNull RequestHandle<RESULT> theRequestHandle) {
        @Nullable RESULT result = null;
        try {
            Future<RESULT> dataFromCache = theSpiceManager.
                getDataFromCache(theRequestHandle.clazz, theRequestHandle.cacheKey);
            result = dataFromCache.get();
        } catch (CacheLoadingException err) {
            Log.w("Cache loading failed", err);
        } catch (InterruptedException err) {
            Log.w("Future interrupted error", err);
        } catch (ExecutionException err) {
            Log.w("Future execution error", err);
        }
        return result;
    }
}
