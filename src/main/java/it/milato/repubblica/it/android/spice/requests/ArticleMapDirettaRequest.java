/*
 * Wraps a live-coverage list for one article into an ArticleMap. All the work is delegated to
 * Parse.fromDirettaToArticleMap, which gets the stored article, the Diretta list and the header
 * flag. Retries are disabled in the constructor.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.sport.Diretta;
import it.milato.repubblica.it.android.parsers.Parse;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ArticleMapDirettaRequest extends SpiceRequest<ArticleMap> {

    public static final String CACHE_KEY = "model.articleMap.diretta";

    @NotNull private final Article mArticle;
    @NotNull private final List<Diretta> mDirettaList;
    @NotNull private final Boolean mAddHeader;

    public ArticleMapDirettaRequest(@NotNull final Article article, @NotNull final List<Diretta> direttaList, @NotNull final Boolean addHeader) {
        super(ArticleMap.class);
        mArticle = article;
        mDirettaList = direttaList;
        mAddHeader = addHeader;

        setRetryPolicy(Constants.RETRY_NEVER);
    }

    /**
     * The result is exactly what Parse builds, with no trimming or extra entries added here.
     */
    @Override public ArticleMap loadDataFromNetwork() throws Exception {
        return new ArticleMap(
            Parse.fromDirettaToArticleMap(mArticle, mDirettaList, mAddHeader)
        );
    }
}
