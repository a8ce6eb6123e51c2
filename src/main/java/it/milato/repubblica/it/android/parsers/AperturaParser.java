/*
 * Handles the lead story slot in the EntryParser chain. It matches an entry whose category zone is
 * listed under the "apertura" parser dictionary and whose sequence and block are both 1. transform
 * builds one lead Article from the title, author, zone and links, picks a large layout in the
 * home-like contexts, and appends the home related articles after it. The result is a new map
 * holding that list under Homepage.Apertura only.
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

public class AperturaParser extends EntryParser {
    private final static int MAX_RELATED_ITEMS = 3;

    public AperturaParser(@NotNull RepubblicaContext repContext) {
        super(repContext);
    }

    public AperturaParser(@Nullable EntryParser nextParser, @NotNull RepubblicaContext repContext) {
        super(nextParser, repContext);
    }

    @Override
    protected boolean isMatching(Entry entry) {
        // The dictionary value is cast to an ArrayList of zone names; when no such list exists,
        // aperturaList is null and no entry matches.
        ArrayList<String> aperturaList = (ArrayList<String>) repubblicaContext.container.getParserDictionaries().get("apertura");
        // The null checks come before each comparison, so a category with a missing sequence or
        // block is rejected instead of throwing. sequence == 1 compares the unboxed value, not
        // references.
        return (aperturaList != null)
                && entry.getCategory() != null
                && entry.getCategory().zone != null
                && (aperturaList.contains(entry.getCategory().zone))
                && entry.getCategory().sequence != null
                && entry.getCategory().sequence == 1
                && entry.getCategory().block != null
                && entry.getCategory().block == 1;
    }

    @Override
    protected EnumMap<Homepage, List<Article>> transform(Entry entry, EnumMap<Homepage, List<Article>> articleMap) {

        List<Article> articleList = new ArrayList<>();
        ArticleBuilder articleBuilder = new ArticleBuilder();
        LayoutType layoutType = LayoutType.small;

        if (entry.title != null) {
            articleBuilder.title(entry.title.parseTitle());
        }

        if (entry.author != null) {
            articleBuilder.author(entry.author.parseName());
        }

        // Only HOME, VASCHETTA and EDIZIONI_LOCALI_IN_HOME upgrade the layout to large; every
        // other context keeps small, and this choice also selects the image below.
        switch (repubblicaContext.where) {
            case HOME:
            case VASCHETTA:
            case EDIZIONI_LOCALI_IN_HOME:
                layoutType = LayoutType.large;
                break;
            default:
                break;
        }
        articleBuilder.layout(layoutType);

        RelatedLists relatedLists = null;

        String category = null;
        if (entry.getCategory() != null) {
            category = entry.getCategory().zone;
        }
        articleBuilder.setZone(category);

        if (entry.getLinks() != null) {

            EnumMap<RelType, List<Link>> enumMap = Functions.relatedLinkMap(entry.getLinks());

            articleBuilder.uniqueUrl(Functions.uniqueUrlFromLinks(enumMap));
            // The image URL is picked for the same layout type, so it depends on the layout
            // decision made above.
            articleBuilder.imageUrl(Functions.imageUrlByLayoutType(enumMap, layoutType));
            articleBuilder.contentUrl(Functions.jsonDetailFromLinks(enumMap));

            //Le Edizioni Locali non hanno related
            if (repubblicaContext.where != RepubblicaContext.Where.EDIZIONI_LOCALI_IN_HOME) {
                // -1: nessun limite in HOME
                relatedLists = Functions.getRelatedArticlesWithOrder(entry,
                        enumMap,
                        repubblicaContext.where.equals(RepubblicaContext.Where.HOME) ? -1 : 3,
                        3,
                        true);

                if (relatedLists != null) {
                    // The detail related articles are attached to the lead article, while the home
                    // related ones are added after it as separate items in the list.
                    articleBuilder.relatedArticles(relatedLists.getRelatedForDetail());
                }
            }
        }

        // The lead article always comes first in the list, even when the entry has no links and
        // therefore no URLs or related items.
        articleList.add(articleBuilder.createArticle());

        //Le Edizioni Locali non hanno related, relatedLists è null
        if (repubblicaContext.where != RepubblicaContext.Where.EDIZIONI_LOCALI_IN_HOME && relatedLists != null) {
            articleList.addAll(relatedLists.getRelatedForHome());
        }

        EnumMap<Homepage, List<Article>> toReturn = new EnumMap<>(Homepage.class);
        toReturn.put(Homepage.Apertura, articleList);
        return toReturn;
    }
}
