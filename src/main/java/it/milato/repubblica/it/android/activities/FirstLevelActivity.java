/*
 * Builds the home screen's article list from many network requests, started when the base drawer
 * activity calls enqueArticlesRequests and enqueOtherAsyncRequests. Most sources run in two
 * stages: a listener receives the raw download (Feed, Rss or Response), then attaches a parse
 * listener under a fixed cache key on mSpiceManagerUncached. If nothing is pending under that key,
 * onRequestNotFound executes the request that turns the raw data into an ArticleMap, which is
 * appended to the list. Comment and share counts live in shared fields, are posted on the bus and
 * are filled into RepubblicaTv items. The counters mHomeRequestsCount and
 * mRepubblicaTvRequestsCount hold back a parse stage until the downloads it needs have finished.
 * Bus registration and the live ticker run only between onResume and onPause.
 */
package it.milato.repubblica.it.android.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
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
 * L'Activity principale dell'App. All'interno si occupa di prendere il feed della home,
 * di parsearlo in modo da ottenere la lista di articoli e di popolare la lista.
 */
public class FirstLevelActivity extends RepubblicaBaseDrawerActivity {

    /**
     * Key written into the saved state when the launch intent had extras; onRestoreInstanceState
     * only checks that the key is present and never reads its boolean value.
     */
    private static final String REMOVEPUSH_KEY = "REMOVEPUSH";

    /**
     * Latest comment counts, starting as CommentMap.EMPTY in onCreate. CommentsRequestListener
     * replaces it, and sets it back to EMPTY on failure or a null result. provideCommentMap hands
     * it to bus subscribers that register later.
     */
    private CommentMap mCommentMap;
    /**
     * Latest share counts, starting as ShareMap.EMPTY. A null result resets it to EMPTY, while a
     * failure leaves the previous value in place.
     */
    private ShareMap mShareMap;
    /**
     * Home feed stored by FeedRequestListener for the "home" key just before it decrements
     * mHomeRequestsCount. onHomeFeedRequestComplete passes this field to the parse listener, so it
     * must be assigned before the counter reaches zero.
     */
    private Feed mFeed;
    /**
     * Two slots written by FastSearchRequestListener at its index: 0 for the first RepubblicaTv
     * search and 1 for the second. The same array object goes to
     * ArticleMapRequestForRepubblicaTvListener, so a slot whose search failed or returned null is
     * still null when parsing starts.
     */
    private Response[] mRepubblicaTvResponses;
    /**
     * Assigned in onPrepareOptionsMenu from the search item's action view. The menu callbacks read
     * this field when they run, not when they are created.
     */
    private EditText mSearchEditText;
    /**
     * Each handle is kept so that the matching listener can report that same object to
     * setRequestIsReady when it finishes.
     */
    private RequestHandle<CommentMap> mCommentRequest;
    private RequestHandle<ShareMap> mShareRequest;
    private RequestHandle<Feed> mEdizioniLocalRequest;
    private RequestHint mEdizioniLocaliHint = RequestHint.OTHER_ARTICLES;
    private RequestHandle<Feed> mRepubblicaPlusRequest;
    private RequestHandle<ArticleMap> mRubricheRequest;
    private RequestHandle<ArticleMap> mOpinioniRequest;
    private RequestHandle<Rss> mOroscopoRequest;
    private RequestHandle<Rss> mHomeBlogRequest;
    private final Map<Service, RequestHandle<Rss>> mHomeBlogRequests = new HashMap<>();
    /**
     * Created on first use by ensureRequestListsCreated. The whole list is passed to
     * setRequestsAreReady once the RepubblicaTv parse stage ends, whether it succeeds or fails.
     */
    private List<RequestHandle<?>> mRepubblicaTvRequests;

    /**
     * Stays null until enqueDiretteTickerRequest finds the "home_dirette" service and a URL for
     * it, so onResume and onPause check for null before starting or stopping it.
     */
    @Nullable private RepeatingHandler<RisultatoResponse> mDiretteTickerHandler;

    /**
     * RepubblicaTv searches still outstanding. enqueRepubblicaTvRequest resets it to 2, a skipped
     * search subtracts one, and FastSearchRequestListener subtracts one on failure or success. Example: the
     * first search finishes (2→1, nothing happens), the second finishes (1→0), and
     * onRepubblicaTvFeedRequestComplete attaches the parse stage.
     */
    private int mRepubblicaTvRequestsCount = 2;
    /**
     * Home feed downloads still outstanding. It is set to 1 by enqueHomeFeedRequest and also by
     * the comment and share enqueue methods. FeedRequestListener for "home" subtracts one on
     * success or failure, and onHomeFeedRequestComplete only acts when it is 0.
     */
    private int mHomeRequestsCount = 1;
    /**
     * Set to Constants.COMMENT_URL in onCreate, and replaced by the intent's "commentRequestUrl"
     * extra when that extra parses.
     */
    @NotNull private RetrofitUrl mCommentRequestUrl;
    @NotNull private RetrofitUrl mShareRequestUrl;
    /**
     * Empty until onContainerRequestComplete copies the container's services into it. Until then,
     * lookups of "home" and "home_dirette" return null and the requests that depend on them are
     * skipped.
     */
    @NotNull private Map<String,Service> mServicesByUniqueKey;

    /*******************************************************************************
     * Salvataggio e ripristino dello stato: rimozione degli extra dell'intent
     *******************************************************************************/

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is passed to Parse analytics as an app-open event. getIntent() is not
        // updated here, so onCreate's extras handling only ever sees the original launch intent.
        super.onNewIntent(intent);
        ParseAnalytics.trackAppOpenedInBackground(intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The bundle is non-null here because Android calls this method only when there is saved
        // state.
        super.onRestoreInstanceState(savedInstanceState);
        // Se lo stato salvato lo indica, svuoto gli extra dell'intent
        if (savedInstanceState.containsKey(REMOVEPUSH_KEY)) {
            getIntent().replaceExtras(new Bundle());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Se l'intent ha degli extra, lo segnalo nello stato salvato
        if (getIntent().getExtras() != null) {
            // Only the presence of this key matters; true is never read back.
            outState.putBoolean(REMOVEPUSH_KEY, true);
        }
        super.onSaveInstanceState(outState);
    }

    /*******************************************************************************
     * Ciclo di vita dell'Activity: onCreate
     *******************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(this, ".onCreate");
        // One slot per RepubblicaTv search (indices 0 and 1), matching the indices given to
        // FastSearchRequestListener.
        mRepubblicaTvResponses = new Response[2];
        // An empty map instead of null, so getService, enqueHomeFeedRequest and the ticker can
        // call get() before the container has loaded.
        mServicesByUniqueKey = Collections.emptyMap();
        // EMPTY placeholders let addArticlesWithCommentAndShare and the @Produce methods work
        // before any count request has answered.
        mCommentMap = CommentMap.EMPTY;
        mShareMap = ShareMap.EMPTY;
        // These are the defaults; the intent extras below may override either URL independently.
        mCommentRequestUrl = Constants.COMMENT_URL;
        mShareRequestUrl = Constants.SHARE_URL;


        // Dentro l'intent possiamo avere delle stringhe: mi passo gli url (commentRequestUrl
        // e shareRequestUrl) con cui effettuare le richieste di condivisioni/commenti.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String extrasString = extras.getString("shareRequestUrl");
            if (extrasString != null) {
                // parseFrom can return null for a string it cannot parse, and then the default URL
                // from Constants is kept.
                RetrofitUrl url = RetrofitUrl.parseFrom(extrasString);
                if (url != null) {
                    mShareRequestUrl = url;
                }
            }
            // The same String variable is reused for the second extra; each extra is parsed and
            // checked on its own.
            extrasString = extras.getString("commentRequestUrl");
            if (extrasString != null) {
                RetrofitUrl url = RetrofitUrl.parseFrom(extrasString);
                if (url != null) {
                    mCommentRequestUrl = url;
                }
            }
        }

        /* Sull'action bar, imposto il logo centrale */
        super.setCustomActionBarLogoCentrale();

        /* Se l'intent contiene o=pi, apro la pagina di abbonamento e rimuovo la notifica */
        if (getIntent().getExtras() != null && getIntent().hasExtra("o") && getIntent().getStringExtra("o").equals("pi")) {
            // All of the launch intent's extras are copied, and landing_url is added so
            // ProfiloWebActivity opens the subscription page.
            Intent intent = new Intent(this, ProfiloWebActivity.class);
            intent.putExtras(getIntent().getExtras());
            intent.putExtra("landing_url","INFO_SUBSCRIPTION_PAGE");
            startActivity(intent);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels this app's notification posted under id 1.
            notificationManager.cancel(1);
        }

        /* aggiorno l'analytics section */
        mRepubblicaAnalyticsSection = WebTrekkUtils.getSectionCode("home");
    }

