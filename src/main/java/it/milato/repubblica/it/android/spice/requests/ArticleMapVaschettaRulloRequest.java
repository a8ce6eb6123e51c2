/*
 * Wraps the conversion of a home Feed into the roll-style ArticleMap as a RoboSpice request. The
 * constructor stores the context and feed and sets the retry policy, and loadDataFromNetwork
 * forwards both to Parse.fromFeedToRulloArticleMap, wrapping the result in a new ArticleMap.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.home.Feed;
import it.milato.repubblica.it.android.parsers.Parse;
import it.milato.repubblica.it.android.utilities.Constants;

import org.jetbrains.annotations.NotNull;

public class ArticleMapVaschettaRulloRequest extends SpiceRequest<ArticleMap> {

    public static final String CACHE_KEY = "model.articleMap.vaschetta.rullo";

    @NotNull private final RepubblicaContext mRepubblicaContext;
    @NotNull private final Feed mFeed;

    public ArticleMapVaschettaRulloRequest(@NotNull final RepubblicaContext repubblicaContext,
                                           @NotNull final Feed feed) {
        super(ArticleMap.class);
        mRepubblicaContext = repubblicaContext;
        mFeed = feed;
        // No other options exist, so this request differs from its siblings only in the parser
        // method it calls.
        setRetryPolicy(Constants.RETRY_NEVER);
    }

    @Override public ArticleMap loadDataFromNetwork() throws Exception {
        // Any exception from the parser leaves this method unchanged and is reported by RoboSpice
        // as a request failure.
        return new ArticleMap(Parse.fromFeedToRulloArticleMap(mRepubblicaContext, mFeed));
    }

}
