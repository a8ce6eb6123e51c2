/*
 * Turns live match results and team data into an ArticleMap inside a RoboSpice request, so the
 * work happens when a SpiceManager executes it rather than at construction. The constructor only
 * stores its inputs and installs the shared RETRY_NEVER policy. loadDataFromNetwork first indexes
 * the team list by id with Functions.squadraMapById, then hands everything to
 * Parse.fromTickerRisultatiToArticleMap and wraps that result in a new ArticleMap.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.models.display.LayoutType;
import it.milato.repubblica.it.android.models.sport.Risultato;
import it.milato.repubblica.it.android.models.sport.Squadra;
import it.milato.repubblica.it.android.parsers.Parse;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ArticleMapTickerRisultatiRequest extends SpiceRequest<ArticleMap> {

    public static final String CACHE_KEY = "model.articleMap.tickerRisultati";

    @NotNull private final Service mRisultatiService;
    /**
     * The only nullable input; it goes to the parser as is, with no check in this class.
     */
    @Nullable private final Service mLoghiService;
    @NotNull private final List<Risultato> mRisultatoList;
    /**
     * Not used as a list at load time: it is converted into a lookup keyed by team id just before
     * parsing.
     */
    @NotNull private final List<Squadra> mSquadraList;
    @NotNull private final Homepage mHomepage;
    @NotNull private final LayoutType mItemLayoutType;

    public ArticleMapTickerRisultatiRequest(@NotNull final Service risultatiService,
                                            @Nullable final Service loghiService,
                                            @NotNull final List<Risultato> risultatoList,
                                            @NotNull final List<Squadra> squadraList,
                                            @NotNull final Homepage homepage,
                                            @NotNull final LayoutType itemLayoutType) {
        super(ArticleMap.class);
        mRisultatiService = risultatiService;
        mLoghiService = loghiService;
        mRisultatoList = risultatoList;
        mSquadraList  = squadraList;
        mHomepage = homepage;
        mItemLayoutType = itemLayoutType;
        // Every request in this package installs this same policy right after storing its inputs.
        setRetryPolicy(Constants.RETRY_NEVER);
    }

    /**
     * The team lookup is rebuilt on each call from the stored list reference, so the list contents
     * at execution time are what count.
     */
    @Override public ArticleMap loadDataFromNetwork() throws Exception {
        return new ArticleMap(Parse.fromTickerRisultatiToArticleMap(mRisultatiService, mLoghiService,
                mRisultatoList, Functions.squadraMapById(mSquadraList), mHomepage, mItemLayoutType));
    }
}
