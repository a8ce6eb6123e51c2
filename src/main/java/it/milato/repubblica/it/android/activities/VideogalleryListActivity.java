/*
 * Shows a list of video gallery articles for one service. onCreate reads the service, its key, the
 * first-is-large flag and a previous service key from the intent. Once the container is loaded,
 * onContainerRequestComplete resolves the services, sets the title and analytics section, and
 * tracks the opening. enqueArticlesRequests starts a two-stage chain: a fast search keyed by the
 * URL hash, whose response feeds an ArticleMapVideogalleryRequest keyed by the service hash code,
 * whose map fills the list. Each stage attaches with addListenerIfPending and runs a fresh request
 * from onRequestNotFound.
 */
package it.milato.repubblica.it.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.fastsearch.Response;
import it.milato.repubblica.it.android.spice.requests.ArticleMapVideogalleryRequest;
import it.milato.repubblica.it.android.spice.requests.FastSearchRequest;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VideogalleryListActivity extends RepubblicaBaseDrawerActivity {
    public static final String INTENT_EXTRA_SERVICE_KEY = "videogallery.serviceUniqueKey";
    public static final String INTENT_EXTRA_SERVICE = "videogallery.service";
    public static final String INTENT_EXTRA_FIRST_IS_LARGE = "videogallery.firstIsLarge";
    public static final String INTENT_EXTRA_PREVIOUS_SERVICE_KEY = "videogallery.previousServiceKey";

    /**
     * Used to look the service up in the container only when the intent did not pass the service
     * itself.
     */
    @Nullable
    private String mServiceUniqueKey;
    @Nullable
    private Service mService;
    @Nullable
    private String mPreviousServiceUniqueKey;
    /**
     * Resolved from the previous key; it is the title fallback and, when set, the source service
     * for the article-map request.
     */
    @Nullable
    private Service mPreviousService;
    /**
     * Passed to the article-map request; the intent default is true.
     */
    @NotNull
    private Boolean mFirstIsLarge;


    @Override
    protected void onContainerRequestComplete() {
        // Resolve the services from the container data
        if (mService == null && mServiceUniqueKey != null) {
            // A Service passed in the intent wins over its key; the key is used only when that
            // extra is absent.
            mService = Functions.getServiceByUniqueKey(mContainer, mServiceUniqueKey);
        }

        if (mPreviousServiceUniqueKey != null) {
            mPreviousService = Functions.getServiceByUniqueKey(mContainer, mPreviousServiceUniqueKey);
        }

        // The title comes from the current service, else the previous one is used as a fallback
        if (mService != null) {
            setCustomActionBarTitoloCentraleSezioniLeft(Functions.capitalizeFirstLetter(mService.section));
        } else if (mPreviousService != null) {
            setCustomActionBarTitoloCentraleSezioniLeft(Functions.capitalizeFirstLetter(mPreviousService.section));
        }

        // getService() is the service resolved above, the one the intent passed or its key names.
        if (getService() != null) {
            mRepubblicaAnalyticsSection = getService().getTrackingId();
        }

        // Tracking runs after the analytics section is set, so it carries the service's tracking
        // id when a service is known.
        trackSectionOpen();
    }
    @Override protected Service getService() { return mService; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Object initialization
        super.onCreate(savedInstanceState);

        // Set the action bar back button
        setCustomActionBarBackButton();

        // Wait notification
        showLoading();

        // Extract data from intent
        final Intent intent = getIntent();
        // Any of these extras may be absent, leaving the matching key or service null.
        mServiceUniqueKey = intent.getStringExtra(INTENT_EXTRA_SERVICE_KEY);
        mService = (Service) intent.getSerializableExtra(INTENT_EXTRA_SERVICE);
        mFirstIsLarge = intent.getBooleanExtra(INTENT_EXTRA_FIRST_IS_LARGE, true);
        mPreviousServiceUniqueKey = intent.getStringExtra(INTENT_EXTRA_PREVIOUS_SERVICE_KEY);
    }

    @Override
    @NotNull
    protected List<Homepage> getArticleOrder() {
        return Constants.ORDER_FOR_VIDEOGALLERY_LIST_ACTIVITY;
    }

    /**
     * Attaches a fast-search listener under the hash of the service's URL and parameters; when the
     * service yields no RetrofitUrl nothing is requested.
     */
    private void enqueVideogalleryRequest(@NotNull Service service) {
        RetrofitUrl retrofitUrl = Functions.fromServiceToRetrofitUrl(service);

        if (retrofitUrl != null) {
            // Prepare parameters map
            Map<String, String> mapParameters = Functions.getUrlMapByKey(service);

            // Add max = to map
            Integer maxNumberOfArticles = (mContainer.config.numberOfVideogalleryInSection != null) ? mContainer.config.numberOfVideogalleryInSection : 3;
            // The config's numberOfVideogalleryInSection sets max, falling back to 3 when unset;
            // the max is part of the parameters and so of the hash key.
            mapParameters = Functions.addMaxToParameters(mapParameters, maxNumberOfArticles);

            // Add new listener
            mSpiceManagerUncached.addListenerIfPending(Response.class, Functions.generateUrlHashCode(retrofitUrl, mapParameters), new FastSearchRequestListener(service, retrofitUrl, mapParameters));
        }
    }

    @Override
    protected void enqueArticlesRequests() {
        // Without a resolved service no request is started.
        if (mService != null) {
            enqueVideogalleryRequest(mService);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh item is consumed here; any other item goes to the superclass.
        boolean handled = true;

        switch(item.getItemId()) {
            case R.id.menu_home_refresh_item:
            refreshArticles();
            break;

            default:
            handled = super.onOptionsItemSelected(item);
            break;
        }

        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_vaschetta, menu);

        // The vaschetta menu supplies the refresh item handled above.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Second stage: receives the article map built from a fast-search response and fills the list.
     */
    public class ArticleMapVideogalleryRequestListener implements PendingRequestListener<ArticleMap> {
        @NotNull
        private final Service mService;
        @NotNull
        private final Response mResponse;
        @NotNull
        private final Boolean mFirstIsLarge;

        public ArticleMapVideogalleryRequestListener(@NotNull Response response, @NotNull Service service, @NotNull Boolean firstIsLarge) {
            this.mService = service;
            this.mResponse = response;
            this.mFirstIsLarge = firstIsLarge;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failure only logs and hides loading; unlike a null result, it shows no toast.
            Log.e(this, "Request Error.", spiceException);
            hideLoading();
        }

        @Override
        public void onRequestSuccess(@Nullable ArticleMap articleMap) {
            if (articleMap != null) {
                // Only a real map marks the articles ready; a null one logs, toasts and hides
                // loading.
                setArticlesAreReady();
                addArticlesAndLoadList(articleMap.map);
            } else {
                Log.e(this, "The request returned a null object");
                Toast.makeText(VideogalleryListActivity.this, R.string.error_cantdownload_feed, Toast.LENGTH_SHORT).show();
                hideLoading();
            }
        }

        @Override
        public void onRequestNotFound() {
            // Same max rule as the fast-search stage: 3 unless the config sets it.
            Integer maxNumberOfArticles = (mContainer.config.numberOfVideogalleryInSection != null) ? mContainer.config.numberOfVideogalleryInSection : 3;

            ArticleMapVideogalleryRequest articleRequest;
            // The previous service, when known, replaces the current one as the source passed to
            // the request.
            if (mPreviousService != null) {
                articleRequest = new ArticleMapVideogalleryRequest(mPreviousService, mResponse, false, mFirstIsLarge, maxNumberOfArticles);
            } else {
                articleRequest = new ArticleMapVideogalleryRequest(mService, mResponse, false, mFirstIsLarge, maxNumberOfArticles);
            }

            // The cache key is mService.hashCode(), the same key used to attach this listener.
            mSpiceManagerUncached.execute(articleRequest, mService.hashCode(), -1L, this);
        }
    }

    /**
     * First stage: looks up or runs the fast search, then chains to the article-map stage with its
     * response.
     */
    public class FastSearchRequestListener implements PendingRequestListener<Response> {
        @NotNull
        private final RetrofitUrl mRetrofitUrl;
        @NotNull
        private final Map<String, String> mMapParameters;
        @NotNull
        private final Service mService;

        public FastSearchRequestListener(@NotNull Service service, @NotNull RetrofitUrl retrofitUrl, @NotNull Map<String, String> map) {
            this.mRetrofitUrl = retrofitUrl;
            this.mMapParameters = map;
            this.mService = service;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request failed.", spiceException);
            hideLoading();
        }

        @Override
        public void onRequestSuccess(@Nullable Response response) {
            if (response != null) {
                // Like in VaschettaSpettacoliActivity, the listener attaches only to a pending
                // request under the service's key; a null response stops the chain with no user
                // feedback.
                mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, mService.hashCode(), new ArticleMapVideogalleryRequestListener(response, mService, mFirstIsLarge));
            }
        }

        @Override
        public void onRequestNotFound() {
            // The request is rebuilt from the URL and parameters the constructor stored.
            FastSearchRequest request = new FastSearchRequest(mRetrofitUrl, mMapParameters);

            // This runs on the uncached manager with the same URL hash used for
            // addListenerIfPending, so a repeat lookup finds it.
            mSpiceManagerUncached.execute(request, Functions.generateUrlHashCode(mRetrofitUrl, mMapParameters), -1L, this);
        }
    }
}
