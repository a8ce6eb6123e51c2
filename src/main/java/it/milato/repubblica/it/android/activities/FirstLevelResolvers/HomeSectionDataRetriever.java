/*
 * Loads everything the home section shows and hands it to the DataRetrieverListenerInterface.
 * After the base class receives a container, the home feed starts first, then a fixed batch of
 * side requests: comment and share counts, two video searches, an optional Repubblica Plus feed,
 * blogs, the default local edition, horoscope, rubriche, opinioni and a repeating live-results
 * ticker. Most raw downloads go through the activity's enqueCachedRequest. Each success then asks
 * the uncached SpiceManager for an ArticleMap under a fixed cache key, joining a pending build or
 * starting one in onRequestNotFound. Most branches mark their RequestHandle ready on success and
 * on failure. Comment and share maps are shared state, published on the Otto bus and merged into
 * the home and video maps.
 */
package it.milato.repubblica.it.android.activities.FirstLevelResolvers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.Environment;
import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.RepubblicaBaseContainerActivity;
import it.milato.repubblica.it.android.activities.RepubblicaBaseDrawerActivity;
import it.milato.repubblica.it.android.activities.RepubblicaFirstLevelDrawerActivity;
import it.milato.repubblica.it.android.components.DialogEdizioniLocali;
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
import it.milato.repubblica.it.android.models.config.Container;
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
import it.milato.repubblica.it.android.spice.services.RepubblicaUncachedSpiceService;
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
 * This class is a wanna-be controller for RepubblicaBaseDrawerActivity containing the logic needed
 * to display all the content available.
 */
public class HomeSectionDataRetriever extends BaseDataRetriever {

    /**
     * Number of home feed results needed before the home ArticleMap is built. The constructor uses
     * this constant; enqueHomeFeedRequest, enqueCommentRequest and enqueShareRequest set the
     * countdown to the literal 1.
     */
    private static final int HOME_COUNTDOWN_INIT = 1;

    /**
     * Home countdown read by onHomeFeedRequestComplete, which builds the map only at 0. A
     * successful feed clamps it at 0 with Math.max, and a failed one decrements it without the
     * clamp.
     */
    private int mHomeRequestsCount;

    /**
     * One slot per video search, index 0 for "repubblica_tv" and index 1 for
     * "repubblica_tv_second". It also sizes mRepubblicaTvResponses.
     */
    private static final int REPUBBLICA_TV_COUNTDOWN_INIT = 2;
    /**
     * Drops by one for each video search that answers, fails or is skipped. When it reaches 0
     * inside onRepubblicaTvFeedRequestComplete, the combined video map is built.
     */
    private int mRepubblicaTvRequestsCount;

    /**
     * Services of the current container keyed by unique key. It stays empty until
     * enqueArticlesRequests or onContainerRequestComplete fills it, so lookups of "home" or
     * "home_dirette" return null before then and those requests are skipped.
     */
    @NotNull
    private Map<String, Service> mServicesByUniqueKey = Collections.emptyMap();

    private CommentMap mCommentMap = CommentMap.EMPTY;
    private ShareMap mShareMap     = ShareMap.EMPTY;
    /**
     * Endpoints for share and comment counts: the Constants defaults, unless the constructor finds
     * a parsable override in the intent extras.
     */
    @NotNull
    private RetrofitUrl mShareRequestUrl;
    @NotNull
    private RetrofitUrl mCommentRequestUrl;

    /**
     * Null unless enqueDiretteTickerRequest found the "home_dirette" service and a URL. onResume
     * and onPause start and stop it, so polling pauses with the screen and resumes after.
     */
    @Nullable
    private RepeatingHandler<RisultatoResponse> mDiretteTickerHandler;

    /**
     * Handle of the latest local edition feed. It is replaced on each enqueue, so the listeners
     * always mark the newest one ready.
     */
    private RequestHandle<Feed> mEdizioniLocalRequest;
    /**
     * Hint the current local edition feed was enqueued with. A failed feed download marks the
     * handle ready under this same hint: OTHER_ARTICLES in the normal batch,
     * INDEPENDENT_WITH_LOADING after the user picks a new default.
     */
    private RequestHint mEdizioniLocaliHint = RequestHint.OTHER_ARTICLES;

    /**
     * Created once in the constructor and passed by reference to
     * ArticleMapRequestForRepubblicaTvListener. It is never cleared, so a slot not written in a
     * later round still holds the earlier round's response.
     */
    private Response[] mRepubblicaTvResponses;
    /**
     * Handles of the video searches, created lazily by ensureRequestListsCreated. The whole list
     * is passed to setRequestsAreReady when the video map finishes or fails.
     */
    private List<RequestHandle<?>> mRepubblicaTvRequests;

    private RequestHandle<Feed> mRepubblicaPlusRequest;

    private RequestHandle<CommentMap> mCommentRequest;
    private RequestHandle<ShareMap>   mShareRequest;

    /**
     * Last blog handle built. It is overwritten on every pass of the blog loop, so
     * mHomeBlogRequests, keyed by blog Service, is what the blog listeners read back.
     */
    private RequestHandle<Rss> mHomeBlogRequest;
    private final Map<Service, RequestHandle<Rss>> mHomeBlogRequests = new HashMap<>();
    private RequestHandle<ArticleMap> mRubricheRequest;
    private RequestHandle<ArticleMap> mOpinioniRequest;
    private RequestHandle<Rss> mOroscopoRequest;

    /**
     * Latest home feed received, set by FeedRequestListener. onHomeFeedRequestComplete uses it
     * both as the map builder's input and in the map's cache key.
     */
    private Feed mFeed;

