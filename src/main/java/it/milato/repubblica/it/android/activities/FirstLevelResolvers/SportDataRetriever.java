/*
 * Loads the sport section's data through RoboSpice and turns each response into article maps that
 * are handed to the screen's listener. Once the container config is in, it starts an image article
 * fetch, a cross-link fetch, a ticker poll and two seed requests, the current round and the teams.
 * A countdown in mSyncRequestsCount lets the standings, results and live-results requests start
 * only after both seeds succeed. Live scores are polled by two RepeatingHandler instances, which
 * onPause and onResume stop and start. Each listener first attaches to a pending request by cache
 * key and, when none exists, executes a fresh request under that same key; results kept in fields
 * are later copied into the extras of the list screens opened from article clicks.
 */
package it.milato.repubblica.it.android.activities.FirstLevelResolvers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.widget.Toast;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.Environment;
import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.CalendariListActivity;
import it.milato.repubblica.it.android.activities.ClassificaListActivity;
import it.milato.repubblica.it.android.activities.DiretteListActivity;
import it.milato.repubblica.it.android.activities.RepubblicaBaseContainerActivity;
import it.milato.repubblica.it.android.activities.RepubblicaBaseDrawerActivity;
import it.milato.repubblica.it.android.activities.UltimoraListActivity;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.core.WebTrekkUtils;
import it.milato.repubblica.it.android.events.ArticleClickedEvent;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.config.Container;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.display.LayoutType;
import it.milato.repubblica.it.android.models.home.Feed;
import it.milato.repubblica.it.android.models.sport.Championship;
import it.milato.repubblica.it.android.models.sport.Classifica;
import it.milato.repubblica.it.android.models.sport.ClassificaResponse;
import it.milato.repubblica.it.android.models.sport.Risultato;
import it.milato.repubblica.it.android.models.sport.RisultatoResponse;
import it.milato.repubblica.it.android.models.sport.Squadra;
import it.milato.repubblica.it.android.models.sport.SquadraResponse;
import it.milato.repubblica.it.android.models.xlink.KPMContent;
import it.milato.repubblica.it.android.models.xlink.XLinkResponse;
import it.milato.repubblica.it.android.spice.EnqueingPendingRequestListener;
import it.milato.repubblica.it.android.spice.RepeatingHandler;
import it.milato.repubblica.it.android.spice.RequestHandle;
import it.milato.repubblica.it.android.spice.requests.ArticleMapClassificaRequest;
import it.milato.repubblica.it.android.spice.requests.ArticleMapRisultatiRequest;
import it.milato.repubblica.it.android.spice.requests.ArticleMapTickerRisultatiRequest;
import it.milato.repubblica.it.android.spice.requests.ArticleMapUltimoraRequest;
import it.milato.repubblica.it.android.spice.requests.ArticleMapVaschettaSportRequest;
import it.milato.repubblica.it.android.spice.requests.BoccaImageArticleRequest;
import it.milato.repubblica.it.android.spice.requests.ClassificaRequest;
import it.milato.repubblica.it.android.spice.requests.RisultatiRequest;
import it.milato.repubblica.it.android.spice.requests.SquadraRequest;
import it.milato.repubblica.it.android.spice.requests.XLinkRequest;
import it.milato.repubblica.it.android.utilities.Constants;
import it.milato.repubblica.it.android.utilities.Overflows;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Every enque method looks services up in mContainer, and the sport requests call name() on
 * mChampionshipToDisplay, so both must be filled, the championship by onContainerRequestComplete,
 * before enqueOtherAsyncRequests runs.
 */
public class SportDataRetriever extends BaseVaschettaDataRetriever
{

    //<editor-fold desc="Consts, Vars and Constructor">

    public static final String RISULTATI_REQUEST_CACHE_KEY = "cacheKey.risultatiPartite";
    /**
     * Same role for the live-results article map; polling calls enqueArticleMapDiretteRequest each
     * time fresh scores arrive, and the fixed key lets those repeated enqueues join a pending
     * build.
     */
    public static final String DIRETTE_REQUEST_CACHE_KEY = "cacheKey.risultatiDirette";

    /**
     * Number of seed requests, current round and teams, that must both succeed before
     * enqueStepTwoSportRequests lets the dependent requests through.
     */
    private static final int SYNC_COUNTDOWN_INIT = 2;

    /**
     * Parsed from the container config in onContainerRequestComplete; its name() is injected as
     * the $cmp placeholder by the giornata, squadre and classifiche requests, so it must be set
     * before any of them is enqueued.
     */
    @NotNull
    private Championship mChampionshipToDisplay;

    /**
     * Counts down from SYNC_COUNTDOWN_INIT; each seed listener decrements it only on a non-null
     * success, so a failed, null or never-sent seed leaves it above zero and step two does not
     * run.
     */
    private int mSyncRequestsCount;

    /**
     * Null until step one sets it to "1"; the giornata listener then overwrites it with the first
     * result's round, step two requires it to be non-empty, and the classifica click forwards it
     * to the standings screen.
     */
    @Nullable
    private String mGiornataCorrente;

    /**
     * Teams from the squadre response; read by the standings, results and live-results article-map
     * builds and copied into the extras of the list screens opened from clicks.
     */
    @NotNull
    private List<Squadra> mSquadraList = Collections.emptyList();
    @NotNull
    private List<Classifica> mClassificaList = Collections.emptyList();
    /**
     * Full results list stored by RisultatiRequestListener and passed to the results article-map
     * listener when it is enqueued.
     */
    @NotNull
    private List<Risultato> mRisultatiPartite = Collections.emptyList();
    /**
     * Live results of the current day with empty entries filtered out, replaced on every
     * sport_dirette_all poll response.
     */
    @NotNull
    private List<Risultato> mRisultatiDirette = Collections.emptyList();
    /**
     * Cross-link items from the ultimora response; fed to the ultimora article map and copied into
     * the ultimora list screen's extras.
     */
    @NotNull
    private List<KPMContent> mUltimoraKpmList = Collections.emptyList();