    @Override
    protected void enqueArticlesRequests() {
        // Only the home feed counts as the article request. Every box (comments, video, blogs,
        // local edition and so on) is queued in enqueOtherAsyncRequests.
        enqueHomeFeedRequest();
    }

    @Override
    protected void enqueOtherAsyncRequests() {
        // Richieste sottoforma di ArticleMapRequest (Box)
        enqueCommentRequest(mCommentRequestUrl, "home_mobile_redesign2014");
        enqueShareRequest(mShareRequestUrl, "home_shares_mobile_redesign2014");
        // The two searches are queued one after the other and share mRepubblicaTvRequestsCount, so
        // the RepubblicaTv parse only starts after both have reported back.
        enqueRepubblicaTvRequest();
        enqueRepubblicaTvSecondRequest();
        if (Environment.MANAGE_REPUBBLICA_PLUS) {
            // Repubblica Plus is requested only when Environment.MANAGE_REPUBBLICA_PLUS is set.
            enqueRepubblicaPlusRequest();
        }
        enqueHomeBlogRequests();
        // Edizioni locali: facciamo la richiesta solo se abbiamo le edizioni locali
        if (mContainer.getEdizioniLocali().size() > 0) {
            // The default edition comes from Functions.getEdizioneLocaleDefault. If its
            // sectionFeedUrl is null or does not parse, no local-edition box is requested.
            String sectionFeedUrl = Functions.getEdizioneLocaleDefault(mContainer.getEdizioniLocali(), this).sectionFeedUrl;
            if (sectionFeedUrl != null) {
                // showLoading is false on this startup path; edizioneLocaleSetDefault passes true
                // when the user picks a new edition.
                RetrofitUrl url = RetrofitUrl.parseFrom(sectionFeedUrl);
                if (url != null) {
                    enqueEdizioniLocaliRequest(url, false);
                }
            }
        }
        enqueOroscopoRequest();
        enqueRubricheRequest();
        enqueOpinioniRequest();
        // Avvia l'aggiornamento periodico del ticker delle dirette
        enqueDiretteTickerRequest();
    }

    /**
     * Esegue una richiesta del tipo {@link CommentRequest} sull'url indicato,
     * passando la pagina come parametro "page".
     * @param url
     * @param page
     */
    private void enqueCommentRequest(RetrofitUrl url, String page) {

        mHomeRequestsCount = 1;

        // Compongo la HashMap da passare alla richiesta con il parametro page
        Map<String, String> params = new HashMap<>();
        params.put("page", page);

        // The request is wrapped in a handle built from the same URL and params, and the handle is
        // kept in a field for setRequestIsReady.
        mCommentRequest = Functions.fromRetrofitUrl(new CommentRequest(url, params), CommentMap.class, url, params);

        // The listener receives an unmodifiable view of params. Its onRequestNotFound rebuilds the
        // CommentRequest from exactly the same URL and parameters.
        enqueCachedRequest(RequestHint.OTHER_ARTICLES, mCommentRequest, new CommentsRequestListener(url, Collections.unmodifiableMap(params)));
    }

    private void enqueShareRequest(RetrofitUrl url, String page) {

        mHomeRequestsCount = 1;

        // Compongo la HashMap da passare alla richiesta con il parametro page
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", page);

        mShareRequest = Functions.fromRetrofitUrl(new ShareRequest(url, params), ShareMap.class, url, params);

        enqueCachedRequest(RequestHint.OTHER_ARTICLES, mShareRequest, new ShareRequestListener(url, Collections.unmodifiableMap(params)));
    }

    /**
     * Does not execute a download itself. It attaches FeedRequestListener to a feed request for
     * the same cache key that is already pending in mSpiceManager. If there is no "home" service
     * or section URL, nothing is attached and mHomeRequestsCount stays at 1.
     */
    private void enqueHomeFeedRequest() {

        mHomeRequestsCount = 1;

        Service service = mServicesByUniqueKey.get("home");
        if (service != null){
            RetrofitUrl url =  service.getSectionFeedUrl();
            if (url != null) {
                // Aggancia il listener alla richiesta del feed, se pendente
                RequestHandle<Feed> requestHandle = Functions.fromRetrofitUrl(new FeedRequest(url),
                                                                             Feed.class, url, Collections.<String, String>emptyMap());
                // RoboSpice calls onRequestNotFound on the listener when nothing matching is
                // pending. FeedRequestListener gets that handling from
                // CacheValidatingPendingRequestListener.
                mSpiceManager.addListenerIfPending(Feed.class, requestHandle.cacheKey, new FeedRequestListener(requestHandle, "home"));
            }
        }
    }

    /**
     * Both branches store a new handle in mEdizioniLocalRequest, replacing the previous one, and
     * use a FeedRequestListener keyed "headerEdizioniLocali". They differ only in the hint:
     * OTHER_ARTICLES or INDEPENDENT_WITH_LOADING.
     */
    private void enqueEdizioniLocaliRequest(@NotNull RetrofitUrl url, boolean showLoading) {
        mEdizioniLocalRequest = Functions.fromRetrofitUrl(new FeedRequest(url), Feed.class, url, Collections.<String, String>emptyMap());
        mEdizioniLocaliHint = showLoading ? RequestHint.INDEPENDENT_WITH_LOADING : RequestHint.OTHER_ARTICLES;
        if (!showLoading) {
            enqueCachedRequest(RequestHint.OTHER_ARTICLES, mEdizioniLocalRequest, new FeedRequestListener(mEdizioniLocalRequest, "headerEdizioniLocali"));
        } else {
            enqueCachedRequest(RequestHint.INDEPENDENT_WITH_LOADING, mEdizioniLocalRequest, new FeedRequestListener(mEdizioniLocalRequest, "headerEdizioniLocali"));
        }
    }

    /**
     * Both RepubblicaTv enqueue methods call this before inserting, so whichever runs first
     * creates the list.
     */
    private void ensureRequestListsCreated() {
        if (mRepubblicaTvRequests == null) {
            mRepubblicaTvRequests = new ArrayList<>();
        }
    }

    /**
     * Esegue una richiesta del tipo {@link FastSearchRequest} con input
     * la parameterMap di home di RepubblicaTV.
     */
    private void enqueRepubblicaTvRequest() {

        // Reset to 2 even when this search is skipped below. In that case the counter is
        // decremented right away.
        mRepubblicaTvRequestsCount = 2;

        RetrofitUrl url = Functions.getRetrofitUrlForKey(mContainer, "repubblica_tv");
        Map<String, String> mapParameters = Functions.getRepubblicaTvMapForHome(mContainer);

        // Both the URL for "repubblica_tv" and the parameter map must exist; otherwise nothing is
        // queued and no handle is added.
        if (url != null && mapParameters != null) {

            RequestHandle<Response> requestHandle = Functions.fromRetrofitUrl(new FastSearchRequest(url, mapParameters), Response.class, url, mapParameters);

            ensureRequestListsCreated();

            // Index 0 matches the index given to FastSearchRequestListener, which writes its
            // result into mRepubblicaTvResponses[0].
            mRepubblicaTvRequests.add(0, requestHandle);
            enqueCachedRequest(RequestHint.OTHER_ARTICLES, requestHandle, new FastSearchRequestListener(requestHandle, 0));
        } else {
            mRepubblicaTvRequestsCount--;
        }
    }

