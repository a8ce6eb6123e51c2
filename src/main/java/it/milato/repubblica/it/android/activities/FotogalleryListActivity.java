/*
 * Shows the photo galleries of one service from the loaded container, fetched through two chained
 * requests. enqueArticlesRequests calls enqueFotogalleryRequest, which attaches a
 * FotogalleryRequestListener to any pending feed request keyed by the URL hash. If none is
 * pending, onRequestNotFound starts the cached feed request. A successful feed then drives the
 * same attach-or-execute pattern on the uncached manager to build an ArticleMap keyed by the
 * service hash, and its entries go to addArticlesAndLoadListWithAdv. Every failure or null result
 * hides the loading indicator, and most of them also show a toast.
 */
package it.milato.repubblica.it.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Toast;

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
import it.milato.repubblica.it.android.spice.requests.ArticleMapFotogalleryRequest;
import it.milato.repubblica.it.android.spice.requests.FeedRequest;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FotogalleryListActivity extends RepubblicaBaseDrawerActivity {

    //Inbound intent keys
    static public final String INTENT_EXTRA_SERVICE_KEY =               "fotogallery.serviceUniqueKey";
    /**
     * Both keys are read in onCreate; the previous-service key is only a fallback for the
     * action-bar title when the service key is absent.
     */
    static public final String INTENT_EXTRA_PREVIOUS_SERVICE_KEY =      "fotogallery.previousServiceKey";

    //Request UI parameter
    @Nullable
    private String mServiceUniqueKey;
    @Nullable
    private String mPreviousServiceUniqueKey;

    /**
     * Runs once the container is available. It resolves the title service from the current key,
     * falling back to the previous one. The analytics section comes from getService, which uses
     * only the current key. The section opening is recorded last.
     */
    @Override
    protected void onContainerRequestComplete() {
        Service service = null;
        // Set before trackSectionOpen runs at the end of this method.
        source = WebTrekkUtils.Source.DIGITALE;
        if(mServiceUniqueKey != null) {
            service = Functions.getServiceByUniqueKey(mContainer, mServiceUniqueKey);
        } else if (mPreviousServiceUniqueKey != null) {
            service = Functions.getServiceByUniqueKey(mContainer, mPreviousServiceUniqueKey);
        }
        Service currentService = this.getService();
        if (currentService != null) mRepubblicaAnalyticsSection = currentService.getTrackingId();
        // Without a resolved service the action-bar title is left as it was.
        if (service != null) setCustomActionBarTitoloCentraleSezioniLeft(service.section);
        trackSectionOpen();
    }

    @Override
    protected Service getService()
    {
        // Pulls the container from the application if it has not been set yet, so this works
        // before the container request completes; it returns null when the application has none
        // either.
        if(mContainer == null) {
            mContainer = RepubblicaApplication.getInstance().getContainer();
        }
        return (mContainer == null? null : Functions.getServiceByUniqueKey(mContainer, mServiceUniqueKey));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setCustomActionBarBackButton();
        // The indicator stays up until a listener below hides it on failure or hands the articles
        // over.
        showLoading();
        Intent intent = getIntent();
        // The extras are read after super.onCreate, so anything the base class runs from its
        // onCreate still sees both keys as null.
        mServiceUniqueKey = intent.getStringExtra(INTENT_EXTRA_SERVICE_KEY);
        mPreviousServiceUniqueKey = intent.getStringExtra(INTENT_EXTRA_PREVIOUS_SERVICE_KEY);
    }

    private void enqueFotogalleryRequest(){
        if (mServiceUniqueKey != null)
        {
            RetrofitUrl url = Functions.getRetrofitUrlForKey(mContainer, mServiceUniqueKey);
            // The max parameter is the config's numberOfFotogalleryInSection, or 3 when that is
            // unset. This map and the URL together make up the request's cache key.
            Map<String, String> mapParameters = Functions.getUrlMapReplacingMax(mContainer, mServiceUniqueKey,
                    (mContainer.config.numberOfFotogalleryInSection != null?
                         mContainer.config.numberOfFotogalleryInSection.intValue() : 3));
            Service fotogalleryService = Functions.getServiceByUniqueKey(mContainer, mServiceUniqueKey);
            // Both the URL and the service must resolve; otherwise no request or listener is
            // registered here.
            if (url != null && fotogalleryService != null) {
                // addListenerIfPending joins a feed request already in flight under the same key;
                // if there is none, Robospice calls the listener's onRequestNotFound, which starts
                // one.
                mSpiceManager.addListenerIfPending(Feed.class, Functions.generateUrlHashCode(url, mapParameters),
                        new FotogalleryRequestListener(fotogalleryService, url, mapParameters));
            }
        }
    }

    @Override
    protected void enqueArticlesRequests() {
        enqueFotogalleryRequest();
    }

    @NotNull
    @Override
    protected List<Homepage> getArticleOrder() {
        // A fixed constant, so the order does not depend on which service is shown.
        return Constants.ORDER_FOR_FOTOGALLERY_LIST_ACTIVITY;
    }

    /****************************************************  Requests and Listeners ************************************************************/

    public class FotogalleryRequestListener implements PendingRequestListener<Feed>
    {
        /**
         * Kept so that onRequestNotFound can rebuild the identical request and the success path
         * can key the article-map request by this service.
         */
        private final Service mFotogalleryService;
        private final RetrofitUrl mRetrofitUrl;
        private final Map<String, String> mMapParameters;

        public FotogalleryRequestListener(Service fotogalleryService, RetrofitUrl retrofitUrl, Map<String, String> mapParameters) {
            super();
            mFotogalleryService = fotogalleryService;
            mRetrofitUrl = retrofitUrl;
            mMapParameters = mapParameters;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request failed.", spiceException);
            Toast.makeText(FotogalleryListActivity.this, R.string.error_cantdownload_feed, Toast.LENGTH_SHORT).show();
            hideLoading();
        }

        @Override
        public void onRequestSuccess(@Nullable final Feed feed)
        {
            if(feed != null) {

                // Keyed by the service's hashCode, so a pending article-map request for the same
                // service is joined rather than duplicated.
                mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, mFotogalleryService.hashCode(),
                        new ArticleMapFotogalleryRequestListener(feed, mFotogalleryService));
            }else{
                Log.e(this,"Feed (FotogalleryListActivity) was null.");
                Toast.makeText(FotogalleryListActivity.this, R.string.error_cantdownload_feed, Toast.LENGTH_SHORT).show();
                hideLoading();
            }
        }

        @Override
        public void onRequestNotFound() {
            // Uses the same URL-hash key that enqueFotogalleryRequest looked up, so later lookups
            // find this request while it runs; a fresh listener handles its outcome.
            FeedRequest request = new FeedRequest(mRetrofitUrl, mMapParameters);
            mSpiceManager.execute(request, Functions.generateUrlHashCode(mRetrofitUrl, mMapParameters),
                    -1L,
                    new FotogalleryRequestListener(mFotogalleryService, mRetrofitUrl, mMapParameters));
        }
    }

    /**
     * Second stage: turns an already downloaded feed into the ArticleMap that fills the list.
     */
    public class ArticleMapFotogalleryRequestListener implements PendingRequestListener<ArticleMap>
    {
        @NotNull
        private final Service mService;
        @NotNull
        private final Feed mFeed;

        public ArticleMapFotogalleryRequestListener(@NotNull Feed feed, @NotNull Service service) {
            super();
            mService = service;
            mFeed = feed;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
            hideLoading();
        }

        @Override
        public void onRequestSuccess (@Nullable final ArticleMap articleMap)
        {
            if(articleMap != null){
                setArticlesAreReady();
                addArticlesAndLoadListWithAdv(articleMap.map, mService);
            }else{
                Log.e(this,"The request returned a null object");
                Toast.makeText(FotogalleryListActivity.this, R.string.error_cantdownload_feed, Toast.LENGTH_SHORT).show();
                hideLoading();
            }
        }

        @Override
        public void onRequestNotFound() {
            // Builds the map from the stored feed, with Boolean.FALSE as the third argument, and
            // runs it on the uncached manager under the service hash key the lookup used.
            ArticleMapFotogalleryRequest mostReadArticleRequest = new ArticleMapFotogalleryRequest(mService, mFeed, Boolean.FALSE);
            mSpiceManagerUncached.execute(mostReadArticleRequest, mService.hashCode(), -1L,
                    new ArticleMapFotogalleryRequestListener(mFeed, mService));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_vaschetta first, then lets the base class handle the same menu and supply
        // the return value.
        this.getMenuInflater().inflate(R.menu.menu_vaschetta, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
