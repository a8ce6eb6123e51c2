/*
 * Shows every story of one blog, picked by the service key in the intent, in two download steps.
 * First the blog's feed is fetched through the cached spice manager, with its item limit set in
 * the URL parameters. When the feed arrives, the uncached manager turns it into an article map,
 * which fills the list with ads. Each step first attaches a listener to a matching request that is
 * still pending, and starts a new request only when none is found. Every failure or null result
 * hides the loading indicator shown in onCreate.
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
import it.milato.repubblica.it.android.spice.requests.ArticleMapBlogRequest;
import it.milato.repubblica.it.android.spice.requests.FeedRequest;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * All the stories of one blog, opened from the header of a blog box in a section; the blog's feed
 * is downloaded and turned into the list.
 */
public class BlogListActivity extends RepubblicaBaseDrawerActivity {

    //Inbound intent keys
    static public final String INTENT_EXTRA_SERVICE_KEY =               Constants.INTENT_EXTRA_BLOG_SERVICE_KEY;

    //Request UI parameter
    @Nullable
    private String mServiceUniqueKey;

    @Override
    protected void onContainerRequestComplete() {
        // The tracking source is set before trackSectionOpen reads it. With no matching service
        // the section is still tracked, only without its tracking id and title.
        source = WebTrekkUtils.Source.DIGITALE;
        Service service = getService();
        if (service != null) {
            mRepubblicaAnalyticsSection = service.getTrackingId();
            setCustomActionBarTitoloCentraleSezioniLeft(service.section);
        }
        trackSectionOpen();
    }

    @Override
    protected Service getService()
    {
        // Fills mContainer from the application's stored configuration while it is still null;
        // enqueBlogRequest relies on this field too.
        if(mContainer == null) {
            mContainer = RepubblicaApplication.getInstance().getContainer();
        }
        // Null while no configuration exists, so callers must check the result.
        return (mContainer == null? null : Functions.getServiceByUniqueKey(mContainer, mServiceUniqueKey));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setCustomActionBarBackButton();
        // Loading stays on until a listener below either fills the list or hides it after a
        // failure or a null result.
        showLoading();
        Intent intent = getIntent();
        // With no key in the intent, enqueBlogRequest starts nothing.
        mServiceUniqueKey = intent.getStringExtra(INTENT_EXTRA_SERVICE_KEY);
    }

    private void enqueBlogRequest(){
        if (mServiceUniqueKey != null)
        {
            RetrofitUrl url = Functions.getRetrofitUrlForKey(mContainer, mServiceUniqueKey);
            // The maximum put into the URL parameters is numberOfBlogInSection when configured
            // (for example 5), otherwise Constants.NUMBER_OF_BLOG_TO_DOWNLOAD. Reading
            // mContainer.config here needs mContainer to be set.
            Map<String, String> mapParameters = Functions.getUrlMapReplacingMax(mContainer, mServiceUniqueKey,
                    (mContainer.config.numberOfBlogInSection != null?
                         mContainer.config.numberOfBlogInSection.intValue() : Constants.NUMBER_OF_BLOG_TO_DOWNLOAD));
            Service blogService = Functions.getServiceByUniqueKey(mContainer, mServiceUniqueKey);
            // Both the URL and the service must be found in the configuration; if either is
            // missing, nothing is requested.
            if (url != null && blogService != null) {
                // The cache key is built from both the URL and its parameters. onRequestNotFound
                // builds it the same way, so the lookup and the execution share one key and a
                // pending download of this feed is joined.
                mSpiceManager.addListenerIfPending(Feed.class, Functions.generateUrlHashCode(url, mapParameters),
                        new BlogRequestListener(blogService, url, mapParameters));
            }
        }
    }

    @Override
    protected void enqueArticlesRequests() {
        enqueBlogRequest();
    }

    @NotNull
    @Override
    protected List<Homepage> getArticleOrder() {
        // The same order constant as the home blog screen uses.
        return Constants.ORDER_FOR_BLOG_LIST_ACTIVITY;
    }

    /****************************************************  Requests and Listeners ************************************************************/

    public class BlogRequestListener implements PendingRequestListener<Feed>
    {
        /**
         * Carried into the next step: the service goes to the article map, and the URL with its
         * parameters to the request started when none is pending.
         */
        private final Service mBlogService;
        private final RetrofitUrl mRetrofitUrl;
        private final Map<String, String> mMapParameters;

        public BlogRequestListener(Service blogService, RetrofitUrl retrofitUrl, Map<String, String> mapParameters) {
            super();
            mBlogService = blogService;
            mRetrofitUrl = retrofitUrl;
            mMapParameters = mapParameters;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // The list stays empty and nothing is retried.
            hideLoading();
            Log.e(this, "Request failed.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable final Feed feed)
        {
            if(feed != null) {

                // The key is fixed, not tied to the blog, so any article map request still pending
                // under it receives this listener.
                mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, "model.articleMap.blog",
                        new ArticleMapBlogRequestListener(feed, mBlogService));
            }else{
                Log.e(this,"Feed (BlogListActivity) was null.");
                Toast.makeText(BlogListActivity.this, R.string.error_cantdownload_feed, Toast.LENGTH_SHORT).show();
                hideLoading();
            }
        }

        @Override
        public void onRequestNotFound() {
            // The same parameters as the lookup are sent, so the limit chosen in enqueBlogRequest
            // also applies to this download.
            FeedRequest request = new FeedRequest(mRetrofitUrl, mMapParameters);
            // A new listener with the same service, URL and parameters receives the result.
            mSpiceManager.execute(request, Functions.generateUrlHashCode(mRetrofitUrl, mMapParameters),
                    -1L,
                    new BlogRequestListener(mBlogService, mRetrofitUrl, mMapParameters));
        }
    }

    public class ArticleMapBlogRequestListener implements PendingRequestListener<ArticleMap>
    {
        @NotNull
        private final Service mService;
        @NotNull
        private final Feed mFeed;

        public ArticleMapBlogRequestListener(@NotNull Feed feed, @NotNull Service service) {
            super();
            mService = service;
            mFeed = feed;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            hideLoading();
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess (@Nullable final ArticleMap articleMap)
        {
            if(articleMap != null){
                // Articles are marked ready before the list is built from the map with the blog's
                // service.
                setArticlesAreReady();
                addArticlesAndLoadListWithAdv(articleMap.map, mService);
            }else{
                Log.e(this,"The request returned a null object");
                Toast.makeText(BlogListActivity.this, R.string.error_cantdownload_feed, Toast.LENGTH_SHORT).show();
                hideLoading();
            }
        }

        @Override
        public void onRequestNotFound() {
            // No header: the blog's name is already the title of the screen.
            ArticleMapBlogRequest blogRequest = new ArticleMapBlogRequest(mService, mFeed, Boolean.FALSE);
            // Executes under the same fixed key that the pending lookup used, so a second lookup
            // can join this run. Unlike the home blog screen, no item count is passed here,
            // because the limit was already applied to the feed request.
            mSpiceManagerUncached.execute(blogRequest, "model.articleMap.blog", -1L,
                    new ArticleMapBlogRequestListener(mFeed, mService));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The list screens' menu is inflated first, then the base class adds its own items and
        // decides the result.
        this.getMenuInflater().inflate(R.menu.menu_vaschetta, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
