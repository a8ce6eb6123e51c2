/*
 * Turns feed entries into article lists for one section's vaschetta, with the section chosen by a
 * subclass through getLayout. Each instance keeps state across transform calls: the left-column
 * list grows with every accepted entry, while right-column boxes, prepared per service box with a
 * header first, collect entries whose category zone is one of that box's keys. Every call returns
 * a fresh map with the joined right-column boxes plus the accumulated left-column list, so the
 * result covers all entries seen so far.
 */
package it.milato.repubblica.it.android.parsers;

import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaContext;
import it.milato.repubblica.it.android.models.atom.Category;
import it.milato.repubblica.it.android.models.config.BoxColonnaDx;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.ArticleBuilder;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.display.LayoutType;
import it.milato.repubblica.it.android.models.ge.Layout;
import it.milato.repubblica.it.android.models.home.Entry;
import it.milato.repubblica.it.android.models.home.Link;
import it.milato.repubblica.it.android.models.home.RelType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class HpParser extends EntryParser {

    /*  contiene gli articoli per la sezione vaschetta, colonna Sx */
    @NotNull
    final List<Article> mArticleList = new ArrayList<>();
    @NotNull
    final Service mService;
    /*  contiene gli articoli per la colonna Dx
     *  gli articoli sono accumulati a mano a mano che si parsificano.
     *  es. colonna Dx: con tag traffico => |TRAFFICO|articolo1|artcolo2|artcolo3|...|artcoloN|
     *                             con tag rekeno-virus => |REKENO VIRUS|articolo1|artcolo2|artcolo3|...|artcoloN|
     * */
    @NotNull
    final Map<Set<String>, List<Article>> mBoxColonnaDxMap;
    /**
     * When TRUE, the first transform call puts a vaschetta header at index 0 of mArticleList, and
     * the first-article layout test counts that header.
     */
    @NotNull
    final Boolean mAddHeader;
    /**
     * Caps the related articles shown inline outside HOME; the detail list always gets all of
     * them.
     */
    private static final int MAX_RELATED_ITEMS = 3;

    //region Constructor
    public HpParser(@Nullable EntryParser nextParser,@NotNull Boolean addHeader, @NotNull Service service, @NotNull RepubblicaContext repContext) {
        super(nextParser, repContext);
        mService = service;
        // Each box list starts with its header, so a list's size minus one is the number of
        // entries routed to it.
        Map<Set<String>, List<Article>> map = new HashMap<>();
        for (BoxColonnaDx bcd : service.getBoxColonnaDxes()) {
            List<Article> list = new ArrayList<>();
            list.add(Functions.createBoxColonnaDxHeader(bcd));
            HashSet<String> keys = bcd.keys;
            // A box without keys is dropped because no zone could reach it; a repeated key set
            // keeps only the last box.
            if (keys != null)
                map.put(keys, list);
        }
        // Only the map is read-only; the lists inside stay mutable and transform appends to them.
        mBoxColonnaDxMap = Collections.unmodifiableMap(map);
        mAddHeader = addHeader;
    }

    public HpParser(@NotNull Boolean addHeader, @NotNull Service service, @NotNull RepubblicaContext repContext) {
        super(repContext);
        mService = service;
        // With an empty map transform skips routing, every entry goes to the left column and
        // BoxColonnaDestra comes back empty.
        mBoxColonnaDxMap = new HashMap<>();
        mAddHeader = addHeader;
    }

    //endregion Constructor

    //region Override Methods
    @Override
    protected boolean isMatching(Entry entry) {
        return Parse.isMatchingForVaschetta(entry, mService, getLayout());
    }

    @Override
    protected EnumMap<Homepage, List<Article>> transform(Entry entry, EnumMap<Homepage, List<Article>> articleMap) {
        ArticleBuilder builder = new ArticleBuilder();
        builder.isPremium(mService.isPremiumService);
        List<Article> relatedArticles = new ArrayList<>();
        List<Article> allRelatedArticles = new ArrayList<>();
        List<Article> relatedArticlesForDetail = new ArrayList<>();

        // The header goes in only while the list is empty, that is on the first accepted entry.
        if(mAddHeader == Boolean.TRUE && mArticleList.size() == 0)
            mArticleList.add(Functions.createVaschettaHeader(builder,mService));

        boolean isBoxColonnaDestra = false;
        List<Article> list;
        // An entry goes to the first box, in map iteration order, whose keys include its category
        // zone; the flag then blocks further boxes and keeps the entry out of the left column.
        if (!mBoxColonnaDxMap.isEmpty()) {
            for (Set<String> keys : mBoxColonnaDxMap.keySet()) {
                for (String key : keys) {
                    if (!isBoxColonnaDestra) {
                        Category category = entry.getCategory();
                        if (category != null && key.equals(category.zone)) {
                            list = mBoxColonnaDxMap.get(keys);
                            // Index 0 is the header, so with 10 entries present the size is 11 and
                            // 10 < 10 fails; the flag is still set, so such an entry is dropped.
                            if (list.size() - 1 < 10) //aggiungo al massimo 10 item
                                list.add(Parse.fromBoxColonnaDxToArticle(entry,builder));
                            isBoxColonnaDestra = true;
                        }
                    } else {
                        break;
                    }
                }
            }
        }

        if (!isBoxColonnaDestra) {
            LayoutType layoutType = LayoutType.small;
            if (entry.title != null) {
                builder.title(entry.title.parseTitle());
            }
            if (entry.author != null) {
                builder.author(entry.author.parseName());
            }

            // True for the first left-column article, when the list holds just the header (size 1)
            // or is empty (size 0); that one is large in VASCHETTA and HOME, later ones only in
            // HOME.
            if(mArticleList.size() == (mAddHeader == Boolean.TRUE ? 1 : 0)) {
                //Se è l'unico alla vaschetta questa deve essere large
                switch (repubblicaContext.where) {
                    case VASCHETTA:
                    case HOME:
                        layoutType = LayoutType.large;
                        break;

                    default:
                        layoutType = LayoutType.small;
                        break;
                }
            } else {
                if(repubblicaContext.where.equals(RepubblicaContext.Where.HOME))
                    layoutType = LayoutType.large;
                else
                    layoutType = LayoutType.small;
            }

            builder.layout(layoutType);
            //region Creo gli articoli totali

            if (entry.getLinks() != null) {
                EnumMap<RelType, List<Link>> relTypeLinkMap = Functions.relatedLinkMap(entry.getLinks());
                builder.imageUrl(Functions.imageUrlByLayoutType(relTypeLinkMap, layoutType));
                builder.contentUrl(Functions.jsonDetailFromLinks(relTypeLinkMap));
                builder.uniqueUrl(Functions.uniqueUrlFromLinks(relTypeLinkMap));

                allRelatedArticles.addAll(Functions.getRelatedArticles(entry,relTypeLinkMap,false));

                // In HOME every related article goes inline; elsewhere only the first
                // MAX_RELATED_ITEMS, so 5 related give 3 inline while the detail list gets all 5.
                for (int i = 0; i < allRelatedArticles.size(); i++) {
                    if(repubblicaContext.where.equals(RepubblicaContext.Where.HOME)){
                        relatedArticles.add(allRelatedArticles.get(i));
                    } else {
                        if (i < MAX_RELATED_ITEMS)
                            relatedArticles.add(allRelatedArticles.get(i));
                    }
                }

                relatedArticlesForDetail.addAll(allRelatedArticles);

            }
            //endregion Creo gli articoli totali

            builder.relatedArticles(relatedArticlesForDetail);
            if (mService != null)
                builder.service(mService);

            String zone = null;
            if (entry.getCategory() != null) {
                zone = entry.getCategory().zone;
            }
            builder.setZone(zone);
            mArticleList.add(builder.createArticle());
            mArticleList.addAll(relatedArticles);
        }

        // The right-column list is rebuilt per call as all boxes joined, headers included; the
        // section slot gets mArticleList itself, so later calls keep changing that list.
        EnumMap<Homepage, List<Article>> map = new EnumMap<>(Homepage.class);
        List<Article> newList = new ArrayList<>();
        for (List<Article> articles : mBoxColonnaDxMap.values()) {
            newList.addAll(articles);
        }
        map.put(Homepage.BoxColonnaDestra, newList);
        map.put(Homepage.fromLayout(getLayout()), mArticleList);
        return map;
    }
    //endregion Override Methods


    //region Abstract Methods
    protected abstract Layout getLayout();
    //endregion Abstract Methods

}
