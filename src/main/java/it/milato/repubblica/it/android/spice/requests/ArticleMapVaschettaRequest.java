/*
 * Builds a container ArticleMap from a home Feed, with an optional explicit Service. The
 * three-argument constructor leaves mService null, while the four-argument one sets it.
 * loadDataFromNetwork uses that null check to choose between the two
 * Parse.fromFeedToVaschettaArticleMap overloads. Both paths wrap the parser's result in a new
 * ArticleMap.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.home.Feed;
import it.milato.repubblica.it.android.parsers.Parse;
import it.milato.repubblica.it.android.utilities.Constants;

import org.jetbrains.annotations.NotNull;

public class ArticleMapVaschettaRequest extends SpiceRequest<ArticleMap> {

    public static final String CACHE_KEY = "model.articleMap.vaschetta";

    @NotNull private final RepubblicaContext mRepubblicaContext;
    @NotNull private final Feed mFeed;
    /**
     * Handed straight to the parser; this class never branches on it.
     */
    @NotNull private final Boolean mUseFallBackParser;
    /**
     * Stays null unless the four-argument constructor is used, and that null is what selects the
     * parser overload without a service.
     */
    private Service mService = null;

    public ArticleMapVaschettaRequest(@NotNull final RepubblicaContext repubblicaContext,
                                      @NotNull final Feed feed,
                                      @NotNull final Boolean useFallbackParser) {
        super(ArticleMap.class);
        mRepubblicaContext = repubblicaContext;
        mFeed = feed;
        mUseFallBackParser = useFallbackParser;
        setRetryPolicy(Constants.RETRY_NEVER);
    }

    public ArticleMapVaschettaRequest(@NotNull final RepubblicaContext repubblicaContext,
                                      @NotNull final Feed feed,
                                      @NotNull final Boolean useFallbackParser, @NotNull final Service service) {
        super(ArticleMap.class);
        mRepubblicaContext = repubblicaContext;
        mFeed = feed;
        mUseFallBackParser = useFallbackParser;
        setRetryPolicy(Constants.RETRY_NEVER);
        // The constructor is annotated NotNull, so normally a non-null value is stored here and
        // the service-aware overload is chosen.
        mService = service;
    }

    @Override public ArticleMap loadDataFromNetwork() throws Exception {
        // A non-null service adds it as the last parser argument; otherwise the three-argument
        // overload runs with the same context, feed and flag.
        return (mService != null)?new ArticleMap(Parse.fromFeedToVaschettaArticleMap(mRepubblicaContext, mFeed, mUseFallBackParser,
                mService)):new ArticleMap(Parse.fromFeedToVaschettaArticleMap(mRepubblicaContext, mFeed, mUseFallBackParser));
    }
}
