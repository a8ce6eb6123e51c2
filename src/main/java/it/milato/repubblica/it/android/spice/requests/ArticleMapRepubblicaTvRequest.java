/*
 * Merges up to two fast-search responses into the article list for the Vaschetta_RepubblicaTV
 * slot. Element 0 is taken as the featured (upScope) response and element 1 as the video response;
 * any further elements are ignored. When both exist, the first featured asset is placed ahead of
 * all video assets, and then Parse.fromAssetsToArticleList converts the set into articles.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.display.LayoutType;
import it.milato.repubblica.it.android.models.fastsearch.Asset;
import it.milato.repubblica.it.android.models.fastsearch.Response;
import it.milato.repubblica.it.android.parsers.Parse;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ArticleMapRepubblicaTvRequest extends SpiceRequest<ArticleMap> {

    public static final String CACHE_KEY = "model.articleMap.repubblicaTv";

    @NotNull
    private final Response[] mResponses;
    @NotNull
    private final LayoutType mLayoutTypeHeader;
    @NotNull
    private final LayoutType mLayoutTypeSmall;
    @NotNull
    private final LayoutType mLayoutTypeLarge;
    @NotNull
    private final Boolean mAddHeaders;
    @NotNull
    private final Service mService;

    public ArticleMapRepubblicaTvRequest(@NotNull final Response[] responses, @NotNull final Service service,
                                         @NotNull final LayoutType layoutTypeHeader, @NotNull final LayoutType layoutTypeSmall,
                                         @NotNull final LayoutType layoutTypeLarge, @NotNull final Boolean addHeaders) {
        super(ArticleMap.class);
        mResponses = responses;
        mAddHeaders = addHeaders;
        mService = service;
        mLayoutTypeHeader = layoutTypeHeader;
        mLayoutTypeSmall = layoutTypeSmall;
        mLayoutTypeLarge = layoutTypeLarge;
        setRetryPolicy(Constants.RETRY_NEVER);
    }

    @Override
    public ArticleMap loadDataFromNetwork() throws Exception {
        final List<Article> articles = new ArrayList<>();
        Response upScope = null;
        Response video = null;

        // An empty array leaves both references null, so the result is an empty list under
        // Vaschetta_RepubblicaTV.
        if (mResponses.length > 0)
            upScope = mResponses[0];

        if (mResponses.length > 1)
            video = mResponses[1];

        if (video != null) {
            // LinkedHashSet keeps insertion order, so the featured asset stays first, and it drops
            // any video asset equal to one already added.
            final Set<Asset> assets = new LinkedHashSet<>();
            // Guardare se c'è un video in evidenza
            if (upScope != null) {
                // Only the first featured asset is used; an empty featured list adds nothing.
                final List<Asset> proposalResults = upScope.getAssetList();
                // Aggiunge il primo video upscope
                if (proposalResults.size() > 0)
                    assets.add(proposalResults.get(0));
            }

            // Aggiunge tutti gli altri video
            assets.addAll(video.getAssetList());

            // The merged path passes 4 as the last argument and the featured-only path below
            // passes 100; the other arguments are the same.
            articles.addAll(Parse.fromAssetsToArticleList(assets, mService, mLayoutTypeHeader, mLayoutTypeSmall, mLayoutTypeLarge, mAddHeaders, true, 4));
        } else if (upScope != null)
            articles.addAll(Parse.fromAssetsToArticleList(upScope.getAssetList(), mService, mLayoutTypeHeader, mLayoutTypeSmall, mLayoutTypeLarge, mAddHeaders, true, 100));


        final HashMap<Homepage, List<Article>> articleMap = new HashMap<>();
        articleMap.put(Homepage.Vaschetta_RepubblicaTV, articles);
        return new ArticleMap(articleMap);
    }

}
