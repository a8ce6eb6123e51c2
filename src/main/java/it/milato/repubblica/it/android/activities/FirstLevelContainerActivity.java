/*
 * Builds the home screen by firing a set of network requests once the container configuration is
 * known, then merging their results into one article list. Most sections run in two stages. First
 * a raw feed, RSS or search result is fetched through the caching spice manager. Then its listener
 * attaches to, or starts, an ArticleMap request on the uncached manager under a fixed cache key.
 * Countdown fields hold back the home and Repubblica TV second stages until their inputs arrive.
 * Comment and share counts live in fields, are posted on the Otto bus and are merged into some
 * maps; bus, ticker and analytics follow onResume and onPause.
 */
package it.milato.repubblica.it.android.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.parse.ParseAnalytics;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.Environment;
import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.components.DialogEdizioniLocali;
import it.milato.repubblica.it.android.core.AnswersUtils;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.core.RequestHint;
import it.milato.repubblica.it.android.core.WebTrekkUtils;
import it.milato.repubblica.it.android.db.OrmHelper;
import it.milato.repubblica.it.android.events.CommentMapChangedEvent;
import it.milato.repubblica.it.android.events.EdizioneLocaleChangeEvent;
import it.milato.repubblica.it.android.events.EdizioneLocaleSetDefaultEvent;
import it.milato.repubblica.it.android.events.ShareMapChangedEvent;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.comment.CommentMap;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.display.LayoutType;
import it.milato.repubblica.it.android.models.fastsearch.Response;
import it.milato.repubblica.it.android.models.home.Feed;
import it.milato.repubblica.it.android.models.rss.Rss;
import it.milato.repubblica.it.android.models.share.ShareMap;
import it.milato.repubblica.it.android.models.sport.Risultato;
import it.milato.repubblica.it.android.models.sport.RisultatoResponse;
import it.milato.repubblica.it.android.spice.CacheValidatingPendingRequestListener;
import it.milato.repubblica.it.android.spice.EnqueingPendingRequestListener;
import it.milato.repubblica.it.android.spice.RepeatingHandler;
import it.milato.repubblica.it.android.spice.RequestHandle;
import it.milato.repubblica.it.android.spice.requests.ArticleMapBlogForHomeRequest;
import it.milato.repubblica.it.android.spice.requests.ArticleMapEdizioniLocaliRequest;
import it.milato.repubblica.it.android.spice.requests.ArticleMapHomeRequest;
import it.milato.repubblica.it.android.spice.requests.ArticleMapOpinioniRequest;
import it.milato.repubblica.it.android.spice.requests.ArticleMapOroscopoRequest;
import it.milato.repubblica.it.android.spice.requests.ArticleMapRepubblicaPlusRequest;
import it.milato.repubblica.it.android.spice.requests.ArticleMapRepubblicaTvRequest;
import it.milato.repubblica.it.android.spice.requests.ArticleMapRubricheRequest;
import it.milato.repubblica.it.android.spice.requests.ArticleMapTickerRisultatiRequest;
import it.milato.repubblica.it.android.spice.requests.CommentRequest;
import it.milato.repubblica.it.android.spice.requests.FastSearchRequest;
import it.milato.repubblica.it.android.spice.requests.FeedRequest;
import it.milato.repubblica.it.android.spice.requests.RepubblicaPlusRequest;
import it.milato.repubblica.it.android.spice.requests.RisultatiRequest;
import it.milato.repubblica.it.android.spice.requests.RssRequest;
import it.milato.repubblica.it.android.spice.requests.ShareRequest;
import it.milato.repubblica.it.android.utilities.Constants;
import it.milato.repubblica.it.android.utilities.Overflows;
import it.zenvolio.library.providers.SynBusProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Drawer activity for the first-level home page; it overrides the base activity's request hooks,
 * article order, overflow set and options menu, and its inner listeners write back into this
 * activity's fields.
 */
public class FirstLevelContainerActivity extends RepubblicaBaseDrawerActivity {

    /**
     * Saved into the instance state only when the launching intent had extras;
     * onRestoreInstanceState checks for it to tell that push extras were already seen.
     */
    private static final String REMOVEPUSH_KEY = "REMOVEPUSH";

    /**
     * Number of Repubblica TV search requests (first and second) that must report back before the
     * TV article map is built; it also sizes mRepubblicaTvResponses, so slots 0 and 1 are the only
     * valid indexes.
     */
    private static final int REPUBBLICA_TV_COUNTDOWN_INIT = 2;
    /**
     * Only the home feed gates the home article map, so one successful or failed home feed brings
     * the count from 1 to 0.
     */
    private static final int HOME_COUNTDOWN_INIT = 1;

    /**
     * Latest share counts. It starts as ShareMap.EMPTY in onCreate and is replaced only on a
     * non-null success; provideShareMap and addArticlesWithCommentAndShare read it.
     */
    private ShareMap mShareMap;
    private RequestHandle<ShareMap> mShareRequest;

    /**
     * Home feed stored by FeedRequestListener just before the countdown reaches zero;
     * onHomeFeedRequestComplete hands it to the home article map listener.
     */
    private Feed mFeed;

    /**
     * Request handles are kept in fields so the listeners can pass the same handle back to
     * setRequestIsReady when their stage ends.
     */
    private RequestHandle<Feed> mEdizioniLocalRequest;
    private RequestHint mEdizioniLocaliHint = RequestHint.OTHER_ARTICLES;
    private RequestHandle<Feed> mRepubblicaPlusRequest;
    private RequestHandle<Rss> mHomeBlogRequest;
    private final Map<Service, RequestHandle<Rss>> mHomeBlogRequests = new HashMap<>();
    private RequestHandle<Rss> mOroscopoRequest;
    private RequestHandle<ArticleMap> mRubricheRequest;
    private RequestHandle<ArticleMap> mOpinioniRequest;
    /**
     * Slot 0 holds the first Repubblica TV search response and slot 1 the second, written by
     * FastSearchRequestListener at its index; the whole array is passed to the TV article map
     * request.
     */
    private Response[] mRepubblicaTvResponses;

    /**
     * Handle and latest result of the comment-count request; mCommentMap is EMPTY until a non-null
     * success and is reset to EMPTY on failure.
     */
    private RequestHandle<CommentMap> mCommentRequest;
    private CommentMap mCommentMap;

    /**
     * Stays null unless enqueDiretteTickerRequest finds the "home_dirette" service with a usable
     * URL, which is why onResume and onPause check it before start and stop.
     */
    @Nullable
    private RepeatingHandler<RisultatoResponse> mDiretteTickerHandler;


    /**
     * Countdowns decremented by the feed listeners; each second stage is attached only when its
     * counter reaches exactly 0.
     */
    private int mHomeRequestsCount = HOME_COUNTDOWN_INIT;
    private int mRepubblicaTvRequestsCount = REPUBBLICA_TV_COUNTDOWN_INIT;

    /**
     * Holds an empty map from onCreate until onContainerRequestComplete replaces it. Lookups made
     * before then return null, so the home feed, ticker and home article map are skipped quietly.
     */
    @NotNull
    private Map<String, Service> mServicesByUniqueKey;
    /**
     * Defaults come from Constants in onCreate and are replaced only when the launching intent
     * carries a URL string that RetrofitUrl.parseFrom accepts.
     */
    @NotNull
    private RetrofitUrl mShareRequestUrl;
    @NotNull
    private RetrofitUrl mCommentRequestUrl;
    /**
     * Assigned in onPrepareOptionsMenu from the search action view; the expand, collapse and
     * editor listeners read this field, so it must be set before they fire.
     */
    private EditText mSearchEditText;


