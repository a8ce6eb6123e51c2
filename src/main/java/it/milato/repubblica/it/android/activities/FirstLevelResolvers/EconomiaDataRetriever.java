/*
 * Adds stock-index polling to the economia vaschetta retriever. Once the container arrives, two
 * services are looked up by unique key. enqueOtherAsyncRequests then starts a RepeatingHandler
 * that re-runs an uncached indici request. Each response is searched for an index whose id
 * contains "FTSEMIB"; that index is kept in mTickerIndex, and the ticker article-map request is
 * joined or started, with its map going to the listener. onResume and onPause start and stop the
 * polling. If enqueOtherAsyncRequests runs before onContainerRequestComplete, the services are
 * still null and no polling is set up.
 */
package it.milato.repubblica.it.android.activities.FirstLevelResolvers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.models.Indice;
import it.milato.repubblica.it.android.models.IndiciResponse;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.config.Container;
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

public class EconomiaDataRetriever extends BaseVaschettaDataRetriever {
    /**
     * Index picked from the indici responses; it stays null until an id containing "FTSEMIB" is
     * seen, and a later response without a match keeps the earlier value.
     */
    @Nullable
    protected Indice mTickerIndex;
    /**
     * Resolved in onContainerRequestComplete; null when the container has no such key, which makes
     * enqueTitoliRequest log and return.
     */
    @Nullable
    protected Service mIndiciService;
    /**
     * Handed to both the indici request and the ticker request; neither runs while it is null.
     */
    @Nullable
    protected Service mFinanzaService;
    /**
     * Created only when the indici feed URL parses, so onResume and onPause skip it while it is
     * null.
     */
    @Nullable
    private RepeatingHandler<IndiciResponse> mIndiciHandler;



    EconomiaDataRetriever(Context context, Activity activity, DataRetrieverListenerInterface fragment, SpiceManager spiceManager, SpiceManager spiceManagerUncached, Bundle arguments) {
        super(context, activity, fragment, spiceManager, spiceManagerUncached, arguments);
    }

    /**
     * {@inheritDoc}
     * <p>
     * Also looks up the indici and finanza services.
     * @param container the {@link Container}
     */
    @Override
    public void onContainerRequestComplete(Container container) {
        // Runs first because the lookups below read mContainer.
        super.onContainerRequestComplete(container);
        mIndiciService = Functions.getServiceByUniqueKey(mContainer, "economia_indici");
        mFinanzaService = Functions.getServiceByUniqueKey(mContainer, "economia_finanza");
    }





    @Override
    public void enqueOtherAsyncRequests() {
        super.enqueOtherAsyncRequests();
        enqueTitoliRequest();
    }

    @NotNull
    @Override
    public List<Homepage> getArticleOrder() {
        return Constants.ORDER_FOR_ECONOMIA_VASCHETTA_ACTIVITY;
    }



    /**
     * Starts a repeating {@link IndiciRequest}; its listener then calls {@link #enqueArticleMapTickerRequest()}
     */
    private void enqueTitoliRequest() {
        // The indici service supplies the feed URL and the finanza service is handed to the
        // request, so all three values must be present.
        if (mIndiciService == null || mIndiciService.sectionFeedUrl == null || mFinanzaService == null) {
            Log.w(this, "Services are null.");
            return;
        }
        // parseFrom can return null, and in that case nothing is scheduled.
        final RetrofitUrl retrofitUrl = RetrofitUrl.parseFrom(mIndiciService.sectionFeedUrl);

        // Check that we actually have a RetrofitUrl
        if (retrofitUrl != null) {
            // The parameter map is empty, so the indici URL is used as it is.
            final RequestHandle<IndiciResponse> titoliRequestHandle = Functions.fromRetrofitUrl(
                    new IndiciRequest(mFinanzaService, retrofitUrl), IndiciResponse.class, retrofitUrl, Collections.<String, String>emptyMap());

            final IndiciRequestListener titoliRequestListener = new IndiciRequestListener(titoliRequestHandle);

            // The handler gets the listener and the interval 20000L; starting it begins the
            // polling.
            mIndiciHandler = new RepeatingHandler<>(titoliRequestListener, 20000L);
            mIndiciHandler.start();
        }
    }

