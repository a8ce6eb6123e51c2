/*
 * Loads and assembles the article lists for one section screen ("vaschetta"), picked by a service
 * key passed in the launching intent. Once the configuration container arrives, the key is
 * resolved to a Service, which drives the action bar title, the analytics section and every
 * request that follows. Each request runs in two RoboSpice stages. First a feed, RSS or
 * fast-search download runs on the caching manager. Then an ArticleMap is built from that download
 * on the uncached manager, and each stage first joins a pending request with the same key. The
 * section feed, its blogs, right-column boxes, photo gallery and video gallery each run their own
 * chain and push finished maps to the listener.
 */
package it.milato.repubblica.it.android.activities.FirstLevelResolvers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.RepubblicaBaseActivity;
import it.milato.repubblica.it.android.activities.RepubblicaBaseContainerActivity;
import it.milato.repubblica.it.android.activities.RepubblicaBaseDrawerActivity;
import it.milato.repubblica.it.android.activities.RepubblicaFirstLevelDrawerActivity;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.core.WebTrekkUtils;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.config.Container;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.fastsearch.Response;
import it.milato.repubblica.it.android.models.home.Feed;
import it.milato.repubblica.it.android.models.rss.Rss;
import it.milato.repubblica.it.android.spice.CacheValidatingPendingRequestListener;
import it.milato.repubblica.it.android.spice.RequestHandle;
import it.milato.repubblica.it.android.spice.requests.ArticleMapBlogRequest;
import it.milato.repubblica.it.android.spice.requests.ArticleMapBoxColonnaDxRequest;
import it.milato.repubblica.it.android.spice.requests.ArticleMapFotogalleryRequest;
import it.milato.repubblica.it.android.spice.requests.ArticleMapVaschettaRequest;
import it.milato.repubblica.it.android.spice.requests.ArticleMapVideogalleryRequest;
import it.milato.repubblica.it.android.spice.requests.FastSearchRequest;
import it.milato.repubblica.it.android.spice.requests.FeedRequest;
import it.milato.repubblica.it.android.spice.requests.RssRequest;
import it.milato.repubblica.it.android.utilities.Constants;
import it.milato.repubblica.it.android.utilities.Overflows;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * mService stays null until onContainerRequestComplete resolves it, and every enqueue method
 * checks it first and then only logs or does nothing. The inner listeners are non-static, so they
 * read the outer listener, mContainer and spice managers when their callbacks run. Several of them
 * declare their own mService, which hides the outer field inside them.
 */
public class BaseVaschettaDataRetriever extends BaseDataRetriever {

    /**
     * The section this screen shows, looked up in mContainer from mServiceUniqueKey. It is null
     * until the container arrives, and stays null if the key matches no service.
     */
    @Nullable
    protected Service mService;

    @Override
    public Intent getIntent() {
        return intent;
    }

    /**
     * Holds one entry per blog of the section, in the order enqueBlogRequest registered them,
     * since LinkedHashMap keeps insertion order. Each entry starts as an empty list and is
     * replaced when that blog's articles arrive, so addBlogArticles can rebuild the combined list
     * in a stable order.
     */
    @NotNull
    protected Map<Service, List<Article>> mBlogArticleListMap;
    /**
     * Read from the intent extra vaschettaServiceUniqueKey. When that extra is absent,
     * onContainerRequestComplete only logs a warning and mService stays null.
     */
    @Nullable
    protected String mServiceUniqueKey;


    @Override
    public Service getService() {
        return mService;
    }

    @Override
    public Set<Homepage> getOverflowSet() {
        return Overflows.OVERFLOW_FOR_VASCHETTA_ACTIVITY;
    }

