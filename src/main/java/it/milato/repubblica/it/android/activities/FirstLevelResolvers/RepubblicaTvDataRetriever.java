/*
 * Loads the video section screen in stages and passes the resulting articles to the shared
 * listener. Primo piano is requested when articles are enqueued, right after the dynamic article
 * map is reset. Copertina and the category list are started from enqueOtherAsyncRequests. Each
 * feed goes through two RoboSpice steps: first a search Response, then an ArticleMap built from
 * that response under the key from articleMapCacheKey. The category list fills mDynamicServices
 * and starts one feed request per category. Each finished category map is stored in
 * mDynamicArticlesMap, and the whole merged dynamic list is sent again.
 */
package it.milato.repubblica.it.android.activities.FirstLevelResolvers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.RepubblicaBaseDrawerActivity;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.config.Container;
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

public class RepubblicaTvDataRetriever extends BaseVaschettaDataRetriever {

    /**
     * Categories from the latest category-list response. The list is replaced wholesale there, and
     * it is searched by name to tag each finished dynamic map with its category.
     */
    List<FastCategory>                  mDynamicServices    = new ArrayList<>();
    /**
     * Dynamic articles per category, cleared each time article requests are enqueued. A map whose
     * category cannot be resolved is stored under the null key, which HashMap allows.
     */
    Map<FastCategory, List<Article>>    mDynamicArticlesMap = new HashMap<>();

    RepubblicaTvDataRetriever(Context context, Activity activity, DataRetrieverListenerInterface listener,
                              SpiceManager spiceManager, SpiceManager spiceManagerUncached, Bundle intentBundle) {
        super(context, activity, listener, spiceManager, spiceManagerUncached, intentBundle);
        ((RepubblicaBaseDrawerActivity)this.activity).setCustomActionBarIcon(R.drawable.ic_launcher);
        this.optionMenu = R.menu.menu_vaschetta;
    }

    ///////////////////////////////////////////////////////////////////////////////
    // PRIVATE METHODS ////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////

