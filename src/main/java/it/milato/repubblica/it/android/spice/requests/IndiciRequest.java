/*
 * Loads an IndiciResponse from the XML interface for the stored base URL, sending the user agent
 * and the file path. Construction fixes the URL, a Service and the retry policy.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.IndiciResponse;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.config.Service;
import it.milato.repubblica.it.android.utilities.Constants;

import org.jetbrains.annotations.NotNull;

public class IndiciRequest extends SpiceRequest<IndiciResponse> {

    @NotNull
    final RetrofitUrl mRetrofitUrl;
    @NotNull
    final Service mService;


    /**
     * The service comes first and the URL second, the reverse order of BoccaImageArticleRequest's
     * constructor.
     */
    public IndiciRequest(@NotNull Service service, @NotNull RetrofitUrl retrofitUrl) {
        super(IndiciResponse.class);
        mRetrofitUrl = retrofitUrl;
        mService = service;
        setRetryPolicy(Constants.RETRY_TWICE);
    }

    @Override
    public IndiciResponse loadDataFromNetwork() throws Exception {

        // No parameter map is sent, so the path alone selects the data.
        return RepubblicaApplication.repubblicaRetrofitFactory.getRepubblicaXmlInterface(mRetrofitUrl.baseUrl)
                .getIndici(RepubblicaApplication.userAgent,mRetrofitUrl.filePath);
    }
}