    /**
     * Package-private, so only classes in this package can create it. The activity is cast to
     * RepubblicaBaseActivity at once, so any other Activity type fails here with
     * ClassCastException.
     */
    BaseVaschettaDataRetriever(Context context,
                               Activity activity,
                               DataRetrieverListenerInterface listener,
                               SpiceManager spiceManager,
                               SpiceManager spiceManagerNoCache,
                               Bundle bundle) {

        super(context, activity, listener, spiceManager, spiceManagerNoCache, bundle);

        //change the logo in the actionbar according to what the service is
        if (intent.getBooleanExtra("vaschettaRplusflag", false)) {
            ((RepubblicaBaseActivity) activity).setCustomActionBarIcon(R.drawable.ic_r_box_logo);
        } else {
            ((RepubblicaBaseActivity) activity).setCustomActionBarIcon(R.drawable.ic_launcher);        // The application icon on the left, we use the launcher icon even for vaschetta
        }

        // Created before any request is enqueued, so enqueBlogRequest and addBlogArticles never
        // see it null.
        mBlogArticleListMap = new LinkedHashMap<>();
        mServiceUniqueKey = intent.getStringExtra("vaschettaServiceUniqueKey");

        optionMenu = R.menu.menu_vaschetta;
    }

    /**
     * The base class handles the container first. The lookup below reads the mContainer field, not
     * the container argument.
     */
    @Override
    public void onContainerRequestComplete(Container container) {
        super.onContainerRequestComplete(container);

        if (mServiceUniqueKey != null) {
            mService = Functions.getServiceByUniqueKey(mContainer, mServiceUniqueKey);
            // For these casts the activity must be both a RepubblicaBaseDrawerActivity and a
            // RepubblicaFirstLevelDrawerActivity. Title, analytics section code and section-open
            // tracking all come from the resolved service, so none of them happen when the key
            // matches nothing.
            if (mService != null) {
                ((RepubblicaBaseDrawerActivity) activity).setCustomActionBarTitoloCentraleSezioniLeft(mService.section);
                ((RepubblicaFirstLevelDrawerActivity) activity).mRepubblicaAnalyticsSection = WebTrekkUtils.getSectionCode(getService());

                trackSectionOpenTask();
            }
        } else {
            Log.w(this, "La serviceUniqueKey e' null.");
        }
    }

    /**
     * Starts the chain for the section's own feed: a Feed download on the caching manager, then
     * FeedRequestListener, which builds the main ArticleMap. Nothing is requested if the service
     * or its sectionFeedUrl is null, or if the URL does not parse.
     */
    private void enqueHomeFeedRequest() {
        if (mService != null && mService.sectionFeedUrl != null) {
            RetrofitUrl retrofitUrl = RetrofitUrl.parseFrom(mService.sectionFeedUrl);
            Map<String, String> urlParams = Functions.getUrlParameters(mService.sectionFeedUrl);

            if (retrofitUrl != null) {
                RequestHandle<Feed> feedRequestHandle = Functions.fromRetrofitUrl(
                        new FeedRequest(retrofitUrl, urlParams),
                        Feed.class, retrofitUrl, urlParams
                );

                // addListenerIfPending joins a download already running under the same cache key.
                // When none is running, RoboSpice calls the listener's onRequestNotFound instead,
                // and starting the download from there is left to the listener.
                mSpiceManager.addListenerIfPending(
                        Feed.class,
                        feedRequestHandle.cacheKey,
                        new FeedRequestListener(feedRequestHandle, mService)
                );
            }
        } else {
            Log.w(this, "Service is null. Check if you pass the serviceUniqueKey with intent: vaschettaServiceUniqueKey");
        }
    }

    /**
     * Enqueues one feed download per blog key of the section. Each blog found in the container
     * first gets an empty list in mBlogArticleListMap, which fixes its place in the merged list
     * before any result returns. Keys with no URL or no matching service are skipped and get no
     * entry.
     */
    private void enqueBlogRequest() {
        if (mService != null) {
            List<String> blogStrings = Functions.fromServiceToBlogKeys(mService);

            for (String bs : blogStrings) {
                RetrofitUrl retrofitUrl = Functions.getRetrofitUrlForKey(mContainer, bs);
                // The max parameter is replaced with config.numberOfBlog, or with 5 when the
                // config leaves it null. mContainer and its config must already be loaded when
                // this runs.
                Map<String, String> mapParameters = Functions.getUrlMapReplacingMax(mContainer, bs, mContainer.config.numberOfBlog != null ? mContainer.config.numberOfBlog : 5);
                Service blogService = Functions.getServiceByUniqueKey(mContainer, bs);

                if (retrofitUrl != null && blogService != null) {
                    mBlogArticleListMap.put(blogService, Collections.<Article>emptyList());

                    RequestHandle<Feed> feedRequestHandle = Functions.fromRetrofitUrl(
                            new FeedRequest(retrofitUrl, mapParameters),
                            Feed.class, retrofitUrl, mapParameters
                    );

                    // The pending key is generateUrlHashCode over the URL and the capped
                    // parameters, so two blogs with the same URL and parameters share one
                    // download.
                    mSpiceManager.addListenerIfPending(
                            Feed.class,
                            Functions.generateUrlHashCode(retrofitUrl, mapParameters),
                            new BlogRequestListener(feedRequestHandle, blogService)
                    );

                }
            }
        } else {
            Log.w(this, "Service is null. Check if you pass the serviceUniqueKey with intent: vaschettaServiceUniqueKey");
        }
    }

