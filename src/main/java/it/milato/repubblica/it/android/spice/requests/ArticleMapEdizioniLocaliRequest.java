/*
 * Builds the local-editions box shown on a page. A feed is parsed into per-section lists without
 * headers, and those lists are merged into one list in a caller-given section order. Only the
 * first four merged articles are kept, after a header made from the default local-edition service.
 * Each kept article is tagged with the zone "edlocale", and the whole list goes under
 * Homepage.Vaschetta_Edizioni_Locali.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.ArticleBuilder;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.display.Header;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.display.LayoutType;
import it.milato.repubblica.it.android.models.home.Feed;
import it.milato.repubblica.it.android.parsers.Parse;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ArticleMapEdizioniLocaliRequest extends SpiceRequest<ArticleMap> {

    public static final String CACHE_KEY = "model.articleMap.el";

    @NotNull private final RepubblicaContext mRepubblicaContext;
    @NotNull private final Feed mFeed;
    private final boolean mUseFallBackParser;
    /**
     * Supplies both the header content and its content URL in createHeaderArticle.
     */
    @NotNull private final Service mEdizioneLocaleDefault;
    /**
     * The section order used when the parsed map is flattened into one list.
     */
    @NotNull private final List<Homepage> mArticleOrder;



    public ArticleMapEdizioniLocaliRequest(@NotNull RepubblicaContext repubblicaContext, @NotNull Feed feed,
            boolean useFallbackParser, @NotNull Service edizioneLocaleDefault, @NotNull List<Homepage> order) {
        super(ArticleMap.class);
        mRepubblicaContext = repubblicaContext;
        mFeed = feed;
        mUseFallBackParser = useFallbackParser;
        mEdizioneLocaleDefault = edizioneLocaleDefault;

        mArticleOrder = order;

        setRetryPolicy(Constants.RETRY_NEVER);
    }

    @Override public ArticleMap loadDataFromNetwork() throws Exception {
        // Headers are turned off here, so the only header in the result is the one this class
        // adds.
        EnumMap<Homepage, List<Article>> edLocaliArticleMap =
            Parse.fromFeedToArticleMap(mRepubblicaContext, mFeed, mUseFallBackParser, false);

        List<Article> mergedList = Parse.fromArticleMapToList(edLocaliArticleMap, mArticleOrder, false);

        List<Article> articleListToShow = new ArrayList<>();

        // a header followed by at most 4 articles
        int n = 4;
        for (Article article : mergedList) {
            // The zone is set only on articles that are actually shown, because the loop stops
            // before touching the rest.
            article.zone = "edlocale";

            // True only before the first article, so at most one header is added. An empty merged
            // list yields an empty list with no header.
            if (n == 4) {
                articleListToShow.add(createHeaderArticle());
            }

            articleListToShow.add(article);

            n--;
            if (n == 0) {
                // With six merged articles, n goes 4, 3, 2, 1, 0 and the loop stops after the
                // fourth, giving a header plus four articles.
                break;
            }
        }

        final HashMap<Homepage, List<Article>> articleMap = new HashMap<>();
        articleMap.put(Homepage.Vaschetta_Edizioni_Locali, articleListToShow);

        return new ArticleMap(articleMap);
    }

    /**
     * Builds the box header from the default local-edition service, using that service's section
     * feed URL as the content URL.
     */
    private Article createHeaderArticle() {
        ArticleBuilder builder = new ArticleBuilder();
        builder.layout(LayoutType.headerEdizioniLocali)
            .contentUrl(mEdizioneLocaleDefault.sectionFeedUrl)
            .vaschettaHeader(Header.createHeader(mEdizioneLocaleDefault));
        return builder.createArticle();
    }

}
