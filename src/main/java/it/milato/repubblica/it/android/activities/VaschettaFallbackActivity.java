/*
 * Fallback section screen. Its listener joins an article-map request pending under a fixed key, or
 * starts a fallback article-map request with the context and feed and routes the result back to
 * itself. A non-null map marks the articles ready and adds them with the current service for ads.
 * A failure hides loading and shows a download error, and a null map shows a parse error. The
 * screen also supplies its own overflow set and returns 4 from getMaxItemsBeforeOverflow.
 */
package it.milato.repubblica.it.android.activities;

import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.R;
import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.home.Feed;
import it.milato.repubblica.it.android.spice.requests.ArticleMapVaschettaFallbackRequest;
import it.milato.repubblica.it.android.utilities.Overflows;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VaschettaFallbackActivity extends VaschettaActivity {
    @Override
    protected PendingRequestListener<ArticleMap> buildArticleMapListener(@NotNull final Feed feed) {
        // The context is read once, here, so a request started later uses this context and feed.
        return new ArticleMapRequestListener(getRepubblicaContext(), feed);
    }

    @Override
    @NotNull
    protected Set<Homepage> getOverflowSet() {
        // Replaces the inherited overflow set with the one for the fallback screen.
        return Overflows.OVERFLOW_FOR_FALLBACK_VASCHETTA_ACTIVITY;
    }

    @Override
    protected int getMaxItemsBeforeOverflow() {
        return 4;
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
            Toast.makeText(VaschettaFallbackActivity.this, R.string.error_cantdownload_conf, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRequestSuccess(@Nullable final ArticleMap articleMap) {
            // A null map counts as a parse problem, so its toast differs from the failure toast.
            if (articleMap != null) {
                setArticlesAreReady();
                addArticlesAndLoadListWithAdv(articleMap.map, mService);
            } else {
                Log.e(this, "The request returned a null object");
                Toast.makeText(VaschettaFallbackActivity.this, R.string.error_cantparse_vaschetta, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRequestNotFound() {
            ArticleMapVaschettaFallbackRequest articleMapRequest = new ArticleMapVaschettaFallbackRequest(mRepubblicaContext, mFeed);
            // Passing this returns the result of this request to the same callbacks.
            mSpiceManagerUncached.execute(articleMapRequest, "model.articleMap.vaschetta.fallback", -1L, this);
        }
    }
}
