/*
 * Shows the article map for this screen in the list. The listener built for a feed first tries to
 * join a pending article-map request; when none is pending, it starts a new request with the same
 * context and feed under a fixed cache key. A non-null result marks the articles ready and adds
 * them with the current service, which the ad variant of the list loader needs. A failure hides
 * loading and shows a download error, while a null map shows a parse error.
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
import it.milato.repubblica.it.android.spice.requests.ArticleMapVaschettaAperturaRulloRequest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VaschettaAperturaRulloActivity extends VaschettaActivity {
    @Override
    protected PendingRequestListener<ArticleMap> buildArticleMapListener(@NotNull final Feed feed) {
        // The context is read once, here, so any request the listener starts later uses this
        // context and feed.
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
            hideLoading();
            Log.e(this, "Request Error.", spiceException);
            Toast.makeText(VaschettaAperturaRulloActivity.this, R.string.error_cantdownload_conf, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRequestSuccess(@Nullable final ArticleMap articleMap) {
            // A null map counts as a parse problem rather than a download problem, hence the
            // different toast.
            if (articleMap != null) {
                setArticlesAreReady();
                addArticlesAndLoadListWithAdv(articleMap.map, mService);
            } else {
                Log.e(this, "The request returned a null object");
                Toast.makeText(VaschettaAperturaRulloActivity.this, R.string.error_cantparse_vaschetta, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRequestNotFound() {
            ArticleMapVaschettaAperturaRulloRequest articleMapRequest = new ArticleMapVaschettaAperturaRulloRequest(mRepubblicaContext, mFeed);
            // Passing this routes the new request's result back through these same callbacks.
            mSpiceManagerUncached.execute(articleMapRequest, "model.articleMap.vaschetta.aperturaRullo", -1L, this);
        }
    }
}