    /**
     * Forwards each new intent to Parse analytics as well, so an open through a notification is
     * tracked even when this activity already exists and receives it here instead of in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ParseAnalytics.trackAppOpenedInBackground(intent);
    }

    // Dopo un ripristino dello stato gli extra della push non vanno gestiti di nuovo.
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The flag exists only when the intent had extras at save time, so a restore after a plain
        // launch leaves the intent as it is.
        if (savedInstanceState.containsKey(REMOVEPUSH_KEY)) {
            getIntent().replaceExtras(new Bundle());
        }
    }

    /**
     * The flag is written before super.onSaveInstanceState so it is part of the bundle saved with
     * the rest of the state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (getIntent().getExtras() != null)
            outState.putBoolean(REMOVEPUSH_KEY, true);
        super.onSaveInstanceState(outState);
    }

    /**
     * Fields are set to their EMPTY or default values before the extras are read, so every later
     * path finds non-null maps, URLs and an array of size 2.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(this, ".onCreate");

        // Inizializzazione variabili membro della classe
        mRepubblicaTvResponses = new Response[REPUBBLICA_TV_COUNTDOWN_INIT];
        // An empty map makes the get calls return null instead of failing before the container
        // configuration is loaded.
        mServicesByUniqueKey = Collections.emptyMap();

        // EMPTY sentinels let the Otto producers and the isEmpty checks run without null checks
        // before any comment or share response has arrived.
        mCommentMap = CommentMap.EMPTY;
        mShareMap = ShareMap.EMPTY;

        mCommentRequestUrl = Constants.COMMENT_URL;
        mShareRequestUrl = Constants.SHARE_URL;

        // Controllo se sono presenti gli url per le shares e per i commenti
        final Bundle extras = getIntent().getExtras();
        // Either URL extra may be absent or unparsable; in both cases the matching default from
        // Constants stays in place.
        if (extras != null){
            // Share
            String extrasString = extras.getString("shareRequestUrl");
            if (extrasString != null) {
                final RetrofitUrl url = RetrofitUrl.parseFrom(extrasString);
                if(url != null){ mShareRequestUrl = url;}
            }

            // Comment
            extrasString = extras.getString("commentRequestUrl");
            if (extrasString != null) {
                final RetrofitUrl url = RetrofitUrl.parseFrom(extrasString);
                if (url != null){ mCommentRequestUrl = url;}
            }
        }

        // Setup ActionBar.
        super.setCustomActionBarLogoCentrale();

        // A push whose "o" extra equals "pi" opens ProfiloWebActivity on the subscription landing
        // page, with all of this intent's extras copied over; the extras check comes first so
        // hasExtra is asked only when extras exist.
        if (getIntent().getExtras() != null && getIntent().hasExtra("o") && getIntent().getStringExtra("o").equals("pi")) {
            Intent myIntent = new Intent(FirstLevelContainerActivity.this, ProfiloWebActivity.class);
            myIntent.putExtras(getIntent().getExtras());
            myIntent.putExtra("landing_url", "INFO_SUBSCRIPTION_PAGE");
            startActivity(myIntent);
            // Cancels the notification with id 1 once its target page has been opened.
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(1);
        }

        // Set analytics section for this Activity
        mRepubblicaAnalyticsSection = WebTrekkUtils.getSectionCode("home");

    }


    /**
     * ACTIVE REQUESTS
     **/
    @Override
    protected void enqueArticlesRequests() {
        // Only the home feed counts as the main article request; every other section goes through
        // enqueOtherAsyncRequests.
        enqueHomeFeedRequest();
    }

    @Override
    protected void enqueOtherAsyncRequests() {
        // The page names are sent as the "page" parameter of the comment and share requests; both
        // share the OTHER_ARTICLES hint with the remaining sections.
        enqueCommentRequest(mCommentRequestUrl, "home_mobile_redesign2014");
        enqueShareRequest(mShareRequestUrl, "home_shares_mobile_redesign2014");
        enqueRepubblicaTvRequest();
        enqueRepubblicaTvSecondRequest();

        // Repubblica Plus is requested only when the Environment flag allows it.
        if (Environment.MANAGE_REPUBBLICA_PLUS) {
            enqueRepubblicaPlusRequest();
        }
        enqueHomeBlogRequests();

        // Local editions are requested only when the container lists at least one. The URL comes
        // from the default edition chosen by Functions.getEdizioneLocaleDefault, and showLoading
        // is false because this is part of the normal startup batch.
        if (mContainer.getEdizioniLocali().size() > 0) {
            final String sectionFeedUrl = Functions.getEdizioneLocaleDefault(mContainer.getEdizioniLocali(), this).sectionFeedUrl;
            if (sectionFeedUrl!=null) {
                final RetrofitUrl url = RetrofitUrl.parseFrom(sectionFeedUrl);
                if (url !=null) {
                    enqueEdizioniLocaliRequest(url, false);
                }
            }
        }

        enqueOroscopoRequest();
        enqueRubricheRequest();
        enqueOpinioniRequest();
        // The live ticker is started last; unlike the other sections it is driven by a
        // RepeatingHandler instead of enqueCachedRequest.
        enqueDiretteTickerRequest();
    }

    /**
     * Builds a one-entry parameter map, wraps the request into a handle whose cache key comes from
     * Functions.fromRetrofitUrl, and gives the listener a read-only view of the same parameters so
     * onRequestNotFound can rebuild the request.
     */
    private void enqueCommentRequest(final RetrofitUrl url, final String page){
        mHomeRequestsCount = 1;
        final Map<String, String> params = new HashMap<>();
        params.put("page", page);

        mCommentRequest = Functions.fromRetrofitUrl(new CommentRequest(url, params),
                CommentMap.class, url, params);

        enqueCachedRequest(RequestHint.OTHER_ARTICLES, mCommentRequest,
                new CommentsRequestListener(url, Collections.unmodifiableMap(params)));
    }

    /**
     * Same flow as enqueCachedRequest for comments, with ShareRequest, ShareMap and its own
     * listener.
     */
    private void enqueShareRequest(final RetrofitUrl url, final String page){
        mHomeRequestsCount = 1;
        final Map<String, String> params = new HashMap<>();
        params.put("page", page);

        mShareRequest = Functions.fromRetrofitUrl(new ShareRequest(url, params),
                ShareMap.class, url, params);

        enqueCachedRequest(RequestHint.OTHER_ARTICLES, mShareRequest,
                new ShareRequestListener(url, Collections.unmodifiableMap(params)));
    }


    /**
     * Does not enqueue anything directly: it attaches FeedRequestListener to a Feed request
     * pending under the handle's cache key, and CacheValidatingPendingRequestListener takes over
     * from there.
     */
    private void enqueHomeFeedRequest() {
        // Reset on every call so a refresh counts down from 1 again before the home article map is
        // attached.
        mHomeRequestsCount = HOME_COUNTDOWN_INIT;

        // Until onContainerRequestComplete has run the map is empty, so this returns null and no
        // home request is made.
        final Service service = mServicesByUniqueKey.get("home");
        if (service != null) {
            final RetrofitUrl url = service.getSectionFeedUrl();
            if (url != null) {// It should not be null
                final RequestHandle<Feed> requestHandle = Functions.fromRetrofitUrl(new FeedRequest(url),
                        Feed.class, url, Collections.<String, String>emptyMap());
                mSpiceManager.addListenerIfPending(Feed.class, requestHandle.cacheKey,
                        new FeedRequestListener(requestHandle, "home"));
            }
        }
    }


