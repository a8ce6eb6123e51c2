/*
 * Collects entries from the "repubblica_sport_inserto" zone and, on each match, rebuilds one "in
 * evidenza" block from the first three collected entries plus an article made from the
 * "bocca_blog" service. The entry list lives on the parser instance, so each transform result
 * depends on every earlier matched call on that instance, not only on the current entry. The
 * result is returned as a single article under Homepage.Sport_InEvidenza.
 */
package it.milato.repubblica.it.android.parsers.vaschette;

import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.ArticleBuilder;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.home.Entry;
import it.milato.repubblica.it.android.models.home.Link;
import it.milato.repubblica.it.android.models.home.RelType;
import it.milato.repubblica.it.android.parsers.EntryParser;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VaschettaSportInEvidenzaParser
extends EntryParser
{
    /**
     * Grows by one entry per transform call and is never cleared in this class, so it spans all
     * calls made on this instance.
     */
    private final List<Entry> entries = new ArrayList<>();

    //region Initialization
    public VaschettaSportInEvidenzaParser(@NotNull final RepubblicaContext repContext)
    {
        super(repContext);
    }

    public VaschettaSportInEvidenzaParser(@Nullable final EntryParser nextParser, @NotNull final RepubblicaContext repContext)
    {
        super(nextParser, repContext);
    }
    //endregion

    //region Matching
    @Override
    protected boolean isMatching(Entry entry)
    {
        return (entry.getCategory() != null && entry.getCategory().zone != null && entry.getCategory().zone.equals("repubblica_sport_inserto"));
    }
    //endregion

    //region Transform
    @Override
    protected EnumMap<Homepage, List<Article>> transform(Entry entry, EnumMap<Homepage, List<Article>> articleMap)
    {
        // The current entry is appended before rebuilding, so even the first call yields one
        // sub-article.
        entries.add(entry);

        final ArticleBuilder builder = new ArticleBuilder();
        final List<Article> subArticleList = new ArrayList<>();

        // Caps the sub-articles at three: after two matches there are two, and after five there
        // are still three, built from the first three entries, so later entries never show up.
        for (int i = 0; i < Math.min(entries.size(), 3) ; i++)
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
                builder.imageUrl(Functions.hrefFromFirstLinkByRelType(relTypeLinkMap, RelType.photoAlternate));
                builder.imageUrl(Functions.imageUrlFromRelLinkMap(relTypeLinkMap, Constants.ORDER_FOR_IMAGE_ONLY_PHOTO_ALTERNATE, Functions.LINKTAKER_560x315));
                builder.contentUrl(Functions.jsonDetailFromLinks(relTypeLinkMap));
            }

            subArticleList.add(builder.createArticle());
        }

        // The blog service is fetched by its unique key and cast to Service; it becomes the extra
        // article placed alongside the sub-articles.
        final Service service = (Service) repubblicaContext.container.getServicesByUniqueKey().get("bocca_blog");

        final List<Article> resultArticleList = new ArrayList<>();
        // Sub-articles and blog article are merged into one article, so the result list holds
        // exactly one element.
        resultArticleList.add(Functions.createInEvidenzaArticle(subArticleList, Functions.createBoccaArticle(service, null)));

        final EnumMap<Homepage, List<Article>> map = new EnumMap<>(Homepage.class);
        map.put(Homepage.Sport_InEvidenza, resultArticleList);

        return map;
    }
    //endregion
}
