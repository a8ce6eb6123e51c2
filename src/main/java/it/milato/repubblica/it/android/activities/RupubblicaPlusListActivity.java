/*
 * Shows the article list of one service, picked by a unique key passed in the launching intent,
 * and tracks the section opening once. When the container is available, the key resolves the
 * service, which supplies the title, the analytics section and the feed url. The feed is fetched
 * through the cached spice manager, and its result drives an uncached article map request whose
 * map fills the list without ads. Every step reads the shared service field, and if no service
 * matches the key, the feed, the article map and the list are all skipped.
 */
package it.milato.repubblica.it.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.FirstLevelResolvers.BaseDataRetriever;
import it.milato.repubblica.it.android.core.AnswersUtils;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.KruxUtils;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.core.WebTrekkUtils;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.home.Feed;
import it.milato.repubblica.it.android.models.krux.KruxManager;
import it.milato.repubblica.it.android.models.krux.model.KruxResponse;
import it.milato.repubblica.it.android.spice.CacheValidatingPendingRequestListener;
import it.milato.repubblica.it.android.spice.RequestHandle;
import it.milato.repubblica.it.android.spice.requests.ArticleMapVaschettaRequest;
import it.milato.repubblica.it.android.spice.requests.FeedRequest;
import it.milato.repubblica.it.android.utilities.Overflows;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RupubblicaPlusListActivity extends RepubblicaBaseDrawerActivity {

    /**
     * Read from the intent in onCreate; null when the launcher did not pass it.
     */
    @Nullable
    private String mServiceUniqueKey;
    /**
     * Resolved from mServiceUniqueKey in onContainerRequestComplete; null until then, or when no
     * service in the container matches the key.
     */
    @Nullable
    private Service mService;

    /**
     * Kept so the anonymous Krux listener can pass the activity, since this inside that listener
     * refers to the listener.
     */
    private final Activity activity = this;

    @Override
    protected void onContainerRequestComplete() {

        if (mServiceUniqueKey != null) {
            // Ricerco il servizio che matcha con il serviceUniqueKey
            mService = Functions.getServiceByUniqueKey(mContainer, mServiceUniqueKey);
            // An empty or missing tracking id leaves mRepubblicaAnalyticsSection unchanged.
            if(mService != null && !TextUtils.isEmpty(mService.getTrackingId())){
                mRepubblicaAnalyticsSection = mService.getTrackingId();
            }
            if (mService != null) {
                setCustomActionBarTitoloCentraleSezioniLeft(mService.section);
            }
        } else {
            Log.w(this, "La serviceUniqueKey e' null.");
        }
        // Runs even when the key or the service is missing, so the open is still tracked with
        // whatever section is current.
        trackSectionOpenTask();
    }

    @Override
    protected void trackSectionOpen() {
        // Disabilitato: il tracciamento avviene in trackSectionOpenTask
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // The flag only changes the back button icon: true uses the R box logo, while an absent or
        // false flag uses the default icon.
        if (intent.getBooleanExtra("vaschettaRplusflag", false)) {
            setCustomActionBarBackButton(R.drawable.ic_r_box_logo);
        } else {
            setCustomActionBarBackButton();
        }
        showLoading();

        // Recupero la serviceUniqueKey
        mServiceUniqueKey = intent.getStringExtra("vaschettaServiceUniqueKey");
    }

    @Override
    protected Service getService() {
        // Falls back to the base class service until the key has been resolved, or when it matched
        // nothing.
        return mService != null ? mService : super.getService();
    }

    @NotNull
    @Override
    protected Set<Homepage> getOverflowSet() { return Overflows.OVERFLOW_NEVER; }

    /**
     * With the largest int as the limit, the item count can never exceed it, which matches the
     * never-overflow set above.
     */
    @Override
    protected int getMaxItemsBeforeOverflow() { return Integer.MAX_VALUE; }

    /**
     * Effettua una richiesta ad un feed
     */
    private void enqueFeedRequest() {

        // Needs both the resolved service and its feed url; otherwise only a warning is logged and
        // no list is loaded.
        if (mService != null && mService.sectionFeedUrl != null) {
            final RetrofitUrl url = RetrofitUrl.parseFrom(mService.sectionFeedUrl);
            final Map<String, String> params = Functions.getUrlParameters(mService.sectionFeedUrl);
            // When parseFrom returns null, nothing is requested and nothing is logged.
            if (url != null) {
                final RequestHandle<Feed> requestHandle = Functions.fromRetrofitUrl(new FeedRequest(url, params), Feed.class, url, params);
                // The listener is keyed by the handle's cache key, the key the request runs under,
                // so it only attaches to a pending request for the same feed url and parameters.
                mSpiceManager.addListenerIfPending(Feed.class, requestHandle.cacheKey, new FeedRequestListener(requestHandle));
            }
        } else {
            Log.w(this, "Service is null. Check if you pass the serviceUniqueKey with intent: vaschettaServiceUniqueKey");
        }
    }

    @Override
    protected void enqueArticlesRequests() {
        enqueFeedRequest();
    }

    /**
     * Recupero la vaschetta da tutti gli articoli del feed
     */
    public class FeedRequestListener extends CacheValidatingPendingRequestListener<Feed> {

        public FeedRequestListener(@NotNull RequestHandle<Feed> requestHandle) { super(mSpiceManager, RepubblicaApplication.cachingOkClient, requestHandle); }

        @Override
        public void onRequestFailureWithValidation(final SpiceException spiceException) {
            Log.e(this, "Request failed.", spiceException);
            Toast.makeText(RupubblicaPlusListActivity.this, R.string.error_cantdownload_feed, Toast.LENGTH_SHORT).show();
            hideLoading();
        }

        @Override
        public void onRequestSuccessWithValidation(@Nullable final Feed feed) {

            if (feed != null) {
                // This listener joins a pending request under a fixed key that does not depend on
                // the feed; if none is pending, its onRequestNotFound starts one.
                mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, "model.articleMap.vaschetta", new ArticleMapRequestListener(getRepubblicaContext(), feed));
            } else {
                Log.e(this, "Feed (Vaschetta) was null.");
                Toast.makeText(RupubblicaPlusListActivity.this, R.string.error_cantdownload_feed, Toast.LENGTH_SHORT).show();
                hideLoading();
            }
        }

    }

    /**
     * Setta la vaschetta
     */
    public class ArticleMapRequestListener implements PendingRequestListener<ArticleMap> {

        @NotNull
        private final RepubblicaContext mRepubblicaContext;
        @NotNull
        private final Feed mFeed;

        public ArticleMapRequestListener(@NotNull final RepubblicaContext repubblicaContext, @NotNull final Feed feed) {
            mRepubblicaContext = repubblicaContext;
            mFeed = feed;
        }

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            hideLoading();
            Log.e(this, "Request Error.", spiceException);
            Toast.makeText(RupubblicaPlusListActivity.this, R.string.error_cantdownload_conf, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRequestSuccess(@Nullable final ArticleMap articleMap) {

            if (articleMap != null) {
                // Articles are marked ready before the list is filled; with a null service they
                // are marked ready but nothing is added.
                setArticlesAreReady();
                if (mService != null) {
                    addArticlesAndLoadListWithoutAdv(articleMap.map, mService);
                }
            } else {
                Log.e(this, "The request returned a null object");
                Toast.makeText(RupubblicaPlusListActivity.this, R.string.error_cantparse_vaschetta, Toast.LENGTH_SHORT).show();
                hideLoading();
            }
        }

        @Override
        public void onRequestNotFound() {

            if (mService != null) {
                // With mService null no request is started, so neither a list nor an error message
                // follows.
                final ArticleMapVaschettaRequest request = new ArticleMapVaschettaRequest(mRepubblicaContext, mFeed, Boolean.TRUE, mService);
                // Runs under the same key that addListenerIfPending looks up, so later listeners
                // can join it; -1L is passed as the cache expiry and this listener receives the
                // result.
                mSpiceManagerUncached.execute(request, "model.articleMap.vaschetta", -1L, this);
            }
        }
    }

    public void trackSectionOpenTask() {
        // Tracking happens once: the flag is cleared at the end, so later calls do nothing until
        // it is set again.
        if (trackSectionOpen) {
            // Section and sender are captured before the asynchronous Krux lookup, because the
            // callback overwrites mRepubblicaAnalyticsSection and its fallback must use the value
            // from before the call.
            final String analyticsSection = mRepubblicaAnalyticsSection;
            final String analyticsSender = mRepubblicaAnalyticsSender;
            final WebTrekkUtils.Source source = WebTrekkUtils.Source.CARTACEO;

            // With a referrer url the tracking path comes from Krux; without one, both trackers
            // get the local section at once.
            if(!TextUtils.isEmpty(getService().getReferrerUrl())) {
                final KruxManager kruxManager = new KruxManager(this, RepubblicaApplication.getInstance().getContainer().KruxConfig);
                kruxManager.setListener(new KruxManager.KruxListener() {
                    @Override
                    public void onPathReceived(final KruxResponse kruxResponse) {
                        // A null response tracks nothing at all.
                        if (kruxResponse != null) {
                            // A non-empty tracking path sends WebTrekk the Krux path, Krux the raw
                            // path under the web-compatible scope, and Answers both paths; an
                            // empty one falls back to the captured section under the app-specific
                            // scope.
                            if(!TextUtils.isEmpty(kruxResponse.getSectionTrackingPath())) {
                                mRepubblicaAnalyticsSection = kruxResponse.getSectionForSource();
                                BaseDataRetriever.wtTrackSectionOpen(activity, source, kruxResponse.getSectionTrackingPath(), analyticsSender);
                                KruxUtils.trackEvent(KruxUtils.Scope.WEBCOMPATIBLE, kruxResponse.getSectionRawPath(), "homepage_sezione_lista", true);

                            AnswersUtils.logListContentView(getService().section, kruxResponse.getSectionRawPath(), kruxResponse.getSectionTrackingPath());

                            } else {
                                // Tracking path di Krux vuoto
                                KruxUtils.trackEvent(KruxUtils.Scope.APPSPECIFIC, analyticsSection, "homepage_sezione_lista", true);
                                BaseDataRetriever.wtTrackSectionOpen(activity, source, analyticsSection, analyticsSender);
                            }
                        }
                    }
                });
                if(TextUtils.isEmpty(getService().getReferrerUrl())) {
                    // Referrer url vuoto - visualizza toast
                    Toast.makeText(RupubblicaPlusListActivity.this, "Empty referrer url for " + getService().section, Toast.LENGTH_LONG).show();
                }
                // The listener is set before this call so it is in place when the lookup answers.
                kruxManager.getKruxUrl(getService().getReferrerUrl());
            } else {
                // Nessun referrer url: tracciamento diretto
                BaseDataRetriever.wtTrackSectionOpen(activity, source, analyticsSection, analyticsSender);
                KruxUtils.trackEvent(KruxUtils.Scope.APPSPECIFIC, analyticsSection, "homepage_sezione_lista", true);
            }

            // Cleared right after the lookup starts, not when its callback runs.
            trackSectionOpen = false;
        }
    }
}