    /**
     * Both branches share the handle and the "headerEdizioniLocali" key, so the same listener path
     * serves startup (showLoading false) and a user change of the default edition (showLoading
     * true, hint INDEPENDENT_WITH_LOADING).
     */
    private void enqueEdizioniLocaliRequest(@NotNull RetrofitUrl url, boolean showLoading){
        mEdizioniLocalRequest = Functions.fromRetrofitUrl(new FeedRequest(url), Feed.class, url,
                Collections.<String, String>emptyMap());
        mEdizioniLocaliHint = showLoading ? RequestHint.INDEPENDENT_WITH_LOADING : RequestHint.OTHER_ARTICLES;
        if(!showLoading) {
            enqueCachedRequest(RequestHint.OTHER_ARTICLES, mEdizioniLocalRequest,
                    new FeedRequestListener(mEdizioniLocalRequest, "headerEdizioniLocali"));
        } else {
            enqueCachedRequest(RequestHint.INDEPENDENT_WITH_LOADING, mEdizioniLocalRequest,
                    new FeedRequestListener(mEdizioniLocalRequest, "headerEdizioniLocali"));
        }
    }

    /**
     * Creates the list lazily; both Repubblica TV enqueue methods call it before using the list.
     */
    private void ensureRequestListsCreated(){
        if (mRepubblicaTvRequests == null) {
            mRepubblicaTvRequests = new ArrayList<>();
        }

    }

    /**
     * Handles of the Repubblica TV search requests, reported together through setRequestsAreReady
     * when the TV article map finishes.
     */
    private List<RequestHandle<?>> mRepubblicaTvRequests;

    /**
     * Resets the TV countdown to 2, then fetches the first search with parameters from
     * Functions.getRepubblicaTvMapForHome; a missing URL or parameter map skips the request
     * and decrements the counter right away.
     */
    private void enqueRepubblicaTvRequest() {
        mRepubblicaTvRequestsCount = REPUBBLICA_TV_COUNTDOWN_INIT;
        ensureRequestListsCreated();
        mRepubblicaTvRequests.clear();
        final RetrofitUrl url = Functions.getRetrofitUrlForKey(mContainer, "repubblica_tv");
        final Map<String, String> mapParameters = Functions.getRepubblicaTvMapForHome(mContainer);
        if (url != null && mapParameters != null) {
            final FastSearchRequest fastSearchRequest = new FastSearchRequest(url, mapParameters);
            final RequestHandle<Response> requestHandle = Functions.fromRetrofitUrl(fastSearchRequest,
                    Response.class, url, mapParameters);

            ensureRequestListsCreated();
            // Index 0 in the list matches index 0 passed to the listener and slot 0 in
            // mRepubblicaTvResponses.
            mRepubblicaTvRequests.add(0, requestHandle);

            enqueCachedRequest(RequestHint.OTHER_ARTICLES, requestHandle,
                    new FastSearchRequestListener(requestHandle, 0));
        } else {
            mRepubblicaTvRequestsCount--;
        }
    }

    /**
     * Second search for the same TV section, parameters from getRepubblicaTvMapForSecondRequest,
     * writing into slot 1.
     */
    private void enqueRepubblicaTvSecondRequest() {
        final RetrofitUrl url = Functions.getRetrofitUrlForKey(mContainer, "repubblica_tv_second");
        final Map<String, String> mapParameters = Functions.getRepubblicaTvMapForSecondRequest(mContainer);
        if (url != null && mapParameters != null) {
            final FastSearchRequest fastSearchRequest = new FastSearchRequest(url, mapParameters);
            final RequestHandle<Response> requestHandle = Functions.fromRetrofitUrl(fastSearchRequest,
                    Response.class, url, mapParameters);

            ensureRequestListsCreated();
            // Appended after the first request's handle when that one was enqueued.
            mRepubblicaTvRequests.add(requestHandle);

            enqueCachedRequest(RequestHint.OTHER_ARTICLES, requestHandle,
                    new FastSearchRequestListener(requestHandle, 1));
        } else {
            mRepubblicaTvRequestsCount--;
        }
    }

    /**
     * First stage for Repubblica Plus; its listener later attaches the ArticleMap request under
     * "model.articleMap.repubblicaPlus".
     */
    private void enqueRepubblicaPlusRequest() {
        final RetrofitUrl url = Functions.getRetrofitUrlForKey(mContainer, "repubblica_plus");
        if (url != null) {
            mRepubblicaPlusRequest = Functions.fromRetrofitUrl(new RepubblicaPlusRequest(url), Feed.class,
                    url, Collections.<String, String>emptyMap());
            enqueCachedRequest(RequestHint.OTHER_ARTICLES, mRepubblicaPlusRequest,
                    new RepubblicaPlusRequestListener(mRepubblicaPlusRequest));
        }
    }

    /**
     * One RSS request per blog key that Functions derives from the "home" service; keys without
     * both a URL and a Service object are skipped.
     */
    private void enqueHomeBlogRequests() {
        final List<String> blogStrings = Functions.fromServiceKeyToBlogKeys(mContainer, "home");
        for (String blogService : blogStrings) {
            final RetrofitUrl url = Functions.getRetrofitUrlForKey(mContainer, blogService);
            final Service blogServiceObject = Functions.getServiceByUniqueKey(mContainer, blogService);
            if (url != null && blogServiceObject != null) {
                mHomeBlogRequest = Functions.fromRetrofitUrl(new RssRequest(url), Rss.class, url,
                        Collections.<String, String>emptyMap());
                mHomeBlogRequests.put(blogServiceObject, mHomeBlogRequest);
                // The item count comes from config.numberOfBlog, or 5 when it is null; for example
                // a config value of 3 gives 3, no value gives 5.
                enqueCachedRequest(RequestHint.OTHER_ARTICLES, mHomeBlogRequest,
                        new BlogRequestListener(mHomeBlogRequest, blogServiceObject,
                                mContainer.config.numberOfBlog != null ? mContainer.config.numberOfBlog : 5));
            }
        }
    }

    /**
     * The oroscopo URL is built from the Service itself rather than looked up by key;
     * RssRequestListener then calls onOroscopoRequestComplete with the RSS.
     */
    private void enqueOroscopoRequest() {
        Service service = Functions.getServiceByUniqueKey(mContainer, "oroscopo");
        if (service != null) {
            RetrofitUrl url = Functions.fromServiceToRetrofitUrl(service);
            if (url != null) {
                mOroscopoRequest = Functions.fromRetrofitUrl(new RssRequest(url), Rss.class,
                        url, Collections.<String, String>emptyMap());
                enqueCachedRequest(RequestHint.OTHER_ARTICLES, mOroscopoRequest,
                        new RssRequestListener(mOroscopoRequest, service));
            }
        }
    }

