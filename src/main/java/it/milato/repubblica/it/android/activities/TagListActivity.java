/*
 * Lists the articles for one tag, taken from the "tagSearchTag" intent extra. Once the container
 * loads, the service for that tag is found, the title is set and tracking is sent.
 * enqueFeedRequest then gets that service's feed with the tag put into its parameters.
 * FeedRequestListener hands the feed to ArticleMapTagSearchRequestListener, which builds the
 * article map and loads the list. mService and mTag are shared by the listeners and read again at
 * each step.
 */
package it.milato.repubblica.it.android.activities;

import android.os.Bundle;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.octo.android.robospice.request.listener.RequestListener;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.KruxUtils;
import it.milato.repubblica.it.android.core.WebTrekkUtils;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.detail.Tag;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.home.Feed;
import it.milato.repubblica.it.android.spice.requests.ArticleMapTagSearchRequest;
import it.milato.repubblica.it.android.spice.requests.FeedRequest;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TagListActivity extends RepubblicaBaseDrawerActivity {



    @Nullable private Service mService;
    @Nullable private Tag mTag;



    /**
     * Maps the tag to a service key, so each tag can resolve to its own service. If no service is
     * found, tracking is skipped and later feed requests stop with an error log.
     */
    @Override
    protected void onContainerRequestComplete() {
        if (mTag != null) {
            mService = Functions.getServiceByUniqueKey(mContainer, Functions.fromTagToServiceUniqueKey(mTag));
            if (mService != null) {
                setLeftAlignedTitle(mService.section);

                KruxUtils.trackEvent(KruxUtils.Scope.APPSPECIFIC, mService.getTrackingId(), "lista_tag");

                // The parameter joins the service key and the tag string with an underscore, for
                // example "mykey_politica".
                WebTrekkUtils.trackAction(
                        this,
                        WebTrekkUtils.getSearch(
                                this,
                                WebTrekkUtils.Source.DIGITALE,
                                mService.getTrackingId()
                        ),
                        WebTrekkUtils.getParameterWithCK10AsLoggedAndCK13(
                                this,
                                mService.uniqueKey + "_" + mTag.string,
                                mTag.string)
                );
            }


        } else {
            Log.e(this, "Tag is null. Can't process.");
        }
    }


    @Override
    protected void enqueArticlesRequests() {
        enqueFeedRequest();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setCustomActionBarBackButton();

        // A cast from Serializable. A missing extra leaves mTag null, and every step after that
        // then only logs.
        mTag = (Tag) getIntent().getSerializableExtra("tagSearchTag");


        disableDrawer();

        showLoading();

    }

    /**
     * Requires mService, its feed URL and mTag. The tag string replaces the tag placeholder in the
     * service's URL parameters. A URL that cannot be parsed skips the request without any log.
     */
    private void enqueFeedRequest() {
        if (mService != null && mService.sectionFeedUrl != null && mTag != null) {

            RetrofitUrl url = RetrofitUrl.parseFrom(mService.sectionFeedUrl);

            Map<String, String> params = Functions.getUrlMapReplacingTag(mService, mTag.string);


            if (url != null) {
                // Joins a request already in flight under the URL-plus-parameters key. Otherwise
                // onRequestNotFound starts one.
                mSpiceManager.addListenerIfPending(
                        Feed.class,
                        Functions.generateUrlHashCode(url, params),
                        new FeedRequestListener(
                                mService,
                                url,
                                params
                        )
                );
            }


        } else {
            Log.e(this, "Service is null. Can't process.");
        }
    }



    @NotNull
    @Override
    protected List<Homepage> getArticleOrder() {
        return Constants.ORDER_FOR_TAG_LIST_ACTIVITY;
    }






    /**
     *
     * Requests stuff
     *
     */


    public class FeedRequestListener implements PendingRequestListener<Feed> {

        @NotNull private final Service mService;
        @NotNull private final RetrofitUrl mRetrofitUrl;
        @NotNull private final Map<String, String> mMapParameters;

        public FeedRequestListener(@NotNull Service service, @NotNull RetrofitUrl retrofitUrl, @NotNull Map<String, String> mapParameters) {
            this.mService = service;
            this.mRetrofitUrl = retrofitUrl;
            this.mMapParameters = mapParameters;
        }


        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(this, "Request failed.", spiceException);
            Toast.makeText(TagListActivity.this, R.string.error_connection_failure, Toast.LENGTH_SHORT).show();
            hideLoading();
        }

        @Override
        public void onRequestSuccess(@Nullable Feed feed) {
            // mTag is checked again because the activity field is nullable. The listener gets its
            // own non-null copy for the later request.
            if (feed != null && mTag != null) {

                mSpiceManagerUncached.addListenerIfPending(ArticleMap.class, "model.articleMap.tagsearch", new ArticleMapTagSearchRequestListener(feed, mTag));
            } else {
                Log.e(this, "Feed (TagSearch) was null.");
                Toast.makeText(TagListActivity.this, R.string.error_cantdownload_feed, Toast.LENGTH_SHORT).show();
                hideLoading();
            }
        }

        @Override
        public void onRequestNotFound() {
            FeedRequest request = new FeedRequest(mRetrofitUrl, mMapParameters);
            // The cache key covers both the URL and the parameters, so each tag gets its own
            // cached feed. A new listener with the same values receives the outcome.
            mSpiceManager.execute(request, Functions.generateUrlHashCode(mRetrofitUrl, mMapParameters), -1L, new FeedRequestListener(mService, mRetrofitUrl, mMapParameters));
        }
    }



    /**
     * Builds the tag's ArticleMap from a feed on the uncached manager. It keeps the tag it was
     * given rather than reading the activity field.
     */
    private class ArticleMapTagSearchRequestListener implements RequestListener<ArticleMap>, PendingRequestListener<ArticleMap> {

        @NotNull private final Feed mFeed;
        @NotNull private final Tag mTag;


        public ArticleMapTagSearchRequestListener(@NotNull Feed feed, @NotNull Tag tag) {
            mFeed = feed;
            mTag = tag;
        }




        @Override
        public void onRequestFailure(SpiceException spiceException) {
            hideLoading();
            Log.e(this, "Request Error.", spiceException);
            Toast.makeText(TagListActivity.this, R.string.error_cantdownload_conf, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRequestSuccess(@Nullable ArticleMap result) {
            // Unlike the search list, any non-null map is loaded, even an empty one, with no
            // separate no-data screen.
            if (result != null) {
                setArticlesAreReady();
                addArticlesAndLoadList(result.map);



            } else {
                Log.e(this, "The request returned a null object");
                Toast.makeText(TagListActivity.this, R.string.error_cantparse_vaschetta, Toast.LENGTH_SHORT).show();
                hideLoading();
            }
        }

        @Override
        public void onRequestNotFound() {
            // mService here is the activity's field, because this listener has none of its own.
            // Service.DEFAULT is used when it was never resolved.
            Service service = mService != null ? mService : Service.DEFAULT;
            ArticleMapTagSearchRequest request = new ArticleMapTagSearchRequest(service, mFeed, mTag);
            // Runs under the "model.articleMap.tagsearch" key with this same listener receiving
            // the result.
            mSpiceManagerUncached.execute(request, "model.articleMap.tagsearch", -1L, this);
        }
    }









}
