/*
 * Builds the Padellone slot from one feed entry at a time: an entry matches when its category zone
 * is listed under the apertura_extra parser dictionary and its sequence is 1. transform creates
 * the main article and then appends the related articles meant for the home view. A new list is
 * returned on each call and no state is kept between entries.
 */
package it.milato.repubblica.it.android.parsers;

import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.ArticleBuilder;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.display.LayoutType;
import it.milato.repubblica.it.android.models.display.RelatedLists;
import it.milato.repubblica.it.android.models.home.Entry;
import it.milato.repubblica.it.android.models.home.Link;
import it.milato.repubblica.it.android.models.home.RelType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PadelloneParser extends EntryParser {
    /**
     * Related limit passed to Functions.getRelatedArticlesWithOrder in contexts other than HOME.
     */
    private static final int MAX_RELATED_ITEMS = 3;

    public PadelloneParser(@Nullable EntryParser nextParser, @NotNull RepubblicaContext repContext) {
        super(nextParser, repContext);
    }

    public PadelloneParser(@NotNull RepubblicaContext repContext) {
        super(repContext);
    }

    @Override
    protected boolean isMatching(Entry entry) {
        boolean res = false;
        if (checkIfEntryIsValid(entry)) {
            // The dictionary value is cast to ArrayList; a missing key yields null, so the entry
            // does not match.
            ArrayList<String> zones = (ArrayList) repubblicaContext.container.getParserDictionaries().get("apertura_extra");
            // The checks short-circuit, so a null category, zone or sequence gives false before
            // any dereference; any sequence other than 1 is rejected.
            res = zones != null && entry.getCategory() != null && entry.getCategory().zone != null && zones.contains(entry.getCategory().zone) && entry.getCategory().sequence != null && entry.getCategory().sequence.intValue() == 1;
        }
        return res;
    }

    @Override
    protected EnumMap<Homepage, List<Article>> transform(Entry entry, EnumMap<Homepage, List<Article>> articleMap) {
        List<Article> articleList = new ArrayList<>();
        ArticleBuilder builder = new ArticleBuilder();
        LayoutType layoutType;
        // Large only in HOME; the same value also picks the image below.
        if(repubblicaContext.where.equals(RepubblicaContext.Where.HOME))
            layoutType = LayoutType.large;
        else
            layoutType = LayoutType.small;

        if (entry.title != null) {
            builder.title(entry.title.parseTitle());
        }
        if (entry.author != null) {
            builder.author(entry.author.parseName());
        }
        builder.layout(layoutType);

        RelatedLists related = null;
        if (entry.getLinks() != null) {
            EnumMap<RelType, List<Link>> relTypeLinkMap = Functions.relatedLinkMap(entry.getLinks());
            builder.imageUrl(Functions.imageUrlByLayoutType(relTypeLinkMap, layoutType));
            builder.contentUrl(Functions.jsonDetailFromLinks(relTypeLinkMap));
            builder.uniqueUrl(Functions.uniqueUrlFromLinks(relTypeLinkMap));
            // In EDIZIONI_LOCALI_IN_HOME no related lists are fetched, so the article has neither
            // detail nor inline related entries.
            if(repubblicaContext.where != RepubblicaContext.Where.EDIZIONI_LOCALI_IN_HOME) {
                // HOME passes -1 as the limit, every other context passes MAX_RELATED_ITEMS.
                int i = repubblicaContext.where.equals(RepubblicaContext.Where.HOME) ? -1 : MAX_RELATED_ITEMS;
                related = Functions.getRelatedArticlesWithOrder(entry, relTypeLinkMap, i, 1, Boolean.TRUE);
                if(related != null)
                    builder.relatedArticles(related.getRelatedForDetail());
            }
        }
        String zone = null;
        if (entry.getCategory() != null) {
            zone = entry.getCategory().zone;
        }
        builder.setZone(zone);
        articleList.add(builder.createArticle());
        // related stays null without links or in EDIZIONI_LOCALI_IN_HOME, and then the list holds
        // only the main article.
        if(repubblicaContext.where != RepubblicaContext.Where.EDIZIONI_LOCALI_IN_HOME && related != null)
            articleList.addAll(related.getRelatedForHome());
        EnumMap<Homepage, List<Article>> map = new EnumMap<>(Homepage.class);
        map.put(Homepage.Padellone, articleList);
        return map;
    }
}
