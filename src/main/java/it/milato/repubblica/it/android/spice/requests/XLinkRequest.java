/*
 * Downloads an XML resource and returns it as an XLinkResponse through the shared Retrofit
 * factory's XML interface. The constructor stores the URL and sets the shared retry policy.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.xlink.XLinkResponse;
import it.milato.repubblica.it.android.utilities.Constants;

public class XLinkRequest extends SpiceRequest<XLinkResponse> {

    final RetrofitUrl mRetrofitUrl;

    public XLinkRequest(RetrofitUrl retrofitUrl) {
        super(XLinkResponse.class);

        mRetrofitUrl = retrofitUrl;

        setRetryPolicy(Constants.RETRY_TWICE);
    }

    @Override
    public XLinkResponse loadDataFromNetwork() throws Exception {

        // The user agent and file path are the only inputs. The converter's result is returned
        // without checks, so a parsing failure surfaces as an exception thrown from here.
        XLinkResponse response = RepubblicaApplication.repubblicaRetrofitFactory
                .getRepubblicaXmlInterface(mRetrofitUrl.baseUrl)
                .getXLink(RepubblicaApplication.userAgent, mRetrofitUrl.filePath);

        return response;
    }
}
