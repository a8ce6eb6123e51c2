/*
 * Sends a registration through the JSON Retrofit interface and returns the RegisterResponse the
 * converter builds. The constructor stores the URL and the RegisterParams and sets the shared
 * retry policy. The load passes the user agent, file path and parameters to registerApnGateway.
 */
package it.milato.repubblica.it.android.spice.requests.meteo;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.profile.RegisterParams;
import it.milato.repubblica.it.android.models.profile.RegisterResponse;
import it.milato.repubblica.it.android.utilities.Constants;

public class RegistrazioneRequest extends SpiceRequest<RegisterResponse> {

    final RetrofitUrl mRetrofitUrl;
    /**
     * Handed unchanged to the interface on each attempt, including retries.
     */
    final RegisterParams  mParams;

    public RegistrazioneRequest(RetrofitUrl retrofitUrl, RegisterParams params) {

        super(RegisterResponse.class);

        mRetrofitUrl = retrofitUrl;
        mParams = params;

        setRetryPolicy(Constants.RETRY_TWICE);
    }

    @Override
    public RegisterResponse loadDataFromNetwork() throws Exception {

        // The JSON converter does the parsing, so the response is returned without further checks.
        RegisterResponse response = RepubblicaApplication.repubblicaRetrofitFactory
                .getRepubblicaJsonInterface(mRetrofitUrl.baseUrl)
                .registerApnGateway(RepubblicaApplication.userAgent, mRetrofitUrl.filePath, mParams);
        return  response;
    }
}
