package it.milato.repubblica.it.android.activities.FirstLevelResolvers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.RepubblicaBaseDrawerActivity;
import it.milato.repubblica.it.android.activities.RepubblicaFirstLevelDrawerActivity;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.WebTrekkUtils;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.config.Container;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.home.Feed;
import it.milato.repubblica.it.android.spice.requests.ArticleMapFotogalleryRequest;
import it.milato.repubblica.it.android.spice.requests.FeedRequest;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Realizza l'enqueue delle richieste necessarie e gestisce i risultati per la sezione Fotogalleria
 */
public class FotogalleryDataRetriever extends BaseDataRetriever {

    public static final String INTENT_EXTRA_SERVICE_KEY            = "fotogallery.serviceUniqueKey";
    public static final String INTENT_EXTRA_PREVIOUS_SERVICE_KEY   = "fotogallery.previousServiceKey";

    /**
     * Both keys come from the launching intent and may be null; with neither set, getService()
     * returns null and no fotogallery request is queued.
     */
    @Nullable private String mServiceUniqueKey;
    @Nullable private String mPreviousServiceUniqueKey;

    FotogalleryDataRetriever(Context context, Activity activity, DataRetrieverListenerInterface listener,
                             SpiceManager mSpiceManager, SpiceManager mSpiceManagerUncached, Bundle bundle) {
        super(context, activity, listener, mSpiceManager, mSpiceManagerUncached, bundle);

        optionMenu = R.menu.menu_vaschetta;

        mServiceUniqueKey = intent.getStringExtra(INTENT_EXTRA_SERVICE_KEY);
        mPreviousServiceUniqueKey = intent.getStringExtra(INTENT_EXTRA_PREVIOUS_SERVICE_KEY);
    }

    /**
     * Recupera il Service per la fotogallery, che identifica la richiesta da fare.
     */
    @Nullable
    @Override
    public Service getService() {
        Service service = null;
        // Before the container has loaded there is nothing to look the key up in, so this returns
        // null.
        if (mContainer != null) {
            // The previous key wins over the current one, so the service used for title and
            // tracking can differ from the one used to build the feed request.
            if (mPreviousServiceUniqueKey != null) {
                service = Functions.getServiceByUniqueKey(mContainer, mPreviousServiceUniqueKey);
            } else if (mServiceUniqueKey != null) {
                service = Functions.getServiceByUniqueKey(mContainer, mServiceUniqueKey);
            }
        }

        return service;
    }

    /**
     * In this case we need to get the service using the serviceUniqueKey found in the intent (or
     * the previousUniqueKey). This service is then used to set the title (via
     * setCustomActionBarTitoloCentraleSezioniLeft()) and to track the section opening in webTrekk.
     */
    @Override
    public void onContainerRequestComplete(Container container) {
        // The super call runs first because the lookup below reads mContainer, not the container
        // argument.
        super.onContainerRequestComplete(container);

        Service service = null;
        if (mPreviousServiceUniqueKey != null) {
            service = Functions.getServiceByUniqueKey(mContainer, mPreviousServiceUniqueKey);
        } else if (mServiceUniqueKey != null) {
            service = Functions.getServiceByUniqueKey(mContainer, mServiceUniqueKey);
        }

        // Title and section tracking happen only when a service matches one of the keys; an
        // unknown key leaves the action bar title as it was.
        if (service != null) {
            ((RepubblicaBaseDrawerActivity)activity).setCustomActionBarTitoloCentraleSezioniLeft(service.section);
            ((RepubblicaBaseDrawerActivity)activity).setCustomActionBarTitoloCentraleSezioniLeft(service.section);
            ((RepubblicaFirstLevelDrawerActivity)activity).mRepubblicaAnalyticsSection = WebTrekkUtils.getSectionCode(getService());
            trackSectionOpenTask();
        }
    }

    /**
     * preparo la richiesta con i parametri per replaceMax e la aggiungo alle richieste da eseguire.
     * In questo caso uso il serviceUniqueKey per poter trovare facilmente il service da usare per
     * fare la seconda richiesta.
     */
    private void enqueFotogalleryRequest() {
        // The feed request always uses mServiceUniqueKey, never the previous key, so a null
        // current key queues nothing even when the previous key is set.
        if (mServiceUniqueKey != null) {
            RetrofitUrl retrofitUrl = Functions.getRetrofitUrlForKey(mContainer, mServiceUniqueKey);
            // The max placeholder falls back to 3 fotogalleries when the config leaves
            // numberOfFotogalleryInSection null.
            Map<String, String> mapParameters = Functions.getUrlMapReplacingMax(mContainer, mServiceUniqueKey,
                    mContainer.config.numberOfFotogalleryInSection  != null ? mContainer.config.numberOfFotogalleryInSection : 3);
            Service fotogalleryService = Functions.getServiceByUniqueKey(mContainer, mServiceUniqueKey);

            // Both the URL and the service must resolve; the service is kept so the second request
            // and the article list can use it.
            if (retrofitUrl != null && fotogalleryService != null) {
                // The cache key is the hash of URL and parameters, so a pending request with the
                // same URL and max joins this listener instead of starting again; if nothing is
                // pending, onRequestNotFound starts it.
                mSpiceManager.addListenerIfPending(Feed.class, Functions.generateUrlHashCode(retrofitUrl, mapParameters),
                        new FotogalleryRequestListener(fotogalleryService, retrofitUrl, mapParameters));
            }
        }
    }

