/*
 * Loads the horoscope section. Once the configuration container arrives, it finds the service
 * keyed "oroscopo", sets the action bar title and the analytics section, and starts a two-step
 * RoboSpice chain. The service's feed URL is fetched as Rss on the cached manager, the feed is
 * turned into an ArticleMap on the uncached manager, and the first Oroscopo article is shown in an
 * OroscopoListFragment. mService is the state every step shares, so onContainerRequestComplete
 * must run before enqueArticlesRequests for the chain to start. Each listener first tries to join
 * a pending request and builds a new one only in onRequestNotFound.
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
import it.milato.repubblica.it.android.core.WebTrekkUtils;
import it.milato.repubblica.it.android.fragments.OroscopoListFragment;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.config.Container;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.ArticleList;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.rss.Rss;
import it.milato.repubblica.it.android.spice.requests.ArticleMapOroscopoRequest;
import it.milato.repubblica.it.android.spice.requests.RssRequest;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OroscopoDataRetriever extends BaseDataRetriever{
    /**
     * Null until onContainerRequestComplete finds a service with the key "oroscopo", and it stays
     * null if the container has no such service.
     */
    @Nullable
    private Service mService;

    /**
     * The activity passed in must be a RepubblicaBaseDrawerActivity, because the constructor casts
     * it to set the back button; any other activity throws a ClassCastException.
     */
    OroscopoDataRetriever(Context context, Activity activity, DataRetrieverListenerInterface listener, SpiceManager spiceManagerCached, SpiceManager spiceManagerUncached, Bundle savedInstanceState) {
        super(context, activity, listener, spiceManagerCached, spiceManagerUncached, savedInstanceState);
        optionMenu = R.menu.menu_vaschetta;
        ((RepubblicaBaseDrawerActivity) activity).setCustomActionBarBackButton();
    }

    @Override
    public Service getService() {
        return mService;
    }


    @Override
    public void onContainerRequestComplete(Container container) {
        super.onContainerRequestComplete(container);
        // The lookup reads mContainer after the super call. A missing "oroscopo" service leaves
        // mService null, and enqueOroscopoRequest then only logs a warning.
        mService = Functions.getServiceByUniqueKey(this.mContainer, "oroscopo");
        // Inside this branch the activity is cast to both RepubblicaBaseDrawerActivity and
        // RepubblicaFirstLevelDrawerActivity, and the analytics section code is assigned before
        // trackSectionOpenTask runs.
        if (mService != null) {
            ((RepubblicaBaseDrawerActivity) activity).setCustomActionBarTitoloCentraleSezioniLeft(mService.section);
            ((RepubblicaFirstLevelDrawerActivity) activity).mRepubblicaAnalyticsSection = WebTrekkUtils.getSectionCode(getService());
            trackSectionOpenTask();
        }
    }

    @Override
    public void enqueArticlesRequests(Container container, SpiceManager mSpiceManager, SpiceManager mSpiceManagerUncached) {
        super.enqueArticlesRequests(container, mSpiceManager, mSpiceManagerUncached);
        // Runs after the base class has queued its own requests, and relies on mService having
        // been set by onContainerRequestComplete.
        enqueOroscopoRequest();
    }

    //chiede i dati del servizio oroscopo
    private void enqueOroscopoRequest() {
        if (mService != null) {
            final RetrofitUrl rssUrl = Functions.fromServiceToRetrofitUrl(mService);
            if (rssUrl != null) {
                // The URL's hashCode is the cache key, so a request for the same URL that is still
                // in flight is joined instead of repeated; if none is pending, onRequestNotFound
                // starts one under that key.
                mSpiceManager.addListenerIfPending(Rss.class, rssUrl.hashCode(), new OroscopoRequestListener(rssUrl));
            } else {
                Log.w(this, "L'url e' null.");
            }
        } else {
            Log.w(this, "La serviceUniqueKey e' null.");
        }
    }


    public class OroscopoRequestListener implements PendingRequestListener<Rss> {
        private final RetrofitUrl mRetrofitUrl;

        public OroscopoRequestListener(RetrofitUrl retrofitUrl) {
            mRetrofitUrl = retrofitUrl;
        }

        @Override
        public void onRequestNotFound() {
            final RssRequest request = new RssRequest(mRetrofitUrl);
            // Executed under the same hashCode key used by addListenerIfPending, so a later lookup
            // for this URL finds it pending.
            mSpiceManager.execute(request, mRetrofitUrl.hashCode(), -1L, new OroscopoRequestListener(mRetrofitUrl));
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            Log.e(this, "Request failed.", e);
        }

        @Override
        public void onRequestSuccess(@Nullable Rss rssFeed) {
            // A null feed ends the chain silently. The map step looks up the fixed key
            // "model.articleMap.oroscopo" on the uncached manager rather than a key built from the
            // URL.
            if (rssFeed != null){
                mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, "model.articleMap.oroscopo", new ArticleMapRequestForOroscopoListener(rssFeed));
            }
        }
    }
    
    public class ArticleMapRequestForOroscopoListener  implements PendingRequestListener<ArticleMap> {
        @NotNull
        private final Rss mRss;

        public ArticleMapRequestForOroscopoListener(@NotNull Rss rss) {
            mRss = rss;
        }

        @Override
        public void onRequestSuccess(@Nullable ArticleMap articleMap) {
            if (articleMap != null) {
                // Only the Homepage.Oroscopo entry of the map is used; if that entry is missing,
                // nothing is shown and nothing is logged.
                final List<Article> articles = articleMap.map.get(Homepage.Oroscopo);
                if (articles != null) {
                    final ArticleList items = new ArticleList(articles);
                    final List<Article> itemArticle = items.articles;
                    // Only the first article is shown, and only when the Oroscopo list is not
                    // empty.
                    if (mService != null && !itemArticle.isEmpty())
                        ((RepubblicaBaseDrawerActivity) OroscopoDataRetriever.this.activity).replaceContent(OroscopoListFragment.newInstance(itemArticle.get(0),mService), "homeFragment");
                }
            } else {
                Log.e(this, "The request returned a null object");
            }

        }

        @Override
        public void onRequestFailure(SpiceException e) {
            Log.e(this, "Request Error.", e);
        }

        @Override
        public void onRequestNotFound() {
            // Builds the map from the feed held by this listener and the current mService, and
            // runs it under the same fixed key so that a concurrent lookup can join it.
            ArticleMapOroscopoRequest articleMapRequest = new ArticleMapOroscopoRequest(mRss, mService, false);
            mSpiceManagerUncached.execute(articleMapRequest, "model.articleMap.oroscopo", -1L, new ArticleMapRequestForOroscopoListener(mRss));
        }
    }
}