    /**
     * It executes an {@link ArticleMapTickerRequest}
     */
    private void enqueArticleMapTickerRequest() {
        // Runs after every indici response, but only does anything once a ticker index has been
        // found. The fixed key lets addListenerIfPending join a ticker request already in flight;
        // when none is pending, RoboSpice calls onRequestNotFound, which starts one.
        if (mTickerIndex == null || mFinanzaService == null) {
            Log.w(this, "Economia_Ticker Index is null.");
            return;
        }
        // Call the listener if the request is already working
        mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, "model.articleMap.economia.ticker",
                new ArticleMapTickerRequestListener(mFinanzaService, mTickerIndex));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes polling only if it was set up.
        if (mIndiciHandler != null) mIndiciHandler.start();
    }

    @Override
    public void onPause() {
        if (mIndiciHandler != null) mIndiciHandler.stop();
        super.onPause();
    }


    /**
     * RequestListener for {@link ArticleMapTickerRequest}
     */
    public class ArticleMapTickerRequestListener implements PendingRequestListener<ArticleMap> {
        /**
         * Both values are kept so onRequestNotFound can build the request itself.
         */
        @NotNull
        private final Service mFinanzaService;
        @NotNull
        private final Indice mIndice;

        public ArticleMapTickerRequestListener(@NotNull Service FinanzaService,
                                               @NotNull Indice indice) {
            mFinanzaService = FinanzaService;
            mIndice = indice;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Hides the loading state before logging, unlike the null-result branch below, which
            // only logs.
            listener.hideLoading();
            Log.e(this, getClass().getSimpleName() + ": request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable final ArticleMap articleMap) {
            if (articleMap != null) {
                listener.addArticlesAndLoadList(articleMap.map);
            } else {
                Log.e(this, getClass().getSimpleName() + ": returned a null object");
            }
        }

        @Override
        public void onRequestNotFound() {
            ArticleMapTickerRequest articleMapTickerRequest = new ArticleMapTickerRequest(mFinanzaService, mIndice);
            // Uses the same key as enqueArticleMapTickerRequest, so later polls join this request
            // while it runs; this listener receives the result.
            mSpiceManagerUncached.execute(articleMapTickerRequest, "model.articleMap.economia.ticker", -1L, this);
        }
    }



    /**
     * Handles each indici response produced by the polling; the base class gets the uncached
     * manager and the request handle.
     */
    public class IndiciRequestListener extends EnqueingPendingRequestListener<IndiciResponse> {

        public IndiciRequestListener(@NotNull RequestHandle<IndiciResponse> requestHandle) {
            super(EconomiaDataRetriever.this.mSpiceManagerUncached, requestHandle);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, getClass().getSimpleName() + ": request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable final IndiciResponse indiciResponse) {
            // Scans in list order and keeps the first id that contains the text, so "FTSEMIB"
            // itself or any longer id that holds it matches; null ids are skipped.
            if (indiciResponse != null) {
                Log.v(this, "Returned: " + indiciResponse.getIndiceList().toString());
                for (Indice i : indiciResponse.getIndiceList()) {
                    Log.v(this, "Indice: " + i.id);
                    if (i.id != null && i.id.contains("FTSEMIB")) {
                        Log.v(this, "--> Found!");
                        mTickerIndex = i;
                        break;
                    }
                }
                // Called even when this response had no match; it then uses the earlier index, or
                // returns early if none has been found yet.
                enqueArticleMapTickerRequest();
            } else {
                Log.e(this, getClass().getSimpleName() + ": returned a null object");
            }
        }
    }

}
