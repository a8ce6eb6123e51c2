/*
 * Turns an already parsed premium feed into one ordered list of display articles for a single
 * premium service, and returns it in an ArticleMap keyed by the Homepage that matches the
 * service's uniqueKey. loadDataFromNetwork only walks the Feed given to the constructor. By
 * default at most three entries are used, each position gets its own layout, and a "see all"
 * placeholder follows the third. With getAllArticles set, every entry becomes a large card. Up to
 * three related articles follow each main article inline.
 */
package it.milato.repubblica.it.android.spice.requests;

import android.graphics.Color;
import android.text.TextUtils;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.ArticleBuilder;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.display.LayoutType;
import it.milato.repubblica.it.android.models.home.Entry;
import it.milato.repubblica.it.android.models.home.Feed;
import it.milato.repubblica.it.android.models.home.Link;
import it.milato.repubblica.it.android.models.home.RelType;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ArticleMapRepubblicaPlusRequest extends SpiceRequest<ArticleMap> {

    /**
     * Caps the entries used in the default mode: the loop stops when itemInList reaches 3, so only
     * positions 0, 1 and 2 are laid out.
     */
    private static final int MAX_ARTICLE_IN_LIST = 3;
    /**
     * Only the first three related articles of an entry go inline in the list; the full related
     * list still goes to the article detail.
     */
    private static final int MAX_RELATED_ITEMS = 3;

    public static final String CACHE_KEY = "model.articleMap.repubblicaPlus";

    @NotNull
    private final Feed mRepubblicaPlusFeed;
    @NotNull
    private final Service mRepubblicaPlusService;
    /**
     * Unboxed in the loop, so it must not be null; true turns off the cap and the per-position
     * layouts.
     */
    @NotNull
    private Boolean mGetAllArticles = false;

    public ArticleMapRepubblicaPlusRequest(@NotNull Feed repubblicaPlusFeed, @NotNull Service repubblicaPlusService, @NotNull Boolean getAllArticles) {
        super(ArticleMap.class);
        mRepubblicaPlusFeed = repubblicaPlusFeed;
        mRepubblicaPlusService = repubblicaPlusService;
        mGetAllArticles = getAllArticles;
        setRetryPolicy(Constants.RETRY_NEVER);
    }

    @Override
    public ArticleMap loadDataFromNetwork() throws Exception {
        List<Article> articles = new ArrayList<>();
        Collection<Entry> feedEntries = mRepubblicaPlusFeed.getEntries();

        ArticleBuilder articleBuilder;
        String contentUrl;

        Article dummyArticle = null;

        int itemInList = 0;

        for (Entry plusEntry : feedEntries) {
            if (!mGetAllArticles && itemInList == MAX_ARTICLE_IN_LIST) break;
            // Three lists per entry: relatedArticlesList holds the raw result, relatedArticles the
            // capped inline copy, and relatedArticlesForDetailList the full list attached to the
            // main article.
            List<Article> relatedArticles = new ArrayList<>();
            List<Article> relatedArticlesList = new ArrayList<>();
            List<Article> relatedArticlesForDetailList = new ArrayList<>();
            articleBuilder = new ArticleBuilder();

            articleBuilder.isPremium(mRepubblicaPlusService.isPremiumService);

            if (!TextUtils.isEmpty(plusEntry.title.parseTitle()))
                articleBuilder.title(plusEntry.title.parseTitle());
            if (plusEntry.author != null)
                articleBuilder.author(plusEntry.author.parseName());

            if (mGetAllArticles) {
                articleBuilder.layout(LayoutType.large);
            } else {
                // Position 0 gets a service-specific top layout. uniqueKey is compared ignoring
                // case, and if it matches none of the six keys, no layout is set on the builder.
                if (itemInList == 0) {
                    if (mRepubblicaPlusService.uniqueKey.equalsIgnoreCase("repubblica_plus"))
                        articleBuilder.layout(LayoutType.premiumTopPlus);
                    else if (mRepubblicaPlusService.uniqueKey.equalsIgnoreCase("repubblica_plus_la_rep"))
                        articleBuilder.layout(LayoutType.premiumTopPlusLaRepubblica);
                    else if (mRepubblicaPlusService.uniqueKey.equalsIgnoreCase("repubblica_plus_ven"))
                        articleBuilder.layout(LayoutType.premiumTopPlusVenerdi);
                    else if (mRepubblicaPlusService.uniqueKey.equalsIgnoreCase("repubblica_plus_rsera"))
                        articleBuilder.layout(LayoutType.premiumTopPlusSera);
                    else if (mRepubblicaPlusService.uniqueKey.equalsIgnoreCase("repubblica_plus_d"))
                        articleBuilder.layout(LayoutType.premiumTopPlusD);
                    else if (mRepubblicaPlusService.uniqueKey.equalsIgnoreCase("repubblica_plus_aef"))
                        articleBuilder.layout(LayoutType.premiumTopPlusAffariFinanza);
                } else if (itemInList == 2) {
                    // The third entry also creates the "see all" placeholder. The loop ends right
                    // after it, so the placeholder is appended once, at the very end. It never
                    // appears in getAllArticles mode or when the feed has fewer than three
                    // entries.
                    articleBuilder.layout(LayoutType.premiumMiddle);

                    //dummy article per il "vedi tutti" del servizio
                    ArticleBuilder dummyArticleBuilder = new ArticleBuilder();
                    dummyArticleBuilder.isPremium(mRepubblicaPlusService.isPremiumService);
                    dummyArticleBuilder.serviceSeeAllUniqueKey(mRepubblicaPlusService.uniqueKey);
                    // Color.parseColor throws IllegalArgumentException for a colour string it
                    // cannot parse, which aborts the whole request.
                    dummyArticleBuilder.primaryColor(Color.parseColor(mRepubblicaPlusService.primaryColor));
                    if (mRepubblicaPlusService.uniqueKey.equalsIgnoreCase("repubblica_plus"))
                        dummyArticleBuilder.layout(LayoutType.premiumBottomHomePage);
                    else
                        dummyArticleBuilder.layout(LayoutType.premiumBottom);
                    dummyArticle = dummyArticleBuilder.createArticle();
                } else {
                    articleBuilder.layout(LayoutType.premiumMiddle);
                }
            }

            // Per l'url dell'immagine guardiamo il link su relType "alternate"
            if (plusEntry.getLinks() != null) {
                // Links are grouped by rel type once, then reused for the image, the JSON detail
                // URL and the related articles.
                EnumMap<RelType, List<Link>> linkEnumMap = Functions.relatedLinkMap(plusEntry.getLinks());
                articleBuilder.imageUrl(Functions.hrefFromFirstLinkByRelType(linkEnumMap, RelType.photoAlternate));
                contentUrl = Functions.jsonDetailFromLinks(linkEnumMap);
                articleBuilder.contentUrl(contentUrl);
                relatedArticlesList.addAll(Functions.getRelatedArticles(plusEntry, linkEnumMap));
                for (int i = 0; i < relatedArticlesList.size(); i++) {
                    // Every related article inherits the service's premium flag, whether or not it
                    // ends up inline.
                    relatedArticlesList.get(i).isPremium = mRepubblicaPlusService.isPremiumService;
                    if (i < MAX_RELATED_ITEMS) {
                        relatedArticles.add(relatedArticlesList.get(i));
                    }
                }
                relatedArticlesForDetailList.addAll(relatedArticlesList);
            }

            articleBuilder.primaryColor(Color.parseColor(mRepubblicaPlusService.primaryColor));
            articleBuilder.relatedArticles(relatedArticlesForDetailList);
            articles.add(articleBuilder.createArticle());
            // Example: three entries with five related articles each give main, 3 related, main, 3
            // related, main, 3 related, then the placeholder, which is 13 articles.
            articles.addAll(relatedArticles);

            if (dummyArticle != null)
                articles.add(dummyArticle);

            ++itemInList;
        }

        HashMap<Homepage, List<Article>> articleMap = new HashMap<>();
        Homepage homepage = null;
        // Uses the same case-insensitive key matching as the top layout. With an unmatched key,
        // homepage stays null and the list is stored under a null key, which HashMap accepts.
        if (mRepubblicaPlusService.uniqueKey.equalsIgnoreCase("repubblica_plus"))
            homepage = Homepage.RepubblicaPlus;
        else if (mRepubblicaPlusService.uniqueKey.equalsIgnoreCase("repubblica_plus_la_rep"))
            homepage = Homepage.RepubblicaPlus_LaRepubblica;
        else if (mRepubblicaPlusService.uniqueKey.equalsIgnoreCase("repubblica_plus_ven"))
            homepage = Homepage.RepubblicaPlus_Venerdi;
        else if (mRepubblicaPlusService.uniqueKey.equalsIgnoreCase("repubblica_plus_rsera"))
            homepage = Homepage.RepubblicaPlus_Sera;
        else if (mRepubblicaPlusService.uniqueKey.equalsIgnoreCase("repubblica_plus_d"))
            homepage = Homepage.RepubblicaPlus_D;
        else if (mRepubblicaPlusService.uniqueKey.equalsIgnoreCase("repubblica_plus_aef"))
            homepage = Homepage.RepubblicaPlus_AffariFinanza;
        articleMap.put(homepage, articles);

        return new ArticleMap(articleMap);
    }
}
