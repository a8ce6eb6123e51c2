/*
 * Builds the sport section screen on top of VaschettaActivity, adding live scores, standings,
 * teams and breaking news to the base article list. Once the container config arrives, the
 * championship to show is read, and enqueOtherAsyncRequests starts every fetch. The sport data
 * comes in two steps: the current matchday and team list first, then standings, results and live
 * scores, gated by a countdown field. Every payload is turned into an ArticleMap by a second
 * request under a fixed cache key, and that map is merged into the list. Two repeating live-score
 * pollers follow onResume and onPause, and article clicks open list screens with the fetched lists
 * bundled in.
 */
package it.milato.repubblica.it.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.Environment;
import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.core.WebTrekkUtils;
import it.milato.repubblica.it.android.events.ArticleClickedEvent;
import it.milato.repubblica.it.android.models.RetrofitUrl;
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
 * Hooks into the base activity through buildArticleMapListener, onContainerRequestComplete,
 * enqueOtherAsyncRequests and the overflow, order and click overrides; everything else is driven
 * by the nested listeners below, which all run against the shared uncached spice manager.
 */
public class VaschettaSportActivity extends VaschettaActivity {

    /**
     * Cache key shared by addListenerIfPending and execute for the match-results ArticleMap build,
     * so a second call while a build is in flight attaches to it instead of starting another.
     */
    public static final String RISULTATI_REQUEST_CACHE_KEY = "cacheKey.risultatiPartite";

    /**
     * Same pairing as the results key, for the ArticleMap built from all of today's live matches.
     */
    public static final String DIRETTE_REQUEST_CACHE_KEY = "cacheKey.risultatiDirette";

    /**
     * Each list starts as an immutable empty list, so readers such as onArticleClick never see
     * null before a response lands; listeners replace the whole reference rather than adding to
     * it.
     */
    @NotNull
    private List<Squadra> mSquadraList = Collections.emptyList();

    @NotNull
    private List<Classifica> mClassificaList = Collections.emptyList();

    @NotNull
    private List<Risultato> mRisultatiPartite = Collections.emptyList();

    @NotNull
    private List<Risultato> mRisultatiDirette = Collections.emptyList();

    @NotNull
    private List<KPMContent> mUltimoraKpmList = Collections.emptyList();

    /**
     * First match's giornata from the matchday response; stays null when that response has no
     * matches, and is reset to null at the start of every step one.
     */
    @Nullable private String mGiornataCorrente;

    /**
     * Set in onContainerRequestComplete from the container config; its name() fills the $cmp
     * placeholder of the step-one and standings URLs, so it must be set before those requests are
     * enqueued.
     */
    @NotNull
    private Championship mChampionshipToDisplay;

    /**
     * One tick for each step-one request: current matchday and teams.
     */
    private static final int SYNC_COUNTDOWN_INIT = 2;
    /**
     * Counts down as step-one responses succeed; step two starts only when it reaches zero.
     */
    private int mSyncRequestsCount;

    /**
     * Both handlers stay null until their service and URL resolve, which is why onResume and
     * onPause check them before use.
     */
    @Nullable
    private RepeatingHandler<RisultatoResponse> mDiretteHandler;

    @Nullable
    private RepeatingHandler<RisultatoResponse> mDiretteTickerHandler;

    /**
     * The base class asks for this listener to receive the main section ArticleMap for the given
     * feed.
     */
    @Override
    protected PendingRequestListener<ArticleMap> buildArticleMapListener(@NotNull Feed feed) {
        return new ArticleMapRequestListener(getRepubblicaContext(), feed);
    }

    /**
     * Receives the main article map of the sport section and, when nothing is pending under its
     * key, starts building it.
     */
    public class ArticleMapRequestListener implements PendingRequestListener<ArticleMap> {

        @NotNull private final RepubblicaContext mRepubblicaContext;
        @NotNull private final Feed mFeed;

        public ArticleMapRequestListener(
                @NotNull final RepubblicaContext repubblicaContext,
                @NotNull final Feed feed) {
            mRepubblicaContext = repubblicaContext;
            mFeed = feed;
        }

