/*
 * Collects rullo entries across calls and rebuilds the whole Rullo_e_riaperture list each time.
 * Every transform stores the entry, sorts all stored entries with Entry.ZoneBlockSeqComparer over
 * the subclass's zone list, and turns each one into an article followed by its home-view related
 * articles. Matching and ordering read the same parser dictionary entry, picked by
 * getParserDictionaryKey.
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
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RulloOrderedByZoneBlockSequenceParser extends EntryParser {
    /**
     * Related limit passed outside HOME; HOME passes -1 instead.
     */
    private static final int MAX_RELATED_ITEMS = 3;
    /**
     * Every accepted entry stays here for the parser's lifetime, so each call works on all entries
     * seen so far.
     */
    private List<Entry> entries = new ArrayList<>();

    public RulloOrderedByZoneBlockSequenceParser(@Nullable EntryParser nextParser, @NotNull RepubblicaContext repContext) {
        super(nextParser, repContext);
    }

    public RulloOrderedByZoneBlockSequenceParser(@NotNull RepubblicaContext repContext) {
        super(repContext);
    }

    @Override
    protected boolean isMatching(Entry entry) {
        boolean res = false;
        if (checkIfEntryIsValid(entry)) {
            // A missing dictionary key gives null zones and no match; a zone absent from the list
            // is also rejected.
            ArrayList<String> zones = (ArrayList) repubblicaContext.container.getParserDictionaries().get(getParserDictionaryKey());
            if (entry.getCategory() != null && entry.getCategory().zone != null && zones != null && zones.contains(entry.getCategory().zone)){
                res = true;
            }
        }
        return res;
    }

    /**
     * Key of the zone list in the container's parser dictionaries; both matching and sorting cast
     * its value to ArrayList.
     */
    protected abstract String getParserDictionaryKey();

    @Override
    protected EnumMap<Homepage, List<Article>> transform(Entry entry, EnumMap<Homepage, List<Article>> articleMap) {
        ArrayList<String> zones = (ArrayList) repubblicaContext.container.getParserDictionaries().get(getParserDictionaryKey());
        // Sorting after each append puts a late entry in its sorted place; Collections.sort is
        // stable, so entries the comparator ties keep arrival order.
        entries.add(entry);
        Collections.sort(entries, new Entry.ZoneBlockSeqComparer(zones));

        ArticleBuilder builder = new ArticleBuilder();
        List<Article> articleList = new ArrayList<>();

        // All articles are rebuilt on every call, so n calls make n passes over a growing list.
        for (int i = 0; i < entries.size(); i++) {
            // Every entry, the first included, ends up large in HOME and small elsewhere; the
            // switch for index 0 yields the same choice.
            LayoutType layoutType;
            if(repubblicaContext.where.equals(RepubblicaContext.Where.HOME))
                layoutType = LayoutType.large;
            else
                layoutType = LayoutType.small;

            if(i == 0) {
                switch (repubblicaContext.where) {
                    case HOME:
                        layoutType = LayoutType.large;
                        break;

                    default:
                        layoutType = LayoutType.small;
                        break;
                }
            }
            builder.layout(layoutType);
            Collection<Link> linkCollection = entries.get(i).getLinks();
            RelatedLists related = null;
            if (linkCollection != null) {
                EnumMap<RelType, List<Link>> relTypeLinkMap = Functions.relatedLinkMap(linkCollection);
                builder.imageUrl(Functions.imageUrlByLayoutType(relTypeLinkMap, layoutType));
                builder.contentUrl(Functions.jsonDetailFromLinks(relTypeLinkMap));
                builder.uniqueUrl(Functions.uniqueUrlFromLinks(relTypeLinkMap));
                // Skipped in EDIZIONI_LOCALI_IN_HOME; elsewhere related is still null for an entry
                // without links, and then nothing extra is appended.
                if(repubblicaContext.where != RepubblicaContext.Where.EDIZIONI_LOCALI_IN_HOME) {
                    int i1 = repubblicaContext.where.equals(RepubblicaContext.Where.HOME) ? -1 : MAX_RELATED_ITEMS;
                    related = Functions.getRelatedArticlesWithOrder(entries.get(i), relTypeLinkMap, i1, 1, Boolean.FALSE);
                    if(related != null)
                        builder.relatedArticles(related.getRelatedForDetail());
                }
            }
            if (entries.get(i).title != null) {
                builder.title(entries.get(i).title.parseTitle());
            }
            if (entries.get(i).author != null) {
                builder.author(entries.get(i).author.parseName());
            }
            String zone = null;
            if (entries.get(i).getCategory() != null) {
                zone = entries.get(i).getCategory().zone;
            }
            builder.setZone(zone);
            // Each main article comes before its related ones, so entries A and B yield A, A's
            // related, B, B's related.
            articleList.add(builder.createArticle());
            if(repubblicaContext.where != RepubblicaContext.Where.EDIZIONI_LOCALI_IN_HOME && related != null)
                articleList.addAll(related.getRelatedForHome());
        }

        EnumMap<Homepage, List<Article>> map = new EnumMap<>(Homepage.class);
        map.put(Homepage.Rullo_e_riaperture, articleList);
        return map;
    }

}
