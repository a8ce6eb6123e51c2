/*
 * Adds local-edition sport articles to the vaschetta retriever through a two-stage chain for each
 * sport key. For each key derived from mService, a feed request runs on the cached manager under a
 * hash of its URL and parameters. When the feed arrives, it is converted to an article map on the
 * uncached manager under a key built from the service hash, and the map goes to the listener. Each
 * key is handled on its own, so the listener may receive several maps, in whatever order they
 * complete.
 */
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
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.comment.CommentMap;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.home.Feed;
import it.milato.repubblica.it.android.models.share.ShareMap;
import it.milato.repubblica.it.android.spice.requests.ArticleMapEdizioniLocaliSportRequest;
import it.milato.repubblica.it.android.spice.requests.FeedRequest;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EdizioniLocaliDataRetriever extends BaseVaschettaDataRetriever {


    EdizioniLocaliDataRetriever(Context context, Activity activity, DataRetrieverListenerInterface fragment, SpiceManager spiceManager, SpiceManager spiceManagerUncached, Bundle arguments) {
        super(context, activity, fragment, spiceManager, spiceManagerUncached, arguments);
    }

    @Override
    public void enqueOtherAsyncRequests() {
        super.enqueOtherAsyncRequests();
        enqueSportRequest();
    }

    @NotNull
    @Override
    public List<Homepage> getArticleOrder() {
        return Constants.ORDER_FOR_EDIZIONI_LOCALI_VASCHETTA_ACTIVITY;
    }

    /**
     * It executes a {@link FeedRequest} for each service of the sport.
     */
    private void enqueSportRequest() {
        // Without mService there are no keys to derive, so no sport request is made.
        if (mService != null) {
            final List<String> blogServiceKeys = Functions.fromServiceToSportEdizioniLocaliKeys(mService);

            for (final String blogServiceKey : blogServiceKeys) {
                final RetrofitUrl retrofitUrl = Functions.getRetrofitUrlForKey(mContainer, blogServiceKey);
                // Falls back to 5 articles when the config gives no count: a configured 8 gives a
                // max of 8, and null gives 5. mContainer and its config are read here without a
                // null check.
                final Integer mNumberOfArticlesPerPage = mContainer.config.numberOfEdizioniLocaliSport != null ? mContainer.config.numberOfEdizioniLocaliSport : 5;
                final Map<String, String> mapParameters = Functions.getUrlMapReplacingMax(mContainer, blogServiceKey, mNumberOfArticlesPerPage);
                final Service blogService = Functions.getServiceByUniqueKey(mContainer, blogServiceKey);

                // A key whose URL or service is missing is skipped; the other keys still go ahead.
                if (!(retrofitUrl == null || blogService == null)) {
                    // The key is the same URL-and-parameter hash that onRequestNotFound executes
                    // under, so a feed already being fetched is joined rather than fetched twice.
                    mSpiceManager.addListenerIfPending(Feed.class,
                            Functions.generateUrlHashCode(retrofitUrl, mapParameters),
                            new SportRequestListener(blogService, retrofitUrl, mapParameters));
                }
            }
        } else {
            Log.w(this, "Service is null. Check if you pass the serviceUniqueKey with intent: vaschettaServiceUniqueKey");
        }
    }




    /**
     * RequestListener for {@link FeedRequest}
     */
    public class SportRequestListener implements PendingRequestListener<Feed> {
        /**
         * Kept so onRequestNotFound can rebuild the same feed request and key.
         */
        private final Service mBlogService;
        private final RetrofitUrl mRetrofitUrl;
        private final Map<String, String> mMapParameters;

        public SportRequestListener(Service blogService, RetrofitUrl retrofitUrl, Map<String, String> mapParameters) {
            mBlogService = blogService;
            mRetrofitUrl = retrofitUrl;
            mMapParameters = mapParameters;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Failures are only logged; no loading state or message is changed.
            Log.e(this, "Request failed.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable final Feed feed) {
            // A null feed is dropped without a log.
            if (feed != null) {
                // Comments and shares are not fetched for these feeds, so empty maps are passed.
                final ArticleMapEdizioniLocaliSportRequestListener articleMapRequestListener = new ArticleMapEdizioniLocaliSportRequestListener(mBlogService, feed, CommentMap.EMPTY, ShareMap.EMPTY);
                // Each sport service uses its own key, so every feed is converted on its own.
                mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, "model.articleMap.el.sport." + mBlogService.hashCode(), articleMapRequestListener);
            }
        }

        @Override
        public void onRequestNotFound() {
            final FeedRequest feedRequest = new FeedRequest(mRetrofitUrl, mMapParameters);
            // A new listener with the same values is attached, and the key matches the one used in
            // enqueSportRequest.
            mSpiceManager.execute(feedRequest, Functions.generateUrlHashCode(mRetrofitUrl, mMapParameters), -1L, new SportRequestListener(mBlogService, mRetrofitUrl, mMapParameters));
        }
    }

    /**
     * RequestListener for {@link ArticleMapEdizioniLocaliSportRequest}
     */
    public class ArticleMapEdizioniLocaliSportRequestListener implements PendingRequestListener<ArticleMap> {

        /**
         * Kept so onRequestNotFound can build the conversion request.
         */
        @NotNull
        private final Service mService;
        @NotNull
        private final Feed mFeed;
        @NotNull
        private final CommentMap mCommentMap;
        @NotNull
        private final ShareMap mShareMap;

        public ArticleMapEdizioniLocaliSportRequestListener(@NotNull Service service, @NotNull Feed feed, @NotNull CommentMap commentMap, @NotNull ShareMap shareMap) {
            mService = service;
            mFeed = feed;
            mCommentMap = commentMap;
            mShareMap = shareMap;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable final ArticleMap articleMap) {
            // Unlike the feed listener, a null map here also shows a download-error toast.
            if (articleMap != null) {
                listener.addArticlesAndLoadList(articleMap.map);
            } else {
                Log.e(this, "The request returned a null object");
                Toast.makeText(context, R.string.error_cantdownload_feed, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRequestNotFound() {
            ArticleMapEdizioniLocaliSportRequest articleMapSportRequest = new ArticleMapEdizioniLocaliSportRequest(mService, mFeed, true);
            // The key must match the one in SportRequestListener so that the pending-listener
            // lookup finds this request; the service hashCode keeps the sport services apart.
            mSpiceManagerUncached.execute(articleMapSportRequest, "model.articleMap.el.sport." + mService.hashCode(), -1L, new ArticleMapEdizioniLocaliSportRequestListener(mService, mFeed, mCommentMap, mShareMap));
        }
    }

}