    /**
     * Follows the section's fotogalleryUniqueKey to another service and downloads its feed, capped
     * at config.numberOfFotogallery (3 when null). The home feed's FeedRequestListener handles
     * this feed too and tells the two apart with Functions.isFotogallery.
     */
    private void enqueFotogalleryRequests() {
        if (mService != null && mService.fotogalleryUniqueKey != null) {
            Service fotogalleryService = Functions.getServiceByUniqueKey(mContainer, mService.fotogalleryUniqueKey);

            if (fotogalleryService != null) {
                RetrofitUrl fotogalleryRetrofit = Functions.fromServiceToRetrofitUrl(fotogalleryService);
                Map<String, String> paramsMap = Functions.getUrlMapReplacingMax(fotogalleryService, mContainer.config.numberOfFotogallery != null ? mContainer.config.numberOfFotogallery : 3);

                if (fotogalleryRetrofit != null) {

                    RequestHandle<Feed> feedRequestHandle = Functions.fromRetrofitUrl(
                            new FeedRequest(fotogalleryRetrofit, paramsMap),
                            Feed.class, fotogalleryRetrofit, paramsMap
                    );

                    mSpiceManager.addListenerIfPending(
                            Feed.class,
                            feedRequestHandle.cacheKey,
                            new FeedRequestListener(feedRequestHandle, fotogalleryService));
                }
            }
        }
    }

    /**
     * Video galleries use a fast-search Response instead of a feed. Two caps apply:
     * numberOfVideoCopertina (default 3) limits this search, and numberOfVideogallery (default 3)
     * limits the ArticleMap built later.
     */
    private void enqueVideogalleryRequests() {
        if (mService != null && mService.videogalleryUniqueKey != null) {
            Service videogalleryService = Functions.getServiceByUniqueKey(mContainer, mService.videogalleryUniqueKey);

            if (videogalleryService != null) {
                RetrofitUrl retrofitUrl = Functions.fromServiceToRetrofitUrl(videogalleryService);

                if (retrofitUrl != null) {
                    Map<String, String> mapParameters = Functions.getUrlMapByKey(videogalleryService);

                    Integer maxNumberOfArticles = mContainer.config.numberOfVideoCopertina != null ? mContainer.config.numberOfVideoCopertina : 3;
                    mapParameters = Functions.addMaxToParameters(mapParameters, maxNumberOfArticles);

                    // The key is computed after the max was added to the parameters.
                    // FastSearchRequestListener.onRequestNotFound computes the same key from the
                    // same map, so a restarted search can be joined by later calls.
                    this.mSpiceManager.addListenerIfPending(Response.class,
                            Functions.generateUrlHashCode(retrofitUrl, mapParameters),
                            new FastSearchRequestListener(videogalleryService, retrofitUrl, mapParameters));
                }
            }
        }
    }

    /**
     * Starts one RSS download per right-column box service that has a sectionFeedUrl. Boxes
     * without one, or with a URL that does not parse, are skipped.
     */
    private void enqueBoxColonnaDestraRequests() {
        if (mService != null) {
            Collection<Service> bcdServices = Functions.boxColonnaDestraServices(mContainer, mService);

            for (Service bcdService : bcdServices) {
                if (bcdService.sectionFeedUrl != null) {
                    RetrofitUrl rssUrl = RetrofitUrl.parseFrom(bcdService.sectionFeedUrl);
                    if (rssUrl != null) {
                        // Keyed by rssUrl.hashCode(), the same key
                        // RssRequestListener.onRequestNotFound uses when it starts the download.
                        mSpiceManager.addListenerIfPending(
                                Rss.class, rssUrl.hashCode(), new RssRequestListener(bcdService, rssUrl));
                    }
                }
            }
        }
    }

