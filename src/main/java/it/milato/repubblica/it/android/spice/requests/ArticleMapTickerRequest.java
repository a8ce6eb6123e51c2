/*
 * Produces an ArticleMap that holds a single article: the ticker header that
 * Parse.createEconomiaTickerHeader builds from the finance service and the given Indice. The list
 * is stored in an EnumMap under Homepage.Economia_Ticker, so after a successful call that slot
 * holds exactly one element.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.models.Indice;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.display.ArticleBuilder;
import it.milato.repubblica.it.android.models.display.ArticleMap;
import it.milato.repubblica.it.android.models.display.Homepage;
import it.milato.repubblica.it.android.parsers.Parse;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * SpiceRequest che costruisce il ticker della Home di Economia
 */
public class ArticleMapTickerRequest extends SpiceRequest<ArticleMap> {

    public static final String CACHE_KEY = "model.articleMap.economia.ticker";

    @NotNull
    final Indice mIndice;
    @NotNull
    final Service mFinanzaService;

    public ArticleMapTickerRequest(@NotNull final Service finanzaService,
                                   @NotNull final Indice indice) {
        super(ArticleMap.class);
        mFinanzaService = finanzaService;
        mIndice = indice;
        setRetryPolicy(Constants.RETRY_NEVER);
    }

    @Override
    public ArticleMap loadDataFromNetwork() throws Exception {

        // A fresh builder is created on each load and handed to Parse, so no builder state is
        // shared between requests.
        final ArticleBuilder articleBuilder = new ArticleBuilder();

        final List<Article> articles = new ArrayList<>();
        // Costruzione dell'Economia Ticker
        articles.add(Parse.createEconomiaTickerHeader(articleBuilder, mFinanzaService, mIndice));

        // Only the Economia_Ticker key is put, so the map has exactly one entry.
        final EnumMap<Homepage, List<Article>> map = new EnumMap<>(Homepage.class);
        map.put(Homepage.Economia_Ticker, articles);
        return new ArticleMap(map);
    }
}
