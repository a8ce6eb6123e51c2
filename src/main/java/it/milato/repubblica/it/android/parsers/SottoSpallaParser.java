/*
 * Gathers entries from zones in the "sottospalla" dictionary into a single gallery article under
 * the Sottospalla key. transform keeps an entry only if it has a headlinePhotoAlternate link at
 * the 306x172 link taker. It then rebuilds one sub-article per kept entry and wraps them all in
 * one articleGallery article titled "Multimedia". The entries field keeps accepted entries across
 * calls, so each result replaces the previous gallery with a larger one.
 */
package it.milato.repubblica.it.android.parsers;

import android.text.TextUtils;

import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.ArticleBuilder;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.display.LayoutType;
import it.milato.repubblica.it.android.models.home.Entry;
import it.milato.repubblica.it.android.models.home.Link;
import it.milato.repubblica.it.android.models.home.RelType;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SottoSpallaParser extends EntryParser {

  private List<Entry> entries = new ArrayList<>();

  public SottoSpallaParser(@NotNull RepubblicaContext repContext) {

    super(repContext);
  }

  public SottoSpallaParser(@Nullable EntryParser nextParser, @NotNull RepubblicaContext repContext) {

    super(nextParser, repContext);
  }

  @Override
  protected boolean isMatching(Entry entry) {

    boolean res = false;

    if (checkIfEntryIsValid(entry)) {
      ArrayList<String> zones =
          repubblicaContext.container.getParserDictionaries().get("sottospalla");
      if (entry.getCategory() != null && entry.getCategory().zone != null && zones != null
          && zones.contains(entry.getCategory().zone)) {
        res = true;
      }
    }
    return res;
  }

  @Override
  protected EnumMap<Homepage, List<Article>> transform(Entry entry,
      EnumMap<Homepage, List<Article>> articleMap) {

    if (entry.getLinks() != null) {
      EnumMap<RelType, List<Link>> relTypeLinkMap = Functions.relatedLinkMap(entry.getLinks());
      String href = Functions.hrefFromLinkTakerByRelType(relTypeLinkMap, RelType.headlinePhotoAlternate,
          Functions.LINKTAKER_306x172);
      // TextUtils.isEmpty covers both null and empty strings, so entries without that image are
      // dropped and never reach the gallery.
      if (!TextUtils.isEmpty(href)) {
        entries.add(entry);
      }
    }

    ArticleBuilder builder = new ArticleBuilder();
    List<Article> subArticleList = new ArrayList<>();
    for (Entry entry1 : entries) {
      Collection<Link> linkCollection = entry1.getLinks();
      if (linkCollection != null) {
        EnumMap<RelType, List<Link>> relTypeLinkMap = Functions.relatedLinkMap(linkCollection);
        builder.uniqueUrl(Functions.uniqueUrlFromLinks(relTypeLinkMap));
        builder.imageUrl(Functions.imageUrlFromRelLinkMap(relTypeLinkMap,
            Constants.ORDER_FOR_IMAGE_HEADLINE_PHOTO_ALTERNATE, Functions.LINKTAKER_306x172));
        builder.contentUrl(Functions.jsonDetailFromLinks(relTypeLinkMap));
      }

      if (entry1.title != null) {
        builder.title(entry1.title.parseTitle());
      }

      if (entry1.author != null) {
        builder.author(entry1.author.parseName());
      }

      // Sub-articles carry the fixed multimedia zone, while the wrapper below takes the current
      // entry's zone.
      builder.setZone("multimedia");
      subArticleList.add(builder.createArticle());
    }

    // The same builder that made the sub-articles now builds the wrapper around them.
    builder.layout(LayoutType.articleGallery);
    builder.title("Multimedia");
    builder.subArticles(subArticleList);

    List<Article> list = new ArrayList<Article>();
    String zone = null;
    if (entry.getCategory() != null) {
      zone = entry.getCategory().zone;
    }
    builder.setZone(zone);
    // With no kept entries, the Sottospalla key still maps to an empty list rather than being left
    // out.
    if (subArticleList.size() > 0) {
      list.add(builder.createArticle());
    }

    EnumMap<Homepage, List<Article>> map = new EnumMap<>(Homepage.class);
    map.put(Homepage.Sottospalla, list);
    return map;
  }
}
