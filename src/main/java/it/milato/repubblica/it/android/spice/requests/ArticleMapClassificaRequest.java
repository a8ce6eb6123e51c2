/*
 * Builds the ArticleMap for sports standings by passing the standings, team and logo data straight
 * to Parse.fromClassificheToArticleMap. The constructor stores the two services, both lists, an
 * optional item limit and the header flag. loadDataFromNetwork first turns the team list into a
 * map keyed by id, then wraps whatever map Parse returns.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.sport.Classifica;
import it.milato.repubblica.it.android.models.sport.Squadra;
import it.milato.repubblica.it.android.parsers.Parse;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ArticleMapClassificaRequest extends SpiceRequest<ArticleMap> {

    /**
     * A public key that callers can use to cache or identify this request's result.
     */
    public static final String CACHE_KEY = "model.articleMap.classifica";

    @NotNull private final Service mClassificaService;
    @NotNull private final Service mLoghiService;
    @NotNull private final List<Classifica> mClassificaList;
    @NotNull private final List<Squadra> mSquadraList;
    /**
     * Nullable, and handed to Parse unchanged, so any limit or no-limit handling is Parse's.
     */
    @Nullable private final Integer mMaxItems;
    @NotNull private final Boolean mAddHeader;

    public ArticleMapClassificaRequest(@NotNull final Service classificaService, @NotNull  final Service loghiService,
            @NotNull final List<Classifica> classificaList, @NotNull final List<Squadra> squadraList, @Nullable final Integer maxItems,
            @NotNull final Boolean addHeader) {
        super(ArticleMap.class);
        mClassificaService = classificaService;
        mLoghiService = loghiService;
        mClassificaList = classificaList;
        mSquadraList = squadraList;
        mMaxItems = maxItems;
        mAddHeader = addHeader;

        setRetryPolicy(Constants.RETRY_NEVER);
    }

    @Override public ArticleMap loadDataFromNetwork() throws Exception {
        // Teams are indexed by id through Functions.squadraMapById before parsing, so Parse
        // receives a lookup map rather than the raw list.
        return new ArticleMap(
            Parse.fromClassificheToArticleMap(
                mClassificaService,
                mLoghiService,
                mClassificaList,
                Functions.squadraMapById(mSquadraList),
                mMaxItems,
                mAddHeader
            )
        );
    }
}
