/*
 * Loads the horoscope section in two chained RoboSpice steps. When the container arrives,
 * onContainerRequestComplete looks up the service with unique key "oroscopo", sets the section
 * title and tracks the opening. enqueOroscopoRequest then fetches that service's RSS feed. A
 * successful feed starts an article-map request on the uncached manager, and the first article
 * under Homepage.Oroscopo is shown in an OroscopoListFragment. mService is shared by every step,
 * so it must be set before enqueOroscopoRequest runs, or that method only logs a warning and
 * fetches nothing.
 */
package it.milato.repubblica.it.android.activities;

import android.os.Bundle;
import android.view.Menu;
import android.widget.Toast;

import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.WebTrekkUtils;
import it.milato.repubblica.it.android.fragments.OroscopoListFragment;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.ArticleList;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.rss.Rss;
import it.milato.repubblica.it.android.spice.requests.ArticleMapOroscopoRequest;
import it.milato.repubblica.it.android.spice.requests.RssRequest;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OroscopoListActivity extends RepubblicaBaseDrawerActivity {


    /**
     * Holds the service found under "oroscopo". It stays null until onContainerRequestComplete
     * runs, or when the container has no such service.
     */
    @Nullable
    private Service mService;


    @Override
    protected void onContainerRequestComplete() {


        //Reperisco il service che contiene oroscopo.

        //Cerco per unique_key
        mService = Functions.getServiceByUniqueKey(mContainer, "oroscopo");

        if (mService != null) {
            //Setto il titolo in base alla sezione.

            setCustomActionBarTitoloCentraleSezioniLeft(mService.section);
        }

        // Tracking runs whether or not the service was found.
        trackSectionOpen();


    }

    @Override
    protected void trackSectionOpen() {

        WebTrekkUtils.trackAction(
                this,
                WebTrekkUtils.getAperturaSezione(this, WebTrekkUtils.Source.DIGITALE, mRepubblicaAnalyticsSection),
                WebTrekkUtils.getParametersWitnCK10AsLogged(this, mRepubblicaAnalyticsSender));

    }

    @Override
    protected void enqueArticlesRequests() {

        enqueOroscopoRequest();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setCustomActionBarBackButton();

        // The loading view stays up until a listener calls hideLoading or setArticlesAreReady.
        showLoading();
    }

    private void enqueOroscopoRequest() {

        if (mService == null) {

            Log.w(this, "La serviceUniqueKey e' null.");
            return;
        }

        RetrofitUrl url = Functions.fromServiceToRetrofitUrl(mService);

        if (url != null) {

            // addListenerIfPending only attaches to a request already pending under
            // url.hashCode(). When none is pending, the listener's onRequestNotFound starts one
            // under that same key.
            mSpiceManager.addListenerIfPending(
                    Rss.class,
                    url.hashCode(),
                    new OroscopoRequestListener(url)
            );

        } else {

            Log.w(this, "L'url e' null.");

        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_vaschetta, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Listener for the RSS step. It keeps the URL so that onRequestNotFound can build the request
     * and reuse url.hashCode() as its cache key.
     */
    public class OroscopoRequestListener implements PendingRequestListener<Rss> {


        private final RetrofitUrl mRetrofitUrl;

        public OroscopoRequestListener(RetrofitUrl retrofitUrl) {

            mRetrofitUrl = retrofitUrl;

        }

        @Override
        public void onRequestFailure(SpiceException e) {

            Log.e(this, "Request failed.", e);
            Toast.makeText(OroscopoListActivity.this, R.string.error_cantdownload_feed, Toast.LENGTH_SHORT).show();
            hideLoading();

        }

        @Override
        public void onRequestSuccess(@Nullable Rss rssFeed) {

            // A null feed ends loading without an error toast.
            if (rssFeed != null) {


                // The second step uses the fixed key "model.articleMap.oroscopo". The feed is
                // passed along so the article-map request can be built from it if none is pending.
                mSpiceManagerUncached.addListenerIfPending(
                        ArticleMap.class,
                        "model.articleMap.oroscopo",
                        new ArticleMapRequestForOroscopoListener(rssFeed)
                );


            } else {
                hideLoading();
            }

        }

        @Override
        public void onRequestNotFound() {


            RssRequest request = new RssRequest(mRetrofitUrl);
            // ALWAYS_RETURNED makes RoboSpice hand back cached data whatever its age. A new
            // listener with the same URL receives the result.
            mSpiceManager.execute(request, mRetrofitUrl.hashCode(), DurationInMillis.ALWAYS_RETURNED, new
                    OroscopoRequestListener(mRetrofitUrl));

        }

    }

    /**
     * Listener for the article-map step. It keeps the feed so that onRequestNotFound can build
     * ArticleMapOroscopoRequest from it.
     */
    public class ArticleMapRequestForOroscopoListener implements PendingRequestListener<ArticleMap> {

        @NotNull
        private final Rss mRss;

        public ArticleMapRequestForOroscopoListener(@NotNull Rss rss) {

            mRss = rss;

        }

        @Override
        public void onRequestFailure(SpiceException e) {

            Log.e(this, "Request Error.", e);
            Toast.makeText(OroscopoListActivity.this, R.string.error_cantdownload_feed, Toast.LENGTH_SHORT).show();
            hideLoading();

        }

        @Override
        public void onRequestSuccess(@Nullable ArticleMap articleMap) {

            if (articleMap != null) {

                // Only the list stored under Homepage.Oroscopo is used. When that entry is
                // missing, nothing further happens in this callback.
                final List<Article> articles = articleMap.map.get(Homepage.Oroscopo);

                if (articles != null) {

                    final ArticleList items = new ArticleList(articles);

                    List<Article> itemArticle = items.articles;

                    // Passo il service al fragment.
                    if (mService != null && !itemArticle.isEmpty()) {

                        // Only the first article is handed to the fragment; an empty list here
                        // leaves the content as is.
                        OroscopoListActivity.this.replaceContent(OroscopoListFragment.newInstance(itemArticle.get(0), mService));
                    }

                    // Articles are marked ready even when the list was empty or mService was null,
                    // in which case no fragment was placed.
                    OroscopoListActivity.this.setArticlesAreReady();

                }


            } else {

                // Unlike a null feed, a null map shows the parse-error toast.
                Log.e(this, "The request returned a null object");
                Toast.makeText(OroscopoListActivity.this, R.string.error_cantparse_rep_tv, Toast.LENGTH_SHORT).show();
                hideLoading();

            }

        }

        @Override
        public void onRequestNotFound() {

            ArticleMapOroscopoRequest request = new ArticleMapOroscopoRequest(mRss, mService, false);
            // The key matches the one used in addListenerIfPending, so a later attach finds this
            // request while it is pending.
            mSpiceManagerUncached.execute(request, "model.articleMap.oroscopo", DurationInMillis.ALWAYS_RETURNED, new
                    ArticleMapRequestForOroscopoListener(mRss));

        }

    }


}
