/*
 * Turns the opening entry of a sport page into one large-layout article. isMatching accepts an
 * entry only when its category zone is in the "apertura" list from the container's parser
 * dictionaries and both its block and sequence equal 1. transform then builds one article from
 * that entry's title, author and links and returns it under Homepage.Apertura. No state is kept
 * between calls.
 */
package it.milato.repubblica.it.android.parsers.vaschette;

import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.ArticleBuilder;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.display.LayoutType;
import it.milato.repubblica.it.android.models.home.Entry;
import it.milato.repubblica.it.android.models.home.Link;
import it.milato.repubblica.it.android.models.home.RelType;
import it.milato.repubblica.it.android.parsers.EntryParser;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VaschettaSportAperturaParser
extends EntryParser
{
    //region Initialization
    public VaschettaSportAperturaParser(@NotNull final RepubblicaContext repContext)
    {
        super(repContext);
    }

    public VaschettaSportAperturaParser(@Nullable final EntryParser nextParser, @NotNull final RepubblicaContext repContext)
    {
        super(nextParser, repContext);
    }
    //endregion

    //region Matching
    @Override
    protected boolean isMatching(Entry entry)
    {
        // The accepted zones come from the shared parser dictionaries; when the "apertura" key is
        // absent the lookup gives null and every entry is rejected below.
        final ArrayList<String> zones = (ArrayList<String>) repubblicaContext.container.getParserDictionaries().get("apertura");
        // Each null check comes before its comparison, so block and sequence are never unboxed
        // while null; for example, a listed zone with block 1 and sequence 2 does not match.
        return (zones != null && entry.getCategory() != null && entry.getCategory().zone != null && zones.contains(entry.getCategory().zone)) &&
               entry.getCategory().sequence != null && entry.getCategory().sequence == 1 &&
               entry.getCategory().block != null && entry.getCategory().block == 1;
    }
    //endregion

    //region Transform
    @Override
    protected EnumMap<Homepage, List<Article>> transform(Entry entry, EnumMap<Homepage, List<Article>> articleMap)
    {
        final List<Article> articleList = new ArrayList<>();

        final ArticleBuilder builder = new ArticleBuilder();
        // One layout value drives both the article layout and the choice of image URL, so the two
        // always agree.
        final LayoutType layoutType = LayoutType.large;

        if (entry.title != null)
        {
            builder.title(entry.title.parseTitle());
        }

        if (entry.author != null)
        {
            builder.author(entry.author.parseName());
        }

        builder.layout(layoutType);

        if (entry.getLinks() != null)
        {
            // Links are grouped by relation type once, and that map feeds both the image and the
            // content URL lookups; an entry with no links gets neither URL.
            final EnumMap<RelType, List<Link>> relTypeLinkMap = Functions.relatedLinkMap(entry.getLinks());

            builder.imageUrl(Functions.imageUrlByLayoutType(relTypeLinkMap, layoutType));
            builder.contentUrl(Functions.jsonDetailFromLinks(relTypeLinkMap));
        }

        articleList.add(builder.createArticle());

        // A new map holding only the Apertura list is returned; the incoming map is not changed
        // here.
        final EnumMap<Homepage, List<Article>> map = new EnumMap<>(Homepage.class);
        map.put(Homepage.Apertura, articleList);

        return map;
    }
    //endregion
}
