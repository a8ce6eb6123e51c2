/*
 * Shows a list of live sports matches for a chosen day, built in two stages for each match state.
 * Once the container resolves the in-progress, scheduled and finished services, each one's results
 * are fetched. Non-empty result lists are kept in mRisultatiMap and turned into an article map for
 * the selected date, which is added to the list shown by DiretteListFragment. The selected date
 * comes from the launching intent, or else from private preferences on resume, and is saved again
 * on pause. A date picked through the event bus rebuilds the article maps from the stored results
 * without fetching them again.
 */
package it.milato.repubblica.it.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.squareup.otto.Subscribe;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.activities.FirstLevelResolvers.BaseDataRetriever;
import it.milato.repubblica.it.android.core.AnswersUtils;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.KruxUtils;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.core.WebTrekkUtils;
import it.milato.repubblica.it.android.events.DateChosenEvent;
import it.milato.repubblica.it.android.fragments.DiretteListFragment;
import it.milato.repubblica.it.android.fragments.HomeFragment;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.ArticleBuilder;
import it.milato.repubblica.it.android.models.display.ArticleList;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.display.LayoutType;
import it.milato.repubblica.it.android.models.krux.KruxManager;
import it.milato.repubblica.it.android.models.krux.model.KruxResponse;
import it.milato.repubblica.it.android.models.sport.Risultato;
import it.milato.repubblica.it.android.models.sport.RisultatoResponse;
import it.milato.repubblica.it.android.models.sport.Squadra;
import it.milato.repubblica.it.android.spice.requests.ArticleMapRisultatiRequest;
import it.milato.repubblica.it.android.spice.requests.RisultatiRequest;
import it.milato.repubblica.it.android.utilities.Constants;
import it.zenvolio.library.providers.SynBusProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DiretteListActivity extends RepubblicaBaseDrawerActivity {

    //region Constants
    private static final String DIRETTELIST_PREFS = "DiretteListActivity.prefs";
    /**
     * Key under which the selected day is stored as epoch milliseconds in the DIRETTELIST_PREFS
     * file.
     */
    private static final String DIRETTELIST_SELECTED_DATE_PREF = "DiretteListActivity.prefs.selectedDate";

    /**
     * Intent extra holding a serializable list of Squadra, which is handed to every article-map
     * request; a missing extra becomes an empty list.
     */
    public static final String INTENT_EXTRA_SQUADRA_LIST_KEY = "DiretteListActivity.squadraList";
    /**
     * Intent extra with the selected day in epoch milliseconds; when it is absent, the date is
     * filled from the saved preference in onResume.
     */
    public static final String INTENT_EXTRA_SQUADRA_SELECTED_DATE = "DiretteListActivity.selectedDate";
    //endregion

    //region Instance Variables
    @NotNull private List<Squadra> mSquadraList;
    /**
     * Set in onContainerRequestComplete; results are requested only when all three services are
     * non-null.
     */
    @Nullable private Service mInCorsoService;
    @Nullable private Service mProgrammateService;
    @Nullable private Service mConcluseService;
    @Nullable private Calendar mSelectedDate;
    /**
     * Non-empty results for each service, filled as each results request succeeds and reused
     * whenever a new date is chosen; a service whose results filter down to nothing gets no entry.
     */
    private Map<Service, List<Risultato>> mRisultatiMap;

    /**
     * Makes trackSectionOpenTask run once per activity instance; it is cleared as soon as tracking
     * starts, before any asynchronous Krux answer arrives.
     */
    protected boolean trackSectionOpen = true;

    /**
     * Lets the anonymous Krux listener pass this activity to the tracking call.
     */
    private final Activity activity = this;
    //endregion

    //region BaseContainerActivity
    @Override
    protected void onContainerRequestComplete() {
        // Resolves the three services for each match state from the loaded container; any of them
        // may come back null.
        mInCorsoService = Functions.getServiceByUniqueKey(mContainer, "sport_dirette_in_corso");
        mProgrammateService = Functions.getServiceByUniqueKey(mContainer, "sport_dirette_programmate");
        mConcluseService = Functions.getServiceByUniqueKey(mContainer, "sport_dirette_concluse");

        if (mInCorsoService != null) {
            // The title uses the in-progress service's section; without that service the title is
            // left as it was.
            setCustomActionBarTitoloCentraleSezioniLeft(mInCorsoService.section);
        }
    }
    //endregion

    //region FonteDatiParallelaActivity
    public void trackSectionOpenTask() {
        // Runs only once, and only when getService resolves either the sport_dirette_all service
        // or the base class service.
        if (trackSectionOpen && getService() != null) {
            WebTrekkUtils.Source source = WebTrekkUtils.Source.DIGITALE;
            //noinspection ConstantConditions
            if (!TextUtils.isEmpty(getService().getReferrerUrl())) {
                // With a referrer url, the tracking path is requested from Krux and all tracking
                // waits for its callback; a null response tracks nothing.
                KruxManager kruxManager = new KruxManager(this, RepubblicaApplication.getInstance().getContainer().KruxConfig);
                kruxManager.setListener(new KruxManager.KruxListener() {
                    @Override
                    public void onPathReceived(@Nullable KruxResponse response) {
                        if (response != null) {
                            // A non-empty section path from Krux is tracked with the
                            // web-compatible scope; otherwise the service's tracking id is used
                            // with the app-specific scope, as in the branch without a referrer.
                            if (!TextUtils.isEmpty(response.getSectionTrackingPath())) {
                                mRepubblicaAnalyticsSection = response.getSectionForSource();
                                BaseDataRetriever.wtTrackSectionOpen(activity, source, response.getSectionTrackingPath(), "");
                                KruxUtils.trackEvent(KruxUtils.Scope.WEBCOMPATIBLE, response.getSectionRawPath(), "dettaglio_tabelle");
                                AnswersUtils.logListContentView(getService().section, "dettaglio_tabelle", response.getSectionRawPath());
                            } else {
                                mRepubblicaAnalyticsSender = getService().getTrackingId();
                                BaseDataRetriever.wtTrackSectionOpen(activity, source, getService().getTrackingId(), "");
                                KruxUtils.trackEvent(KruxUtils.Scope.APPSPECIFIC, mRepubblicaAnalyticsSender, "dettaglio_tabelle");
                                AnswersUtils.logListContentView(getService().section, "dettaglio_tabelle", mRepubblicaAnalyticsSender);
                            }
                        }
                    }
                });

                //noinspection ConstantConditions
                if (TextUtils.isEmpty(getService().getReferrerUrl())) {
                    Toast.makeText(this, "Empty referrer url for " + getService().section, Toast.LENGTH_LONG).show();
                }
                kruxManager.getKruxUrl(getService().getReferrerUrl());
            } else {
                // Without a referrer url, tracking happens at once with the service's own tracking
                // id.
                mRepubblicaAnalyticsSender = getService().getTrackingId();
                BaseDataRetriever.wtTrackSectionOpen(activity, source, getService().getTrackingId(), "");
                KruxUtils.trackEvent(KruxUtils.Scope.APPSPECIFIC, mRepubblicaAnalyticsSender, "dettaglio_tabelle");
                AnswersUtils.logListContentView(getService().section, "dettaglio_tabelle", mRepubblicaAnalyticsSender);
            }
            trackSectionOpen = false;
        }
    }
    //endregion

    //region RepubblicaContainerRequiringActivity
    @Override
    protected Service getService() {
        // Loads the container from the application when none is set yet, so the service can be
        // looked up even if onContainerRequestComplete has not run yet.
        if (mContainer == null) {
            mContainer = RepubblicaApplication.getInstance().getContainer();
        }

        Service service;
        if (mContainer != null) {
            mContainer = RepubblicaApplication.getInstance().getContainer();
            service = Functions.getServiceByUniqueKey(mContainer, "sport_dirette_all");
        } else {
            // Falls back to the base class lookup when the application has no container either.
            service = super.getService();
        }
        return service;
    }

    @Override
    protected void enqueArticlesRequests() {
        // All three services are needed; if any one is missing, no results request is made for any
        // of them.
        if (mInCorsoService != null && mProgrammateService != null && mConcluseService != null) {
            enqueDirettaRequest(mInCorsoService);
            enqueDirettaRequest(mProgrammateService);
            enqueDirettaRequest(mConcluseService);
        }
    }
    //endregion

    protected void enqueDirettaRequest(@NotNull Service service) {
        // A service without a usable url is skipped without any message.
        RetrofitUrl url = Functions.fromServiceToRetrofitUrl(service);
        if (url != null) {
            // The cache key combines url, parameters and selected date, so a pending request for
            // the same day is joined rather than duplicated; if none is pending, the listener's
            // onRequestNotFound starts one under the same key.
            Map<String, String> mapParameters = Functions.getUrlMapByKey(service);

            //Before doing the request, check if there are pending ones
            mSpiceManagerUncached.addListenerIfPending(RisultatoResponse.class, Functions.generateUrlHashCode(url, mapParameters, mSelectedDate), new DirettaRequestListener(service, url, mapParameters, mSelectedDate));
        }
    }

    /**
     * Keyed only by the service's hash code, so a pending article-map request for the same service
     * is joined whatever date it was built with.
     */
    protected void enqueArticleMapRisultatoRequest(@NotNull Service service, @NotNull List<Risultato> risultatoList, @Nullable Calendar selectedDate) {
        //Before doing the request, check if there are pending ones
        mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, service.hashCode(), new ArticleMapDiretteRequestListener(service, risultatoList, mSquadraList, selectedDate));
    }

    /**
     * Builds one article map for each service that had results, using the stored results, so
     * choosing a date makes no new results requests.
     */
    protected void enqueArticleMapDiretteWithFilterRequest(@NotNull Map<Service, List<Risultato>> risultatiMap, @NotNull Calendar selectedDate) {
        if (!risultatiMap.isEmpty()) {
            for (Map.Entry<Service, List<Risultato>> entry : risultatiMap.entrySet()) {
                enqueArticleMapRisultatoRequest(entry.getKey(), entry.getValue(), selectedDate);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRisultatiMap = new HashMap<>();

        Intent intent = getIntent();
        // A missing extra becomes an empty list, so the listeners can take it without null checks.
        mSquadraList = (ArrayList<Squadra>)intent.getSerializableExtra(INTENT_EXTRA_SQUADRA_LIST_KEY);
        if (mSquadraList == null) {
            mSquadraList = Collections.emptyList();
        }
        // Long.MIN_VALUE marks that no date was passed. For example, an intent without the extra
        // leaves mSelectedDate null, and onResume then loads the stored day, or today if nothing
        // was stored.
        long selectedDateLong = intent.getLongExtra(INTENT_EXTRA_SQUADRA_SELECTED_DATE, Long.MIN_VALUE);
        if (selectedDateLong != Long.MIN_VALUE)
        {
            mSelectedDate = new GregorianCalendar();
            mSelectedDate.setTimeInMillis(selectedDateLong);
        }

        // Tracking starts here, before the container callback, because getService can load the
        // container on its own.
        trackSectionOpenTask();
    }

    /**
     * Stores the day in a private preferences file; apply writes asynchronously, so onPause does
     * not wait for the disk.
     */
    public void saveSelectedDate(@NotNull Context context, @NotNull Calendar date) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DIRETTELIST_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(DIRETTELIST_SELECTED_DATE_PREF, date.getTimeInMillis());
        editor.apply();
    }

    public Calendar getSelectedDate(@NotNull Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DIRETTELIST_PREFS, Context.MODE_PRIVATE);
        Calendar cal = new GregorianCalendar();
        // With nothing stored, the default is the current time, so the first visit shows today.
        cal.setTimeInMillis(sharedPreferences.getLong(DIRETTELIST_SELECTED_DATE_PREF, Calendar.getInstance().getTimeInMillis()));
        return cal;
    }

    @Subscribe
    public void dateChosen(DateChosenEvent event) {
        // Subscribed through the Otto bus, which is registered only between onResume and onPause,
        // so a date chosen while paused is not received.
        mSelectedDate = event.calendar;
        mSelectedDate.getTime();
        enqueArticleMapDiretteWithFilterRequest(mRisultatiMap, mSelectedDate);
    }

    @NotNull
    @Override
    protected List<Homepage> getArticleOrder() {
        return Constants.ORDER_FOR_DIRETTE_LIST_ACTIVITY;
    }

    @Override
    protected HomeFragment getHomeFragment(@Nullable RepubblicaContext.Where repubblicaWhere, @NotNull ArticleList pArticleList) {
        // Passes the current selected date, which may still be null here.
        return DiretteListFragment.newInstance(repubblicaWhere, pArticleList, mSelectedDate);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mSelectedDate == null) {
            // Keeps a date already set from the intent or the bus and only fills in an empty one.
            mSelectedDate = getSelectedDate(this);
        }

        SynBusProvider.getBus().register(this);
    }

    @Override
    public void onPause() {
        // Unregistering stops date events once the activity leaves the foreground; saving the date
        // lets a later launch without the extra reopen the same day.
        SynBusProvider.getBus().unregister(this);

        if (mSelectedDate != null) {
            saveSelectedDate(this, mSelectedDate);
        }

        super.onPause();
    }

    @Override
    protected List<Article> getArticlesListIfEmpty() {
        // A single placeholder article with the empty-list layout, returned in place of an empty
        // list.
        List<Article> articleList = new ArrayList<>();
        ArticleBuilder articleBuilder = new ArticleBuilder();
        articleBuilder.layout(LayoutType.emptyDiretteList);
        articleList.add(articleBuilder.createArticle());
        return articleList;
    }

    /**
     * Turns one service's results into displayable articles for one date; it keeps the squadra
     * list and date it was created with, not the activity's current ones.
     */
    public class ArticleMapDiretteRequestListener implements PendingRequestListener<ArticleMap> {
        @NotNull private final Service mDirettaService;
        @NotNull private final List<Risultato> mRisultatoList;
        @NotNull private final List<Squadra> mSquadraList;
        @Nullable private final Calendar mSelectedDate;

        public ArticleMapDiretteRequestListener(@NotNull Service direttaService,
                                                @NotNull List<Risultato> risultatoList,
                                                @NotNull List<Squadra> squadraList,
                                                @Nullable  Calendar selectedDate) {
            mDirettaService = direttaService;
            mRisultatoList = risultatoList;
            mSquadraList = squadraList;
            mSelectedDate = selectedDate;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
            // Only hides the loading indicator; the articles are not marked ready.
            hideLoading();
        }

        @Override
        public void onRequestSuccess(@Nullable ArticleMap articleMap) {
            if (articleMap != null) {
                // Articles are added before they are marked ready, as one step for each service.
                // The service's list is stored first even when the day leaves it empty, which
                // addArticlesAndLoadList would skip, so no game of the previous day stays shown.
                mSectionArticleListMap.putAll(articleMap.map);
                addArticlesAndLoadList(articleMap.map);
                setArticlesAreReady();
            } else {
                Log.e(this, "The request returned a null object");
                hideLoading();
            }
        }

        @Override
        public void onRequestNotFound() {
            // Builds the request from the stored results with header and list layouts for results,
            // for the date this listener was created with.
            ArticleMapRisultatiRequest request = new ArticleMapRisultatiRequest(
                    mDirettaService, null, mRisultatoList, mSquadraList, Homepage.fromServiceKey(mDirettaService.uniqueKey),
                    LayoutType.headerRisultatiList, LayoutType.risultatiList, Integer.MAX_VALUE, false, false, mSelectedDate
            );

            // Runs under the same service-hash key that was checked for pending work, with this
            // same listener receiving the result.
            mSpiceManagerUncached.execute(request, mDirettaService.hashCode(), -1L, this);
        }
    }

    /**
     * Receives one service's results; only a filtered, non-empty list leads on to the article-map
     * stage.
     */
    public class DirettaRequestListener implements PendingRequestListener<RisultatoResponse> {
        @NotNull private final Service mDirettaService;
        @NotNull private final RetrofitUrl mUrl;
        @NotNull private final Map<String, String> mParams;
        @Nullable private final Calendar mSelectedDate;

        public DirettaRequestListener(@NotNull Service diretteService,
                                      @NotNull RetrofitUrl url,
                                      @NotNull Map<String, String> params,
                                      @Nullable Calendar selectedDate) {
            mDirettaService = diretteService;
            mUrl = url;
            mParams = params;
            mSelectedDate = selectedDate;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request Error.", spiceException);
            hideLoading();
        }

        @Override
        public void onRequestSuccess(@Nullable RisultatoResponse response) {
            if (response != null) {
                // Empty entries are filtered out first; when nothing remains, the service stays
                // out of mRisultatiMap and no article map is requested.
                List<Risultato> risultatoList = Functions.filterEmpty(response.getRisultatoList());
                if (!risultatoList.isEmpty()) {
                    mRisultatiMap.put(mDirettaService, risultatoList);
                    enqueArticleMapRisultatoRequest(mDirettaService, risultatoList, mSelectedDate);
                }
            } else {
                Log.e(this, "The request returned a null object");
                hideLoading();
            }
        }

        @Override
        public void onRequestNotFound() {
            RisultatiRequest request = new RisultatiRequest(mUrl, mParams);
            // Repeats the cache key built in enqueDirettaRequest, including the date captured
            // then, so later lookups for that day find this request.
            mSpiceManagerUncached.execute(request, Functions.generateUrlHashCode(mUrl, mParams, mSelectedDate), -1L, this);
        }
    }
}
