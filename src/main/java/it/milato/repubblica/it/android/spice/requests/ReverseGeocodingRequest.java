/*
 * Calls a geocoding endpoint through the JSON Retrofit interface with a map of parameters. It
 * reads the raw response body into a string and writes it to the debug log. The constructor stores
 * the URL and the parameters and sets the shared retry policy before the spice service runs the
 * load.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import de.akquinet.android.androlog.Log;

import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.sport.ClassificaResponse;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

import retrofit.client.Response;

public class ReverseGeocodingRequest extends SpiceRequest<ClassificaResponse> {

    @NotNull final RetrofitUrl mRetrofitUrl;
    /**
     * The parameter map is handed straight to the interface method and is also printed in the log
     * line.
     */
    @NotNull final Map<String, String>  mParams;

    public ReverseGeocodingRequest(@NotNull RetrofitUrl retrofitUrl, @NotNull Map<String, String> params) {
        super(ClassificaResponse.class);

        mRetrofitUrl = retrofitUrl;
        mParams = params;

        setRetryPolicy(Constants.RETRY_TWICE);
    }

    @Override
    public ClassificaResponse loadDataFromNetwork() throws Exception {
        // The logged URL is built as base + "/" + file path, followed by the map's toString, for
        // example "{latlng=..., sensor=false}".
        Log.i(this, "ReverseGeocodingRequest url: " + mRetrofitUrl.baseUrl + "/" + mRetrofitUrl.filePath + " " + mParams.toString() );

        // The JSON interface returns a raw Response here, so the body has to be read by hand
        // below.
        Response response = RepubblicaApplication.repubblicaRetrofitFactory
                .getRepubblicaJsonInterface(mRetrofitUrl.baseUrl)
                .getGeocodingResponse(mRetrofitUrl.filePath, mParams);


        // Reads the whole body stream into one string.
        String reponse = Functions.convertStreamToString(response.getBody().in());
        Log.d("ReverseGeocodingRequest reponse: " + reponse);
        return null;
    }
}
