/*
 * Shows the Repubblica Plus section by loading the feeds of five fixed services and turning each
 * feed into an ArticleMap. When the base drawer activity asks for articles, it looks through the
 * container's services for the five keys. For each one with a feed URL that parses, it attaches a
 * feed listener on the cached spice manager. When a feed arrives, a second listener on the
 * uncached manager receives the ArticleMap, starting that conversion itself when nothing is
 * pending. Every map that arrives is added to the list, the first also marks the articles ready,
 * and failures and null results hide the loading indicator.
 */
package it.milato.repubblica.it.android.activities;

import android.os.Bundle;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.core.WebTrekkUtils;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.home.Feed;
import it.milato.repubblica.it.android.spice.CacheValidatingPendingRequestListener;
import it.milato.repubblica.it.android.spice.RequestHandle;
import it.milato.repubblica.it.android.spice.requests.ArticleMapRepubblicaPlusRequest;
import it.milato.repubblica.it.android.spice.requests.RepubblicaPlusRequest;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepubblicaPlusActivity extends RepubblicaBaseDrawerActivity {

    /**
     * Shared by every article-map listener of this activity, so setArticlesAreReady runs once, on
     * the first non-null map, however many of the five services answer.
     */
    Boolean mIsFirsrTime = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets vaschettaRplusflag to true on the activity's own intent, then stores that same
        // intent back with setIntent.
        this.getIntent().putExtra("vaschettaRplusflag", true);
        this.setIntent(getIntent());
        setCustomActionBarBackButton(R.drawable.ic_r_box_logo);
        // The loader stays up until a map arrives or a failure or null result calls hideLoading.
        showLoading();
    }

    @NotNull
    @Override
    protected List<Homepage> getArticleOrder() {
        return Constants.ORDER_FOR_REPUBBLICAPLUS_ACTIVITY;
    }

    @Override
    protected void onContainerRequestComplete() {
        // This override sets the Plus logo and tracks the opening without calling the superclass
        // version.
        setCustomActionBarLogoCentraleSezioniLeft(R.drawable.ic_la_repubblica_plus_box_logo);
        trackSectionOpen();
    }

    @Override
    protected void trackSectionOpen() {
        // Reports the opening with the CARTACEO source, where the TV list uses DIGITALE.
        WebTrekkUtils.trackAction(this,
                WebTrekkUtils.getAperturaSezione(this, WebTrekkUtils.Source.CARTACEO, mRepubblicaAnalyticsSection),
                WebTrekkUtils.getParametersWitnCK10AsLogged(this, mRepubblicaAnalyticsSender));
    }

    @Override
    protected void enqueArticlesRequests() {
        enqueRepubblicaPlusFeed();
    }

    /***
     * Enqueues the feed requests for the Repubblica Plus services
     */
    private void enqueRepubblicaPlusFeed() {
        Collection<Service> services = mContainer.getServices();
        for (Service service : services) {
            // Only these five keys are loaded, compared ignoring case, so a key such as
            // REPUBBLICA_PLUS_D still matches; any other service is skipped.
            if (service.uniqueKey.equalsIgnoreCase("repubblica_plus_la_rep")
                    || service.uniqueKey.equalsIgnoreCase("repubblica_plus_ven")
                    || service.uniqueKey.equalsIgnoreCase("repubblica_plus_rsera")
                    || service.uniqueKey.equalsIgnoreCase("repubblica_plus_d")
                    || service.uniqueKey.equalsIgnoreCase("repubblica_plus_aef")) {

                // A service with no feed URL, or one RetrofitUrl cannot parse, is skipped without
                // hiding the loader, so if none of the five qualify nothing here ends the loading
                // state.
                if (service.sectionFeedUrl != null) {
                    RetrofitUrl retrofitUrl = RetrofitUrl.parseFrom(service.sectionFeedUrl);
                    if (retrofitUrl != null) {
                        RepubblicaPlusRequest repubblicaPlusRequest = new RepubblicaPlusRequest(retrofitUrl);
                        RequestHandle<Feed> requestHandle = Functions.fromRetrofitUrl(repubblicaPlusRequest, Feed.class, retrofitUrl, Collections.<String,String>emptyMap());
                        RepubblicaPlusRequestListener listener = new RepubblicaPlusRequestListener(requestHandle, service);
                        // addListenerIfPending joins a request already running under the handle's
                        // cache key; if none is pending, RoboSpice calls the listener's
                        // onRequestNotFound instead.
                        mSpiceManager.addListenerIfPending(Feed.class, requestHandle.cacheKey, listener);
                    }

                }
            }
        }
    }


    @Override
    public boolean isPremium() {
        return true;
    }

    /**
     * Receives the ArticleMap built from one service's feed, keeping the feed and service so it
     * can start that conversion itself when none is pending.
     */
    public class ArticleMapRequestForRepubblicaPlusListener implements PendingRequestListener<ArticleMap> {

        @NotNull
        private final Feed listenerFeed;

        @NotNull
        private final Service listenerService;

        public ArticleMapRequestForRepubblicaPlusListener(@NotNull Feed feed,
                                                          @NotNull Service service) {
            listenerFeed = feed;
            listenerService = service;
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            hideLoading();
            Log.e(this, "Request Error.", e);
        }

        @Override
        public void onRequestSuccess(@Nullable final ArticleMap articleMap) {

            if (articleMap != null) {

                Log.i("RepubblicaPlusActivity", "R Plus - arrivati articoli per " + articleMap.map.keySet().toString());

                if (mIsFirsrTime) {
                    setArticlesAreReady();
                    mIsFirsrTime = false;
                }
                // Runs for every non-null map, so each service adds its own articles as its map
                // arrives.
                addArticlesAndLoadList(articleMap.map);
            } else {
                Log.e(this, "The request returned a null object");
                hideLoading();
            }
        }

        @Override
        public void onRequestNotFound() {
            // The new request runs on the uncached manager without a cache key, and a fresh
            // listener of the same kind receives its result; the final false is passed through as
            // given.
            final ArticleMapRepubblicaPlusRequest request = new ArticleMapRepubblicaPlusRequest(listenerFeed, listenerService, false);
            mSpiceManagerUncached.execute(request, new ArticleMapRequestForRepubblicaPlusListener(listenerFeed, listenerService));
        }
    }

    /**
     * Service data request listener
     * Define what to do with the data downloaded from the service
     */
    public class RepubblicaPlusRequestListener extends CacheValidatingPendingRequestListener<Feed> {

        @NotNull
        private final Service listenerService;

        /**
         * Initializes the request listener
         *
         * @param requestHandle the handled request
         */
        public RepubblicaPlusRequestListener(@NotNull RequestHandle<Feed> requestHandle, @NotNull Service service) {
            // The base class receives the cached manager, the application's caching HTTP client
            // and the feed request handle.
            super(mSpiceManager, RepubblicaApplication.cachingOkClient, requestHandle);
            listenerService = service;
        }

        @Override
        public void onRequestFailureWithValidation(final SpiceException spiceException) {
            hideLoading();
            Log.e(this, "Request failed.", spiceException);
        }

        @Override
        public void onRequestSuccessWithValidation(@Nullable final Feed repubblicaPlusFeed) {

            if (repubblicaPlusFeed != null) {
                // All five services use this one fixed key when attaching their article-map
                // listener.
                mSpiceManagerUncached.addListenerIfPending(ArticleMap.class,
                        "model.articleMap.repubblicaPlus",
                        new ArticleMapRequestForRepubblicaPlusListener(repubblicaPlusFeed, listenerService));
            } else {
                // A null feed ends loading without any article-map step.
                hideLoading();
            }
        }

    }
}