    /**
     * First stage of a right-column box: hands the parsed Rss on to
     * onBoxColonnaDestraRequestComplete. A null Rss or a failure ends that box's chain with at
     * most a log entry.
     */
    public class RssRequestListener implements PendingRequestListener<Rss> {
        @NotNull
        private final Service mService;
        @NotNull
        private final RetrofitUrl mRetrofitUrl;

        public RssRequestListener(@NotNull Service service, @NotNull RetrofitUrl retrofitUrl) {
            mService = service;
            mRetrofitUrl = retrofitUrl;
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            Log.e(this, "Request failed.", e);
        }

        @Override
        public void onRequestSuccess(@Nullable Rss rss) {
            if (rss != null) {
                onBoxColonnaDestraRequestComplete(rss, mService);
            }
        }

        /**
         * No download runs under this key, so one is started under the same key with a new
         * listener carrying the same service and URL.
         */
        @Override
        public void onRequestNotFound() {
            RssRequest rssRequest = new RssRequest(mRetrofitUrl);
            mSpiceManager.execute(rssRequest, mRetrofitUrl.hashCode(), -1L, new RssRequestListener(mService, mRetrofitUrl));
        }
    }

    /**
     * Second stage of a blog, after the validated Feed download. A non-null feed joins or starts
     * the blog ArticleMap build, keyed by the blog service's hashCode on the uncached manager.
     */
    public class BlogRequestListener extends CacheValidatingPendingRequestListener<Feed> {
        private final Service mBlogService;

        public BlogRequestListener(@NotNull RequestHandle<Feed> feedRequestHandle, @NotNull Service blogService) {
            super(BaseVaschettaDataRetriever.this.mSpiceManager, RepubblicaApplication.cachingOkClient, feedRequestHandle);
            mBlogService = blogService;
        }

        @Override
        public void onRequestFailureWithValidation(SpiceException e) {
            Log.e(this, "Request failed.", e);
        }

        @Override
        public void onRequestSuccessWithValidation(@Nullable Feed feed) {
            if (feed != null) {
                BaseVaschettaDataRetriever.this.mSpiceManagerUncached.addListenerIfPending(
                        ArticleMap.class,
                        mBlogService.hashCode(),
                        new ArticleMapBlogRequestListener(mBlogService, feed));
            }
        }
    }

    /**
     * Builds the listener for the section's main ArticleMap. The method is protected, so a
     * subclass can supply a different listener for the same key.
     */
    protected PendingRequestListener<ArticleMap> buildArticleMapListener(@NotNull Feed feed) {
        return new ArticleMapVaschettaRequestListener(((RepubblicaBaseContainerActivity) activity).getRepubblicaContext(), feed);
    }

    /**
     * Merges one blog's articles into the combined blog list. Only the Homepage.Blog entry of
     * articleMap is used. When that entry is missing or empty, nothing is stored or sent, and the
     * blog keeps its empty placeholder.
     */
    protected void addBlogArticles(@NotNull Service service, @NotNull Map<Homepage, List<Article>> articleMap) {
        List<Article> newList = new ArrayList<>();
        List<Article> blogList = articleMap.get(Homepage.Blog);

        if (blogList != null && !blogList.isEmpty()) {
            // Walks the blogs in registration order, replacing this blog's list and copying the
            // current lists of the others. Example: with blogs A, B, C registered, B arriving with
            // 4 articles gives 0+4+0 = 4. A then arriving with 2 gives 2+4+0 = 6, with A's
            // articles first. Putting a new value under an existing key is not a structural change
            // to an insertion-ordered LinkedHashMap, so the loop does not throw.
            for (Map.Entry<Service, List<Article>> entry : mBlogArticleListMap.entrySet()) {
                // A service never registered here matches no entry, so its articles are dropped
                // and only the other blogs' lists are sent.
                if (service.equals(entry.getKey())) {
                    mBlogArticleListMap.put(service, blogList);
                    newList.addAll(blogList);
                } else {
                    newList.addAll(entry.getValue());
                }
            }

            Map<Homepage, List<Article>> newMap = new EnumMap<>(Homepage.class);
            newMap.put(Homepage.Blog, newList);

            // Each call sends the whole combined blog list built so far, under the Blog key alone.
            listener.addArticlesAndLoadList(newMap);
        }
    }

