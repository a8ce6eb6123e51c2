/*
 * Shows a list of breaking-news articles for the service whose unique key is "sport_ultimora",
 * loaded in two stages. First an XLink request for the service returns a list of KPMContent. Then
 * an ArticleMap request is built from that list. If the launching intent already carries a
 * KPMContent list, the first stage is skipped. Both stages use the uncached spice manager through
 * addListenerIfPending, so a request already running under the same key is joined, and only
 * onRequestNotFound starts a new one. When the container config arrives, the service is resolved,
 * the left title is taken from the previous service and section tracking fires once.
 */
package it.milato.repubblica.it.android.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.activities.FirstLevelResolvers.BaseDataRetriever;
import it.milato.repubblica.it.android.core.AnswersUtils;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.KruxUtils;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.core.WebTrekkUtils;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.krux.KruxManager;
import it.milato.repubblica.it.android.models.krux.model.KruxResponse;
import it.milato.repubblica.it.android.models.xlink.KPMContent;
import it.milato.repubblica.it.android.models.xlink.XLinkResponse;
import it.milato.repubblica.it.android.parsers.Parse;
import it.milato.repubblica.it.android.spice.requests.ArticleMapUltimoraRequest;
import it.milato.repubblica.it.android.spice.requests.XLinkRequest;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UltimoraListActivity extends RepubblicaBaseDrawerActivity {

  /**
   * Starts true and is cleared by trackSectionOpenTask after the first run, so later calls track
   * nothing.
   */
  protected boolean trackSectionOpen = true;
  //                                                                                            Code
  // =====================================================================================================

  public static final String INTENT_EXTRA_KPMCONTENT_LIST_KEY = "UltimoraListActivity.ultimoraList";
  /**
   * The KPMContent list extra must be a Serializable ArrayList, because onCreate casts it to that
   * type, while the previous-service extra is a plain string.
   */
  public static final String INTENT_EXTRA_PREVIOUS_SERVICE_KEY = "UltimoraListActivity.previousServiceKey";

  // Misc.
  // -----------------------------------------------------------------------------------------------
  private final Activity activity = this;


  // Models
  // -----------------------------------------------------------------------------------------------
  @Nullable
  private Service mUltimoraService;
  /**
   * A null or empty value means the XLink stage must still run; XLinkRequestListener replaces it
   * with the response's list.
   */
  @Nullable
  private List<KPMContent> mUltimoraKpmList;
  /**
   * Used only to look up the previous service, whose section is shown on the left of the action
   * bar.
   */
  @Nullable
  private String mPreviousServiceUniqueKey;


  /**
   * Runs once the container config is available; resolves the service before tracking, because
   * trackSectionOpenTask reads it through getService.
   */
  @Override protected void onContainerRequestComplete() {
    mUltimoraService = Functions.getServiceByUniqueKey(mContainer, "sport_ultimora");
    if(mPreviousServiceUniqueKey != null) {
      Service previousService = Functions.getServiceByUniqueKey(mContainer, mPreviousServiceUniqueKey);
      if(null != previousService) {
        setCustomActionBarTitoloCentraleSezioniLeft(previousService.section);
      }
    }

    // Track as soon as I have a service
    trackSectionOpenTask();
  }

  /**
   * Resolves the service lazily from the container and caches it in mUltimoraService; before any
   * container exists, it falls back to the base class's service.
   */
  @Override protected Service getService() {
    Service service;
    if(null != mContainer) {
      if(null == mUltimoraService) {
        mUltimoraService = Functions.getServiceByUniqueKey(mContainer, "sport_ultimora");
      }
      service = mUltimoraService;
    }
    else {
      service = super.getService();
    }
    return service;
  }

  /**
   * With a non-empty referrer URL, tracking waits for the asynchronous KruxManager callback.
   * There, a non-empty section-for-source uses Krux paths with WEBCOMPATIBLE scope, and otherwise
   * the service tracking id is used with APPSPECIFIC scope. A null response tracks nothing.
   * Without a referrer, the tracking id path runs at once.
   */
  public void trackSectionOpenTask() {
    if(trackSectionOpen){
      WebTrekkUtils.Source wtSource = WebTrekkUtils.Source.DIGITALE;
      if(!TextUtils.isEmpty(getService().getReferrerUrl())) {
        KruxManager kruxManager = new KruxManager(this, RepubblicaApplication.getInstance().getContainer().KruxConfig);
        kruxManager.setListener(new KruxManager.KruxListener() {
          @Override
          public void onPathReceived(KruxResponse kruxResponse) {
            if(kruxResponse != null) {
              if(!TextUtils.isEmpty(kruxResponse.getSectionForSource())){
                mRepubblicaAnalyticsSection = kruxResponse.getSectionForSource();
                BaseDataRetriever.wtTrackSectionOpen(activity, wtSource, kruxResponse.getSectionTrackingPath(),"");
                KruxUtils.trackEvent(KruxUtils.Scope.WEBCOMPATIBLE, kruxResponse.getSectionRawPath(), "homepage_sezione");
                AnswersUtils.logListContentView(getService().section, "homepage_sezione", kruxResponse.getSectionRawPath());
              } else  {
                mRepubblicaAnalyticsSection = getService().getTrackingId();
                BaseDataRetriever.wtTrackSectionOpen(activity, wtSource, getService().getTrackingId(),"");
                KruxUtils.trackEvent(KruxUtils.Scope.APPSPECIFIC, mRepubblicaAnalyticsSection, "homepage_sezione");
                AnswersUtils.logListContentView(getService().section, "homepage_sezione", mRepubblicaAnalyticsSection);
              }
            }
          }
        });
        if(TextUtils.isEmpty(getService().getReferrerUrl())) {
          Toast.makeText(UltimoraListActivity.this, "Empty referrer url for " + getService().section, Toast.LENGTH_LONG).show();
        }
        kruxManager.getKruxUrl(getService().getReferrerUrl());
      } else  {
        mRepubblicaAnalyticsSection = getService().getTrackingId();
        BaseDataRetriever.wtTrackSectionOpen(activity, wtSource, getService().getTrackingId(),"");
        KruxUtils.trackEvent(KruxUtils.Scope.APPSPECIFIC, mRepubblicaAnalyticsSection, "homepage_sezione");
        AnswersUtils.logListContentView(getService().section, "homepage_sezione", mRepubblicaAnalyticsSection);
      }
      // Cleared right after the Krux lookup is started, not when its callback arrives.
      trackSectionOpen = false;
    }
  }

  /**
   * Does nothing until the service is resolved, and otherwise picks the stage from whether a
   * KPMContent list is already held.
   */
  @Override protected void enqueArticlesRequests() {
    if(null != mUltimoraService) {
      if(null == mUltimoraKpmList || mUltimoraKpmList.isEmpty()) {
        enqueXLinkRequest(mUltimoraService);
      } else {
        enqueArticleMapUltimoraRequest();
      }
    }
  }

  protected void enqueXLinkRequest(@NotNull Service service) {
    RetrofitUrl url = Functions.fromServiceToRetrofitUrl(service);
    if(null != url) {
      // The cache key is a hash of the URL, so a second enqueue for the same service joins the
      // running request rather than starting a new one.
      mSpiceManagerUncached.addListenerIfPending(XLinkResponse.class, Functions.generateUrlHashCode(url), new XLinkRequestListener(url));
    }
  }

  protected void enqueArticleMapUltimoraRequest() {
    if(null != mUltimoraService && null != mUltimoraKpmList && !mUltimoraKpmList.isEmpty()) {
      // The fixed key is shared by every instance, so a pending ultimora request is joined even if
      // it was built from another list; this listener's list is used only when nothing is pending.
      mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, "model.articleMap.ultimora", new ArticleMapUltimoraRequestListener(mUltimoraService, mUltimoraKpmList));
    }
    else {
      // Reached when the XLink response had an empty or null list, or the service was not yet
      // resolved; no request is made.
      Log.e("One of the input was null, cannot proceed.");
    }
  }

  //                                                                                              Android
  // =====================================================================================================

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setCustomActionBarBackButton();
    setTempTitle();
    Intent intent = getIntent();
    // Null when the extra is absent, which makes enqueArticlesRequests start with the XLink stage.
    mUltimoraKpmList = (ArrayList<KPMContent>) intent.getSerializableExtra(INTENT_EXTRA_KPMCONTENT_LIST_KEY);
    mPreviousServiceUniqueKey = intent.getStringExtra(INTENT_EXTRA_PREVIOUS_SERVICE_KEY);
  }

  /**
   * Temporary title since we have no config yet.
   */
  public void setTempTitle() {
    // At this point the service is usually still unresolved, so the title is changed only if both
    // it and the action bar exist.
    ActionBar ab = getActionBar();
    if(null != ab && null != mUltimoraService) {
      ab.setTitle(mUltimoraService.section);
    }
  }

  /**
   * The articles in the order they appear in the View.
   */
  @Override @NotNull protected List<Homepage> getArticleOrder() {
    return Constants.ORDER_FOR_ULTIMORA_LIST_ACTIVITY;
  }


  //                                                                                              Listeners
  // =====================================================================================================

  /**
   * First endpoint to reach is the XLink.
   */
  public class XLinkRequestListener implements PendingRequestListener<XLinkResponse> {
    /**
     * The URL is kept so that onRequestNotFound can build the request under the same hash key.
     */
    @NotNull
    private final RetrofitUrl mUrl;

    public XLinkRequestListener(@NotNull RetrofitUrl url) {
      mUrl = url;
    }

    /**
     * Loading is hidden here, as in the article map failure handler below.
     */
    @Override public void onRequestFailure(SpiceException spiceException) {
      // Failure ends the chain, so the loading indicator must be hidden here or it would stay on
      // screen.
      hideLoading();
      Log.e(this, "Request Error.", spiceException);
    }

    @Override public void onRequestSuccess(@Nullable XLinkResponse xLinkResponse) {
      if(null != xLinkResponse) {
        // Storing the list lets a later enqueArticlesRequests call go straight to the article map
        // stage.
        mUltimoraKpmList = xLinkResponse.getKpmList();
        enqueArticleMapUltimoraRequest();
      }
      else {
        Log.e(this, "The request returned a null object");
        hideLoading();
      }
    }

    @Override public void onRequestNotFound() {
      XLinkRequest request = new XLinkRequest(mUrl);
      // Passes this listener, so the result comes back through onRequestSuccess; later joins find
      // it under the same hash key.
      mSpiceManagerUncached.execute(request, Functions.generateUrlHashCode(mUrl), -1L, this);
    }
  }

  /**
   * Second endpoint to reach is articles Map for the content, more detailed.
   */
  public class ArticleMapUltimoraRequestListener implements PendingRequestListener<ArticleMap> {
    /**
     * Captured at construction so that the request built in onRequestNotFound uses the same inputs
     * as the enqueue call.
     */
    @NotNull
    private final Service mUltimoraService;
    @NotNull
    private final List<KPMContent> mUltimoraKpmList;

    public ArticleMapUltimoraRequestListener(@NotNull Service ultimoraService, @NotNull List<KPMContent> ultimoraKpmList) {
      mUltimoraService = ultimoraService;
      mUltimoraKpmList = ultimoraKpmList;
    }

    @Override public void onRequestFailure(SpiceException spiceException) {
      hideLoading();
      Log.e(this, "Request Error.", spiceException);
    }

    @Override public void onRequestSuccess(@Nullable ArticleMap articleMap) {
      if(null != articleMap) {

        // The day header map built from the service is added before the fetched articles, so it
        // appears first in the list; setArticlesAreReady follows only after both maps are added.
        addArticlesAndLoadList(Parse.createUltimoraDayArticleMap(mUltimoraService));
        addArticlesAndLoadList(articleMap.map);
        setArticlesAreReady();
      }
      else {
        Log.e(this, "The request returned a null object");
        hideLoading();
      }
    }

    @Override public void onRequestNotFound() {
      // Built from the captured service and list, and executed under the same fixed key that
      // enqueArticleMapUltimoraRequest listens on.
      ArticleMapUltimoraRequest request = new ArticleMapUltimoraRequest(mUltimoraService, mUltimoraKpmList, Integer.MAX_VALUE, false);
      mSpiceManagerUncached.execute(request, "model.articleMap.ultimora", -1L, this);
    }
  }
}