        /**
         * A failure of the main map ends the loading state and tells the user with a short toast.
         */
        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            hideLoading();
            Log.e(this, "Request Error.", spiceException);
            Toast.makeText(VaschettaSportActivity.this, R.string.error_cantdownload_conf, Toast.LENGTH_SHORT).show();
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onRequestSuccess(@Nullable final ArticleMap articleMap) {
            if (articleMap != null) {
                setArticlesAreReady();
                addArticlesAndLoadListWithAdv(articleMap.map, mService);
            } else {
                Log.e(this, "The request returned a null object");
                Toast.makeText(VaschettaSportActivity.this, R.string.error_cantparse_vaschetta, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Called when no request is pending under the key; runs the build itself with this
         * listener as callback, so success and failure land in the methods above.
         */
        @Override
        public void onRequestNotFound() {
            ArticleMapVaschettaSportRequest request =
                    new ArticleMapVaschettaSportRequest(mRepubblicaContext, mFeed, true);
            mSpiceManagerUncached.execute(request, "model.articleMap.vaschettaSport", -1L, this);
        }
    }

    @Override
    public void onResume() {
        // Pollers restart after the base resume, picking up again after onPause stopped them.
        super.onResume();

        if (mDiretteTickerHandler != null) mDiretteTickerHandler.start();
        if (mDiretteHandler != null) mDiretteHandler.start();
    }

    @Override
    public void onPause() {
        // Pollers stop before the base pause, so no poll result arrives while the activity is
        // paused.
        if (mDiretteTickerHandler != null) mDiretteTickerHandler.stop();
        if (mDiretteHandler != null) mDiretteHandler.stop();

        super.onPause();
    }

    @Override
    protected void onContainerRequestComplete() {
        super.onContainerRequestComplete();
        // Runs after the base class has handled the container, since the championship comes from
        // mContainer.config.
        mChampionshipToDisplay = Championship.fromString(mContainer.config.championshipInVaschettaSport);
    }

    @Override
    protected void enqueOtherAsyncRequests() {
        // Base requests first, then the sport ones; step two is not started here but by the
        // step-one listeners once both have answered.
        super.enqueOtherAsyncRequests();

        enqueBoccaImageRequest();
        enqueXLinkRequest();
        enqueStepOneSportRequests();

        // The ticker poller is independent of the two-step chain and starts right away.
        enqueDiretteTickerRequest();
    }

    private void enqueDiretteTickerRequest() {
        // Looks up the home live-score service; if it or its URL is missing, no ticker poller is
        // created and mDiretteTickerHandler stays null.
        final Service serviceSquadre = Functions.getServiceByUniqueKey(mContainer, "home_dirette");
        if (serviceSquadre != null) {
            final RetrofitUrl retrofitUrl = Functions.fromServiceToRetrofitUrl(serviceSquadre);
            final Map<String, String> urlMap = Functions.getUrlMapByKey(serviceSquadre);

            if (retrofitUrl != null) {
                // Wraps a RisultatiRequest in a RequestHandle built from the same URL and params;
                // the repeating handler resends this handle on each run.
                final RequestHandle<RisultatoResponse> risultatoRequest = Functions.fromRetrofitUrl(new RisultatiRequest(retrofitUrl, urlMap), RisultatoResponse.class, retrofitUrl, urlMap);
                // The service's uniqueKey is what DirettaRequestListener compares to choose the
                // ticker branch.
                final DirettaRequestListener requestListener = new DirettaRequestListener(risultatoRequest, serviceSquadre.uniqueKey);

                // Started immediately; the 20000L value goes to RepeatingHandler along with the
                // listener.
                mDiretteTickerHandler = new RepeatingHandler<>(requestListener, 20000L);
                mDiretteTickerHandler.start();
            }
        }
    }

    /**
     * Needs both the blog image URL and the bocca_blog service; if either is missing nothing is
     * registered and the in-evidence block stays as the base list built it.
     */
    protected void enqueBoccaImageRequest() {
        final RetrofitUrl boccaImageUrl = Functions.getRetrofitUrlForKey(mContainer, "bocca_blog_image");
        final Service webViewService = Functions.getServiceByUniqueKey(mContainer, "bocca_blog");

        if (boccaImageUrl != null && webViewService != null) {
            // The key hashes the URL alone, and BoccaImageRequestListener executes under that same
            // hash, so the pending check and the run line up.
            final int cacheKey = Functions.generateUrlHashCode(boccaImageUrl);
            mSpiceManagerUncached.addListenerIfPending(Article.class, cacheKey,
                    new BoccaImageRequestListener(boccaImageUrl, webViewService)
            );
        }
    }

    /**
     * Breaking-news links; on success the listener stores the KPM list and then builds the
     * ultimora article map.
     */
    protected void enqueXLinkRequest() {
        final RetrofitUrl ultimoraUrl = Functions.getRetrofitUrlForKey(mContainer, "sport_ultimora");

        if (ultimoraUrl != null) {
            final int cacheKey = Functions.generateUrlHashCode(ultimoraUrl);
            mSpiceManagerUncached.addListenerIfPending(XLinkResponse.class, cacheKey,
                    new XLinkRequestListener(ultimoraUrl)
            );
        }
    }

    /**
     * Resets the shared step-one state so a repeated call restarts the countdown from two and does
     * not reuse an older matchday or team list.
     */
    protected void enqueStepOneSportRequests() {
        mSyncRequestsCount = SYNC_COUNTDOWN_INIT;
        mGiornataCorrente = null;
        mSquadraList = Collections.emptyList();
        mClassificaList = Collections.emptyList();

        // Both requests go out together and may answer in any order; each success decrements the
        // countdown.
        enqueGiornataCorrenteRequest();
        enqueSquadreRequest();
    }

    protected void enqueStepTwoSportRequests() {
        // Only the second step-one success passes this check: with the count at two, the first
        // success leaves one and returns here doing nothing, and the second leaves zero and fires
        // all three requests. If either step-one request fails, returns null, or its service is
        // absent from the container, the count stays above zero and step two does not run.
        if (mSyncRequestsCount == 0) {
            enqueClassificheRequest();
            enqueRisultatiRequest();
            enqueDiretteRequest();
        }
    }

    /**
     * Standings depend on step one, because the $giornata placeholder is filled from
     * mGiornataCorrente through Championship.giornata.
     */
    protected void enqueClassificheRequest() {
        final Service serviceSquadre = Functions.getServiceByUniqueKey(mContainer, "sport_classifiche");
        if (serviceSquadre != null) {
            final RetrofitUrl retrofitUrl = Functions.fromServiceToRetrofitUrl(serviceSquadre);

            Map<String, String> urlMapReplacingStrings = new HashMap<>();
            urlMapReplacingStrings.put("$cmp", mChampionshipToDisplay.name());
            urlMapReplacingStrings.put("$giornata", Championship.giornata(mChampionshipToDisplay, mGiornataCorrente));

            // Placeholders $cmp and $giornata are replaced in the service's URL map; the
            // championship's extra standings parameters are then added on top.
            final Map<String, String> urlMap = Functions.getUrlMapReplacingStrings(serviceSquadre, urlMapReplacingStrings);

            //Aggiungo a urlMap i parametri addizionali per la classifica
            urlMap.putAll(Championship.additionalParameters(mChampionshipToDisplay));

            if (retrofitUrl != null) {
                // The key is computed after the extra parameters are added, so it covers the full
                // map that ClassificheRequestListener later executes with.
                final int cacheKey = Functions.generateUrlHashCode(retrofitUrl, urlMap);

                mSpiceManagerUncached.addListenerIfPending(
                        ClassificaResponse.class,
                        cacheKey,
                        new ClassificheRequestListener(retrofitUrl, urlMap)
                );
            }
        }
    }

    /**
     * Match results use the service's own URL map with no placeholder replacement.
     */
    protected void enqueRisultatiRequest() {
        final Service service = Functions.getServiceByUniqueKey(mContainer, "sport_risultati");
        if (service != null) {
            final RetrofitUrl retrofitUrl = Functions.fromServiceToRetrofitUrl(service);
            final Map<String, String> urlMap = Functions.getUrlMapByKey(service);

            if (retrofitUrl != null) {
                // The key hashes the URL only, not urlMap; RisultatiRequestListener executes with
                // the same URL-only hash, so the two stay matched.
                final int cacheKey = Functions.generateUrlHashCode(retrofitUrl);
                mSpiceManagerUncached.addListenerIfPending(RisultatoResponse.class, cacheKey, new RisultatiRequestListener(retrofitUrl, urlMap));
            }
        }
    }

    /**
     * Teams only need $cmp, which is why this request can run in step one beside the matchday
     * request.
     */
    protected void enqueSquadreRequest() {
        final Service serviceSquadre = Functions.getServiceByUniqueKey(mContainer, "sport_squadre");
        if (serviceSquadre != null) {
            final RetrofitUrl retrofitUrl = Functions.fromServiceToRetrofitUrl(serviceSquadre);

            Map<String, String> urlMapReplacingStrings = new HashMap<>();
            urlMapReplacingStrings.put("$cmp", mChampionshipToDisplay.name());
            final Map<String, String> urlMap = Functions.getUrlMapReplacingStrings(serviceSquadre, urlMapReplacingStrings);

            if (retrofitUrl != null) {
                final int cacheKey = Functions.generateUrlHashCode(retrofitUrl, urlMap);

                mSpiceManagerUncached.addListenerIfPending(
                        SquadraResponse.class,
                        cacheKey,
                        new SquadreRequestListener(retrofitUrl, urlMap)
                );
            }
        }
    }

    /**
     * All of today's live matches, polled like the ticker but fed into the full live-results
     * block.
     */
    protected void enqueDiretteRequest() {
        final Service serviceSquadre = Functions.getServiceByUniqueKey(mContainer, "sport_dirette_all");
        if (serviceSquadre != null) {
            final RetrofitUrl retrofitUrl = Functions.fromServiceToRetrofitUrl(serviceSquadre);

            if (retrofitUrl != null) {
                final Time today = new Time();
                today.setToNow();

                final Map<String, String> urlMapReplacingStrings = new HashMap<>();
                // The day is formatted as year, month and day digits, and it is computed once
                // here; every later poll reuses this map and so asks for the same day.
                urlMapReplacingStrings.put("$currentDay", today.format("%Y%m%d"));

                final Map<String, String> urlMap = Functions.getUrlMapReplacingStrings(serviceSquadre, urlMapReplacingStrings);

                // Same handle construction as the ticker; only the service key differs, and that
                // sends responses to the sport_dirette_all branch.
                final RequestHandle<RisultatoResponse> risultatoRequest = Functions.fromRetrofitUrl(new RisultatiRequest(retrofitUrl, urlMap), RisultatoResponse.class, retrofitUrl, urlMap);
                final DirettaRequestListener requestListener = new DirettaRequestListener(risultatoRequest, serviceSquadre.uniqueKey);

                // Replaces any previous handler reference without stopping it, so this method is
                // meant to be reached once per step-two run.
                mDiretteHandler = new RepeatingHandler<>(requestListener, 20000L);
                mDiretteHandler.start();
            }
        }
    }

    /**
     * Fetches the blog image article and merges it into the Sport_InEvidenza block.
     */
    public class BoccaImageRequestListener implements PendingRequestListener<Article> {

        @NotNull private final RetrofitUrl mUrl;
        @NotNull private final Service mWebViewService;

        public BoccaImageRequestListener(@NotNull final RetrofitUrl url, @NotNull final Service webViewService) {
            mUrl = url;
            mWebViewService = webViewService;
        }

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            hideLoading();
            Log.e(this, "Request Error.", spiceException);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onRequestSuccess(@Nullable final Article blogArticle) {
            if (blogArticle != null) {
                // Works on a copy of the current in-evidence list; when that list is empty the
                // blog article is dropped and nothing changes.
                final List<Article> inEvidenzaList = getArticleListCopy(Homepage.Sport_InEvidenza);
                if (inEvidenzaList.size() > 0) {

                    final Article frecceArticleWithNullSingleArticle = inEvidenzaList.get(0);
                    // The first entry's sub-articles are copied before the last is removed, so the
                    // stored article is not changed; for example four sub-articles leave three,
                    // which go with the blog article to createInEvidenzaArticle.
                    final List<Article> articleList = new ArrayList<>(frecceArticleWithNullSingleArticle.subArticles);
                    articleList.remove(articleList.size() - 1);

                    final List<Article> modifiedArticleList = new ArrayList<>();
                    modifiedArticleList.add(Functions.createInEvidenzaArticle(articleList, blogArticle));

                    final HashMap<Homepage, List<Article>> articleMap = new HashMap<>();
                    // The map carries only Sport_InEvidenza, so addArticlesAndLoadList replaces
                    // that single section with the rebuilt one-entry list.
                    articleMap.put(Homepage.Sport_InEvidenza, modifiedArticleList);

                    VaschettaSportActivity.this.addArticlesAndLoadList(articleMap);
                }
            } else {
                Log.e(this, "The request returned a null object");
            }
        }

        @Override
        public void onRequestNotFound() {
            // Executes under the hash of the URL alone, matching the key that
            // enqueBoccaImageRequest checked.
            BoccaImageArticleRequest request = new BoccaImageArticleRequest(mUrl, mWebViewService);
            mSpiceManagerUncached.execute(request, Functions.generateUrlHashCode(mUrl), -1L, this);
        }
    }

    /**
     * Loads breaking-news link content and chains the ultimora article-map build.
     */
    public class XLinkRequestListener implements PendingRequestListener<XLinkResponse> {

        @NotNull private final RetrofitUrl mUrl;

        public XLinkRequestListener(@NotNull final RetrofitUrl url) {
            mUrl = url;
        }

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            hideLoading();
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable final XLinkResponse response) {
            if (response != null) {
                // Stored in the activity field so the ultimora map builder and the ultimora list
                // screen see the same list.
                mUltimoraKpmList = response.getKpmList();
                enqueArticleMapUltimoraRequest();
            } else {
                Log.e(this, "The request returned a null object");
            }
        }

        @Override
        public void onRequestNotFound() {
            XLinkRequest request = new XLinkRequest(mUrl);
            mSpiceManagerUncached.execute(request, Functions.generateUrlHashCode(mUrl), -1L, this);
        }
    }

    /**
     * Reads the current matchday; this response is the first of the two step-one results.
     */
    public class GiornataCorrenteRequestListener implements PendingRequestListener<RisultatoResponse> {

        @NotNull private final RetrofitUrl mUrl;
        @NotNull private final Map<String, String> mParams;

        public GiornataCorrenteRequestListener(@NotNull final RetrofitUrl url, @NotNull Map<String, String> params) {
            mUrl = url;
            mParams = params;
        }

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable final RisultatoResponse response) {
            if (response != null) {
                // An empty result list leaves mGiornataCorrente null but still counts as success
                // for the countdown.
                if (!response.getRisultatoList().isEmpty())
                    VaschettaSportActivity.this.mGiornataCorrente = response.getRisultatoList().get(0).getGiornata();

                // Decrement then check; the count is touched only in the non-null branch, so a
                // null response keeps step two waiting.
                --VaschettaSportActivity.this.mSyncRequestsCount;
                enqueStepTwoSportRequests();
            } else {
                Log.e(this, "The request returned a null object");
            }
        }

        @Override
        public void onRequestNotFound() {
            // Passes null as the third argument, where the match-results listener passes the
            // Environment credentials constant.
            RisultatiRequest request = new RisultatiRequest(mUrl, mParams, null);
            mSpiceManagerUncached.execute(request, Functions.generateUrlHashCode(mUrl, mParams), -1L, this);
        }
    }