    /**
     * Poller for the homepage ticker; stays null until enqueDiretteTickerRequest finds the
     * home_dirette service and builds a URL, hence the null checks in onResume and onPause.
     */
    @Nullable
    private RepeatingHandler<RisultatoResponse> mDiretteTickerHandler;
    /**
     * Poller for the day's live results; it is created inside step two, so it stays null until
     * both seed requests have succeeded.
     */
    @Nullable
    private RepeatingHandler<RisultatoResponse> mDiretteHandler;

    SportDataRetriever(Context context, Activity activity, DataRetrieverListenerInterface
            listener, SpiceManager spiceManager, SpiceManager spiceManagerUncached, Bundle extras)
    {
        // Adds no state of its own; the sport fields keep their empty defaults until the container
        // arrives and the requests are enqueued.
        super(context, activity, listener, spiceManager, spiceManagerUncached, extras);

    }
    //</editor-fold>

    //<editor-fold desc="Others Lifecycle methods">
    @Override
    protected PendingRequestListener<ArticleMap> buildArticleMapListener(@NotNull Feed feed)
    {
        // The feed article map needs the activity's RepubblicaContext, so activity must be a
        // RepubblicaBaseDrawerActivity or this cast throws ClassCastException.
        return new ArticleMapRequestListener(((RepubblicaBaseDrawerActivity) activity).getRepubblicaContext(), feed);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Restarts polling after a pause; a handler not created yet is skipped here and is started
        // by the method that builds it.
        if (mDiretteTickerHandler != null) mDiretteTickerHandler.start();
        if (mDiretteHandler != null) mDiretteHandler.start();
    }

    @Override
    public void onPause()
    {
        // Both pollers are stopped before the base pause, the reverse of onResume, which starts
        // them after the base resume.
        if (mDiretteTickerHandler != null) mDiretteTickerHandler.stop();
        if (mDiretteHandler != null) mDiretteHandler.stop();
        super.onPause();
    }

    //</editor-fold>

    //<editor-fold desc="Enqueing Requests">

    @Override
    public void onContainerRequestComplete(Container result)
    {
        super.onContainerRequestComplete(result);
        // The championship read here from the container config is later injected as $cmp into the
        // giornata, squadre and classifiche requests.
        mChampionshipToDisplay = Championship.fromString(mContainer.config.championshipInVaschettaSport);
    }

    @Override
    public void enqueOtherAsyncRequests()
    {
        // The image, cross-link and ticker requests do not depend on the championship; only step
        // one needs mChampionshipToDisplay to be set already.
        super.enqueOtherAsyncRequests();
        enqueBoccaImageRequest();
        enqueXLinkRequest();
        enqueStepOneSportRequests();

        // The ticker poll starts at once and does not wait for the seed requests, unlike the day's
        // live results, which are started from step two.
        enqueDiretteTickerRequest();
    }

    private void enqueDiretteTickerRequest()
    {
        // Nothing is polled when the container lacks home_dirette or its URL cannot be built;
        // mDiretteTickerHandler then stays null.
        Service service = Functions.getServiceByUniqueKey(mContainer, "home_dirette");
        if (service != null)
        {
            RetrofitUrl retrofitUrl = Functions.fromServiceToRetrofitUrl(service);
            Map<String, String> parameters = Functions.getUrlMapByKey(service);

            if (retrofitUrl != null)
            {
                // The request is built once and wrapped in a RequestHandle; the listener built
                // from that handle is what the RepeatingHandler drives on each run.
                RequestHandle<RisultatoResponse> request = Functions.fromRetrofitUrl(new
                        RisultatiRequest(retrofitUrl, parameters), RisultatoResponse.class,
                        retrofitUrl, parameters);

                DirettaRequestListener requestListener = new
                        DirettaRequestListener(request, service.uniqueKey);

                // The handler gets 20000L as its repeat interval and is started right away; from
                // then on onPause and onResume stop and restart it.
                mDiretteTickerHandler = new RepeatingHandler<>(requestListener, 20000L);
                mDiretteTickerHandler.start();
            }
        }
    }

    protected void enqueBoccaImageRequest()
    {
        // Both the image URL and the bocca_blog service must exist; without either no request is
        // made and the in-evidenza article is left as loaded.
        RetrofitUrl retrofitUrl = Functions.getRetrofitUrlForKey(mContainer, "bocca_blog_image");
        Service previousService = Functions.getServiceByUniqueKey(mContainer, "bocca_blog");

        if (retrofitUrl != null && previousService != null)
        {
            // Keyed by the URL hash, the same key BoccaImageRequestListener executes under, so a
            // repeated enqueue joins one request rather than starting a second.
            mSpiceManagerUncached.addListenerIfPending(Article.class, Functions.generateUrlHashCode
                    (retrofitUrl), new BoccaImageRequestListener(retrofitUrl, previousService));
        }
    }

    protected void enqueXLinkRequest()
    {
        // The ultimora service URL drives the cross-link fetch; its items are what
        // enqueArticleMapUltimoraRequest later turns into an article map.
        RetrofitUrl retrofitUrl = Functions.getRetrofitUrlForKey(mContainer, "sport_ultimora");

        if (retrofitUrl != null)
        {
            mSpiceManagerUncached.addListenerIfPending(XLinkResponse.class, Functions
                    .generateUrlHashCode(retrofitUrl), new XLinkRequestListener(retrofitUrl));
        }
    }

