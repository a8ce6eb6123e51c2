/*
 * Turns an already-fetched search response into display articles for one homepage and wraps them
 * in an ArticleMap. The response's assets are copied into an insertion-ordered set. That set goes
 * to Parse.fromAssetsToArticleList together with the service, the three layout types and the
 * header flag. The resulting list is stored under the homepage given to the constructor. Retries
 * are disabled, so a failure while parsing is reported at once.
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

public class ArticleMapAssetRequest extends SpiceRequest<ArticleMap> {

    /**
     * Fixed key shared by every instance of this request.
     */
    public static final String CACHE_KEY = "model.articleMap.asset";

    @NotNull
    private final Response mResponses;

    @NotNull
    private final Boolean mAddHeaders;

    @NotNull
    private final Service mService;

    @NotNull
    private final Homepage mHomepage;

    /**
     * Passed to the parser in the order header, small, large.
     */
    @NotNull
    private final LayoutType mLayoutTypeHeader, mLayoutTypeSmall, mLayoutTypeLarge;

    public ArticleMapAssetRequest(@NotNull Response responses, @NotNull Service service, @NotNull LayoutType layoutTypeHeader, @NotNull LayoutType layoutTypeSmall, @NotNull LayoutType layoutTypeLarge, @NotNull Boolean addHeaders, @NotNull Homepage homepage) {
        super(ArticleMap.class);
        mResponses = responses;
        mAddHeaders = addHeaders;
        mService = service;
        mHomepage = homepage;
        mLayoutTypeHeader = layoutTypeHeader;
        mLayoutTypeSmall = layoutTypeSmall;
        mLayoutTypeLarge = layoutTypeLarge;
        setRetryPolicy(Constants.RETRY_NEVER);
    }

    @Override
    public ArticleMap loadDataFromNetwork() throws Exception {

        //articles list
        List<Article> articles = new ArrayList<>();

        //final set
        Set<Asset> finalAssets = new LinkedHashSet<>();

        //add main
        finalAssets.addAll(mResponses.getAssetList());

        //article list
        articles.addAll(Parse.fromAssetsToArticleList(finalAssets, mService, mLayoutTypeHeader, mLayoutTypeSmall, mLayoutTypeLarge, mAddHeaders, true, 100));

        // The map holds a single entry, keyed by the homepage supplied to the constructor.
        HashMap<Homepage, List<Article>> articleMap = new HashMap<>();
        articleMap.put(mHomepage, articles);

        return new ArticleMap(articleMap);

    }
}