    /**
     * Esegue una richiesta del tipo {@link FastSearchRequest} con input
     * la parameterMap della seconda richiesta di RepubblicaTV.
     */
    private void enqueRepubblicaTvSecondRequest() {

        RetrofitUrl url = Functions.getRetrofitUrlForKey(mContainer, "repubblica_tv_second");
        Map<String, String> mapParameters = Functions.getRepubblicaTvMapForSecondRequest(mContainer);

        if (url != null && mapParameters != null) {

            RequestHandle<Response> requestHandle = Functions.fromRetrofitUrl(new FastSearchRequest(url, mapParameters), Response.class, url, mapParameters);

            ensureRequestListsCreated();

            // Index 1 when enqueRepubblicaTvRequest has just added its handle at index 0,
            // otherwise index 0 of the empty list.
            mRepubblicaTvRequests.add(Math.min(1, mRepubblicaTvRequests.size()), requestHandle);
            enqueCachedRequest(RequestHint.OTHER_ARTICLES, requestHandle, new FastSearchRequestListener(requestHandle, 1));
         } else {
            mRepubblicaTvRequestsCount--;
         }
    }

    /**
     * Chiede il feed di Repubblica Plus
     */
    private void enqueRepubblicaPlusRequest() {

        RetrofitUrl url = Functions.getRetrofitUrlForKey(mContainer, "repubblica_plus");

        // Without a URL for "repubblica_plus", mRepubblicaPlusRequest is not reassigned and
        // nothing is queued.
        if (url != null) {
            // Crea la request con l'url
            mRepubblicaPlusRequest = Functions.fromRetrofitUrl(new RepubblicaPlusRequest(url), Feed.class, url, Collections.<String, String>emptyMap());

            // Enque nel manager
            enqueCachedRequest(RequestHint.OTHER_ARTICLES, mRepubblicaPlusRequest, new RepubblicaPlusRequestListener(mRepubblicaPlusRequest));
        }

    }

    private void enqueHomeBlogRequests() {

            // Blog service keys listed for "home". Each key with both a URL and a service gets its
            // own RSS request and its own BlogRequestListener.
            List<String> serviceBlogStrings = Functions.fromServiceKeyToBlogKeys(mContainer, "home");

            for (String bs : serviceBlogStrings) {

                RetrofitUrl url = Functions.getRetrofitUrlForKey(mContainer, bs);
                Service blogService = Functions.getServiceByUniqueKey(mContainer, bs);

                // mHomeBlogRequest is reassigned for each blog queued, so each handle is also kept
                // by its service, and both blog listeners report the handle of their own blog.
                if (url != null && blogService != null) {

                    // Crea la request con l'url per passare l'rss
                    mHomeBlogRequest = Functions.fromRetrofitUrl(new RssRequest(url), Rss.class, url, Collections.<String, String>emptyMap());
                    mHomeBlogRequests.put(blogService, mHomeBlogRequest);

                    // Number of blog items to keep is config.numberOfBlog, or 5 when the config
                    // omits it. For example, null gives 5 and 3 gives 3.
                    int blogItemsNumber = mContainer.config.numberOfBlog != null ? mContainer.config.numberOfBlog.intValue() : 5;

                    // Enque nel manager
                    enqueCachedRequest(RequestHint.OTHER_ARTICLES, mHomeBlogRequest, new BlogRequestListener(mHomeBlogRequest, blogService, blogItemsNumber));
                }
            }
    }

    private void enqueOroscopoRequest() {

        // The horoscope URL is derived from the service by fromServiceToRetrofitUrl, not looked up
        // by key as the other boxes are.
        Service service = Functions.getServiceByUniqueKey(mContainer, "oroscopo");

        if (service != null){
            // Trasforma in url
            RetrofitUrl url = Functions.fromServiceToRetrofitUrl(service);

            if (url != null) {
                // Crea la request con l'url per passare l'rss
                mOroscopoRequest = Functions.fromRetrofitUrl(new RssRequest(url), Rss.class, url, Collections.<String, String>emptyMap());
                // Enque nel manager
                enqueCachedRequest(RequestHint.OTHER_ARTICLES, mOroscopoRequest, new RssRequestListener(mOroscopoRequest, service));
            }
        }
    }

    /**
     * Rubriche and opinioni both need a URL and a service for their key. Each queues a single
     * request whose listener adds the ArticleMap directly, without a second parse stage.
     */
    private void enqueRubricheRequest() {
        RetrofitUrl url = Functions.getRetrofitUrlForKey(mContainer, "rubriche");
        Service service = Functions.getServiceByUniqueKey(mContainer, "rubriche");
        if (url != null && service != null) {
            mRubricheRequest = Functions.fromRetrofitUrl(new ArticleMapRubricheRequest(service, url, true), ArticleMap.class, url, Collections.<String, String>emptyMap());
            enqueCachedRequest(RequestHint.OTHER_ARTICLES, mRubricheRequest, new ArticleMapRubricheRequestListener(mRubricheRequest));
        }
    }

    private void enqueOpinioniRequest() {
        RetrofitUrl url = Functions.getRetrofitUrlForKey(mContainer, "opinioni");
        Service service = Functions.getServiceByUniqueKey(mContainer, "opinioni");
        if (url != null && service != null) {
            mOpinioniRequest = Functions.fromRetrofitUrl(new ArticleMapOpinioniRequest(service, url, true), ArticleMap.class, url, Collections.<String, String>emptyMap());
            enqueCachedRequest(RequestHint.OTHER_ARTICLES, mOpinioniRequest, new ArticleMapOpinioniRequestListener(mOpinioniRequest));
        }
    }

