/*
 * Last-resort parser that turns any entry with sequence 1, or with no sequence, into a lead
 * Article plus its related articles under Homepage.Fallback. It keeps state across calls. Once a
 * large article has been seen in the incoming map, every later entry is laid out small. Every call
 * also appends to the same articleList field, so each returned map holds all articles this
 * instance has built so far.
 */
package it.milato.repubblica.it.android.parsers;

import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.ArticleBuilder;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.display.LayoutType;
import it.milato.repubblica.it.android.models.home.Entry;
import it.milato.repubblica.it.android.models.home.Link;
import it.milato.repubblica.it.android.models.home.RelType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FallbackParser extends EntryParser {
    private final static int MAX_RELATED_ITEMS = 3;

    /**
     * Once true it is never reset, so later calls skip the scan of articleMap.
     */
    Boolean mArticleLargeFound = false;
    final List<Article> articleList = new ArrayList<>();

    public FallbackParser(@NotNull RepubblicaContext repContext) {
        super(repContext);
    }

    public FallbackParser(@Nullable EntryParser nextParser, @NotNull RepubblicaContext repContext) {
        super(nextParser, repContext);
    }

    @Override
    protected boolean isMatching(Entry entry) {
        return checkIfEntryIsValid(entry);
    }

    @Override
    protected EnumMap<Homepage, List<Article>> transform(Entry entry, EnumMap<Homepage, List<Article>> articleMap) {
        ArticleBuilder articleBuilder = new ArticleBuilder();
        List<Article> relatedArticles = new ArrayList<>();
        List<Article> allRelatedArticles = new ArrayList<>();
        LayoutType layoutType = LayoutType.small;
        List<Article> relatedArticlesForDetail = new ArrayList<>();

        if (entry.title != null) {
            articleBuilder.title(entry.title.parseTitle());
        }

        if (entry.author != null) {
            articleBuilder.author(entry.author.parseName());
        }

        if (!mArticleLargeFound) {
            // Both large and large_play count as a large article, and the loops stop at the first
            // one found.
            for (Map.Entry<Homepage, List<Article>> artEnt : articleMap.entrySet()) {
                List<Article> articleList_ = artEnt.getValue();
                for (Article article : articleList_) {
                    if (article.layout == LayoutType.large || article.layout == LayoutType.large_play) {
                        mArticleLargeFound = true;
                        break;
                    }
                }
                if (mArticleLargeFound) break;
            }
        }

        // A large article already present forces small; otherwise HOME and VASCHETTA get large,
        // and every other context stays small.
        if (mArticleLargeFound) {
            layoutType = LayoutType.small;
        } else {
            switch (repubblicaContext.where) {
                case HOME:
                case VASCHETTA:
                    layoutType = LayoutType.large;
                    break;
                default:
                    break;
            }
        }
        articleBuilder.layout(layoutType);

        if (entry.getLinks() != null) {

            EnumMap<RelType, List<Link>> enumMap = Functions.relatedLinkMap(entry.getLinks());
            articleBuilder.imageUrl(Functions.imageUrlByLayoutType(enumMap, layoutType));

            articleBuilder.contentUrl(Functions.jsonDetailFromLinks(enumMap));

            allRelatedArticles.addAll(Functions.getRelatedArticles(entry, enumMap));

            // Every related article goes into the detail list, but the home list keeps only the
            // first MAX_RELATED_ITEMS unless the context is HOME. Example: five related articles
            // outside HOME give three home items and five detail items; in HOME all five appear.
            for (int i = 0; i < allRelatedArticles.size(); i++){
                if (i < MAX_RELATED_ITEMS || repubblicaContext.where.equals(RepubblicaContext.Where.HOME)) {
                    relatedArticles.add(allRelatedArticles.get(i));
                }
            }
            relatedArticlesForDetail.addAll(allRelatedArticles);
        }

        articleBuilder.relatedArticles(relatedArticlesForDetail);

        String category = null;
        if (entry.getCategory() != null) {
            category = entry.getCategory().zone;
        }
        articleBuilder.setZone(category);

        // Appends to the shared field rather than a fresh list, so articles from earlier entries
        // stay ahead of this one.
        articleList.add(articleBuilder.createArticle());

        articleList.addAll(relatedArticles);

        EnumMap<Homepage, List<Article>> toReturn = new EnumMap<>(Homepage.class);
        toReturn.put(Homepage.Fallback, articleList);

        return toReturn;
    }
}
