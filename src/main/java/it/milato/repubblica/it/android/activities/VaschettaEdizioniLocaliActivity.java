/*
 * Adds local sport blocks to the section screen in two stages. For each content key derived from
 * the current service, a feed request is joined or started under a hash of its URL and parameters.
 * When a feed arrives, an article map for that sport service is joined or started under a key
 * built from the service's hash code. Feeds go through the cached spice manager and article maps
 * through the uncached one, and each finished map is appended to the list. Keys whose URL or
 * service cannot be resolved are skipped.
 */
package it.milato.repubblica.it.android.activities;

import android.widget.Toast;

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

public class VaschettaEdizioniLocaliActivity extends VaschettaActivity {
    @Override
    protected void enqueOtherAsyncRequests() {
        super.enqueOtherAsyncRequests();
        enqueSportRequest();
    }

    /**
     * mService is required; if it is null, no sport block is requested and only a warning is
     * logged.
     */
    private void enqueSportRequest() {
        if (mService == null) {
            Log.w(this, "Service is null. Check if you pass the serviceUniqueKey with intent: vaschettaServiceUniqueKey");
        } else {
            List<String> contentKeys = Functions.fromServiceToSportEdizioniLocaliKeys(mService);
            for (String serviceUniqueKey : contentKeys) {
                RetrofitUrl retrofitUrl = Functions.getRetrofitUrlForKey(mContainer, serviceUniqueKey);
                // The item limit comes from the config when it is set and is 5 otherwise, and it
                // goes to getUrlMapReplacingMax; a config value of 3 therefore asks for 3.
                Map<String, String> mapParameters = Functions.getUrlMapReplacingMax(mContainer, serviceUniqueKey, mContainer.config.numberOfEdizioniLocaliSport != null ? mContainer.config.numberOfEdizioniLocaliSport : 5);
                Service blogService = Functions.getServiceByUniqueKey(mContainer, serviceUniqueKey);
                if (retrofitUrl != null && blogService != null) {
                    // The key hashes the URL together with the parameters, so the same URL with a
                    // different limit does not join this pending request.
                    mSpiceManager.addListenerIfPending(Feed.class, Functions.generateUrlHashCode(retrofitUrl, mapParameters), new SportRequestListener(blogService, retrofitUrl, mapParameters));
                }
            }
        }
    }

    @Override
    @NotNull
    protected List<Homepage> getArticleOrder() {
        return Constants.ORDER_FOR_EDIZIONI_LOCALI_VASCHETTA_ACTIVITY;
    }


    public class SportRequestListener implements PendingRequestListener<Feed> {
        /**
         * The three values needed to rebuild the same feed request, and the same cache key, in
         * onRequestNotFound.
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
            Log.e(this, "Request failed.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable Feed feed) {
            // A null feed is dropped without a log entry or a message.
            if (feed != null) {
                // Each sport service gets its own article map key, so a feed only attaches to a
                // pending request for the same service; empty comment and share maps are passed.
                mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, "model.articleMap.el.sport." + mBlogService.hashCode(), new ArticleMapEdizioniLocaliSportRequestListener(mBlogService,  feed, CommentMap.EMPTY, ShareMap.EMPTY));
            }
        }

        @Override
        public void onRequestNotFound() {
            FeedRequest feedRequest = new FeedRequest(mRetrofitUrl, mMapParameters);
            // The key matches the one built in enqueSportRequest, so a later lookup for the same
            // URL and parameters can join this request; a fresh listener carrying the same fields
            // receives the result.
            mSpiceManager.execute(feedRequest, Functions.generateUrlHashCode(mRetrofitUrl, mMapParameters), -1L, new SportRequestListener(mBlogService, mRetrofitUrl, mMapParameters));
        }
    }

    public class ArticleMapEdizioniLocaliSportRequestListener implements PendingRequestListener<ArticleMap> {
        @NotNull
        private final Service mService;

        @NotNull
        private final Feed mFeed;

        /**
         * The comment and share maps are only passed on to the listener built in
         * onRequestNotFound; the request itself never receives them.
         */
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
            if (articleMap != null) {
                // Each sport service that succeeds appends its own articles with the plain loader,
                // without ads.
                addArticlesAndLoadList(articleMap.map);
            } else {
                Log.e(this, "The request returned a null object");
                // A null map shows a toast, whereas a failure is only logged.
                Toast.makeText(VaschettaEdizioniLocaliActivity.this, R.string.error_cantdownload_feed, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRequestNotFound() {
            ArticleMapEdizioniLocaliSportRequest articleMapRequest = new ArticleMapEdizioniLocaliSportRequest(mService, mFeed, true);
            // The key matches the one used in SportRequestListener, so a second feed for the same
            // service joins this request instead of starting another.
            mSpiceManagerUncached.execute(articleMapRequest, "model.articleMap.el.sport." + mService.hashCode(), -1L, new ArticleMapEdizioniLocaliSportRequestListener(mService, mFeed, mCommentMap, mShareMap));
        }
    }
}
