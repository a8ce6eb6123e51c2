/*
 * Builds the Repubblica TV list from three kinds of video search: primo piano, copertina and a set
 * of dynamic categories. Each search result reaches a RepubblicaTvRequestListener on the cached
 * manager, which attaches an ArticleMapRequestForRepubblicaTvListener on the uncached manager.
 * When no map is pending, that listener picks the converter and cache key from the service's
 * unique key and runs the conversion. The dynamic part first fetches a category list, turns each
 * category into a service and searches it with at most three results. Per-category articles are
 * gathered in mDynamicArticlesMap and rebuilt into one block whenever a category answers, and only
 * primo piano marks the articles ready.
 */
package it.milato.repubblica.it.android.activities;

import android.os.Bundle;
import android.view.Menu;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.core.WebTrekkUtils;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.display.LayoutType;
import it.milato.repubblica.it.android.models.fastcategory.FastCategory;
import it.milato.repubblica.it.android.models.fastcategory.ResponseCategory;
import it.milato.repubblica.it.android.models.fastsearch.Response;
import it.milato.repubblica.it.android.parsers.Parse;
import it.milato.repubblica.it.android.spice.CacheValidatingPendingRequestListener;
import it.milato.repubblica.it.android.spice.RequestHandle;
import it.milato.repubblica.it.android.spice.requests.ArticleMapAssetRequest;
import it.milato.repubblica.it.android.spice.requests.ArticleMapRepubblicaTvRequest;
import it.milato.repubblica.it.android.spice.requests.FastCategoryRequest;
import it.milato.repubblica.it.android.spice.requests.FastSearchRequest;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepubblicaTvListActivity extends RepubblicaBaseDrawerActivity {

    /**
     * Category order as last returned by the category request; it is replaced, not merged, on each
     * success and sorts the combined dynamic block.
     */
    List<FastCategory> mDynamicServices = new ArrayList<>();
    /**
     * Articles collected so far for each category; it grows as each category's map arrives, and a
     * repeated category overwrites its earlier entry.
     */
    Map<FastCategory, List<Article>> mDynamicArticlesMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomActionBarBackButton();
        showLoading();
    }

    @Override
    protected void onContainerRequestComplete() {
        // Runs the base behaviour first, then titles the bar with the section of the repubblica_tv
        // service; if that service is missing the title is left unchanged.
        super.onContainerRequestComplete();
        Service service = Functions.getServiceByUniqueKey(mContainer, "repubblica_tv");
        if (service != null) {
            setCustomActionBarTitoloCentraleSezioniLeft(service.section);
        }
        trackSectionOpen();
    }

    @Override
    protected void trackSectionOpen() {
        WebTrekkUtils.trackAction(this,
                WebTrekkUtils.getAperturaSezione(this, WebTrekkUtils.Source.DIGITALE, mRepubblicaAnalyticsSection),
                WebTrekkUtils.getParametersWitnCK10AsLogged(this, mRepubblicaAnalyticsSender));
    }

    @Override
    protected void enqueArticlesRequests() {
        // Only primo piano goes through the article-request step, and its map is the one that
        // calls setArticlesAreReady.
        enqueRepubblicaTvPrimoPianoRequest();
    }

    @Override
    protected void enqueOtherAsyncRequests() {
        // Copertina and the dynamic categories are started from the other-requests step.
        enqueRepubblicaTvCopertinaRequest();
        enqueDynamicServiceContainer();
    }

    /**
     * Enqueue the request for repubblica.it/tv articles
     */
    private void enqueRepubblicaTvPrimoPianoRequest() {
        Service service = Functions.getServiceByUniqueKey(mContainer, "repubblica_tv_detail_primo_piano");
        if (service != null) {
            RetrofitUrl retrofitUrl = Functions.getRetrofitUrlForKey(mContainer, service.uniqueKey);
            Map<String, String> mapParams = Functions.getUrlMapByKey(service);
            // Without a URL for the key the loader is hidden, since primo piano would otherwise be
            // what marks the list ready; a missing service leaves the loader as it is.
            if (retrofitUrl == null) {
                hideLoading();
            } else {
                FastSearchRequest fastSearchRequest = new FastSearchRequest(retrofitUrl, mapParams);
                RequestHandle<Response> requestHandle = Functions.fromRetrofitUrl(fastSearchRequest, Response.class, retrofitUrl, mapParams);
                RepubblicaTvRequestListener repubblicaTvRequestListener = new RepubblicaTvRequestListener(requestHandle, service);
                // The pending lookup here uses a key computed from URL and parameters, while
                // copertina and dynamic searches use the handle's cacheKey.
                mSpiceManager.addListenerIfPending(Response.class, Functions.generateUrlHashCode(retrofitUrl, mapParams), repubblicaTvRequestListener);
            }
        }
    }

    /**
     * Enqueue the request for repubblica.it/tv copertina articles
     */
    private void enqueRepubblicaTvCopertinaRequest() {
        Service service = Functions.getServiceByUniqueKey(mContainer, "repubblica_tv_detail_copertina");
        if (service != null) {
            RetrofitUrl retrofitUrl = Functions.getRetrofitUrlForKey(mContainer, service.uniqueKey);
            Map<String, String> mapParams = Functions.getUrlMapByKey(service);
            if (retrofitUrl == null) {
                hideLoading();
            } else {
                // The copertina count comes from the config, falling back to 3 when absent; e.g. a
                // config value of 5 adds a max of 5 to the parameters before the request and its
                // handle are built.
                Integer max = mContainer.config.numberOfVideoCopertina != null ? mContainer.config.numberOfVideoCopertina : 3;
                mapParams = Functions.addMaxToParameters(mapParams, max);
                FastSearchRequest fastSearchRequest = new FastSearchRequest(retrofitUrl, mapParams);
                RequestHandle<Response> requestHandle = Functions.fromRetrofitUrl(fastSearchRequest, Response.class, retrofitUrl, mapParams);
                RepubblicaTvRequestListener repubblicaTvRequestListener = new RepubblicaTvRequestListener(requestHandle, service);
                mSpiceManager.addListenerIfPending(Response.class, requestHandle.cacheKey, repubblicaTvRequestListener);
            }
        }
    }

    /**
     * Enqueue the request for repubblica.it/tv DYNAMIC POSITION articles
     */
    private void enqueDynamicServiceContainer() {
        Service service = Functions.getServiceByUniqueKey(mContainer, "repubblica_tv_detail_services_container");
        if (service != null) {
            RetrofitUrl retrofitUrl = Functions.getRetrofitUrlForKey(mContainer, service.uniqueKey);
            Map<String, String> mapParams = Functions.getUrlMapByKey(service);
            if (retrofitUrl == null) {
                hideLoading();
            } else {
                // The category list is fetched first, and its listener then starts one video
                // search per category.
                RepubblicaTvDynamicServiceRequestListener repubblicaTvDynamicServiceRequestListener =
                        new RepubblicaTvDynamicServiceRequestListener(retrofitUrl, mapParams, service);
                // If nothing is pending under this URL-and-parameter key, RoboSpice calls
                // onRequestNotFound, which runs the category request itself.
                mSpiceManager.addListenerIfPending(
                        ResponseCategory.class,
                        Functions.generateUrlHashCode(retrofitUrl, mapParams),
                        repubblicaTvDynamicServiceRequestListener);
            }
        }
    }

    /**
     * Enqueue the request for repubblica.it/tv articles in DYNAMIC POSITION
     */
    private void enqueRepubblicaTvDynamicRequest(@NotNull Service service, FastCategory fastCategory) {
        // A category whose service has no feed URL is skipped silently, while a URL that fails to
        // parse hides the loader.
        if (service.sectionFeedUrl != null) {
            RetrofitUrl retrofitUrl = RetrofitUrl.parseFrom(service.sectionFeedUrl);
            // Each category is capped at 3 results, a fixed number unlike the configurable
            // copertina count.
            Map<String, String> mapParams = Functions.getUrlMapByKeyAddMaxParam(service, 3);
            if (retrofitUrl == null) {
                hideLoading();
            } else {
                FastSearchRequest dynamicServiceContainerRequest = new FastSearchRequest(retrofitUrl, mapParams);
                RequestHandle<Response> requestHandle = Functions.fromRetrofitUrl(dynamicServiceContainerRequest, Response.class, retrofitUrl, mapParams);
                RepubblicaTvRequestListener repubblicaTvRequestListener =
                        new RepubblicaTvRequestListener(requestHandle, service, fastCategory);
                mSpiceManager.addListenerIfPending(Response.class, requestHandle.cacheKey, repubblicaTvRequestListener);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the menu_vaschetta items, then lets the superclass add its own and decide the
        // return value.
        getMenuInflater().inflate(R.menu.menu_vaschetta, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @NotNull
    @Override
    protected List<Homepage> getArticleOrder() {
        return Constants.ORDER_FOR_REPUBBLICA_TV_ACTIVITY;
    }

    /**
     * Defines behaviour on dynamic service data download
     */
    public class RepubblicaTvDynamicServiceRequestListener implements PendingRequestListener<ResponseCategory> {

        /**
         * URL and parameters are kept so onRequestNotFound can rebuild the same request under the
         * same key used for the pending lookup.
         */
        private final RetrofitUrl mRetrofitUrl;
        private final Map<String, String> mMapParameters;
        private final Service mService;

        public RepubblicaTvDynamicServiceRequestListener(RetrofitUrl retrofitUrl, Map<String, String> mapParameters, Service service) {
            mRetrofitUrl = retrofitUrl;
            mMapParameters = mapParameters;
            mService = service;
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            // A failed category request only logs, leaving the loader to the other requests.
            Log.e(this, "Request failed.", e);
        }

        @Override
        public void onRequestSuccess(@Nullable ResponseCategory result) {
            if (result != null) {
                // The new list replaces the previous category order, and an empty list starts
                // nothing.
                mDynamicServices = result.getFastCategories();
                if (mDynamicServices.size() > 0) {
                    for (FastCategory fastCategory : mDynamicServices) {
                        // Each category becomes a service whose feed URL drives its own search.
                        Service service = Service.createService(fastCategory);
                        enqueRepubblicaTvDynamicRequest(service, fastCategory);
                    }
                }
            }
        }

        @Override
        public void onRequestNotFound() {
            FastCategoryRequest fastCategoryRequest = new FastCategoryRequest(mRetrofitUrl, mMapParameters);
            // Runs the category request on the cached manager under the same hash key, with -1L as
            // cache duration and this listener receiving the result, which leads back to
            // onRequestSuccess.
            mSpiceManager.execute(fastCategoryRequest, Functions.generateUrlHashCode(mRetrofitUrl, mMapParameters), -1L, this);
        }
    }

    /**
     * Main class that defines how to handle the article
     * received from the server
     */
    public class ArticleMapRequestForRepubblicaTvListener implements PendingRequestListener<ArticleMap> {

        /**
         * The array built by RepubblicaTvRequestListener always holds exactly one response, and
         * the copertina and dynamic converters read only index 0.
         */
        @NotNull
        private final Response[] mResponses;

        @NotNull
        private final Service mService;

        /**
         * Non-null only for dynamic categories, where it selects the merge branch in
         * onRequestSuccess.
         */
        @Nullable
        private final FastCategory mFastCategory;

        public ArticleMapRequestForRepubblicaTvListener(@NotNull Response[] listenerResponses,
                                                        @NotNull Service service,
                                                        @Nullable FastCategory fastCategory) {
            mResponses = listenerResponses;
            mService = service;
            mFastCategory = fastCategory;
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            hideLoading();
            Log.e(this, "Request Error.", e);
            // The toast appears for any failed map, whichever service it belongs to.
            Toast.makeText(RepubblicaTvListActivity.this, R.string.error_cantparse_rep_tv, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRequestSuccess(@Nullable final ArticleMap articleMap) {
            if (articleMap != null) {
                if (mFastCategory != null) {
                    // Stores this category's articles from the dynamic slot, then rebuilds the
                    // whole block from every category received so far, ordered by
                    // mDynamicServices; e.g. after two of three categories answer the block holds
                    // those two, and it is replaced again when the third arrives.
                    mDynamicArticlesMap.put(mFastCategory, articleMap.map.get(Homepage.RepubblicaTV_Detail_Dynamics));
                    List<Article> allDynamicSortedArticles = Parse.fromArticleMapToList(mDynamicArticlesMap, mDynamicServices, false);
                    Map<Homepage, List<Article>> map = new HashMap<>();
                    map.put(Homepage.RepubblicaTV_Detail_Dynamics, allDynamicSortedArticles);
                    addArticlesAndLoadList(map);
                } else if (mService.uniqueKey.equals("repubblica_tv_detail_primo_piano")) {
                    // Primo piano articles are added together with advertising for this service,
                    // while copertina takes the plain path.
                    addArticlesAndLoadListWithAdv(articleMap.map, mService);
                } else {
                    addArticlesAndLoadList(articleMap.map);
                }
                // Ready is set only by primo piano, after its articles are added; a copertina or
                // dynamic map never sets it.
                if (mService.uniqueKey.equals("repubblica_tv_detail_primo_piano")) {
                    setArticlesAreReady();
                }
            } else {
                Log.e(this, "The request returned a null object");
                Toast.makeText(RepubblicaTvListActivity.this, R.string.error_cantparse_rep_tv, Toast.LENGTH_SHORT).show();
                hideLoading();
            }
        }

        @Override
        public void onRequestNotFound() {

            SpiceRequest<ArticleMap> spiceRequest;

            // Primo piano converts all responses with the repubblicaTv layouts, while copertina
            // and dynamic use the asset converter on the first response, differing in header
            // layout and target slot.
            if (mService.uniqueKey.equals("repubblica_tv_detail_primo_piano")) {
                spiceRequest = new ArticleMapRepubblicaTvRequest(
                        mResponses,
                        mService,
                        LayoutType.repubblicaTv,
                        LayoutType.small_play,
                        LayoutType.large_play_with_summary,
                        false);
            } else if (mService.uniqueKey.equals("repubblica_tv_detail_copertina")) {
                spiceRequest = new ArticleMapAssetRequest(
                        mResponses[0],
                        mService,
                        LayoutType.headerRepubblicaTvCopertina,
                        LayoutType.small_play,
                        LayoutType.large_play,
                        true,
                        Homepage.RepubblicaTV_Detail_Copertina);
            } else {
                spiceRequest = new ArticleMapAssetRequest(
                        mResponses[0],
                        mService,
                        LayoutType.headerVideoDynamic,
                        LayoutType.small_play,
                        LayoutType.large_play,
                        true,
                        Homepage.RepubblicaTV_Detail_Dynamics);
            }

            // All article maps are run on the uncached manager with -1L. Copertina and each dynamic
            // request use their own key under "model.articleMap.asset".
            mSpiceManagerUncached.execute(spiceRequest, getRequestKey(), -1L, this);
        }

        /**
         * Primo piano has a fixed key, copertina uses its unique key, and every other service uses
         * its feed URL, so two categories with the same feed URL would share one key.
         */
        private String getRequestKey() {
            if (mService.uniqueKey.equals("repubblica_tv_detail_primo_piano")) {
                return "model.articleMap.repubblicaTv";
            } else if (mService.uniqueKey.equals("repubblica_tv_detail_copertina")) {
                return "model.articleMap.asset." + mService.uniqueKey;
            }
            return "model.articleMap.asset." + mService.sectionFeedUrl;
        }
    }

    /**
     * Service data request listener
     * Define what to do on data download from the server
     */
    public class RepubblicaTvRequestListener extends CacheValidatingPendingRequestListener<Response> {

        private final Service mService;

        @Nullable
        private final FastCategory mFastCategory;

        /**
         * Used for primo piano and copertina; leaving the category null keeps their maps out of
         * the dynamic merge.
         */
        public RepubblicaTvRequestListener(@NotNull RequestHandle<Response> requestHandle, Service service) {
            // Both constructors give the base class the cached manager, the shared caching HTTP
            // client and the search handle.
            super(mSpiceManager, RepubblicaApplication.cachingOkClient, requestHandle);
            mService = service;
            mFastCategory = null;
        }

        public RepubblicaTvRequestListener(@NotNull RequestHandle<Response> requestHandle, Service service, @Nullable FastCategory fastCategory) {
            super(mSpiceManager, RepubblicaApplication.cachingOkClient, requestHandle);
            mService = service;
            mFastCategory = fastCategory;
        }

        @Override
        public void onRequestFailureWithValidation(final SpiceException spiceException) {
            Log.e(this, "Request failed.", spiceException);
            // Any failed search hides the loader, copertina and dynamic ones included.
            hideLoading();
        }

        @Override
        public void onRequestSuccessWithValidation(@Nullable final Response response) {
            // A null response starts no article-map step and leaves the loader as it is.
            if (response != null) {
                final ArticleMapRequestForRepubblicaTvListener listenerMap =
                        new ArticleMapRequestForRepubblicaTvListener(new Response[]{response}, mService, mFastCategory);
                // Each service attaches under the same key its own request runs under once not
                // found.
                mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, listenerMap.getRequestKey(), listenerMap);
            }

        }

    }
}
