/*
 * Downloads an XML feed through the shared Retrofit factory and returns it as a Feed, for the
 * spice service to run in the background. The URL's base selects the interface and its file path
 * names the resource.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.home.Feed;
import it.milato.repubblica.it.android.utilities.Constants;

public class RepubblicaPlusRequest extends SpiceRequest<Feed> {

    /**
     * Holds the base URL and the file path used for the fetch.
     */
    final RetrofitUrl mRetrofitUrl;

    public RepubblicaPlusRequest(RetrofitUrl retrofitUrl) {
        super(Feed.class);

        mRetrofitUrl = retrofitUrl;

        // RoboSpice consults this retry policy whenever loadDataFromNetwork throws.
        setRetryPolicy(Constants.RETRY_TWICE);
    }

    @Override
    public Feed loadDataFromNetwork() throws Exception {

        // The XML interface turns the body into a Feed itself, so no manual parsing happens here.
        Feed response = RepubblicaApplication.repubblicaRetrofitFactory
                .getRepubblicaXmlInterface(mRetrofitUrl.baseUrl)
                .getRepubblicaPlus(RepubblicaApplication.userAgent, mRetrofitUrl.filePath);

        return response;
    }
}
