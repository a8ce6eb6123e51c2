/*
 * Adds a live market index to the section screen. Once the container is loaded, the indices and
 * finance services are looked up by unique key, and the extra async step starts polling the
 * indices feed every 20 seconds. Each successful poll looks for the first index whose id contains
 * FTSEMIB, keeps it in mTickerIndex, and then asks for the ticker article map. That request either
 * joins one pending under a fixed key or starts one with the finance service and the index.
 * Polling stops in onPause and restarts in onResume, and ticker articles are added without ads.
 */
package it.milato.repubblica.it.android.activities;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.models.Indice;
import it.milato.repubblica.it.android.models.IndiciResponse;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.spice.EnqueingPendingRequestListener;
import it.milato.repubblica.it.android.spice.RepeatingHandler;
import it.milato.repubblica.it.android.spice.RequestHandle;
import it.milato.repubblica.it.android.spice.requests.ArticleMapTickerRequest;
import it.milato.repubblica.it.android.spice.requests.IndiciRequest;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VaschettaEconomiaActivity extends VaschettaActivity {
    /**
     * Null when the container has no such key; enqueTitoliRequest then logs a warning and starts
     * no polling.
     */
    @Nullable
    protected Service mFinanzaService;

    @Nullable
    protected Service mIndiciService;

    /**
     * Only overwritten when a poll finds a match, so a poll that finds nothing keeps the index
     * from an earlier poll.
     */
    @Nullable
    protected Indice mTickerIndex;

    /**
     * Stays null until enqueTitoliRequest builds a request, so the lifecycle hooks skip it until
     * then.
     */
    @Nullable
    private RepeatingHandler<IndiciResponse> mIndiciHandler;

    @Override
    protected void onContainerRequestComplete() {
        super.onContainerRequestComplete();
        // enqueTitoliRequest reads both fields, so polling only starts if these lookups have run
        // before it.
        mIndiciService = Functions.getServiceByUniqueKey(mContainer, "economia_indici");
        mFinanzaService = Functions.getServiceByUniqueKey(mContainer, "economia_finanza");
    }

    @Override
    protected void enqueOtherAsyncRequests() {
        super.enqueOtherAsyncRequests();
        enqueTitoliRequest();
    }

    @Override
    @NotNull
    protected List<Homepage> getArticleOrder() {
        return Constants.ORDER_FOR_ECONOMIA_VASCHETTA_ACTIVITY;
    }

    private void enqueTitoliRequest() {
        // The indices service also needs a feed URL, because that URL is parsed into the request
        // URL below; a missing piece only logs a warning.
        if (mIndiciService == null || mIndiciService.sectionFeedUrl == null || mFinanzaService == null) {
            Log.w(this, "Services are null.");
        } else {
            RetrofitUrl retrofitUrl = RetrofitUrl.parseFrom(mIndiciService.sectionFeedUrl);
            // If the URL cannot be parsed, mIndiciHandler stays null, no polling starts and
            // nothing is logged.
            if (retrofitUrl != null) {
                // The handle bundles the request with its response class, its URL and an empty
                // parameter map; the listener gets it together with the uncached manager.
                RequestHandle<IndiciResponse> requestHandle = Functions.fromRetrofitUrl(new IndiciRequest(mFinanzaService, retrofitUrl), IndiciResponse.class, retrofitUrl, Collections.emptyMap());
                IndiciRequestListener listener = new IndiciRequestListener(requestHandle);
                // polls the indices every 20 seconds
                mIndiciHandler = new RepeatingHandler<>(listener, 20000L);
                mIndiciHandler.start();
            }
        }
    }

    private void enqueArticleMapTickerRequest() {
        if (mTickerIndex == null || mFinanzaService == null) {
            Log.w(this, "Economia_Ticker Index is null.");
        } else {
            // This runs after every successful poll. A listener joins a ticker request that is
            // still pending under this key; otherwise onRequestNotFound below starts one.
            mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, "model.articleMap.economia.ticker", new ArticleMapTickerRequestListener(mFinanzaService, mTickerIndex));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts polling again when the screen returns to the front.
        if (mIndiciHandler != null) mIndiciHandler.start();
    }

    @Override
    public void onPause() {
        // Stopped on pause, in step with the start in onResume, so polling only runs while the
        // screen is in front.
        if (mIndiciHandler != null) mIndiciHandler.stop();
        super.onPause();
    }

    public class IndiciRequestListener extends EnqueingPendingRequestListener<IndiciResponse> {
        public IndiciRequestListener(@NotNull RequestHandle<IndiciResponse> requestHandle) {
            super(mSpiceManagerUncached, requestHandle);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failed poll is only logged and leaves mTickerIndex unchanged.
            Log.e(this, getClass().getSimpleName() + ": request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable IndiciResponse indiciResponse) {
            if (indiciResponse != null) {
                Log.v(this, "Returned: " + indiciResponse.getIndiceList().toString());
                for (Indice i : indiciResponse.getIndiceList()) {
                    Log.v(this, "Indice: " + i.id);
                    // The first id that contains FTSEMIB wins and null ids are skipped; for ids
                    // [null, "SPX", "FTSEMIB.X"] the third is chosen.
                    if (i.id != null && i.id.contains("FTSEMIB")) {
                        Log.v(this, "--> Found!");
                        mTickerIndex = i;
                        break;
                    }
                }
                // Called even when no match was found; it then uses an index kept from an earlier
                // poll, or logs a warning if there is none.
                enqueArticleMapTickerRequest();
            } else {
                Log.e(this, getClass().getSimpleName() + ": returned a null object");
            }
        }
    }

    public class ArticleMapTickerRequestListener implements PendingRequestListener<ArticleMap> {
        /**
         * Shadows the activity field of the same name and keeps the service captured when this
         * listener was built.
         */
        @NotNull
        private final Service mFinanzaService;

        @NotNull
        private final Indice mIndice;

        public ArticleMapTickerRequestListener(@NotNull Service finanzaService, @NotNull Indice indice) {
            mFinanzaService = finanzaService;
            mIndice = indice;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            hideLoading();
            Log.e(this, getClass().getSimpleName() + ": request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable final ArticleMap articleMap) {
            if (articleMap != null) {
                // Ticker articles are added with the plain loader, without the ad variant.
                addArticlesAndLoadList(articleMap.map);
            } else {
                Log.e(this, getClass().getSimpleName() + ": returned a null object");
            }
        }

        @Override
        public void onRequestNotFound() {
            ArticleMapTickerRequest articleMapRequest = new ArticleMapTickerRequest(mFinanzaService, mIndice);
            // Passing this returns the ticker result to this same listener.
            mSpiceManagerUncached.execute(articleMapRequest, "model.articleMap.economia.ticker", -1L, this);
        }
    }
}
