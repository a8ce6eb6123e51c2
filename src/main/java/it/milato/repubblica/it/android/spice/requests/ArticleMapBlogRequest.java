/*
 * Wraps the result of Parse.fromBlogToArticleMap for an already-fetched blog feed in an
 * ArticleMap, passing the service, feed and header flag through unchanged. Retries are disabled,
 * and the class defines no cache key of its own.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.home.Feed;
import it.milato.repubblica.it.android.parsers.Parse;
import it.milato.repubblica.it.android.utilities.Constants;

import org.jetbrains.annotations.NotNull;

public class ArticleMapBlogRequest extends SpiceRequest<ArticleMap> {

    @NotNull
    private final Service mService;

    @NotNull
    private final Feed mFeed;

    /**
     * Forwarded to the parser, which decides whether and how a header is added.
     */
    private final boolean mAddHeader;


    public ArticleMapBlogRequest(@NotNull Service service, @NotNull Feed feed, boolean addHeader) {
        super(ArticleMap.class);
        mService = service;
        mFeed = feed;
        mAddHeader = addHeader;
        setRetryPolicy(Constants.RETRY_NEVER);
    }

    @Override
    public ArticleMap loadDataFromNetwork() throws Exception {

        return new ArticleMap(Parse.fromBlogToArticleMap(mService, mFeed, mAddHeader));

    }
}
