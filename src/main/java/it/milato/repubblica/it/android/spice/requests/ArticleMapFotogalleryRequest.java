/*
 * Turns a photo-gallery feed into an ArticleMap through Parse.fromFotogalleryToArticleMap. The
 * service, feed and header flag are stored at construction, and retries are disabled there.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.home.Feed;
import it.milato.repubblica.it.android.parsers.Parse;
import it.milato.repubblica.it.android.utilities.Constants;

import org.jetbrains.annotations.NotNull;

public class ArticleMapFotogalleryRequest extends SpiceRequest<ArticleMap> {

    public static final String CACHE_KEY = "model.articleMap.fotogallery";

    @NotNull final Service mService;
    @NotNull final Feed mFeed;
    @NotNull final Boolean mAddHeader;

    public ArticleMapFotogalleryRequest(@NotNull Service service, @NotNull Feed feed, @NotNull final Boolean addHeader) {
        super(ArticleMap.class);
        mService = service;
        mFeed = feed;
        mAddHeader = addHeader;

        setRetryPolicy(Constants.RETRY_NEVER);
    }

    /**
     * The result is exactly what Parse returns for the stored service, feed and flag, with nothing
     * added here.
     */
    @Override public ArticleMap loadDataFromNetwork() throws Exception {
        return new ArticleMap(
            Parse.fromFotogalleryToArticleMap(mService, mFeed, mAddHeader)
        );
    }
}
