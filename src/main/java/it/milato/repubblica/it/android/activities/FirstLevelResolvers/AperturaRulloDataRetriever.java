/*
 * Loads one feed's ArticleMap through RoboSpice and passes the articles to the screen listener.
 * buildArticleMapListener returns a PendingRequestListener bound to the feed. When RoboSpice finds
 * no pending request for it, onRequestNotFound starts a fresh request on the uncached manager, and
 * its result comes back to the same listener. On success the articles are added to the list with
 * ads; on failure loading is hidden and a toast is shown.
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
import it.milato.repubblica.it.android.models.home.Feed;
import it.milato.repubblica.it.android.spice.requests.ArticleMapVaschettaAperturaRulloRequest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AperturaRulloDataRetriever extends BaseVaschettaDataRetriever {

    AperturaRulloDataRetriever(Context context, Activity activity, DataRetrieverListenerInterface listener, SpiceManager mSpiceManager, SpiceManager mSpiceManagerUncached, Bundle args) {
        super(context, activity, listener, mSpiceManager, mSpiceManagerUncached, args);
    }

    @Override
    protected PendingRequestListener<ArticleMap> buildArticleMapListener(@NotNull Feed feed) {
        // The cast means the host activity must be a RepubblicaBaseContainerActivity, or this
        // throws ClassCastException.
        return new ArticleMapRequestListener(((RepubblicaBaseContainerActivity) activity).getRepubblicaContext(), feed);
    }

    @Override
    public Integer getMaxItemsBeforeOverflow() {
        // Four items before overflow; the base class returns null.
        return 4;
    }

    public class ArticleMapRequestListener implements PendingRequestListener<ArticleMap> {

        @NotNull
        private final RepubblicaContext mRepubblicaContext;

        @NotNull
        private final Feed mFeed;

        /**
         * The context and feed are kept so that onRequestNotFound can rebuild the request for this
         * same feed.
         */
        public ArticleMapRequestListener(@NotNull final RepubblicaContext repubblicaContext, @NotNull Feed feed) {
            mRepubblicaContext = repubblicaContext;
            mFeed = feed;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            listener.hideLoading();
            Log.e(this, "Request Error.", spiceException);
            Toast.makeText(context, R.string.error_cantdownload_conf, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRequestSuccess(@Nullable ArticleMap articleMap) {
            // A null result is logged and loading is hidden, as on the failure path.
            if (articleMap != null) {
                listener.setArticlesAreReady();
                listener.addArticlesAndLoadListWithAdv(articleMap.map, mService);
            } else {
                listener.hideLoading();
                Log.e(this, "The request returned a null object");
            }
        }

        @Override
        public void onRequestNotFound() {
            ArticleMapVaschettaAperturaRulloRequest request = new ArticleMapVaschettaAperturaRulloRequest(mRepubblicaContext, mFeed);
            // Passing this as the listener routes the new request's result back to this object's
            // onRequestSuccess or onRequestFailure.
            mSpiceManagerUncached.execute(request, "model.articleMap.vaschetta.aperturaRullo" + mFeed.hashCode(), -1L, this);
        }
    }
}
