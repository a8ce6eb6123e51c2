/*
 * Loads a championship's standings table in two stages and hands the combined result to the shared
 * list display. enqueArticlesRequests starts stage one, which fetches the current matchday and the
 * team list side by side. Each successful reply decrements a shared countdown, and the reply that
 * brings it to zero requests the standings for that matchday. The standings reply, together with
 * the stored team list, feeds an article-map request whose result fills the list. A generation
 * counter stamped into the stage listeners lets a championship change from the event bus restart
 * the chain while replies of the earlier load are dropped.
 */
package it.milato.repubblica.it.android.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.squareup.otto.Subscribe;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.core.AnswersUtils;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.KruxUtils;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.core.WebTrekkUtils;
import it.milato.repubblica.it.android.events.ChampionshipChangedEvent;
import it.milato.repubblica.it.android.events.GiornataCorrenteChangedEvent;
import it.milato.repubblica.it.android.fragments.ClassificaListFragment;
import it.milato.repubblica.it.android.fragments.HomeFragment;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.ArticleList;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.krux.KruxManager;
import it.milato.repubblica.it.android.models.krux.model.KruxResponse;
import it.milato.repubblica.it.android.models.sport.Championship;
import it.milato.repubblica.it.android.models.sport.Classifica;
import it.milato.repubblica.it.android.models.sport.ClassificaResponse;
import it.milato.repubblica.it.android.models.sport.Risultato;
import it.milato.repubblica.it.android.models.sport.RisultatoResponse;
import it.milato.repubblica.it.android.models.sport.Squadra;
import it.milato.repubblica.it.android.models.sport.SquadraResponse;
import it.milato.repubblica.it.android.spice.requests.ArticleMapClassificaRequest;
import it.milato.repubblica.it.android.spice.requests.ClassificaRequest;
import it.milato.repubblica.it.android.spice.requests.RisultatiRequest;
import it.milato.repubblica.it.android.spice.requests.SquadraRequest;
import it.milato.repubblica.it.android.utilities.Constants;
import it.zenvolio.library.providers.SynBusProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows the standings of the selected championship.
 * The current matchday and the teams are loaded first, then the standings.
 */
public class ClassificaListActivity extends RepubblicaBaseDrawerActivity {

    public static final String INTENT_EXTRA_GIORNATA_CORRENTE_KEY = "ClassificaListActivity.giornataCorrente";
    public static final String INTENT_EXTRA_CLASSIFICA_LIST_KEY = "ClassificaListActivity.classificaList";
    public static final String INTENT_EXTRA_SQUADRA_LIST_KEY = "ClassificaListActivity.squadraList";

    /**
     * Equals the number of stage-one requests, matchday and teams, each of which decrements the
     * countdown once on success.
     */
    private static final int SYNC_COUNTDOWN_INIT = 2;

    /**
     * Reset to an empty list at each stage-one start and replaced by the standings reply, so
     * enqueArticleMapClassificaRequest can test for emptiness instead of null.
     */
    @NotNull
    private List<Classifica> mClassificaList;
    /**
     * Reset to an empty list at each stage-one start and replaced by the teams reply; the
     * standings are only requested after that reply has stored it.
     */
    @NotNull
    private List<Squadra> mSquadraList;
    /**
     * Starts each load as "1" and is replaced by the first result's matchday when the matchday
     * reply carries at least one result.
     */
    @NotNull
    private String mGiornataCorrente;

    /**
     * Resolved from the container by unique key once it arrives; null when the configuration has
     * no such key, which disables whatever request depends on it.
     */
    @Nullable
    private Service mClassificaService;
    @Nullable
    private Service mLoghiService;
    @Nullable
    private Service mGiornataService;

    /**
     * Every request builder reads name() of this championship, so it has to be set before the
     * first load; each ChampionshipChangedEvent replaces it.
     */
    @NotNull
    private Championship mChampionshipToDisplay;

    // Number of step-one requests still pending before the standings can be requested
    private int mSyncRequestsCount;

    // Identifies the current load; step-one and standings replies of an earlier load are ignored
    private int mLoadGeneration;

    /**
     * trackSectionOpenTask tracks only while this is true and clears it afterwards;
     * enqueStepTwoRequests sets it back on every stage-one reply.
     */
    protected boolean trackSectionOpen = true;
    /**
     * Lets the Krux callback pass the activity, since there this refers to the anonymous listener.
     */
    private final Activity activity = this;

