/*
 * Supplies the rullo screen's article map through a per-feed listener returned by
 * buildArticleMapListener. That listener either joins a pending request or starts an
 * ArticleMapVaschettaRulloRequest on the uncached manager. On success, the articles are marked
 * ready and passed, together with the retriever's mService, to the advertising-aware load call. On
 * failure or a null map, the loading indicator is hidden and the error is logged; a failure also
 * shows a toast.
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
import it.milato.repubblica.it.android.spice.requests.ArticleMapVaschettaRulloRequest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RulloDataRetriever extends BaseVaschettaDataRetriever {

    RulloDataRetriever(Context context, Activity activity, DataRetrieverListenerInterface listener,
                        SpiceManager spiceManager, SpiceManager spiceManagerUncached, Bundle intentBundle) {
        super(context, activity, listener, spiceManager, spiceManagerUncached, intentBundle);
    }

    @Override
    public Integer getMaxItemsBeforeOverflow() {
        // Overrides the base value with a fixed 4.
        return 4;
    }

    @Override
    protected PendingRequestListener<ArticleMap> buildArticleMapListener(@NotNull Feed feed) {
        // Casts to RepubblicaBaseContainerActivity to get the shared RepubblicaContext; any other
        // activity type throws ClassCastException.
        return new RulloDataRetriever.ArticleMapRequestListener(((RepubblicaBaseContainerActivity)activity).getRepubblicaContext(), feed);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // INNER CLASSES //////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////

    public class ArticleMapRequestListener implements PendingRequestListener<ArticleMap>
    {
        @NotNull
        private final RepubblicaContext mRepubblicaContext;
        @NotNull
        private final Feed mFeed;

        public ArticleMapRequestListener(@NotNull RepubblicaContext repubblicaContext, @NotNull Feed feed)
        {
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
                // Ready is set before the articles are added.
                listener.setArticlesAreReady();
                // mService is the enclosing retriever's field; this listener does not declare one.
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
            // Built from the context and feed held by this listener.
            ArticleMapVaschettaRulloRequest articleMapVaschettaRulloRequest = new ArticleMapVaschettaRulloRequest(mRepubblicaContext, mFeed);
            // The key of the feed means only one rullo article map request per feed can be pending
            // at a time, so a second screen attaches to the first one's result; a newer copy of the
            // feed gets its own.
            mSpiceManagerUncached.execute(articleMapVaschettaRulloRequest, "model.articleMap.vaschetta.rullo" + mFeed.hashCode(), -1L, this);
        }
    }

}
