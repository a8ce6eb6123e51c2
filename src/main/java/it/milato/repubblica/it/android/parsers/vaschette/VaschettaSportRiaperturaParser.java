/*
 * Turns each entry from the "repubblica_sport_riapertura" zone into one large-layout article,
 * returned under Homepage.Riapertura. Unlike the opening parser, isMatching checks only the
 * category zone and ignores block and sequence. transform reads title, author and links from that
 * single entry and keeps no state across calls.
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

public class VaschettaSportRiaperturaParser
extends EntryParser
{
    //region Initialization
    public VaschettaSportRiaperturaParser(@NotNull final RepubblicaContext repContext)
    {
        super(repContext);
    }

    public VaschettaSportRiaperturaParser(@Nullable final EntryParser nextParser, @NotNull final RepubblicaContext repContext)
    {
        super(nextParser, repContext);
    }
    //endregion

    //region Matching
    @Override
    protected boolean isMatching(Entry entry)
    {
        // Category and zone are null-checked before equals, so an entry without them is simply not
        // matched; the zone comparison is exact and case-sensitive.
        return (entry.getCategory() != null && entry.getCategory().zone != null && entry.getCategory().zone.equals("repubblica_sport_riapertura"));
    }
    //endregion

    //region Transform
    @Override
    protected EnumMap<Homepage, List<Article>> transform(Entry entry, EnumMap<Homepage, List<Article>> articleMap)
    {
        final List<Article> articleList = new ArrayList<>();

        final ArticleBuilder builder = new ArticleBuilder();
        // One layout value sets both the article layout and which image URL is taken from the
        // links.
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
            // Grouping the links by relation type once lets the image and content lookups share
            // one map; when there are no links, both URLs stay unset.
            final EnumMap<RelType, List<Link>> relTypeLinkMap = Functions.relatedLinkMap(entry.getLinks());

            builder.imageUrl(Functions.imageUrlByLayoutType(relTypeLinkMap, layoutType));
            builder.contentUrl(Functions.jsonDetailFromLinks(relTypeLinkMap));
        }

        articleList.add(builder.createArticle());

        // Each call returns a new map with a single Riapertura article rather than changing the
        // map passed in.
        final EnumMap<Homepage, List<Article>> map = new EnumMap<>(Homepage.class);
        map.put(Homepage.Riapertura, articleList);

        return map;
    }
    //endregion
}
