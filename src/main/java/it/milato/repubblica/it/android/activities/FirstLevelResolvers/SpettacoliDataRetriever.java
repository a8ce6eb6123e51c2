/*
 * Builds the listener that handles the article-map request of a vaschetta feed for this retriever.
 * When RoboSpice finds no pending request, the listener starts an
 * ArticleMapVaschettaSpettacoliRequest on the uncached spice manager and registers itself as that
 * request's callback. Its success or failure method then runs when the request ends. Success hands
 * the map to the shared retriever listener, while failure or a null result hides the loading
 * indicator.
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
import it.milato.repubblica.it.android.activities.RepubblicaBaseDrawerActivity;
import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.home.Feed;
import it.milato.repubblica.it.android.spice.requests.ArticleMapVaschettaSpettacoliRequest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SpettacoliDataRetriever extends BaseVaschettaDataRetriever {

    /**
     * Package-private, so only classes in this package create it; every argument goes straight to
     * the base retriever.
     */
    SpettacoliDataRetriever(Context context, Activity activity, DataRetrieverListenerInterface listener, SpiceManager mSpiceManager, SpiceManager mSpiceManagerUncached, Bundle savedInstanceState) {
        super(context, activity, listener, mSpiceManager, mSpiceManagerUncached, savedInstanceState);
    }

    @Override
    protected PendingRequestListener<ArticleMap> buildArticleMapListener(@NotNull Feed mService) {
        // The cast requires the host activity to be a RepubblicaBaseDrawerActivity, or a
        // ClassCastException is thrown here; its RepubblicaContext is captured for the request
        // built in onRequestNotFound.
        return new ArticleMapRequestListener(((RepubblicaBaseDrawerActivity) this.activity).getRepubblicaContext(), mService);
    }

    /**
     * An inner, non-static class, so it reads the outer retriever's listener, context, mService
     * and mSpiceManagerUncached directly.
     */
    public class ArticleMapRequestListener implements PendingRequestListener<ArticleMap> {

        @NotNull
        private final RepubblicaContext mRepubblicaContext;
        @NotNull
        private final Feed mFeed;

        public ArticleMapRequestListener(@NotNull final RepubblicaContext repubblicaContext, @NotNull final Feed feed) {
            mRepubblicaContext = repubblicaContext;
            mFeed = feed;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Loading is hidden before logging and the toast, so the indicator is gone even when
            // the download fails.
            listener.hideLoading();
            Log.e(this, "Request Error.", spiceException);

            // Uses the outer retriever's context, with a short toast and the
            // configuration-download error string.
            Toast.makeText(context, R.string.error_cantdownload_conf, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRequestSuccess(@Nullable ArticleMap articleMap) {

            // A null result is logged and the loading indicator is hidden; the articles are never
            // marked ready.
            if (articleMap != null) {

                // The ready flag is set first, then the map goes to the listener together with the
                // outer retriever's mService feed.
                listener.setArticlesAreReady();

                listener.addArticlesAndLoadListWithAdv(articleMap.map, mService);

            } else {
                listener.hideLoading();
                Log.e(this, "The request returned a null object");
            }

        }

        @Override
        public void onRequestNotFound() {

            // Built from the fields captured by the constructor, so a retry uses the same context
            // and feed as the original listener.
            ArticleMapVaschettaSpettacoliRequest request = new ArticleMapVaschettaSpettacoliRequest(mRepubblicaContext, mFeed, Boolean.TRUE);
            // The cache key names the feed, so concurrent calls for it share one request and a newer
            // copy of the feed gets its own; -1L is passed as the cache expiry.
            mSpiceManagerUncached.execute(request, "model.articleMap.vaschettaSpettacoli" + mFeed.hashCode(), -1L, this);

        }


    }
}
