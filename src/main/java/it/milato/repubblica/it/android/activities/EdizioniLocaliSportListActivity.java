/*
 * Shows a list of local-edition sport articles for the service whose unique key arrives in the
 * intent. The work runs in two chained stages. First a feed is fetched from the service's url,
 * with a count of editions in its parameters. Then the feed is turned into an article map that is
 * added to the list. Each stage first joins a pending request with the same cache key and starts
 * its own only in onRequestNotFound; failures and null results hide the loading indicator that
 * onCreate shows.
 */
package it.milato.repubblica.it.android.activities;

import android.os.Bundle;
import android.view.Menu;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.WebTrekkUtils;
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

public class EdizioniLocaliSportListActivity extends RepubblicaBaseDrawerActivity {
    //region Instance Variables
    @Nullable private String mServiceUniqueKey;

    protected boolean trackSectionOpen = true;
    //endregion

    //region Activity Flow
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomActionBarBackButton();
        showLoading();
        // A missing extra leaves the key null, and then enqueSportRequest makes no request.
        mServiceUniqueKey = getIntent().getStringExtra("edizioniLocaliSportServiceUniqueKey");
        // Sets the inherited source field to DIGITALE before tracking can run in
        // enqueSportRequest.
        source = WebTrekkUtils.Source.DIGITALE;
    }
    //endregion

    @NotNull
    @Override
    protected List<Homepage> getArticleOrder() {
        return Constants.ORDER_FOR_EDIZIONI_LOCALI_SPORT_LIST_ACTIVITY;
    }

    @Override
    protected void enqueArticlesRequests() {
        enqueSportRequest();
    }

    //region Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_vaschetta, menu);
        return super.onCreateOptionsMenu(menu);
    }
    //endregion

    //region RepubblicaContainerRequiringActivity
    @Override
    protected Service getService() {
        // Null until the container has been loaded.
        return mContainer == null ? null : Functions.getServiceByUniqueKey(mContainer, mServiceUniqueKey);
    }
    //endregion

    //region DataRetriever
    private void enqueSportRequest() {
        Log.i(this, ".enqueSportRequest");
        if (mServiceUniqueKey != null) {
            RetrofitUrl url = Functions.getRetrofitUrlForKey(mContainer, mServiceUniqueKey);
            // Title and tracking are set before the url null check, only when the service resolves.
            Service service = Functions.getServiceByUniqueKey(mContainer, mServiceUniqueKey);
            if (service != null) {
                setCustomActionBarTitoloCentraleSezioniLeft(service.section);
                mRepubblicaAnalyticsSection = service.getTrackingId();
                trackSectionOpen();
            }
            if (url != null && service != null) {
                // The edition count comes from the config and defaults to 5 when unset; it
                // replaces the maximum in the url parameters.
                int numberOfEdizioniLocali = mContainer.config.numberOfEdizioniLocaliSportInSection != null ? mContainer.config.numberOfEdizioniLocaliSportInSection : 5;
                // The feed's cache key is built from url and parameters only, so a different
                // edition count gives a separate key.
                Map<String, String> mapParameters = Functions.getUrlMapReplacingMax(mContainer, mServiceUniqueKey, numberOfEdizioniLocali);
                //Before doing the request, check if there are pending ones
                mSpiceManager.addListenerIfPending(Feed.class, Functions.generateUrlHashCode(url, mapParameters), new SportRequestListener(service, url, mapParameters));
            }
        }
    }
    //endregion

    //region PendingRequestListener
    //region SportRequestListener
    public class SportRequestListener implements PendingRequestListener<Feed> {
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
            Toast.makeText(EdizioniLocaliSportListActivity.this, R.string.error_cantdownload_feed, Toast.LENGTH_SHORT).show();
            hideLoading();
        }

        @Override
        public void onRequestSuccess(@Nullable Feed feed) {
            // The article-map stage uses a fixed cache key rather than one derived from the feed,
            // so a pending map request for this screen is joined whatever feed it came from; empty
            // comment and share maps are passed along.
            if (feed != null) {
                //Before doing the request, check if there are pending ones
                mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, "model.articleMap.el.sport", new ArticleMapEdizioniLocaliSportRequestListener(mBlogService, feed, CommentMap.EMPTY, ShareMap.EMPTY));
            } else {
                // A null feed hides loading without the toast that a failure shows.
                hideLoading();
            }
        }

        @Override
        public void onRequestNotFound() {
            FeedRequest request = new FeedRequest(mRetrofitUrl, mMapParameters);
            // Executes under the same key that was checked before, with a new listener carrying
            // the same service, url and parameters.
            mSpiceManager.execute(request, Functions.generateUrlHashCode(mRetrofitUrl, mMapParameters), -1L, new SportRequestListener(mBlogService, mRetrofitUrl, mMapParameters));
        }
    }
    //endregion
    //region ArticleMapEdizioniLocaliSportRequestListener
    public class ArticleMapEdizioniLocaliSportRequestListener implements PendingRequestListener<ArticleMap> {
        @NotNull private final Service mService;
        @NotNull private final Feed mFeed;
        @NotNull private final CommentMap mCommentMap;
        @NotNull private final ShareMap mShareMap;

        public ArticleMapEdizioniLocaliSportRequestListener(@NotNull Service service, @NotNull Feed feed, @NotNull CommentMap commentMap, @NotNull ShareMap shareMap) {
            mService = service;
            mFeed = feed;
            mCommentMap = commentMap;
            mShareMap = shareMap;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
            Toast.makeText(EdizioniLocaliSportListActivity.this, R.string.error_cantdownload_feed, Toast.LENGTH_SHORT).show();
            hideLoading();
        }

        @Override
        public void onRequestSuccess(@Nullable ArticleMap articleMap) {
            if (articleMap != null) {
                setArticlesAreReady();

                addArticlesAndLoadList(articleMap.map);
            } else {
                Log.e(this, "The request returned a null object");
                Toast.makeText(EdizioniLocaliSportListActivity.this, R.string.error_cantdownload_feed, Toast.LENGTH_SHORT).show();
                hideLoading();
            }
        }

        @Override
        public void onRequestNotFound() {
            ArticleMapEdizioniLocaliSportRequest request = new ArticleMapEdizioniLocaliSportRequest(mService, mFeed, false);
            // Runs under the same fixed key, with a new listener built from the same service, feed
            // and maps.
            mSpiceManagerUncached.execute(request,
                    "model.articleMap.el.sport",
                    -1L, new ArticleMapEdizioniLocaliSportRequestListener(mService, mFeed, mCommentMap, mShareMap));
        }
    }
    //endregion
    //endregion
}