    private FastCategory findFastCategoryWithName(String m_section) {
        // Returns the first category whose name equals the section exactly, or null when none
        // matches or the list is null. A null m_section matches nothing, because equals(null) is
        // false.
        if(this.mDynamicServices != null) {
            for (FastCategory category : this.mDynamicServices) {
                if (category.name.equals(m_section))
                    return category;
            }
        }
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////////
    // PUBLIC METHODS /////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////

    @Override
    public void onContainerRequestComplete(Container container) {
        super.onContainerRequestComplete(container);
        // Reads mContainer after the base call. When no service has this key, the title is left as
        // it was.
        Service service = Functions.getServiceByUniqueKey(this.mContainer, "repubblica_tv");
        if(service != null)
            ((RepubblicaBaseDrawerActivity)activity).setCustomActionBarTitoloCentraleSezioniLeft(service.section);
    }

    /**
     * The base requests are enqueued first, then the map is reset, then primo piano is requested.
     */
    @Override
    public void enqueArticlesRequests(Container container, SpiceManager spiceManager, SpiceManager spiceManagerUncached)
    {
        super.enqueArticlesRequests(container, spiceManager, spiceManagerUncached);
        // A fresh map each time, so categories from an earlier load are not merged into the next
        // dynamic list.
        this.mDynamicArticlesMap = new HashMap<>();
        enqueRepubblicaTvPrimoPianoRequest();
    }

    @Override
    public void enqueOtherAsyncRequests() {
        // Copertina first, then the category list. Each call only registers a listener, so their
        // results are not tied to this order.
        enqueRepubblicaTvCopertinaRequest();
        enqueDynamicServiceContainer();
    }

    private void enqueRepubblicaTvPrimoPianoRequest() {
        Service serviceRepubblicaTvPrimoPiano = Functions.getServiceByUniqueKey(this.mContainer, "repubblica_tv_detail_primo_piano");

        if (serviceRepubblicaTvPrimoPiano != null)
        {
            RetrofitUrl retrofitUrl = Functions.getRetrofitUrlForKey(this.mContainer, serviceRepubblicaTvPrimoPiano.uniqueKey);
            Map<String, String> mapParameters = Functions.getUrlMapByKey(serviceRepubblicaTvPrimoPiano);

            // A service with no resolvable URL hides the loading indicator instead of waiting on a
            // request that never starts.
            if(retrofitUrl == null)
                this.listener.hideLoading();
            else
            {
                RequestHandle<Response> handle = Functions.fromRetrofitUrl(new FastSearchRequest(retrofitUrl, mapParameters), Response.class, retrofitUrl, mapParameters);
                // Keyed by the hash of this URL and its parameters, so a pending request for the
                // same feed is joined rather than started again.
                mSpiceManager.addListenerIfPending(Response.class, Functions.generateUrlHashCode(retrofitUrl, mapParameters), new RepubblicaTvRequestListener(handle ,serviceRepubblicaTvPrimoPiano));
            }
        }
    }

    private void enqueRepubblicaTvCopertinaRequest() {
        Service serviceRepubblicaTvCopertina = Functions.getServiceByUniqueKey(this.mContainer, "repubblica_tv_detail_copertina");

        if (serviceRepubblicaTvCopertina != null)
        {
            RetrofitUrl retrofitUrl = Functions.getRetrofitUrlForKey(this.mContainer, serviceRepubblicaTvCopertina.uniqueKey);
            Map<String, String> mapParameters = Functions.getUrlMapByKey(serviceRepubblicaTvCopertina);

            if(retrofitUrl == null)
                this.listener.hideLoading();
            else
            {
                // Limits the feed to the configured count, or 3 when the count is unset. For
                // example, numberOfVideoCopertina null gives a max of 3, and 5 gives 5.
                final Integer maxNumberOfArticles = this.mContainer.config.numberOfVideoCopertina != null ? this.mContainer.config.numberOfVideoCopertina : 3;
                // The max is added before the handle is built, so both the request and the handle
                // carry the limited parameters.
                mapParameters = Functions.addMaxToParameters(mapParameters, maxNumberOfArticles);

                RequestHandle<Response> handle = Functions.fromRetrofitUrl(new FastSearchRequest(retrofitUrl, mapParameters), Response.class, retrofitUrl, mapParameters);
                mSpiceManager.addListenerIfPending(Response.class, handle.cacheKey, new RepubblicaTvRequestListener(handle ,serviceRepubblicaTvCopertina));
            }
        }
    }

    private void enqueDynamicServiceContainer()
    {
        Service service = Functions.getServiceByUniqueKey(this.mContainer, "repubblica_tv_detail_services_container");

        if (service != null)
        {
            RetrofitUrl retrofitUrl = Functions.getRetrofitUrlForKey(this.mContainer, service.uniqueKey);
            Map<String, String> mapParameters = Functions.getUrlMapByKey(service);

            if(retrofitUrl == null)
                this.listener.hideLoading();
            else
            {
                // The listener keeps the URL and parameters so it can start the category request
                // itself if none is pending.
                mSpiceManager.addListenerIfPending(ResponseCategory.class, Functions.generateUrlHashCode(retrofitUrl, mapParameters), new RepubblicaTvDynamicServiceRequestListener(retrofitUrl, mapParameters, service));
            }
        }
    }

    private void enqueRepubblicaTvDynamicRequest(@NotNull Service m_dynamicService, FastCategory m_fastCategory)
    {
        // A category with no feed URL is skipped silently, and the loading indicator is not
        // touched.
        if(m_dynamicService.sectionFeedUrl == null)
            return;

        RetrofitUrl retrofitUrl = RetrofitUrl.parseFrom(m_dynamicService.sectionFeedUrl);

        // Each category feed is limited to 3 articles.
        Map<String, String> mapParameters = Functions.getUrlMapByKeyAddMaxParam(m_dynamicService, 3);

        if(retrofitUrl == null)
            this.listener.hideLoading();
        else
        {
            RequestHandle<Response> handle = Functions.fromRetrofitUrl(new FastSearchRequest(retrofitUrl, mapParameters), Response.class, retrofitUrl, mapParameters);
            // The category travels with the listener. Downstream, a non-null category is what
            // marks the response as a dynamic one.
            mSpiceManager.addListenerIfPending(Response.class, handle.cacheKey, new RepubblicaTvRequestListener(handle ,m_dynamicService, m_fastCategory));
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // ABSTRACT METHODS ///////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////

    @Override
    public @NotNull List<Homepage> getArticleOrder() {
        return Constants.ORDER_FOR_REPUBBLICA_TV_ACTIVITY;
    }

    @Override
    protected boolean loadAdv() {
        // No advertising is loaded for this screen.
        return false;
    }

    /**
     * The article map key that a service's listeners wait on and its request runs under. Only
     * primo piano uses the repubblicaTv key; copertina uses the asset key and each dynamic
     * category the asset key with its own id, so that categories loading at once are not joined
     * into one request and one of them lost.
     */
    private static String articleMapCacheKey(Service service) {
        if (service.uniqueKey.equals("repubblica_tv_detail_primo_piano"))
            return "model.articleMap.repubblicaTv";
        if (service.uniqueKey.equals("repubblica_tv_detail_copertina"))
            return "model.articleMap.asset";
        // For example, a category service keyed sport maps to model.articleMap.asset.sport.
        return "model.articleMap.asset." + service.uniqueKey;
    }

    ///////////////////////////////////////////////////////////////////////////////
    // INNER CLASSES //////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////

    public class RepubblicaTvRequestListener extends CacheValidatingPendingRequestListener<Response> {

        private final Service                   mService;
        /**
         * Null for primo piano and copertina, and set only for per-category feeds. Whether it is
         * null picks the branch taken in
         * ArticleMapRequestForRepubblicaTvListener.onRequestSuccess.
         */
        @Nullable
        private final FastCategory              mFastCategory;

        /**
         * Used for the fixed services, so the category is left null.
         */
        public RepubblicaTvRequestListener(@NotNull RequestHandle<Response> requestHandle, Service service) {
            // Passes the cached manager, the caching HTTP client and the handle to the base class.
            super(mSpiceManager, RepubblicaApplication.cachingOkClient, requestHandle);
            mService = service;
            mFastCategory = null;
        }

        public RepubblicaTvRequestListener(@NotNull RequestHandle<Response> requestHandle, Service service, @Nullable FastCategory m_fastCategory) {
            super(mSpiceManager, RepubblicaApplication.cachingOkClient, requestHandle);
            mService = service;
            mFastCategory = m_fastCategory;
        }

        @Override
        public void onRequestFailureWithValidation(SpiceException spiceException) {
            // Failures are logged and the loading indicator is hidden.
            listener.hideLoading();
            Log.e(this, "Request failed.", spiceException);
        }

        @Override
        public void onRequestSuccessWithValidation(@Nullable Response response) {
            // A null response stops here without hiding the loading indicator.
            if (response != null) {
                // Each response waits on the article map key used for its own service in
                // onRequestNotFound.
                mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, articleMapCacheKey(mService), new ArticleMapRequestForRepubblicaTvListener(new Response[]{response}, mService, mFastCategory));
            }
        }
    }

    public class ArticleMapRequestForRepubblicaTvListener implements PendingRequestListener<ArticleMap>
    {
        /**
         * Only primo piano uses the whole array; the asset requests read element 0 only.
         */
        @NotNull
        private final Response[]        mResponses;
        @NotNull
        private final Service           mService;
        /**
         * Not final, because onRequestSuccess reassigns it when it resolves the category again.
         */
        @Nullable
        private FastCategory     mFastCategory;

        public ArticleMapRequestForRepubblicaTvListener(@NotNull Response[] responses, @NotNull Service m_service, @Nullable FastCategory m_fastCategory)
        {
            mResponses = responses;
            mService = m_service;
            mFastCategory = m_fastCategory;
        }

        @Override
        public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException spiceException)
        {
            listener.hideLoading();
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable ArticleMap articleMap)
        {
            if (articleMap != null)
            {
                // Non-null only for per-category feeds.
                if(mFastCategory != null)
                {
                    // The category passed in is discarded and found again from the header article
                    // in the map. Any exception leaves mFastCategory as it was at that point,
                    // possibly null.
                    try {
                        // Resolve the category from the header article of the loaded map
                        mFastCategory = null;
                        // Each key's list is scanned until a header article's section matches a
                        // known category. The break leaves only the inner loop, so later keys are
                        // still visited.
                        for(Homepage hp : articleMap.map.keySet())
                        {
                            String titles = "";
                            for(Article article : articleMap.map.get(hp))
                            {
                                titles += (TextUtils.isEmpty(article.title) ? "sect: " + article.service.sectionFeedUrl : article.title) + " || ";
                                if(article.isHeader)
                                    mFastCategory = findFastCategoryWithName(article.service.section);
                                if(mFastCategory != null)
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        ;
                    }
                    // Stores this category's dynamic list. A second map for the same category
                    // replaces the first one.
                    mDynamicArticlesMap.put(mFastCategory, articleMap.map.get(Homepage.RepubblicaTV_Detail_Dynamics));

                    // Rebuilds the full dynamic list from every category stored so far, passing
                    // mDynamicServices and false as given. The result is sent as a single
                    // RepubblicaTV_Detail_Dynamics entry. For example, after two of three
                    // categories finish, the list sent holds the articles of both.
                    List<Article> allDynamicSortedArticles = Parse.fromArticleMapToList(mDynamicArticlesMap, mDynamicServices, false);
                    Map<Homepage, List<Article>> map = new HashMap<>();
                    map.put(Homepage.RepubblicaTV_Detail_Dynamics, allDynamicSortedArticles);
                    listener.addArticlesAndLoadList(map);
                } else {
                    // Primo piano goes through the advertising-aware call along with its service;
                    // copertina goes through the plain call.
                    if(mService.uniqueKey.equals("repubblica_tv_detail_primo_piano"))
                    {
                        listener.addArticlesAndLoadListWithAdv(articleMap.map, mService);
                    }
                    else
                    {
                        listener.addArticlesAndLoadList(articleMap.map);
                    }
                }
                // Only primo piano marks the articles as ready.
                if(mService.uniqueKey.equals("repubblica_tv_detail_primo_piano"))
                    listener.setArticlesAreReady();
            }
            else
            {
                // A null map hides the loading indicator and logs an error.
                listener.hideLoading();
                Log.e(this, "The request returned a null object");
            }
        }

        @Override
        public void onRequestNotFound()
        {
            // Picks the request type and layouts from the service key.
            SpiceRequest<ArticleMap> articleMapRequestSpiceRequest;
            // Primo piano is built from all responses using the repubblicaTv layouts. Copertina
            // and the categories are built from the first response only, each with its own header
            // layout and Homepage slot.
            if(mService.uniqueKey.equals("repubblica_tv_detail_primo_piano")) {
                articleMapRequestSpiceRequest = new ArticleMapRepubblicaTvRequest(mResponses, mService, LayoutType.repubblicaTv, LayoutType.small_play, LayoutType.large_play_with_summary, false);
            }
            else if(mService.uniqueKey.equals("repubblica_tv_detail_copertina"))
            {
                articleMapRequestSpiceRequest = new ArticleMapAssetRequest(mResponses[0], mService, LayoutType.headerRepubblicaTvCopertina, LayoutType.small_play, LayoutType.large_play, true, Homepage.RepubblicaTV_Detail_Copertina);
            }
            else
            {
                articleMapRequestSpiceRequest = new ArticleMapAssetRequest(mResponses[0], mService, LayoutType.headerVideoDynamic, LayoutType.small_play, LayoutType.large_play, true, Homepage.RepubblicaTV_Detail_Dynamics);
            }
            // Runs under the same key the success path waits on, so a later listener for this
            // service joins this request; this listener receives the result.
            mSpiceManagerUncached.execute(articleMapRequestSpiceRequest, articleMapCacheKey(mService), -1L, this);
        }
    }

    public class RepubblicaTvDynamicServiceRequestListener implements PendingRequestListener<ResponseCategory>
    {
        private final RetrofitUrl           mRetrofitUrl;
        private final Map<String, String>   mMapParameters;
        private final Service               mService;

        public RepubblicaTvDynamicServiceRequestListener(RetrofitUrl retrofitUrl, Map<String, String> mapParameters, Service service)
        {
            mRetrofitUrl = retrofitUrl;
            mMapParameters = mapParameters;
            mService = service;
        }

        @Override
        public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException spiceException)
        {
            // Only logs the error. The loading indicator is left as it is, and no category feeds
            // are started.
            Log.e(this, "Request failed.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable ResponseCategory responseCategory)
        {
            if(responseCategory != null) {
                // Replaces the whole list, so findFastCategoryWithName sees only this response's
                // categories.
                mDynamicServices = responseCategory.getFastCategories();
                if (mDynamicServices.size() > 0) {
                    for (FastCategory category : mDynamicServices) {
                        // One request per category, each with its own article map key from
                        // articleMapCacheKey.
                        Service dynamicVideoService = Service.createService(category);
                        enqueRepubblicaTvDynamicRequest(dynamicVideoService, category);
                    }
                }
            }
        }

        @Override
        public void onRequestNotFound()
        {
            FastCategoryRequest categoryRequest = new FastCategoryRequest(mRetrofitUrl, mMapParameters);
            // Uses the cached manager and the same URL hash key the listener was registered under.
            mSpiceManager.execute(categoryRequest, Functions.generateUrlHashCode(mRetrofitUrl, mMapParameters), -1L, this);
        }
    }

}