    @Override
    protected void onContainerRequestComplete() {
        // A key missing from the container configuration leaves the matching field null.
        mClassificaService = Functions.getServiceByUniqueKey(mContainer, "sport_classifiche");
        mLoghiService = Functions.getServiceByUniqueKey(mContainer, "sport_loghi_squadre");
        mGiornataService = Functions.getServiceByUniqueKey(mContainer, "sport_giornata_corrente");

        if (mClassificaService != null) {
            // The title is only set when the standings service exists.
            setCustomActionBarTitoloCentraleSezioniLeft(mClassificaService.section);
        }

        mChampionshipToDisplay =  Championship.fromString(mContainer.config.championshipInVaschettaSport);
    }

    @Override
    protected Service getService() {
        // Before the container is loaded the base class's service is returned; afterwards the
        // standings service is looked up on every call.
        return mContainer != null ? Functions.getServiceByUniqueKey(mContainer, "sport_classifiche") : super.getService();
    }

    @Override
    protected void enqueArticlesRequests() {
        // Here loading articles means the two-stage chain rather than a single article request.
        enqueStepOneRequests();
    }

    protected void enqueStepOneRequests() {
        // Bumping the generation first means the listeners built below stamp the new value; after
        // a championship change the generation goes from 1 to 2, and a late matchday reply stamped
        // 1 returns early.
        ++mLoadGeneration;
        mSyncRequestsCount = SYNC_COUNTDOWN_INIT;
        mGiornataCorrente = "1";
        // Clearing both lists keeps standings or teams of the previous championship from reaching
        // the article map.
        mClassificaList = Collections.emptyList();
        mSquadraList = Collections.emptyList();
        // The order of these two calls does not matter, because completion is counted rather than
        // sequenced.
        enqueGiornataCorrenteRequest();
        enqueSquadreRequest();
    }

    protected void enqueStepTwoRequests() {
        // Only the last of the two step-one responses reaches zero and requests the standings;
        // whichever arrives first just decrements and returns. If a new load starts while old
        // responses are still arriving, their listeners ignore them.
        if (mSyncRequestsCount == 0) {
            enqueClassificheRequest();
        }
        trackSectionOpen = true;
    }

    protected void enqueClassificheRequest() {
        // Looked up again from the container under the same key as mClassificaService.
        Service service = Functions.getServiceByUniqueKey(mContainer, "sport_classifiche");

        if (service != null) {
            RetrofitUrl url = Functions.fromServiceToRetrofitUrl(service);

            Map<String, String> placeholders = new HashMap<>();
            // Tokens mapped to values, passed with the service to
            // Functions.getUrlMapReplacingStrings to build the request parameters.
            placeholders.put("$cmp", mChampionshipToDisplay.name());
            // The matchday value comes from Championship.giornata, applied to the championship and
            // the current matchday string.
            placeholders.put("$giornata", Championship.giornata(mChampionshipToDisplay, mGiornataCorrente));

            Map<String, String> params = Functions.getUrlMapReplacingStrings(service, placeholders);
            // Add the additional parameters defined for the championship
            params.putAll(Championship.additionalParameters(mChampionshipToDisplay));

            // Without a URL neither a request nor a listener is registered, so this load stops
            // here.
            if (url != null) {

                // The key is hashed from URL and parameters, so an identical pending request is
                // joined; if none is pending, the listener's onRequestNotFound starts one.
                mSpiceManagerUncached.addListenerIfPending(
                        ClassificaResponse.class,
                        Functions.generateUrlHashCode(url, params),
                        new ClassificheRequestListener(url, params)
                );
            }
        }
    }

    protected void enqueSquadreRequest() {
        // Teams depend only on the championship, not on the matchday, which is why they are
        // fetched in stage one.
        Service service = Functions.getServiceByUniqueKey(mContainer, "sport_squadre");

        if (service != null) {
            RetrofitUrl url = Functions.fromServiceToRetrofitUrl(service);

            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("$cmp", mChampionshipToDisplay.name());

            Map<String, String> params = Functions.getUrlMapReplacingStrings(service, placeholders);

            if (url != null) {

                mSpiceManagerUncached.addListenerIfPending(
                        SquadraResponse.class,
                        Functions.generateUrlHashCode(url, params),
                        new SquadreRequestListener(url, params)
                );
            }
        }
    }

