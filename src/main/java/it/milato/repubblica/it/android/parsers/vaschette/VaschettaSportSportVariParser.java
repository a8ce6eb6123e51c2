/*
 * Accumulates entries from the "repubblica_sport_altrisport" zone and, on each match, rebuilds one
 * gallery-style "SPORT VARI" article whose sub-articles come from the first ten collected entries.
 * Each sub-article takes its title, author, unique URL, photoAlternate image and JSON detail URL
 * from its own entry. After the loop the same builder produces the wrapper article, which is
 * returned as the only item under Homepage.Sport_Vari.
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

public class VaschettaSportSportVariParser
extends EntryParser
{
    /**
     * Shared by every transform call on this instance and never cleared in this class, so each
     * result is built from all entries matched so far.
     */
    private final List<Entry> entries = new ArrayList<>();

    //region Initialization
    public VaschettaSportSportVariParser(@NotNull final RepubblicaContext repContext)
    {
        super(repContext);
    }

    public VaschettaSportSportVariParser(@Nullable final EntryParser nextParser, @NotNull final RepubblicaContext repContext)
    {
        super(nextParser, repContext);
    }
    //endregion

    //region Matching
    @Override
    protected boolean isMatching(Entry entry)
    {
        return (entry.getCategory() != null && entry.getCategory().zone != null && entry.getCategory().zone.equals("repubblica_sport_altrisport"));
    }
    //endregion

    //region Transform
    @Override
    protected EnumMap<Homepage, List<Article>> transform(Entry entry, EnumMap<Homepage, List<Article>> articleMap)
    {
        // Appended first so the current entry is included; the first call yields a gallery with
        // one sub-article.
        entries.add(entry);

        final ArticleBuilder builder = new ArticleBuilder();
        final List<Article> subArticleList = new ArrayList<>();

        // At most ten sub-articles: with twelve matched entries only indexes 0 to 9 are read, so
        // the eleventh and twelfth entries never appear.
        for (int i = 0; i < Math.min(entries.size(), 10) ; i++)
        {
            final Entry e = entries.get(i);

            if (e.title != null)
            {
                builder.title(e.title.parseTitle());
            }

            if (e.author != null)
            {
                builder.author(e.author.parseName());
            }

            if (e.getLinks() != null)
            {
                final EnumMap<RelType, List<Link>> relTypeLinkMap = Functions.relatedLinkMap(e.getLinks());
                builder.uniqueUrl(Functions.uniqueUrlFromLinks(relTypeLinkMap));
                builder.imageUrl(Functions.hrefFromFirstLinkByRelType(relTypeLinkMap, RelType.photoAlternate));
                builder.contentUrl(Functions.jsonDetailFromLinks(relTypeLinkMap));
            }

            subArticleList.add(builder.createArticle());
        }

        final List<Article> resultArticleList = new ArrayList<>();

        // The wrapper article is built from the same builder once the loop ends; its title, layout
        // and collected sub-articles are set just before createArticle.
        builder.title("SPORT VARI");
        builder.layout(LayoutType.articleGallerySupplementary);
        builder.subArticles(subArticleList);

        resultArticleList.add(builder.createArticle());

        final EnumMap<Homepage, List<Article>> map = new EnumMap<>(Homepage.class);
        // A new single-key map is returned, and its list holds only the one wrapper article.
        map.put(Homepage.Sport_Vari, resultArticleList);

        return map;
    }
    //endregion
}
