/*
 * Loads a sports championship's match list in chained network steps, shows it in a list fragment,
 * and reports the section view to analytics. When the container is ready, three services are
 * looked up by key and the championship is read from config. Each load first asks for the current
 * matchday, then requests that matchday's results, then turns the non-empty results into an
 * article map for the list. The activity's generation counter and sync countdown are shared with
 * the listeners, so stale replies are dropped and step two waits for step one. A championship
 * change from the event bus, received while resumed, triggers tracking and a fresh load.
 */
package it.milato.repubblica.it.android.activities;

import android.app.Activity;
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
import it.milato.repubblica.it.android.fragments.CalendariListFragment;
import it.milato.repubblica.it.android.fragments.HomeFragment;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.ArticleList;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.display.LayoutType;
import it.milato.repubblica.it.android.models.krux.KruxManager;
import it.milato.repubblica.it.android.models.krux.model.KruxResponse;
import it.milato.repubblica.it.android.models.sport.Championship;
import it.milato.repubblica.it.android.models.sport.Risultato;
import it.milato.repubblica.it.android.models.sport.RisultatoResponse;
import it.milato.repubblica.it.android.spice.requests.ArticleMapRisultatiRequest;
import it.milato.repubblica.it.android.spice.requests.RisultatiRequest;
import it.milato.repubblica.it.android.utilities.Constants;
import it.zenvolio.library.providers.SynBusProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CalendariListActivity extends RepubblicaBaseDrawerActivity
{
	/**
	 * Starts true so the first tracking call reports; trackSectionOpenTask clears it and
	 * enqueStepTwoRequests sets it again, so each completed first step allows one more report.
	 */
	protected boolean       trackSectionOpen  = true;
    /**
     * Kept because inside the anonymous Krux listener this refers to the listener, while wtTrack
     * is given the activity.
     */
    private final    Activity              activity   = this;

    @Nullable
	private Service mCalendariService;
	@Nullable
	private Service mGiornataService;
	@Nullable
	private Service mLoghiService;

	@Nullable
	private String       mGiornataCorrente;
	/**
	 * Count of step-one replies still awaited; step two runs only when it reaches zero.
	 */
	private int          mSyncRequestsCount;
	/**
	 * Bumped on every new load; the two result listeners copy it when created and ignore replies
	 * once it differs, so results of a superseded championship do not overwrite the current one.
	 */
	private int          mLoadGeneration;
	/**
	 * One, because step one sends a single request: its success takes the count from 1 to 0 and
	 * lets step two start.
	 */
	private static final int SYNC_COUNTDOWN_INIT = 1;

	/**
	 * Set when the container loads and replaced on each championship event; its name() fills the
	 * $cmp placeholder of both request URLs.
	 */
	@NotNull
	private Championship mChampionshipToDisplay;

	@Override
	protected void onContainerRequestComplete()
	{
		// The matchday and calendar steps check their service for null and send nothing without
		// it; the logos service may stay null and is passed on as it is.
		mCalendariService = Functions.getServiceByUniqueKey(mContainer, "sport_calendari");
		mLoghiService = Functions.getServiceByUniqueKey(mContainer, "sport_loghi_squadre");
		mGiornataService = Functions.getServiceByUniqueKey(mContainer, "sport_giornata_corrente");
		
		if (mCalendariService != null)
		{
			setCustomActionBarTitoloCentraleSezioniLeft(mCalendariService.section);
		}

		mChampionshipToDisplay = Championship.fromString(mContainer.config.championshipInVaschettaSport);
	}

    @Override
    protected void enqueArticlesRequests()
    {
        enqueStepOneRequests();
    }

    @Override
	protected Service getService()
	{
        // The container may not be loaded yet when tracking calls this, so it is fetched from the
        // application on demand; if it is still null the base service is returned instead of
        // sport_risultati.
        if(mContainer == null)
            mContainer =  RepubblicaApplication.getInstance().getContainer();

		if(mContainer != null)
			return Functions.getServiceByUniqueKey(mContainer, "sport_risultati");
        else return super.getService();
	}

	protected void enqueStepOneRequests()
	{
		// Resetting the countdown, bumping the generation and defaulting the matchday to "1"
		// before sending makes a new load start clean even while an older one is still running.
		mSyncRequestsCount = SYNC_COUNTDOWN_INIT;
		++mLoadGeneration;
		mGiornataCorrente = "1";
		enqueGiornataCorrenteRequest();
	}
	
	protected void enqueStepTwoRequests()
	{
		// Guards against running before every step-one reply is in; with the countdown starting at
		// 1 this happens after the single matchday success.
		if (mSyncRequestsCount == 0)
		{
            enqueDirettaRequest();
            trackSectionOpen = true;
		}
	}
	
	protected void enqueGiornataCorrenteRequest()
	{
		if(mGiornataService != null)
		{
			RetrofitUrl url = Functions.fromServiceToRetrofitUrl(mGiornataService);

			Map<String, String> placeholders = new HashMap<>();
			// The placeholders are resolved against the service's parameter template; the url and
			// params then give the hash that identifies the request, so a pending identical
			// request is joined instead of sent twice.
			placeholders.put("$cmp", mChampionshipToDisplay.name());
			Map<String, String> params = Functions.getUrlMapReplacingStrings(mGiornataService, placeholders);
	
			if (url != null)
				mSpiceManagerUncached.addListenerIfPending(RisultatoResponse.class, Functions.generateUrlHashCode(url, params), new GiornataCorrenteRequestListener(url, params));
		}
	}
	
	protected void enqueDirettaRequest()
	{
		if(mCalendariService != null)
		{
			RetrofitUrl url = Functions.fromServiceToRetrofitUrl(mCalendariService);

			if (url != null)
			{
				Map<String, String> placeholders = new HashMap<>();
				placeholders.put("$cmp", mChampionshipToDisplay.name());
				placeholders.put("$giornata", mGiornataCorrente);
				Map<String, String> params = Functions.getUrlMapReplacingStrings(mCalendariService, placeholders);
	
				// The service is passed on so the article-map step can build and key its request
				// from it.
				mSpiceManagerUncached.addListenerIfPending(RisultatoResponse.class, Functions.generateUrlHashCode(url, params), new DirettaRequestListener(mCalendariService, url, params));
			}
		}
	}
	
	protected void enqueArticleMapRisultatoRequest(@NotNull Service service, @NotNull List<Risultato> risultatoList)
	{
		// The request key combines the service's hashCode with the result list, the same key used
		// when executing in onRequestNotFound.
		ArticleMapRisultatiRequestListener listener = new ArticleMapRisultatiRequestListener(service, mLoghiService, risultatoList);
		mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, listener.mCacheKey, listener);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@NotNull
	@Override
	protected List<Homepage> getArticleOrder()
	{
		return Constants.ORDER_FOR_CALEDARI_LIST_ACTIVITY;
	}

	@Override
	protected HomeFragment getHomeFragment(RepubblicaContext.Where repubblicaWhere, ArticleList pArticleList)
	{
	    // The fragment receives the championship being shown when it is created.
	    return CalendariListFragment.newInstance(repubblicaWhere, pArticleList, mChampionshipToDisplay);
	}


    //region Request Listeners
    public class GiornataCorrenteRequestListener implements PendingRequestListener<RisultatoResponse>
	{
		@NotNull
		private final RetrofitUrl          mUrl;
		@NotNull
		private final Map<String, String> mParams;
		/**
		 * The field initializer reads the outer counter at construction, so it records the load
		 * that sent this request.
		 */
		private final int                 mGeneration = mLoadGeneration;

		public GiornataCorrenteRequestListener(@NotNull RetrofitUrl url, @NotNull Map<String, String> params)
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
		public void onRequestSuccess(@Nullable RisultatoResponse risultatoResponse)
		{
			if (mGeneration != mLoadGeneration)
				return;
			if(risultatoResponse != null)
			{
				// The first result's matchday becomes the current one; an empty list keeps the "1"
				// set in step one.
				if (!risultatoResponse.getRisultatoList().isEmpty())
					mGiornataCorrente = risultatoResponse.getRisultatoList().get(0).getGiornata();
				
				// Only a non-null success advances the countdown; a null response is logged and
				// the chain stops there.
				--mSyncRequestsCount;
				enqueStepTwoRequests();
			}
			else
			{
				Log.e(this, "The request returned a null object");				
			}
		}

		@Override
		public void onRequestNotFound()
		{
			RisultatiRequest request = new RisultatiRequest(mUrl, mParams, null);
			// Runs when no identical request is pending, under the same url hash key the lookup
			// used, with -1L passed as the cache expiry duration.
			mSpiceManagerUncached.execute(request, Functions.generateUrlHashCode(mUrl, mParams), -1L, this);
		}
	}
	
	public class DirettaRequestListener implements PendingRequestListener<RisultatoResponse> {
		@NotNull
		private final Service              mService;
		@NotNull
		private final RetrofitUrl          mUrl;
		@NotNull
		private final Map<String, String> mParams;
		private final int                 mGeneration = mLoadGeneration;
		
		public DirettaRequestListener(@NotNull Service service, @NotNull RetrofitUrl url, @NotNull Map<String, String> params)
		{
			mService = service;
			mUrl = url;
			mParams = params;
		}


		@Override
		public void onRequestFailure(SpiceException spiceException)
		{
			Log.e(this, "Request Error.", spiceException);
		}

		@Override
		public void onRequestSuccess(@Nullable RisultatoResponse risultatoResponse)
		{
			if (mGeneration != mLoadGeneration)
				return;
			if(risultatoResponse != null)
			{
				// Empty entries are filtered out first; if nothing remains no article map is
				// requested and the list is not updated.
				List<Risultato> risultatoList = Functions.filterEmpty(risultatoResponse.getRisultatoList());

				if (!risultatoList.isEmpty())
				{
					enqueArticleMapRisultatoRequest(mService, risultatoList);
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
			RisultatiRequest request = new RisultatiRequest(mUrl, mParams);
			mSpiceManagerUncached.execute(request, Functions.generateUrlHashCode(mUrl, mParams), -1L, this);
		}
	}

	public class ArticleMapRisultatiRequestListener implements PendingRequestListener<ArticleMap>
	{
		@NotNull
		private final Service mDirettaService;
		@Nullable
		private final Service mLoghiService;
		@NotNull
		private final List<Risultato>   mRisultatoList;
		private final int               mCacheKey;

		public ArticleMapRisultatiRequestListener(@NotNull Service direttaService, @Nullable Service loghiService, @NotNull List<Risultato> risultatoList)
		{
			mDirettaService = direttaService;
			mLoghiService = loghiService;
			mRisultatoList = risultatoList;
			// Combines both hashes like a typical hashCode: a service hash of 10 and a list hash
			// of 5 give 10 * 31 + 5 = 315, and int overflow just wraps. Equal result lists from
			// the same service share a key, so a repeat joins the pending request.
			mCacheKey = direttaService.hashCode() * 31 + risultatoList.hashCode();
		}

		@Override
		public void onRequestFailure(SpiceException spiceException)
		{
			Log.e(this, "Request Error.", spiceException);
			// Failures and null replies hide the loading indicator, since setArticlesAreReady is
			// not reached on those paths.
			hideLoading();
		}

		@Override
		public void onRequestSuccess(@Nullable ArticleMap articleMap)
		{
			if(articleMap != null)
			{
				// Adds the map's articles to the list and then marks articles ready, which ends
				// the load chain.
				addArticlesAndLoadList(articleMap.map);
				setArticlesAreReady();
			}
			else
			{
				Log.e(this, "The request returned a null object");
				hideLoading();
			}
		}

		@Override
		public void onRequestNotFound()
		{
			// Builds the map request from the results and the logos service, with the live-results
			// homepage slot and the header and list layout types.
			ArticleMapRisultatiRequest request = new ArticleMapRisultatiRequest(mDirettaService, mLoghiService, mRisultatoList, Collections.emptyList(), Homepage.Sport_RisultatiDirette, LayoutType.headerRisultatiList, LayoutType.risultatiList, Integer.MAX_VALUE, false, false);
			mSpiceManagerUncached.execute(request, mCacheKey, -1L, this);
		}
	}

    @Subscribe
    public void championshipChangedChosen(ChampionshipChangedEvent event)
    {
        // Replaced before tracking so the analytics calls report the new championship, and before
        // the reload so the new URLs use its name.
        mChampionshipToDisplay = event.championship;

        trackSectionOpenTask();

        enqueStepOneRequests();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registered only while resumed, so championship events posted while paused are not
        // received here.
        SynBusProvider.getBus().register(this);
    }

    @Override
    public void onPause()
    {
        // Unregistered before the base pause, mirroring the registration after the base resume.
        SynBusProvider.getBus().unregister(this);

        super.onPause();
    }
    //endregion

    public void trackSectionOpenTask()
    {
        // Reporting happens at most once until step two sets the flag again.
        if (trackSectionOpen)
        {
            // Copied now so the asynchronous Krux callback reports the value current at this call.
            String mp = mRepubblicaAnalyticsSender;
            WebTrekkUtils.Source source = WebTrekkUtils.Source.DIGITALE;

            // With a referrer URL the section path is resolved through Krux first; without one the
            // service tracking id is reported straight away.
            if(!TextUtils.isEmpty(getService().getReferrerUrl()))
            {
                KruxManager kruxManager = new KruxManager(this, RepubblicaApplication.getInstance().getContainer().KruxConfig);
                kruxManager.setListener(new KruxManager.KruxListener()
                {
                    @Override
                    public void onPathReceived(KruxResponse response)
                    {
                        if(response != null)
                        {
                            // If Krux returns a section for the source, its raw and tracking paths
                            // are reported under the web-compatible scope; otherwise the tracking
                            // id is used under the app-specific scope. A null response reports
                            // nothing.
                            mRepubblicaAnalyticsSection = response.getSectionForSource();
                            if(!TextUtils.isEmpty(mRepubblicaAnalyticsSection))
                            {
                                KruxUtils.trackEvent(KruxUtils.Scope.WEBCOMPATIBLE, response.getSectionRawPath(), "dettaglio_tabelle");
                                AnswersUtils.logListContentView(getService().section, "dettaglio_tabelle", response.getSectionRawPath());
                                ClassificaListActivity.wtTrack(activity,source, response.getSectionTrackingPath(), mp, mChampionshipToDisplay.toString());
                            }
                            else
                            {
                                mRepubblicaAnalyticsSection = getService().getTrackingId();
                                KruxUtils.trackEvent(KruxUtils.Scope.APPSPECIFIC, mRepubblicaAnalyticsSection, "dettaglio_tabelle");
                                AnswersUtils.logListContentView(getService().section, "dettaglio_tabelle", mRepubblicaAnalyticsSection);
                                ClassificaListActivity.wtTrack(activity,source, getService().getTrackingId(), mp, mChampionshipToDisplay.toString());
                            }
                        }
                    }
                });
                if(TextUtils.isEmpty(getService().getReferrerUrl()))
                    Toast.makeText(this, "Empty referrer url for " + getService().section, Toast.LENGTH_LONG).show();
                // Every "A" in the referrer is replaced by the championship name before the Krux
                // lookup.
                String referrer = getService().getReferrerUrl().replace("A", mChampionshipToDisplay.name());
                kruxManager.getKruxUrl(referrer);
            }
            else
            {
                mRepubblicaAnalyticsSection = getService().getTrackingId();
                KruxUtils.trackEvent(KruxUtils.Scope.APPSPECIFIC,mRepubblicaAnalyticsSection,"dettaglio_tabelle");
                AnswersUtils.logListContentView(getService().section,"dettaglio_tabelle",mRepubblicaAnalyticsSection);
                ClassificaListActivity.wtTrack(activity,source, getService().getTrackingId(), mp, mChampionshipToDisplay.toString());
            }

            // Cleared right away, before the Krux reply arrives, so another call in the meantime
            // does not report again.
            trackSectionOpen = false;
        }
    }
}
