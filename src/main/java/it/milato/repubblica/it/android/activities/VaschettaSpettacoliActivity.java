/*
 * Supplies the vaschetta screen with a listener for the entertainment article map. When a lookup
 * finds no pending request, the listener runs an ArticleMapVaschettaSpettacoliRequest on the
 * uncached spice manager and attaches itself to it. A map result marks the articles ready and
 * fills the list with advertising. A failure hides the loading view and shows a download-error
 * toast, and a null result logs and shows a parse-error toast.
 */
package it.milato.repubblica.it.android.activities;

import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.home.Feed;
import it.milato.repubblica.it.android.spice.requests.ArticleMapVaschettaSpettacoliRequest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Vaschetta implementation that loads its articles through ArticleMapVaschettaSpettacoliRequest.
 */
public class VaschettaSpettacoliActivity extends VaschettaActivity {
    /**
     * Binds the context and feed into the listener so onRequestNotFound can build the request
     * later without reading activity state.
     */
    @Override
    protected PendingRequestListener<ArticleMap> buildArticleMapListener(@NotNull Feed feed) {
        return new ArticleMapRequestListener(getRepubblicaContext(), feed);
    }

    public class ArticleMapRequestListener implements PendingRequestListener<ArticleMap> {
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
            // Loading is hidden before the toast so the screen does not stay in its waiting state
            // after a failed download.
            hideLoading();
            Log.e(this, "Request Error.", spiceException);
            Toast.makeText(VaschettaSpettacoliActivity.this, R.string.error_cantdownload_conf, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRequestSuccess(@Nullable ArticleMap articleMap) {
            if (articleMap != null) {
                // Articles are flagged ready before the list is filled; the activity's mService is
                // passed along for the advertising.
                setArticlesAreReady();
                // Add the adv and show the list
                addArticlesAndLoadListWithAdv(articleMap.map, mService);
            } else {
                Log.e(this, "The request returned a null object");
                Toast.makeText(VaschettaSpettacoliActivity.this, R.string.error_cantparse_vaschetta, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRequestNotFound() {
            final ArticleMapVaschettaSpettacoliRequest request = new ArticleMapVaschettaSpettacoliRequest(mRepubblicaContext, mFeed, true);
            // Passing this listener routes the new request's result back to the callbacks above;
            // the fixed string is the request's cache key.
            mSpiceManagerUncached.execute(request, "model.articleMap.vaschettaSpettacoli", -1L, this);
        }
    }
}
