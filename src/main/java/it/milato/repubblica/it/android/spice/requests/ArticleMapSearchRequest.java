/*
 * Wraps Parse.fromSearchFeedArticleMap so that turning a search-result Feed into an ArticleMap
 * runs as a RoboSpice request. The context, service, feed and keywords are stored at construction
 * and passed through unchanged, and the keywords may be null.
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
import org.jetbrains.annotations.Nullable;

public class ArticleMapSearchRequest extends SpiceRequest<ArticleMap> {

    public static final String CACHE_KEY = "model.articleMap.search";

    @NotNull
    private final RepubblicaContext mRepubblicaContext;
    /**
     * Nullable and forwarded as is; the constructor neither checks nor trims it.
     */
    @Nullable
    private final String mSourceKeywords;
    @NotNull
    private final Feed mFeed;
    @NotNull
    private final Service mService;

    public ArticleMapSearchRequest(@NotNull final RepubblicaContext repubblicaContext,
                                   @NotNull final Service service,
                                   @NotNull final Feed feed,
                                   @Nullable String searchKeywords) {
        super(ArticleMap.class);
        mRepubblicaContext = repubblicaContext;
        mFeed = feed;
        mSourceKeywords = searchKeywords;
        setRetryPolicy(Constants.RETRY_NEVER);
        mService = service;
    }

    @Override
    public ArticleMap loadDataFromNetwork() throws Exception {
        // All parsing, and any exception it throws, comes from Parse; the result is only wrapped
        // in an ArticleMap.
        return new ArticleMap(Parse.fromSearchFeedArticleMap(mRepubblicaContext, mService, mFeed, mSourceKeywords));
    }
}
