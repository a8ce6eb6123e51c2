/*
 * Shows the article map for this screen. The listener joins an article-map request pending under a
 * fixed key, or starts one with the context and feed and receives its result itself. A non-null
 * map marks the articles ready and adds them with the current service for ads. A failure hides
 * loading and shows a download error, a null map shows a parse error, and
 * getMaxItemsBeforeOverflow returns 4 for this screen.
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
import it.milato.repubblica.it.android.spice.requests.ArticleMapVaschettaRulloRequest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VaschettaRulloActivity extends VaschettaActivity {
    @Override
    protected PendingRequestListener<ArticleMap> buildArticleMapListener(@NotNull final Feed feed) {
        // The context is read once, here, and reused by any request this listener starts.
        return new ArticleMapRequestListener(getRepubblicaContext(), feed);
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
            Toast.makeText(VaschettaRulloActivity.this, R.string.error_cantdownload_conf, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRequestSuccess(@Nullable final ArticleMap articleMap) {
            // A null map counts as a parse problem, so its message differs from the
            // download-failure toast.
            if (articleMap != null) {
                setArticlesAreReady();
                addArticlesAndLoadListWithAdv(articleMap.map, mService);
            } else {
                Log.e(this, "The request returned a null object");
                Toast.makeText(VaschettaRulloActivity.this, R.string.error_cantparse_vaschetta, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRequestNotFound() {
            ArticleMapVaschettaRulloRequest articleMapRequest = new ArticleMapVaschettaRulloRequest(mRepubblicaContext, mFeed);
            // Passing this sends the new request's result back to these same callbacks.
            mSpiceManagerUncached.execute(articleMapRequest, "model.articleMap.vaschetta.rullo", -1L, this);
        }
    }
}
