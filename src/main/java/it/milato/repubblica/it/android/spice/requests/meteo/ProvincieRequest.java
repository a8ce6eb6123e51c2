/*
 * Loads the list of provinces as XML into a ProvicieResponse. The constructor stores the URL and
 * sets the shared retry policy. The load logs the composed URL and then calls the XML interface
 * with the user agent and file path.
 */
package it.milato.repubblica.it.android.spice.requests.meteo;

import com.octo.android.robospice.request.SpiceRequest;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.meteo.ProvicieResponse;
import it.milato.repubblica.it.android.utilities.Constants;

import org.jetbrains.annotations.NotNull;

public class ProvincieRequest extends SpiceRequest<ProvicieResponse> {

    @NotNull final RetrofitUrl mRetrofitUrl;

    public ProvincieRequest(@NotNull RetrofitUrl retrofitUrl) {
        super(ProvicieResponse.class);

        mRetrofitUrl = retrofitUrl;

        setRetryPolicy(Constants.RETRY_TWICE);
    }

    @Override
    public ProvicieResponse loadDataFromNetwork() throws Exception {
        // Logs base + "/" + file path, the exact address being requested.
        Log.d(this, "ProvincieRequest url: " + mRetrofitUrl.baseUrl + "/" + mRetrofitUrl.filePath);
        // The XML converter parses the body, and its result is returned directly.
        ProvicieResponse response = RepubblicaApplication.repubblicaRetrofitFactory
                .getRepubblicaXmlInterface(mRetrofitUrl.baseUrl)
                .getProvincie(RepubblicaApplication.userAgent, mRetrofitUrl.filePath);

        return response;
    }
}
