/*
 * Loads a DirettaResponse from the XML interface's getDirette, passing the user agent, the stored
 * file path and the parameter map. Inputs and retry policy are set once in the constructor, and
 * each network run logs its target and then returns the call's result without changes.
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

public class ProvinceRequest extends SpiceRequest<DirettaResponse> {

    @NotNull
    final RetrofitUrl mRetrofitUrl;
    @NotNull
    final Map<String, String> mParams;


    public ProvinceRequest(@NotNull RetrofitUrl retrofitUrl, @NotNull Map<String, String> params) {
        super(DirettaResponse.class);
        mRetrofitUrl = retrofitUrl;
        mParams = params;
        setRetryPolicy(Constants.RETRY_TWICE);
    }

    @Override
    public DirettaResponse loadDataFromNetwork() throws Exception {

        // The target is logged at info level before the call as the base URL, a slash, the path
        // and the map's toString, for example base/path {k=v}.
        Log.i(this, "DirettaRequest url: " + mRetrofitUrl.baseUrl + "/" + mRetrofitUrl.filePath + " " + mParams.toString());

        return RepubblicaApplication.repubblicaRetrofitFactory.getRepubblicaXmlInterface(mRetrofitUrl.baseUrl)
                .getDirette(RepubblicaApplication.userAgent,mRetrofitUrl.filePath,mParams);
    }
}
