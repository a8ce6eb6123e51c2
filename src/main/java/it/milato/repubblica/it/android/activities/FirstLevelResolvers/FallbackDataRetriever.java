/*
 * Specialises the vaschetta retriever for the fallback case with its own article-map listener, a
 * fallback overflow set and a limit of 4 items before overflow. The listener converts a feed
 * through an uncached fallback request. On success it marks articles ready and passes the map,
 * together with mService, to the listener's load with advertising. A failure hides the loading
 * state and shows a configuration error toast.
 */
package it.milato.repubblica.it.android.activities.FirstLevelResolvers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.activities.RepubblicaBaseContainerActivity;
import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.home.Feed;
import it.milato.repubblica.it.android.spice.requests.ArticleMapVaschettaFallbackRequest;
import it.milato.repubblica.it.android.utilities.Overflows;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FallbackDataRetriever extends BaseVaschettaDataRetriever {

    FallbackDataRetriever(Context context, Activity activity, DataRetrieverListenerInterface fragment, SpiceManager spiceManager, SpiceManager spiceManagerUncached, Bundle arguments) {
        super(context, activity, fragment, spiceManager, spiceManagerUncached, arguments);
    }

    /**
     * The activity must be a RepubblicaBaseContainerActivity; any other type throws
     * ClassCastException here.
     */
    @Override
    protected PendingRequestListener<ArticleMap> buildArticleMapListener(@NotNull Feed feed) {
        return new ArticleMapRequestListener(((RepubblicaBaseContainerActivity)activity).getRepubblicaContext(), feed);
    }

    @NotNull
    @Override
    public Set<Homepage> getOverflowSet() {
        return Overflows.OVERFLOW_FOR_FALLBACK_VASCHETTA_ACTIVITY;
    }

    @Override
    public Integer getMaxItemsBeforeOverflow() {
        // Fixed at 4 for this retriever, next to the fallback overflow set above.
        return 4;
    }

    /**
     * RequestListener for {@link ArticleMapVaschettaFallbackRequest}
     */
    public class ArticleMapRequestListener implements PendingRequestListener<ArticleMap> {
        /**
         * Both values are passed to the fallback request built in onRequestNotFound.
         */
        @NotNull
        private final RepubblicaContext mRepubblicaContext;
        @NotNull
        private final Feed mFeed;

        public ArticleMapRequestListener(@NotNull RepubblicaContext repubblicaContext, @NotNull Feed feed) {
            mRepubblicaContext = repubblicaContext;
            mFeed = feed;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Hides the loading state first, so loading also ends when the request fails.
            listener.hideLoading();
            Log.e(this, "Request Error.", spiceException);
            Toast.makeText(context, R.string.error_cantdownload_conf, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRequestSuccess(@Nullable final ArticleMap articleMap) {
            if (articleMap != null) {
                // Articles are marked ready before the map is handed over together with mService.
                listener.setArticlesAreReady();
                listener.addArticlesAndLoadListWithAdv(articleMap.map, mService);
            } else {
                // A null result ends the loading state but, unlike a failure, shows no toast.
                listener.hideLoading();
                Log.e(this, "The request returned a null object");
            }
        }

        @Override
        public void onRequestNotFound() {
            // Built from the context and the feed kept at construction.
            ArticleMapVaschettaFallbackRequest articleMapVaschettaRequest = new ArticleMapVaschettaFallbackRequest(mRepubblicaContext, mFeed);
            // Passes this as the listener under a key of the feed, so a concurrent call for the same
            // feed attaches to the same request, and a newer copy of the feed gets its own.
            mSpiceManagerUncached.execute(articleMapVaschettaRequest, "model.articleMap.vaschetta.fallback" + mFeed.hashCode(), -1L, this);
        }
    }

}
