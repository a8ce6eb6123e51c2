/*
 * Fetches team data as XML, with a parameter map, and returns the SquadraResponse that the XML
 * interface's converter produces. The constructor stores the URL and parameters and sets the
 * shared retry policy. The load passes the user agent, file path and parameters straight to the
 * interface.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.sport.SquadraResponse;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class SquadraRequest extends SpiceRequest<SquadraResponse> {

    @NotNull final RetrofitUrl              mRetrofitUrl;
    /**
     * Passed unchanged on every attempt, including retries.
     */
    @NotNull final Map<String, String>      mParams;

    public SquadraRequest(@NotNull RetrofitUrl retrofitUrl,@NotNull Map<String, String> params) {
        super(SquadraResponse.class);

        mRetrofitUrl = retrofitUrl;
        mParams = params;

        setRetryPolicy(Constants.RETRY_TWICE);
    }

    @Override
    public SquadraResponse loadDataFromNetwork() throws Exception {
        SquadraResponse response;


        // The base URL selects the interface instance and the file path names the resource. The
        // converter does the parsing, so nothing is read by hand.
        response = RepubblicaApplication.repubblicaRetrofitFactory
                .getRepubblicaXmlInterface(mRetrofitUrl.baseUrl)
                .getSquadre(RepubblicaApplication.userAgent, mRetrofitUrl.filePath, mParams);



        return response;
    }
}
