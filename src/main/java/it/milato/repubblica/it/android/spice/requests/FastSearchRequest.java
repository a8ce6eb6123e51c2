/*
 * Loads a fastsearch Response through the XML interface for the stored base URL, sending only the
 * file path and the parameter map, with no user agent. The constructor fixes the inputs and the
 * retry policy, and loadDataFromNetwork returns the call's result as is.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.fastsearch.Response;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.Map;

public class FastSearchRequest extends SpiceRequest<Response> {

    final RetrofitUrl mRetrofitUrl;
    final Map<String, String> mMapParameters;

    public FastSearchRequest(RetrofitUrl retrofitUrl, Map<String, String> mapParameters) {
        // This Response is the fastsearch model, not the Retrofit client Response that other
        // requests read raw.
        super(Response.class);
        mRetrofitUrl = retrofitUrl;
        mMapParameters = mapParameters;
        setRetryPolicy(Constants.RETRY_TWICE);
    }

    @Override
    public Response loadDataFromNetwork() throws Exception {

        return RepubblicaApplication.repubblicaRetrofitFactory.getRepubblicaXmlInterface(mRetrofitUrl.baseUrl)
                .getResponse(mRetrofitUrl.filePath, mMapParameters);
    }
}
