/*
 * Downloads a standings document as a raw Retrofit response and parses it locally into a
 * ClassificaResponse with Simple XML. The base URL, file path and parameter map are fixed at
 * construction, and loadDataFromNetwork does the whole fetch-then-parse step in one call.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.sport.ClassificaResponse;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.simpleframework.xml.core.Persister;

public class ClassificaRequest extends SpiceRequest<ClassificaResponse> {

    @NotNull
    final RetrofitUrl mRetrofitUrl;
    @NotNull
    final Map<String, String> mParams;


    public ClassificaRequest(@NotNull RetrofitUrl retrofitUrl, @NotNull Map<String, String> params) {
        super(ClassificaResponse.class);
        mRetrofitUrl = retrofitUrl;
        mParams = params;
        setRetryPolicy(Constants.RETRY_TWICE);
    }

    @Override
    public ClassificaResponse loadDataFromNetwork() throws Exception {

        final retrofit.client.Response classifiche = RepubblicaApplication.repubblicaRetrofitFactory
                .getRepubblicaXmlInterface(mRetrofitUrl.baseUrl).
                getClassifiche(RepubblicaApplication.userAgent, mRetrofitUrl.filePath, mParams);

        // The whole body is read into one String before parsing, and Persister.read is given that
        // text rather than the stream.
        String comments = Functions.
                convertStreamToString(classifiche.getBody().in());

        // A fresh Persister is made for each call; malformed XML makes read throw, and that
        // exception becomes the request's failure.
        Persister persister = new Persister();
        ClassificaResponse classificaResponse = persister.read(ClassificaResponse.class, comments);

        return classificaResponse;
    }
}
