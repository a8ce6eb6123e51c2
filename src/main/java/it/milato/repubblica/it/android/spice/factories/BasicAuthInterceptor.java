/*
 * Adds an Authorization header to every request it intercepts, carrying HTTP Basic credentials
 * fixed at construction.
 */
package it.milato.repubblica.it.android.spice.factories;

import android.util.Base64;

import it.milato.repubblica.it.android.models.config.HttpBasicAuthCredentials;

import org.jetbrains.annotations.NotNull;

import retrofit.RequestInterceptor;

public class BasicAuthInterceptor implements RequestInterceptor {

    @NotNull
    private HttpBasicAuthCredentials mHttpBasicAuthCredentials;

    public BasicAuthInterceptor(@NotNull HttpBasicAuthCredentials httpBasicAuth) {
        mHttpBasicAuthCredentials = httpBasicAuth;
    }

    @Override
    public void intercept(RequestFacade requestFacade) {
        String authorizationValue = this.encodeCredentialsForBasicAuthorization();
        requestFacade.addHeader("Authorization", authorizationValue);
    }

    /**
     * Joins user name and password with a colon and Base64-encodes the platform-default bytes;
     * NO_WRAP keeps newlines out of the header. For example, user "a" and password "b" give "Basic
     * YTpi".
     */
    private String encodeCredentialsForBasicAuthorization() {
        String userAndPassword = mHttpBasicAuthCredentials.userName + ":" + mHttpBasicAuthCredentials.password;
        return "Basic " + Base64.encodeToString(userAndPassword.getBytes(), Base64.NO_WRAP);
    }
}
