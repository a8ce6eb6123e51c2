/*
 * Shows one section's article list and fills it from several asynchronous RoboSpice chains: the
 * section's home feed, its blogs, right-column RSS boxes, a fotogallery and a videogallery. Each
 * chain first attaches a listener with addListenerIfPending under a cache key. When no request
 * with that key is pending, the listener's onRequestNotFound executes one under the same key, so a
 * recreated activity rejoins requests that are already running. Feed, Rss and fast-search Response
 * results come from mSpiceManager, and each then starts an ArticleMap request on
 * mSpiceManagerUncached that turns them into article lists for the base class. The intent key is
 * stored in onCreate but becomes mService only in onContainerRequestComplete, and every enque
 * method depends on mService.
 */
package it.milato.repubblica.it.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.core.WebTrekkUtils;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.fastsearch.Response;
import it.milato.repubblica.it.android.models.home.Feed;
import it.milato.repubblica.it.android.models.rss.Rss;
import it.milato.repubblica.it.android.spice.CacheValidatingPendingRequestListener;
import it.milato.repubblica.it.android.spice.RequestHandle;
import it.milato.repubblica.it.android.spice.requests.ArticleMapBlogRequest;
import it.milato.repubblica.it.android.spice.requests.ArticleMapBoxColonnaDxRequest;
import it.milato.repubblica.it.android.spice.requests.ArticleMapFotogalleryRequest;
import it.milato.repubblica.it.android.spice.requests.ArticleMapVaschettaRequest;
import it.milato.repubblica.it.android.spice.requests.ArticleMapVideogalleryRequest;
import it.milato.repubblica.it.android.spice.requests.FastSearchRequest;
import it.milato.repubblica.it.android.spice.requests.FeedRequest;
import it.milato.repubblica.it.android.spice.requests.RssRequest;
import it.milato.repubblica.it.android.utilities.Constants;
import it.milato.repubblica.it.android.utilities.Overflows;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Section screen opened with the extras vaschettaServiceUniqueKey and vaschettaRplusflag. The flag
 * switches both the action bar logo and the analytics source.
 */
public class VaschettaActivity extends RepubblicaBaseDrawerActivity {
  /**
   * Section resolved from the container in onContainerRequestComplete. It is null before then, or
   * when the key matches no service. The inner listeners declare their own mService fields that
   * shadow this one, except ArticleMapVaschettaRequestListener, which reads this field.
   */
  @Nullable
  protected Service mService;
  /**
   * Key read from the intent in onCreate. It falls back to the literal "el_bari" only when the
   * intent has no extras at all. An extras bundle that lacks the key leaves it null.
   */
  @Nullable
  private String mServiceUniqueKey;

  /**
   * Blog articles per blog service, kept in the order enqueBlogRequest registered the services.
   * Each service starts with an empty list so that addBlogArticles can rebuild the combined list
   * in that order, whatever order the responses arrive in.
   */
  @NotNull
  private Map<Service, List<Article>> mBlogArticleListMap;


  /**
   * Runs once the container is available, because only then can the key be turned into a Service.
   * Tracking runs even when no service matches the key; in that case the title is left unchanged.
   */
  @Override
  protected void onContainerRequestComplete() {
    if (mServiceUniqueKey != null) {
      mService = Functions.getServiceByUniqueKey(mContainer, mServiceUniqueKey);
      if (mService != null) {
        setCustomActionBarTitoloCentraleSezioniLeft(mService.section);
      }
      trackSectionOpen();
    } else {
      Log.w(this, "La serviceUniqueKey e' null.");
    }
  }

