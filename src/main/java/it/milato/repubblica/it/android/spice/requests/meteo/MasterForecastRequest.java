/*
 * Loads the master weather forecast as XML into a PrevisionResponse. The constructor stores the
 * URL and sets the shared retry policy. The load logs the composed URL and then calls the XML
 * interface with the user agent and file path.
 */
package it.milato.repubblica.it.android.spice.requests.meteo;

import com.octo.android.robospice.request.SpiceRequest;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.meteo.PrevisionResponse;
import it.milato.repubblica.it.android.utilities.Constants;

import org.jetbrains.annotations.NotNull;

public class MasterForecastRequest extends SpiceRequest<PrevisionResponse> {

    @NotNull final RetrofitUrl mRetrofitUrl;

    public MasterForecastRequest(@NotNull RetrofitUrl retrofitUrl) {
        super(PrevisionResponse.class);

        mRetrofitUrl = retrofitUrl;

        setRetryPolicy(Constants.RETRY_TWICE);
    }

    @Override
    public PrevisionResponse loadDataFromNetwork() throws Exception {
        // Logs base + "/" + file path before the call, so the address is recorded even if the call
        // throws.
        Log.d(this, "MasterForecastRequest url: " + mRetrofitUrl.baseUrl + "/" + mRetrofitUrl.filePath);
        // The converter's result is returned unchanged.
        PrevisionResponse response = RepubblicaApplication.repubblicaRetrofitFactory
                .getRepubblicaXmlInterface(mRetrofitUrl.baseUrl)
                .getMasterForecast(RepubblicaApplication.userAgent, mRetrofitUrl.filePath);

        return response;
    }
}