    protected void enqueGiornataCorrenteRequest() {
        // When this service is null no matchday request is made, the countdown never reaches zero
        // and the standings are not requested for this load.
        if (mGiornataService != null) {
            RetrofitUrl url = Functions.fromServiceToRetrofitUrl(mGiornataService);

            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("$cmp", mChampionshipToDisplay.name());

            Map<String, String> params = Functions.getUrlMapReplacingStrings(mGiornataService, placeholders);

            if (url != null) {

                mSpiceManagerUncached.addListenerIfPending(
                        RisultatoResponse.class,
                        Functions.generateUrlHashCode(url, params),
                        new GiornataCorrenteRequestListener(url, params)
                );
            }
        }
    }

    protected void enqueArticleMapClassificaRequest() {
        // All four inputs must be present; with an empty standings or team list nothing is
        // requested and only an error is logged.
        if (mClassificaService != null && mLoghiService != null && !mClassificaList.isEmpty() && !mSquadraList.isEmpty()) {
            // The cache key includes the championship, so a pending article-map request is reused
            // only when it was built for the same championship.
            ArticleMapClassificaRequestListener listener = new ArticleMapClassificaRequestListener(
                    mClassificaService,
                    mLoghiService,
                    mClassificaList,
                    mSquadraList
            );
            // The listener's own cache key is used both to join a pending request and, in
            // onRequestNotFound, to start a new one.
            mSpiceManagerUncached.addListenerIfPending(
                    ArticleMap.class,
                    listener.mCacheKey,
                    listener
            );
        } else {
            Log.e("One of the input was null, cannot proceed.");
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}	

	@Override
	protected HomeFragment getHomeFragment(RepubblicaContext.Where repubblicaWhere, ArticleList pArticleList) {
		// The fragment receives the championship so its display matches the one whose data was
		// requested.
		return ClassificaListFragment.newInstance(repubblicaWhere, pArticleList, mChampionshipToDisplay);
	}

	@Override
	@NotNull
	protected List<Homepage> getArticleOrder() {
		// This screen uses a fixed article order constant.
		return Constants.ORDER_FOR_CLASSIFICA_LIST_ACTIVITY;
	}

    @Subscribe
    public void championshipChangedChosen(ChampionshipChangedEvent event) {
        // The event only arrives between onResume and onPause, because the bus registration is
        // tied to those callbacks.
        mChampionshipToDisplay = event.championship;
        // Tracking runs before the reload, with the new championship as content id.
        trackSectionOpenTask();
        enqueStepOneRequests();
	}

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so Otto delivers events only while the activity
        // is resumed.
        SynBusProvider.getBus().register(this);
    }

    @Override
    public void onPause() {
        SynBusProvider.getBus().unregister(this);
        super.onPause();
    }

