/*
 * Builds the entertainment-section container ArticleMap from a home Feed as a RoboSpice request.
 * The constructor stores the context, the feed and the fallback-parser flag and sets the retry
 * policy, and loadDataFromNetwork wraps the result of
 * Parse.fromFeedToVaschettaSpettacoliArticleMap.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.home.Feed;
import it.milato.repubblica.it.android.parsers.Parse;
import it.milato.repubblica.it.android.utilities.Constants;

import org.jetbrains.annotations.NotNull;

public class ArticleMapVaschettaSpettacoliRequest extends SpiceRequest<ArticleMap> {

    public static final String CACHE_KEY = "model.articleMap.vaschettaSpettacoli";

    @NotNull private final RepubblicaContext mRepubblicaContext;
    @NotNull private final Feed mFeed;
    /**
     * Passed through unread; the choice of parsing path is made inside the parser.
     */
    @NotNull private final Boolean mUseFallBackParser;

    public ArticleMapVaschettaSpettacoliRequest(@NotNull final RepubblicaContext repubblicaContext,
                                                @NotNull final Feed feed,
                                                @NotNull final Boolean useFallbackParser) {
        super(ArticleMap.class);
        mRepubblicaContext = repubblicaContext;
        mFeed = feed;
        mUseFallBackParser = useFallbackParser;
        setRetryPolicy(Constants.RETRY_NEVER);
    }

    @Override public ArticleMap loadDataFromNetwork() throws Exception {
        // The result is wrapped in a new ArticleMap exactly as the parser returned it.
        return new ArticleMap(Parse.fromFeedToVaschettaSpettacoliArticleMap(mRepubblicaContext, mFeed, mUseFallBackParser));
    }

}
