/*
 * Turns an already loaded RSS feed into an ArticleMap for the right-column box. The result is a
 * header article built from the service, followed by at most ten articles converted from the feed
 * items by Parse. Everything is stored in one list under Homepage.BoxColonnaDestra. The request
 * works only on the feed and service given to the constructor, and its retry policy is fixed
 * there.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.ArticleBuilder;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.display.Header;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.display.LayoutType;
import it.milato.repubblica.it.android.models.rss.Item;
import it.milato.repubblica.it.android.models.rss.Rss;
import it.milato.repubblica.it.android.parsers.Parse;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ArticleMapBoxColonnaDxRequest extends SpiceRequest<ArticleMap> {

    @NotNull private final Rss mRssFeed;
    @NotNull private final Service mService;

    public ArticleMapBoxColonnaDxRequest(@NotNull final Rss feedRss, @NotNull Service service) {
        super(ArticleMap.class);
        mRssFeed = feedRss;
        mService = service;
        setRetryPolicy(Constants.RETRY_NEVER);
    }

    @Override public ArticleMap loadDataFromNetwork() throws Exception {
        List<Article> articles = new ArrayList<>();

        // A feed without a channel still yields a map, holding an empty list under the same key.
        if (mRssFeed.channel != null) {
            // One builder produces the header and is then handed to Parse for every item.
            ArticleBuilder builder = new ArticleBuilder();

            // The header is always element 0, so the item cap below subtracts one from the list
            // size.
            articles.add(
                builder.vaschettaHeader(Header.createHeader(mService))
                    .layout(LayoutType.headerBoxColonnaDestra)
                    .isPremium(mService.isPremiumService)
                    .createArticle()
            );

            // Items are added in the order the channel returns them.
            for (Item item : mRssFeed.channel.getItems()) {
                // at most 10 items, the header excluded
                if (articles.size() - 1 >= 10) {
                    // The check runs before each add. With ten items already in, the size is 11,
                    // 11 - 1 = 10 >= 10, so the eleventh item is dropped and the list ends with 11
                    // entries.
                    break;
                }

                articles.add(Parse.fromBoxColonnaDxToArticle(item, builder));
            }
        }

        final HashMap<Homepage, List<Article>> articleMap = new HashMap<>();
        articleMap.put(Homepage.BoxColonnaDestra, articles);

        return new ArticleMap(articleMap);
    }
}