    /**
     * Reads the team list, the second step-one result; the list is later passed into the results,
     * live and standings builders.
     */
    public class SquadreRequestListener implements PendingRequestListener<SquadraResponse> {

        @NotNull private final RetrofitUrl mUrl;
        @NotNull private final Map<String, String> mParams;

        public SquadreRequestListener(@NotNull final RetrofitUrl url, @NotNull Map<String, String> params) {
            mUrl = url;
            mParams = params;
        }

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable final SquadraResponse squadraResponse) {
            if (squadraResponse != null) {
                // The team list is stored before the decrement, so step two, which may fire on
                // this call, already sees it.
                VaschettaSportActivity.this.mSquadraList = squadraResponse.getSquadraList();
                --VaschettaSportActivity.this.mSyncRequestsCount;
                enqueStepTwoSportRequests();
            } else {
                Log.e(this, "The request returned a null object");
            }
        }

        @Override
        public void onRequestNotFound() {
            SquadraRequest request = new SquadraRequest(mUrl, mParams);
            mSpiceManagerUncached.execute(request, Functions.generateUrlHashCode(mUrl, mParams), -1L, this);
        }
    }

    /**
     * Reads the standings and then builds their article map; failure or null just logs, leaving
     * the standings block absent.
     */
    public class ClassificheRequestListener implements PendingRequestListener<ClassificaResponse> {