    @Override
    public void enqueArticlesRequests(Container container, SpiceManager mSpiceManager, SpiceManager mSpiceManagerUncached) {
        super.enqueArticlesRequests(container, mSpiceManager, mSpiceManagerUncached);

        enqueFotogalleryRequest();
    }

    @NotNull
    @Override
    public List<Homepage> getArticleOrder() {
        return Constants.ORDER_FOR_FOTOGALLERY_LIST_ACTIVITY;
    }

    /**
     * ArticleMapFotogalleryRequestListener.
     *
     * Listener che ascolta lo stato di avanzamento della seconda richiesta, ossia quella per
     * ottenere la lista delle fotogallery dal feed.
     *
     * @see FotogalleryRequestListener
     */
    public class ArticleMapFotogalleryRequestListener implements PendingRequestListener<ArticleMap> {

        /**
         * The feed returned by the first request, passed to the second request.
         */
        @NotNull private final Feed mFeed;
        @NotNull private final Service mService;

        public ArticleMapFotogalleryRequestListener(@NotNull Feed feed, @NotNull final Service service) {
            this.mService = service;
            this.mFeed = feed;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
            listener.hideLoading();
        }

        @Override
        public void onRequestSuccess(@Nullable ArticleMap articleMap) {
            if (articleMap != null) {
                // The articles are marked ready before they are added to the list.
                listener.setArticlesAreReady();
                listener.addArticlesAndLoadListWithAdv(articleMap.map, mService);
            } else {
                Log.e(this, "The request returned a null object");
                Toast.makeText(context, R.string.error_cantdownload_feed, Toast.LENGTH_SHORT).show();
                listener.hideLoading();
            }
        }

        /**
         * Usa un ArticleMapFotogalleryRequest che usa il service corrispondente.
         */
        @Override
        public void onRequestNotFound() {
            // The request is executed uncached with a cache duration of -1 and keyed on the
            // service hash, the same key that addListenerIfPending looks for in
            // FotogalleryRequestListener.
            ArticleMapFotogalleryRequest request = new ArticleMapFotogalleryRequest(mService, mFeed, false);
            mSpiceManagerUncached.execute(request, mService.hashCode(),
                    -1L, new ArticleMapFotogalleryRequestListener(mFeed, mService));
        }
    }

    /**
     * FotogalleryRequestListener.
     *
     * Prima richiesta per recuperare i dati dal feed.
     *
     * @see ArticleMapFotogalleryRequestListener
     */
    public class FotogalleryRequestListener implements PendingRequestListener<Feed> {
        /**
         * Carries everything onRequestNotFound needs to rebuild the same feed request under the
         * same cache key.
         */
        private final Service mFotogalleryService;
        private final RetrofitUrl mRetrofitUrl ;
        private final Map<String, String> mMapParameters;

        public FotogalleryRequestListener(Service fotogalleryService, RetrofitUrl retrofitUrl, Map<String, String> mapParameters) {
            this.mFotogalleryService = fotogalleryService;
            this.mRetrofitUrl = retrofitUrl ;
            this.mMapParameters = mapParameters;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request failed.", spiceException);
            listener.hideLoading();
        }

        @Override
        public void onRequestSuccess(@Nullable Feed feed) {
            if (feed != null) {
                // The second step looks for a pending ArticleMap under the service hash; when none
                // is found, onRequestNotFound on the new listener starts the request.
                mSpiceManagerUncached.addListenerIfPending(ArticleMap.class,
                    mFotogalleryService.hashCode(),
                    new ArticleMapFotogalleryRequestListener(feed, mFotogalleryService));
            } else {
                Log.e(this, "Feed (FotogalleryListActivity) was null.");
                Toast.makeText(context, R.string.error_cantdownload_feed, Toast.LENGTH_SHORT).show();
                // Loading is hidden here and for a null map; a failure in either step only logs.
                listener.hideLoading();
            }
        }

        @Override
        public void onRequestNotFound() {
            FeedRequest feedRequest = new FeedRequest(mRetrofitUrl, mMapParameters);
            // The same hash as in enqueFotogalleryRequest, so later callers can attach to this
            // request while it is pending.
            mSpiceManager.execute(feedRequest, Functions.generateUrlHashCode(mRetrofitUrl, mMapParameters),
                    -1L, new FotogalleryRequestListener(mFotogalleryService, mRetrofitUrl, mMapParameters));
        }
    }
}
