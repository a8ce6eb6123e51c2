/*
 * Downloads an RSS document through the XML Retrofit interface, which maps it directly onto Rss.
 * The constructor stores the URL and sets the shared retry policy. The load sends the
 * application's user agent along with the file path.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.rss.Rss;
import it.milato.repubblica.it.android.utilities.Constants;

public class RssRequest extends SpiceRequest<Rss> {

    final RetrofitUrl mRetrofitUrl;

    public RssRequest(RetrofitUrl retrofitUrl) {
        super(Rss.class);

        mRetrofitUrl = retrofitUrl;

        setRetryPolicy(Constants.RETRY_TWICE);
    }

    @Override
    public Rss loadDataFromNetwork() throws Exception {
        // No post-processing happens, so whatever the converter yields is returned as-is.
        Rss response = RepubblicaApplication.repubblicaRetrofitFactory
                .getRepubblicaXmlInterface(mRetrofitUrl.baseUrl)
                .getRss(RepubblicaApplication.userAgent, mRetrofitUrl.filePath);

        return response;
    }
}