    /**
     * Final stage of the video gallery: turns the fast-search Response into an ArticleMap and
     * pushes it to the listener. A null result shows the feed download error toast.
     */
    public class ArticleMapVideogalleryRequestListener implements PendingRequestListener<ArticleMap> {
        @NotNull
        private final Service mService;
        @NotNull
        private final Response mResponse;

        public ArticleMapVideogalleryRequestListener(@NotNull Response response, @NotNull Service service) {
            mService = service;
            mResponse = response;
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            Log.e(this, "Request Error.", e);
        }

        @Override
        public void onRequestSuccess(@Nullable ArticleMap result) {
            if (result != null) {
                listener.addArticlesAndLoadList(result.map);
            } else {
                Log.e(this, "The request returned a null object");
                Toast.makeText(context, R.string.error_cantdownload_feed, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRequestNotFound() {
            // The cap is read from mContainer when the build starts: config.numberOfVideogallery,
            // or 3 when null.
            Integer maxNumberOfArticles = (mContainer.config.numberOfVideogallery != null ? mContainer.config.numberOfVideogallery : 3);

            ArticleMapVideogalleryRequest articleMapVideogalleryRequest = new ArticleMapVideogalleryRequest(
                    mService,
                    mResponse,
                    Boolean.TRUE,
                    Boolean.TRUE,
                    maxNumberOfArticles
            );

            // Keyed by this gallery service's hashCode, the key FastSearchRequestListener joins.
            mSpiceManagerUncached.execute(
                    articleMapVideogalleryRequest,
                    mService.hashCode(),
                    -1L,
                    new ArticleMapVideogalleryRequestListener(mResponse, mService)
            );
        }
    }

    /**
     * Builds the ArticleMap of the section's main feed. It has no mService field of its own, so
     * the checks below read the outer section service.
     */
    public class ArticleMapVaschettaRequestListener implements PendingRequestListener<ArticleMap> {
        @NotNull
        private final RepubblicaContext mRepubblicaContext;
        @NotNull
        private final Feed mFeed;

        public ArticleMapVaschettaRequestListener(@NotNull RepubblicaContext repubblicaContext, @NotNull Feed feed) {
            mRepubblicaContext = repubblicaContext;
            mFeed = feed;
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            // Unlike the blog, box and gallery listeners, a failure here also hides the loading
            // indicator and shows the configuration error toast.
            listener.hideLoading();
            Log.e(this, "Request Error.", e);
            Toast.makeText(context, R.string.error_cantdownload_conf, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRequestSuccess(ArticleMap result) {
            if (result != null) {
                listener.setArticlesAreReady();
                // setArticlesAreReady is called even when mService is null, but the articles are
                // handed over only when the section service is resolved.
                if (mService != null) {
                    // loadAdv() returns true in this class. A subclass that overrides it to return
                    // false gets the same articles through the plain call.
                    if (loadAdv()) {
                        listener.addArticlesAndLoadListWithAdv(result.map, mService);
                    } else {
                        listener.addArticlesAndLoadList(result.map);
                    }
                }
            } else {
                listener.hideLoading();
                Log.e(this, "The request returned a null object");
            }
        }

        @Override
        public void onRequestNotFound() {
            // Executed below with this same listener, so the built map reaches this
            // onRequestSuccess.
            ArticleMapVaschettaRequest articleMapVaschettaRequest = new ArticleMapVaschettaRequest(
                    mRepubblicaContext,
                    mFeed,
                    Boolean.TRUE
            );

            // The key names the feed, not the service: the map of a newer copy of the feed (the
            // network's after the stored one) is built on its own, not joined to the pending one.
            mSpiceManagerUncached.execute(
                    articleMapVaschettaRequest,
                    "model.articleMap.vaschetta" + mFeed.hashCode(),
                    -1L,
                    this
            );
        }
    }

    /**
     * Joins or starts the ArticleMap build for one right-column box on the uncached manager, keyed
     * by the box service's hashCode.
     */
    private void onBoxColonnaDestraRequestComplete(@NotNull Rss rss, @NotNull Service service) {
        mSpiceManagerUncached.addListenerIfPending(
                ArticleMap.class,
                service.hashCode(),
                new ArticleMapBoxColonnaDxRequestListener(rss, service));
    }

    /**
     * Last stage of a right-column box. Each box's map is added to the listener as soon as it
     * arrives, in whatever order the boxes finish.
     */
    public class ArticleMapBoxColonnaDxRequestListener implements PendingRequestListener<ArticleMap> {
        @NotNull
        private final Service mService;
        @NotNull
        private final Rss mRss;

        public ArticleMapBoxColonnaDxRequestListener(@NotNull Rss rss, @NotNull Service service) {
            mService = service;
            mRss = rss;
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            Log.e(this, "Request Error.", e);
        }

        @Override
        public void onRequestSuccess(@Nullable ArticleMap result) {
            if (result != null) {
                listener.addArticlesAndLoadList(result.map);

            } else {
                Log.e(this, "The request returned a null object");
                Toast.makeText(context, R.string.error_cantdownload_feed, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRequestNotFound() {
            // Builds from the Rss this listener holds, under the same service hashCode key that
            // onBoxColonnaDestraRequestComplete joins.
            ArticleMapBoxColonnaDxRequest articleMapBoxColonnaDxRequest = new ArticleMapBoxColonnaDxRequest(mRss, mService);
            mSpiceManagerUncached.execute(articleMapBoxColonnaDxRequest,
                    mService.hashCode(),
                    -1L,
                    new ArticleMapBoxColonnaDxRequestListener(mRss, mService));
        }
    }

    /**
     * Last stage of a blog. Results go through addBlogArticles, not straight to the listener, so
     * this blog's articles are merged with those of the other blogs.
     */
    public class ArticleMapBlogRequestListener implements PendingRequestListener<ArticleMap> {
        @NotNull
        private final Service mService;
        @NotNull
        private final Feed mFeed;

        public ArticleMapBlogRequestListener(@NotNull Service service, @NotNull Feed feed) {
            mService = service;
            mFeed = feed;
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            Log.e(this, "Request Error.", e);
        }

        @Override
        public void onRequestSuccess(@Nullable ArticleMap result) {
            if (result != null) {

                addBlogArticles(mService, result.map);

            } else {
                Log.e(this, "The request returned a null object");
                Toast.makeText(context, R.string.error_cantdownload_feed, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRequestNotFound() {
            ArticleMapBlogRequest articleMapBlogRequest = new ArticleMapBlogRequest(mService, mFeed, true);
            // Executed with this same listener, under the blog service's hashCode, the key
            // BlogRequestListener joins.
            mSpiceManagerUncached.execute(articleMapBlogRequest,
                    mService.hashCode(),
                    -1L,
                    this);
        }
    }

    /**
     * Middle stage of the video gallery: receives the fast-search Response and moves on to the
     * ArticleMap build. When no search is pending, it starts a new one.
     */
    public class FastSearchRequestListener implements PendingRequestListener<Response> {
        @NotNull
        private final RetrofitUrl mRetrofitUrl;
        @NotNull
        private final Map<String, String> mMapParameters;
        @NotNull
        private final Service mService;

        public FastSearchRequestListener(@NotNull Service service, @NotNull RetrofitUrl retrofitUrl, @NotNull Map<String, String> paramMap) {
            mRetrofitUrl = retrofitUrl;
            mMapParameters = paramMap;
            mService = service;
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            Log.e(this, "Request failed.", e);
        }

        @Override
        public void onRequestSuccess(@Nullable Response response) {
            // The result of isVideogallery is compared by reference with Boolean.TRUE, so a null
            // or false result ends the chain silently, as a null response does.
            if (response != null && Functions.isVideogallery(mService) == Boolean.TRUE) {
                mSpiceManagerUncached.addListenerIfPending(
                        ArticleMap.class,
                        mService.hashCode(),
                        new ArticleMapVideogalleryRequestListener(response, mService));
            }
        }

        @Override
        public void onRequestNotFound() {
            FastSearchRequest fastSearchRequest = new FastSearchRequest(mRetrofitUrl, mMapParameters);
            mSpiceManager.execute(
                    fastSearchRequest,
                    Functions.generateUrlHashCode(mRetrofitUrl, mMapParameters),
                    -1L,
                    new FastSearchRequestListener(mService, mRetrofitUrl, mMapParameters)
            );
        }
    }

    /**
     * Handles the validated Feed for both the section's own feed and the photo gallery feed
     * enqueued by enqueFotogalleryRequests.
     */
    public class FeedRequestListener extends CacheValidatingPendingRequestListener<Feed> {
        @NotNull
        private final Service mService;

        public FeedRequestListener(@NotNull RequestHandle<Feed> feedRequestHandle, @NotNull Service service) {
            super(BaseVaschettaDataRetriever.this.mSpiceManager, RepubblicaApplication.cachingOkClient, feedRequestHandle);
            mService = service;
        }

        @Override
        public void onRequestFailureWithValidation(SpiceException e) {
            Log.e(this, "Request failed.", e);
            listener.hideLoading();
        }

        @Override
        public void onRequestSuccessWithValidation(@Nullable Feed feed) {
            if (feed != null) {
                // Photo galleries get their own ArticleMap, keyed by the service's hashCode. Any
                // other service goes to the main map, keyed by the feed's hashCode through
                // buildArticleMapListener.
                if (Functions.isFotogallery(mService) == Boolean.TRUE) {
                    mSpiceManagerUncached.addListenerIfPending(
                            ArticleMap.class,
                            mService.hashCode(),
                            new ArticleMapFotogalleryRequestListener(feed, mService));
                } else {
                    mSpiceManagerUncached.addListenerIfPending(
                            ArticleMap.class,
                            "model.articleMap.vaschetta" + feed.hashCode(),
                            buildArticleMapListener(feed));
                }
            } else {
                // A null feed is treated as a download error: a toast is shown and the loading
                // indicator is hidden.
                Log.e(this, "Feed (Vaschetta) was null.");
                Toast.makeText(context, R.string.error_cantdownload_feed, Toast.LENGTH_SHORT).show();
                listener.hideLoading();
            }
        }
    }

    /**
     * Last stage of the photo gallery: builds the ArticleMap from the Feed it holds and pushes the
     * result to the listener.
     */
    public class ArticleMapFotogalleryRequestListener implements PendingRequestListener<ArticleMap> {
        @NotNull
        private final Service mService;
        @NotNull
        private final Feed mFeed;

        public ArticleMapFotogalleryRequestListener(@NotNull Feed feed, @NotNull Service service) {
            mService = service;
            mFeed = feed;
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            Log.e(this, "Request Error.", e);
        }

        @Override
        public void onRequestSuccess(@Nullable ArticleMap result) {
            if (result != null) {
                listener.addArticlesAndLoadList(result.map);
            } else {
                Log.e(this, "The request returned a null object");
                Toast.makeText(context, R.string.error_cantdownload_feed, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRequestNotFound() {
            // Started under the gallery service's hashCode, the key FeedRequestListener joins.
            ArticleMapFotogalleryRequest articleMapFotogalleryRequest = new ArticleMapFotogalleryRequest(mService, mFeed, Boolean.TRUE);
            mSpiceManagerUncached.execute(articleMapFotogalleryRequest,
                    mService.hashCode(),
                    -1L,
                    new ArticleMapFotogalleryRequestListener(mFeed, mService)
            );
        }
    }

    /**
     * Adds the section's own feed after the base class's article requests. The feed is requested
     * only if mService is set by the time this runs.
     */
    @Override
    public void enqueArticlesRequests(Container container, SpiceManager spiceManager, SpiceManager spiceManagerUncached) {
        super.enqueArticlesRequests(container, spiceManager, spiceManagerUncached);
        enqueHomeFeedRequest();
    }

    /**
     * Starts the secondary chains in this order: blogs, right-column boxes, photo gallery, video
     * gallery. The downloads run asynchronously, so their results can reach the listener in any
     * order.
     */
    @Override
    public void enqueOtherAsyncRequests() {
        enqueBlogRequest();
        enqueBoxColonnaDestraRequests();
        enqueFotogalleryRequests();
        enqueVideogalleryRequests();
    }

    @Override
    public List<Homepage> getArticleOrder() {
        return Constants.ORDER_FOR_VASCHETTA_ACTIVITY;
    }

    /**
     * Decides whether the main section articles are passed together with the service for
     * advertising.
     */
    protected boolean loadAdv() {
        return true;
    }

}