    /**
     * Rubriche is a single-stage section: the request itself yields an ArticleMap, so its listener
     * adds articles directly.
     */
    private void enqueRubricheRequest() {
        final RetrofitUrl url = Functions.getRetrofitUrlForKey(mContainer, "rubriche");
        Service service = Functions.getServiceByUniqueKey(mContainer, "rubriche");
        if (url != null && service != null) {
            mRubricheRequest = Functions.fromRetrofitUrl(new ArticleMapRubricheRequest(service, url,
                    true), ArticleMap.class, url, Collections.<String, String>emptyMap());
            enqueCachedRequest(RequestHint.OTHER_ARTICLES, mRubricheRequest,
                    new ArticleMapRubricheRequestListener(mRubricheRequest));
        }
    }

    /**
     * Same single-stage shape as rubriche, for the "opinioni" service.
     */
    private void enqueOpinioniRequest() {
        final RetrofitUrl url = Functions.getRetrofitUrlForKey(mContainer, "opinioni");
        Service service = Functions.getServiceByUniqueKey(mContainer, "opinioni");
        if (url != null && service != null) {
            mOpinioniRequest = Functions.fromRetrofitUrl(new ArticleMapOpinioniRequest(service, url,
                    true), ArticleMap.class, url, Collections.<String, String>emptyMap());
            enqueCachedRequest(RequestHint.OTHER_ARTICLES, mOpinioniRequest,
                    new ArticleMapOpinioniRequestListener(mOpinioniRequest));
        }
    }


