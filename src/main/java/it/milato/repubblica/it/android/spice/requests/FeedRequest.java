/*
 * Loads a home Feed from the XML interface's getEntries, sending the user agent, the file path and
 * an optional parameter map. The two constructors differ only in whether a map is supplied.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.home.Feed;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.Map;

public class FeedRequest extends SpiceRequest<Feed> {

    final RetrofitUrl mRetrofitUrl;
    final Map<String, String> mMapParameters;

    public FeedRequest(RetrofitUrl retrofitUrl) {
        super(Feed.class);
        mRetrofitUrl = retrofitUrl;
        // Without a map the field stays null, and that null is what getEntries receives.
        mMapParameters = null;
        setRetryPolicy(Constants.RETRY_TWICE);

    }

    public FeedRequest(RetrofitUrl retrofitUrl, Map<String, String> mapParameters) {
        super(Feed.class);
        mRetrofitUrl = retrofitUrl;
        mMapParameters = mapParameters;
        setRetryPolicy(Constants.RETRY_TWICE);
    }

    @Override
    public Feed loadDataFromNetwork() throws Exception {

        // One call does the whole load; whatever getEntries returns or throws becomes the
        // request's outcome.
        return RepubblicaApplication.repubblicaRetrofitFactory.getRepubblicaXmlInterface(mRetrofitUrl.baseUrl)
                .getEntries(RepubblicaApplication.userAgent,mRetrofitUrl.filePath,mMapParameters);
    }
}
