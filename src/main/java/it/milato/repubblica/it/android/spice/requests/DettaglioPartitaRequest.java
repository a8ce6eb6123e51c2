/*
 * Loads a DettaglioPartitaResponse through the XML interface for one base URL, file path and
 * parameter map, sending the application user agent. The inputs and the retry policy are fixed in
 * the constructor, and loadDataFromNetwork returns the interface result directly.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.sport.DettaglioPartitaResponse;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

//Detail di una partita
public class DettaglioPartitaRequest extends SpiceRequest<DettaglioPartitaResponse> {

    public static final String CACHE_KEY = "model.dettagliopartitaresponse.diretta";

    @NotNull
    final RetrofitUrl mRetrofitUrl;
    @NotNull
    final Map<String, String> mParams;


    public DettaglioPartitaRequest(@NotNull RetrofitUrl retrofitUrl, @NotNull Map<String, String> params) {
        super(DettaglioPartitaResponse.class);
        mRetrofitUrl = retrofitUrl;
        mParams = params;
        // The retry policy comes from Constants.RETRY_TWICE and governs how RoboSpice re-runs
        // loadDataFromNetwork after it throws.
        setRetryPolicy(Constants.RETRY_TWICE);
    }

    @Override
    public DettaglioPartitaResponse loadDataFromNetwork() throws Exception {

        return RepubblicaApplication.repubblicaRetrofitFactory.getRepubblicaXmlInterface(mRetrofitUrl.baseUrl)
                .getDettaglioPartita(RepubblicaApplication.userAgent,mRetrofitUrl.filePath,mParams);
    }
}
