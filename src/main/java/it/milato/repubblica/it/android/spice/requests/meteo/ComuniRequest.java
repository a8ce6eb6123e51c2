/*
 * Loads a weather list of municipalities as XML into a ComuniResponse. The constructor stores the
 * URL and sets the shared retry policy. The load logs the composed URL and then calls the XML
 * interface with the user agent and file path.
 */
package it.milato.repubblica.it.android.spice.requests.meteo;

import com.octo.android.robospice.request.SpiceRequest;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.meteo.ComuniResponse;
import it.milato.repubblica.it.android.utilities.Constants;

import org.jetbrains.annotations.NotNull;

public class ComuniRequest extends SpiceRequest<ComuniResponse> {

    @NotNull final RetrofitUrl mRetrofitUrl;

    public ComuniRequest(@NotNull RetrofitUrl retrofitUrl) {
        super(ComuniResponse.class);

        mRetrofitUrl = retrofitUrl;

        setRetryPolicy(Constants.RETRY_TWICE);
    }

    @Override
    public ComuniResponse loadDataFromNetwork() throws Exception {
        // Logs base + "/" + file path, the address this request targets.
        Log.d(this, "ComuniRequest url: " + mRetrofitUrl.baseUrl + "/" + mRetrofitUrl.filePath);
        // The result is returned straight from the converter, with no extra validation.
        ComuniResponse response = RepubblicaApplication.repubblicaRetrofitFactory
                .getRepubblicaXmlInterface(mRetrofitUrl.baseUrl)
                .getComuni(RepubblicaApplication.userAgent, mRetrofitUrl.filePath);



        return response;
    }
}