    HomeSectionDataRetriever(
            Context context,
            Activity activity,
            DataRetrieverListenerInterface listener,
            SpiceManager spiceManagerCached,
            SpiceManager spiceManagerUncached,
            Bundle savedInstanceState) {
        super(context, activity, listener, spiceManagerCached, spiceManagerUncached, savedInstanceState);

        mCommentRequestUrl = Constants.COMMENT_URL;
        mShareRequestUrl   = Constants.SHARE_URL;

        mHomeRequestsCount = HOME_COUNTDOWN_INIT;
        mRepubblicaTvRequestsCount = REPUBBLICA_TV_COUNTDOWN_INIT;

        // The array length equals the countdown start, so both indexes 0 and 1 given to
        // FastSearchRequestListener have a slot.
        mRepubblicaTvResponses = new Response[REPUBBLICA_TV_COUNTDOWN_INIT];

        this.optionMenu = R.menu.menu_home;

        // Extras may override either endpoint independently. A missing key, or a string that
        // RetrofitUrl.parseFrom turns into null, keeps the Constants default set just above.
        if (this.intent != null) {
            Bundle extras = this.intent.getExtras();

            if (extras != null) {
                String s = extras.getString("shareRequestUrl");
                if (s != null) {
                    RetrofitUrl newUrl = RetrofitUrl.parseFrom(s);
                    if (newUrl != null) {
                        mShareRequestUrl = newUrl;
                    }
                }
                s = extras.getString("commentRequestUrl");
                if (s != null) {
                    RetrofitUrl newUrl = RetrofitUrl.parseFrom(s);
                    if (newUrl != null) {
                        mCommentRequestUrl = newUrl;
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering makes the two @Subscribe handlers live. Otto also calls the @Produce methods
        // here for any subscribers already registered for those events, so they get the current
        // comment and share maps.
        SynBusProvider.getBus().register(this);

        // The handler exists only once the ticker was enqueued; on a first resume before that,
        // this does nothing.
        if (mDiretteTickerHandler != null) {
            mDiretteTickerHandler.start();
        }
    }

    @Override
    public void onPause() {
        // Unregistering before the base pause stops bus events from reaching this retriever while
        // it is paused. Stopping the handler ends ticker polling until the next onResume.
        SynBusProvider.getBus().unregister(this);

        if (mDiretteTickerHandler != null) {
            mDiretteTickerHandler.stop();
        }

        super.onPause();
    }

    @Override
    public void enqueArticlesRequests(Container container, SpiceManager spiceManager, SpiceManager spiceManagerUncached) {

        super.enqueArticlesRequests(container, spiceManager, spiceManagerUncached);

        // The services map is refreshed from mContainer after the base call and before the home
        // feed looks up "home" in it.
        this.mServicesByUniqueKey = mContainer.getServicesByUniqueKey();
        try {
            // Home Feed request
            enqueHomeFeedRequest();
        } catch (Exception e) {
            // Any exception while starting the home feed is not rethrown; the loading indicator is
            // hidden so the screen doesn't wait forever.
            this.listener.hideLoading();
        }
    }

    @Override
    public void enqueOtherAsyncRequests() {
        try {
            enqueCommentRequest(mCommentRequestUrl, "home_mobile_redesign2014");
            enqueShareRequest(mShareRequestUrl, "home_shares_mobile_redesign2014");

            enqueRepubblicaTvRequest();
            enqueRepubblicaTvSecondRequest();

            if (Environment.MANAGE_REPUBBLICA_PLUS) {
                enqueRepubblicaPlusRequest();
            }

            enqueHomeBlogRequests();

            // The local edition feed is requested only when the container lists editions. The
            // default edition is chosen by Functions.getEdizioneLocaleDefault, and a null or
            // unparsable sectionFeedUrl skips it.
            if (mContainer.getEdizioniLocali().size() > 0) {
                Service el = Functions.getEdizioneLocaleDefault(mContainer.getEdizioniLocali(), this.context);
                if (el.sectionFeedUrl != null) {
                    RetrofitUrl url = RetrofitUrl.parseFrom(el.sectionFeedUrl);
                    if (url != null) {
                        enqueEdizioniLocaliRequest(url, false);
                    }
                }
            }

            enqueOroscopoRequest();

            enqueRubricheRequest();

            enqueOpinioniRequest();

            enqueDiretteTickerRequest();

        } catch (Exception e) {
            this.listener.hideLoading();
        }
    }

    private void enqueCommentRequest(RetrofitUrl url, String page) {
        // The "page" parameter and the URL together make the handle that CommentsRequestListener
        // marks ready. The listener gets an unmodifiable view of the same map so onRequestNotFound
        // can rebuild an identical CommentRequest.
        this.mHomeRequestsCount = 1;

        Map<String, String> map = new HashMap<>();
        map.put("page", page);
        this.mCommentRequest = Functions.fromRetrofitUrl(new CommentRequest(url, map), CommentMap.class, url, map);

        ((RepubblicaBaseDrawerActivity) this.activity).enqueCachedRequest(RequestHint.OTHER_ARTICLES, this.mCommentRequest, new CommentsRequestListener(url, Collections.unmodifiableMap(map)));
    }

    private void enqueShareRequest(RetrofitUrl url, String page) {
        // Same shape as enqueCommentRequest but for share counts. The handle is kept in
        // mShareRequest so ShareRequestListener can mark it ready.
        this.mHomeRequestsCount = 1;

        Map<String, String> map = new HashMap<>();
        map.put("page", page);
        this.mShareRequest = Functions.fromRetrofitUrl(new ShareRequest(url, map), ShareMap.class, url, map);

        ((RepubblicaBaseDrawerActivity) this.activity).enqueCachedRequest(RequestHint.OTHER_ARTICLES, this.mShareRequest, new ShareRequestListener(url, Collections.unmodifiableMap(map)));
    }

    private void enqueHomeFeedRequest() {
        // With no "home" service, or no feed URL on it, nothing is requested and the countdown
        // stays at 1, so no home map is built. The listener is attached with addListenerIfPending
        // on the cached manager under the handle's cacheKey, not through enqueCachedRequest.
        this.mHomeRequestsCount = 1;
        Service home = this.mServicesByUniqueKey.get("home");
        if (home != null) {
            RetrofitUrl url = home.getSectionFeedUrl();
            if (url != null) {
                RequestHandle<Feed> request = Functions.fromRetrofitUrl(new FeedRequest(url), Feed.class, url, Collections.<String, String>emptyMap());

                this.mSpiceManager.addListenerIfPending(Feed.class, request.cacheKey, new FeedRequestListener(request, "home"));
            }
        }
    }

    private void enqueEdizioniLocaliRequest(@NotNull RetrofitUrl url, boolean reset) {

        // The feed handle is built with no extra parameters. The hint stored next to it is what
        // FeedRequestListener uses on failure.
        this.mEdizioniLocalRequest = Functions.fromRetrofitUrl(new FeedRequest(url), Feed.class, url, Collections.<String, String>emptyMap());
        this.mEdizioniLocaliHint = reset ? RequestHint.INDEPENDENT_WITH_LOADING : RequestHint.OTHER_ARTICLES;

        // reset comes from edizioneLocaleSetDefault. Both branches attach the same
        // "headerEdizioniLocali" listener and differ only in the hint given to enqueCachedRequest.
        if (!reset) { //normale procedura
            ((RepubblicaBaseDrawerActivity) this.activity).enqueCachedRequest(RequestHint.OTHER_ARTICLES, this.mEdizioniLocalRequest, new FeedRequestListener(this.mEdizioniLocalRequest, "headerEdizioniLocali"));
        } else {
            ((RepubblicaBaseDrawerActivity) this.activity).enqueCachedRequest(RequestHint.INDEPENDENT_WITH_LOADING, this.mEdizioniLocalRequest, new FeedRequestListener(this.mEdizioniLocalRequest, "headerEdizioniLocali"));
        }
    }

    private void ensureRequestListsCreated() {
        // Creates the list on first use only; later rounds add to the same list.
        if (this.mRepubblicaTvRequests == null) {
            this.mRepubblicaTvRequests = new ArrayList<>();
        }
    }

    private void enqueRepubblicaTvRequest() {
        // Resets the countdown to 2, so it must run before either search can finish; a skipped
        // search counts down at once. The two searches fill slots 0 and 1 of mRepubblicaTvResponses.
        this.mRepubblicaTvRequestsCount = REPUBBLICA_TV_COUNTDOWN_INIT;

        RetrofitUrl url = Functions.getRetrofitUrlForKey(this.mContainer, "repubblica_tv");
        Map<String, String> params = Functions.getRepubblicaTvMapForHome(this.mContainer);

        // The URL and parameters are both required. Example: with both present, the count stays at
        // 2 until the listeners run; if this one is missing, it drops to 1 here and only the
        // second search's result can bring it to 0.
        if (url != null && params != null) {
            RequestHandle<Response> request = Functions.fromRetrofitUrl(new FastSearchRequest(url, params), Response.class, url, params);

            ensureRequestListsCreated();
            // Index 0 and 1 in this list match the slot index handed to FastSearchRequestListener
            // when both are enqueued; this request must be enqueued first.
            this.mRepubblicaTvRequests.add(0, request);

            ((RepubblicaBaseDrawerActivity) this.activity).enqueCachedRequest(RequestHint.OTHER_ARTICLES, request, new FastSearchRequestListener(request, 0));
        } else {
            this.mRepubblicaTvRequestsCount--;
        }
    }

    private void enqueRepubblicaTvSecondRequest() {
        // Same shape as the first search but with its own key and parameters. It writes slot 1 and
        // does not reset the countdown, so it relies on enqueRepubblicaTvRequest having run just
        // before.
        RetrofitUrl url = Functions.getRetrofitUrlForKey(this.mContainer, "repubblica_tv_second");
        Map<String, String> params = Functions.getRepubblicaTvMapForSecondRequest(this.mContainer);

        if (url != null && params != null) {
            final RequestHandle<Response> request = Functions.fromRetrofitUrl(new FastSearchRequest(url, params), Response.class, url, params);

            ensureRequestListsCreated();
            // Goes to index 0 if the first TV request was skipped (list empty).
            this.mRepubblicaTvRequests.add(Math.min(1, this.mRepubblicaTvRequests.size()), request);

            ((RepubblicaBaseDrawerActivity) this.activity).enqueCachedRequest(RequestHint.OTHER_ARTICLES, request, new FastSearchRequestListener(request, 1));
        } else {
            // If both searches are skipped, the count reaches 0 here, but nothing calls
            // onRepubblicaTvFeedRequestComplete, so no video map is built in that round.
            this.mRepubblicaTvRequestsCount--;
        }

    }

    private void enqueRepubblicaPlusRequest() {
        // Called only when Environment.MANAGE_REPUBBLICA_PLUS is set. Without a "repubblica_plus"
        // URL nothing is requested and mRepubblicaPlusRequest keeps its previous value.
        RetrofitUrl url = Functions.getRetrofitUrlForKey(this.mContainer, "repubblica_plus");

        if (url != null) {
            this.mRepubblicaPlusRequest = Functions.fromRetrofitUrl(new RepubblicaPlusRequest(url), Feed.class, url, Collections.<String, String>emptyMap());

            ((RepubblicaBaseDrawerActivity) this.activity).enqueCachedRequest(RequestHint.OTHER_ARTICLES, this.mRepubblicaPlusRequest, new RepubblicaPlusRequestListener(this.mRepubblicaPlusRequest));
        }
    }

    private void enqueHomeBlogRequests() {
        // Blog keys come from the "home" service. Each key needs both a URL and a Service, or it
        // is skipped. The config's numberOfBlog is passed to the listener as the item count, 5
        // when it is null.
        List<String> blogs = Functions.fromServiceKeyToBlogKeys(this.mContainer, "home");
        for (String s : blogs) {
            RetrofitUrl url = Functions.getRetrofitUrlForKey(this.mContainer, s);
            Service blogService = Functions.getServiceByUniqueKey(this.mContainer, s);
            if (url != null && blogService != null) {
                // Each blog's request is also kept by its service, so every blog listener marks
                // its own request ready.
                this.mHomeBlogRequest = Functions.fromRetrofitUrl(new RssRequest(url), Rss.class, url, Collections.<String, String>emptyMap());
                this.mHomeBlogRequests.put(blogService, this.mHomeBlogRequest);

                ((RepubblicaBaseDrawerActivity) this.activity).enqueCachedRequest(RequestHint.OTHER_ARTICLES, this.mHomeBlogRequest, new BlogRequestListener(this.mHomeBlogRequest, blogService, mContainer.config.numberOfBlog != null ? mContainer.config.numberOfBlog : 5));
            }
        }
    }

    private void enqueOroscopoRequest() {
        // Unlike most requests here, the URL comes from the service itself via
        // fromServiceToRetrofitUrl. The listener gets the service so it can recognise the
        // horoscope by its unique key.
        Service oroscopoService = Functions.getServiceByUniqueKey(this.mContainer, "oroscopo");
        if (oroscopoService != null) {
            RetrofitUrl url = Functions.fromServiceToRetrofitUrl(oroscopoService);
            if (url != null) {
                this.mOroscopoRequest = Functions.fromRetrofitUrl(new RssRequest(url), Rss.class, url, Collections.<String, String>emptyMap());

                ((RepubblicaBaseDrawerActivity) this.activity).enqueCachedRequest(RequestHint.OTHER_ARTICLES, this.mOroscopoRequest, new RssRequestListener(this.mOroscopoRequest, oroscopoService));
            }
        }
    }

    private void enqueRubricheRequest() {
        // Both the "rubriche" URL and service are needed. The ArticleMap itself is requested
        // through enqueCachedRequest, with no separate raw-feed step or map-building step.
        RetrofitUrl url = Functions.getRetrofitUrlForKey(this.mContainer, "rubriche");
        Service service = Functions.getServiceByUniqueKey(this.mContainer, "rubriche");

        if (url != null && service != null) {
            this.mRubricheRequest = Functions.fromRetrofitUrl(new ArticleMapRubricheRequest(service, url, true), ArticleMap.class, url, Collections.<String, String>emptyMap());

            ((RepubblicaBaseDrawerActivity) this.activity).enqueCachedRequest(RequestHint.OTHER_ARTICLES, this.mRubricheRequest, new ArticleMapRubricheRequestListener(this.mRubricheRequest));
        }
    }

    private void enqueOpinioniRequest() {
        // Same shape as enqueRubricheRequest, using the "opinioni" key.
        RetrofitUrl url = Functions.getRetrofitUrlForKey(this.mContainer, "opinioni");
        Service service = Functions.getServiceByUniqueKey(this.mContainer, "opinioni");

        if (url != null && service != null) {
            this.mOpinioniRequest = Functions.fromRetrofitUrl(new ArticleMapOpinioniRequest(service, url, true), ArticleMap.class, url, Collections.<String, String>emptyMap());

            ((RepubblicaBaseDrawerActivity) this.activity).enqueCachedRequest(RequestHint.OTHER_ARTICLES, this.mOpinioniRequest, new ArticleMapOpinioniRequestListener(this.mOpinioniRequest));
        }
    }

    protected void onRepubblicaTvFeedRequestComplete() {
        // Runs after each video search result; only the call that finds the count at 0 acts. It
        // starts or joins the build under "model.articleMap.repubblicaTv" with the shared array.
        // Example: first search fails (2 to 1), nothing happens; second succeeds (1 to 0), and the
        // map is built from slot 1 plus whatever slot 0 holds.
        if (this.mRepubblicaTvRequestsCount == 0) {
            this.mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, "model.articleMap.repubblicaTv", new ArticleMapRequestForRepubblicaTvListener(this.mRepubblicaTvResponses));
        }
    }

    protected void onHomeFeedRequestComplete() {
        // Acts only at count 0 and when "home" is a known service. The key adds mFeed's hashCode
        // to "model.articleMap.home", so a feed with a different hashCode gets its own build and
        // one with the same hashCode joins the pending build. true is the useFallbackParser
        // argument.
        if (this.mHomeRequestsCount == 0) {
            Service service = this.mServicesByUniqueKey.get("home");
            if (service != null) {
                this.mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, "model.articleMap.home" + this.mFeed.hashCode(), new ArticleMapHomeRequestListener(((RepubblicaBaseContainerActivity) this.activity).getRepubblicaContext(), this.mFeed, true, service));
            }
        }
    }

    protected void onEdizioniLocaliRequestComplete(@NotNull Feed elFeed) {
        // Joins or starts the local edition map under the single key "model.articleMap.el". The
        // default edition is looked up again here, not carried over from the feed request.
        this.mSpiceManagerUncached.addListenerIfPending(
                ArticleMap.class,
                "model.articleMap.el",
                new ArticleMapEdizioniLocaliListener(
                        ((RepubblicaBaseContainerActivity) this.activity).getRepubblicaContext(),
                        elFeed,
                        false, // use Fallback parser
                        Functions.getEdizioneLocaleDefault(this.mContainer.getEdizioniLocali(), this.context)));
    }

    protected void onOroscopoRequestComplete(@NotNull Rss rss) {
        // The "oroscopo" service is looked up again because the map builder needs it along with
        // the RSS. Without the service, the RSS is not turned into a map.
        Service service = Functions.getServiceByUniqueKey(mContainer, "oroscopo");
        if (service != null) {
            mSpiceManagerUncached.addListenerIfPending(
                    ArticleMap.class,
                    "model.articleMap.oroscopo",
                    new ArticleMapRequestForOroscopoListener(rss, service));
        }
    }

    private void enqueDiretteTickerRequest() {
        // The ticker request is built once. The RepeatingHandler receives the listener rather than
        // the request and is started at once, with 20000L as its period argument. A missing URL
        // leaves the handler null, so onResume and onPause skip it.
        Service risultatiService = this.mServicesByUniqueKey.get("home_dirette");
        if (risultatiService != null) {
            RetrofitUrl url = Functions.fromServiceToRetrofitUrl(risultatiService);
            Map<String, String> map = Functions.getUrlMapByKey(risultatiService);
            if (url != null) {

                RequestHandle<RisultatoResponse> request = Functions.fromRetrofitUrl(new RisultatiRequest(url, map), RisultatoResponse.class, url, map);

                DirettaRequestListener listener = new DirettaRequestListener(request);
                this.mDiretteTickerHandler = new RepeatingHandler<>(listener, 20000L);
                this.mDiretteTickerHandler.start();
            }
        }
    }

    protected void enqueArticleMapDirettaRequest(List<Risultato> risultatoList) {
        // Both the ticker service and the team-logos service must exist, or the results are
        // dropped. Because the key "model.articleMap.risultati" is fixed, a poll arriving while a
        // build is pending joins that build and gets its map; its own newer list is not used.
        Service homeDirette = Functions.getServiceByUniqueKey(this.mContainer, "home_dirette");
        Service sportLoghi = Functions.getServiceByUniqueKey(this.mContainer, "sport_loghi_squadre");

        if (homeDirette != null && sportLoghi != null) {
            this.mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, "model.articleMap.risultati", new ArticleMapDiretteRequestListener(homeDirette, sportLoghi, risultatoList));
        }
    }

    @Override
    public Service getService() {
        return Functions.getServiceByUniqueKey(this.mContainer, "home");
    }

    @NotNull
    @Override
    public Set<Homepage> getOverflowSet() {
        return Overflows.OVERFLOW_FOR_FIRST_LEVEL_ACTIVITY;
    }

    @Override
    public Integer getMaxItemsBeforeOverflow() {
        // Six items may appear before the rest go to the overflow.
        return 6;
    }

    @Override
    public void onContainerRequestComplete(Container container) {

        // The base work runs first; mServicesByUniqueKey is then refreshed here as well as in
        // enqueArticlesRequests. The analytics section code stored on the activity is derived from
        // the "home" service before section-open tracking starts.
        super.onContainerRequestComplete(container);

        ((RepubblicaBaseDrawerActivity) this.activity).setCustomActionBarTitoloCentraleSezioniLeft("Home");
        mServicesByUniqueKey = this.mContainer.getServicesByUniqueKey();
        ((RepubblicaFirstLevelDrawerActivity) this.activity).mRepubblicaAnalyticsSection = WebTrekkUtils.getSectionCode(this.getService());
        trackSectionOpenTask();
    }

    @NotNull
    @Override
    public List<Homepage> getArticleOrder() {
        return Constants.ORDER_FOR_FIRST_LEVEL_ACTIVITY;
    }

    @Subscribe
    public void edizioneLocaleChange(EdizioneLocaleChangeEvent event) {
        ArrayList<Service> array = new ArrayList<>(Functions.getListOfEdizioniLocali(this.mContainer.getEdizioniLocali(), this.context));
        DialogEdizioniLocali del = new DialogEdizioniLocali(this.context, array);
        del.show();
    }

    @Subscribe
    public void edizioneLocaleSetDefault(EdizioneLocaleSetDefaultEvent event) {
        // The chosen edition is persisted first, then refetched with reset true so it loads under
        // INDEPENDENT_WITH_LOADING. An edition without a parsable feed URL is saved but not
        // loaded.
        OrmHelper ormHelper = OrmHelper.getInstance(this.context);
        ormHelper.setEdizioneLocaleDefault(event.edizioneLocale);

        if (event.edizioneLocale.sectionFeedUrl != null) {
            RetrofitUrl newDefaultUrl = RetrofitUrl.parseFrom(event.edizioneLocale.sectionFeedUrl);
            if (newDefaultUrl != null) {
                enqueEdizioniLocaliRequest(newDefaultUrl, true);
            }
        }
    }

    @Produce
    public CommentMapChangedEvent provideCommentMap() {
        return new CommentMapChangedEvent(this.mCommentMap);
    }

    @Produce
    public ShareMapChangedEvent provideShareMap() {
        return new ShareMapChangedEvent(this.mShareMap);
    }

    /**
     * Used by the video map listener. Counts are merged only from maps that are not empty, then
     * the map goes to addArticlesAndLoadList.
     */
    protected void addArticlesWithCommentAndShare(ArticleMap articleMap) {
        if (!this.mCommentMap.isEmpty()) {
            Functions.fillArticleMapWithCommentCount(articleMap.map, this.mCommentMap);
        }

        if (!this.mShareMap.isEmpty()) {
            Functions.fillArticleMapWithShareCount(articleMap.map, this.mShareMap);
        }

        this.listener.addArticlesAndLoadList(articleMap.map);
    }

    @Override
    public boolean isHomePage() {
        return true;
    }

    /**
     * Receives each ticker poll through the uncached manager. A null response is only logged. An
     * empty list after filterEmpty starts no map build, so only polls with results reach
     * enqueArticleMapDirettaRequest.
     */
    public class DirettaRequestListener extends EnqueingPendingRequestListener<RisultatoResponse> {

        public DirettaRequestListener(@NotNull RequestHandle<RisultatoResponse> request) {
            super(HomeSectionDataRetriever.this.mSpiceManagerUncached, request);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable RisultatoResponse risultatoResponse) {
            if (risultatoResponse != null) {
                List<Risultato> filteredList = Functions.filterEmpty(risultatoResponse.getRisultatoList());
                if (!filteredList.isEmpty()) {
                    enqueArticleMapDirettaRequest(filteredList);
                }
            } else {
                Log.e(this, "The request returned a null object");
            }
        }
    }

    /**
     * Builds or joins the live-results ticker map. The results list captured at construction is
     * what a fresh build in onRequestNotFound uses.
     */
    public class ArticleMapDiretteRequestListener implements PendingRequestListener<ArticleMap> {

        @NotNull
        private final Service mRisultatiService;
        @NotNull
        private final Service mLoghiService;
        @NotNull
        private final List<Risultato> mRisultatoList;

        public ArticleMapDiretteRequestListener(
                @NotNull Service classificaService,
                @NotNull Service loghiService,
                @NotNull List<Risultato> risultatoList) {
            this.mRisultatiService = classificaService;
            this.mLoghiService = loghiService;
            this.mRisultatoList = risultatoList;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccess(@Nullable ArticleMap articleMap) {
            if (articleMap != null) {
                HomeSectionDataRetriever.this.listener.addArticlesAndLoadList(articleMap.map);
            } else {
                Log.e(this, "The request returned a null object");
            }
        }

        @Override
        public void onRequestNotFound() {
            // The fresh build gets the two services, the captured results, an empty list, the
            // Home_Dirette_Ticker position and the tickerDirette layout. It is executed with this
            // same listener, so its result comes back to onRequestSuccess here.
            ArticleMapTickerRisultatiRequest request = new ArticleMapTickerRisultatiRequest(
                    this.mRisultatiService,
                    this.mLoghiService,
                    this.mRisultatoList,
                    Collections.emptyList(),
                    Homepage.Home_Dirette_Ticker,
                    LayoutType.tickerDirette);

            mSpiceManagerUncached.execute(request, this);
        }
    }

    /**
     * Raw Repubblica Plus feed. Its base class is given the cached manager and the shared caching
     * HTTP client.
     */
    public class RepubblicaPlusRequestListener extends CacheValidatingPendingRequestListener<Feed> {

        public RepubblicaPlusRequestListener(RequestHandle<Feed> request) {
            super(HomeSectionDataRetriever.this.mSpiceManager, RepubblicaApplication.cachingOkClient, request);
        }

        @Override
        public void onRequestFailureWithValidation(SpiceException spiceException) {
            Log.e(this, "Request failed.", spiceException);

            // A failed Plus feed marks its handle ready at once. On success, readiness is left to
            // ArticleMapRequestForRepubblicaPlusListener.
            HomeSectionDataRetriever.this.listener.setRequestIsReady(RequestHint.OTHER_ARTICLES, mRepubblicaPlusRequest);
        }

        @Override
        public void onRequestSuccessWithValidation(@Nullable Feed repubblicaPlusFeed) {
            if (repubblicaPlusFeed != null) {
                mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, "model.articleMap.repubblicaPlus", new ArticleMapRequestForRepubblicaPlusListener(repubblicaPlusFeed));
            }
        }
    }

    /**
     * Shared by the home feed and the local edition header feed, told apart by the key string from
     * the enqueue call. Results for any other key are ignored.
     */
    public class FeedRequestListener extends CacheValidatingPendingRequestListener<Feed> {

        private final String mServiceKey;

        public FeedRequestListener(@NotNull RequestHandle<Feed> request, @NotNull String key) {
            super(HomeSectionDataRetriever.this.mSpiceManager, RepubblicaApplication.cachingOkClient, request);
            this.mServiceKey = key;
        }

        @Override
        public void onRequestFailureWithValidation(SpiceException spiceException) {
            // A failed local edition feed marks its request ready under the hint it was enqueued with.
            if (this.mServiceKey.equals("home")) {
                // On home failure the countdown drops, but onHomeFeedRequestComplete is not
                // called, so no map is built. The toast and hidden loading are the only outcome.
                mHomeRequestsCount--;
                Toast.makeText(HomeSectionDataRetriever.this.context, R.string.error_cantdownload_feed, Toast.LENGTH_SHORT).show();
                HomeSectionDataRetriever.this.listener.hideLoading();
            } else if (this.mServiceKey.equals("headerEdizioniLocali")) {
                HomeSectionDataRetriever.this.listener.setRequestIsReady(mEdizioniLocaliHint, mEdizioniLocalRequest);
            }
        }

        @Override
        public void onRequestSuccessWithValidation(@Nullable Feed feed) {
            if (feed != null) {
                if (this.mServiceKey.equals("home")) {
                    // The feed must be stored before onHomeFeedRequestComplete, which passes mFeed
                    // to the article-map listener. A stored copy may come first and the network's
                    // copy after it: the count stops at 0, so the later copy builds the map again.
                    mFeed = feed;
                    mHomeRequestsCount = Math.max(0, mHomeRequestsCount - 1);
                    onHomeFeedRequestComplete();
                }
                else if (this.mServiceKey.equals("headerEdizioniLocali")) {
                    //procedura per restiture l'ArticleMap relativo al feed che ho scaricato nella request appena finita
                    onEdizioniLocaliRequestComplete(feed);
                }
            }
        }
    }

    /**
     * One of the two video searches. mIndex, 0 or 1, picks its slot in the shared responses array.
     */
    public class FastSearchRequestListener extends CacheValidatingPendingRequestListener<Response> {

        @NotNull
        private final Integer mIndex;

        public FastSearchRequestListener(@NotNull RequestHandle<Response> request, @NotNull Integer index) {
            super(HomeSectionDataRetriever.this.mSpiceManager, RepubblicaApplication.cachingOkClient, request);
            this.mIndex = index;
        }

        @Override
        public void onRequestFailureWithValidation(SpiceException spiceException) {
            // A failed search still counts down and checks completion, so the other search can
            // finish the video map on its own.
            Log.e(this, "Request failed.", spiceException);

            mRepubblicaTvRequestsCount--;
            onRepubblicaTvFeedRequestComplete();
        }

        @Override
        public void onRequestSuccessWithValidation(@Nullable Response response) {
            // A null response still counts down, leaving its slot as it was.
            if (response != null) {
                mRepubblicaTvResponses[this.mIndex] = response;
            }
            mRepubblicaTvRequestsCount--;

            onRepubblicaTvFeedRequestComplete();
        }
    }

    /**
     * Builds or joins the home ArticleMap from one feed. It is recreated for each feed and carries
     * everything a fresh build needs.
     */
    public class ArticleMapHomeRequestListener implements PendingRequestListener<ArticleMap> {

        @NotNull
        private final RepubblicaContext mRepubblicaContext;
        @NotNull
        private final Feed              mFeed;
        @NotNull
        private final Boolean           mUseFallBackParser;

        @NotNull
        private final Service mService;

        public ArticleMapHomeRequestListener(
                @NotNull RepubblicaContext repubblicaContext,
                @NotNull Feed feed,
                @NotNull Boolean useFallbackParser,
                @NotNull Service service) {
            this.mRepubblicaContext = repubblicaContext;
            this.mFeed = feed;
            this.mUseFallBackParser = useFallbackParser;
            this.mService = service;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Reached both when the build fails and when it cannot be started from
            // onRequestNotFound. Either way, loading is hidden and the user sees a parse error.
            Log.e(this, "Request Error.", spiceException);
            Toast.makeText(HomeSectionDataRetriever.this.context, R.string.error_cantparse_home, Toast.LENGTH_SHORT).show();
            HomeSectionDataRetriever.this.listener.hideLoading();
        }

        @Override
        public void onRequestSuccess(@Nullable ArticleMap articleMap) {
            if (articleMap != null) {
                // The map of a newer copy of the feed may come after the counts: it takes them
                // from the maps held, as the counts' events reached only the articles before it.
                Functions.fillArticleMapWithCommentCount(articleMap.map, mCommentMap);
                Functions.fillArticleMapWithShareCount(articleMap.map, mShareMap);
                // setArticlesAreReady is called before the articles are added together with the
                // home service passed for advertising.
                HomeSectionDataRetriever.this.listener.setArticlesAreReady();
                HomeSectionDataRetriever.this.listener.addArticlesAndLoadListWithAdv(articleMap.map, this.mService);


            } else {
                Log.e(this, "The request returned a null object.");
            }
        }

        /**
         * -1L as cache duration; the result is stored under "model.articleMap.home" and the feed,
         * so that the map of a newer copy of the feed is built on its own, not joined to the
         * pending one of the stored copy.
         */
        @Override
        public void onRequestNotFound() {
            ArticleMapHomeRequest request = new ArticleMapHomeRequest(this.mRepubblicaContext, this.mFeed, this.mUseFallBackParser, true);

            try {
                mSpiceManagerUncached.execute(request, "model.articleMap.home" + this.mFeed.hashCode(), -1L, new ArticleMapHomeRequestListener(this.mRepubblicaContext, this.mFeed, this.mUseFallBackParser, this.mService));
            } catch (Exception e) {
                // Any exception from execute is turned into a SpiceException and routed through
                // onRequestFailure, so the user sees the same toast as for a failed build.
                onRequestFailure(new SpiceException("Request execution failed"));
            }
        }
    }

    /**
     * Builds the video map from both search results. The responses array is the retriever's own,
     * shared by reference.
     */
    public class ArticleMapRequestForRepubblicaTvListener implements PendingRequestListener<ArticleMap> {

        @NotNull
        private final Response[] mResponses;

        public ArticleMapRequestForRepubblicaTvListener(@NotNull Response[] responses) {
            this.mResponses = responses;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
            // Failure and success both mark every video search handle ready in one call with the
            // whole list.
            HomeSectionDataRetriever.this.listener.setRequestsAreReady(RequestHint.OTHER_ARTICLES, mRepubblicaTvRequests);
        }

        @Override
        public void onRequestSuccess(@Nullable ArticleMap articleMap) {
            if (articleMap != null) {
                addArticlesWithCommentAndShare(articleMap);
            } else {
                Log.e(this, "The request returned a null object");
            }

            HomeSectionDataRetriever.this.listener.setRequestsAreReady(RequestHint.OTHER_ARTICLES, mRepubblicaTvRequests);
        }

        @Override
        public void onRequestNotFound() {
            Service service = Functions.getServiceByUniqueKey(mContainer, "repubblica_tv");

            if (service != null) {
                // The builder holds the shared array itself, so it reads the slots as they are
                // when it runs. It also receives the "repubblica_tv" service and the section,
                // small-play and large-play layouts.
                ArticleMapRepubblicaTvRequest request = new ArticleMapRepubblicaTvRequest(
                        this.mResponses,
                        service,
                        LayoutType.repubblicaTv,
                        LayoutType.small_play,
                        LayoutType.large_play,
                        true);


                mSpiceManagerUncached.execute(request, "model.articleMap.repubblicaTv", -1L, new ArticleMapRequestForRepubblicaTvListener(this.mResponses));
            }
        }
    }

    /**
     * Listener for a raw RSS feed, currently used only for the horoscope.
     */
    public class RssRequestListener extends CacheValidatingPendingRequestListener<Rss> {

        @NotNull
        private final Service mService;

        public RssRequestListener(
                @NotNull RequestHandle<Rss> request,
                @NotNull Service service) {

            super(HomeSectionDataRetriever.this.mSpiceManager, RepubblicaApplication.cachingOkClient, request);
            this.mService = service;
        }

        @Override
        public void onRequestFailureWithValidation(SpiceException spiceException) {
            Log.e(this, "Request failed.", spiceException);

            // Only the "oroscopo" service is handled. Its success goes to
            // onOroscopoRequestComplete and its failure marks mOroscopoRequest ready; results for
            // any other service are dropped.
            if (mService.uniqueKey.equals("oroscopo")) {

                HomeSectionDataRetriever.this.listener.setRequestIsReady(RequestHint.OTHER_ARTICLES, mOroscopoRequest);
            }
        }

        @Override
        public void onRequestSuccessWithValidation(@Nullable Rss rss) {
            if (rss != null) {
                if (this.mService.uniqueKey.equals("oroscopo")) {
                    HomeSectionDataRetriever.this.onOroscopoRequestComplete(rss);
                }
            }
        }
    }

    /**
     * Raw RSS of one home blog. It carries the blog service and item count through to the map
     * step.
     */
    public class BlogRequestListener extends CacheValidatingPendingRequestListener<Rss> {

        @NotNull
        private final Service mBlogService;
        private final int mNumberOfItems;

        public BlogRequestListener(
                @NotNull RequestHandle<Rss> request,
                @NotNull Service service,
                int numberOfItems) {
            super(HomeSectionDataRetriever.this.mSpiceManager, RepubblicaApplication.cachingOkClient, request);

            this.mBlogService = service;
            this.mNumberOfItems = numberOfItems;
        }

        @Override
        public void onRequestFailureWithValidation(SpiceException spiceException) {
            Log.e(this, "Request failed.", spiceException);

            HomeSectionDataRetriever.this.listener.setRequestIsReady(RequestHint.OTHER_ARTICLES, mHomeBlogRequests.get(this.mBlogService));
        }

        @Override
        public void onRequestSuccessWithValidation(@Nullable Rss rss) {
            if (rss != null) {
                // The map build is keyed by the blog service's hashCode, so each blog joins only
                // its own pending build. onRequestNotFound below executes under the same key.
                mSpiceManagerUncached.addListenerIfPending(
                        ArticleMap.class,
                        mBlogService.hashCode(),
                        new ArticleMapBlogRequestListener(this.mBlogService, rss, this.mNumberOfItems));
            }
        }
    }

    /**
     * Builds or joins one blog's ArticleMap. Failure and success both mark the blog's handle
     * ready, found by service in mHomeBlogRequests.
     */
    public class ArticleMapBlogRequestListener implements PendingRequestListener<ArticleMap> {

        @NotNull
        private final Service mService;
        @NotNull
        private final Rss     mRss;
        private final int     mNumberOfItems;

        public ArticleMapBlogRequestListener(
                @NotNull Service service,
                @NotNull Rss rss,
                int numberOfItems) {
            this.mService = service;
            this.mRss = rss;
            this.mNumberOfItems = numberOfItems;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
            HomeSectionDataRetriever.this.listener.setRequestIsReady(RequestHint.OTHER_ARTICLES, mHomeBlogRequests.get(this.mService));
        }

        @Override
        public void onRequestSuccess(@Nullable ArticleMap articleMap) {
            if (articleMap != null) {
                HomeSectionDataRetriever.this.listener.addArticlesAndLoadList(articleMap.map);
            } else {
                Log.e(this, "The request returned a null object");
            }

            HomeSectionDataRetriever.this.listener.setRequestIsReady(RequestHint.OTHER_ARTICLES, mHomeBlogRequests.get(this.mService));
        }

        @Override
        public void onRequestNotFound() {
            ArticleMapBlogForHomeRequest request = new ArticleMapBlogForHomeRequest(this.mRss, this.mService, true, this.mNumberOfItems);

            mSpiceManagerUncached.execute(request, this.mService.hashCode(), -1L, new ArticleMapBlogRequestListener(this.mService, this.mRss, this.mNumberOfItems));
        }
    }

    /**
     * Receives the comment counts. It keeps the URL and parameters so a missing pending request
     * can be run again on the uncached manager.
     */
    public class CommentsRequestListener implements PendingRequestListener<CommentMap> {

        @NotNull
        private final RetrofitUrl           mRetrofitUrl;
        @NotNull
        private final Map<String, String> mParams;

        public CommentsRequestListener(@NotNull RetrofitUrl url, @NotNull Map<String, String> params) {
            mRetrofitUrl = url;
            mParams = params;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
            // A failure clears the counts, so addArticlesWithCommentAndShare skips merging
            // comments until a later success.
            mCommentMap = CommentMap.EMPTY;
            HomeSectionDataRetriever.this.listener.setRequestIsReady(RequestHint.OTHER_ARTICLES, mCommentRequest);
        }

        @Override
        public void onRequestSuccess(CommentMap commentMap) {
            if (commentMap != null) {
                // The map is stored before posting, so the producer and the event just posted
                // carry the same map.
                mCommentMap = commentMap;
                // aggiorno tutti i fragment che contengono la mappa dei commenti
                SynBusProvider.getBus().post(new CommentMapChangedEvent(mCommentMap));
            } else {
                mCommentMap = CommentMap.EMPTY;
            }

            HomeSectionDataRetriever.this.listener.setRequestIsReady(RequestHint.OTHER_ARTICLES, mCommentRequest);
        }

        @Override
        public void onRequestNotFound() {
            // A null URL, parameter map or uncached manager goes to onRequestFailure instead. That
            // path clears the counts and marks the handle ready.
            if (this.mRetrofitUrl != null && this.mParams != null && mSpiceManagerUncached != null) {
                CommentRequest newRequest = new CommentRequest(this.mRetrofitUrl, this.mParams);
                mSpiceManagerUncached.execute(newRequest, Constants.COMMENT_URL.hashCode(), -1L, new CommentsRequestListener(this.mRetrofitUrl, this.mParams));
            } else {
                onRequestFailure(new SpiceException("Null parameters"));
            }
        }
    }

    /**
     * Receives the share counts. It keeps the URL and parameters so a missing pending request can
     * be run again.
     */
    public class ShareRequestListener implements PendingRequestListener<ShareMap> {

        @NotNull
        private final RetrofitUrl          mRetrofitUrl;
        @NotNull
        private final Map<String, String>  mParams;

        public ShareRequestListener(@NotNull RetrofitUrl url, @NotNull Map<String, String> params) {
            this.mRetrofitUrl = url;
            this.mParams = params;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);

            // Unlike comments, a failure keeps the previous share map instead of resetting it to
            // EMPTY.
            HomeSectionDataRetriever.this.listener.setRequestIsReady(RequestHint.OTHER_ARTICLES, mShareRequest);
        }

        @Override
        public void onRequestSuccess(@Nullable ShareMap shareMap) {
            if (shareMap != null) {
                mShareMap = shareMap;
                // aggiorno tutti i fragment che contengono la mappa delle condivisioni
                SynBusProvider.getBus().post(new ShareMapChangedEvent(shareMap));
            } else {
                mShareMap = ShareMap.EMPTY;
            }

            HomeSectionDataRetriever.this.listener.setRequestIsReady(RequestHint.OTHER_ARTICLES, mShareRequest);
        }

        @Override
        public void onRequestNotFound() {
            try {
                ShareRequest newRequest = new ShareRequest(this.mRetrofitUrl, this.mParams);
                // If the uncached manager is missing, a new one is created, started on the
                // retriever's context and stored in the shared field, so later builds use it too.
                if (mSpiceManagerUncached == null) {
                    mSpiceManagerUncached = new SpiceManager(RepubblicaUncachedSpiceService.class);
                    mSpiceManagerUncached.start(HomeSectionDataRetriever.this.context);
                }
                mSpiceManagerUncached.execute(newRequest, Constants.SHARE_URL.hashCode(), -1L, new ShareRequestListener(mRetrofitUrl, mParams));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds or joins the horoscope ArticleMap from the downloaded RSS under
     * "model.articleMap.oroscopo".
     */
    public class ArticleMapRequestForOroscopoListener implements PendingRequestListener<ArticleMap> {

        @NotNull
        private final Service mService;
        @NotNull
        private final Rss     mRss;

        public ArticleMapRequestForOroscopoListener(@NotNull Rss rss, @NotNull Service service) {
            this.mService = service;
            this.mRss = rss;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
            // Failure and success both mark mOroscopoRequest ready, the handle of the raw RSS
            // download.
            HomeSectionDataRetriever.this.listener.setRequestIsReady(RequestHint.OTHER_ARTICLES, mOroscopoRequest);
        }

        @Override
        public void onRequestSuccess(@Nullable ArticleMap articleMap) {
            if (articleMap != null) {
                HomeSectionDataRetriever.this.listener.addArticlesAndLoadList(articleMap.map);
            } else {
                Log.e(this, "The request returned a null object");
            }

            HomeSectionDataRetriever.this.listener.setRequestIsReady(RequestHint.OTHER_ARTICLES, mOroscopoRequest);
        }

        @Override
        public void onRequestNotFound() {
            ArticleMapOroscopoRequest request = new ArticleMapOroscopoRequest(this.mRss, this.mService, true);

            mSpiceManagerUncached.execute(request, "model.articleMap.oroscopo", -1L, new ArticleMapRequestForOroscopoListener(this.mRss, this.mService));
        }
    }

    /**
     * Receives the rubriche ArticleMap straight from the cached manager, since no separate
     * map-building step is used. Any success, null or not, marks mRubricheRequest ready.
     */
    public class ArticleMapRubricheRequestListener extends CacheValidatingPendingRequestListener<ArticleMap> {

        public ArticleMapRubricheRequestListener(@NotNull RequestHandle<ArticleMap> request) {
            super(HomeSectionDataRetriever.this.mSpiceManager, RepubblicaApplication.cachingOkClient, request);
        }

        @Override
        public void onRequestFailureWithValidation(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccessWithValidation(@Nullable ArticleMap articleMap) {
            if (articleMap != null) {
                HomeSectionDataRetriever.this.listener.addArticlesAndLoadList(articleMap.map);
            } else {
                Log.e(this, "The request returned a null object");
            }

            HomeSectionDataRetriever.this.listener.setRequestIsReady(RequestHint.OTHER_ARTICLES, mRubricheRequest);
        }
    }

    /**
     * Same role as ArticleMapRubricheRequestListener for opinioni. Any success, null or not, marks
     * mOpinioniRequest ready.
     */
    public class ArticleMapOpinioniRequestListener extends CacheValidatingPendingRequestListener<ArticleMap> {

        public ArticleMapOpinioniRequestListener(@NotNull RequestHandle<ArticleMap> request) {
            super(HomeSectionDataRetriever.this.mSpiceManager, RepubblicaApplication.cachingOkClient, request);
        }

        @Override
        public void onRequestFailureWithValidation(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
        }

        @Override
        public void onRequestSuccessWithValidation(ArticleMap articleMap) {
            if (articleMap != null) {
                HomeSectionDataRetriever.this.listener.addArticlesAndLoadList(articleMap.map);
            } else {
                Log.e(this, "The request returned a null object");
            }

            HomeSectionDataRetriever.this.listener.setRequestIsReady(RequestHint.OTHER_ARTICLES, mOpinioniRequest);
        }

    }

    /**
     * Builds or joins the local edition ArticleMap. It carries the feed, the parser flag and the
     * default edition whose name goes into the error toast.
     */
    public class ArticleMapEdizioniLocaliListener implements PendingRequestListener<ArticleMap> {

        @NotNull
        private final RepubblicaContext mRepubblicaContext;
        @NotNull
        private final Feed              mEdizioniLocaliFeed;
        @NotNull
        private final Boolean           mUseFallBackParser;
        @NotNull
        private final Service           mEdizioneLocaleDefault;

        public ArticleMapEdizioniLocaliListener(
                @NotNull RepubblicaContext repubblicaContext,
                @NotNull Feed feed,
                @NotNull Boolean useFallbackParser,
                @NotNull Service defaultEdizioneLocale) {
            this.mRepubblicaContext = repubblicaContext;
            this.mEdizioniLocaliFeed = feed;
            this.mUseFallBackParser = useFallbackParser;
            this.mEdizioneLocaleDefault = defaultEdizioneLocale;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);

            // Failure and success both mark mEdizioniLocalRequest ready under OTHER_ARTICLES.
            HomeSectionDataRetriever.this.listener.setRequestIsReady(RequestHint.OTHER_ARTICLES, mEdizioniLocalRequest);
        }

        @Override
        public void onRequestSuccess(@Nullable ArticleMap articleMap) {
            if (articleMap != null) {
                HomeSectionDataRetriever.this.listener.addArticlesAndLoadList(articleMap.map);
            } else {
                Log.e(this, "The request returned a null object");
                // The formatted message is shown to the user.
                Toast.makeText(HomeSectionDataRetriever.this.context, HomeSectionDataRetriever.this.context.getString(R.string.error_cantparse_edLocali, this.mEdizioneLocaleDefault.section), Toast.LENGTH_SHORT).show();
            }

            HomeSectionDataRetriever.this.listener.setRequestIsReady(RequestHint.OTHER_ARTICLES, mEdizioniLocalRequest);
        }

        @Override
        public void onRequestNotFound() {
            // A fresh build gets a context built from the container's local editions, not the
            // stored mRepubblicaContext, plus the fixed section order for local editions.
            ArticleMapEdizioniLocaliRequest request = new ArticleMapEdizioniLocaliRequest(
                    RepubblicaContext.buildEdizioniLocali(mContainer),
                    this.mEdizioniLocaliFeed,
                    this.mUseFallBackParser, // use Fallback parser
                    this.mEdizioneLocaleDefault, //Edizione locale Default
                    Constants.ORDER_FOR_EDIZIONI_LOCALI_FIRST_LEVEL_ACTIVITY);

            mSpiceManagerUncached.execute(request, "model.articleMap.el", -1L, new ArticleMapEdizioniLocaliListener(this.mRepubblicaContext, this.mEdizioniLocaliFeed, this.mUseFallBackParser, this.mEdizioneLocaleDefault));
        }
    }

    /**
     * Builds or joins the Repubblica Plus ArticleMap under "model.articleMap.repubblicaPlus".
     */
    public class ArticleMapRequestForRepubblicaPlusListener implements PendingRequestListener<ArticleMap> {

        @NotNull
        private final Feed mFeed;

        public ArticleMapRequestForRepubblicaPlusListener(@NotNull Feed feed) {
            mFeed = feed;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);

            HomeSectionDataRetriever.this.listener.setRequestIsReady(RequestHint.OTHER_ARTICLES, mRepubblicaPlusRequest);
        }

        @Override
        public void onRequestSuccess(@Nullable ArticleMap articleMap) {
            if (articleMap != null) {
                HomeSectionDataRetriever.this.listener.addArticlesAndLoadList(articleMap.map);
            } else {
                Log.e(this, "The request returned a null object");
                // A null map is logged and reported to the user with the same toast used for a
                // failed feed download.
                Toast.makeText(HomeSectionDataRetriever.this.context, R.string.error_cantdownload_feed, Toast.LENGTH_SHORT).show();
            }

            HomeSectionDataRetriever.this.listener.setRequestIsReady(RequestHint.OTHER_ARTICLES, mRepubblicaPlusRequest);
        }

        @Override
        public void onRequestNotFound() {
            Service service = Functions.getServiceByUniqueKey(mContainer, "repubblica_plus");

            if (service != null) {
                // A fresh build needs the "repubblica_plus" service; false is its last flag.
                ArticleMapRepubblicaPlusRequest request = new ArticleMapRepubblicaPlusRequest(mFeed, service, false);

                mSpiceManagerUncached.execute(request, "model.articleMap.repubblicaPlus", -1L, new ArticleMapRequestForRepubblicaPlusListener(mFeed));
            }
        }
    }

}
