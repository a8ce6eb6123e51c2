/*
 * Builds the health-section container ArticleMap from a home Feed when RoboSpice runs the request.
 * The constructor records the context, the feed, a fallback-parser flag and a header flag, then
 * sets the retry policy. loadDataFromNetwork passes all four values to
 * Parse.fromFeedToVaschettaSaluteArticleMap and wraps what it returns.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.home.Feed;
import it.milato.repubblica.it.android.parsers.Parse;
import it.milato.repubblica.it.android.utilities.Constants;

import org.jetbrains.annotations.NotNull;

public class ArticleMapVaschettaSaluteRequest extends SpiceRequest<ArticleMap> {

    public static final String CACHE_KEY = "model.articleMap.vaschettaSalute";

    @NotNull private final RepubblicaContext mRepubblicaContext;
    @NotNull private final Feed mFeed;
    @NotNull private final Boolean mUseFallBackParser;
    /**
     * Unlike the sport and entertainment variants, this request also lets the caller control
     * headers.
     */
    @NotNull private final Boolean mAddHeaders;

    public ArticleMapVaschettaSaluteRequest(@NotNull final RepubblicaContext repubblicaContext,
                                            @NotNull final Feed feed,
                                            @NotNull final Boolean useFallbackParser,
                                            @NotNull final Boolean addHeaders) {
        super(ArticleMap.class);
        mRepubblicaContext = repubblicaContext;
        mFeed = feed;
        mUseFallBackParser = useFallbackParser;
        mAddHeaders = addHeaders;
        setRetryPolicy(Constants.RETRY_NEVER);
    }

    @Override public ArticleMap loadDataFromNetwork() throws Exception {
        // The two Booleans are passed in constructor order, fallback flag then header flag, so
        // swapping the arguments at a call site would swap their effects.
        return new ArticleMap(Parse.fromFeedToVaschettaSaluteArticleMap(mRepubblicaContext, mFeed,
                mUseFallBackParser, mAddHeaders));
    }

}
