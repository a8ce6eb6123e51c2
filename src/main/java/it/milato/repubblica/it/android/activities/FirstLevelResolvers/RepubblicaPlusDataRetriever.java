/*
 * Builds the premium section. The constructor brands the action bar and sets a flag on the
 * activity's intent. After the container is loaded, the base article requests are followed by feed
 * requests for five sub-services. Each sub-service feed is fetched as a Feed on the cached manager
 * through a cache-validating listener, then converted to an ArticleMap on the uncached manager and
 * appended to the list through the listener. mIsFirsrTime is shared by all these chains, so only
 * the first map to arrive marks the articles ready, and getArticleOrder fixes the section order to
 * a constant.
 */
package it.milato.repubblica.it.android.activities.FirstLevelResolvers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.RepubblicaBaseDrawerActivity;
import it.milato.repubblica.it.android.activities.RepubblicaFirstLevelDrawerActivity;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.core.WebTrekkUtils;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.config.Container;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.home.Feed;
import it.milato.repubblica.it.android.spice.CacheValidatingPendingRequestListener;
import it.milato.repubblica.it.android.spice.RequestHandle;
import it.milato.repubblica.it.android.spice.requests.ArticleMapRepubblicaPlusRequest;
import it.milato.repubblica.it.android.spice.requests.RepubblicaPlusRequest;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepubblicaPlusDataRetriever extends BaseDataRetriever {
    /**
     * Becomes false on the first non-null ArticleMap from any of the five feeds; maps that arrive
     * later skip setArticlesAreReady.
     */
    Boolean mIsFirsrTime = true;

    /**
     * The activity must be a RepubblicaBaseDrawerActivity for the action bar casts. The
     * "vaschettaRplusflag" extra is written onto the activity's own intent, so any code that reads
     * that intent later sees it.
     */
    RepubblicaPlusDataRetriever(Context context, Activity activity, DataRetrieverListenerInterface listener, SpiceManager spiceManager, SpiceManager spiceManagerUncached, Bundle savedInstaceState) {
        super(context, activity, listener, spiceManager, spiceManagerUncached, savedInstaceState);
        isPremium = true;

        this.activity.getIntent().putExtra("vaschettaRplusflag", true);
        ((RepubblicaBaseDrawerActivity) this.activity).setCustomActionBarIcon(R.drawable.ic_r_box_logo);
        ((RepubblicaBaseDrawerActivity) this.activity).setCustomActionBarLogoCentraleSezioniLeft(R.drawable.ic_la_repubblica_plus_box_logo);
        optionMenu = R.menu.menu_empty;
    }

    @NotNull
    @Override
    public List<Homepage> getArticleOrder() {
        // Replaces the base ordering with the fixed list for this section.
        return Constants.ORDER_FOR_REPUBBLICAPLUS_ACTIVITY;
    }

    @Override
    public void enqueArticlesRequests(Container container, SpiceManager mSpiceManager, SpiceManager mSpiceManagerUncached) {
        super.enqueArticlesRequests(container, mSpiceManager, mSpiceManagerUncached);
        enqueRepubblicaPlusFeed();
    }

    @Override
    public Service getService() {
        // Returns null before a container is loaded instead of passing a null container to the
        // lookup. After that, it repeats the lookup on each call rather than keeping the service.
        return mContainer  == null ? null : Functions.getServiceByUniqueKey(this.mContainer, "repubblica_plus");
    }

    //chiede i feed dei servizi repubblica plus
    private void enqueRepubblicaPlusFeed() {
        // The parent "repubblica_plus" service only drives analytics. When it is absent, tracking
        // is skipped, but the sub-service feeds below are still requested.
        final Service mService = Functions.getServiceByUniqueKey(this.mContainer, "repubblica_plus");
        if (mService != null) {
            ((RepubblicaFirstLevelDrawerActivity) activity).mRepubblicaAnalyticsSection = WebTrekkUtils.getSectionCode(mService);
            ((RepubblicaFirstLevelDrawerActivity) activity).source = WebTrekkUtils.Source.CARTACEO;
            trackSectionOpenTask();
        }

        // mContainer is read here without a null check, so this method needs the container to be
        // loaded first.
        final Collection<Service> services = mContainer.getServices();
        for (Service service : services) {
            // Keys are compared ignoring case. Only these five keys get a feed request; every
            // other service in the container is ignored.
            if (service.uniqueKey.equalsIgnoreCase("repubblica_plus_la_rep")
                || service.uniqueKey.equalsIgnoreCase("repubblica_plus_ven")
                || service.uniqueKey.equalsIgnoreCase("repubblica_plus_rsera")
                || service.uniqueKey.equalsIgnoreCase("repubblica_plus_d")
                || service.uniqueKey.equalsIgnoreCase("repubblica_plus_aef")){

                // A service with no section feed URL, or with one that RetrofitUrl.parseFrom
                // cannot parse, is skipped without logging.
                if (service.sectionFeedUrl != null) {
                    final RetrofitUrl rssUrl = RetrofitUrl.parseFrom(service.sectionFeedUrl);
                    if (rssUrl != null) {
                        final RequestHandle<Feed> requestHandle = Functions.fromRetrofitUrl(new RepubblicaPlusRequest(rssUrl), Feed.class, rssUrl, Collections.<String, String>emptyMap());
                        // The handle's cacheKey ties this lookup to the request the handle
                        // describes, so a pending fetch of the same feed is joined rather than
                        // repeated.
                        mSpiceManager.addListenerIfPending(Feed.class, requestHandle.cacheKey, new RepubblicaPlusRequestListener(requestHandle, service));
                    }
                }

            }
        }

    }

    /**
     * Handles the feed step for one sub-service and keeps that service, so the map request is
     * built from the matching feed and service.
     */
    public class RepubblicaPlusRequestListener extends CacheValidatingPendingRequestListener<Feed> {
        @NotNull
        private final Service listenerService;

        public RepubblicaPlusRequestListener(@NotNull RequestHandle<Feed> requestHandle, @NotNull Service service) {
            super(mSpiceManager, RepubblicaApplication.cachingOkClient, requestHandle);
            this.listenerService = service;
        }

        @Override
        public void onRequestSuccessWithValidation(@Nullable Feed repubblicaPlusFeed) {
            if(repubblicaPlusFeed != null) {
                // Every sub-service uses the same key "model.articleMap.repubblicaPlus" for this
                // lookup. A null feed stops this chain without hiding the loading indicator.
                mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, "model.articleMap.repubblicaPlus", new ArticleMapRequestForRepubblicaPlusListener(repubblicaPlusFeed, this.listenerService));
            }
        }

        @Override
        public void onRequestFailureWithValidation(SpiceException e) {
            // Hides the loading indicator so that a failed feed does not leave it visible, then
            // logs the error.
            listener.hideLoading();
            Log.e(this, "Request Error.", e);
        }
    }

    public class ArticleMapRequestForRepubblicaPlusListener implements PendingRequestListener<ArticleMap> {
        @NotNull private final Feed listenerFeed;
        @NotNull private final Service listenerService;

        public ArticleMapRequestForRepubblicaPlusListener(@NotNull Feed feed, @NotNull Service service) {
            this.listenerFeed = feed;
            this.listenerService = service;
        }

        @Override
        public void onRequestSuccess(@Nullable ArticleMap articleMap) {
            if(articleMap != null) {
                // Readiness is signalled once, before the first map is added; every non-null map,
                // first or not, is then appended with addArticlesAndLoadList.
                if (mIsFirsrTime) {
                    listener.setArticlesAreReady();
                    mIsFirsrTime = false;
                }
                listener.addArticlesAndLoadList(articleMap.map);
            }
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            listener.hideLoading();
            Log.e(this, "Request Error.", e);
        }

        @Override
        public void onRequestNotFound() {

            ArticleMapRepubblicaPlusRequest articleMapRepubblicasPlusRequest = new ArticleMapRepubblicaPlusRequest(listenerFeed, listenerService, true);

            // Unlike the keyed lookup above, this request is executed without a cache key, with a
            // new listener holding the same feed and service.
            mSpiceManagerUncached.execute(articleMapRepubblicasPlusRequest, new ArticleMapRequestForRepubblicaPlusListener(listenerFeed, listenerService));

        }
    }

}
