/*
 * Loads a ResponseCategory through the XML interface for the stored base URL, sending the file
 * path and the parameter map. Unlike most requests here, it passes no user agent, and the network
 * step just returns the call's result.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.fastcategory.ResponseCategory;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.Map;

public class FastCategoryRequest extends SpiceRequest<ResponseCategory> {

    final RetrofitUrl mRetrofitUrl;
    /**
     * The field keeps the caller's map reference, so entries the caller changes before the request
     * runs are sent too.
     */
    final Map<String, String> mMapParameters;

    public FastCategoryRequest(RetrofitUrl retrofitUrl, Map<String, String> mapParameters) {
        super(ResponseCategory.class);
        mRetrofitUrl = retrofitUrl;
        mMapParameters = mapParameters;
        setRetryPolicy(Constants.RETRY_TWICE);
    }

    @Override
    public ResponseCategory loadDataFromNetwork() throws Exception {

        return RepubblicaApplication.repubblicaRetrofitFactory.getRepubblicaXmlInterface(mRetrofitUrl.baseUrl)
                .getResponseCategory(mRetrofitUrl.filePath, mMapParameters);
    }
}