    public void trackSectionOpenTask() {
        if (trackSectionOpen) {
            // The sender is read once here, so the Krux callback uses the value from the moment of
            // the call.
            String analyticsSender = mRepubblicaAnalyticsSender;
            WebTrekkUtils.Source source = WebTrekkUtils.Source.DIGITALE;

            // With a referrer URL the tracking waits for the Krux path; without one it tracks at
            // once with the service's tracking id.
            if (!TextUtils.isEmpty(getService().getReferrerUrl())) {
                KruxManager kruxManager = new KruxManager(
                        this,
                        RepubblicaApplication.getInstance().getContainer().KruxConfig
                );

                kruxManager.setListener(new KruxManager.KruxListener() {
                    @Override
                    public void onPathReceived(KruxResponse response) {
                        // On a null Krux response nothing is tracked, yet trackSectionOpen is
                        // still cleared below, since that line runs right after getKruxUrl rather
                        // than in this callback.
                        if (response != null) {
                            mRepubblicaAnalyticsSection = response.getSectionForSource();
                            // An empty section for the source selects web-compatible tracking with
                            // the Krux paths; otherwise app-specific tracking with the service
                            // tracking id is used.
                            if (TextUtils.isEmpty(mRepubblicaAnalyticsSection)) {

                                wtTrack(
                                        activity,
                                        source,
                                        response.getSectionTrackingPath(),
                                        analyticsSender,
                                        mChampionshipToDisplay.toString()
                                );
                                KruxUtils.trackEvent(
                                        KruxUtils.Scope.WEBCOMPATIBLE,
                                        response.getSectionRawPath(),
                                        "dettaglio_tabelle"
                                );
                                AnswersUtils.logListContentView(
                                        getService().section,
                                        "dettaglio_tabelle",
                                        response.getSectionRawPath()
                                );

                            } else {

                                // Use the service tracking id as section for the app-specific tracking
                                mRepubblicaAnalyticsSection = getService().getTrackingId();
                                KruxUtils.trackEvent(
                                        KruxUtils.Scope.APPSPECIFIC,
                                        mRepubblicaAnalyticsSection,
                                        "dettaglio_tabelle"
                                );
                                AnswersUtils.logListContentView(
                                        getService().section,
                                        "dettaglio_tabelle",
                                        mRepubblicaAnalyticsSection
                                );
                                wtTrack(
                                        activity,
                                        source,
                                        getService().getTrackingId(),
                                        analyticsSender,
                                        mChampionshipToDisplay.toString()
                                );

                            }
                        }
                    }
                });

                if (TextUtils.isEmpty(getService().getReferrerUrl())) {
                    Toast.makeText(this, "Empty referrer url for " + getService().section, Toast.LENGTH_LONG).show();
                }

                // The path lookup reports back through the listener set above.
                kruxManager.getKruxUrl(getService().getReferrerUrl());
            } else {
                // Same app-specific tracking as the Krux fallback branch, without waiting for any
                // response.
                mRepubblicaAnalyticsSection = getService().getTrackingId();
                KruxUtils.trackEvent(KruxUtils.Scope.APPSPECIFIC, mRepubblicaAnalyticsSection, "dettaglio_tabelle");
                AnswersUtils.logListContentView(
                        getService().section,
                        "dettaglio_tabelle",
                        mRepubblicaAnalyticsSection
                );

                wtTrack(
                        activity,
                        source,
                        getService().getTrackingId(),
                        analyticsSender,
                        mChampionshipToDisplay.toString()
                );

            }
            // Cleared right after dispatch, before any Krux callback has run, so a second call in
            // the same load tracks nothing.
            trackSectionOpen = false;
        }
    }

    public static void wtTrack(Context context, WebTrekkUtils.Source source, String section, String sender, String contentId) {
        // Builds the table-open action string from source, section and championship content id,
        // then sends it with parameters derived from the sender.
        String s = WebTrekkUtils.getAperturaTabella(context, source, section, contentId);
        WebTrekkUtils.trackAction(context, s, WebTrekkUtils.getParametersWitnCK10AsLogged(context, sender));
    }

    // RequestListeners

    public class GiornataCorrenteRequestListener implements PendingRequestListener<RisultatoResponse> {

        @NotNull
        private final RetrofitUrl mUrl;

        @NotNull
        private final Map<String, String> mParams;

        /**
         * Field initializers run before the constructor body, so this captures the outer
         * generation at construction and ties the listener to one load.
         */
        private final int mLoadId = mLoadGeneration;

        public GiornataCorrenteRequestListener(@NotNull RetrofitUrl url, @NotNull Map<String, String> params) {
            mUrl = url;
            mParams = params;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failure only logs; the countdown is not decremented, so the standings are not
            // requested for this load.
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable RisultatoResponse response) {
            if (mLoadId != mLoadGeneration) {
                return;
            }
            if (response != null) {
                // An empty result list keeps the default "1" set at the start of stage one.
                if (!response.getRisultatoList().isEmpty()) {
                        mGiornataCorrente = ((Risultato) response.getRisultatoList().get(0)).getGiornata();
                }

                // Decremented before enqueStepTwoRequests checks for zero; the event is posted
                // first so subscribers learn the matchday before the standings are requested.
                --mSyncRequestsCount;
                SynBusProvider.getBus().post(new GiornataCorrenteChangedEvent(mGiornataCorrente));
                enqueStepTwoRequests();
            } else {
                // A null reply is not counted, so the countdown stays above zero.
                Log.e(this, "The request returned a null object");
            }
        }

        @Override
        public void onRequestNotFound() {
            // Runs when no request with this key was pending; the new request is executed under
            // the same key with this listener, so its reply comes back to onRequestSuccess.
            RisultatiRequest request = new RisultatiRequest(mUrl, mParams, null);

            mSpiceManagerUncached.execute(
                    request,
                    Functions.generateUrlHashCode(mUrl, mParams),
                    -1L,
                    this
            );
        }
    }

    public class ClassificheRequestListener implements PendingRequestListener<ClassificaResponse> {