  /**
   * Reports the section opening with the CARTACEO source when the intent carries
   * vaschettaRplusflag set to true, and with DIGITALE otherwise. A missing extra counts as false.
   */
  @Override
  protected void trackSectionOpen() {
    WebTrekkUtils.Source source;
    if (getIntent().getBooleanExtra("vaschettaRplusflag", false)) {
      source = WebTrekkUtils.Source.CARTACEO;
    } else {
      source = WebTrekkUtils.Source.DIGITALE;
    }
    WebTrekkUtils.trackAction(this,
        WebTrekkUtils.getAperturaSezione(this, source, mRepubblicaAnalyticsSection),
        WebTrekkUtils.getParametersWitnCK10AsLogged(this, mRepubblicaAnalyticsSender));
  }

  /**
   * Returns the fixed overflow set for this screen rather than a set built by the base class.
   */
  @Override
  @NotNull
  protected Set<Homepage> getOverflowSet() {
    super.getOverflowSet();
    return Overflows.OVERFLOW_FOR_VASCHETTA_ACTIVITY;
  }

  /**
   * Gives callers a non-null service: Service.DEFAULT is returned until onContainerRequestComplete
   * has resolved mService, or when the key matched nothing.
   */
  @Override
  @NotNull
  protected Service getService() {
    return mService != null ? mService : Service.DEFAULT;
  }


  /**
   * Handles a section Feed and serves both the home feed and the fotogallery feed. The Service
   * passed in decides which ArticleMap request follows.
   */
  public class FeedRequestListener extends CacheValidatingPendingRequestListener<Feed> {
    @NotNull
    private final Service mService;

    public FeedRequestListener(@NotNull RequestHandle<Feed> requestHandle,
        @NotNull Service service) {
      super(VaschettaActivity.this.mSpiceManager, RepubblicaApplication.cachingOkClient, requestHandle);
      mService = service;
    }

    @Override
    public void onRequestFailureWithValidation(SpiceException spiceException) {
      Log.e(this, "Request failed.", spiceException);
      // This listener also serves the fotogallery chain, so a failed fotogallery feed hides
      // loading as well.
      hideLoading();
    }