        @NotNull private final RetrofitUrl mUrl;
        @NotNull private final Map<String, String> mParams;

        public ClassificheRequestListener(@NotNull final RetrofitUrl url, @NotNull Map<String, String> params) {
            mUrl = url;
            mParams = params;
        }

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable final ClassificaResponse classificaResponse) {
            if (classificaResponse != null) {
                // Stored before chaining, because enqueArticleMapClassificaRequest reads this
                // field when creating its listener.
                VaschettaSportActivity.this.mClassificaList = classificaResponse.getClassificaList();
                enqueArticleMapClassificaRequest();
            } else {
                Log.e(this, "The request returned a null object");
            }
        }

        @Override
        public void onRequestNotFound() {
            ClassificaRequest request = new ClassificaRequest(mUrl, mParams);
            mSpiceManagerUncached.execute(request, Functions.generateUrlHashCode(mUrl, mParams), -1L, this);
        }
    }

    /**
     * Reads the match results for the results block and hands them on to the ArticleMap builder.
     */
    public class RisultatiRequestListener implements PendingRequestListener<RisultatoResponse> {

        @NotNull private final RetrofitUrl mUrl;
        @Nullable private Map<String, String> mParams = null;

        /**
         * This constructor leaves mParams null; onRequestNotFound then sends an empty map.
         */
        public RisultatiRequestListener(@NotNull final RetrofitUrl url) {
            mUrl = url;
        }

        public RisultatiRequestListener(@NotNull final RetrofitUrl url, @Nullable Map<String, String> params) {
            mUrl = url;
            mParams = params;
        }

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable final RisultatoResponse risultatoResponse) {
            if (risultatoResponse != null) {
                VaschettaSportActivity.this.mRisultatiPartite = risultatoResponse.getRisultatoList();
                enqueArticleMapRisultatiRequest();
            } else {
                Log.e(this, "The request returned a null object");
            }
        }

        @Override
        public void onRequestNotFound() {
            // Executes under the URL-only hash to match enqueRisultatiRequest, even though the
            // params are passed on with the request.
            RisultatiRequest request = new RisultatiRequest(mUrl, mParams == null ? Collections.emptyMap() : mParams, Environment.HTTP_BASIC_AUTH_CREDENTIALS_RISULTATI);
            mSpiceManagerUncached.execute(request, Functions.generateUrlHashCode(mUrl), -1L, this);
        }
    }


    /**
     * Shared by both live-score pollers; the service key set at construction picks what a response
     * updates. The base class takes the spice manager and request handle.
     */
    public class DirettaRequestListener extends EnqueingPendingRequestListener<RisultatoResponse> {

        @NotNull private final String mServiceKey;

        public DirettaRequestListener(@NotNull final RequestHandle<RisultatoResponse> requestHandle, @NotNull final String serviceKey) {
            super(mSpiceManagerUncached, requestHandle);

            mServiceKey = serviceKey;
        }

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable final RisultatoResponse risultatoResponse) {
            if (risultatoResponse != null) {

                // Keys are compared ignoring case; a key matching neither branch drops the
                // response silently.
                if (mServiceKey.equalsIgnoreCase("home_dirette")) {
                    final List<Risultato> tickerDirette = Functions.filterEmpty(risultatoResponse.getRisultatoList());
                    // The ticker map is built only when the filtered list has entries, so an empty
                    // poll leaves the last ticker shown.
                    if (!tickerDirette.isEmpty()) {
                        enqueArticleMapDiretteTickerRequest(tickerDirette);
                    }
                } else if (mServiceKey.equalsIgnoreCase("sport_dirette_all")) {
                    // Unlike the ticker, the full list is stored and rebuilt even when the filter
                    // leaves it empty.
                    VaschettaSportActivity.this.mRisultatiDirette = Functions.filterEmpty(risultatoResponse.getRisultatoList());
                    enqueArticleMapDiretteRequest();
                }

            } else {
                Log.e(this, "The request returned a null object");
            }
        }
    }

    /**
     * The ticker needs both the live-score service and the team-logo service; if either is missing
     * the ticker is never built.
     */
    protected void enqueArticleMapDiretteTickerRequest(final List<Risultato> risultatoList) {
        final Service mService = Functions.getServiceByUniqueKey(mContainer, "home_dirette");
        final Service mLoghiService = Functions.getServiceByUniqueKey(mContainer, "sport_loghi_squadre");

        if (mService != null && mLoghiService != null) {
            // While a ticker build is still pending under this fixed key, the new listener joins
            // it and its own list is not used; the list is only read if onRequestNotFound runs.
            mSpiceManagerUncached.addListenerIfPending(
                    ArticleMap.class,
                    "model.articleMap.tickerRisultati",
                    new ArticleMapDiretteTickerRequestListener(mService, mLoghiService, risultatoList));
        }
    }

    public class ArticleMapDiretteTickerRequestListener implements PendingRequestListener<ArticleMap> {

        @NotNull private final Service mRisultatiService;
        @NotNull private final Service mLoghiService;
        @NotNull private final List<Risultato> mRisultatoList;

        public ArticleMapDiretteTickerRequestListener(@NotNull final Service classificaService,
                                                      @NotNull final Service loghiService,
                                                      @NotNull final List<Risultato> risultatoList) {
            mRisultatiService = classificaService;
            mLoghiService = loghiService;
            mRisultatoList = risultatoList;
        }

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onRequestSuccess(@Nullable final ArticleMap articleMap) {
            if (articleMap != null) {
                addArticlesAndLoadList(articleMap.map);
            } else {
                Log.e(this, "The request returned a null object");
            }
        }

        @Override
        public void onRequestNotFound() {
            // The ticker gets an empty team list, unlike the full live block, which is given
            // mSquadraList.
            ArticleMapTickerRisultatiRequest request =
                    new ArticleMapTickerRisultatiRequest(mRisultatiService,
                            mLoghiService,
                            mRisultatoList,
                            Collections.<Squadra>emptyList(),
                            Homepage.Home_Dirette_Ticker,
                            LayoutType.tickerDirette
                    );

            mSpiceManagerUncached.execute(request, "model.articleMap.tickerRisultati", -1L, this);
        }
    }

    /**
     * Passes the current mRisultatiDirette into the listener, where it is captured at
     * construction.
     */
    protected void enqueArticleMapDiretteRequest() {
        final Service mLoghiService = Functions.getServiceByUniqueKey(mContainer, "sport_loghi_squadre");
        final Service mService = Functions.getServiceByUniqueKey(mContainer, "sport_dirette_all");

        if (mService != null && mLoghiService != null) {
            mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, DIRETTE_REQUEST_CACHE_KEY,
                    new ArticleMapDiretteRequestListener(mService, mLoghiService, mRisultatiDirette));
        }
    }


    /**
     * Builds the full live-results block from the captured list; results arrive through
     * addArticlesAndLoadList without advertising.
     */
    public class ArticleMapDiretteRequestListener implements PendingRequestListener<ArticleMap> {

        @NotNull private final Service mRisultatiService;
        @NotNull private final Service mLoghiService;
        @NotNull private final List<Risultato> mRisultatoList;

        public ArticleMapDiretteRequestListener(@NotNull final Service classificaService, @NotNull final Service loghiService, @NotNull final List<Risultato> risultatoList) {
            mRisultatiService = classificaService;
            mLoghiService = loghiService;
            mRisultatoList = risultatoList;
        }

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onRequestSuccess(@Nullable final ArticleMap articleMap) {
            if (articleMap != null) {
                addArticlesAndLoadList(articleMap.map);
            } else {
                Log.e(this, "The request returned a null object");
            }
        }

        @Override
        public void onRequestNotFound() {
            // mSquadraList here is the activity field read at execution time, since this listener
            // has no field of its own with that name.
            ArticleMapRisultatiRequest request =
                    new ArticleMapRisultatiRequest(mRisultatiService, mLoghiService,
                            mRisultatoList,
                            mSquadraList,
                            Homepage.Sport_RisultatiDirette,
                            LayoutType.headerRisultatiDirette,
                            LayoutType.risultatiDirette,
                            3,
                            true,
                            true
                    );

            mSpiceManagerUncached.execute(request, DIRETTE_REQUEST_CACHE_KEY, -1L, this);
        }
    }

    /**
     * Results block builder; the list is captured now, the team list only when the build actually
     * starts.
     */
    protected void enqueArticleMapRisultatiRequest() {
        final Service mService = Functions.getServiceByUniqueKey(mContainer, "sport_risultati");
        final Service mLoghiService = Functions.getServiceByUniqueKey(mContainer, "sport_loghi_squadre");

        if (mService != null && mLoghiService != null) {
            mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, RISULTATI_REQUEST_CACHE_KEY,
                    new ArticleMapRisultatiRequestListener(mService, mLoghiService, mRisultatiPartite));
        }
    }


    /**
     * Same shape as the live listener, differing only in the Homepage section and layout types
     * passed to the builder.
     */
    public class ArticleMapRisultatiRequestListener implements PendingRequestListener<ArticleMap> {

        @NotNull private final Service mRisultatiService;
        @NotNull private final Service mLoghiService;
        @NotNull private final List<Risultato> mRisultatoList;

        public ArticleMapRisultatiRequestListener(@NotNull final Service classificaService, @NotNull final Service loghiService, @NotNull final List<Risultato> risultatoList) {
            mRisultatiService = classificaService;
            mLoghiService = loghiService;
            mRisultatoList = risultatoList;
        }

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onRequestSuccess(@Nullable final ArticleMap articleMap) {
            if (articleMap != null) {
                addArticlesAndLoadList(articleMap.map);
            } else {
                Log.e(this, "The request returned a null object");
            }
        }

        @Override
        public void onRequestNotFound() {
            // Uses the same count and flag arguments as the live block, with the results section
            // and layouts.
            ArticleMapRisultatiRequest request =
                    new ArticleMapRisultatiRequest(mRisultatiService, mLoghiService,
                            mRisultatoList,
                            mSquadraList,
                            Homepage.Sport_RisultatiPartite,
                            LayoutType.headerRisultatiPartite,
                            LayoutType.risultatiPartite,
                            3,
                            true,
                            true
                    );
            mSpiceManagerUncached.execute(request, RISULTATI_REQUEST_CACHE_KEY, -1L, this);
        }
    }

    /**
     * Current matchday request; the $cmp placeholder takes the championship name and the key
     * hashes the URL with the replaced map.
     */
    protected void enqueGiornataCorrenteRequest() {
        final Service serviceSquadre = Functions.getServiceByUniqueKey(mContainer, "sport_giornata_corrente");
        if (serviceSquadre != null) {
            final RetrofitUrl retrofitUrl = Functions.fromServiceToRetrofitUrl(serviceSquadre);

            Map<String, String> urlMapReplacingStrings = new HashMap<>();
            urlMapReplacingStrings.put("$cmp", mChampionshipToDisplay.name());
            final Map<String, String> urlMap = Functions.getUrlMapReplacingStrings(serviceSquadre, urlMapReplacingStrings);

            if (retrofitUrl != null) {
                final int cacheKey = Functions.generateUrlHashCode(retrofitUrl, urlMap);

                mSpiceManagerUncached.addListenerIfPending(
                        RisultatoResponse.class,
                        cacheKey,
                        new GiornataCorrenteRequestListener(retrofitUrl, urlMap)
                );
            }
        }
    }

    /**
     * Hands both the standings and the team list to the listener at creation time.
     */
    protected void enqueArticleMapClassificaRequest() {
        final Service mService = Functions.getServiceByUniqueKey(mContainer, "sport_classifiche");
        final Service mLoghiService = Functions.getServiceByUniqueKey(mContainer, "sport_loghi_squadre");

        if (mService != null && mLoghiService != null) {
            mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, "model.articleMap.classifica",
                    new ArticleMapClassificaRequestListener(mService, mLoghiService, mClassificaList, mSquadraList));
        }
    }

    /**
     * Unlike the results listeners, this one keeps its own team list, captured when it was
     * created.
     */
    public class ArticleMapClassificaRequestListener implements PendingRequestListener<ArticleMap> {

        @NotNull private final Service mClassificaService;
        @NotNull private final Service mLoghiService;
        @NotNull private final List<Classifica> mClassificaList;
        /**
         * Shadows the activity's mSquadraList, so onRequestNotFound uses the list captured at
         * construction, not the current field.
         */
        @NotNull private final List<Squadra> mSquadraList;

        public ArticleMapClassificaRequestListener(@NotNull final Service classificaService, @NotNull final Service loghiService, @NotNull final List<Classifica> classificaList, @NotNull final List<Squadra> squadraList) {
            mClassificaService = classificaService;
            mLoghiService = loghiService;
            mClassificaList = classificaList;
            mSquadraList = squadraList;
        }

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onRequestSuccess(@Nullable final ArticleMap articleMap) {
            if (articleMap != null) {
                addArticlesAndLoadList(articleMap.map);
            } else {
                Log.e(this, "The request returned a null object");
            }
        }

        @Override
        public void onRequestNotFound() {
            // Classifica build with 3 and true as count and flag arguments, stored under the fixed
            // classifica key.
            ArticleMapClassificaRequest request = new ArticleMapClassificaRequest(mClassificaService,
                    mLoghiService,
                    mClassificaList,
                    mSquadraList,
                    3,
                    true);
            mSpiceManagerUncached.execute(request, "model.articleMap.classifica", -1L, this);
        }
    }


    /**
     * Builds the breaking-news block from the KPM list stored by XLinkRequestListener; skipped
     * when the sport_ultimora service is missing.
     */
    protected void enqueArticleMapUltimoraRequest() {
        final Service mService = Functions.getServiceByUniqueKey(mContainer, "sport_ultimora");

        if (mService != null) {
            mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, "model.articleMap.ultimora",
                    new ArticleMapUltimoraRequestListener(mService, mUltimoraKpmList));
        }
    }

    /**
     * Turns the stored breaking-news links into the ultimora section of the list.
     */
    public class ArticleMapUltimoraRequestListener implements PendingRequestListener<ArticleMap> {

        @NotNull private final Service mUltimoraService;
        @NotNull private final List<KPMContent> mKpmList;

        public ArticleMapUltimoraRequestListener(@NotNull final Service ultimoraService, @NotNull final List<KPMContent> kpmList) {
            mUltimoraService = ultimoraService;
            mKpmList = kpmList;
        }

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onRequestSuccess(@Nullable final ArticleMap articleMap) {
            if (articleMap != null) {
                addArticlesAndLoadList(articleMap.map);
            } else {
                Log.e(this, "The request returned a null object");
            }
        }

        @Override
        public void onRequestNotFound() {
            // Ultimora build, with the same count and flag values as the standings build.
            ArticleMapUltimoraRequest request = new ArticleMapUltimoraRequest(mUltimoraService,
                    mKpmList,
                    3,
                    true);

            mSpiceManagerUncached.execute(request, "model.articleMap.ultimora", -1L, this);
        }
    }

    @Override
    protected int getMaxItemsBeforeOverflow() {
        // The base value is computed and discarded; this screen returns 4 in every case.
        super.getMaxItemsBeforeOverflow();
        return 4;
    }

    /**
     * Which Homepage sections this screen may push into overflow, taken from a shared constant.
     */
    @NotNull
    @Override
    protected Set<Homepage> getOverflowSet() {
        return Overflows.OVERFLOW_FOR_VASCHETTA_SPORT_ACTIVITY;
    }

    /**
     * Section order comes from a shared constant.
     */
    @NotNull
    @Override
    protected List<Homepage> getArticleOrder() {
        return Constants.ORDER_FOR_VASCHETTA_SPORT_ACTIVITY;
    }

    @Override
    public boolean onArticleClick(final ArticleClickedEvent event) {
        // The base class gets the click first; the sport destinations below are tried only when it
        // returns false.
        boolean isArticleClickHandled = super.onArticleClick(event);
        if (!isArticleClickHandled) {

            // Each case marks the click handled before starting its activity; any other
            // destination leaves the result false for the caller.
            switch (event.article.vaschettaHeader.destinationType) {
                case calendari_list:
                    final Intent calendariList = new Intent(this, CalendariListActivity.class);
                    isArticleClickHandled = true;
                    startActivity(calendariList);
                    break;

                case risultati_list:
                    final Intent direttaList = new Intent(this, DiretteListActivity.class);
                    final Bundle diretteBundle = new Bundle();
                    // Lists are copied into ArrayList because putSerializable needs a Serializable
                    // value and the List interface is not; before responses arrive the copies are
                    // empty.
                    diretteBundle.putSerializable("DiretteListActivity.squadraList", new ArrayList<>(mSquadraList));
                    // Current time in milliseconds as the default date of the live list.
                    diretteBundle.putLong("DiretteListActivity.selectedDate", Calendar.getInstance().getTimeInMillis());

                    diretteBundle.putString("analytics_sender", mRepubblicaAnalyticsSection);
                    diretteBundle.putString("analytics_section", WebTrekkUtils.getDiretteSectionCode(mRepubblicaAnalyticsSection));

                    direttaList.putExtras(diretteBundle);

                    isArticleClickHandled = true;
                    startActivity(direttaList);
                    break;

                case classifica_list:
                    final Intent classificheList = new Intent(this, ClassificaListActivity.class);
                    final Bundle classificheBundle = new Bundle();
                    classificheBundle.putSerializable("ClassificaListActivity.classificaList", new ArrayList<>(mClassificaList));
                    classificheBundle.putSerializable("ClassificaListActivity.squadraList", new ArrayList<>(mSquadraList));
                    // May be null when the matchday request has not answered or returned no
                    // matches.
                    classificheBundle.putString("ClassificaListActivity.giornataCorrente", mGiornataCorrente);

                    classificheBundle.putString("analytics_sender", mRepubblicaAnalyticsSection);
                    classificheBundle.putString("analytics_section", WebTrekkUtils.getClassificaSectionCode(mRepubblicaAnalyticsSection));

                    classificheList.putExtras(classificheBundle);
                    isArticleClickHandled = true;
                    startActivity(classificheList);
                    break;

                case ultimora_list:
                    final Intent ultimoraList = new Intent(this, UltimoraListActivity.class);

                    final Bundle ultimoraBundle = new Bundle();
                    ultimoraBundle.putSerializable("UltimoraListActivity.ultimoraList", new ArrayList<>(mUltimoraKpmList));
                    // The previous service key is added only when the base class's mService is
                    // set.
                    if (mService != null) ultimoraBundle.putString("UltimoraListActivity.previousServiceKey", mService.uniqueKey);

                    ultimoraBundle.putString("analytics_sender", mRepubblicaAnalyticsSection);
                    ultimoraBundle.putString("analytics_section", WebTrekkUtils.getUltimoraSectionCode(mRepubblicaAnalyticsSection));

                    ultimoraList.putExtras(ultimoraBundle);

                    isArticleClickHandled = true;
                    startActivity(ultimoraList);
                    break;
            }
        }

        // True when the base class or one of the four sport cases handled the click.
        return isArticleClickHandled;
    }
}