    protected void enqueStepOneSportRequests()
    {
        // Resets the countdown, round and lists before firing the seeds, so a rerun starts clean
        // and step two waits for both new responses.
        mSyncRequestsCount = SYNC_COUNTDOWN_INIT;

        // Default round kept when the giornata response has no results, which keeps step two's
        // non-empty check satisfied.
        mGiornataCorrente = "1";
        mSquadraList = Collections.emptyList();
        mClassificaList = Collections.emptyList();

        // The two seeds run independently; whichever succeeds second brings the countdown to zero
        // and is the one that triggers step two.
        enqueGiornataCorrenteRequest();
        enqueSquadreRequest();
    }

    protected void enqueStepTwoSportRequests()
    {
        // Runs only once both the giornata corrente and squadre requests have completed
        if (!TextUtils.isEmpty(mGiornataCorrente) && mSyncRequestsCount == 0)
        {
            // Standings need the round; results and live results only share the same gate, and the
            // live-results poller is created on this pass.
            enqueClassificheRequest();
            enqueRisultatiRequest();
            enqueDiretteRequest();
        }
    }

    protected void enqueClassificheRequest()
    {
        Service service = Functions.getServiceByUniqueKey(mContainer, "sport_classifiche");
        if (service != null)
        {
            RetrofitUrl retrofitUrl = Functions.fromServiceToRetrofitUrl(service);

            // Placeholder values to replace in the service parameters
            Map<String, String> paramsToInjectMap = new HashMap<>();
            // Placeholders in the service's URL map are swapped for real values, e.g. $cmp becomes
            // the championship's enum name and $giornata the value Championship.giornata derives
            // from it and the stored round.
            paramsToInjectMap.put("$cmp", mChampionshipToDisplay.name());
            paramsToInjectMap.put("$giornata", Championship.giornata
                    (mChampionshipToDisplay, mGiornataCorrente));

            Map<String, String> parameters = Functions.getUrlMapReplacingStrings(service,
                    paramsToInjectMap);
            // Championship-specific parameters are added after substitution, so any key they share
            // with the service map overrides it.
            parameters.putAll(Championship.additionalParameters(mChampionshipToDisplay));

            if (retrofitUrl != null)
            {
                // Keyed by URL and parameters, so a different championship or round gives a
                // different key and never joins an older request.
                mSpiceManagerUncached.addListenerIfPending(ClassificaResponse.class, Functions
                        .generateUrlHashCode(retrofitUrl, parameters), new
                        ClassificheRequestListener(retrofitUrl, parameters));
            }
        }
    }

    protected void enqueRisultatiRequest()
    {
        Service service = Functions.getServiceByUniqueKey(mContainer, "sport_risultati");

        if (service != null)
        {
            RetrofitUrl retrofitUrl = Functions.fromServiceToRetrofitUrl(service);
            // Results use the service parameters as configured, with no placeholder substitution.
            Map<String, String> parameters = Functions.getUrlMapByKey(service);

            if (retrofitUrl != null)
            {
                // Keyed by URL alone, the same key RisultatiRequestListener executes under; the
                // parameters are not part of it.
                mSpiceManagerUncached.addListenerIfPending(RisultatoResponse.class, Functions
                        .generateUrlHashCode(retrofitUrl), new RisultatiRequestListener
                        (retrofitUrl, parameters));
            }
        }

    }

    protected void enqueSquadreRequest()
    {
        Service service = Functions.getServiceByUniqueKey(mContainer, "sport_squadre");

        if (service != null)
        {
            RetrofitUrl retrofitUrl = Functions.fromServiceToRetrofitUrl(service);
            Map<String, String> paramsToInjectMap = new HashMap<>();
            // Teams depend only on the championship, not on the round, which is why this can run
            // as a seed next to the giornata request.
            paramsToInjectMap.put("$cmp", mChampionshipToDisplay.name());

            Map<String, String> parameters = Functions.getUrlMapReplacingStrings(service,
                    paramsToInjectMap);

            if (retrofitUrl != null)
            {
                mSpiceManagerUncached.addListenerIfPending(SquadraResponse.class, Functions
                        .generateUrlHashCode(retrofitUrl, parameters), new SquadreRequestListener
                        (retrofitUrl, parameters));
            }
        }
    }

    protected void enqueDiretteRequest()
    {
        Service service = Functions.getServiceByUniqueKey(mContainer, "sport_dirette_all");

        if (service != null)
        {
            RetrofitUrl retrofitUrl = Functions.fromServiceToRetrofitUrl(service);

            if (retrofitUrl != null)
            {
                // Time.setToNow uses the device's default time zone, so the current day is the
                // local date.
                Time currentTime = new Time();
                currentTime.setToNow();

                Map<String, String> paramsToInjectMap = new HashMap<>();
                // $currentDay becomes eight digits, four for the year, then two for the month and
                // two for the day, so each day's live results use a new parameter set.
                paramsToInjectMap.put("$currentDay", currentTime.format("%Y%m%d"));

                Map<String, String> parameters = Functions.getUrlMapReplacingStrings(service,
                        paramsToInjectMap);

                RequestHandle<RisultatoResponse> request = Functions.fromRetrofitUrl(new
                        RisultatiRequest(retrofitUrl, parameters), RisultatoResponse.class,
                        retrofitUrl, parameters);

                DirettaRequestListener requestListener = new
                        DirettaRequestListener(request, service.uniqueKey);

                // The handler gets 20000L as its repeat interval and is started at once; onPause
                // and onResume stop and restart it afterwards.
                mDiretteHandler = new RepeatingHandler<>(requestListener, 20000L);
                mDiretteHandler.start();
            }
        }
    }