    @Override
    public void
    onRequestSuccessWithValidation(@Nullable Feed feed) {
      if (feed != null) {

        // isFotogallery returns a Boolean that is compared by identity with Boolean.TRUE, so a
        // null or false result takes the vaschetta branch. The key is the service's hashCode, the
        // same key under which ArticleMapFotogalleryRequestListener.onRequestNotFound executes.
        if (Functions.isFotogallery(mService) == Boolean.TRUE) {
          mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, mService.hashCode(),
              new ArticleMapFotogalleryRequestListener(feed, mService));

        } else {
          // The main list uses the fixed key model.articleMap.vaschetta, matching
          // ArticleMapVaschettaRequestListener.onRequestNotFound. Its listener comes from
          // buildArticleMapListener, so a subclass can substitute it.
          mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, "model.articleMap.vaschetta",
              buildArticleMapListener(feed));
        }
      } else {
        Log.e(this, "Feed (Vaschetta) was null.");
        Toast.makeText(VaschettaActivity.this, R.string.error_cantdownload_feed,
            Toast.LENGTH_SHORT).show();
        // Loading is hidden here for a null feed, as on failure. On success it is left to the
        // article-map listeners.
        hideLoading();
      }
    }
  }

  /**
   * First step of a right-column box: fetches the RSS for one box service, and a non-null result
   * starts that box's ArticleMap request through onBoxColonnaDestraRequestComplete. Failures are
   * only logged, so a missing box leaves the main list and the loading indicator untouched.
   */
  public class RssRequestListener implements PendingRequestListener<Rss> {

    @NotNull
    private final Service mService;
    @NotNull
    private final RetrofitUrl mRetrofitUrl;

    public RssRequestListener(@NotNull Service service, @NotNull RetrofitUrl retrofitUrl) {
      mService = service;
      mRetrofitUrl = retrofitUrl;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
      Log.e(this, "Request failed.", spiceException);
    }

    @Override
    public void onRequestSuccess(@Nullable Rss rss) {
      if (rss != null) {
        onBoxColonnaDestraRequestComplete(rss, mService);
      }
    }

    /**
     * Called when no RSS request with this key is pending. It executes one under url.hashCode(),
     * the key enqueBoxColonnaDestraRequests listens on, with a fresh listener carrying the same
     * service and url.
     */
    @Override
    public void onRequestNotFound() {
      RssRequest request = new RssRequest(mRetrofitUrl);
      mSpiceManager.execute(request, mRetrofitUrl.hashCode(), -1L, new RssRequestListener(mService, mRetrofitUrl));
    }

  }


  /**
   * Receives the feed of one blog service and, on success, chains to that blog's ArticleMap
   * request, keyed by the blog service's hashCode. A null feed or a failure leaves that blog's
   * entry in mBlogArticleListMap empty.
   */
  public class BlogRequestListener extends CacheValidatingPendingRequestListener<Feed> {

    private final Service mBlogService;

    public BlogRequestListener(@NotNull RequestHandle<Feed> requestHandle, @NotNull Service blogService) {
      super(VaschettaActivity.this.mSpiceManager, RepubblicaApplication.cachingOkClient, requestHandle);
      mBlogService = blogService;
    }


    @Override
    public void onRequestFailureWithValidation(SpiceException spiceException) {
      Log.e(this, "Request failed.", spiceException);
    }

    @Override
    public void onRequestSuccessWithValidation(@Nullable Feed feed) {
      if (feed != null) {
        mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, mBlogService.hashCode(), new ArticleMapBlogRequestListener(mBlogService, feed));
      }


    }
  }

  /**
   * Turns one blog's Feed into articles and merges them into the combined blog list through
   * addBlogArticles.
   */
  public class ArticleMapBlogRequestListener implements PendingRequestListener<ArticleMap> {


    @NotNull
    private final Service mService;
    @NotNull
    private final Feed mFeed;

    public ArticleMapBlogRequestListener(@NotNull Service service, @NotNull Feed feed) {
      mService = service;
      mFeed = feed;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
      Log.e(this, "Request Error.", spiceException);
    }

    @Override
    public void onRequestSuccess(@Nullable ArticleMap articleMap) {
      if (articleMap != null) {
        addBlogArticles(mService, articleMap.map);
      } else {
        Log.e(this, "The request returned a null object");
        Toast.makeText(VaschettaActivity.this, R.string.error_cantdownload_feed,
            Toast.LENGTH_SHORT).show();
      }
    }

    /**
     * Executes ArticleMapBlogRequest on the uncached manager under the blog service's hashCode. It
     * reuses this listener, since its service and feed are the ones the request needs.
     */
    @Override
    public void onRequestNotFound() {
      ArticleMapBlogRequest request = new ArticleMapBlogRequest(mService, mFeed, true);
      mSpiceManagerUncached.execute(request, mService.hashCode(), -1L, this);
    }
  }

  /**
   * First step of the videogallery chain: a fast-search Response for the videogallery service. The
   * ArticleMap step follows only when the response is non-null and isVideogallery returns exactly
   * Boolean.TRUE; otherwise nothing is shown.
   */
  public class FastSearchRequestListener implements PendingRequestListener<Response> {

    @NotNull
    private final RetrofitUrl mRetrofitUrl;
    @NotNull
    private final Map<String, String> mMapParameters;
    @NotNull
    private final Service mService;

    public FastSearchRequestListener(@NotNull Service service, @NotNull RetrofitUrl retrofitUrl,
        @NotNull Map<String, String> mapParameters) {
      mRetrofitUrl = retrofitUrl;
      mMapParameters = mapParameters;
      mService = service;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
      Log.e(this, "Request failed.", spiceException);
    }

    @Override
    public void onRequestSuccess(@Nullable Response response) {
      if (response != null && Functions.isVideogallery(mService) == Boolean.TRUE) {
        mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, mService.hashCode(),
            new ArticleMapVideogalleryRequestListener(response, mService));
      }
    }

    /**
     * The execute key comes from generateUrlHashCode over the same url and parameters that
     * enqueVideogalleryRequests listened on, so a later addListenerIfPending finds this request
     * while it is pending.
     */
    @Override
    public void onRequestNotFound() {
      FastSearchRequest request = new FastSearchRequest(mRetrofitUrl, mMapParameters);
      mSpiceManager.execute(request, Functions.generateUrlHashCode(mRetrofitUrl, mMapParameters),
          -1L, new FastSearchRequestListener(mService, mRetrofitUrl, mMapParameters));
    }
  }

  /**
   * Second step of the fotogallery chain: turns the fotogallery Feed into articles for
   * addArticlesAndLoadList. A null map shows a download error toast and leaves loading unchanged.
   */
  public class ArticleMapFotogalleryRequestListener
      implements PendingRequestListener<ArticleMap> {

    @NotNull
    private final Service mService;
    @NotNull
    private final Feed mFeed;

    public ArticleMapFotogalleryRequestListener(@NotNull Feed feed, @NotNull Service service) {
      mService = service;
      mFeed = feed;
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
        Toast.makeText(VaschettaActivity.this, R.string.error_cantdownload_feed,
            Toast.LENGTH_SHORT).show();
      }
    }

    @Override
    public void onRequestNotFound() {
      ArticleMapFotogalleryRequest request =
          new ArticleMapFotogalleryRequest(mService, mFeed, Boolean.TRUE);
      mSpiceManagerUncached.execute(request, mService.hashCode(), -1L,
          new ArticleMapFotogalleryRequestListener(mFeed, mService));
    }
  }

  /**
   * Second step of the videogallery chain, built from the fast-search Response instead of a Feed.
   */
  public class ArticleMapVideogalleryRequestListener implements PendingRequestListener<ArticleMap> {

    @NotNull
    private final Service mService;
    @NotNull
    private final Response mResponse;

    public ArticleMapVideogalleryRequestListener(@NotNull Response response,
        @NotNull Service service) {
      mService = service;
      mResponse = response;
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
        Toast.makeText(VaschettaActivity.this, R.string.error_cantdownload_feed,
            Toast.LENGTH_SHORT).show();
      }

    }

    @Override
    public void onRequestNotFound() {
      // This limit comes from numberOfVideogallery, which is a different config value from the
      // numberOfVideoCopertina used for the search; each falls back to 3 when unset. Example: with
      // numberOfVideoCopertina 6 and numberOfVideogallery unset, the search runs with max 6 and
      // this request gets 3 as maxNumberOfArticles.
      Integer maxNumberOfArticles = mContainer.config.numberOfVideogallery != null ? mContainer.config.numberOfVideogallery : 3;
      ArticleMapVideogalleryRequest request =
          new ArticleMapVideogalleryRequest(mService, mResponse, Boolean.TRUE, Boolean.TRUE, maxNumberOfArticles);
      mSpiceManagerUncached.execute(request, mService.hashCode(), -1L,
          new ArticleMapVideogalleryRequestListener(mResponse, mService));
    }
  }

  /**
   * Builds the section's main article list from the home feed. It is the only article-map listener
   * that calls setArticlesAreReady and loads through addArticlesAndLoadListWithAdv.
   */
  public class ArticleMapVaschettaRequestListener implements PendingRequestListener<ArticleMap> {

    @NotNull
    private final RepubblicaContext mRepubblicaContext;
    @NotNull
    private final Feed mFeed;

    public ArticleMapVaschettaRequestListener(
        @NotNull RepubblicaContext repubblicaContext, @NotNull Feed feed) {
      mRepubblicaContext = repubblicaContext;
      mFeed = feed;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
      // Of the article-map listeners only this one, for the main list, hides loading on failure.
      hideLoading();
      Log.e(this, "Request Error.", spiceException);
      Toast.makeText(VaschettaActivity.this, R.string.error_cantdownload_conf,
          Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestSuccess(@Nullable ArticleMap articleMap) {
      if (articleMap != null) {
        setArticlesAreReady();
        // mService here is the activity's field, since this class declares none. If it is still
        // null, the map is dropped after setArticlesAreReady and no list is loaded.
        if (mService != null) {
          addArticlesAndLoadListWithAdv(articleMap.map, mService);
        }

      } else {
        Log.e(this, "The request returned a null object");
        Toast.makeText(VaschettaActivity.this, R.string.error_cantparse_vaschetta,
            Toast.LENGTH_SHORT).show();
        hideLoading();

      }
    }

    @Override
    public void onRequestNotFound() {
      ArticleMapVaschettaRequest request =
          new ArticleMapVaschettaRequest(mRepubblicaContext, mFeed, Boolean.TRUE);
      // Runs under the fixed key model.articleMap.vaschetta, which is the key FeedRequestListener
      // attaches with, and reuses this listener.
      mSpiceManagerUncached.execute(request, "model.articleMap.vaschetta", -1L, this);
    }
  }

  /**
   * Second step of a right-column box: turns its Rss into articles, keyed by the box service's
   * hashCode like the other per-service article-map chains.
   */
  public class ArticleMapBoxColonnaDxRequestListener
      implements PendingRequestListener<ArticleMap> {

    @NotNull
    private final Service mService;
    @NotNull
    private final Rss mRss;


    public ArticleMapBoxColonnaDxRequestListener(
        @NotNull Rss rss, @NotNull Service service) {
      mService = service;
      mRss = rss;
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
        Toast.makeText(VaschettaActivity.this, R.string.error_cantdownload_feed,
            Toast.LENGTH_SHORT).show();
      }
    }

    @Override
    public void onRequestNotFound() {
      ArticleMapBoxColonnaDxRequest request =
          new ArticleMapBoxColonnaDxRequest(mRss, mService);
      mSpiceManagerUncached.execute(request, mService.hashCode(), -1L,
          new ArticleMapBoxColonnaDxRequestListener(mRss, mService));
    }

  }

  /**
   * Supplies the listener for the main article map. FeedRequestListener calls it for any feed
   * whose service isn't a fotogallery and attaches the result under model.articleMap.vaschetta.
   */
  protected PendingRequestListener<ArticleMap> buildArticleMapListener(@NotNull Feed feed) {

    return new ArticleMapVaschettaRequestListener(getRepubblicaContext(), feed);
  }

  /**
   * Only the home feed counts as the main article request. The blog, box and gallery chains start
   * from enqueOtherAsyncRequests.
   */
  @Override
  protected void enqueArticlesRequests() {
    enqueHomeFeedRequest();

  }


  /**
   * Starts the secondary chains. Each method checks mService itself and makes no request when it
   * is null. The chains run independently, and their results reach the list as they arrive.
   */
  @Override
  protected void enqueOtherAsyncRequests() {

    enqueBlogRequest();
    enqueBoxColonnaDestraRequests();
    enqueFotogalleryRequests();
    enqueVideogalleryRequests();
  }

  /**
   * Needs both mService and its sectionFeedUrl. An unparseable url is skipped without a log, while
   * a missing service or url only logs a warning; in either case this chain never hides the
   * loading shown in onCreate.
   */
  private void enqueHomeFeedRequest() {

    if (mService != null && mService.sectionFeedUrl != null) {
      RetrofitUrl url = RetrofitUrl.parseFrom(mService.sectionFeedUrl);
      Map<String, String> params = Functions.getUrlParameters(mService.sectionFeedUrl);

      if (url != null) {
        RequestHandle<Feed> requestHandle =
            Functions.fromRetrofitUrl(new FeedRequest(url, params), Feed.class, url, params);

        // The key is the handle's cache key, url and parameters, the key the request runs under.
        mSpiceManager.addListenerIfPending(Feed.class, requestHandle.cacheKey,
            new FeedRequestListener(requestHandle, mService));
      }

    } else {
      Log.w(this,
          "Service is null. Check if you pass the "
              + "serviceUniqueKey with intent: " + "vaschettaServiceUniqueKey");
    }
  }

  /**
   * Starts one RSS chain per right-column service of the section. Services without a feed url, or
   * with one that doesn't parse, are skipped.
   */
  private void enqueBoxColonnaDestraRequests() {
    if (mService != null) {
      Collection<Service> bcdServices = Functions.boxColonnaDestraServices(mContainer, mService);
      for (Service bcdService : bcdServices) {
        if (bcdService.sectionFeedUrl != null) {

          RetrofitUrl url = RetrofitUrl.parseFrom(bcdService.sectionFeedUrl);
          if (url != null) {
            mSpiceManager.addListenerIfPending(Rss.class, url.hashCode(),
                new RssRequestListener(bcdService, url));
          }

        }
      }
    }
  }

  /**
   * For each blog key of the section, resolves the url and service from the container and caps the
   * item count at numberOfBlog, or 5 when unset. A key whose url or service is missing gets no
   * placeholder, so it never appears in the combined list.
   */
  private void enqueBlogRequest() {

    if (mService != null) {
      List<String> blogStrings = Functions.fromServiceToBlogKeys(mService);


      for (String bs : blogStrings) {
        RetrofitUrl url = Functions.getRetrofitUrlForKey(mContainer, bs);
        Map<String, String> mapParameters =
            Functions.getUrlMapReplacingMax(mContainer, bs, mContainer.config.numberOfBlog != null ? mContainer.config.numberOfBlog : 5);
        Service blogService = Functions.getServiceByUniqueKey(mContainer, bs);
        if (url != null && blogService != null) {
          // The empty placeholder fixes this blog's position in the LinkedHashMap before any
          // response arrives, so results that come out of order still merge in key order.
          mBlogArticleListMap.put(blogService, Collections.<Article>emptyList());
          RequestHandle<Feed> requestHandle =
              Functions.fromRetrofitUrl(new FeedRequest(url, mapParameters), Feed.class, url, mapParameters);
          mSpiceManager.addListenerIfPending(Feed.class,
              Functions.generateUrlHashCode(url, mapParameters),
              new BlogRequestListener(requestHandle, blogService));
        }
      }


    } else {
      Log.w(this,
          "Service is null. Check if you pass the "
              + "serviceUniqueKey with intent: " + "vaschettaServiceUniqueKey");
    }
  }

  /**
   * Looks up the fotogallery service named by the section, caps its item count at
   * numberOfFotogallery or 3, and feeds it through FeedRequestListener. Its fotogallery branch
   * then builds the article map.
   */
  private void enqueFotogalleryRequests() {

    if (mService != null && mService.fotogalleryUniqueKey != null) {
      Service service = Functions.getServiceByUniqueKey(mContainer,
          mService.fotogalleryUniqueKey);
      if (service != null) {
        RetrofitUrl url = Functions.fromServiceToRetrofitUrl(service);
        Map<String, String> mapParameters =
            Functions.getUrlMapReplacingMax(service, mContainer.config.numberOfFotogallery != null ? mContainer.config.numberOfFotogallery : 3);

        if (url != null) {
          RequestHandle<Feed> requestHandle =
              Functions.fromRetrofitUrl(new FeedRequest(url, mapParameters), Feed.class, url, mapParameters);
          // The fotogallery key is the handle's cache key like the home feed. A section whose
          // fotogallery feed has the same url and parameters would share that request.
          mSpiceManager.addListenerIfPending(Feed.class, requestHandle.cacheKey,
              new FeedRequestListener(requestHandle, service));
        }
      }
    }
  }

  /**
   * Resolves the videogallery service and runs a fast search capped at numberOfVideoCopertina, or
   * 3 when unset.
   */
  private void enqueVideogalleryRequests() {
    if (mService != null && mService.videogalleryUniqueKey != null) {
      Service service = Functions.getServiceByUniqueKey(mContainer,
          mService.videogalleryUniqueKey);
      if (service != null) {
        RetrofitUrl url = Functions.fromServiceToRetrofitUrl(service);


        if (url != null) {
          Map<String, String> mapParameters = Functions.getUrlMapByKey(service);
          Integer maxNumberOfArticles = mContainer.config.numberOfVideoCopertina != null ? mContainer.config.numberOfVideoCopertina : 3;
          // The map returned by addMaxToParameters replaces the parameters, so the same map is
          // used both for the key and for the request executed in onRequestNotFound.
          mapParameters =  Functions.addMaxToParameters(mapParameters,maxNumberOfArticles);
          mSpiceManager.addListenerIfPending(Response.class,
              Functions.generateUrlHashCode(url, mapParameters),
              new FastSearchRequestListener(service, url, mapParameters));

        }
      }
    }
  }

  @Override
  @NotNull
  protected List<Homepage> getArticleOrder() {
    return Constants.ORDER_FOR_VASCHETTA_ACTIVITY;
  }

  /**
   * Second step of a right-column box: attaches to, or through onRequestNotFound executes, this
   * box's ArticleMap request on the uncached manager, keyed by the box service's hashCode.
   */
  private void onBoxColonnaDestraRequestComplete(@NotNull Rss rss, @NotNull Service service) {
    mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, service.hashCode(),
        new ArticleMapBoxColonnaDxRequestListener(rss, service));


  }


  /**
   * Rebuilds the whole Blog section each time one blog arrives: every registered blog's current
   * list is concatenated in registration order, with this service's new list swapped in. Example:
   * with blogs A, B and C registered, B returning 2 articles gives [b1,b2], and A then returning 3
   * gives [a1,a2,a3,b1,b2]. A null or empty Blog list returns without storing or reloading, so
   * earlier articles stay in place.
   */
  protected void addBlogArticles(@NotNull Service service, @NotNull Map<Homepage, List<Article>> articleMap) {
    List<Article> newList = new ArrayList<>();
    List<Article> blogList = articleMap.get(Homepage.Blog);
    if (blogList != null && !blogList.isEmpty()) {
      for (Map.Entry<Service, List<Article>> entry : mBlogArticleListMap.entrySet()) {

        if (service.equals(entry.getKey())) {
          // Replacing the value of a key that is already in the map is not a structural change, so
          // the iteration continues without a ConcurrentModificationException.
          mBlogArticleListMap.put(service, blogList);
          newList.addAll(blogList);
        } else {
          newList.addAll(entry.getValue());
        }

      }
      // Only the Blog entry is passed on; other sections come from their own chains.
      Map<Homepage, List<Article>> newMap = new EnumMap<>(Homepage.class);
      newMap.put(Homepage.Blog, newList);
      addArticlesAndLoadList(newMap);
    }

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    if (intent.getBooleanExtra("vaschettaRplusflag", false)) {
      setCustomActionBarBackButton(R.drawable.ic_r_box_logo);
    } else {
      setCustomActionBarBackButton();
    }
    // Loading is shown before any request exists. It is hidden by the vaschetta listeners or by a
    // null or failed home feed.
    showLoading();

    // Must exist before enqueBlogRequest adds its placeholders and addBlogArticles iterates it.
    mBlogArticleListMap = new LinkedHashMap<>();
    // When the intent has extras but no vaschettaServiceUniqueKey, getStringExtra returns null and
    // onContainerRequestComplete only logs a warning.
    mServiceUniqueKey =
        (intent.getExtras() != null) ? intent.getStringExtra("vaschettaServiceUniqueKey")
            : "el_bari";

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    // This screen's menu is inflated first. The base class's return value then decides whether the
    // menu is displayed.
    getMenuInflater().inflate(R.menu.menu_vaschetta, menu);
    return super.onCreateOptionsMenu(menu);
  }
}
