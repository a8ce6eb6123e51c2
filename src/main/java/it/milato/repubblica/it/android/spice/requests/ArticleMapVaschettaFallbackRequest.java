/*
 * Produces the fallback-container ArticleMap from a home Feed as a RoboSpice request. The
 * constructor keeps the context and feed and installs the retry policy, while loadDataFromNetwork
 * delegates to Parse.fromFeedToVaschettaFallbackArticleMap and wraps its result.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.home.Feed;
import it.milato.repubblica.it.android.parsers.Parse;
import it.milato.repubblica.it.android.utilities.Constants;

import org.jetbrains.annotations.NotNull;

public class ArticleMapVaschettaFallbackRequest extends SpiceRequest<ArticleMap> {

    public static final String CACHE_KEY = "model.articleMap.vaschetta.fallback";

    @NotNull private final RepubblicaContext mRepubblicaContext;
    @NotNull private final Feed mFeed;

    public ArticleMapVaschettaFallbackRequest(@NotNull final RepubblicaContext repubblicaContext,
                                              @NotNull final Feed feed) {
        super(ArticleMap.class);
        mRepubblicaContext = repubblicaContext;
        mFeed = feed;
        // The request carries no extra options, so every output detail comes from the parser.
        setRetryPolicy(Constants.RETRY_NEVER);
    }

    @Override public ArticleMap loadDataFromNetwork() throws Exception {
        // Feed contents are read at execution time through the stored reference.
        return new ArticleMap(Parse.fromFeedToVaschettaFallbackArticleMap(mRepubblicaContext, mFeed));
    }

}