    //<editor-fold desc="Article map requests">

    protected void enqueArticleMapDiretteTickerRequest(List<Risultato> risultatoList)
    {
        // Needs both the live-scores service and the team-logo service; the results come from the
        // polled response passed in, not from a field.
        Service diretteService = Functions.getServiceByUniqueKey(mContainer, "home_dirette");
        Service logoService = Functions.getServiceByUniqueKey(mContainer, "sport_loghi_squadre");

        if (diretteService != null && logoService != null)
        {
            // With a fixed key, a tick that arrives while an earlier build is still pending
            // attaches to it, and the newer list passed here is not used for that build.
            mSpiceManagerUncached.addListenerIfPending(ArticleMap.class,
                    "model.articleMap.tickerRisultati", new ArticleMapDiretteTickerRequestListener
                    (diretteService, logoService, risultatoList));
        }
    }

    protected void enqueArticleMapDiretteRequest()
    {
        Service diretteService = Functions.getServiceByUniqueKey(mContainer, "sport_dirette_all");
        Service logoService = Functions.getServiceByUniqueKey(mContainer, "sport_loghi_squadre");

        if (diretteService != null && logoService != null)
        {
            // The current mRisultatiDirette list is handed to the listener, which keeps it, so a
            // later reassignment of the field does not change this build's input.
            mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, DIRETTE_REQUEST_CACHE_KEY,
                    new ArticleMapDiretteRequestListener(diretteService, logoService,
                            mRisultatiDirette));
        }
    }

    protected void enqueArticleMapRisultatiRequest()
    {
        Service risultatiService = Functions.getServiceByUniqueKey(mContainer, "sport_risultati");
        Service logoService = Functions.getServiceByUniqueKey(mContainer, "sport_loghi_squadre");

        if (risultatiService != null && logoService != null)
        {
            // Passes the current mRisultatiPartite list, which the listener keeps for the build it
            // runs on a cache miss.
            mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, RISULTATI_REQUEST_CACHE_KEY,
                    new ArticleMapRisultatiRequestListener(risultatiService, logoService,
                            mRisultatiPartite));
        }
    }


    //</editor-fold>

    //<editor-fold desc="Giornata corrente request">

    protected void enqueGiornataCorrenteRequest()
    {
        // The round is read from a results response: this service's URL map gets $cmp injected,
        // and the listener takes the round of the first result returned.
        Service service = Functions.getServiceByUniqueKey(mContainer, "sport_giornata_corrente");

        if (service != null)
        {
            RetrofitUrl retrofitUrl = Functions.fromServiceToRetrofitUrl(service);

            Map<String, String> paramsToInjectMap = new HashMap<>();
            paramsToInjectMap.put("$cmp", mChampionshipToDisplay.name());

            Map<String, String> additionalParams = Functions.getUrlMapReplacingStrings(service,
                    paramsToInjectMap);
            if (retrofitUrl != null)
            {
                // Keyed by URL plus the substituted parameters, matching the key
                // GiornataCorrenteRequestListener executes under.
                mSpiceManagerUncached.addListenerIfPending(RisultatoResponse.class, Functions
                        .generateUrlHashCode(retrofitUrl, additionalParams), new
                        GiornataCorrenteRequestListener(retrofitUrl, additionalParams));
            }
        }

    }

    //</editor-fold>

    //<editor-fold desc="Classifica and ultimora article map requests">

    protected void enqueArticleMapClassificaRequest()
    {
        // Captures the current standings and teams lists; standings are only fetched after step
        // two, which waits for the teams response, so the teams list has already been filled.
        Service classificaService = Functions.getServiceByUniqueKey(mContainer, "sport_classifiche");
        Service logoService = Functions.getServiceByUniqueKey(mContainer, "sport_loghi_squadre");

        if (classificaService != null && logoService != null)
        {
            mSpiceManagerUncached.addListenerIfPending(ArticleMap.class,
                    "model.articleMap.classifica", new ArticleMapClassificaRequestListener
                    (classificaService, logoService, mClassificaList, mSquadraList));
        }
    }

    protected void enqueArticleMapUltimoraRequest()
    {
        // Uses the ultimora service together with the cross-link items that XLinkRequestListener
        // stored.
        Service ultimoraService = Functions.getServiceByUniqueKey(mContainer, "sport_ultimora");

        if (ultimoraService != null)
        {
            mSpiceManagerUncached.addListenerIfPending(ArticleMap.class,
                    "model.articleMap.ultimora", new ArticleMapUltimoraRequestListener
                    (ultimoraService, mUltimoraKpmList));
        }
    }
    //</editor-fold>

    //</editor-fold>

    //<editor-fold desc="Request Listeners">

    public class BoccaImageRequestListener implements PendingRequestListener<Article>
    {
        /**
         * The URL serves both as the cache key source and as the request target; mWebViewService
         * is the bocca_blog service passed into BoccaImageArticleRequest.
         */
        @NotNull
        private final RetrofitUrl mUrl;
        @NotNull
        private final Service     mWebViewService;

        //<editor-fold desc="Constructors">
        public BoccaImageRequestListener(@NotNull RetrofitUrl url, @NotNull Service webViewService)
        {
            mUrl = url;
            mWebViewService = webViewService;
        }
        //</editor-fold>

        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            // A failed image fetch also hides the loading indicator, unlike the sport data
            // listeners, which only log.
            listener.hideLoading();
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable Article article)
        {
            if (article != null)
            {
                // Reads the Sport_InEvidenza articles from the activity, which must be a
                // RepubblicaBaseContainerActivity; when that list is empty, the downloaded article
                // is dropped.
                List<Article> articleList = ((RepubblicaBaseContainerActivity) activity)
                        .getArticleListCopy(Homepage.Sport_InEvidenza);

                if (articleList.size() > 0)
                {
                    Article pagerArticle = articleList.get(0);

                    // The last sub article is replaced by the downloaded one
                    List<Article> oldList = new ArrayList<>(pagerArticle.subArticles);
                    // For example, with sub articles A, B, C the list A, B is passed together with
                    // the downloaded article to createInEvidenzaArticle.
                    oldList.remove(oldList.size() - 1);

                    List<Article> newList = new ArrayList<>();
                    newList.add(Functions.createInEvidenzaArticle(oldList, article));

                    // The map holds only the Sport_InEvidenza key, mapped to the single rebuilt
                    // article.
                    HashMap<Homepage, List<Article>> map = new HashMap<>();
                    map.put(Homepage.Sport_InEvidenza, newList);

                    listener.addArticlesAndLoadList(map);
                }
            }
            else
            {
                Log.e(this, "The request returned a null object");
            }
        }

        @Override
        public void onRequestNotFound()
        {
            // Runs when nothing is pending under the URL hash; executing under that same key lets
            // later enqueues attach to this request.
            BoccaImageArticleRequest request = new BoccaImageArticleRequest(mUrl, mWebViewService);
            mSpiceManagerUncached.execute(request, Functions.generateUrlHashCode(mUrl), -1L, this);
        }
    }

    public class XLinkRequestListener implements PendingRequestListener<XLinkResponse>
    {
        @NotNull
        private final RetrofitUrl mUrl;

        public XLinkRequestListener(@NotNull RetrofitUrl url)
        {
            mUrl = url;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            // Hides loading on failure like the image listener; the ultimora article map is then
            // never requested.
            listener.hideLoading();
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable XLinkResponse response)
        {
            if (response != null)
            {
                // Stores the items for the ultimora click handler before building the article map
                // that shows them, since that enqueue reads the field.
                mUltimoraKpmList = response.getKpmList();
                enqueArticleMapUltimoraRequest();
            }
            else
            {
                Log.e(this, "The request returned a null object");
            }
        }

        @Override
        public void onRequestNotFound()
        {
            XLinkRequest request = new XLinkRequest(mUrl);
            // Executes under the URL hash, the same key enqueXLinkRequest listens on.
            mSpiceManagerUncached.execute(request, Functions.generateUrlHashCode(mUrl), -1L, this);
        }
    }

    //<editor-fold desc="Sport data request listeners">

    public class SquadreRequestListener implements PendingRequestListener<SquadraResponse>
    {
        @NotNull
        private final RetrofitUrl mUrl;
        @NotNull
        private final Map<String, String> mParams;

        public SquadreRequestListener(@NotNull RetrofitUrl url,
                                      @NotNull Map<String, String> params)
        {
            mUrl = url;
            mParams = params;
        }


        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            // Only logs: the countdown is not decremented, so step two does not run for this pass.
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable SquadraResponse response)
        {
            if (response != null)
            {
                // Teams are stored before the decrement so that step two, which may fire right
                // here when the round arrived first, already sees them.
                mSquadraList = response.getSquadraList();
                mSyncRequestsCount--;
                enqueStepTwoSportRequests();
            }
            else
            {
                // A null response also leaves the countdown untouched and blocks step two.
                Log.e(this, "The request returned a null object");
            }
        }

        @Override
        public void onRequestNotFound()
        {
            SquadraRequest request = new SquadraRequest(mUrl, mParams);
            mSpiceManagerUncached.execute(request, Functions.generateUrlHashCode(mUrl, mParams),
                    -1L, this);
        }
    }

    public class GiornataCorrenteRequestListener implements PendingRequestListener<RisultatoResponse>
    {
        @NotNull
        private final RetrofitUrl mUrl;
        @NotNull
        private final Map<String, String> mParams;

        public GiornataCorrenteRequestListener(@NotNull RetrofitUrl url,
                                               @NotNull Map<String, String> params)
        {
            mUrl = url;
            mParams = params;
        }


        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            // Only logs, so the countdown stays above zero and the standings, results and live
            // results are not requested.
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable RisultatoResponse response)
        {
            if (response != null)
            {
                // With no results the default "1" from step one stays; otherwise the first
                // result's round is used, e.g. a first result with giornata "12" makes "12" the
                // round for standings. A null or empty round here fails step two's check.
                if (!response.getRisultatoList().isEmpty())
                {
                    String giornataStr = response.getRisultatoList().get(0).getGiornata();
                    mGiornataCorrente = giornataStr;
                }

                // Decremented even when the list was empty, so only a failure or a null response
                // blocks step two.
                mSyncRequestsCount--;
                enqueStepTwoSportRequests();
            }
            else
            {
                Log.e(this, "The request returned a null object");
            }
        }

        @Override
        public void onRequestNotFound()
        {
            // Same request type as the results listener, but with null as the third argument and
            // keyed by URL plus parameters.
            RisultatiRequest request = new RisultatiRequest(mUrl, mParams, null);
            mSpiceManagerUncached.execute(request, Functions.generateUrlHashCode(mUrl, mParams),
                    -1L, this);
        }
    }

    public class RisultatiRequestListener implements PendingRequestListener<RisultatoResponse>
    {
        @NotNull
        private final RetrofitUrl mUrl;
        @Nullable
        private Map<String, String> mParams = null;

        /**
         * This form leaves mParams null; onRequestNotFound then sends an empty map.
         */
        public RisultatiRequestListener(@NotNull RetrofitUrl url)
        {
            mUrl = url;
        }

        public RisultatiRequestListener(@NotNull RetrofitUrl url, @Nullable Map<String, String>
                params)
        {
            mUrl = url;
            mParams = params;
        }


        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable RisultatoResponse response)
        {
            if (response != null)
            {
                // Stored first because enqueArticleMapRisultatiRequest reads the field to build
                // its listener.
                mRisultatiPartite = response.getRisultatoList();
                enqueArticleMapRisultatiRequest();
            }
            else
            {
                Log.e(this, "The request returned a null object");
            }
        }

        @Override
        public void onRequestNotFound()
        {
            // Parameters fall back to an empty map when none were given, and the request carries
            // the risultati basic-auth value from Environment.
            RisultatiRequest request = new RisultatiRequest(mUrl, mParams == null ? Collections
                    .<String, String>emptyMap() : mParams, Environment
                    .HTTP_BASIC_AUTH_CREDENTIALS_RISULTATI);
            mSpiceManagerUncached.execute(request, Functions.generateUrlHashCode(mUrl), -1L, this);
        }
    }

    public class ClassificheRequestListener implements PendingRequestListener<ClassificaResponse>
    {
        @NotNull
        private final RetrofitUrl mUrl;
        @NotNull
        private final Map<String, String> mParams;

        public ClassificheRequestListener(@NotNull RetrofitUrl url,
                                          @NotNull Map<String, String> params)
        {
            mUrl = url;
            mParams = params;
        }


        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable ClassificaResponse response)
        {
            if (response != null)
            {
                // Stored first because enqueArticleMapClassificaRequest reads the field when it
                // builds its listener.
                mClassificaList = response.getClassificaList();
                enqueArticleMapClassificaRequest();
            }
            else
            {
                Log.e(this, "The request returned a null object");
            }
        }

        @Override
        public void onRequestNotFound()
        {
            ClassificaRequest request = new ClassificaRequest(mUrl, mParams);
            // Executes under URL plus parameters, matching the key enqueClassificheRequest listens
            // on.
            mSpiceManagerUncached.execute(request, Functions.generateUrlHashCode(mUrl, mParams),
                    -1L, this);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Dirette and article map request listeners">

    public class DirettaRequestListener extends EnqueingPendingRequestListener<RisultatoResponse>
    {
        /**
         * Chooses which live flow a response feeds: home_dirette for the ticker or
         * sport_dirette_all for the day's live results; a success for any other key does nothing.
         */
        @NotNull
        private final String mServiceKey;

        public DirettaRequestListener(@NotNull RequestHandle<RisultatoResponse> requestHandle,
                                      @NotNull String serviceKey)
        {
            // Uses the same uncached manager as every other request in this retriever.
            super(mSpiceManagerUncached, requestHandle);
            mServiceKey = serviceKey;
        }


        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable RisultatoResponse response)
        {
            if (response != null)
            {
                if (mServiceKey.equalsIgnoreCase("home_dirette"))
                {
                    // Ticker results are not kept in a field; the filtered list goes straight into
                    // the ticker article map, and when filtering leaves nothing no map is
                    // requested.
                    List<Risultato> updatedResults = Functions.filterEmpty(response.getRisultatoList());

                    if (!updatedResults.isEmpty())
                    {
                        enqueArticleMapDiretteTickerRequest(updatedResults);
                    }
                }
                else if (mServiceKey.equalsIgnoreCase("sport_dirette_all"))
                {
                    // Live results are stored even when filtering leaves the list empty, and the
                    // article map is requested either way.
                    mRisultatiDirette = Functions.filterEmpty(response.getRisultatoList());
                    enqueArticleMapDiretteRequest();
                }
            }
            else
            {
                Log.e(this, "The request returned a null object");
            }
        }
    }

    public class ArticleMapClassificaRequestListener implements
            PendingRequestListener<ArticleMap>
    {
        /**
         * Inputs are captured at construction, so the request built in onRequestNotFound uses the
         * lists current when the listener was enqueued.
         */
        @NotNull
        private final Service mClassificaService;
        @NotNull
        private final Service mLoghiService;
        @NotNull
        private final List<Classifica> mClassificaList;
        @NotNull
        private final List<Squadra> mSquadraList;

        public ArticleMapClassificaRequestListener(@NotNull Service classificaService,
                                                   @NotNull Service loghiService,
                                                   @NotNull List<Classifica> classificaList,
                                                   @NotNull List<Squadra> squadraList)
        {
            mClassificaService = classificaService;
            mLoghiService = loghiService;
            mClassificaList = classificaList;
            mSquadraList = squadraList;
        }


        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable ArticleMap articleMap)
        {
            if (articleMap != null)
            {
                // Hands the map, keyed by Homepage section, to the screen listener; a null map
                // only logs.
                listener.addArticlesAndLoadList(articleMap.map);
            }
            else
            {
                Log.e(this, "The request returned a null object");
            }
        }

        @Override
        public void onRequestNotFound()
        {
            ArticleMapClassificaRequest request = new ArticleMapClassificaRequest
                    (mClassificaService, mLoghiService, mClassificaList, mSquadraList,
                            3, Boolean.TRUE);
            // Executes under the same fixed key enqueArticleMapClassificaRequest listens on, so
            // the two must stay in step.
            mSpiceManagerUncached.execute(request, "model.articleMap.classifica", -1L, this);
        }
    }

    public class ArticleMapUltimoraRequestListener implements PendingRequestListener<ArticleMap>
    {
        @NotNull
        private final Service         mUltimoraService;
        @NotNull
        private final List<KPMContent> mKpmList;

        public ArticleMapUltimoraRequestListener(@NotNull Service ultimoraService,
                                                 @NotNull List<KPMContent> kpmList)
        {
            mUltimoraService = ultimoraService;
            mKpmList = kpmList;
        }


        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable ArticleMap articleMap)
        {
            if (articleMap != null)
            {
                listener.addArticlesAndLoadList(articleMap.map);
            }
            else
            {
                Log.e(this, "The request returned a null object");
            }
        }

        @Override
        public void onRequestNotFound()
        {
            ArticleMapUltimoraRequest request = new ArticleMapUltimoraRequest(mUltimoraService,
                    mKpmList, 3, Boolean.TRUE);
            // Executes under the fixed key enqueArticleMapUltimoraRequest listens on.
            mSpiceManagerUncached.execute(request, "model.articleMap.ultimora", -1L, this);
        }
    }

    public class ArticleMapDiretteTickerRequestListener implements PendingRequestListener<ArticleMap>
    {
        @NotNull
        private final Service mRisultatiService;
        @NotNull
        private final Service mLoghiService;
        @NotNull
        private final List<Risultato> mRisultatoList;

        /**
         * The first parameter is named classificaService but receives the live-scores service from
         * enqueArticleMapDiretteTickerRequest.
         */
        public ArticleMapDiretteTickerRequestListener(@NotNull Service classificaService,
                                                      @NotNull Service loghiService,
                                                      @NotNull List<Risultato> risultatoList)
        {
            mRisultatiService = classificaService;
            mLoghiService = loghiService;
            mRisultatoList = risultatoList;
        }


        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable ArticleMap articleMap)
        {
            if (articleMap != null)
            {
                listener.addArticlesAndLoadList(articleMap.map);
            }
            else
            {
                Log.e(this, "The request returned a null object");
            }
        }

        @Override
        public void onRequestNotFound()
        {
            // The ticker build gets an empty teams list and targets Home_Dirette_Ticker with the
            // tickerDirette layout.
            ArticleMapTickerRisultatiRequest request = new ArticleMapTickerRisultatiRequest
                    (mRisultatiService, mLoghiService, mRisultatoList, Collections.emptyList(),
                            Homepage.Home_Dirette_Ticker, LayoutType.tickerDirette);
            mSpiceManagerUncached.execute(request, "model.articleMap.tickerRisultati", -1L, this);
        }
    }

    public class ArticleMapDiretteRequestListener implements PendingRequestListener<ArticleMap>
    {
        @NotNull
        private final Service mRisultatiService;
        @NotNull
        private final Service mLoghiService;
        @NotNull
        private final List<Risultato> mRisultatoList;

        public ArticleMapDiretteRequestListener(@NotNull Service classificaService,
                                                @NotNull Service loghiService,
                                                @NotNull List<Risultato> risultatoList)
        {
            mRisultatiService = classificaService;
            mLoghiService = loghiService;
            mRisultatoList = risultatoList;
        }


        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable ArticleMap articleMap)
        {
            if (articleMap != null)
            {
                listener.addArticlesAndLoadList(articleMap.map);
            }
            else
            {
                Log.e(this, "The request returned a null object");
            }
        }

        @Override
        public void onRequestNotFound()
        {
            // Unlike the captured results, teams are read from the outer mSquadraList when this
            // runs; the output goes to Sport_RisultatiDirette with the live header and row
            // layouts.
            ArticleMapRisultatiRequest request = new ArticleMapRisultatiRequest(mRisultatiService,
                    mLoghiService, mRisultatoList, mSquadraList, Homepage.Sport_RisultatiDirette,
                    LayoutType.headerRisultatiDirette, LayoutType.risultatiDirette, 3, Boolean.TRUE,
                    Boolean.TRUE);
            mSpiceManagerUncached.execute(request, DIRETTE_REQUEST_CACHE_KEY, -1L, this);
        }
    }

    public class ArticleMapRisultatiRequestListener implements PendingRequestListener<ArticleMap>
    {
        @NotNull
        private final Service mRisultatiService;
        @NotNull
        private final Service mLoghiService;
        @NotNull
        private final List<Risultato> mRisultatoList;

        public ArticleMapRisultatiRequestListener(@NotNull Service classificaService,
                                                  @NotNull Service loghiService,
                                                  @NotNull List<Risultato> risultatoList)
        {
            mRisultatiService = classificaService;
            mLoghiService = loghiService;
            mRisultatoList = risultatoList;
        }


        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable ArticleMap articleMap)
        {
            if (articleMap != null)
            {
                listener.addArticlesAndLoadList(articleMap.map);
            }
            else
            {
                Log.e(this, "The request returned a null object");
            }
        }

        @Override
        public void onRequestNotFound()
        {
            // Same builder as the live results, but for Sport_RisultatiPartite with the partite
            // header and rows, executed under the results key.
            ArticleMapRisultatiRequest request = new ArticleMapRisultatiRequest(mRisultatiService,
                    mLoghiService, mRisultatoList, mSquadraList, Homepage.Sport_RisultatiPartite,
                    LayoutType.headerRisultatiPartite, LayoutType.risultatiPartite, 3, Boolean.TRUE,
                    Boolean.TRUE);
            mSpiceManagerUncached.execute(request, RISULTATI_REQUEST_CACHE_KEY, -1L, this);
        }
    }
    //</editor-fold>

    public class ArticleMapRequestListener implements PendingRequestListener<ArticleMap>
    {
        /**
         * The feed's article map is built from this context and feed on a cache miss.
         */
        @NotNull
        private final RepubblicaContext mRepubblicaContext;
        @NotNull
        private final Feed mFeed;

        public ArticleMapRequestListener(@NotNull RepubblicaContext repubblicaContext,
                                         @NotNull Feed feed)
        {
            mRepubblicaContext = repubblicaContext;
            mFeed = feed;
        }


        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            listener.hideLoading();
            Log.e(this, "Request Error.", spiceException);
            // The only listener here that shows a toast; a failed feed also hides loading, since
            // the main content never arrived.
            Toast.makeText(context, R.string.error_cantdownload_conf, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRequestSuccess(@Nullable ArticleMap articleMap)
        {
            if (articleMap != null)
            {
                // Marks the articles ready before adding them, and this map, unlike the sport
                // maps, goes through the advertising-aware add together with the base mService.
                listener.setArticlesAreReady();
                listener.addArticlesAndLoadListWithAdv(articleMap.map, mService);
            }
            else
            {
                listener.hideLoading();
                Log.e(this, "The request returned a null object");
            }
        }

        @Override
        public void onRequestNotFound()
        {
            ArticleMapVaschettaSportRequest request = new ArticleMapVaschettaSportRequest(mRepubblicaContext,
                    mFeed, Boolean.TRUE);
            // The key includes the feed's hash code, so each feed gets its own cache key.
            mSpiceManagerUncached.execute(request, "model.articleMap.vaschettaSport" + mFeed.hashCode(), -1L, this);
        }
    }

    //</editor-fold>

    //<editor-fold desc="Interface methods">

    @Override
    public Integer getMaxItemsBeforeOverflow()
    {
        // Fixed values for the base retriever: 4 as the threshold before overflow, the sport
        // overflow set and the sport section order.
        return 4;
    }

    @Override
    public Set<Homepage> getOverflowSet()
    {
        return Overflows.OVERFLOW_FOR_VASCHETTA_SPORT_ACTIVITY;
    }

    @Override
    @NotNull
    public List<Homepage> getArticleOrder()
    {
        return Constants.ORDER_FOR_VASCHETTA_SPORT_ACTIVITY;
    }

    @Override
    public Boolean onArticleClick(ArticleClickedEvent event)
    {
        // Set to true by each of the four handled destinations and left null for every other
        // destination type.
        Boolean skipDefault = null;

        // Reads vaschettaHeader.destinationType of the clicked article, so the article must carry
        // a vaschetta header with a non-null destination type.
        switch (event.article.vaschettaHeader.destinationType)
        {
            case risultati_list:
                Intent risultatiIntet = new Intent(context, DiretteListActivity.class);
                Bundle risultatiExtras = new Bundle();

                // Copied into a new ArrayList so the extra is a concrete serializable list
                // independent of the field's own list.
                risultatiExtras.putSerializable("DiretteListActivity.squadraList", new
                        ArrayList<>(mSquadraList));
                // The live list opens on the current moment, taken from the default Calendar.
                risultatiExtras.putLong("DiretteListActivity.selectedDate", Calendar
                        .getInstance().getTimeInMillis());

                // The sender is this screen's analytics section, and WebTrekkUtils derives the
                // section code from it; the standings and ultimora cases follow the same pattern.
                risultatiExtras.putString("analytics_sender", ((RepubblicaBaseDrawerActivity) activity)
                        .mRepubblicaAnalyticsSection);

                risultatiExtras.putString("analytics_section", WebTrekkUtils
                        .getDiretteSectionCode(((RepubblicaBaseDrawerActivity) activity).mRepubblicaAnalyticsSection));

                risultatiIntet.putExtras(risultatiExtras);

                skipDefault = true;
                activity.startActivity(risultatiIntet);
                break;

            case calendari_list:
                Intent calendariIntent = new Intent(context, CalendariListActivity.class);
                // Calendars need no data from this retriever, so the intent carries no extras.
                skipDefault = true;
                activity.startActivity(calendariIntent);
                break;

            case classifica_list:
                Intent classificaIntent = new Intent(context, ClassificaListActivity.class);
                Bundle classificaExtras = new Bundle();

                classificaExtras.putSerializable("ClassificaListActivity.classificaList", new
                        ArrayList<>(mClassificaList));
                classificaExtras.putSerializable("ClassificaListActivity.squadraList", new
                        ArrayList<>(mSquadraList));
                // Passes the round as last stored: "1" from step one unless a giornata response
                // replaced it.
                classificaExtras.putString("ClassificaListActivity.giornataCorrente",
                        mGiornataCorrente);
                classificaExtras.putString("analytics_sender", ((RepubblicaBaseDrawerActivity) activity)
                        .mRepubblicaAnalyticsSection);

                classificaExtras.putString("analytics_section", WebTrekkUtils
                        .getClassificaSectionCode(((RepubblicaBaseDrawerActivity) activity).mRepubblicaAnalyticsSection));

                classificaIntent.putExtras(classificaExtras);

                skipDefault = true;
                activity.startActivity(classificaIntent);
                break;

            case ultimora_list:
                Intent ultimoraIntent = new Intent(context, UltimoraListActivity.class);
                Bundle ultimoraExtras = new Bundle();

                ultimoraExtras.putSerializable("UltimoraListActivity.ultimoraList", new
                        ArrayList<>(mUltimoraKpmList));

                // The previous service key is added only when the base mService is set.
                if (mService != null)
                {
                    ultimoraExtras.putString("UltimoraListActivity.previousServiceKey", mService.uniqueKey);
                }

                ultimoraExtras.putString("analytics_sender", ((RepubblicaBaseDrawerActivity)activity)
                        .mRepubblicaAnalyticsSection);

                ultimoraExtras.putString("analytics_section", WebTrekkUtils
                        .getUltimoraSectionCode(((RepubblicaBaseDrawerActivity) activity).mRepubblicaAnalyticsSection));

                ultimoraIntent.putExtras(ultimoraExtras);

                skipDefault = true;
                activity.startActivity(ultimoraIntent);
                break;
        }

        return skipDefault;
    }
    //</editor-fold>
}
