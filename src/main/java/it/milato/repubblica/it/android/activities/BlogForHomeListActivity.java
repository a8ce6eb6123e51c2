/*
 * Shows every story of one blog, picked by the service key in the intent, in two download steps.
 * First the blog's RSS feed is fetched through the cached spice manager. When the feed arrives,
 * the uncached manager turns it into an article map, which fills the list with ads. Each step
 * first attaches a listener to a matching request that is still pending, and starts a new request
 * only when none is found. The loading indicator shown in onCreate is hidden on every failure or
 * null result.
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
import it.milato.repubblica.it.android.models.rss.Rss;
import it.milato.repubblica.it.android.spice.requests.ArticleMapBlogForHomeRequest;
import it.milato.repubblica.it.android.spice.requests.RssRequest;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * All the stories of one blog, opened from the header of a blog box on the home page; the blog's
 * RSS feed is downloaded and turned into the list.
 */
public class BlogForHomeListActivity extends RepubblicaBaseDrawerActivity {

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
            // Both the URL and the service must be found in the configuration; if either is
            // missing, nothing is requested.
            RetrofitUrl url = Functions.getRetrofitUrlForKey(mContainer, mServiceUniqueKey);
            Service blogService = Functions.getServiceByUniqueKey(mContainer, mServiceUniqueKey);
            if (url != null && blogService != null) {
                // The URL's hash code is the cache key, and onRequestNotFound executes under the
                // same key, so a feed download still pending for this URL is joined instead of
                // repeated.
                mSpiceManager.addListenerIfPending(Rss.class, url.hashCode(), new BlogRequestListener(blogService, url));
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
        // The same order constant as the section blog screen uses.
        return Constants.ORDER_FOR_BLOG_LIST_ACTIVITY;
    }

    /****************************************************  Requests and Listeners ************************************************************/

    public class BlogRequestListener implements PendingRequestListener<Rss>
    {
        /**
         * Carried into the next step: the service goes to the article map, and the URL to the
         * request started when none is pending.
         */
        private final Service mBlogService;
        private final RetrofitUrl mRetrofitUrl;

        public BlogRequestListener(Service blogService, RetrofitUrl retrofitUrl) {
            super();
            mBlogService = blogService;
            mRetrofitUrl = retrofitUrl;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // The list stays empty and nothing is retried.
            hideLoading();
            Log.e(this, "Request failed.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable final Rss rss)
        {
            if(rss != null) {

                // The key is fixed, not tied to the blog, so any article map request still pending
                // under it receives this listener.
                mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, "model.articleMap.blogForHome",
                        new ArticleMapBlogForHomeRequestListener(rss, mBlogService));
            }else{
                Log.e(this,"Rss (BlogForHomeListActivity) was null.");
                Toast.makeText(BlogForHomeListActivity.this, R.string.error_cantdownload_feed, Toast.LENGTH_SHORT).show();
                hideLoading();
            }
        }

        @Override
        public void onRequestNotFound() {
            RssRequest request = new RssRequest(mRetrofitUrl);
            // A new listener with the same service and URL receives the result of this download.
            mSpiceManager.execute(request, mRetrofitUrl.hashCode(), -1L,
                    new BlogRequestListener(mBlogService, mRetrofitUrl));
        }
    }

    public class ArticleMapBlogForHomeRequestListener implements PendingRequestListener<ArticleMap>
    {
        @NotNull
        private final Service mService;
        @NotNull
        private final Rss mRss;

        public ArticleMapBlogForHomeRequestListener(@NotNull Rss rss, @NotNull Service service) {
            super();
            mService = service;
            mRss = rss;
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
                Toast.makeText(BlogForHomeListActivity.this, R.string.error_cantdownload_feed, Toast.LENGTH_SHORT).show();
                hideLoading();
            }
        }

        @Override
        public void onRequestNotFound() {
            // No header: the blog's name is already the title of the screen.
            int numberOfItems = mContainer.config.numberOfBlogInSection != null ?
                    mContainer.config.numberOfBlogInSection.intValue() : Constants.NUMBER_OF_BLOG_TO_DOWNLOAD;
            // The item count is the configuration's numberOfBlogInSection when set (for example
            // 5), otherwise Constants.NUMBER_OF_BLOG_TO_DOWNLOAD. Reading mContainer.config needs
            // mContainer to be set by this point.
            ArticleMapBlogForHomeRequest blogRequest = new ArticleMapBlogForHomeRequest(mRss, mService, Boolean.FALSE, numberOfItems);
            // Executes under the same fixed key that the pending lookup used, so a second lookup
            // can join this run.
            mSpiceManagerUncached.execute(blogRequest, "model.articleMap.blogForHome", -1L,
                    new ArticleMapBlogForHomeRequestListener(mRss, mService));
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
