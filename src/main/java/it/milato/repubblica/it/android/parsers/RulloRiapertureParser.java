/*
 * Merges entries from two parser dictionaries into one Rullo_e_riaperture article list: the
 * "centro" dictionary shared with RulloParser and the "riapertura2" dictionary. isMatching accepts
 * an entry whose zone is in either dictionary. transform places the entry in the entries field at
 * a slot picked from its dictionary, block and sequence, then rebuilds the full list from every
 * entry collected so far. State builds up across calls, and each returned map holds the complete
 * list. Layout and related articles follow the same rules as RulloParser, but every article is
 * tagged with the riapertura2 zone.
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

public class RulloRiapertureParser extends EntryParser {

  private static final String RIAPERTURA_KEY = "riapertura2";

  private static final int MAX_RELATED_ITEMS = 3;

  /**
   * Ordered by the slot table in transform; it grows on each call and nothing here clears it.
   */
  private List<Entry> entries = new ArrayList<>();

  public RulloRiapertureParser(@NotNull RepubblicaContext repContext) {

    super(repContext);
  }

  public RulloRiapertureParser(@Nullable EntryParser nextParser, @NotNull RepubblicaContext repContext) {

    super(nextParser, repContext);
  }

  @Override
  protected boolean isMatching(Entry entry) {
    boolean res = false;

    if (checkIfEntryIsValid(entry)) {
      // The centro dictionary is tried first, and the riapertura2 dictionary is read only when
      // that check fails.
      ArrayList<String> zones = repubblicaContext.container.getParserDictionaries().get(RulloParser.CENTRO_KEY);
      if (entry.getCategory() != null && entry.getCategory().zone != null && zones != null
          && zones.contains(entry.getCategory().zone)) {
        res = true;
      } else {
        ArrayList<String> riaperturaZones = repubblicaContext.container.getParserDictionaries().get(RIAPERTURA_KEY);
        if (entry.getCategory() != null && entry.getCategory().zone != null && riaperturaZones != null
            && riaperturaZones.contains(entry.getCategory().zone)) {
          res = true;
        }
      }
    }
    return res;
  }

  /**
   * A missing dictionary fails the check. Calls in transform rely on isMatching having passed, but
   * isMatching can pass via the other dictionary, and then the first check for this zone still
   * runs.
   */
  private boolean isCentro(String zone) {

    ArrayList<String> zones = repubblicaContext.container.getParserDictionaries().get(RulloParser.CENTRO_KEY);
    boolean res = zones != null && zones.contains(zone);
    return res;
  }

  private boolean isRiapertura(String zone) {

    ArrayList<String> zones = repubblicaContext.container.getParserDictionaries().get(RIAPERTURA_KEY);
    boolean res = zones != null && zones.contains(zone);
    return res;
  }

  @Override
  protected EnumMap<Homepage, List<Article>> transform(Entry entry,
      EnumMap<Homepage, List<Article>> articleMap) {

    String zone = entry.getCategory().zone;
    int block = entry.getCategory().block;
    int sequence = entry.getCategory().sequence;
    // The branches are tried in order and the first hit wins. A zone listed in both dictionaries
    // therefore takes the centro slot for block 1 but the riapertura slot for block 2.
    if (isCentro(zone) && block == 1 && sequence == 1) {
      // Math.min(0, size) is always 0, so this entry goes to the front.
      entries.add(Math.min(0, entries.size()), entry);
    } else {
      if (isRiapertura(zone) && block == 1 && sequence == 1) {
        // Each target index is capped by the current size, so add never throws on a short list.
        // For example, a riapertura (1,1) arriving first gets min(1, 0) = 0, and a centro (1,1)
        // arriving later still goes in ahead of it.
        entries.add(Math.min(1, entries.size()), entry);
      } else {
        if (isRiapertura(zone) && block == 2 && sequence == 1) {
          entries.add(Math.min(2, entries.size()), entry);
        } else {
          if (isCentro(zone) && block == 2 && sequence == 1) {
            // Slots are indexes at the moment of insertion, not final positions: later inserts at
            // lower indexes push this entry further down.
            entries.add(Math.min(3, entries.size()), entry);
          } else {
            if (isCentro(zone) && block == 3 && sequence == 1) {
              entries.add(Math.min(4, entries.size()), entry);
            } else {
              if (isCentro(zone) && block == 4 && sequence == 1) {
                entries.add(Math.min(5, entries.size()), entry);
              } else {
                // Riapertura entries past block 2 share slot 3 whatever their sequence, and each
                // new one is inserted ahead of those already there.
                if (isRiapertura(zone) && block > 2) {
                  entries.add(Math.min(3, entries.size()), entry);
                } else {
                  // Any entry not matched above is appended at the end, for example a centro or
                  // riapertura entry whose sequence is not 1 in blocks 1 and 2.
                  entries.add(entry);
                }
              }
            }
          }
        }
      }
    }

    ArticleBuilder builder = new ArticleBuilder();
    List<Article> articleList = new ArrayList<>();

    EnumMap<Homepage, List<Article>> clonedMap = articleMap.clone();
    clonedMap.remove(Homepage.Rullo_e_riaperture);
    // True when the caller's map holds no key other than Rullo_e_riaperture.
    boolean iAmTheOnly = clonedMap.isEmpty();

    for (int i = 0; i < entries.size(); i++) {

      LayoutType layoutType;

      if (repubblicaContext.where.equals(RepubblicaContext.Where.HOME)) {
        layoutType = LayoutType.large;
      } else {
        layoutType = LayoutType.small;
      }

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

      // Every article gets the riapertura2 zone, including articles built from centro entries.
      builder.setZone(RIAPERTURA_KEY);
      articleList.add(builder.createArticle());

      if (repubblicaContext.where != RepubblicaContext.Where.EDIZIONI_LOCALI_IN_HOME && related != null) {
        articleList.addAll(related.getRelatedForHome());
      }
    }

    EnumMap<Homepage, List<Article>> map = new EnumMap<>(Homepage.class);
    map.put(Homepage.Rullo_e_riaperture, articleList);
    return map;
  }
}
