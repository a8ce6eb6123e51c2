/*
 * Sends a login through the JSON Retrofit interface and returns the resulting UserProfile. The
 * constructor stores the URL and the login parameters and sets the shared retry policy. The load
 * passes the user agent, file path and LoginParams object to the interface method.
 */
package it.milato.repubblica.it.android.spice.requests.meteo;

import com.octo.android.robospice.request.SpiceRequest;

import it.milato.repubblica.it.android.core.RepubblicaApplication;
import it.milato.repubblica.it.android.models.RetrofitUrl;
import it.milato.repubblica.it.android.models.profile.LoginParams;
import it.milato.repubblica.it.android.models.profile.UserProfile;
import it.milato.repubblica.it.android.utilities.Constants;

public class LoginRequest extends SpiceRequest<UserProfile> {

    final RetrofitUrl mRetrofitUrl;
    /**
     * Handed as-is to loginApnGateway on every attempt, including retries.
     */
    final LoginParams mParams;

    public LoginRequest(RetrofitUrl retrofitUrl, LoginParams params) {

        super(UserProfile.class);

        mRetrofitUrl = retrofitUrl;
        mParams = params;

        setRetryPolicy(Constants.RETRY_TWICE);
    }

    @Override
    public UserProfile loadDataFromNetwork() throws Exception {

        // The JSON converter produces the UserProfile, so no manual body handling is needed.
        UserProfile response = RepubblicaApplication.repubblicaRetrofitFactory
                .getRepubblicaJsonInterface(mRetrofitUrl.baseUrl)
                .loginApnGateway(RepubblicaApplication.userAgent, mRetrofitUrl.filePath, mParams);
        return  response;
    }
}
