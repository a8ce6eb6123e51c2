/*
 * Picks the first asset of a search Response and turns it into a single video-detail Article when
 * RoboSpice executes the request. The first asset goes into an ordered set that is parsed with the
 * default service, the repubblicaTv header layout and small_play for both item layouts. Headers
 * are off, the large-first flag is on, and the count is capped at one. The first parsed article
 * becomes the result.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.LayoutType;
import it.milato.repubblica.it.android.models.fastsearch.Asset;
import it.milato.repubblica.it.android.models.fastsearch.Response;
import it.milato.repubblica.it.android.parsers.Parse;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ArticleVideoDetailRequest extends SpiceRequest<Article> {

    public static final String CACHE_KEY = "model.articleMap.videodetail";


        @NotNull private final Response mResponses;

        public ArticleVideoDetailRequest(@NotNull final Response responses) {
            super(Article.class);
            mResponses = responses;
            setRetryPolicy(Constants.RETRY_NEVER);
        }

        @Override public Article loadDataFromNetwork() throws Exception {
            final List<Article> articles = new ArrayList<>();



            // A LinkedHashSet keeps insertion order and matches the collection type the parser is
            // given here; it never holds more than one asset.
            final Set<Asset> finalAssets = new LinkedHashSet<>();

            List<Asset> assetList = mResponses.getAssetList();
            // Only the first asset is used; with an empty list the set stays empty.
            if (assetList.size() > 0)
                finalAssets.add(assetList.get(0));

            // The maximum of one article means at most a single entry comes back, drawn from the
            // first asset.
            articles.addAll(Parse.fromAssetsToArticleList(finalAssets, Service.DEFAULT, LayoutType.repubblicaTv,
                    LayoutType.small_play, LayoutType.small_play, false, true, 1));


            // If parsing yields no article, get(0) throws IndexOutOfBoundsException, which
            // RoboSpice reports as a failed request.
            return articles.get(0);
        }
    }
