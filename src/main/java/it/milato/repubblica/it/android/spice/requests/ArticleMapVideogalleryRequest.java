/*
 * Converts the assets of an already fetched search Response into video-gallery articles when
 * RoboSpice runs the request. The constructor stores the response, the service and three options
 * (header, large first item, maximum count). loadDataFromNetwork hands the asset list to
 * Parse.fromAssetsToArticleList together with the three video-gallery layouts, then stores the
 * resulting list as the only entry, under Homepage.Videogallery, of a new ArticleMap.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.display.LayoutType;
import it.milato.repubblica.it.android.models.fastsearch.Response;
import it.milato.repubblica.it.android.parsers.Parse;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ArticleMapVideogalleryRequest extends SpiceRequest<ArticleMap> {

    public static final String CACHE_KEY = "model.articleMap.videogallery";


        /**
         * The search response is supplied by the caller, so its asset list is what gets parsed,
         * not a fresh download.
         */
        @NotNull private final Response mResponse;
        @NotNull private final Boolean mAddHeaders;
        @NotNull private final Service mService;
        /**
         * Tells the parser whether the first article gets the large layout instead of the standard
         * one.
         */
        @NotNull private final Boolean mFirstIsLarge;
        /**
         * Upper bound on the number of articles, enforced by the parser.
         */
        @NotNull private final Integer mMaxArticleNumber;

        public ArticleMapVideogalleryRequest(@NotNull final Service service, @NotNull final Response response,
                                     @NotNull final Boolean addHeaders, @NotNull final Boolean firstIsLarge,
                                             @NotNull final Integer maxArticleNumber) {
        super(ArticleMap.class);
        mResponse = response;
        mAddHeaders = addHeaders;
        mService = service;
        mFirstIsLarge = firstIsLarge;
        mMaxArticleNumber = maxArticleNumber;
        setRetryPolicy(Constants.RETRY_NEVER);
    }

    @Override public ArticleMap loadDataFromNetwork() throws Exception {
        final List<Article> articles = new ArrayList<>();

        // The layouts are passed as header, normal item and large item, with the flags and cap
        // following in the parser's parameter order.
        articles.addAll(Parse.fromAssetsToArticleList(mResponse.getAssetList(), mService,
                LayoutType.headerVideogallery, LayoutType.videogallery, LayoutType.videogalleryLarge, mAddHeaders, mFirstIsLarge, mMaxArticleNumber));


        // The map holds only the Videogallery key.
        final HashMap<Homepage, List<Article>> articleMap = new HashMap<>();
        articleMap.put(Homepage.Videogallery, articles);
        return new ArticleMap(articleMap);
    }
}
