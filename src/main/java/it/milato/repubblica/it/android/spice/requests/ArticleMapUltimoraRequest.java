/*
 * Defers turning a list of KPMContent entries into an ArticleMap until RoboSpice runs the request.
 * The constructor stores the service, the list, an item cap and a header flag, and
 * loadDataFromNetwork passes them unchanged to Parse.fromKpmListToArticleMap.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.xlink.KPMContent;
import it.milato.repubblica.it.android.parsers.Parse;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ArticleMapUltimoraRequest extends SpiceRequest<ArticleMap> {

    public static final String CACHE_KEY = "model.articleMap.ultimora";

    @NotNull private final List<KPMContent> mKpmList;
    @NotNull private final Service mService;
    /**
     * The cap and the header flag are boxed and never read here; only the parser gives them
     * meaning.
     */
    @NotNull private final Integer mMaxItems;
    @NotNull private final Boolean mHeaders;

    public ArticleMapUltimoraRequest(@NotNull final Service service,
                                     @NotNull final List<KPMContent> kpmList,
                                     @NotNull final Integer maxItems, @NotNull final Boolean useHeaders) {
        super(ArticleMap.class);
        mKpmList = kpmList;
        mService = service;
        mMaxItems = maxItems;
        mHeaders = useHeaders;
        setRetryPolicy(Constants.RETRY_NEVER);
    }

    @Override public ArticleMap loadDataFromNetwork() throws Exception {
        // The parser takes the service first and the list second, the same order as the
        // constructor's parameters.
        return new ArticleMap(Parse.fromKpmListToArticleMap(mService, mKpmList, mMaxItems, mHeaders));
    }

}