        @NotNull
        private final RetrofitUrl mUrl;

        @NotNull
        private final Map<String, String> mParams;

        private final int mLoadId = mLoadGeneration;

        public ClassificheRequestListener(@NotNull RetrofitUrl url, @NotNull Map<String, String> params) {
            mUrl = url;
            mParams = params;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable ClassificaResponse response) {
            // Discards standings of an older load so they are never combined with teams of a newer
            // one.
            if (mLoadId != mLoadGeneration) {
                return;
            }
            if (response != null) {
                // The team list is already set here, because the standings are only requested
                // after both stage-one replies.
                mClassificaList = response.getClassificaList();
                // An empty standings list stops at the emptiness check inside this call.
                enqueArticleMapClassificaRequest();
            } else {
                Log.e(this, "The request returned a null object");
            }

        }

        @Override
        public void onRequestNotFound() {
            // Executed under the same hashed key that was used to look for a pending request.
            ClassificaRequest request = new ClassificaRequest(mUrl, mParams);

            mSpiceManagerUncached.execute(
                    request,
                    Functions.generateUrlHashCode(mUrl, mParams),
                    -1L,
                    this
            );
        }
    }

    public class SquadreRequestListener implements PendingRequestListener<SquadraResponse> {

        @NotNull
        private final RetrofitUrl mUrl;

        @NotNull
        private final Map<String, String> mParams;

        private final int mLoadId = mLoadGeneration;

        public SquadreRequestListener(@NotNull RetrofitUrl url, @NotNull Map<String, String> params) {
            mUrl = url;
            mParams = params;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable SquadraResponse response) {
            // Drops team lists of an older load so they cannot overwrite the current one.
            if (mLoadId != mLoadGeneration) {
                return;
            }
            if (response != null) {
                // Stored before the decrement, so if this is the last stage-one reply the
                // standings chain already finds the teams set.
                mSquadraList = response.getSquadraList();
                --mSyncRequestsCount;
                enqueStepTwoRequests();
            } else {
                Log.e(this, "The request returned a null object");
            }

        }

        @Override
        public void onRequestNotFound() {
            // Runs only when no teams request with this key is pending, and routes its reply back
            // to this listener.
            SquadraRequest request = new SquadraRequest(mUrl, mParams);

            mSpiceManagerUncached.execute(
                    request,
                    Functions.generateUrlHashCode(mUrl, mParams),
                    -1L,
                    this
            );

        }
    }

    public class ArticleMapClassificaRequestListener implements PendingRequestListener<ArticleMap> {

        @NotNull
        private final Service mClassificaService;

        @NotNull
        private final Service mLoghiService;

        @NotNull
        private final List<Classifica> mClassificaList;

        @NotNull
        private final List<Squadra> mSquadraList;

        /**
         * Initialized when the listener is built, so the key names the championship of that moment
         * even if it changes later.
         */
        @NotNull
        private final String mCacheKey = "model.articleMap.classifica." + mChampionshipToDisplay.name();

        public ArticleMapClassificaRequestListener(
                @NotNull Service classificaService,
                @NotNull Service loghiService,
                @NotNull List<Classifica> classificaList,
                @NotNull List<Squadra> squadraList) {
            mClassificaService = classificaService;
            mLoghiService = loghiService;
            mClassificaList = classificaList;
            mSquadraList = squadraList;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
            // Failure and a null reply both hide the loading indicator; success instead marks the
            // articles ready.
            hideLoading();
        }

        @Override
        public void onRequestSuccess(@Nullable ArticleMap articleMap) {
            if (articleMap != null) {
                // The list is filled before setArticlesAreReady is called, so readiness is
                // signalled only after the articles exist.
                addArticlesAndLoadList(articleMap.map);
                setArticlesAreReady();
            } else {
                Log.e(this, "The request returned a null object");
                hideLoading();
            }
        }

        @Override
        public void onRequestNotFound() {
            // Combines the standings and team lists captured when this listener was built with the
            // standings and logo services.
            ArticleMapClassificaRequest request = new ArticleMapClassificaRequest(
                    mClassificaService,
                    mLoghiService,
                    mClassificaList,
                    mSquadraList,
                    null,
                    Boolean.FALSE
            );

            mSpiceManagerUncached.execute(
                    request,
                    mCacheKey,
                    -1L,
                    this
            );
        }

    }
}
