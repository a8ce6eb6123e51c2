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

import java.util.Calendar;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * SpiceRequest per pubblicare i risultati delle partite in una View
 */
public class ArticleMapRisultatiRequest extends SpiceRequest<ArticleMap> {

    /**
     * Key under which the results list is cached.
     */
    public static final String CACHE_KEY = "model.articleMap.risultati";

    @NotNull
    private final Service mRisultatiService;
    @Nullable
    private final Service mLoghiService;
    @NotNull
    private final List<Risultato> mRisultatoList;
    @NotNull
    private final List<Squadra> mSquadraList;
    @NotNull
    private final Homepage mHomepage;
    @NotNull
    private final LayoutType mHeaderLayoutType;
    @NotNull
    private final LayoutType mItemLayoutType;
    @NotNull
    private final Integer mMaxItems;
    @NotNull
    private final Boolean mAddHeader;
    @NotNull
    private final Boolean mWantsEmptyArticle;
    @Nullable
    private final Calendar mFilterDate;

    /**
     * Genera una nuova richiesta {@link SpiceRequest} per i risultati
     *
     * @param risultatoList      Lista dei risultati {@link it.milato.repubblica.it.android.models.sport.Risultato}
     * @param squadraList        Lista delle squadre {@link it.milato.repubblica.it.android.models.sport.Squadra}
     * @param homepage           Homepage per la quale configurare il request
     * @param headerLayoutType   {@link it.milato.repubblica.it.android.models.display.LayoutType} dell'header
     * @param itemLayoutType     {@link it.milato.repubblica.it.android.models.display.LayoutType} dei risultati
     * @param maxItems           Numero massimo di risultati da utilizzare durante la generazione della lista
     * @param addHeader          True se si vuole aggiungere l'header alla lista, false altrimenti
     * @param wantsEmptyArticle  True se si vuole un emptyArticle nella lista
     * @param filterDate         Optional filterDate, if not null, it cause risultatoList to be filtered by date
     * @param risultatiService   Service risultati - API per il parsing
     * @param loghiService Service loghi  -  API Che serve per recuperare i loghi delle squadre
     */
    public ArticleMapRisultatiRequest(@NotNull final Service risultatiService,
                                      final @Nullable Service loghiService,
                                      @NotNull final List<Risultato> risultatoList,
                                      @NotNull final List<Squadra> squadraList,
                                      @NotNull final Homepage homepage,
                                      @NotNull final LayoutType headerLayoutType,
                                      @NotNull final LayoutType itemLayoutType,
                                      @NotNull final Integer maxItems,
                                      @NotNull final Boolean addHeader,
                                      @NotNull final Boolean wantsEmptyArticle,
                                      @Nullable final Calendar filterDate) {
        super(ArticleMap.class);
        mRisultatiService = risultatiService;
        mLoghiService = loghiService;
        mRisultatoList = risultatoList;
        mSquadraList = squadraList;
        mHomepage = homepage;
        mHeaderLayoutType = headerLayoutType;
        mItemLayoutType = itemLayoutType;
        mMaxItems = maxItems;
        mAddHeader = addHeader;
        mWantsEmptyArticle = wantsEmptyArticle;
        mFilterDate = filterDate;
        // Never retried: a failed load fails the request once.
        setRetryPolicy(Constants.RETRY_NEVER);
    }

    /**
     * Genera una nuova richiesta {@link SpiceRequest} per i risultati
     *
     * @param risultatoList     Lista dei risultati {@link it.milato.repubblica.it.android.models.sport.Risultato}
     * @param squadraList       Lista delle squadre {@link it.milato.repubblica.it.android.models.sport.Squadra}
     * @param homepage          Homepage per la quale configurare il request
     * @param headerLayoutType  {@link it.milato.repubblica.it.android.models.display.LayoutType} dell'header
     * @param itemLayoutType    {@link it.milato.repubblica.it.android.models.display.LayoutType} dei risultati
     * @param maxItems          Numero massimo di risultati da utilizzare durante la generazione della lista
     * @param addHeader         True se si vuole aggiungere l'header alla lista, false altrimenti
     * @param wantsEmptyArticle True se si vuole un emptyArticle nella lista
     * @param risultatiService   Service risultati - API per il parsing
     * @param loghiService Service loghi  -  API Che serve per recuperare i loghi delle squadre
     */
    public ArticleMapRisultatiRequest(@NotNull final Service risultatiService,
                                      final @Nullable Service loghiService,
                                      @NotNull final List<Risultato> risultatoList,
                                      @NotNull final List<Squadra> squadraList,
                                      @NotNull final Homepage homepage,
                                      @NotNull final LayoutType headerLayoutType,
                                      @NotNull final LayoutType itemLayoutType,
                                      @NotNull final Integer maxItems,
                                      @NotNull final Boolean addHeader,
                                      @NotNull final Boolean wantsEmptyArticle) {
        // Same as the full constructor with no date filter, so every result is used.
        this(risultatiService, loghiService, risultatoList, squadraList, homepage, headerLayoutType, itemLayoutType, maxItems, addHeader, wantsEmptyArticle, null);
    }

    @Override
    public ArticleMap loadDataFromNetwork() throws Exception {

        // Without a filter date, the caller's list is passed through unchanged.
        List<Risultato> filtedList = mRisultatoList;

        if (mFilterDate != null) {
            // Filtering happens on every load, so the same request can be run again with the
            // stored inputs.
            filtedList = Functions.filterbyDate(mRisultatoList, mFilterDate);
        }
        // Codificazione dei risultati
        return new ArticleMap(Parse.fromRisultatiToArticleMap(mRisultatiService, mLoghiService, filtedList, Functions.squadraMapById(mSquadraList), mHomepage, mHeaderLayoutType, mItemLayoutType, mMaxItems, mAddHeader, mWantsEmptyArticle));
    }

}
