/*
 * Turns a horoscope RSS feed into an ArticleMap under Homepage.Oroscopo. It does so only when the
 * channel holds exactly twelve items. In that case it adds an optional header, then a single
 * article carrying all twelve items as zodiac signs. In every other case, including a missing
 * channel, the list is empty but the key is still present.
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
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ArticleMapOroscopoRequest extends SpiceRequest<ArticleMap> {

    public static final String CACHE_KEY = "model.articleMap.oroscopo";

    @NotNull private final Rss mRssFeed;
    @NotNull private final Service mOroscopoService;
    @NotNull private final Boolean mAddHeaders;

    public ArticleMapOroscopoRequest(@NotNull final Rss feedRss,
            @NotNull Service oroscopoService, @NotNull Boolean addHeaders) {
        super(ArticleMap.class);
        mRssFeed = feedRss;
        mOroscopoService = oroscopoService;
        mAddHeaders = addHeaders;
        setRetryPolicy(Constants.RETRY_NEVER);
    }

    @Override
    public ArticleMap loadDataFromNetwork() throws Exception {
        List<Article> articles = new ArrayList<>();

        if (mRssFeed.channel != null) {
            Collection<Item> items = mRssFeed.channel.getItems();
            // The count must be exactly 12. A feed with 11 or 13 items produces no articles at
            // all, not even a header.
            if (items.size() == 12) {
                ArticleBuilder builder = new ArticleBuilder();
                // A null section feed URL becomes an empty string, so the header's content URL is
                // never null.
                String s =
                    (mOroscopoService.sectionFeedUrl != null) ? mOroscopoService.sectionFeedUrl :  "";
                if (mAddHeaders) {
                    articles.add(builder.vaschettaHeader(Header.createHeader(mOroscopoService))
                        .contentUrl(s)
                        .layout(LayoutType.headerOroscopo)
                        .createArticle()
                    );
                }

                // The same builder is reused after the header, so fields set for the header stay
                // set unless overwritten.
                builder.layout(LayoutType.oroscopo);
                // The items are copied into a new list, and that copy is what the builder keeps.
                builder.segniZodiacali(new ArrayList<Item>(items));
                Article article = builder.createArticle();
                articles.add(article);
            }
        }

        final HashMap<Homepage, List<Article>> articleMap = new HashMap<>();
        articleMap.put(Homepage.Oroscopo, articles);

        return new ArticleMap(articleMap);
    }
}