    /**
     * Called after every search completion. It only proceeds once both searches have been counted,
     * then attaches the parse listener under "model.articleMap.repubblicaTv". If that key is not
     * pending, the listener runs the parse itself.
     */
    protected void onRepubblicaTvFeedRequestComplete() {

        if (mRepubblicaTvRequestsCount == 0) {

            // Chiedi la richiesta della repubblicaTv chiedendogli di eseguirsi.
            mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, "model.articleMap.repubblicaTv", new ArticleMapRequestForRepubblicaTvListener(mRepubblicaTvResponses));
        }
    }

    /**
     * Runs once the home download count is zero. It passes the stored mFeed and useFallBackParser
     * true to the parse listener under "model.articleMap.home".
     */
    protected void onHomeFeedRequestComplete() {

        if (mHomeRequestsCount == 0){

            // Reads the services map again, so a missing "home" service here means no parse stage
            // and no articles.
            Service service = mServicesByUniqueKey.get("home");
            if (service != null) {
                // Crea la cached request da dare pending allo SpiceManager
                mSpiceManagerUncached.addListenerIfPending(ArticleMap.class,
                        "model.articleMap.home",
                        new ArticleMapHomeRequestListener(getRepubblicaContext(), mFeed, true, service));
            }
        }
    }

    protected void onEdizioniLocaliRequestComplete(@NotNull Feed elFeed) {

        // The default edition is looked up again here; its section name is used in the
        // parse-failure toast.
        Service edizioneLocaleDefault = Functions.getEdizioneLocaleDefault(mContainer.getEdizioniLocali(), this);
        // Passed as useFallBackParser, so local editions are parsed with false, while the home
        // feed passes true.
        Boolean nofallback = false;

        // Crea la request da dare pending allo SpiceManager
        mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, "model.articleMap.el", new ArticleMapEdizioniLocaliListener(getRepubblicaContext(), elFeed, nofallback, edizioneLocaleDefault));
    }

    /**
     * Runs only after a non-null horoscope RSS. A missing "oroscopo" service here leaves the box
     * empty.
     */
    protected void onOroscopoRequestComplete(@NotNull Rss rss) {

        Service service = Functions.getServiceByUniqueKey(mContainer, "oroscopo");

        if (service != null) {
            // Attaches the parse listener under the fixed key "model.articleMap.oroscopo", which
            // onRequestNotFound also uses when it executes the parse.
            mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, "model.articleMap.oroscopo", new ArticleMapRequestForOroscopoListener(rss, service));
        }
    }

    /**
     * Sets up the live results ticker. It needs the "home_dirette" service from
     * mServicesByUniqueKey, so it does nothing before the container has loaded.
     */
    private void enqueDiretteTickerRequest() {
        Service service = mServicesByUniqueKey.get("home_dirette");
        if (service != null) {

            RetrofitUrl url = Functions.fromServiceToRetrofitUrl(service);
            // Functions.getUrlMapByKey(service) supplies the parameters used both for the request
            // and for its handle.
            Map<String, String> params = Functions.getUrlMapByKey(service);

            if (url != null) {
                RequestHandle<RisultatoResponse> requestHandle = Functions.fromRetrofitUrl(new RisultatiRequest(url, params), RisultatoResponse.class, url, params);

                // DirettaRequestListener uses mSpiceManagerUncached, so each repeat goes to the
                // network rather than the cache.
                DirettaRequestListener listener = new DirettaRequestListener(requestHandle);

                // Ripete la richiesta ogni 20 secondi
                mDiretteTickerHandler = new RepeatingHandler<>(listener, 20000L);

                // Starts the repetition here; onPause stops it and onResume starts the same
                // handler again.
                mDiretteTickerHandler.start();
            }
        }
    }

    /**
     * Called by DirettaRequestListener with a non-empty filtered list. Both "home_dirette" and
     * "sport_loghi_squadre" services must exist, otherwise that round is dropped.
     */
    protected void enqueArticleMapDirettaRequest(List<Risultato> risultatoList) {
        Service service = Functions.getServiceByUniqueKey(mContainer, "home_dirette");
        Service loghiService = Functions.getServiceByUniqueKey(mContainer, "sport_loghi_squadre");
        if (service != null && loghiService != null) {
            // Every ticker round attaches under the same key "model.articleMap.risultati", so a
            // round that is still pending receives the new listener instead of starting another
            // parse.
            mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, "model.articleMap.risultati", new ArticleMapDiretteRequestListener(service, loghiService, risultatoList));
        }
    }

    @Override
    protected
    @NotNull
    Service getService() {
        // Reads from the map filled by onContainerRequestComplete; before that runs it returns
        // null despite the @NotNull annotation.
        return mServicesByUniqueKey.get("home");
    }

        @Override
    protected @NotNull Set<Homepage> getOverflowSet() {
        return Overflows.OVERFLOW_FOR_FIRST_LEVEL_ACTIVITY;
    }

    @Override
    protected int getMaxItemsBeforeOverflow() {
        // Constant limit returned to the base class for this screen.
        return 6;
    }

    @Override
    protected void onContainerRequestComplete() {
        super.onContainerRequestComplete();

        Log.i(".onContainerRequestComplete");
        // Replaces the empty map from onCreate. From here on, the "home" and "home_dirette"
        // lookups in this class can succeed.
        mServicesByUniqueKey = mContainer.getServicesByUniqueKey();

    }

    /**
     * Sends a section-open action with the DIGITALE source and the parameters from
     * getParametersWitnCK10AsLogged for the given section.
     */
    private void trackSectionOpen(String analyticsSection) {
        WebTrekkUtils.trackAction(this,
                WebTrekkUtils.getAperturaSezione(this, WebTrekkUtils.Source.DIGITALE, analyticsSection),
                WebTrekkUtils.getParametersWitnCK10AsLogged(this, analyticsSection));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);

        // The base class still runs after inflation, so its items are added too.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        /* Setup dell'azione di ricerca */
        final MenuItem searchItem = menu.findItem(R.id.menu_home_search_item);
        // Installed on every onPrepareOptionsMenu call, so the newest listener replaces the
        // previous one on the same item.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // post defers the focus request and the keyboard until the UI thread has handled
                // the expand.
                mSearchEditText.post(new Runnable() {
                    public void run() {
                        mSearchEditText.requestFocus();
                        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(mSearchEditText, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Clearing on collapse means the next expand starts empty; onEditorAction reads
                // the query before it collapses the item for this reason.
                mSearchEditText.setText("");
                return true;
            }
        });

        // Stabilisci l'elemento di menù come Cerca
        mSearchEditText = (EditText) searchItem.getActionView().findViewById(R.id.search);

        // Intercetta il touch per la X di cancellazione
        mSearchEditText.setOnTouchListener(new View.OnTouchListener() {
            // Clears the field when a press lands on the right compound drawable, then forces the
            // keyboard open.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final EditText edit = (EditText) v;
                // getCompoundDrawables returns left, top, right, bottom, so index 2 is the right
                // drawable.
                final int DRAWABLE_RIGHT = 2;

                // 0 is MotionEvent.ACTION_DOWN, so only the initial press can clear the text.
                if (event.getAction() == 0) {

                    if (edit.getCompoundDrawables()[DRAWABLE_RIGHT] != null) {
                        // Left edge of the right drawable. Example: width 600, right padding 20
                        // and drawable width 40 give 540, so a press at x 560 clears the text and
                        // one at 500 does not.
                        final int REQUIRED_WIDTH = edit.getWidth() - edit.getPaddingRight() - edit.getCompoundDrawables()[DRAWABLE_RIGHT].getIntrinsicWidth();
                        if (event.getX() > REQUIRED_WIDTH) {
                            edit.setText("");
                        }
                    }
                }

                // Runs for every touch event, not only presses on the drawable.
                v.requestFocus();
                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromInputMethod(v.getWindowToken(), 0);
                imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);

                // Returning false lets the EditText handle the touch as usual, for example placing
                // the cursor.
                return false;
            }
        });

        // Intercetta il pulsante "Cerca"
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is handled; other actions return false and
                // fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Nasconde la soft keyboard
                    mSearchEditText.post(new Runnable() {
                        // The keyboard is hidden twice: once in a posted runnable and once
                        // immediately below.
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
                        }
                    });

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);

                    // The query must be read before collapseActionView, because the collapse
                    // listener clears the text.
                    String query = mSearchEditText.getText().toString();

                    // Fold l'action view, e apri la pagina dei risultati
                    searchItem.collapseActionView();


                    // Analytics
                    AnswersUtils.logSearch(query, AnswersUtils.SearchType.search);

                    // The search keywords are passed to SearchListActivity as the "searchKeywords"
                    // extra.
                    Intent intent = new Intent(FirstLevelActivity.this, SearchListActivity.class);
                    Bundle bundle = new Bundle();

                    bundle.putString("searchKeywords", query);
                    intent.putExtras(bundle);
                    startActivity(intent);

                    handled = true;
                }
                return handled;
            }
        });

        // Nasconde la tastiera quando il campo perde il focus
        mSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides the keyboard whenever the field loses focus.
                if (hasFocus == false) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
                }
            }
        });

        // Called last, so the base class prepares the menu after these listeners are installed.
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; any other id goes to the base class.
        switch (item.getItemId()) {
            case R.id.menu_detail_subscription:
                Intent subscriptionIntent = new Intent(this, ProfiloWebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("landing_url","INFO_SUBSCRIPTION_PAGE");
                subscriptionIntent.putExtras(bundle);
                startActivity(subscriptionIntent);
                break;

            case R.id.menu_home_profile_item:
                Intent intent = new Intent(this, ProfiloActivity.class);

                // Apri la pagina del profilo
                startActivity(intent);
                break;

            /* Ricarica la home */
            case R.id.menu_home_refresh_item:
                // Reloads the home articles through the base class.
                refreshArticles();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    @NotNull  protected List<Homepage> getArticleOrder() {
        return Constants.ORDER_FOR_FIRST_LEVEL_ACTIVITY;
    }

    /*******************************************************************************
     * Gestione degli eventi d'edizioni locali
     *******************************************************************************/

    @Subscribe public void edizioneLocaleChange(EdizioneLocaleChangeEvent event) {
        // Mostra il dialog di scelta dell'edizione locale
        ArrayList<Service> array = new ArrayList<Service>(Functions.getListOfEdizioniLocali(mContainer.getEdizioniLocali(), this));
        // The dialog gets a copy of the edition list from Functions.getListOfEdizioniLocali.
        DialogEdizioniLocali del = new DialogEdizioniLocali(this, array);
        del.show();
    }

    /**
     * Saves the chosen edition as default through OrmHelper first, then downloads its feed with
     * the loading hint. If sectionFeedUrl is null or does not parse, only the saved default
     * changes.
     */
    @Subscribe public void edizioneLocaleSetDefault(EdizioneLocaleSetDefaultEvent event) {
        OrmHelper ormHelper = OrmHelper.getInstance(this);

        // Aggiorna il default nel database
        ormHelper.setEdizioneLocaleDefault(event.edizioneLocale);

        // Chiedi la nuova url
        if (event.edizioneLocale.sectionFeedUrl != null) {
            // parseFrom may return null, and then no request is queued.
            RetrofitUrl newDefaultUrl = RetrofitUrl.parseFrom(event.edizioneLocale.sectionFeedUrl);
            if (newDefaultUrl != null) {
                enqueEdizioniLocaliRequest(newDefaultUrl, true);
            }
        }
    }

    /*******************************************************************************
     * Gestioni Eventi di Commenti e Condivisioni
     *******************************************************************************/

    @Produce public CommentMapChangedEvent provideCommentMap() {
        // Otto calls @Produce methods when a subscriber for the event registers, so it immediately
        // gets the current counts, which may still be EMPTY.
        return new CommentMapChangedEvent(mCommentMap);
    }

    /**
     * Same as provideCommentMap but for shares, wrapping mShareMap in a new event each time.
     */
    @Produce public ShareMapChangedEvent provideShareMap() {
        return new ShareMapChangedEvent(mShareMap);
    }

    /**
     * Used only for RepubblicaTv results. Counts are filled into articleMap.map in place before
     * the items are added, and each step is skipped when its map is still empty.
     */
    protected void addArticlesWithCommentAndShare(ArticleMap articleMap) {

        // Setta il numero di commenti
        if (!mCommentMap.isEmpty()) {
            Functions.fillArticleMapWithCommentCount(articleMap.map, mCommentMap);
        }

        // Setta il numero di condivisioni
        if (!mShareMap.isEmpty()) {
            Functions.fillArticleMapWithShareCount(articleMap.map, mShareMap);
        }

        // Runs even when both maps are empty, so items are added without counts rather than
        // dropped.
        addArticlesAndLoadList(articleMap.map);
    }

    /*******************************************************************************
     * Gestioni Richieste
     *******************************************************************************/


    public class ArticleMapOpinioniRequestListener extends CacheValidatingPendingRequestListener<ArticleMap> {

        /**
         * Opinioni listener on the cached manager. A non-null result is added and mOpinioniRequest
         * is reported ready; a failure is only logged.
         */
        public ArticleMapOpinioniRequestListener(@NotNull RequestHandle<ArticleMap> requestHandle) {
            super(mSpiceManager, RepubblicaApplication.cachingOkClient, requestHandle);
        }

        @Override public void onRequestFailureWithValidation(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
        }

        @Override public void onRequestSuccessWithValidation(ArticleMap articleMap) {
            if (articleMap != null) {
                addArticlesAndLoadList(articleMap.map);
            } else {
                Log.e(this, "The request returned a null object");
            }

            // Reached for both null and non-null results, so a null result still marks the handle
            // ready.
            setRequestIsReady(RequestHint.OTHER_ARTICLES, mOpinioniRequest);
        }
        

    }

    public class ArticleMapRubricheRequestListener extends CacheValidatingPendingRequestListener<ArticleMap> {

        /**
         * Same shape as the opinioni listener; it reports mRubricheRequest after a success,
         * including a null result.
         */
        public ArticleMapRubricheRequestListener(@NotNull RequestHandle<ArticleMap> requestHandle) {
            super(mSpiceManager, RepubblicaApplication.cachingOkClient, requestHandle);
        }

        @Override public void onRequestFailureWithValidation(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
        }

        @Override public void onRequestSuccessWithValidation(@Nullable ArticleMap articleMap) {
            if (articleMap != null) {
                addArticlesAndLoadList(articleMap.map);
            } else {
                Log.e(this, "The request returned a null object");
            }

            setRequestIsReady(RequestHint.OTHER_ARTICLES, mRubricheRequest);
        }

    }

    /**
     * Listener driven by RepeatingHandler every 20 seconds. Each non-null response starts the
     * ArticleMap ticker stage; failures are only logged.
     */
    public class DirettaRequestListener extends EnqueingPendingRequestListener<RisultatoResponse> {

        public DirettaRequestListener(@NotNull RequestHandle<RisultatoResponse> requestHandle) {
            // Uses mSpiceManagerUncached, matching the uncached stage in
            // enqueArticleMapDirettaRequest.
            super(mSpiceManagerUncached, requestHandle);
        }

        @Override public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
        }

        /**
         * Quando ho finito di ottenere la response, prendo la List<Risultato> e
         * ci enque la richiesta dell'articoloMap
         * @param response
         */
        @Override public void onRequestSuccess(@Nullable RisultatoResponse response) {

            if (response != null) {

                List<Risultato> risultatoList = response.getRisultatoList();
                // Only the result of Functions.filterEmpty is used; when it comes back empty the
                // ticker stage is skipped for that round.
                List<Risultato> newList = Functions.filterEmpty(risultatoList);

                // Fa quella successiva della sequenza:
                if (!newList.isEmpty()) {
                    enqueArticleMapDirettaRequest(newList);
                }

            } else {
                Log.e(this, "The request returned a null object");
            }

        }

    }

    public class ArticleMapDiretteRequestListener implements PendingRequestListener<ArticleMap> {

        /**
         * The constructor takes classificaService but stores it as mRisultatiService; it becomes
         * the first argument of the ticker request.
         */
        @NotNull private final Service mRisultatiService;
        @NotNull private final Service mLoghiService;
        @NotNull private final List<Risultato> mRisultatoList;

        /**
         * The result list is kept so that onRequestNotFound can build the request from it later.
         */
        public ArticleMapDiretteRequestListener(@NotNull Service classificaService, @NotNull Service loghiService, @NotNull List<Risultato> risultatoList) {
            mRisultatiService = classificaService;
            mLoghiService = loghiService;
            mRisultatoList = risultatoList;
        }

        @Override public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
        }

        /**
         * Adds the ticker items without reporting any handle as ready; the ticker is not one of
         * the tracked requests.
         */
        @Override public void onRequestSuccess(@Nullable ArticleMap articleMap) {

            if (articleMap != null) {

                // Aggiungi gli item alla lista
                addArticlesAndLoadList(articleMap.map);
            } else {
                Log.e(this, "The request returned a null object");
            }
        }

        /**
         * Runs when nothing is pending under "model.articleMap.risultati". It builds the ticker
         * request from the stored list with Homepage.Home_Dirette_Ticker and
         * LayoutType.tickerDirette.
         */
        @Override public void onRequestNotFound() {
            ArticleMapTickerRisultatiRequest request = new ArticleMapTickerRisultatiRequest(mRisultatiService, mLoghiService,
                                                                                            mRisultatoList, Collections.emptyList(),
                                                                                            Homepage.Home_Dirette_Ticker, LayoutType.tickerDirette);
            // execute without a cache key, so RoboSpice runs the request without caching its
            // result; the same listener instance receives the result.
            mSpiceManagerUncached.execute(request, this);
        }
    }

    public class RssRequestListener extends CacheValidatingPendingRequestListener<Rss>{

        /**
         * The service decides the branch: only the "oroscopo" unique key gets handling in both
         * callbacks.
         */
        @NotNull private final Service mService;

        public RssRequestListener(@NotNull RequestHandle<Rss> requestHandle, @NotNull Service service) {
            super(mSpiceManager, RepubblicaApplication.cachingOkClient, requestHandle);
            mService = service;
        }

        @Override public void onRequestFailureWithValidation(SpiceException spiceException) {
            Log.e(this, "Request failed.", spiceException);
            // Only a horoscope failure reports mOroscopoRequest ready; other keys are just logged.
            if (mService.uniqueKey.equals("oroscopo")) {
                setRequestIsReady(RequestHint.OTHER_ARTICLES, mOroscopoRequest);
            }
        }

        /**
         * A non-null horoscope RSS moves on to the parse stage. The handle is reported ready later
         * by ArticleMapRequestForOroscopoListener.
         */
        @Override public void onRequestSuccessWithValidation(@Nullable Rss rss) {

            if (rss != null) {

                if (mService.uniqueKey.equals("oroscopo")) {
                    onOroscopoRequestComplete(rss);
                }

            }
        }
    }


    /**
     * Download listener for one home blog. It keeps the blog service and item count for the parse
     * stage that follows.
     */
    public class BlogRequestListener extends CacheValidatingPendingRequestListener<Rss>{

        @NotNull private final Service mBlogService;
        private final int mNumberOfItems;

        public BlogRequestListener(@NotNull RequestHandle<Rss> requestHandle,
                                            @NotNull  Service blogService,
                                            int numberOfItems) {

            // Registers on the cached manager through the shared client, like the other download
            // listeners.
            super(mSpiceManager, RepubblicaApplication.cachingOkClient, requestHandle);
            mBlogService = blogService;
            mNumberOfItems = numberOfItems;
        }

        @Override public void onRequestFailureWithValidation(SpiceException spiceException) {
            Log.e(this, "Request failed.", spiceException);
            // Reports the handle stored for this blog service.
            setRequestIsReady(RequestHint.OTHER_ARTICLES, mHomeBlogRequests.get(mBlogService));
        }

        @Override public void onRequestSuccessWithValidation(@Nullable Rss rss) {

            if (rss != null) {
                // The parse key is the blog service's hashCode, so each blog has its own parse
                // slot on the uncached manager.
                mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, mBlogService.hashCode(), new ArticleMapBlogRequestListener(mBlogService,rss, mNumberOfItems));
            }
        }
    }

    /**
     * Parse listener for one blog RSS. It adds up to the configured number of items and reports
     * this blog's handle ready after success or failure.
     */
    public class ArticleMapBlogRequestListener implements PendingRequestListener<ArticleMap> {

        /**
         * The service, RSS and item count are kept so onRequestNotFound can rebuild the parse
         * request from them.
         */
        @NotNull private final Service mService;
        @NotNull private final Rss mRss;
        private final int mNumberOfItems;

        public ArticleMapBlogRequestListener(@NotNull Service service, @NotNull Rss rss,
                                             int numberOfItems) {
            mService = service;
            mRss = rss;
            mNumberOfItems = numberOfItems;
        }

        @Override public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
            setRequestIsReady(RequestHint.OTHER_ARTICLES, mHomeBlogRequests.get(mService));
        }

        /**
         * Runs for null and non-null results; only a non-null ArticleMap adds items.
         */
        @Override public void onRequestSuccess(@Nullable ArticleMap articleMap) {

            if (articleMap != null) {

                // Aggiungi gli item alla lista
                addArticlesAndLoadList(articleMap.map);

            } else {
                Log.e(this, "The request returned a null object");
            }

            setRequestIsReady(RequestHint.OTHER_ARTICLES, mHomeBlogRequests.get(mService));
        }

        @Override public void onRequestNotFound() {
            ArticleMapBlogForHomeRequest request = new ArticleMapBlogForHomeRequest(mRss, mService, true, mNumberOfItems);
            // Executes under the same hashCode key that BlogRequestListener attached to, with a
            // new listener carrying the same inputs.
            mSpiceManagerUncached.execute(request, mService.hashCode(), -1L, new ArticleMapBlogRequestListener(mService, mRss, mNumberOfItems));
        }

    }

    /**
     * Horoscope parse listener. Both outcomes report mOroscopoRequest ready, which ends the
     * horoscope box.
     */
    public class ArticleMapRequestForOroscopoListener implements PendingRequestListener<ArticleMap> {

        @NotNull private final Service mService;
        @NotNull private final Rss mRss;

        public ArticleMapRequestForOroscopoListener(@NotNull Rss rss, @NotNull Service service) {
            mService = service;
            mRss = rss;
        }

        @Override public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
            setRequestIsReady(RequestHint.OTHER_ARTICLES, mOroscopoRequest);
        }

        /**
         * The handle is reported ready whether or not the result was null.
         */
        @Override public void onRequestSuccess(@Nullable ArticleMap articleMap) {

            if (articleMap != null) {

                // Aggiungi gli item alla lista
                addArticlesAndLoadList(articleMap.map);

            } else {
                Log.e(this, "The request returned a null object");
            }

            setRequestIsReady(RequestHint.OTHER_ARTICLES, mOroscopoRequest);
        }

        @Override public void onRequestNotFound() {
            ArticleMapOroscopoRequest request = new ArticleMapOroscopoRequest(mRss, mService, true);
            // The fixed key matches the one used in onOroscopoRequestComplete, so a later attach
            // finds this request while it is pending.
            mSpiceManagerUncached.execute(request, "model.articleMap.oroscopo", -1L, new ArticleMapRequestForOroscopoListener(mRss, mService));
        }

    }

    /**
     * Parse stage for the local-edition feed. On a null result it also shows a toast naming the
     * edition's section.
     */
    public class ArticleMapEdizioniLocaliListener implements PendingRequestListener<ArticleMap> {

        /**
         * mRepubblicaContext is stored only to pass into the listener created in
         * onRequestNotFound; the request itself is built from mContainer.
         */
        @NotNull private final RepubblicaContext mRepubblicaContext;
        @NotNull private final Feed mEdizioniLocaliFeed;
        @NotNull private final Boolean mUseFallBackParser;
        @NotNull private final Service mEdizioneLocaleDefault;

        public ArticleMapEdizioniLocaliListener(@NotNull RepubblicaContext repubblicaContext, @NotNull Feed feed,
                                                @NotNull Boolean useFallBackParser, @NotNull Service edizioneLocaleDefault) {
            mRepubblicaContext = repubblicaContext;
            mEdizioniLocaliFeed = feed;
            mUseFallBackParser = useFallBackParser;
            mEdizioneLocaleDefault = edizioneLocaleDefault;
        }

        @Override public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
            setRequestIsReady(RequestHint.OTHER_ARTICLES, mEdizioniLocalRequest);
        }

        /**
         * mEdizioniLocalRequest is reported ready on success, null and failure, so the local box
         * always ends.
         */
        @Override public void onRequestSuccess(@Nullable ArticleMap articleMap) {

            if (articleMap != null) {
                // Aggiungi gli item alla lista
                addArticlesAndLoadList(articleMap.map);
            } else {
                Log.e(this, "The request returned a null object");
                // The toast text comes from error_cantparse_edLocali filled with the default
                // edition's section.
                String msg = getString(R.string.error_cantparse_edLocali, mEdizioneLocaleDefault.section);
                Toast.makeText(FirstLevelActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            setRequestIsReady(RequestHint.OTHER_ARTICLES, mEdizioniLocalRequest);
        }

        @Override public void onRequestNotFound() {
            // Uses the fixed order list for local editions and the feed stored in this listener.
            ArticleMapEdizioniLocaliRequest request = new ArticleMapEdizioniLocaliRequest(RepubblicaContext.buildEdizioniLocali(mContainer),
                                                                                          mEdizioniLocaliFeed, mUseFallBackParser, mEdizioneLocaleDefault,
                                                                                          Constants.ORDER_FOR_EDIZIONI_LOCALI_FIRST_LEVEL_ACTIVITY);
            // Same key as onEdizioniLocaliRequestComplete, with a fresh listener holding identical
            // inputs.
            mSpiceManagerUncached.execute(request, "model.articleMap.el", -1L, new ArticleMapEdizioniLocaliListener(mRepubblicaContext, mEdizioniLocaliFeed, mUseFallBackParser, mEdizioneLocaleDefault));
        }
    }

    /**
     * Parse stage for the home feed. A non-null result marks the articles ready and adds them with
     * ads for the service.
     */
    public class ArticleMapHomeRequestListener implements PendingRequestListener<ArticleMap> {

        @NotNull private final RepubblicaContext mRepubblicaContext;
        @NotNull private final Feed mFeed;
        @NotNull private final Boolean mUseFallBackParser;
        @NotNull private final Service mService;

        public ArticleMapHomeRequestListener (@NotNull RepubblicaContext repubblicaContext, @NotNull Feed feed,
                                              @NotNull Boolean useFallBackParser, @NotNull Service service) {
            mRepubblicaContext = repubblicaContext;
            mFeed = feed;
            mUseFallBackParser = useFallBackParser;
            mService = service;
        }

        /**
         * A failure logs, shows a toast and hides loading; no handle is reported here.
         */
        @Override public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
            Toast.makeText(FirstLevelActivity.this, R.string.error_cantparse_home, Toast.LENGTH_SHORT).show();
            hideLoading();
        }

        @Override public void onRequestSuccess(@Nullable ArticleMap articleMap) {

            if (articleMap != null) {

                // Marks the articles ready before adding them, and only when the result is
                // non-null.
                setArticlesAreReady();
                // Aggiungi gli item alla lista, insieme alla pubblicità
                addArticlesAndLoadListWithAdv(articleMap.map, mService);

            } else {
                Log.e(this, "The request returned a null object.");
                Toast.makeText(FirstLevelActivity.this, R.string.error_cantparse_home, Toast.LENGTH_SHORT).show();
            }
        }

        @Override public void onRequestNotFound() {
            // Built from the stored context, feed and fallback flag, with true as the last
            // argument.
            ArticleMapHomeRequest request = new ArticleMapHomeRequest(mRepubblicaContext, mFeed, mUseFallBackParser, true);
            mSpiceManagerUncached.execute(request, "model.articleMap.home", -1L, new ArticleMapHomeRequestListener(mRepubblicaContext, mFeed, mUseFallBackParser, mService));
        }
    }

    /**
     * Il listener che si occupa di richiedere il parsing del feed una volta che
     * il download sia completato, cioè che sia nella cache
     */
    public class FeedRequestListener extends CacheValidatingPendingRequestListener<Feed> {

        /**
         * "home" or "headerEdizioniLocali", set by the enqueue method; any other value is ignored
         * in both callbacks.
         */
        private final String mServiceKey;

        /**
         * Registers with mSpiceManager and the shared caching client through
         * CacheValidatingPendingRequestListener.
         */
        public FeedRequestListener(@NotNull RequestHandle<Feed> requestHandle, @NotNull String serviceKey) {
            super(mSpiceManager, RepubblicaApplication.cachingOkClient, requestHandle);
            mServiceKey = serviceKey;
        }

        @Override
        public void onRequestFailureWithValidation(SpiceException spiceException) {
            Log.e(this, "Request failed.", spiceException);

            // Only a home failure decrements the counter, shows the download error and hides
            // loading. A local-edition failure marks its request ready under its enqueue hint.
            if (mServiceKey.equals("home")) {
                mHomeRequestsCount--;
                Toast.makeText(FirstLevelActivity.this, R.string.error_cantdownload_feed, Toast.LENGTH_SHORT).show();
                hideLoading();
            } else if (mServiceKey.equals("headerEdizioniLocali")) {
                setRequestIsReady(mEdizioniLocaliHint, mEdizioniLocalRequest);
            }
        }

        @Override
        public void onRequestSuccessWithValidation(@Nullable Feed feed) {
            if (feed != null) {

                // Example: the counter is 1 after enqueHomeFeedRequest, this success makes it 0,
                // and onHomeFeedRequestComplete attaches the parse stage.
                if (mServiceKey.equals("home")) {

                    // Il feed scaricato è salvato in mFeed. Lo utilizza onHomeFeedRequestComplete
                    mFeed = feed;
                    // mFeed must be assigned before the decrement, because
                    // onHomeFeedRequestComplete reads it right away.
                    mHomeRequestsCount--;
                    onHomeFeedRequestComplete();

                } else if (mServiceKey.equals("headerEdizioniLocali")) {
                    // The local-edition feed is passed directly and not kept in a field.
                    onEdizioniLocaliRequestComplete(feed);
                }
            }
        }
    }

    /**
     * Receives comment counts for the home page. Every outcome reports mCommentRequest ready, and
     * a failure or null result resets the counts to EMPTY.
     */
    public class CommentsRequestListener implements PendingRequestListener<CommentMap> {

        @NotNull private final RetrofitUrl mRetrofitUrl;
        @NotNull private final Map<String, String> mParams;

        public CommentsRequestListener(@NotNull RetrofitUrl retrofitUrl, @NotNull Map<String, String> params) {
            mRetrofitUrl = retrofitUrl;
            mParams = params;
        }

        @Override public void onRequestFailure(SpiceException spiceException) {
            // Resetting to EMPTY makes addArticlesWithCommentAndShare skip filling comment counts.
            mCommentMap = CommentMap.EMPTY;

            setRequestIsReady(RequestHint.OTHER_ARTICLES, mCommentRequest);
        }

        @Override public void onRequestSuccess(CommentMap commentMap) {
            if (commentMap != null) {
                mCommentMap = commentMap;

                // Already registered subscribers get the new counts through this post; later ones
                // get them from provideCommentMap.
                SynBusProvider.getBus().post(new CommentMapChangedEvent(commentMap));
            } else {
                mCommentMap = CommentMap.EMPTY;
            }

            setRequestIsReady(RequestHint.OTHER_ARTICLES, mCommentRequest);
        }

        @Override public void onRequestNotFound() {
            CommentRequest commentRequest = new CommentRequest(mRetrofitUrl, mParams);
            // The uncached run uses the hash of Constants.COMMENT_URL as its key, whichever URL
            // this listener holds.
            mSpiceManagerUncached.execute(commentRequest, Constants.COMMENT_URL.hashCode(), -1L, new CommentsRequestListener(mRetrofitUrl, mParams));
        }
    }

    /**
     * Receives share counts for the home page. Every outcome reports mShareRequest ready, and a
     * null result resets the counts to EMPTY.
     */
    public class ShareRequestListener implements PendingRequestListener<ShareMap> {

        @NotNull private final RetrofitUrl mRetrofitUrl;
        @NotNull private final Map<String, String> mParams;

        public ShareRequestListener(@NotNull RetrofitUrl retrofitUrl, @NotNull Map<String, String> params) {
            mRetrofitUrl = retrofitUrl;
            mParams = params;
        }

        /**
         * A failure leaves mShareMap as it was.
         */
        @Override public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);

            setRequestIsReady(RequestHint.OTHER_ARTICLES, mShareRequest);
        }

        /**
         * A non-null result is stored and posted on the bus, mirroring CommentsRequestListener.
         */
        @Override public void onRequestSuccess(@Nullable ShareMap shareMap) {
            if (shareMap != null) {
                mShareMap = shareMap;
                SynBusProvider.getBus().post(new ShareMapChangedEvent(shareMap));
            } else {
                mShareMap = ShareMap.EMPTY;
            }

            setRequestIsReady(RequestHint.OTHER_ARTICLES, mShareRequest);
        }

        @Override public void onRequestNotFound() {
                ShareRequest shareRequest = new ShareRequest(mRetrofitUrl, mParams);
                // Keyed by the hash of Constants.SHARE_URL, with a new listener holding the same
                // URL and params.
                mSpiceManagerUncached.execute(shareRequest, Constants.SHARE_URL.hashCode(), -1L, new ShareRequestListener(mRetrofitUrl, mParams));
        }
    }

    /**
     * Parse stage for the Repubblica Plus feed. It reports mRepubblicaPlusRequest ready after
     * success, a null result or failure.
     */
    public class ArticleMapRequestForRepubblicaPlusListener implements PendingRequestListener<ArticleMap> {

        @NotNull private final Feed mFeed;

        /**
         * The feed is kept so onRequestNotFound can parse it and pass it on to the next listener.
         */
        public ArticleMapRequestForRepubblicaPlusListener(@NotNull Feed feed) {
            mFeed = feed;
        }

        @Override public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
            setRequestIsReady(RequestHint.OTHER_ARTICLES, mRepubblicaPlusRequest);
        }

        @Override public void onRequestSuccess(@Nullable ArticleMap articleMap) {

            if (articleMap != null) {
                // Aggiungi gli item alla lista
                addArticlesAndLoadList(articleMap.map);
            } else {
                Log.e(this, "The request returned a null object");
                Toast.makeText(FirstLevelActivity.this, R.string.error_cantdownload_feed, Toast.LENGTH_SHORT).show();
            }

            setRequestIsReady(RequestHint.OTHER_ARTICLES, mRepubblicaPlusRequest);
        }

        /**
         * Looks up the "repubblica_plus" service when the parse runs; if it is missing, nothing
         * executes.
         */
        @Override public void onRequestNotFound() {

            Service service = Functions.getServiceByUniqueKey(mContainer, "repubblica_plus");

            if (service != null) {
                // Esegue la richiesta di parsing del feed
                ArticleMapRepubblicaPlusRequest request = new ArticleMapRepubblicaPlusRequest(mFeed,service, false);
                // The fixed key matches the one RepubblicaPlusRequestListener attaches to.
                mSpiceManagerUncached.execute(request, "model.articleMap.repubblicaPlus", -1L, new ArticleMapRequestForRepubblicaPlusListener(mFeed));
            }
        }

    }

    /**
     * Download listener for the Plus feed. A non-null feed moves on to the parse stage; a failure
     * reports the handle ready right away.
     */
    public class RepubblicaPlusRequestListener extends CacheValidatingPendingRequestListener<Feed> {

        public RepubblicaPlusRequestListener(RequestHandle<Feed> requestHandle) {
            super(mSpiceManager, RepubblicaApplication.cachingOkClient, requestHandle);
        }

        @Override public void onRequestFailureWithValidation(SpiceException spiceException) {
            Log.e(this, "Request failed.", spiceException);

            setRequestIsReady(RequestHint.OTHER_ARTICLES, mRepubblicaPlusRequest);
        }

        @Override public void onRequestSuccessWithValidation(@Nullable Feed repubblicaPlusFeed) {

            // A null feed neither starts the parse nor reports the handle.
            if (repubblicaPlusFeed != null) {
                // Richiedi il parsing del feed una volta che ce l'abbiamo
                mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, "model.articleMap.repubblicaPlus", new ArticleMapRequestForRepubblicaPlusListener(repubblicaPlusFeed));
            }
        }
    }

    /**
     * Parse stage combining both RepubblicaTv search responses. Every outcome reports the whole
     * mRepubblicaTvRequests list ready.
     */
    public class ArticleMapRequestForRepubblicaTvListener implements PendingRequestListener<ArticleMap> {

        @NotNull private final Response[] mResponses;

        /**
         * The array shared with mRepubblicaTvResponses; it may contain a null slot for a search
         * that failed.
         */
        public ArticleMapRequestForRepubblicaTvListener(@NotNull Response[] responses) {
            mResponses = responses;
        }

        @Override public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
            Toast.makeText(FirstLevelActivity.this, R.string.error_cantparse_rep_tv, Toast.LENGTH_SHORT).show();
            // Reports all search handles at once, because both searches feed this single parse.
            setRequestsAreReady(RequestHint.OTHER_ARTICLES, mRepubblicaTvRequests);
        }

        /**
         * A non-null result goes through addArticlesWithCommentAndShare, so video items get
         * comment and share counts when these are loaded.
         */
        @Override public void onRequestSuccess(@Nullable ArticleMap articleMap) {
            if (articleMap != null) {
                // Aggiungi gli item alla lista con commenti e condivisioni
                addArticlesWithCommentAndShare(articleMap);
            } else {
                Log.e(this, "The request returned a null object");
                Toast.makeText(FirstLevelActivity.this, R.string.error_cantparse_rep_tv, Toast.LENGTH_SHORT).show();
            }
            setRequestsAreReady(RequestHint.OTHER_ARTICLES, mRepubblicaTvRequests);
        }

        @Override public void onRequestNotFound() {
            // fetch the repubblica tv service
            Service service = Functions.getServiceByUniqueKey(mContainer, "repubblica_tv");

            // Requests all articles from the service
            if (service != null) {
                // Parses the two responses with the RepubblicaTv layout types: repubblicaTv,
                // small_play and large_play.
                ArticleMapRepubblicaTvRequest request = new ArticleMapRepubblicaTvRequest(mResponses, service,
                                                                                          LayoutType.repubblicaTv,
                                                                                          LayoutType.small_play,
                                                                                          LayoutType.large_play,
                                                                                          true);
                // The fixed key is the same one onRepubblicaTvFeedRequestComplete attaches to.
                mSpiceManagerUncached.execute(request, "model.articleMap.repubblicaTv", -1L, new ArticleMapRequestForRepubblicaTvListener(mResponses));
            }
        }
    }

    /**
     * Download listener for one RepubblicaTv search. Its index chooses the slot in
     * mRepubblicaTvResponses and it updates the shared counter.
     */
    public class FastSearchRequestListener extends CacheValidatingPendingRequestListener<Response> {

        @NotNull private final Integer mIndex;

        /**
         * The index is 0 or 1, passed by the two enqueue methods.
         */
        public FastSearchRequestListener(@NotNull RequestHandle<Response> requestHandle, @NotNull Integer index) {
            super(mSpiceManager, RepubblicaApplication.cachingOkClient, requestHandle);
            mIndex = index;
        }

        @Override public void onRequestFailureWithValidation(SpiceException spiceException) {
            Log.e(this, "Request failed.", spiceException);
            // A failure counts as finished, so the parse can still run with the other search's
            // response.
            mRepubblicaTvRequestsCount--;
            onRepubblicaTvFeedRequestComplete();
        }

        @Override public void onRequestSuccessWithValidation(@Nullable Response response) {
            if (response != null) {
                // The Integer is unboxed to the array index.
                mRepubblicaTvResponses[mIndex] = response;
            }
            mRepubblicaTvRequestsCount--;
            // Called even for a null response, but it proceeds only once the counter is 0.
            onRepubblicaTvFeedRequestComplete();
        }
    }

    /*******************************************************************************
     * Ciclo di vita dell'Activity: onResume, onPause
     *******************************************************************************/

    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume means @Subscribe and @Produce methods are active only while the
        // activity is in the foreground.
        SynBusProvider.getBus().register(this);

        // Riavvia l'aggiornamento periodico del ticker delle dirette
        if (mDiretteTickerHandler != null) {
            // Restarts the ticker stopped in onPause, if it was ever created.
            mDiretteTickerHandler.start();
        }

        // Reports the section open on every resume, not only the first.
        trackSectionOpen(mRepubblicaAnalyticsSection);
    }

    @Override
    public void onPause() {
        // Unregisters and stops the ticker before the base class pauses, matching the order in
        // onResume.
        SynBusProvider.getBus().unregister(this);
        if (mDiretteTickerHandler != null) {
            mDiretteTickerHandler.stop();
        }
        super.onPause();
    }
}
