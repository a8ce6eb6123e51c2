/*
 * Runs Parse.fromTagFeedToArticle on a Feed and a Tag as a RoboSpice request and wraps the result
 * in an ArticleMap. The service, feed and tag are fixed at construction and passed through
 * unchanged.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.detail.Tag;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.home.Feed;
import it.milato.repubblica.it.android.parsers.Parse;
import it.milato.repubblica.it.android.utilities.Constants;

import org.jetbrains.annotations.NotNull;

public class ArticleMapTagSearchRequest extends SpiceRequest<ArticleMap> {

    public static final String CACHE_KEY = "model.articleMap.tagsearch";

    @NotNull
    private final Tag mTag;
    @NotNull
    private final Feed mFeed;
    @NotNull
    private final Service mService;

    public ArticleMapTagSearchRequest(@NotNull final Service service,
                                      @NotNull final Feed feed,
                                      @NotNull final Tag tag) {
        super(ArticleMap.class);
        mFeed = feed;
        mTag = tag;
        mService = service;
        setRetryPolicy(Constants.RETRY_NEVER);
    }

    @Override
    public ArticleMap loadDataFromNetwork() throws Exception {
        // Does nothing beyond delegating; any exception from Parse propagates and fails the
        // request.
        return new ArticleMap(Parse.fromTagFeedToArticle(mService, mFeed, mTag));
    }
}
