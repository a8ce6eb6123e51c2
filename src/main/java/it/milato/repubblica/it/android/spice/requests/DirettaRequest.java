/*
 * Loads a DirettaResponse through the XML interface's getDirette for the stored base URL, passing
 * the user agent, the file path and the parameter map. The constructor sets the inputs and the
 * retry policy, and loadDataFromNetwork logs the target before returning the call's result
 * unchanged.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.sport.DirettaResponse;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class DirettaRequest extends SpiceRequest<DirettaResponse> {

    @NotNull
    final RetrofitUrl mRetrofitUrl;
    @NotNull
    final Map<String, String> mParams;


    public DirettaRequest(@NotNull RetrofitUrl retrofitUrl, @NotNull Map<String, String> params) {
        super(DirettaResponse.class);
        mRetrofitUrl = retrofitUrl;
        mParams = params;
        setRetryPolicy(Constants.RETRY_TWICE);
    }

    @Override
    public DirettaResponse loadDataFromNetwork() throws Exception {

        // The target is logged at info level before the call, for example "DirettaRequest url:
        // base/path {k=v}", with the map printed by its toString.
        Log.i(this, "DirettaRequest url: " + mRetrofitUrl.baseUrl + "/" + mRetrofitUrl.filePath + " " + mParams.toString());

        return RepubblicaApplication.repubblicaRetrofitFactory.getRepubblicaXmlInterface(mRetrofitUrl.baseUrl)
                .getDirette(RepubblicaApplication.userAgent,mRetrofitUrl.filePath,mParams);
    }
}
