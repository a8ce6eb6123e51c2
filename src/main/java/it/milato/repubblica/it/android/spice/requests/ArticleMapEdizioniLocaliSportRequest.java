/*
 * Turns a local-editions sports feed into an ArticleMap by delegating to
 * Parse.fromEdizioniLocaliSportToArticleMap. The service, feed and header flag are stored at
 * construction, and retries are disabled there.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.home.Feed;
import it.milato.repubblica.it.android.parsers.Parse;
import it.milato.repubblica.it.android.utilities.Constants;

import org.jetbrains.annotations.NotNull;

public class ArticleMapEdizioniLocaliSportRequest extends SpiceRequest<ArticleMap> {

    public static final String CACHE_KEY = "model.articleMap.el.sport";

    @NotNull final Service mService;
    @NotNull final Feed mFeed;
    @NotNull final Boolean mAddHeader;

    public ArticleMapEdizioniLocaliSportRequest(@NotNull final Service service, @NotNull final Feed feed, @NotNull final Boolean addHeader) {
        super(ArticleMap.class);
        mService = service;
        mFeed = feed;
        mAddHeader = addHeader;

        setRetryPolicy(Constants.RETRY_NEVER);
    }

    @Override public ArticleMap loadDataFromNetwork() throws Exception {
        // The fourth argument is always false here, whatever the caller passed. The caller's
        // choice is only the header flag.
        return new ArticleMap(
            Parse.fromEdizioniLocaliSportToArticleMap(mService, mFeed, mAddHeader, false)
        );
    }


}
