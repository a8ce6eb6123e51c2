/*
 * Fetches match results as XML and turns them into a RisultatoResponse. The raw Response body is
 * read into a string and deserialized with Simple XML's Persister. Two constructors exist: one
 * leaves the Basic Auth credentials null and one takes them. The load method checks that field to
 * pick the plain XML interface or the one built with credentials, and otherwise follows the same
 * steps.
 */
package it.milato.repubblica.it.android.spice.requests;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.config.HttpBasicAuthCredentials;
import it.milato.repubblica.it.android.models.sport.RisultatoResponse;
import it.milato.repubblica.it.android.utilities.Constants;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.core.Persister;

import retrofit.client.Response;

public class RisultatiRequest extends SpiceRequest<RisultatoResponse> {

    @NotNull final RetrofitUrl              mRetrofitUrl;
    @NotNull final Map<String, String>      mParams;
    /**
     * Null means the request is sent without HTTP Basic Auth. A non-null value selects the
     * authenticated interface in loadDataFromNetwork.
     */
    @Nullable final HttpBasicAuthCredentials mHttpBasicAuthCredentials;

    /**
     * The unauthenticated form, which fixes the credentials at null.
     */
    public RisultatiRequest(@NotNull RetrofitUrl retrofitUrl,@NotNull Map<String, String> params) {
        super(RisultatoResponse.class);

        mRetrofitUrl = retrofitUrl;
        mParams = params;
        mHttpBasicAuthCredentials = null;
        setRetryPolicy(Constants.RETRY_TWICE);
    }
    /**
     * Passing null credentials here gives the same request as the two-argument constructor.
     */
    public RisultatiRequest(@NotNull RetrofitUrl retrofitUrl,@NotNull Map<String, String> params, @Nullable HttpBasicAuthCredentials httpBasicAuthCredentials) {
        super(RisultatoResponse.class);

        mRetrofitUrl = retrofitUrl;
        mParams = params;
        mHttpBasicAuthCredentials = httpBasicAuthCredentials;
        setRetryPolicy(Constants.RETRY_TWICE);
    }

    @Override
    public RisultatoResponse loadDataFromNetwork() throws Exception {
        Response response;
        RisultatoResponse risultati;

        // The two branches differ only in how the interface is obtained. The user agent, file
        // path, parameters and parsing are the same in both.
        if(mHttpBasicAuthCredentials == null) {
            response = RepubblicaApplication.repubblicaRetrofitFactory
                    .getRepubblicaXmlInterface(mRetrofitUrl.baseUrl)
                    .getRisultati(RepubblicaApplication.userAgent, mRetrofitUrl.filePath, mParams);

            String stirngReponse = Functions.convertStreamToString(response.getBody().in());
            // Persister.read throws if the XML does not map onto RisultatoResponse, and the spice
            // retry policy then applies.
            risultati = new Persister().read(RisultatoResponse.class, stirngReponse);

        } else {
            // This overload of the factory method receives the credentials, so the server sees an
            // authenticated call.
            response = RepubblicaApplication.repubblicaRetrofitFactory
                    .getRepubblicaXmlInterface(mRetrofitUrl.baseUrl, mHttpBasicAuthCredentials)
                    .getRisultati(RepubblicaApplication.userAgent, mRetrofitUrl.filePath, mParams);

            String stirngReponse = Functions.convertStreamToString(response.getBody().in());
            risultati = new Persister().read(RisultatoResponse.class, stirngReponse);
        }

        return risultati;
    }
}
