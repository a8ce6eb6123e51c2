/*
 * Supplies the salute screen's article map through a per-feed listener returned by
 * buildArticleMapListener. That listener joins a pending request or starts an
 * ArticleMapVaschettaSaluteRequest on the uncached manager. On success, the articles are marked
 * ready and loaded with the retriever's mService; on failure or a null map, the loading indicator
 * is hidden and the error is logged.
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
import it.milato.repubblica.it.android.spice.requests.ArticleMapVaschettaSaluteRequest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SaluteDataRetriever extends BaseVaschettaDataRetriever {

    SaluteDataRetriever(Context context, Activity activity, DataRetrieverListenerInterface listener,
                        SpiceManager spiceManager, SpiceManager spiceManagerUncached, Bundle intentBundle) {
        super(context, activity, listener, spiceManager, spiceManagerUncached, intentBundle);
    }

    @Override
    protected PendingRequestListener<ArticleMap> buildArticleMapListener(@NotNull Feed feed) {
        // Casts to RepubblicaBaseDrawerActivity to get the RepubblicaContext; any other activity
        // type throws ClassCastException.
        return new ArticleMapRequestListener(((RepubblicaBaseDrawerActivity)activity).getRepubblicaContext(), feed);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // INNER CLASSES //////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////

    public class ArticleMapRequestListener implements PendingRequestListener<ArticleMap> {

        @NotNull
        private final RepubblicaContext mRepubblicaContext;
        @NotNull
        private final Feed              mFeed;

        public ArticleMapRequestListener(@NotNull RepubblicaContext repubblicaContext, @NotNull Feed feed) {
            mRepubblicaContext = repubblicaContext;
            mFeed = feed;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            listener.hideLoading();
            Log.e(this, "Request Error.", spiceException);
            // The short toast uses the retriever's context and the error_cantdownload_conf text.
            Toast.makeText(context, R.string.error_cantdownload_conf, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRequestSuccess(@Nullable ArticleMap articleMap)
        {
            if (articleMap != null)
            {
                // Ready is set before the articles are added. mService on the next line is the
                // enclosing retriever's field.
                listener.setArticlesAreReady();
                listener.addArticlesAndLoadListWithAdv(articleMap.map, mService);
            }
            else
            {
                listener.hideLoading();
                Log.e(this, "The request returned a null object");
            }
        }

        @Override
        public void onRequestNotFound()
        {
            // The two boolean flags are passed to the request as given.
            ArticleMapVaschettaSaluteRequest articleMapVaschettaSalute = new ArticleMapVaschettaSaluteRequest(mRepubblicaContext, mFeed, true, false);
            // The result goes to a new listener with the same context and feed rather than to this
            // one. It behaves the same, since those two fields are its only state. The feed hash
            // in the key lets a second screen on the same feed join this request.
            mSpiceManagerUncached.execute(articleMapVaschettaSalute, "model.articleMap.vaschettaSalute" + mFeed.hashCode(), -1L, new ArticleMapRequestListener(mRepubblicaContext, mFeed));
        }
    }
}
