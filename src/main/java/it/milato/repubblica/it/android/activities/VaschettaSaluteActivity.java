/*
 * Shows the article map for this screen. Its listener joins an article-map request pending under a
 * fixed key, or starts one built from the context, the feed and two boolean flags. A non-null map
 * marks the articles ready and adds them with the current service for ads. A failure hides loading
 * and shows a download error, and a null map shows a parse error.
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
import it.milato.repubblica.it.android.spice.requests.ArticleMapVaschettaSaluteRequest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VaschettaSaluteActivity extends VaschettaActivity {
    @Override
    protected PendingRequestListener<ArticleMap> buildArticleMapListener(@NotNull final Feed feed) {
        // The context is read once, here, and reused by any request this listener starts.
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
            Toast.makeText(VaschettaSaluteActivity.this, R.string.error_cantdownload_conf, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRequestSuccess(@Nullable final ArticleMap articleMap) {
            // A null map counts as a parse problem, so its toast differs from the failure toast.
            if (articleMap != null) {
                setArticlesAreReady();
                addArticlesAndLoadListWithAdv(articleMap.map, mService);
            } else {
                Log.e(this, "The request returned a null object");
                Toast.makeText(VaschettaSaluteActivity.this, R.string.error_cantparse_vaschetta, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRequestNotFound() {
            ArticleMapVaschettaSaluteRequest articleMapRequest = new ArticleMapVaschettaSaluteRequest(mRepubblicaContext, mFeed, true, false);
            // The result goes to a new listener holding the same context and feed rather than to
            // this instance; both hold the same state, so handling is unchanged.
            mSpiceManagerUncached.execute(articleMapRequest, "model.articleMap.vaschettaSalute", -1L, new ArticleMapRequestListener(mRepubblicaContext, mFeed));
        }
    }
}
