/*
 * Collects entries whose category zone is listed under the "centro" parser dictionary and turns
 * them into the Rullo_e_riaperture article list. isMatching accepts an entry by its zone.
 * transform then inserts the entry into the entries field in block and sequence order and rebuilds
 * the whole list from every entry collected so far. State therefore builds up across calls on one
 * instance, and each returned map holds the complete list rather than only the new entry. Each
 * entry yields one article, followed outside EDIZIONI_LOCALI_IN_HOME by its related articles for
 * the home.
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
import java.util.EnumMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RulloParser extends EntryParser {

  /**
   * Public so that RulloRiapertureParser reads the same dictionary.
   */
  public static final String CENTRO_KEY = "centro";

  private static final int MAX_RELATED_ITEMS = 3;

  /**
   * Grows by one on each transform call and is kept ordered by block, then sequence; nothing here
   * ever clears it.
   */
  private List<Entry> entries = new ArrayList<>();

  public RulloParser(@NotNull RepubblicaContext repContext) {

    super(repContext);
  }

  public RulloParser(@Nullable EntryParser nextParser, @NotNull RepubblicaContext repContext) {

    super(nextParser, repContext);
  }

  @Override
  protected boolean isMatching(Entry entry) {
    boolean res = false;
    if (checkIfEntryIsValid(entry)) {
      // A missing dictionary, category or zone makes the entry not match, instead of raising an
      // error.
      ArrayList<String> zones = repubblicaContext.container.getParserDictionaries().get(CENTRO_KEY);
      if (entry.getCategory() != null && entry.getCategory().zone != null && zones != null
          && zones.contains(entry.getCategory().zone)) {
        res = true;
      }
    }
    return res;
  }

  private boolean isCentro(String zone) {

    ArrayList<String> zones = repubblicaContext.container.getParserDictionaries().get(CENTRO_KEY);
    boolean res = zones.contains(zone);
    return res;
  }

  @Override
  protected EnumMap<Homepage, List<Article>> transform(Entry entry,
      EnumMap<Homepage, List<Article>> articleMap) {

    // transform reads the category without a null check, so it relies on the entry having passed
    // isMatching first.
    int block = entry.getCategory().block;
    int sequence = entry.getCategory().sequence;
    if (entries.size() == 0) {
      entries.add(entry);
    } else {
      // Block 1, sequence 1 always goes to the front, even ahead of an earlier (1,1) entry.
      if (block == 1 && sequence == 1) {
        entries.add(0, entry);
      } else {
        // Scans from the end and inserts after the first entry with a lower block, or with the same
        // block and a lower sequence. If no such entry is found, the new entry goes to the front.
        for (int i = entries.size() - 1; i >= 0; i--) {
          // Example: with (1,1),(1,3),(2,1) stored, a new (1,2) fails both tests at index 2 and
          // index 1. At index 0 it matches the same block with 2 > 1, so it lands at index 1.
          if (block > entries.get(i).getCategory().block) {
            entries.add(i + 1, entry);
            break;
          } else {
            if (block == entries.get(i).getCategory().block
                && sequence > entries.get(i).getCategory().sequence) {
              entries.add(i + 1, entry);
              break;
            }
          }
          // Reached only when index 0 also failed both tests, because a match breaks out of the
          // loop before this check.
          if (i == 0) {
            entries.add(0, entry);
          }
        }
      }
    }

    ArticleBuilder builder = new ArticleBuilder();
    List<Article> articleList = new ArrayList<>();

    // Cloning lets this parser's own key be removed without changing the caller's map. iAmTheOnly
    // is true when no other section has produced articles yet.
    EnumMap<Homepage, List<Article>> clonedMap = articleMap.clone();
    clonedMap.remove(Homepage.Rullo_e_riaperture);
    boolean iAmTheOnly = clonedMap.isEmpty();

    for (int i = 0; i < entries.size(); i++) {

      LayoutType layoutType;

      if (repubblicaContext.where.equals(RepubblicaContext.Where.HOME)) {
        layoutType = LayoutType.large;
      } else {
        layoutType = LayoutType.small;
      }

      // When this section stands alone, the first article also gets the large layout under
      // VASCHETTA. Every other case keeps the layout chosen above.
      if (i == 0 && iAmTheOnly) {
        switch (repubblicaContext.where) {
          case HOME:
          case VASCHETTA:
            layoutType = LayoutType.large;
            break;
          default:
            layoutType = LayoutType.small;
            break;
        }
      }

      builder.layout(layoutType);
      RelatedLists related = null;
      Collection<Link> linkCollection = entries.get(i).getLinks();
      if (linkCollection != null) {
        EnumMap<RelType, List<Link>> relTypeLinkMap = Functions.relatedLinkMap(linkCollection);
        builder.imageUrl(Functions.imageUrlByLayoutType(relTypeLinkMap, layoutType));
        builder.contentUrl(Functions.jsonDetailFromLinks(relTypeLinkMap));
        builder.uniqueUrl(Functions.uniqueUrlFromLinks(relTypeLinkMap));
        if (repubblicaContext.where != RepubblicaContext.Where.EDIZIONI_LOCALI_IN_HOME) {
          // HOME passes -1 to the related-article lookup and every other context passes
          // MAX_RELATED_ITEMS.
          int relatedLimit = repubblicaContext.where.equals(RepubblicaContext.Where.HOME) ? -1 : MAX_RELATED_ITEMS;
          related = Functions.getRelatedArticlesWithOrder(entries.get(i), relTypeLinkMap, relatedLimit, 1,
              Boolean.FALSE);
          if (related != null) {
            builder.relatedArticles(related.getRelatedForDetail());
          }
        }
      }

      if (entries.get(i).title != null) {
        builder.title(entries.get(i).title.parseTitle());
      }

      if (entries.get(i).author != null) {
        builder.author(entries.get(i).author.parseName());
      }

      // The zone comes from entries.get(i), so every article carries its own entry's zone.
      String zone = null;

      if (entries.get(i).getCategory() != null) {
        zone = entries.get(i).getCategory().zone;
      }

      builder.setZone(zone);
      articleList.add(builder.createArticle());

      // Each article's related home articles follow it directly in the list.
      if (repubblicaContext.where != RepubblicaContext.Where.EDIZIONI_LOCALI_IN_HOME && related != null) {
        articleList.addAll(related.getRelatedForHome());
      }
    }

    EnumMap<Homepage, List<Article>> map = new EnumMap<>(Homepage.class);
    map.put(Homepage.Rullo_e_riaperture, articleList);
    return map;
  }
}
