/*
 * Turns each entry from a zone in the "spalla" dictionary whose block is 1 into one article under
 * the Spalla key, followed by its related articles for the home. Unlike the Rullo parsers, it
 * keeps no state between calls, so every transform result holds only the current entry.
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

public class SpallaParser extends EntryParser {

  private static final int MAX_RELATED_ITEMS = 3;

  public SpallaParser(@NotNull RepubblicaContext repContext) {

    super(repContext);
  }

  public SpallaParser(@Nullable EntryParser nextParser, @NotNull RepubblicaContext repContext) {

    super(nextParser, repContext);
  }

  @Override
  protected boolean isMatching(Entry entry) {

    boolean res = false;

    if (checkIfEntryIsValid(entry)) {
      ArrayList<String> zones = repubblicaContext.container.getParserDictionaries().get("spalla");
      // The result is false whenever the dictionary, category, zone or block is null, the zone is
      // not listed, or the block is not 1. The null checks come first, so contains and the
      // unboxing of block are never reached with null.
      res = zones == null || entry.getCategory() == null || entry.getCategory().zone == null || !zones.contains(
          entry.getCategory().zone) || entry.getCategory().block == null || entry.getCategory().block != 1 ? false : true;
    }
    return res;
  }

  @Override
  protected EnumMap<Homepage, List<Article>> transform(Entry entry,
      EnumMap<Homepage, List<Article>> articleMap) {

    List<Article> articleList = new ArrayList<>();
    ArticleBuilder builder = new ArticleBuilder();

    LayoutType layoutType;

    // There is no first-article or VASCHETTA special case here: HOME gets large and every other
    // context gets small.
    if (repubblicaContext.where.equals(RepubblicaContext.Where.HOME)) {
      layoutType = LayoutType.large;
    } else {
      layoutType = LayoutType.small;
    }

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
      if (repubblicaContext.where != RepubblicaContext.Where.EDIZIONI_LOCALI_IN_HOME) {
        // HOME passes -1 and every other context passes MAX_RELATED_ITEMS.
        int relatedLimit = repubblicaContext.where.equals(RepubblicaContext.Where.HOME) ? -1
            : MAX_RELATED_ITEMS;
        // The last argument is TRUE here, while both Rullo parsers pass FALSE.
        related = Functions.getRelatedArticlesWithOrder(entry, relTypeLinkMap, relatedLimit, 1, Boolean.TRUE);
        if (related != null) {
          builder.relatedArticles(related.getRelatedForDetail());
        }
      }
    }

    String zone = null;

    // Spalla articles always get a null zone, unlike the Rullo parsers, which pass a zone.
    builder.setZone(zone);
    articleList.add(builder.createArticle());

    // Outside EDIZIONI_LOCALI_IN_HOME, the related home articles come right after the main
    // article. In that context related is never computed and stays null.
    if (repubblicaContext.where != RepubblicaContext.Where.EDIZIONI_LOCALI_IN_HOME && related != null) {
      articleList.addAll(related.getRelatedForHome());
    }

    EnumMap<Homepage, List<Article>> map = new EnumMap<>(Homepage.class);
    map.put(Homepage.Spalla, articleList);
    return map;
  }
}