    /**
     * On complete requests
     */
    protected void onRepubblicaTvFeedRequestComplete() {
        // Runs after every TV search result; with the count starting at 2, the first result brings
        // it to 1 and returns, and the second brings it to 0 and attaches the article map listener
        // with both slots filled.
        if (mRepubblicaTvRequestsCount == 0) {
            mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, "model.articleMap.repubblicaTv",
                    new ArticleMapRequestForRepubblicaTvListener(mRepubblicaTvResponses));
        }
    }

    protected void onHomeFeedRequestComplete() {
        // Attaches under "model.articleMap.home" only once the home feed has counted down, using
        // mFeed and the fallback-parser flag set to true.
        if (mHomeRequestsCount == 0) {
            final Service service = mServicesByUniqueKey.get("home");
            if (service != null) {
                mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, "model.articleMap.home",
                        new ArticleMapHomeRequestListener(getRepubblicaContext(), mFeed, true, service));
            }
        }
    }

    protected void onEdizioniLocaliRequestComplete(@NotNull final Feed elFeed) {
        // The default edition is looked up again at this point, so a default changed through
        // edizioneLocaleSetDefault is used for the article map.
        mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, "model.articleMap.el",
                new ArticleMapEdizioniLocaliListener(getRepubblicaContext(), elFeed, false,
                        Functions.getEdizioneLocaleDefault(mContainer.getEdizioniLocali(), this)));
    }

    protected void onOroscopoRequestComplete(@NotNull final Rss rss) {
        // The service is fetched again by key because the Rss listener only passes the RSS;
        // without the service no article map is requested.
        Service service = Functions.getServiceByUniqueKey(mContainer, "oroscopo");
        if (service != null) {
            mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, "model.articleMap.oroscopo",
                    new ArticleMapRequestForOroscopoListener(rss, service));
        }
    }


    /**
     * DIRETTE
     *
     */
    private void enqueDiretteTickerRequest() {
        // Polls live results: the first stage is wrapped in a RepeatingHandler with 20000L, and
        // start() here plus start/stop in onResume and onPause tie the polling to the foreground.
        final Service service = mServicesByUniqueKey.get("home_dirette");
        if (service != null) {
            final RetrofitUrl url = Functions.fromServiceToRetrofitUrl(service);
            // The URL parameters are read from the service, so the ticker request carries whatever
            // query the configuration defines.
            final Map<String, String> params = Functions.getUrlMapByKey(service);
            if (url != null) {
                final RisultatiRequest risultatiRequest = new RisultatiRequest(url, params);
                final RequestHandle<RisultatoResponse> requestHandle = Functions.fromRetrofitUrl(risultatiRequest,
                        RisultatoResponse.class, url, params);

                final DirettaRequestListener listener = new DirettaRequestListener(requestHandle);
                mDiretteTickerHandler = new RepeatingHandler<>(listener, 20000L);
                mDiretteTickerHandler.start();
            }
        }
    }

    /**
     * Second stage of the ticker, called with a non-empty result list; it needs both the
     * "home_dirette" and the "sport_loghi_squadre" services, otherwise nothing is requested.
     */
    protected void enqueArticleMapDirettaRequest(List<Risultato> risultatoList) {
        Service classifica = Functions.getServiceByUniqueKey(mContainer, "home_dirette");
        Service loghi = Functions.getServiceByUniqueKey(mContainer, "sport_loghi_squadre");

        if (classifica != null && loghi != null) {
            mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, "model.articleMap.risultati",
                    new ArticleMapDiretteRequestListener(classifica, loghi, risultatoList));
        }
    }

    @NotNull
    @Override
    protected Service getService() {
        // Reads the same map as the request code, so the answer depends on
        // onContainerRequestComplete having run.
        return mServicesByUniqueKey.get("home");
    }

    @NotNull
    @Override
    protected Set<Homepage> getOverflowSet() {
        return Overflows.OVERFLOW_FOR_FIRST_LEVEL_ACTIVITY;
    }

    @Override
    protected int getMaxItemsBeforeOverflow() {
        // Six items are shown before the remaining ones go into the overflow menu.
        return 6;
    }

    @Override
    protected void onContainerRequestComplete() {
        // The services map taken here feeds enqueHomeFeedRequest, enqueDiretteTickerRequest,
        // onHomeFeedRequestComplete and getService; before this runs, all of them find nothing.
        Log.i(".onContainerRequestComplete");
        mServicesByUniqueKey = mContainer.getServicesByUniqueKey();
    }

    /**
     * Analytics
     */

    private void trackSectionOpen(String analyticsSection) {
        // The source is CARTACEO only when the intent has vaschettaRplusflag set to true; a
        // missing extra defaults to false and gives DIGITALE.
        final WebTrekkUtils.Source source;
        if (getIntent().getBooleanExtra("vaschettaRplusflag", false)) {
            source = WebTrekkUtils.Source.CARTACEO;
        } else {
            source = WebTrekkUtils.Source.DIGITALE;
        }

        WebTrekkUtils.trackAction(this,
                WebTrekkUtils.getAperturaSezione(this, source, analyticsSection),
                WebTrekkUtils.getParametersWitnCK10AsLogged(this, analyticsSection)
        );
    }

    /**
     * OPTIONS MENU
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates the home menu before delegating, so the super call sees the items added here.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Listeners are set again each time the menu is prepared; mSearchEditText is reassigned
        // from the action view each time as well.
        final MenuItem searchItem = menu.findItem(R.id.menu_home_search_item);
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(final MenuItem item) {
                // Focus and keyboard are posted to the field's queue so they run after the action
                // view expansion has been handled.
                mSearchEditText.post(new Runnable() {
                    @Override
                    public void run() {
                        mSearchEditText.requestFocus();
                        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(mSearchEditText, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(final MenuItem item) {
                // Clearing on collapse makes the next expansion start with an empty field; the
                // search action reads the query before collapsing for this reason.
                mSearchEditText.setText("");
                return true;
            }
        });

        mSearchEditText = (EditText) searchItem.getActionView().findViewById(R.id.search);

        mSearchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                final EditText edit = (EditText) v;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // getCompoundDrawables returns left, top, right, bottom, so index 2 is the
                    // right-hand clear icon.
                    if (edit.getCompoundDrawables()[2] != null) {
                        // Right drawable
                        if (event.getX() > (v.getWidth() - v.getPaddingRight() - edit.getCompoundDrawables()[2].getIntrinsicWidth())) {
                            edit.setText("");
                        }
                    }
                }

                // Every touch takes focus and forces the keyboard open; returning false keeps the
                // EditText's own touch handling, such as cursor placement.
                v.requestFocus();
                final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromInputMethod(v.getWindowToken(), 0);
                imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);

                return false;
            }
        });
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // Only the search key triggers a search; other editor actions return false so the
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyboard is hidden at once and again after a post, so it also stays
                    // hidden once the pending focus work in the queue has run.
                    mSearchEditText.post(new Runnable() {
                        @Override
                        public void run() {
                            final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
                        }
                    });
                    final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);

                    // The query must be read before collapseActionView, because the collapse
                    // listener empties the field.
                    final String query = mSearchEditText.getText().toString();

                    searchItem.collapseActionView();
                    // For Answers
                    AnswersUtils.logSearch(query, AnswersUtils.SearchType.topic);
                    // The search itself runs in SearchListActivity, which receives the text as
                    // "searchKeywords".
                    Intent i = new Intent(FirstLevelContainerActivity.this, SearchListActivity.class);
                    Bundle b = new Bundle();
                    b.putString("searchKeywords", query);
                    i.putExtras(b);
                    startActivity(i);
                    return true;
                }
                return false;
            }
        });
        mSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                // Losing focus hides the keyboard, so it does not stay open after the user leaves
                // the field.
                if (!hasFocus) {
                    final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
                }
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        // Handled items return true; any other id falls through to the drawer base class.
        switch (item.getItemId()) {
            case R.id.menu_detail_subscription:
                i = new Intent(FirstLevelContainerActivity.this, ProfiloWebActivity.class);
                Bundle b = new Bundle();
                b.putString("landing_url", "INFO_SUBSCRIPTION_PAGE");
                i.putExtras(b);
                startActivity(i);
                break;
            case R.id.menu_home_profile_item:
                i = new Intent(FirstLevelContainerActivity.this, ProfiloActivity.class);
                startActivity(i);
                break;

            case R.id.menu_home_refresh_item:
                // Refresh reruns the base class refresh, which goes back through the enqueue hooks
                // above.
                refreshArticles();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


    /**
     * INTERFACE METHODS
     */

    @NotNull
    @Override
    protected List<Homepage> getArticleOrder() {
        // Fixed section order for the first-level page, taken from Constants.
        return Constants.ORDER_FOR_FIRST_LEVEL_ACTIVITY;
    }

    @Subscribe
    public void edizioneLocaleChange(EdizioneLocaleChangeEvent event) {
        // Otto delivers this while the activity is registered, between onResume and onPause; the
        // dialog lists the local editions returned by Functions for the container's editions.
        final ArrayList<Service> array = new ArrayList<>(Functions.getListOfEdizioniLocali(mContainer.getEdizioniLocali(), this));
        final DialogEdizioniLocali del = new DialogEdizioniLocali(this, array);
        del.show();
    }

    @Subscribe
    public void edizioneLocaleSetDefault(EdizioneLocaleSetDefaultEvent event) {
        // The new default is stored before the request is enqueued, so
        // onEdizioniLocaliRequestComplete reads the new edition when it looks up the default.
        final OrmHelper ormHelper = OrmHelper.getInstance(this);
        ormHelper.setEdizioneLocaleDefault(event.edizioneLocale);
        // Rifare la request, per il cambio della default EL
        if (event.edizioneLocale.sectionFeedUrl != null) {
            // showLoading is true here because the user asked for this change, unlike the startup
            // request.
            final RetrofitUrl newDefaultUrl = RetrofitUrl.parseFrom(event.edizioneLocale.sectionFeedUrl);
            if (newDefaultUrl != null)
                enqueEdizioniLocaliRequest(newDefaultUrl, true);
        }
    }

    @Produce
    public CommentMapChangedEvent provideCommentMap() {
        return new CommentMapChangedEvent(mCommentMap);
    }

    @Produce
    public ShareMapChangedEvent provideShareMap() {
        return new ShareMapChangedEvent(mShareMap);
    }

    /**
     * Counts are merged only when the matching map has data, so an early result is added without
     * counts rather than waiting. Here only the Repubblica TV map goes through this path.
     */
    protected void addArticlesWithCommentAndShare(ArticleMap articleMap) {
        if (!mCommentMap.isEmpty()) {
            Functions.fillArticleMapWithCommentCount(articleMap.map, mCommentMap);
        }
        if (!mShareMap.isEmpty()) {
            Functions.fillArticleMapWithShareCount(articleMap.map, mShareMap);
        }
        addArticlesAndLoadList(articleMap.map);
    }

    /**
     * Spice request listeners
     */

    public class CommentsRequestListener implements PendingRequestListener<CommentMap> {

        /**
         * URL and parameters are kept so onRequestNotFound can rebuild the same request and a
         * fresh listener.
         */
        @NotNull
        private final RetrofitUrl mRetrofitUrl;
        @NotNull
        private final Map<String, String> mParams;

        public CommentsRequestListener(@NotNull RetrofitUrl retrofitUrl, @NotNull Map<String, String> params) {
            mRetrofitUrl = retrofitUrl;
            mParams = params;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
            // A failure resets the counts to EMPTY, so articles added later get no comment counts.
            mCommentMap = CommentMap.EMPTY;
            setRequestIsReady(RequestHint.OTHER_ARTICLES, mCommentRequest);
        }

        @Override
        public void onRequestSuccess(CommentMap commentMap) {
            // Only non-null maps are posted on the bus; a null result just resets the field
            // without an event.
            if (commentMap != null) {
                mCommentMap = commentMap;
                SynBusProvider.getBus().post(new CommentMapChangedEvent(commentMap));
            } else {
                mCommentMap = CommentMap.EMPTY;
            }
            setRequestIsReady(RequestHint.OTHER_ARTICLES, mCommentRequest);
        }

        @Override
        public void onRequestNotFound() {
            final CommentRequest request = new CommentRequest(mRetrofitUrl, mParams);
            // Runs when no comment request is pending; the cache key comes from
            // Constants.COMMENT_URL, whatever URL this listener carries, with -1L as the cache
            // duration.
            mSpiceManagerUncached.execute(request, Constants.COMMENT_URL.hashCode(), -1L,
                    new CommentsRequestListener(mRetrofitUrl, mParams));
        }
    }

    public class ShareRequestListener implements PendingRequestListener<ShareMap> {

        /**
         * Same shape as CommentsRequestListener, for share counts.
         */
        @NotNull
        private final RetrofitUrl mRetrofitUrl;
        @NotNull
        private final Map<String, String> mParams;

        public ShareRequestListener(@NotNull RetrofitUrl retrofitUrl, @NotNull Map<String, String> params) {
            mRetrofitUrl = retrofitUrl;
            mParams = params;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
            // Unlike the comment listener, a failure keeps the previous share map.
            setRequestIsReady(RequestHint.OTHER_ARTICLES, mShareRequest);
        }

        @Override
        public void onRequestSuccess(@Nullable ShareMap shareMap) {
            if (shareMap != null) {
                mShareMap = shareMap;
                SynBusProvider.getBus().post(new ShareMapChangedEvent(shareMap));
            } else {
                mShareMap = ShareMap.EMPTY;
            }
            setRequestIsReady(RequestHint.OTHER_ARTICLES, mShareRequest);
        }

        @Override
        public void onRequestNotFound() {
            final ShareRequest request = new ShareRequest(mRetrofitUrl, mParams);
            // The cache key comes from Constants.SHARE_URL, whatever URL this listener holds.
            mSpiceManagerUncached.execute(request, Constants.SHARE_URL.hashCode(), -1L,
                    new ShareRequestListener(mRetrofitUrl, mParams));
        }
    }


    public class FeedRequestListener extends CacheValidatingPendingRequestListener<Feed> {
        /**
         * "home" or "headerEdizioniLocali"; any other key makes both callbacks do nothing beyond
         * logging.
         */
        private final String mServiceKey;

        public FeedRequestListener(@NotNull RequestHandle<Feed> requestHandle, @NotNull String serviceKey) {
            super(mSpiceManager, RepubblicaApplication.cachingOkClient, requestHandle);
            mServiceKey = serviceKey;
        }

        @Override
        public void onRequestFailureWithValidation(SpiceException spiceException) {
            Log.e(this, "Request failed.", spiceException);
            // A home failure still decrements the countdown, then shows a toast and hides the
            // loading view; a failed local-edition feed is marked ready under its enqueue hint.
            if (mServiceKey.equals("home")) {
                mHomeRequestsCount--;
                Toast.makeText(FirstLevelContainerActivity.this, R.string.error_cantdownload_feed, Toast.LENGTH_SHORT).show();
                hideLoading();
            } else if (mServiceKey.equals("headerEdizioniLocali")) {
                setRequestIsReady(mEdizioniLocaliHint, mEdizioniLocalRequest);
            }
        }

        @Override
        public void onRequestSuccessWithValidation(@Nullable Feed feed) {
            // A null feed changes nothing, so the home countdown stays where it was.
            if (feed != null) {
                if (mServiceKey.equals("home")) {
                    // mFeed is set before the decrement, so onHomeFeedRequestComplete finds it
                    // when the count hits 0.
                    mFeed = feed;
                    mHomeRequestsCount--;
                    onHomeFeedRequestComplete();
                } else if (mServiceKey.equals("headerEdizioniLocali")) {
                    onEdizioniLocaliRequestComplete(feed);
                }
            }
        }
    }

    public class ArticleMapHomeRequestListener implements PendingRequestListener<ArticleMap> {
        /**
         * Inputs kept so onRequestNotFound can build ArticleMapHomeRequest itself and pass
         * identical values to a new listener.
         */
        @NotNull
        private final RepubblicaContext mRepubblicaContext;
        @NotNull
        private final Feed mFeed;
        @NotNull
        private final Boolean mUseFallBackParser;
        @NotNull
        private final Service mService;

        public ArticleMapHomeRequestListener(@NotNull RepubblicaContext repubblicaContext,
                                             @NotNull Feed feed,
                                             @NotNull Boolean useFallBackParser,
                                             @NotNull Service service){
            mRepubblicaContext = repubblicaContext;
            mFeed = feed;
            mUseFallBackParser = useFallBackParser;
            mService = service;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
            Toast.makeText(FirstLevelContainerActivity.this, R.string.error_cantparse_home, Toast.LENGTH_SHORT).show();
            hideLoading();
        }

        @Override
        public void onRequestSuccess(@Nullable ArticleMap articleMap) {
            if (articleMap != null) {
                // setArticlesAreReady is called before the articles are added, and the list is
                // loaded through the variant that also takes the home service.
                setArticlesAreReady();
                addArticlesAndLoadListWithAdv(articleMap.map, mService);
            } else {
                Log.e(this, "The request returned a null object.");
                Toast.makeText(FirstLevelContainerActivity.this, R.string.error_cantparse_home, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRequestNotFound() {
            // Executed on the uncached manager under the same "model.articleMap.home" key used
            // when attaching.
            final ArticleMapHomeRequest request = new ArticleMapHomeRequest(mRepubblicaContext, mFeed, mUseFallBackParser, true);
            mSpiceManagerUncached.execute(request, "model.articleMap.home", -1L,
                    new ArticleMapHomeRequestListener(mRepubblicaContext, mFeed, mUseFallBackParser, mService));
        }
    }


    public class ArticleMapRequestForRepubblicaTvListener implements PendingRequestListener<ArticleMap> {
        /**
         * The same array object as mRepubblicaTvResponses, so both slots written by the search
         * listeners are visible here.
         */
        @NotNull
        private final Response[] mResponses;

        public ArticleMapRequestForRepubblicaTvListener(@NotNull Response[] responses) {
            mResponses = responses;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
            Toast.makeText(FirstLevelContainerActivity.this, R.string.error_cantparse_rep_tv, Toast.LENGTH_SHORT).show();
            // Both TV search handles are reported together, on failure as on success.
            setRequestsAreReady(RequestHint.OTHER_ARTICLES, mRepubblicaTvRequests);
        }

        @Override
        public void onRequestSuccess(@Nullable ArticleMap articleMap) {
            if (articleMap != null) {
                addArticlesWithCommentAndShare(articleMap);
            } else {
                Log.e(this, "The request returned a null object");
                Toast.makeText(FirstLevelContainerActivity.this, R.string.error_cantparse_rep_tv, Toast.LENGTH_SHORT).show();
            }
            setRequestsAreReady(RequestHint.OTHER_ARTICLES, mRepubblicaTvRequests);
        }

        @Override
        public void onRequestNotFound() {
            // Builds the TV article map from the two responses with three layout types; without
            // the "repubblica_tv" service nothing runs and no handle is reported.
            final Service service = Functions.getServiceByUniqueKey(mContainer, "repubblica_tv");
            if (service != null) {
                final ArticleMapRepubblicaTvRequest request = new ArticleMapRepubblicaTvRequest(mResponses,
                        service, LayoutType.repubblicaTv, LayoutType.small_play, LayoutType.large_play, true);
                mSpiceManagerUncached.execute(request, "model.articleMap.repubblicaTv", -1L,
                        new ArticleMapRequestForRepubblicaTvListener(mResponses));
            }
        }
    }

    public class BlogRequestListener extends CacheValidatingPendingRequestListener<Rss> {
        /**
         * Blog service and item count travel with the listener into the second stage.
         */
        @NotNull
        private final Service mBlogService;
        private final int mNumberOfItems;

        public BlogRequestListener(@NotNull RequestHandle<Rss> requestHandle,
                                   @NotNull Service blogService,
                                   int numberOfItems) {
            super(mSpiceManager, RepubblicaApplication.cachingOkClient, requestHandle);
            mBlogService = blogService;
            mNumberOfItems = numberOfItems;
        }

        @Override
        public void onRequestFailureWithValidation(SpiceException spiceException) {
            Log.e(this, "Request failed.", spiceException);
            // Reports the handle stored for this blog service.
            setRequestIsReady(RequestHint.OTHER_ARTICLES, mHomeBlogRequests.get(mBlogService));
        }

        @Override
        public void onRequestSuccessWithValidation(@Nullable Rss rss) {
            if (rss != null) {
                // The cache key is the blog service's hashCode, the same key
                // ArticleMapBlogRequestListener uses in onRequestNotFound, so attaching and
                // executing refer to one request.
                mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, mBlogService.hashCode(),
                        new ArticleMapBlogRequestListener(mBlogService, rss, mNumberOfItems));
            }
        }
    }

    public class RepubblicaPlusRequestListener extends CacheValidatingPendingRequestListener<Feed> {
        public RepubblicaPlusRequestListener(RequestHandle<Feed> requestHandle) { // requestHandle should be the one made in enqueRepubblicaPlusRequest().
            super(mSpiceManager, RepubblicaApplication.cachingOkClient, requestHandle);
        }

        @Override
        public void onRequestFailureWithValidation(SpiceException spiceException) {
            // A failed Repubblica Plus feed is reported at once; a null success reports nothing at
            // this stage.
            Log.e(this, "Request failed.", spiceException);
            setRequestIsReady(RequestHint.OTHER_ARTICLES, mRepubblicaPlusRequest);
        }

        @Override
        public void onRequestSuccessWithValidation(@Nullable Feed repubblicaPlusFeed) {
            if (repubblicaPlusFeed != null) {
                // Attaches the second stage under "model.articleMap.repubblicaPlus";
                // ArticleMapRequestForRepubblicaPlusListener reports the handle when it ends.
                mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, "model.articleMap.repubblicaPlus",
                        new ArticleMapRequestForRepubblicaPlusListener(repubblicaPlusFeed));
            }
        }
    }

    public class ArticleMapOpinioniRequestListener extends CacheValidatingPendingRequestListener<ArticleMap> {
        /**
         * Opinioni need no second stage; a failure is only logged, while success or a null result
         * both report the handle.
         */
        public ArticleMapOpinioniRequestListener(@NotNull RequestHandle<ArticleMap> requestHandle) {
            super(mSpiceManager, RepubblicaApplication.cachingOkClient, requestHandle);
        }

        @Override
        public void onRequestFailureWithValidation(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccessWithValidation(ArticleMap articleMap) {
            if (articleMap != null) {
                addArticlesAndLoadList(articleMap.map);
            } else {
                Log.e(this, "The request returned a null object");
            }
            setRequestIsReady(RequestHint.OTHER_ARTICLES, mOpinioniRequest);
        }
    }

    public class ArticleMapRubricheRequestListener extends CacheValidatingPendingRequestListener<ArticleMap> {
        /**
         * Same shape as the opinioni listener, for rubriche.
         */
        public ArticleMapRubricheRequestListener(@NotNull RequestHandle<ArticleMap> requestHandle) {
            super(mSpiceManager, RepubblicaApplication.cachingOkClient, requestHandle);
        }

        @Override
        public void onRequestFailureWithValidation(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccessWithValidation(@Nullable ArticleMap articleMap) {
            if (articleMap != null) {
                addArticlesAndLoadList(articleMap.map);
            } else {
                Log.e(this, "The request returned a null object");
            }
            setRequestIsReady(RequestHint.OTHER_ARTICLES, mRubricheRequest);
        }
    }

    public class DirettaRequestListener extends EnqueingPendingRequestListener<RisultatoResponse> {

        /**
         * Polled by the RepeatingHandler set up in enqueDiretteTickerRequest, using the uncached
         * manager.
         */
        public DirettaRequestListener(@NotNull RequestHandle<RisultatoResponse> requestHandle) {
            super(mSpiceManagerUncached, requestHandle);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable RisultatoResponse response) {
            if (response != null) {
                // Empty entries are removed with Functions.filterEmpty first; only a list with at
                // least one entry leads to the ticker article map.
                List<Risultato> list = response.getRisultatoList();
                list = Functions.filterEmpty(list);
                if (!list.isEmpty()) {
                    enqueArticleMapDirettaRequest(list);
                }
            } else {
                Log.e(this, "The request returned a null object");
            }
        }
    }

    public class ArticleMapDiretteRequestListener implements PendingRequestListener<ArticleMap> {

        @NotNull
        private final Service mRisultatiService;
        @NotNull
        private final Service mLoghiService;
        @NotNull private final List<Risultato> mRisultatoList;

        public ArticleMapDiretteRequestListener(@NotNull Service classificaService,
                                                @NotNull Service loghiService,
                                                @NotNull List<Risultato> risultatoList){
            mRisultatiService = classificaService;
            mLoghiService = loghiService;
            mRisultatoList = risultatoList;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable ArticleMap articleMap) {
            if (articleMap != null) {
                addArticlesAndLoadList(articleMap.map);
            } else {
                Log.e(this, "The request returned a null object");
            }
        }

        @Override
        public void onRequestNotFound() {
            // The ticker map uses an empty homepage list, the Home_Dirette_Ticker section and the
            // tickerDirette layout.
            final ArticleMapTickerRisultatiRequest request = new ArticleMapTickerRisultatiRequest(mRisultatiService, mLoghiService,
                    mRisultatoList, Collections.emptyList(), Homepage.Home_Dirette_Ticker, LayoutType.tickerDirette);
            // Executed without a cache key and with this same listener instance, unlike the other
            // second stages.
            mSpiceManagerUncached.execute(request, this);
        }
    }

    // Va user come listener per tutte le tipologie di richieste di blog possibili.
    public class ArticleMapBlogRequestListener implements PendingRequestListener<ArticleMap> {
        /**
         * Service, RSS and item count are kept so onRequestNotFound can build
         * ArticleMapBlogForHomeRequest and an identical listener.
         */
        @NotNull
        private final Service mService;
        @NotNull
        private final Rss mRss;
        private final int mNumberOfItems;

        public ArticleMapBlogRequestListener(@NotNull final Service service,
                                             @NotNull final Rss rss,
                                             final int numberOfItems) {
            mService = service;
            mRss = rss;
            mNumberOfItems = numberOfItems;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
            // Both outcomes report the handle stored for this blog service.
            setRequestIsReady(RequestHint.OTHER_ARTICLES, mHomeBlogRequests.get(mService));
        }

        @Override
        public void onRequestSuccess(@Nullable ArticleMap articleMap) {
            if (articleMap != null) {
                addArticlesAndLoadList(articleMap.map);
            } else {
                Log.e(this, "The request returned a null object");

            }
            setRequestIsReady(RequestHint.OTHER_ARTICLES, mHomeBlogRequests.get(mService));
        }

        @Override
        public void onRequestNotFound() {
            final ArticleMapBlogForHomeRequest request = new ArticleMapBlogForHomeRequest(mRss, mService, true, mNumberOfItems);
            // The key is the service's hashCode, matching the key BlogRequestListener attaches
            // with.
            mSpiceManagerUncached.execute(request, mService.hashCode(),
                    -1L, new ArticleMapBlogRequestListener(mService, mRss, mNumberOfItems));
        }
    }

    public class ArticleMapRequestForOroscopoListener implements PendingRequestListener<ArticleMap> {

        @NotNull
        private final Service mService;
        @NotNull
        private final Rss mRss;

        public ArticleMapRequestForOroscopoListener(@NotNull Rss rss, @NotNull Service service) {
            mService = service;
            mRss = rss;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
            // Success and failure both report mOroscopoRequest, closing the request opened in
            // enqueOroscopoRequest.
            setRequestIsReady(RequestHint.OTHER_ARTICLES, mOroscopoRequest);
        }

        @Override
        public void onRequestSuccess(@Nullable ArticleMap articleMap) {
            if (articleMap != null) {
                addArticlesAndLoadList(articleMap.map);
            } else {
                Log.e(this, "The request returned a null object");
            }
            setRequestIsReady(RequestHint.OTHER_ARTICLES, mOroscopoRequest);
        }

        @Override
        public void onRequestNotFound() {
            final ArticleMapOroscopoRequest request = new ArticleMapOroscopoRequest(mRss, mService, true);
            // Key "model.articleMap.oroscopo" matches the one onOroscopoRequestComplete attaches
            // with.
            mSpiceManagerUncached.execute(request, "model.articleMap.oroscopo",
                    -1L, new ArticleMapRequestForOroscopoListener(mRss, mService));
        }
    }

    public class RssRequestListener extends CacheValidatingPendingRequestListener<Rss> {

        /**
         * The service's uniqueKey decides whether this RSS is handled at all; only "oroscopo" is
         * acted on.
         */
        @NotNull
        private final Service mService;

        public RssRequestListener(@NotNull RequestHandle<Rss> requestHandle, @NotNull Service service) {
            super(mSpiceManager, RepubblicaApplication.cachingOkClient, requestHandle);
            mService = service;
        }

        @Override
        public void onRequestFailureWithValidation(SpiceException spiceException) {
            Log.e(this, "Request failed.", spiceException);

            // A failure with any other key is only logged.
            if (mService.uniqueKey.equals("oroscopo"))
                setRequestIsReady(RequestHint.OTHER_ARTICLES, mOroscopoRequest);
        }

        @Override
        public void onRequestSuccessWithValidation(@Nullable Rss rss) {
            // A null RSS or another service key leaves the second stage unstarted.
            if (rss != null && mService.uniqueKey.equals("oroscopo")) {
                onOroscopoRequestComplete(rss);
            }
        }
    }

    public class ArticleMapRequestForRepubblicaPlusListener implements PendingRequestListener<ArticleMap> {

        @NotNull
        private final Feed mFeed;

        public ArticleMapRequestForRepubblicaPlusListener(@NotNull Feed feed) {
            mFeed = feed;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
            setRequestIsReady(RequestHint.OTHER_ARTICLES, mRepubblicaPlusRequest);
        }

        @Override
        public void onRequestSuccess(@Nullable ArticleMap articleMap) {
            if (articleMap != null) {
                addArticlesAndLoadList(articleMap.map);
            } else {
                Log.e(this, "The request returned a null object");
                // A null result shows the same download error toast as a failed feed.
                Toast.makeText(FirstLevelContainerActivity.this, R.string.error_cantdownload_feed, Toast.LENGTH_SHORT).show();
            }
            setRequestIsReady(RequestHint.OTHER_ARTICLES, mRepubblicaPlusRequest);
        }

        @Override
        public void onRequestNotFound() {
            // The service is looked up again by key; without "repubblica_plus" no request runs and
            // the handle is not reported.
            final Service service = Functions.getServiceByUniqueKey(mContainer, "repubblica_plus");
            if (service != null) {
                final ArticleMapRepubblicaPlusRequest request = new ArticleMapRepubblicaPlusRequest(mFeed, service,
                        false);
                mSpiceManagerUncached.execute(request, "model.articleMap.repubblicaPlus",
                        -1L, new ArticleMapRequestForRepubblicaPlusListener(mFeed));
            }
        }
    }

    public class ArticleMapEdizioniLocaliListener implements PendingRequestListener<ArticleMap> {
        /**
         * Inputs kept for onRequestNotFound; the default edition also supplies the section name
         * for the error toast.
         */
        @NotNull
        private final RepubblicaContext mRepubblicaContext;
        @NotNull private final Feed mEdizioniLocaliFeed;
        @NotNull private final Boolean mUseFallBackParser;
        @NotNull private final Service mEdizioneLocaleDefault;

        public ArticleMapEdizioniLocaliListener(@NotNull final RepubblicaContext repubblicaContext,
                                                @NotNull final Feed feed,
                                                @NotNull final Boolean useFallBackParser,
                                                @NotNull final Service edizioneLocaleDefault) {
            mRepubblicaContext = repubblicaContext;
            mEdizioniLocaliFeed = feed;
            mUseFallBackParser = useFallBackParser;
            mEdizioneLocaleDefault = edizioneLocaleDefault;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
            setRequestIsReady(RequestHint.OTHER_ARTICLES, mEdizioniLocalRequest);
        }

        @Override
        public void onRequestSuccess(@Nullable ArticleMap articleMap) {
            if (articleMap != null) {
                addArticlesAndLoadList(articleMap.map);
            } else {
                Log.e(this, "The request returned a null object");
                // The error text is formatted with the default edition's section, so the toast
                // names the edition that failed to parse.
                String msg = getString(R.string.error_cantparse_edLocali, mEdizioneLocaleDefault.section);
                Toast.makeText(FirstLevelContainerActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
            setRequestIsReady(RequestHint.OTHER_ARTICLES, mEdizioniLocalRequest);
        }

        @Override
        public void onRequestNotFound() {
            // The context is rebuilt from the container with
            // RepubblicaContext.buildEdizioniLocali; mRepubblicaContext is only passed on to the
            // new listener.
            final ArticleMapEdizioniLocaliRequest request = new ArticleMapEdizioniLocaliRequest(
                    RepubblicaContext.buildEdizioniLocali(mContainer), mEdizioniLocaliFeed, mUseFallBackParser, mEdizioneLocaleDefault,
                    Constants.ORDER_FOR_EDIZIONI_LOCALI_FIRST_LEVEL_ACTIVITY);
            mSpiceManagerUncached.execute(request, "model.articleMap.el",
                    -1L, new ArticleMapEdizioniLocaliListener(mRepubblicaContext,
                    mEdizioniLocaliFeed, mUseFallBackParser, mEdizioneLocaleDefault));
        }
    }


    public class FastSearchRequestListener extends CacheValidatingPendingRequestListener<Response> {
        /**
         * Index 0 or 1, picking the slot in mRepubblicaTvResponses.
         */
        @NotNull
        private final Integer mIndex;

        public FastSearchRequestListener(@NotNull RequestHandle<Response> requestHandle, @NotNull Integer index) {
            super(mSpiceManager, RepubblicaApplication.cachingOkClient, requestHandle);
            mIndex = index;
        }

        @Override
        public void onRequestFailureWithValidation(SpiceException spiceException) {
            Log.e(this, "Request failed.", spiceException);
            // A failure still counts down, so the TV map is built with whatever slots were filled;
            // for example, one failure and one success give the request a null in one slot.
            mRepubblicaTvRequestsCount--;
            onRepubblicaTvFeedRequestComplete();
        }

        @Override
        public void onRequestSuccessWithValidation(@Nullable Response response) {
            // A null response leaves the slot unchanged but still counts down.
            if (response != null) {
                mRepubblicaTvResponses[mIndex] = response;
            }
            mRepubblicaTvRequestsCount--;
            onRepubblicaTvFeedRequestComplete();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Registering here makes Otto call the producers above, and the subscribers receive
        // edition events only while the activity is resumed.
        SynBusProvider.getBus().register(this);

        // Restarts the ticker stopped in onPause; it stays null when no "home_dirette" service was
        // found.
        if (mDiretteTickerHandler != null)
            mDiretteTickerHandler.start();

        // Tracks a section open on every resume, not only on creation.
        trackSectionOpen(mRepubblicaAnalyticsSection);
    }

    @Override
    public void onPause(){
        // Unregisters and stops the ticker before super.onPause, so no bus event or ticker result
        // is handled while paused.
        SynBusProvider.getBus().unregister(this);

        if (mDiretteTickerHandler != null)
            mDiretteTickerHandler.stop();

        super.onPause();
    }

}
