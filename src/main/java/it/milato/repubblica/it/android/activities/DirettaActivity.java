/*
 * Runs the live sports commentary page, which chains several requests one after another. After the
 * configuration container loads, the live-commentary and match-detail services are looked up and
 * the section is tracked. Article loading then branches on whether an article came with the
 * intent. Without one, a match-detail request first builds the article, and either way the
 * commentary request follows. That request repeats every 20 seconds while the match is live and
 * runs once otherwise. Each commentary result is stored and used for an article-map request that
 * fills the list. The repeating handler shared across these steps is started in onResume and
 * stopped in onPause.
 */
package it.milato.repubblica.it.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.core.AnswersUtils;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.KruxUtils;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.core.WebTrekkUtils;
import it.milato.repubblica.it.android.events.ArticleClickedEvent;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.ArticleBuilder;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.krux.KruxManager;
import it.milato.repubblica.it.android.models.krux.model.KruxResponse;
import it.milato.repubblica.it.android.models.sport.DettaglioPartitaResponse;
import it.milato.repubblica.it.android.models.sport.Diretta;
import it.milato.repubblica.it.android.models.sport.DirettaResponse;
import it.milato.repubblica.it.android.spice.EnqueingPendingRequestListener;
import it.milato.repubblica.it.android.spice.RepeatingHandler;
import it.milato.repubblica.it.android.spice.RequestHandle;
import it.milato.repubblica.it.android.spice.requests.ArticleMapDirettaRequest;
import it.milato.repubblica.it.android.spice.requests.DettaglioPartitaRequest;
import it.milato.repubblica.it.android.spice.requests.DirettaRequest;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DirettaActivity extends RepubblicaBaseDrawerActivity {
    /**
     * Intent extra holding a serializable Article; it is also the fallback source of the
     * commentary id.
     */
    public static final String INTENT_EXTRA_ARTICLE_KEY = "DirettaActivity.article";
    /**
     * Intent extra holding the commentary id, which is used as the "$id" URL replacement in both
     * service requests.
     */
    public static final String INTENT_EXTRA_DIRETTA_ID_KEY = "DirettaActivity.direttaId";

    /**
     * Replaced by an article built from the match-detail response, whose sport info then decides
     * between polling and a single fetch.
     */
    @Nullable
    private Article mArticle;
    /**
     * Required by both enqueue methods; while it is empty, neither the match-detail nor the
     * commentary request is ever made.
     */
    @Nullable
    private String direttaId;
    // Info About Sections
    @Nullable
    private Service mDiretteService, mPartitaService;
    // Triggered request
    @Nullable
    private RepeatingHandler<DirettaResponse> mDirettaHandler;
    // List<Diretta>
    @NotNull
    private List<Diretta> mDirettaList;

    /**
     * Cleared after the first tracking pass, so the section is tracked once per activity instance
     * even if the container completes again.
     */
    protected boolean trackSectionOpen = true;
    /**
     * Lets the anonymous Krux listener pass this activity as the Context to wtTrack.
     */
    private final Activity activity = this;

    /**
     * Resolves both services from the freshly loaded container before tracking, because
     * trackSectionOpenTask depends on getService, which reads the same container.
     */
    @Override
    protected void onContainerRequestComplete()
    {
        mDiretteService = Functions.getServiceByUniqueKey(mContainer, "sport_live_commentary");
        mPartitaService = Functions.getServiceByUniqueKey(mContainer, "sport_match_detail");
        if (mDiretteService != null) {
            setCustomActionBarTitoloCentraleSezioniLeft(mDiretteService.section);
        }
        trackSectionOpenTask();
    }

    /**
     * Falls back to the parent's service while the container is not yet loaded, so callers before
     * onContainerRequestComplete still get a value.
     */
    @Override
    protected Service getService()
    {
        return mContainer != null ? Functions.getServiceByUniqueKey(mContainer, "sport_live_commentary") : super.getService();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Setting the back button on action bar
        setCustomActionBarBackButton();
        // Get the intent
        Intent intent = getIntent();
        // Null when the extra is absent.
        mArticle        = (Article)intent.getSerializableExtra(INTENT_EXTRA_ARTICLE_KEY);
        direttaId       = intent.getStringExtra(INTENT_EXTRA_DIRETTA_ID_KEY);
        // Fall back to the live id of the article
        if (TextUtils.isEmpty(direttaId)) {
            // When the id extra is missing, the article extra must be present here, because its
            // sport info supplies the live id.
            direttaId   = mArticle.sportInfo.liveId;
        }
        // Initialize empty diretta
        mDirettaList    = Collections.emptyList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle menu click
        switch (item.getItemId()) {
            case android.R.id.home:
                // Exit from the activity when button back is pressed
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Match-detail step: it attaches to a pending request or starts one, and on success or failure
     * it always continues to the commentary request.
     */
    public class DettaglioPartitaListener implements PendingRequestListener<DettaglioPartitaResponse> {
        @NotNull
        private final RetrofitUrl url;
        @NotNull
        private final Map<String, String> params;

        public DettaglioPartitaListener(RetrofitUrl url, Map<String, String> params) {
            this.url        = url;
            this.params     = params;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            Log.e(this, "Request failed.", spiceException);
            // A failed detail fetch still loads the commentary. mArticle keeps its previous value,
            // so if it was null, enqueDirettaRequest polls.
            enqueDirettaRequest();
        }

        @Override
        public void onRequestSuccess(@Nullable DettaglioPartitaResponse dettaglioPartitaResponse)
        {
            if (dettaglioPartitaResponse != null && dettaglioPartitaResponse.getPartita() != null) {
                // The article is rebuilt with only sport info. Its isLive later picks start or
                // once for the handler.
                mArticle = new ArticleBuilder()
                    .withSportInfo(dettaglioPartitaResponse.getPartita().convertDettaglioPartitaToSportInfo())
                    .createArticle();
            }
            enqueDirettaRequest();
        }

        @Override
        public void onRequestNotFound()
        {
            DettaglioPartitaRequest dettaglioPartitaRequest = new DettaglioPartitaRequest(url, params);
            // Runs the request under the same cache key that enqueMatchDetailRequest checks, with
            // this listener receiving the result.
            mSpiceManagerUncached.execute(dettaglioPartitaRequest, "model.dettagliopartitaresponse.diretta", -1L, this);
        }
    }

    @Override
    protected void loadArticles(boolean showLoadingDialog)
    {
        super.loadArticles(showLoadingDialog);
        // Marks the articles ready right after the parent's loading, instead of waiting for the
        // article map.
        setArticlesAreReady();
    }

    /**
     * Enqueue a DettaglioPartita request to get initial data for a diretta
     */
    protected void enqueMatchDetailRequest()
    {
        // Both services and an id are needed; if any is missing, nothing is enqueued and the
        // commentary never loads on this path.
        if (mDiretteService != null && !TextUtils.isEmpty(direttaId) && mPartitaService != null) {
            // Get the URL
            RetrofitUrl retrofitUrl = Functions.fromServiceToRetrofitUrl(mPartitaService);
            // Get the map of parameters
            Map<String, String> replacements = new HashMap<>();
            // For example, with direttaId "123", every "$id" in the match-detail service URL
            // parameters becomes "123".
            replacements.put("$id", direttaId);
            Map<String, String> params = Functions.getUrlMapReplacingStrings(mPartitaService, replacements);
            // Check not null things
            if (retrofitUrl != null) {
                // Enqueing the listener
                mSpiceManagerUncached.addListenerIfPending(
                        DettaglioPartitaResponse.class,
                        "model.dettagliopartitaresponse.diretta",
                        new DettaglioPartitaListener(retrofitUrl, params)
                );
            }
        }
    }

    /**
     * @return Always true, no clicks on the article on Diretta because it describes
     *         the same that the sport detail describes
     */
    @Override
    public boolean onArticleClick(ArticleClickedEvent clickedEvent)
    {
        // Returning true reports the click as handled, so the article click has no further effect
        // on this page.
        return true;
    }

    /**
     * Request the Diretta (if live, periodically)
     */
    private void enqueDirettaRequest()
    {
        // Unlike the match-detail step, only the live-commentary service and the id are needed.
        if (mDiretteService != null && !TextUtils.isEmpty(direttaId)) {
            // Get the URL
            RetrofitUrl url = Functions.fromServiceToRetrofitUrl(mDiretteService);
            // Get the map of parameters
            Map<String, String> replacements = new HashMap<>();
            replacements.put("$id", direttaId);
            Map<String, String> params = Functions.getUrlMapReplacingStrings(mDiretteService, replacements);
            // Check not null things
            if (url != null) {
                // Handle of the diretta request
                RequestHandle<DirettaResponse> handle =
                        Functions.fromRetrofitUrl(new DirettaRequest(url, params), DirettaResponse.class, url, params);
                // Listener to enqueue article map request
                DirettaRequestListener requestListener = new DirettaRequestListener(handle);
                // Create the repeating handler on that listener
                mDirettaHandler = new RepeatingHandler<>(requestListener, 20000L);
                // Repeat the request only if is live, otherwise run it once
                if (mArticle != null) {
                    // Assumes the article always carries sport info; a live match polls and a
                    // finished one is fetched once.
                    if (mArticle.sportInfo.isLive()) {
                        mDirettaHandler.start();
                    }
                    else {
                        mDirettaHandler.once();
                    }
                }
                else {
                    // With no article, the live state is unknown, so the request repeats.
                    mDirettaHandler.start();
                }
            }
        }
    }

    /**
     * Commentary step. On success it saves the list and chains the article-map request, so each
     * repeated fetch refreshes the page.
     */
    public class DirettaRequestListener extends EnqueingPendingRequestListener<DirettaResponse> {
        public DirettaRequestListener(@NotNull RequestHandle<DirettaResponse> handle)
        {
            super(mSpiceManagerUncached, handle);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            // A failure is only logged; no article-map request follows this response.
            Log.e(this, "Request failed.", spiceException);
        }

        /**
         * Save the diretta list and enqueue the article map request
         */
        @Override
        public void onRequestSuccess(@Nullable DirettaResponse direttaResponse)
        {
            if (direttaResponse != null) {
                // Replaces the shared list. The next listener gets this reference at creation
                // time.
                mDirettaList = direttaResponse.getDirettaList();
                // Enqueing the article map request
                enqueArticleMapDirettaRequest();
            }
            else {
                Log.e(this, "DirettaResponse (DirettaActivity) was null.");
            }
        }
    }

    /**
     * Enqueue a listener for the article map request of the diretta
     */
    private void enqueArticleMapDirettaRequest()
    {
        // Captures the current article and commentary list in a new listener;
        // "model.articleMap.diretta" is the key its onRequestNotFound executes under.
        mSpiceManagerUncached.addListenerIfPending(
                ArticleMap.class,
                "model.articleMap.diretta",
                new ArticleMapDirettaRequestListener(mArticle, mDirettaList)
        );
    }

    /**
     * Enqueuing the request
     */
    private void enqueMatchDataRequest()
    {
        // Sends the same article-map listener and cache key as enqueArticleMapDirettaRequest, with
        // the current article and list.
        mSpiceManagerUncached.addListenerIfPending(
                ArticleMap.class,
                "model.articleMap.diretta",
                new ArticleMapDirettaRequestListener(mArticle, mDirettaList)
        );
    }

    /**
     * Enqueue the detail match request if the article is null, otherwise enqueue the diretta request
     */
    @Override
    protected void enqueArticlesRequests()
    {
        // Without an article, the match-detail response must first supply the sport info used to
        // choose polling or a single fetch.
        if (mArticle == null) {
            enqueMatchDetailRequest();
        }
        else {
            enqueDirettaRequest();
        }
    }

    /**
     * List of default articles shown on a diretta page
     * @return Return the list of articles shown on a diretta page with a certain order
     */
    @Override
    @NotNull
    protected List<Homepage> getArticleOrder() {
        // Fixed order of article sections for this page, taken from shared constants.
        return Constants.ORDER_FOR_DIRETTA_ACTIVITY;
    }

    /**
     * Prepare the options menu for this article
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_vaschetta, menu);
        // The menu is inflated before the parent adds its own handling.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles the resuming of the handler
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // The handler is null until the diretta request has been set up, so resuming before that
        // does nothing. A finished match is fetched once again instead of polling.
        if (mDirettaHandler != null) {
            if (mArticle == null || mArticle.sportInfo.isLive()) {
                mDirettaHandler.start();
            }
            else {
                mDirettaHandler.once();
            }
        }
    }

    /**
     * Handles the pause of the activity
     */
    @Override
    public void onPause()
    {
        // Stopping before super.onPause ensures no commentary fetch is scheduled while the
        // activity is paused.
        if (mDirettaHandler != null) {
            mDirettaHandler.stop();
        }
        super.onPause();
    }

    /**
     * Tracking the section of the diretta
     */
    public void trackSectionOpenTask() {
        // Tracking method
        if (trackSectionOpen && getService() != null) {
            // Kept in a final local so the anonymous listener below can use it.
            final String sender = mRepubblicaAnalyticsSender;
            final WebTrekkUtils.Source source = WebTrekkUtils.Source.DIGITALE;
            // Set or not the tracking section
            if (!TextUtils.isEmpty(getService().getReferrerUrl())) {
                // Set the referrer url (if present)
                KruxManager kruxManager = new KruxManager(this, RepubblicaApplication.getInstance().getContainer().KruxConfig);
                // The Krux response comes back asynchronously. A non-empty section for source uses
                // the Krux tracking and raw paths, and otherwise the service's tracking id is
                // used.
                kruxManager.setListener(new KruxManager.KruxListener() {

                    @Override
                    public void onPathReceived(KruxResponse kruxResponse) {
                        if (kruxResponse != null) {
                            // The chosen value is also stored in mRepubblicaAnalyticsSection, so
                            // it matches what was sent to WebTrekk, Krux and Answers.
                            if (!TextUtils.isEmpty(kruxResponse.getSectionForSource())) {
                                // Send the analytics
                                mRepubblicaAnalyticsSection = kruxResponse.getSectionForSource();
                                // Tracking the page
                                DirettaActivity.wtTrack(activity, source, kruxResponse.getSectionTrackingPath(), sender, direttaId);
                                KruxUtils.trackEvent(KruxUtils.Scope.WEBCOMPATIBLE, kruxResponse.getSectionRawPath(), "dettaglio_diretta");
                                AnswersUtils.logListContentView(getService().section, "dettaglio_diretta", kruxResponse.getSectionRawPath());
                            }
                            else {
                                // Falls back to the service tracking id, matching the path taken
                                // when there is no referrer URL.
                                mRepubblicaAnalyticsSection = getService().getTrackingId();
                                // The section for source is empty, send the default section of the article
                                DirettaActivity.wtTrack(activity, source, getService().getTrackingId(), sender, direttaId);
                                KruxUtils.trackEvent(KruxUtils.Scope.APPSPECIFIC, mRepubblicaAnalyticsSection, "dettaglio_diretta");
                                AnswersUtils.logListContentView(getService().section, "dettaglio_diretta", mRepubblicaAnalyticsSection);
                            }
                        }
                    }
                });
                if (TextUtils.isEmpty(getService().getReferrerUrl())) {
                    Toast.makeText(this, "Empty referrer url for "+getService().section, Toast.LENGTH_LONG).show();
                }
                // The listener is set before this call, so it is in place to handle the response.
                kruxManager.getKruxUrl(getService().getReferrerUrl());
            }
            else {
                // Without a referrer URL, tracking happens right away using the service tracking
                // id and the app-specific Krux scope.
                mRepubblicaAnalyticsSection = getService().getTrackingId();
                DirettaActivity.wtTrack(activity, source, getService().getTrackingId(), sender, direttaId);
                KruxUtils.trackEvent(KruxUtils.Scope.APPSPECIFIC, mRepubblicaAnalyticsSection, "dettaglio_diretta");
                AnswersUtils.logListContentView(getService().section, "dettaglio_diretta", mRepubblicaAnalyticsSection);
            }
            // Cleared even when the Krux path is still waiting, so a second call will not start
            // another Krux lookup.
            trackSectionOpen = false;
        }
    }

    /**
     * Webtrekk tracking
     */
    public static void wtTrack(Context context, WebTrekkUtils.Source source, String section, String userId, String idDiretta) {
        // Builds the WebTrekk page name from the source, section and commentary id, then sends it
        // with parameters derived from the user id.
        String pageName = WebTrekkUtils.getAperturaDettaglioDirettaSport(context, source, section, idDiretta);
        WebTrekkUtils.trackAction(context, pageName, WebTrekkUtils.getParametersWitnCK10AsLogged(context, userId));
    }

    /**
     * Article-map step. It holds the article and commentary list given at creation, so a request
     * it starts uses that snapshot and not later field values.
     */
    public class ArticleMapDirettaRequestListener implements PendingRequestListener<ArticleMap> {
        @NotNull
        private final Article mArticle;
        @NotNull
        private final List<Diretta> mDirettaList;

        public ArticleMapDirettaRequestListener(@NotNull Article article, @NotNull List<Diretta> direttaList)
        {
            mArticle    = article;
            mDirettaList= direttaList;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable ArticleMap articleMap)
        {
            if (articleMap != null) {
                // Marks the articles ready before the map's entries are added and the list is
                // loaded.
                setArticlesAreReady();
                addArticlesAndLoadList(articleMap.map);
            }
            else {
                // A null map leaves the list unchanged.
                Log.e(this, "The request returned a null object");
            }
        }

        @Override
        public void onRequestNotFound()
        {
            // Builds the request from this listener's own article and commentary list, not the
            // activity's current fields.
            ArticleMapDirettaRequest request = new ArticleMapDirettaRequest(mArticle, mDirettaList, Boolean.TRUE);
            // Uses the key that enqueArticleMapDirettaRequest checks, so a later commentary result
            // attaches to this request while it is pending.
            mSpiceManagerUncached.execute(request, "model.articleMap.diretta", -1L, this);
        }
    }
}
